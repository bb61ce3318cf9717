/*
 * Stores string, byte-array and int values in numbered records of one named RecordStore, and
 * getInstance hands out a single shared adapter. Each record is the key written with writeUTF
 * followed by the value: another UTF string, an int length plus raw bytes, or an int. Every read
 * or write opens the store, does its work and closes it again. Reads skip the stored key and find
 * data only by record id, so a record must be read with the getter that matches the put that wrote
 * it. Most errors are printed and swallowed, leaving null, -1 or a default.
 */
package com.tordedex.tv.sdk.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class RmsAdapter {
    private  RecordStore db;
    /**
     * Last key passed to a put or get; only matches reads it.
     */
    private String searchKey = null;
    private String dbName;
    /**
     * True only after a successful openDB, so openDb does not reopen a store that is already open.
     */
    private boolean stateOpen = false;
    /**
     * Single shared instance, created when the class loads, for one fixed store name.
     */
    private static RmsAdapter rms = new RmsAdapter("HolylbadeTvSdkUserInfo");

    public RmsAdapter(String dbName) {
        this.dbName = dbName;
    }

    public static RmsAdapter getInstance() {
        return rms;
    }

    /**
     * Does nothing without a name or when the store is already open. If opening fails, db keeps
     * its old reference, null on first use, so the caller's null check throws
     * NullPointerException.
     */
    private void openDb() {
        if (dbName != null) {
            if (!stateOpen) {
                openDB();
            }
        }
    }

    private void closeDb() {
        if (stateOpen) {
            closeDB();
        }
    }

    /**
     * On failure the exception is dropped and stateOpen stays false.
     */
    public void openDB() {
        try {
            db = RecordStore.openRecordStore(dbName, true);
            stateOpen = true;
        } catch (Exception e) {

        }
    }


    public void closeDB() {
        try {
            db.closeRecordStore();
            stateOpen = false;
        } catch (Exception e) {

        }
    }

    /**
     * -1 means the count could not be read.
     */
    public int getNumRecords() {
        openDb();
        int records = -1;
        try {
            records = db.getNumRecords();
        } catch (Exception e) {

        }
        closeDb();
        return records;
    }

    public int getUsedSize() {
        openDb();
        int size = -1;
        try {
            size = db.getSize();
        } catch (Exception e) {

        }
        closeDb();
        return size;
    }

    /**
     * Opens and closes without querying, so it always returns -1.
     */
    public int getSizeAvailable() {
        openDb();
        int size = -1;
        closeDb();
        return size;
    }

    /**
     * Uses the current db reference without opening it; any exception, including one from a null
     * db, yields null.
     */
    public String getDbName() {
        String dbName = null;
        try {
            dbName = db.getName();
        } catch (Exception e) {

        }
        return dbName;
    }

    public static String[] getAllDbNames() {
        return RecordStore.listRecordStores();
    }

    public static void deleteDB(String dbName) {
        try {
            RecordStore.deleteRecordStore(dbName);
        } catch (Exception e) {

        }
    }

    /**
     * Writes record recordId as the key and then the value, both in writeUTF format. An existing
     * non-empty record is overwritten; otherwise addRecord is given the id. A null value or store
     * throws NullPointerException, while a string whose modified UTF-8 form exceeds 65535 bytes
     * makes writeUTF throw, which is caught and printed, and nothing is stored.
     */
    public void put(String key, String value, int recordId) {
        openDb();
        searchKey = key;
        // Check if the value or the store is null.
        if (value == null || db == null) {
            throw new NullPointerException();
        }
        ByteArrayOutputStream bout;
        DataOutputStream dout;
        byte[] data = null;
        try {
            bout = new ByteArrayOutputStream();
            dout = new DataOutputStream(bout);
            // Record the key and value Strings to the output stream in UTF8
            // format.
            dout.writeUTF(key);
            dout.writeUTF(value);
            data = bout.toByteArray();
            if (db.getRecord(recordId) != null && db.getRecord(recordId).length != 0) {
                db.getName();
                db.setRecord(recordId, data, 0, data.length);
            } else {
                db.addRecord(data, 0, data.length, recordId);
            }
            dout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDb();
    }

    /**
     * Same layout, but the value is an int length followed by the raw bytes, which getByteArray
     * reads back; three bytes are stored as the key, then 00 00 00 03, then the three bytes.
     */
    public void put(String key, byte[] value, int recordId) {
        openDb();
        searchKey = key;
        // Check if the value or the store is null.
        if (value == null || db == null) {
            throw new NullPointerException();
        }
        ByteArrayOutputStream bout;
        DataOutputStream dout;
        byte[] data = null;
        try {
            bout = new ByteArrayOutputStream();
            dout = new DataOutputStream(bout);
            // Record the key, the value length and the value bytes to the
            // output stream.
            dout.writeUTF(key);
            dout.writeInt(value.length);
            dout.write(value, 0, value.length);
            data = bout.toByteArray();
            if (db.getRecord(recordId) != null && db.getRecord(recordId).length != 0) {
                db.getName();
                db.setRecord(recordId, data, 0, data.length);
            } else {
                db.addRecord(data, 0, data.length, recordId);
            }
            dout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDb();
    }


    /**
     * Stores the key and then a 4-byte int; read it back with getInt or getDefaultInt.
     */
    public void put(String key, int value, int recordId) {
        openDb();
        searchKey = key;
        // Check if the store is null.
        if (db == null) {
            throw new NullPointerException();
        }
        ByteArrayOutputStream bout;
        DataOutputStream dout;
        byte[] data = null;
        try {
            bout = new ByteArrayOutputStream();
            dout = new DataOutputStream(bout);
            // Record the key and the int value to the output stream.
            dout.writeUTF(key);
            dout.writeInt(value);
            data = bout.toByteArray();
            if (db.getRecord(recordId) != null && db.getRecord(recordId).length != 0) {
                db.getName();
                db.setRecord(recordId, data, 0, data.length);
            } else {
                db.addRecord(data, 0, data.length, recordId);
            }
            dout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDb();
    }

    /**
     * The key argument only updates searchKey. The stored key is read and discarded, so the string
     * in record recordId is returned whatever key it was saved under. Returns null when the store
     * has no records or reading fails.
     */
    public String getString(String key, int recordId) {
        openDb();
        searchKey = key;
        String value = null;
        if (db == null) {
            throw new NullPointerException();
        }
        byte[] data = null;
        DataInputStream din = null;
        try {
            if (db.getNumRecords() > 0) {
                data = db.getRecord(recordId);
                din = new DataInputStream(new ByteArrayInputStream(data));
                din.readUTF();
                value = din.readUTF();
                din.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDb();
        return value;
    }

    public byte[] getByteArray(String key, int recordId) {
        openDb();
        searchKey = key;
        byte[] data = null;
        if (db == null) {
            throw new NullPointerException();
        }
        DataInputStream din = null;
        try {
            if (db.getNumRecords() > 0) {
                data = db.getRecord(recordId);
                din = new DataInputStream(new ByteArrayInputStream(data));
                din.readUTF();
                // read may return fewer bytes than asked, so the loop repeats until the array is
                // full; if the stream ends first, the unread tail stays zero.
                int getLength = din.readInt();
                data = new byte[getLength];
                int bytesRead = 0;
                int count;
                while (bytesRead < data.length) {
                    count = din.read(data, bytesRead, data.length - bytesRead);
                    if (count == -1) {
                        break;
                    }
                    bytesRead += count;
                }
                din.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDb();
        return data;
    }


    /**
     * @param offset(需要跳过的原始数据的开始位置)
     */
    public byte[] getByteArray(String key, int offset, int len, int recordId) {
        openDb();
        searchKey = key;
        byte[] data = null;
        if (db == null) {
            throw new NullPointerException();
        }
        DataInputStream din = null;
        try {
            if (db.getNumRecords() > 0) {
                data = db.getRecord(recordId);
                din = new DataInputStream(new ByteArrayInputStream(data));
                din.readUTF();
                din.readInt();
                // Skips the first offset value bytes, then reads len bytes, so offset 4 with len 3
                // returns value bytes 4 to 6. Asking past the end of the stored value leaves the
                // remaining bytes zero.
                din.skip(offset);
                data = new byte[len];
                int bytesRead = 0;
                int count;
                while (bytesRead < data.length) {
                    count = din.read(data, bytesRead, data.length - bytesRead);
                    if (count == -1) {
                        break;
                    }
                    bytesRead += count;
                }
                din.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDb();
        return data;
    }

    /**
     * Returns defaultValue when the store has no records or the read fails; otherwise returns the
     * int written after the key.
     */
    public int getDefaultInt(String key, int defaultValue, int recordId) {
        openDb();
        searchKey = key;
        int value = defaultValue;
        if (db == null) {
            throw new NullPointerException();
        }
        byte[] data = null;
        DataInputStream din = null;
        try {
            if (db.getNumRecords() > 0) {
                data = db.getRecord(recordId);
                din = new DataInputStream(new ByteArrayInputStream(data));
                din.readUTF();
                value = din.readInt();
                din.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDb();
        return value;
    }

    /**
     * 0 is the default when nothing can be read.
     */
    public int getInt(String key, int recordId) {
        return getDefaultInt(key, 0, recordId);
    }

    /**
     * Deletes only when the store holds at least one record; any error is printed.
     */
    public void remove(int recordId) {
        openDb();
        if (db == null) {
            throw new NullPointerException();
        }
        try {
            if (db.getNumRecords() > 0) {
                db.deleteRecord(recordId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDb();
    }

    /**
     * Deletes the whole named store rather than one record, so every value kept in it is lost.
     */
    public void removeAll() {
        openDb();
        if (db == null) {
            throw new NullPointerException();
        }
        try {
            RecordStore.deleteRecordStore(dbName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDb();
    }

    // Checks whether the record data starts with the last searched key.
    public boolean matches(byte[] data) {
        DataInputStream stream;
        boolean isMatched = false;
        // Returns false when no key has been used yet or the data cannot be read; the comparison
        // is exact and case-sensitive.
        if (searchKey != null) {
            try {
                stream = new DataInputStream(new ByteArrayInputStream(data));
                String str = stream.readUTF();
                isMatched = searchKey.equals(str);
                stream.close();
            } catch (Exception ex) {
                System.err.println(ex);
            }
        }
        return isMatched;
    }
}
