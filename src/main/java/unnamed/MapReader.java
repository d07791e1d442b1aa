/*
 * Parses a level resource into 256 cell codes, filled in reading order so that index i is column i
 * % 16 and row i / 16. A run of digits builds one decimal number, and any other character ends it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a level file: 16 rows of 16 cell codes, written as numbers separated by white space.
 */
public final class MapReader {
    byte[] read(String path) throws IOException {
        InputStream in = getClass().getResourceAsStream(path);
        if (in == null) {
            throw new IOException("no level file " + path);
        }
        byte[] cells = new byte[256];
        int count = 0;
        int value = -1;
        try {
            // The loop also stops once 256 codes are stored, so any text after them is never read.
            for (int c = in.read(); c != -1 && count < cells.length; c = in.read()) {
                if (c >= '0' && c <= '9') {
                    // Each digit shifts the number one decimal place: "12" gives 1, then 1 * 10 +
                    // 2 = 12.
                    value = (value < 0 ? 0 : value * 10) + c - '0';
                } else if (value >= 0) {
                    cells[count++] = (byte) value;
                    value = -1;
                }
            }
        } finally {
            in.close();
        }
        // A number that runs to the end of the stream has no separator after it, so it is stored
        // here.
        if (value >= 0 && count < cells.length) {
            cells[count++] = (byte) value;
        }
        if (count < cells.length) {
            throw new IOException("level file " + path + " holds " + count + " of 256 cells");
        }
        return cells;
    }
}
