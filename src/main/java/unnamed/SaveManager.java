/*
 * SaveManager stores one UTF string per named record store. save encodes the string with writeUTF
 * and either overwrites the record found by findRecordId or adds a new one. load finds the record
 * the same way and decodes it with readUTF. Both rely on findRecordId leaving its result in the
 * shared recordId field. splitField pulls one field out of a string separated by ';' or ','.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**a class for saving and loading game data.
 *  use splitField to get one part of a separated line.
 */  
public final class SaveManager {
	// id of the record.
	public int  recordId;

	{ 
		// The value -1 stands for no record found; findRecordId returns it on a fresh instance
		// whose store is empty.
		recordId = -1; 
	}
	
	/**保存数据**/
	public final void save(String recordName, String data) {
		
		RecordStore  recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore
				(recordName, true);
		} catch (RecordStoreException e1) { e1.printStackTrace(); }
		
		ByteArrayOutputStream 
			byteStream = new ByteArrayOutputStream();
		DataOutputStream 
			dataStream = new DataOutputStream(byteStream);
		
		try {
			// writeUTF writes a two-byte length before the text, and load's readUTF depends on
			// that prefix to read the string back.
			dataStream.writeUTF(data);
		} catch (IOException e) { e.printStackTrace(); }
		byte[] bytes = byteStream.toByteArray();
		try {
			if (findRecordId(recordName) != -1) {
				// setRecord uses the recordId that findRecordId has just stored, so the lookup
				// must come first.
				recordStore.setRecord(recordId, bytes, 0, bytes.length);
			} else {
				recordStore.addRecord(bytes, 0, bytes.length);
			}
		} catch (Exception ex) { ex.printStackTrace(); }
		try {
			recordStore.closeRecordStore();
		} catch (Exception ex) { ex.printStackTrace(); }
	}
	
	/**读取数据**/
	public final String load(String recordName) {
		
		String result = null;
		byte[] bytes  = null;
		try {
			// A null return means the store holds no record.
			if (findRecordId(recordName) == -1) return (null);
		} catch (Exception e) { e.printStackTrace(); }
		
		try {
			RecordStore recordStore = RecordStore.openRecordStore(
					recordName, true);
			// getRecord uses the recordId set by the findRecordId call above.
			bytes = recordStore.getRecord(recordId);
			recordStore.closeRecordStore();
		} catch (RecordStoreException ex) {}
		ByteArrayInputStream 
			byteStream = new ByteArrayInputStream(bytes);
		DataInputStream 
			dataStream = new DataInputStream(byteStream);
		 
		try {
			result = dataStream.readUTF();
		} catch (IOException e) { e.printStackTrace(); }
		return (result);
	}
	
	/**找到记录的Id**/
	public final int findRecordId(String recordName) 
		throws Exception {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore
				(recordName, true);
		} catch (RecordStoreException e1) { e1.printStackTrace(); }
		RecordEnumeration tmp;
		tmp = recordStore.enumerateRecords(null, null, false);
		// Without a comparator the enumeration order is not defined, and recordId ends up as
		// whatever id is visited last. An empty store leaves the field as it was.
		while (tmp.hasNextElement()) {
			recordId = tmp.nextRecordId();
		}
		return recordId;
	}
	
	/**获取指定字符串**/
	public static String splitField
		(String strSource, int separatorLen, char ch) {   
	    // Only ';' and ',' are accepted as separators; any other character gives null.
	    if (ch != ';'&&ch != ',') {
	        return null;
	    }
	    String strResult = null;
	    int subEnd=0;
	    int count_err=0;
		// Each pass drops the text up to and including the next separator. When no separator is
		// left, indexOf returns -1 and substring(0) keeps the string whole, and count_err counts
		// those passes.
		for (int i=0; i<separatorLen; i++) {
	        subEnd = strSource.indexOf(ch);
	        strSource = strSource.substring(subEnd + 1);
	    	if ((strSource.indexOf(ch))==-1) {
	            count_err=count_err+1;
	        }
		}
	    subEnd = strSource.indexOf(ch);
	    if (subEnd==-1) {
	        // For "a;b;c" with ';', index 1 gives "b" and index 2 gives "c" with count_err at 1.
	        // Index 3 gives null, because count_err reaches 2.
	        if (count_err > 1) {
	        	return null;
	        }
	    	strResult = strSource;
	    } else {
	    	strResult = strSource.substring(0, subEnd);
		}
	    return strResult;
	}

}
