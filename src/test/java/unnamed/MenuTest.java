/*
 * Tests that drive the game's menus through Emulator: the main menu's items, moving the selection
 * with keys and drags, stepping and storing the vibration setting, the help text, and Exit.
 * Methods run in name order and share one emulator session, so the selection and the stored values
 * carry from one test to the next. Each test starts from menu M0. Exit ends the MIDlet, so its
 * test is named to run last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.jarbull.jbf.b;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @Before
    public void startAtTheMainMenu() {
        Emulator.start();
        // Only one "Back" is sent, so this returns to M0 from a submenu one level deep, such as
        // Settings or Help.
        if (!"M0".equals(Emulator.menu().getId())) {
            Emulator.open("Back");
        }
    }

    @Test
    public void a_startShowsTheMainMenu() {
        assertEquals("M0", Emulator.menu().getId());
        String[] labels = {"New Game", "Continue", "Settings", "Help", "Exit"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((MenuItem) Emulator.menu().getItems().elementAt(i)).getLabel());
        }
    }

    @Test
    public void b_keysAndDragsMoveTheSelectionWithinTheItems() {
        MainCanvas canvas = (MainCanvas) Emulator.current();
        int last = Emulator.menu().getItems().size() - 1;
        // The selection carries over from earlier tests, so it is moved to the top before the
        // checks.
        while (Emulator.menu().getSelected() > 0) {
            Emulator.press(Emulator.UP);
        }
        // A further UP at index 0 must leave it at 0, not wrap to the last item.
        Emulator.press(Emulator.UP);
        assertEquals(0, Emulator.menu().getSelected());
        Emulator.press(Emulator.DOWN);
        assertEquals(1, Emulator.menu().getSelected());
        // The selection follows the drag's distance from the press point: going from y 50 to y 120
        // moves it from 1 to 2, and dragging back to 50 returns it to 1.
        canvas.pointerPressed(50, 50);
        canvas.pointerDragged(50, 120);
        assertEquals(2, Emulator.menu().getSelected());
        canvas.pointerDragged(50, 50);
        assertEquals(1, Emulator.menu().getSelected());
        // These are last + 1 presses starting from index 1, one more than needed, so the selection
        // must stop at the last item.
        for (int i = 0; i <= last; i++) {
            Emulator.press(Emulator.DOWN);
        }
        assertEquals(last, Emulator.menu().getSelected());
        // a tap after a drag opens nothing
        canvas.pointerReleased(50, 50);
        assertEquals("M0", Emulator.menu().getId());
    }

    @Test
    public void c_aSettingChangesAndIsStored() throws Exception {
        Emulator.open("Settings");
        assertEquals("M2", Emulator.menu().getId());
        MenuItem vibration = (MenuItem) Emulator.menu().getItems().elementAt(0);
        // Settings keys join the menu id and the item name with "-".
        assertEquals("ON", b.a().settings.get("M2-vibration"));
        Emulator.press(Emulator.RIGHT);
        assertEquals("OFF", vibration.getValue());
        // Reading the record store directly checks that the value is written there, not only kept
        // in memory.
        assertEquals("M2-vibration=OFF", storedRecord("settings", "M2-vibration="));
        Emulator.press(Emulator.LEFT);
        assertEquals("ON", vibration.getValue());
        MainCanvas canvas = (MainCanvas) Emulator.current();
        // A sideways drag of 80 pixels steps the value as RIGHT does, and dragging back steps it
        // back.
        canvas.pointerPressed(20, 80);
        canvas.pointerDragged(100, 80);
        assertEquals("OFF", b.a().settings.get("M2-vibration"));
        canvas.pointerDragged(20, 80);
        assertEquals("M2-vibration=ON", storedRecord("settings", "M2-vibration="));
        // FIRE on a value item steps it too, and opens nothing
        Emulator.press(Emulator.FIRE);
        assertEquals("OFF", vibration.getValue());
        assertEquals("M2", Emulator.menu().getId());
    }

    @Test
    public void d_helpGivesTheControlKeys() {
        Emulator.open("Help");
        assertEquals("M1", Emulator.menu().getId());
        // Help text lines are separated by ';'.
        String[] lines = TextUtil.split(Emulator.menu().getText(), ';');
        assertTrue(Emulator.menu().getText().indexOf("[Fire]/[5]") > 0);
        assertTrue(lines.length > 4);
    }

    @Test
    public void e_exitEndsTheMidlet() {
        while (Emulator.menu().getSelected() < Emulator.menu().getItems().size() - 1) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.display().keyPressed(Emulator.FIRE);
        // Blocks until the condition holds, which here is a displayed screen that is no longer the
        // game canvas.
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.display() != null && !(Emulator.current() instanceof MainCanvas);
            }
        });
    }

    /** The record of a store that starts with prefix, as it lies in the record store. */
    private static String storedRecord(String store, String prefix) throws Exception {
        // Opened without create, so it fails if the store was never written.
        RecordStore records = RecordStore.openRecordStore(store, false);
        RecordEnumeration e = records.enumerateRecords(null, null, false);
        while (e.hasNextElement()) {
            String record = new String(e.nextRecord(), "UTF-8");
            if (record.startsWith(prefix)) {
                return record;
            }
        }
        // Null when no record starts with the prefix.
        return null;
    }
}
