/*
 * Keeps records as files in an app directory named "rms_" + store name: record id N lives in file
 * "rN", and a "config" file holds the last-modified time, the record count and one size per
 * record. openRecordStore reads or creates config, the record methods change the in-memory count
 * and size list, and closeRecordStore writes them back, so count changes reach disk only on close.
 * Ids start at 1, and a record's size sits at index id - 1.
 */
package com.tordedex.tv.sdk.utils;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

class RecordStore {
	private String recordName = "";
	private File mFile = null;
	/**
	 * Byte length of each record, read from and written to config.
	 */
	private Vector<Integer> size = new Vector<Integer>();
	private int recordNum = 0;
	private long lastModifiedTime = 0; 
	private RecordStore() {
	}

	public String getName() {
		return recordName;
	}

	public static void deleteRecordStore(String recordStoreName) {
		// getDir creates the directory if needed, so an unknown name yields an empty directory
		// that is removed again.
		File f = NetHander.activity.getDir("rms_"+recordStoreName,0);
		if (f.exists()) {
			String[] recordName = f.list();
			for (int i = 0; i < recordName.length; i++) {
				File tempFile = new File(f, recordName[i]);
				tempFile.delete();
			}
			f.delete();
		} 
	}

	public int getNextRecordID() {
		// curId starts at -1 for a new store and 0 for an existing one; the result wraps modulo
		// the record count, and a store without records gives curId + 1.
		int id = curId + 1;
		return recordNum == 0 ? id : id % recordNum;
	}

	public int getNumRecords() {
		return recordNum;
	}

	public void closeRecordStore() {
		// Rewrites config only when it exists: a long time, an int count, then one int per size,
		// e.g. records of 5 and 9 bytes give 8 + 4 + 4 + 4 = 20 bytes.
		File file_config = new File(mFile, "config");
		try {
			if (file_config.exists() == true) {
				FileOutputStream fos = new FileOutputStream(file_config);
				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bos);
					
				dos.writeLong(lastModifiedTime);
				dos.writeInt(recordNum);
				for(int i = 0; i < size.size(); i ++)
				{
					dos.writeInt(size.elementAt(i));
				}
				fos.write(bos.toByteArray());
			
				fos.close();
				bos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// record 管理接口
	public void deleteRecord(int recordId) {
		File file = new File(mFile, "r" + Integer.toString(recordId));
		file.delete();
		// Later records shift down one file name so ids stay contiguous, e.g. deleting 2 of 4
		// renames r3 to r2 and r4 to r3.
		for (int i = recordId + 1; i <= recordNum; i++) {
			File newFile = new File(mFile, "r" + Integer.toString(i - 1));
			File file1 = new File(mFile, "r" + Integer.toString(i));
			file1.renameTo(newFile);
		}
		// 记录编号从1开始，长度表下标从0开始
		if (recordId >= 1 && recordId <= size.size())
			size.remove(recordId - 1);
		lastModifiedTime = System.currentTimeMillis();
		recordNum--;
	}

	public int addRecord(byte[] data, int offset, int numBytes, int recordId){
		if (offset < 0 || offset > data.length || numBytes < 0
				|| numBytes > data.length)
			throw new IndexOutOfBoundsException();
		// The count is raised only once the record is written.
		File file = new File(mFile, "r" + Integer.toString(recordId));
		try {
			// createNewFile leaves an existing file in place, and the stream then overwrites it.
			file.createNewFile();
			FileOutputStream os = new FileOutputStream(file);
			os.write(data, offset, numBytes);
			os.close();
			
			// The size is appended to the end of the list, which matches index id - 1 only when
			// recordId is recordNum + 1.
			size.add(new Integer(numBytes));
			recordNum++;
			lastModifiedTime = System.currentTimeMillis();
		} catch (IOException e) {
			Log.e("addRecord", e.toString());
		}
		
		// Returns the new record count, not the id.
		return recordNum;
	}

	public byte[] getRecord(int recordId) {
		// Returns null when rN is missing or cannot be opened; otherwise the file is read with a
		// single read() of available() bytes.
		byte[] data = null;
		File file = new File(mFile, "r" + Integer.toString(recordId));
		if (file.exists()) {
			try {
				FileInputStream is = new FileInputStream(file);
				int len = is.available();
				data = new byte[len];
				is.read(data);
				is.close();
			} catch (FileNotFoundException e) {
				Log.e("getRecord", e.toString());
			} catch (IOException e) {
				Log.e("getRecord", e.toString());
			}
		}
		return data;
	}

	public int getRecord(int recordId, byte[] buffer, int offset) {
		int i = 0;
		// Ids outside 1..recordNum give 0; otherwise at most buffer.length - offset bytes are read
		// and the read count returned.
		if(recordId < 1 || recordId > recordNum)
			return 0;

		File file = new File(mFile, "r" + Integer.toString(recordId));
		if (file.exists()) {
			try {
				FileInputStream is = new FileInputStream(file);
				int len = buffer.length - offset;
				i = is.read(buffer, offset, len);
				is.close();
			} catch (FileNotFoundException e) {
				Log.e("getRecord", e.toString());
			} catch (IOException e) {
				Log.e("getRecord", e.toString());
			}
		}
		return i;
	}

	public int getRecordSize(int recordId) {
		int len = size.size();
		// Ids outside the size list give 0.
		return ((recordId >= 1 && recordId <= len)) ? size.elementAt(recordId - 1) : 0;
	}

	public int getSize() {
		if (size == null)
			throw new NullPointerException();

		int len = size.size();
		// The local size hides the field, so the field is reached as this.size.
		int size = 0;
		for (int i = 0; i < len; i++)
		{
			size += this.size.elementAt(i);
		}
		return size;
	}

	public void setRecord(int recordId, byte[] newData, int offset,
			int numBytes) {
		if (offset < 0 || offset > newData.length || numBytes < 0
				|| numBytes > newData.length)
		{
			throw new IndexOutOfBoundsException();
		}
		File file = new File(mFile, "r" + Integer.toString(recordId));
		try {
			// Only an existing record can be replaced; a missing file throws
			// FileNotFoundException, which the catch below prints.
			if(file.exists() != true)
			{
				throw new FileNotFoundException();
			}
			FileOutputStream os = new FileOutputStream(file);
			os.write(newData, offset, numBytes);
			os.close();
			System.out.println("numBytes:" +numBytes+"|"+recordId);
			if(recordId > 0)
				size.set(recordId - 1, new Integer(numBytes));
			lastModifiedTime = System.currentTimeMillis();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Read only by getNextRecordID.
	 */
	private int curId;

	public static RecordStore openRecordStore(String recordStoreName,
			boolean createIfNecessary) {
		RecordStore record = new RecordStore();
		// getDir creates the directory if needed, so an empty listing marks a store that does not
		// exist yet.
		record.mFile = NetHander.activity.getDir("rms_"+recordStoreName,0);
		// 不存在
		String[] str = record.mFile.list();
		int len = str.length;

		if (len == 0) {
			// 不自动生成
			if (createIfNecessary != true) {
				// Without createIfNecessary, the empty directory is removed and a
				// NullPointerException signals that the store is absent.
				record.mFile.delete();
				Log.w("openRecordStore", "the RecordStore named" + recordStoreName
						+ "doesn't exist");
				throw new NullPointerException();
			} else {
				File file = new File(record.mFile, "config");
				record.recordName = recordStoreName;
				record.recordNum = 0;
				record.curId = -1;
				record.lastModifiedTime = System.currentTimeMillis();
				try {
					file.createNewFile();
					
					FileOutputStream os = new FileOutputStream(file);

					ByteArrayOutputStream bout = new ByteArrayOutputStream();
					DataOutputStream dout = new DataOutputStream(bout);

					dout.writeLong(record.lastModifiedTime);
					dout.writeInt(record.recordNum);
					// This extra zero int is never read back, since sizes are read only when the
					// count is above zero.
					dout.writeInt(0);
					os.write(bout.toByteArray());
					os.close();
					bout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			record.recordName = recordStoreName;

			// An existing store without a config file opens with count 0 and an empty size list.
			record.curId = 0;
			File file_config = new File(record.mFile, "config");

			if (file_config.exists() == true) {

				try {
					FileInputStream fis = new FileInputStream(file_config);
					byte[] data = new byte[fis.available()];
					fis.read(data);

					ByteArrayInputStream bout = new ByteArrayInputStream(data);
					DataInputStream dis = new DataInputStream(bout);

					record.lastModifiedTime = dis.readLong();
					record.recordNum = dis.readInt();
					if (record.recordNum > 0) {
						for (int i = 0; i < record.recordNum; i++) {
							int size = dis.readInt();
							record.size.addElement(new Integer(size));
						}
					}
					bout.close();
					fis.close();
				} catch (FileNotFoundException e) {
					Log.e("OpenRecordStore", e.toString());
				} catch (IOException e) {
					Log.e("OpenRecordStore", e.toString());
				}
			}		
		}		
		return record;
	}

	/** Stores that hold files ("rms_" + name, which getDir prefixes with "app_"), or null. */
	public static String[] listRecordStores() {
		File[] dirs = NetHander.activity.getFilesDir().getParentFile().listFiles();
		Vector<String> names = new Vector<String>();
		for (int i = 0; dirs != null && i < dirs.length; i++) {
			String[] files = dirs[i].list();
			// Directories holding no files are skipped, so an emptied store is not listed.
			if (dirs[i].getName().startsWith("app_rms_") && files != null && files.length > 0)
				names.add(dirs[i].getName().substring("app_rms_".length()));
		}
		return names.isEmpty() ? null : names.toArray(new String[names.size()]);
	}
}
