/*
 * Stores keyed values in a RecordStore, one value per record at an id the caller picks. Each
 * record starts with the key in modified UTF-8, followed by a UTF string, an int, or an int length
 * plus raw bytes, depending on which put wrote it. It must be read back with the matching getter.
 * The put, value-reading, remove and count calls open the store through openDb first and close it
 * through closeDb last, so the config is rewritten after each one; stateOpen keeps those two from
 * running twice.
 */
package org.cocos2dx.lib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class RmsAdapter {
	private String dbName = null;
	/**
	 * Holds the key of the latest put or get call; only matches reads it.
	 */
	private String searchKey = null;
	private boolean stateOpen = false;
	private RecordStore db;
	private static RmsAdapter rms = null;

	public RmsAdapter(String dbn) {
		dbName = dbn;				
	}
	
	public static RmsAdapter getInstance() {
		// Builds a new adapter on every call, each with its own open state.
		rms = new RmsAdapter("holybladefootball");
		return rms;
	}

	private void openDb() {
		if (dbName == null || stateOpen) {
			return;
		}
		openDB();
	}

	private void closeDb() {
		if (!stateOpen) {
			return;
		}
		closeDB();
	}

	/**
	 * Opens a rms database.
	 * 
	 */
	public void openDB() {
		try {
			// Any failure is swallowed: stateOpen stays false and db keeps its previous value,
			// which is null on a fresh adapter, so the callers' null checks then throw.
			db = RecordStore.openRecordStore(dbName , true);
			stateOpen = true;
		} catch (Exception e) {
		}
	}

	/**
	 * Closes the rms database.
	 * 
	 */
	public void closeDB() {
		try {
			// A failure here, such as db being null, leaves stateOpen true.
			db.closeRecordStore();
			stateOpen = false;

		} catch (Exception e) {
		}
	}

	/**
	 * Returns the number of records in the rms database.
	 * 
	 */
	public int getNumRecords() {
		openDb();
		// -1 comes back when the store call fails.
		int records = -1;

		try {
			records = db.getNumRecords();
		} catch (Exception e) {
		}
		closeDb();
		return records;
	}

	/**
	 * Returns the used size (in bytes) of the rms database in the persistent
	 * data store.
	 * 
	 */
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
	 * Returns the size available (in bytes) of the rms database in the
	 * persistent data store.
	 * 
	 */
	public int getSizeAvailable() {
		openDb();
		int size = -1;

		// Not supported; always returns -1.
		closeDb();
		return size;
	}

	/**
	 * Returns the name of the database.
	 * 
	 */
	public String getDbName() {
		// Does not open the store, so this stays null until some other call has set db.
		String dbName = null;
		try {
			dbName = db.getName();
		} catch (Exception e) {
		}
		return dbName;
	}

	/**
	 * Returns an array listing the rms databases for this application.
	 * 
	 */
	public static String[] getAllDbNames() {
		return RecordStore.listRecordStores();
	}

	/**
	 * Delete the database with the given name.
	 */
	public static void deleteDB(String dbName) {
		try {
			RecordStore.deleteRecordStore(dbName);
		} catch (Exception e) {
		}
	}

	/**
	 * Stores the given String value in addition to the key attribute.
	 */
	public void put(String key, String value,int recordId) {
		openDb();
		searchKey = key;
		if (value == null || db == null) {
			throw new NullPointerException();
		} 

		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(bout);
			// Layout: UTF key then UTF value, as getString reads it.
			dout.writeUTF(key);
			dout.writeUTF(value);
			byte[] data = bout.toByteArray();
			// A missing or empty record file leads to addRecord, which also appends a size entry;
			// otherwise setRecord overwrites the file and its size entry.
			if (db.getRecord(recordId) == null ||  db.getRecord(recordId).length == 0) {
				db.addRecord(data, 0, data.length,recordId);
			} else {
				db.getName();
				db.setRecord(recordId, data, 0, data.length);
			}
			dout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDb();
	}
	
	public void put(String key, byte[] value,int recordId) {
		openDb();
		searchKey = key;
		if (value == null || db == null) {
			throw new NullPointerException();
		} 

		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(bout);
			dout.writeUTF(key);
			// Layout: UTF key, int length, then the bytes; both getByteArray overloads rely on
			// that length prefix.
			dout.writeInt(value.length);
			dout.write(value,0,value.length);
			byte[] data = bout.toByteArray();
			
			if (db.getRecord(recordId) == null ||  db.getRecord(recordId).length == 0) {
				db.addRecord(data, 0, data.length,recordId);
			} else {
				db.getName();
				db.setRecord(recordId, data, 0, data.length);
			}
			dout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDb();
	}
	
	public void put(String key, int value,int recordId) {
		openDb();
		searchKey = key;
		if (db == null) {
			throw new NullPointerException();
		} 

		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(bout);
			dout.writeUTF(key);
			// Layout: UTF key then a 4-byte int, as getDefaultInt reads it.
			dout.writeInt(value);
			byte[] data = bout.toByteArray();
			if (db.getRecord(recordId) == null ||  db.getRecord(recordId).length == 0) {
				db.addRecord(data, 0, data.length,recordId);
			} else {
				db.getName();
				db.setRecord(recordId, data, 0, data.length);
			}
			dout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDb();
	}

	/**
	 * Returns a String value for the specified key.
	 * 
	 */
	public String getString(String key,int recordId) {
		openDb();
		searchKey = key;
		String value = null;
		if (db == null) {
			throw new NullPointerException();
		}

		try {
			// Nothing is read from an empty store; a missing record makes the stream constructor
			// throw on null, and the caught error leaves null as the result.
			if (db.getNumRecords() > 0) {
				byte[] b_record = db.getRecord(recordId);
				DataInputStream din = new DataInputStream(
						new ByteArrayInputStream(b_record));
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

	public byte[] getByteArray(String key,int recordId) {
		
		openDb();
		searchKey = key;
		byte[] result = null;
		if (db == null) {
			throw new NullPointerException();
		}
		
		try {
			if (db.getNumRecords() > 0) {
				byte[] b_record = db.getRecord(recordId);
				// If decoding fails after this point but before the new array is made, the raw
				// record bytes are returned instead.
				result = b_record;
				DataInputStream din = new DataInputStream(
						new ByteArrayInputStream(b_record));
				din.readUTF();
				int getLength = din.readInt();
				result = new byte[getLength];
				int pos = 0;
				// The loop stops at end of stream, so a stored length longer than the data leaves
				// the tail as zeros.
				while (pos < result.length) {
					int read = din.read(result, pos, result.length - pos);
					if (read == (-1)) {
						break;
					}
					pos = pos + read;
				}
				din.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDb();
		
		return result ;
	}
	
	public byte[] getByteArray(String key,int offset,int len,int recordId) {
		
		openDb();
		searchKey = key;
		byte[] result = null;
		if (db == null) {
			throw new NullPointerException();
		}
		
		try {
			if (db.getNumRecords() > 0) {
				byte[] b_record = db.getRecord(recordId);
				result = b_record;
				DataInputStream din = new DataInputStream(
						new ByteArrayInputStream(b_record));
				din.readUTF();
				din.readInt();
				// Skips the length prefix and then offset payload bytes: with a 10-byte payload,
				// offset 4 and len 3 return payload bytes 4 to 6; bytes past the end stay 0.
				din.skip(offset);
				result = new byte[len];
				int pos = 0;
				while (pos < result.length) {
					int read = din.read(result, pos, result.length - pos);
					if (read == (-1)) {
						break;
					}
					pos = pos + read;
				}
				din.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDb();
		return result;
	}

	public int getDefaultInt(String key, int defaultValue,int recordId) {
		openDb();
		searchKey = key;
		// The default comes back for an empty store or a record that cannot be decoded.
		int value = defaultValue;
		if (db == null) {
			throw new NullPointerException();
		}
		try {
			if (db.getNumRecords() > 0) {
				byte[] b_record = db.getRecord(recordId);
				DataInputStream din = new DataInputStream(
						new ByteArrayInputStream(b_record));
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
	 * Returns an int value for the specified key.
	 * 
	 */
	public int getInt(String key,int recordId) {
		return getDefaultInt(key, 0,recordId);
	}
	
	public void remove(int recordId) {
		openDb();
		if ( db == null) {
			throw new NullPointerException();
		} 
		try {
			if(db.getNumRecords() > 0) {
				// RecordStore shifts later ids down, so after removing id 2 of 3 the old record 3
				// is read at id 2.
				db.deleteRecord(recordId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDb();
	}
	
	public void removeAll() {
		openDb();
		if ( db == null) {
			throw new NullPointerException();
		}
		try {
			// Deletes every file, config included, so the closeDb below finds no config and writes
			// nothing.
			RecordStore.deleteRecordStore(dbName);
		  
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDb();		
	}

	/**
	 * Returns whether the key stored at the start of the given record data
	 * equals the current search key.
	 */
	public boolean matches(byte[] data) {
		// The key compared is the one from the latest put or get; a null searchKey or unreadable
		// data gives false.
		if (searchKey == null)
			return false;

		try {
			DataInputStream din = new DataInputStream(
					new ByteArrayInputStream(data));
			String key = din.readUTF();
			din.close();
			return searchKey.equals(key);
		} catch (Exception e) {
			System.err.println(e);
		}
		return false;
	}
}
