/*
 * Stand-in for the maker's J2ME framework (com.jarbull.jbf), which can't be had: a small persistent
 * key/value store kept in an RMS record store, one "key=value" record a key.
 */
package com.jarbull.jbf;

import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class d {
    private final Hashtable values = new Hashtable();
    private final Hashtable ids = new Hashtable();
    private RecordStore store;

    d(String name) {
        try {
            store = RecordStore.openRecordStore(name, true);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            while (records.hasNextElement()) {
                int id = records.nextRecordId();
                String record = new String(store.getRecord(id), "UTF-8");
                int eq = record.indexOf('=');
                values.put(record.substring(0, eq), record.substring(eq + 1));
                ids.put(record.substring(0, eq), new Integer(id));
            }
        } catch (Exception ex) {
            // without a record store the values live for this run only
        }
    }

    public String get(String key) {
        return (String) values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
        try {
            byte[] record = (key + "=" + value).getBytes("UTF-8");
            Integer id = (Integer) ids.get(key);
            if (id != null) {
                store.setRecord(id.intValue(), record, 0, record.length);
            } else {
                ids.put(key, new Integer(store.addRecord(record, 0, record.length)));
            }
        } catch (Exception ex) {
        }
    }

    public void remove(String key) {
        values.remove(key);
        Integer id = (Integer) ids.remove(key);
        try {
            if (id != null) {
                store.deleteRecord(id.intValue());
            }
        } catch (RecordStoreException ex) {
        }
    }
}
