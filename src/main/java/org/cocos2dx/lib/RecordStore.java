/*
 * Keeps a set of byte-array records on disk, one directory per store obtained from
 * Context.getDir("rms_" + name). Each record lives in its own file "r" + id, and a "config" file
 * holds the last-modified time, the record count and one int size per record. openRecordStore
 * builds an instance from that config or creates it. addRecord, setRecord and deleteRecord change
 * the files plus the in-memory count, sizes and time, and closeRecordStore writes those three
 * back. Metadata changes therefore reach disk only when closeRecordStore runs after them.
 */
package org.cocos2dx.lib;

import android.content.Context;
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

/**
 * An implementation of the RecordStore class in J2me
 * this is a database of records which are byte arrays.
 * Width of the byte array is arbitrary, each record can have
 * its own width, limited only by storage space.
 * 
 */
public class RecordStore {
    /**
     * Set to -1 for a new store and 0 for a reopened one; only getNextRecordID reads it.
     */
    private int curId;//the id of the current record
    private String recordName = "";//the name of this recordStore
    private File mFile = null;
    /**
     * Element i holds the byte size of record id i + 1, as getRecordSize and setRecord index it.
     */
    private Vector<Integer> size = new Vector<Integer>();//size of every record
    private int recordNum = 0;//number of record
    private long lastModifiedTime = 0;
    
    private RecordStore() {
    }
    
    public String getName()
    {
    	return recordName;
    }
    
    public static void deleteRecordStore(String recordStoreName) {
    	// Inner files are deleted first because File.delete does not remove a directory that still
    	// has entries.
    	File file = Cocos2dxHelper.sContext.getDir("rms_" + recordStoreName, Context.MODE_PRIVATE);
		if(file.exists()) {
    		String[] recordName = file.list();
    		for(int i = 0; i < recordName.length; i++) {
    			File tempFile = new File(file, recordName[i]);
    			tempFile.delete();
    		}
    		file.delete();
    	} 
    }
	
    /**
     * Gives curId + 1 when recordNum is 0. Example: curId 0 with 3 records gives 1.
     */
    public int getNextRecordID()
    {
    	// A new store has curId -1 and no records, giving 0; curId 2 with 3 records wraps to 0.
    	int id = curId +1;
    	return recordNum == 0 ? id : id%recordNum;
    }
    
    public int getNumRecords() {
        return recordNum;
    }
    
    public void closeRecordStore()
    {
    	// Writes the same layout openRecordStore reads: a long time, an int count, then one int
    	// per size entry. Nothing is written when config is missing, as after deleteRecordStore;
    	// an IOException is printed and dropped.
    	File file_config = new File(mFile, "config");
    	FileOutputStream fos;
    	ByteArrayOutputStream bos;
    	DataOutputStream dos;
    	try { 			
    		if(file_config.exists()) {
    			fos = new FileOutputStream(file_config);
    			bos = new ByteArrayOutputStream();					
    			dos = new DataOutputStream(bos);
    			dos.writeLong(lastModifiedTime);
    			dos.writeInt(recordNum);				
    			for(int i = 0; i < size.size(); i++) {
    				dos.writeInt(size.elementAt(i));
    			}
    			fos.write(bos.toByteArray());
    			fos.close();
    			bos.close();
    		}	
    	} catch (IOException e) {
    		e.printStackTrace();
        	return;
    	}
    }	
    
	public void deleteRecord(int recordId) {		
		File file = new File(mFile, "r" + Integer.toString(recordId));
		file.delete();
		// Shifts every later record file down one id so ids stay 1..recordNum; with 3 records,
		// deleting 2 renames r3 to r2 and leaves a count of 2.
		for(int i  = recordId + 1; i <= recordNum; i++) {
			File newFile = new File(mFile, "r" + Integer.toString(i -1));
			File file1 = new File(mFile, "r" + Integer.toString(i));
			file1.renameTo(newFile);
		}		
		// The size entry is removed only for ids in range, while the count and time change in
		// every case.
		if (recordId >= 1 && recordId <= size.size())
			size.remove(recordId - 1);
		lastModifiedTime = System.currentTimeMillis();
		recordNum--;		
	}    
	
    public int addRecord(byte[] data, int offset, int numBytes, int recordId) {
        if ((offset < 0) || (offset > data.length)
                || (numBytes < 0) || (numBytes > data.length)) {
            throw new IndexOutOfBoundsException();
        }
        // The count grows only once the write below succeeds.
        File file = new File(mFile, "r" + Integer.toString(recordId));
        try {
			file.createNewFile();
			FileOutputStream os = new FileOutputStream(file);      
	        os.write(data, offset, numBytes);
	        os.close();
	        // The size is appended at the end, so it lines up with getRecordSize(recordId) only
	        // when ids are added in order 1, 2, 3 and so on.
	        size.add(new Integer(numBytes));
	        recordNum++;
	        lastModifiedTime = System.currentTimeMillis();
        } catch (IOException e) {
        	Log.e("addRecord", e.toString());
        }
        // Returns the count after the add, or the unchanged count when writing failed and was
        // logged.
        return recordNum;
    }

    public byte[] getRecord(int recordId) {
        byte[] data = null;
        File file = new File(mFile, "r" + Integer.toString(recordId));
        if (file.exists()) {
            try {
                FileInputStream is = new FileInputStream(file);
                // The whole file is read in one call sized by available(); null comes back when no
                // file exists for the id.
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
        int len = 0;               
        // Unlike the single-argument overload, ids outside 1..recordNum give 0 without touching
        // the disk.
        if ((recordId < 1) || (recordId > recordNum)) {			
            return len;
        }                
        File file = new File(mFile, "r" + Integer.toString(recordId));
        if (file.exists()) {
            try {
                FileInputStream is = new FileInputStream(file);
                // One read into the space after offset: a 10-byte buffer with offset 4 takes up to
                // 6 bytes, and an empty file gives -1.
                int maxLen = buffer.length - offset;
                len = is.read(buffer, offset, maxLen);
                is.close();
            } catch (FileNotFoundException e) {
            	Log.e("getRecord", e.toString());
            } catch (IOException e) {
            	Log.e("getRecord", e.toString());
            }
        }
        return len;
    }

    public int getRecordSize(int recordId) {
        // Answers from the size list, not the file, giving 0 for ids outside 1..size.size().
        int len = size.size();
        return ((recordId < 1)|| recordId > len)?
                0:size.elementAt(recordId - 1);   
    }

    public int getSize() {
        if(size == null) {
            throw new NullPointerException();
        }
        int len = size.size();
        // This local shadows the field, so the loop reaches the field as this.size.
        int size = 0;
        for (int i = 0; i < len; i++) {
            size = size + this.size.elementAt(i);
        }
        return size;
    }

    public void setRecord(int recordId, byte[] newData, int offset, int numBytes) {
        if ((offset < 0) || (offset > newData.length)
                || (numBytes < 0) || (newData.length < numBytes)) {
            throw new java.lang.IndexOutOfBoundsException();
        }
        File file = new File(mFile, "r" + Integer.toString(recordId));
        try {
            // Only existing record files are rewritten; a missing one ends in a printed
            // FileNotFoundException and no change.
            if (!file.exists()) {
                throw new FileNotFoundException();
            }
            FileOutputStream os = new FileOutputStream(file);         
            os.write(newData, offset, numBytes);
            os.close();
            System.out.println("numBytes:"+numBytes+"|" +recordId);
            // Vector.set throws ArrayIndexOutOfBoundsException, which is not caught here, when
            // recordId is above the number of size entries.
            if(recordId > 0)
            	size.set(recordId - 1,new Integer(numBytes));
            lastModifiedTime = System.currentTimeMillis();
        } catch (IOException e) {
        	e.printStackTrace();
        }
    }

    public static RecordStore openRecordStore(String recordStoreName,
            boolean createIfNecessary) {
    	RecordStore record = new RecordStore();
        record.mFile = Cocos2dxHelper.sContext.getDir("rms_" + recordStoreName, Context.MODE_PRIVATE);
        String[] names = record.mFile.list();
        int len = names.length;
        // An empty directory counts as no store, since getDir returns a directory whether or not
        // the store existed.
        if (len == 0) {
        	if(!createIfNecessary) {
                // couldn't find record stores with the name
            	record.mFile.delete();
                Log.w("openRecordStore", "the RecordStore named" +
                        recordStoreName + "doesn't exist");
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
        			// A fresh config holds the time, a count of 0 and one extra int 0; the reader
        			// stops after count entries, so the extra int is ignored.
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
            record.curId = 0;
            File file_config = new File(record.mFile, "config");
            // A directory with files but no config keeps count 0 and time 0; otherwise the whole
            // config is read at once, sized by available().
            if(file_config.exists()) {
            	try {
    				FileInputStream fis = new FileInputStream(file_config);	
    				byte[] data = new byte[fis.available()];
    				fis.read(data);
    				ByteArrayInputStream bin = new ByteArrayInputStream(data);
    				DataInputStream dis = new DataInputStream(bin);	
    				record.lastModifiedTime = dis.readLong();
    				record.recordNum = dis.readInt();
    				for (int i = 0; i < record.recordNum; i++) {
    					int size = dis.readInt();
    					record.size.addElement(new Integer(size));
    				}
    				bin.close();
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
	
	 /**
	  * Names of the stores that hold files, or null when there are none. getDir puts the directory
	  * "rms_" + name under the app's data directory with the prefix "app_".
	  */
	 public static String[] listRecordStores() {	
	     File[] dirs = Cocos2dxHelper.sContext.getFilesDir().getParentFile().listFiles();
	     Vector<String> names = new Vector<String>();
	     for (int i = 0; dirs != null && i < dirs.length; i++) {
	         String[] files = dirs[i].list();
	         // Only non-empty directories count, matching openRecordStore; "app_rms_save" would
	         // yield "save".
	         if (dirs[i].getName().startsWith("app_rms_") && files != null && files.length > 0)
	             names.add(dirs[i].getName().substring("app_rms_".length()));
	     }
	     return names.isEmpty() ? null : names.toArray(new String[names.size()]);
	 }
}
