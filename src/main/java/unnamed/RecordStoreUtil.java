package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * RecordStoreUtil provides simple access to RMS functions.
 */
public final class RecordStoreUtil {
    /**
     * Returns true if a record store with the supplied name exists
     *
     *  storeName String name of the store to query
     */
    public static boolean exists(String storeName) {
        return storeExists(storeName);
    }
    /**
     * Reads the entire content of a RecordStore into a single string, regardless
     * of the size of the stored data
     *
     *  recordName Name of the record store to read
     *  recordData StringHolder object to hold the record content
     */
    public static boolean readChunked(String recordName, StringHolder recordData)
    {
        // Flag indicating whether the read operation is successful
        boolean fSuccess;

        try
        {
            // Read the first record
            if (fSuccess = readRecord(recordName, recordData)) 
            {
                // If the first record contains the maximum amount of data, continue
                // reading any additional records
                if (recordData.value.length() == 61440)
                {
                    // Index of the current chunk
                    int iChunk = 0;
                    
                    // Create a StringBuffer to hold the string
                    StringBuffer completeDataString = new StringBuffer();
                    
                    // Make a copy of the chunk we have now
                    StringHolder strChunk = new StringHolder();
                    // The first record becomes the head of the combined string.
                    completeDataString.append(recordData.value);
                    
                    // Read any additional chunks
                    iChunk++;
                    // A first record of exactly 61440 characters means more may follow. Chunk 1 is
                    // read from "name.2", chunk 2 from "name.3", and so on until a store is
                    // missing or empty.
                    while (readRecord(chunkName(iChunk++, recordName), strChunk)) {   
                        // Append the current chunk to the buffer
                        completeDataString.append(strChunk.value);
                    }
                    
                    // Assign the return value
                    recordData.value = completeDataString.toString();
                }
            }
            
            // False only when the first store is missing, empty or unreadable; a missing later
            // chunk just ends the data.
            return fSuccess;
        }
        
        catch (Exception x)
        {
        }
        
        // Return a failure code if we got here
        return false;
    }
    /**
     * Writes the entire content of a string into RecordStores, regardless
     * of the size of the data
     *
     *  recordName Name of the record store to use
     *  recordData String containing data to write
     */
    public static boolean writeChunked(String recordName, String recordData)
    {
        // Flag indicating whether the write operation is successful
        boolean fSuccess = true;
        
        // Data of up to 61440 characters goes to one store under the base name. Longer data is
        // split, with chunk 0 still using the base name. A null string ends in the catch and gives
        // false.
        try
        {
            // Retrieve the size of the data to write
            int dataLen = recordData.length();
            
            // Can we store this data as a single RecordStore?
            if (dataLen > 61440)
            {
                // If not then we have to break the data up into multiple linked
                // RecordStores.
                
                // Current size of each chunk
                final int chunkSize = 61440;
                
                // Number of chunks to write
                int numChunks = dataLen / chunkSize;
                // This is ceiling division: 130000 characters give 2 full chunks of 61440 plus one
                // of 7120, so 3 stores.
                if (numChunks * chunkSize < dataLen) {
                    numChunks += 1;
                }
                
                // String for each individual chunk
                String chunkName;
                
                // Write out each chunk of data
                for (int iChunk = 0; iChunk < numChunks; iChunk++)
                {  
                    // Create a unique chunk name
                    chunkName = chunkName(iChunk, recordName);

                    // Write out and make sure the operation was successful
                    if (!(fSuccess = writeRecord(chunkName, recordData, 
                        iChunk * chunkSize, 
                        Math.min(chunkSize, dataLen - iChunk * chunkSize)))) 
                    {
                        // The first failed chunk stops the loop and the result is false; chunks
                        // already written stay in place.
                        break;
                    }
                }
                
                // Drop a chunk left over from longer data, where readChunked would read on
                deleteIfExists(chunkName(numChunks, recordName));
            }
            else
            {   
                // Write the entire string to a single store
                fSuccess = writeRecord(recordName, recordData, 0, dataLen);
                
                // Drop a chunk left over from longer data, where readChunked would read on
                deleteIfExists(chunkName(1, recordName));
            }
        }
        catch (Exception x)
        {
            fSuccess = false;
        }
        
        // Return the result code
        return fSuccess;
    }
    /**
     * Retrieves the extension of a file from the supplied URL or filename
     *
     *  url String containing a URL or filename
     */
    public static String getExtension(String url)
    {
        // Extension of the resource
        String strFileExt = "";
        
        // Index to read from
        int iDot;

        // Does the value have a proper extension?
        if ((iDot = url.lastIndexOf('.')) != -1) 
        {
            // Don't consider the dot
            iDot++;
            
            // Verify that the extension is at most four chars & doesn't
            // contain any invalid characters
            if (url.indexOf('/', iDot) == -1
                && url.indexOf('?', iDot) == -1
                && url.length() - iDot <= 4) 
            {
                // Only the text after the last dot counts, and only if it has no '/' or '?' and at
                // most 4 characters. "a/b.rss" gives "rss", while "site.com/feed" and "x.html?y"
                // give "". A null url throws.
                strFileExt = url.substring(iDot);
            }
        }
        
        return strFileExt;
    }
    /**
     * Deletes a RecordStore object if it exists
     *
     *  recordName Name of the store to delete
     */
    public static boolean deleteIfExists(String recordName)
    {
        try
        {
            // Delete a store if it exists
            if (storeExists(recordName)) {
                return deleteStore(recordName);
            }
            
            // False when the store does not exist, as well as when deletion fails.
            return false;
        }
        catch (Exception x)
        {
        }
        
        // Return a failure code if we got here
        return false;
    }
    /**
     * Opens a record store for read access without throwing an exception
     *
     *  recordName Name of the record store
     */
    private static RecordStore openForRead(String recordName) {
        // RecordStore object to return
        RecordStore recordStore = null;
        
        try {
            // Passing false keeps openRecordStore from creating the store, so an absent store
            // gives null here.
            recordStore = RecordStore.openRecordStore(recordName, false);
        } catch (RecordStoreException rsx) { }
        
        return recordStore;
    }
    /**
     * Closes a record store without throwing an exception
     *
     *  recordStore RecordStore object to close
     */
    private static void closeQuietly(RecordStore recordStore) {
        try {
            // Only RecordStoreException is caught, so callers pass only stores that were opened.
            recordStore.closeRecordStore();
        } catch (RecordStoreException rsx) { }
    }
    /**
     * Opens a record store for write access without throwing an exception
     *
     *  recordName Name of the record store
     */
    private static RecordStore openForWrite(String recordName) {
        // RecordStore object to return
        RecordStore recordStore = null;
        
        try {
            // Passing true creates the store when it is absent.
            recordStore = RecordStore.openRecordStore(recordName, true);
        } catch (RecordStoreException rsx) { }
        
        return recordStore;
    }
    /**
     * Deletes a RecordStore without throwing an exception
     *
     *  recordName Name of the RecordStore to delete
     */
    private static boolean deleteStore(String recordName) {
        boolean fSuccess = true;
        
        try {
            RecordStore.deleteRecordStore(recordName);
        } catch (RecordStoreException rsx) {
            fSuccess = false;
        }
        
        return fSuccess;
    }
    /**
     * Returns true if a record store with the supplied name exists
     *
     *  storeName String name of the store to query
     */
    private static boolean storeExists(String storeName)
    {
        boolean exists = true;
        
        // Attempt to open the record store
        RecordStore recordStore;
        // Opening is the existence test, and the store is closed again right away so it is not
        // left open.
        if ((recordStore = openForRead(storeName)) != null)
        {   
            closeQuietly(recordStore);
        }
        else
        {   
            exists = false;
        }
        
        return exists;
    }
    /**
     * Retrieves the ID of the first record in a RecordStore object, or -1 to
     * indicate that an error has occurred.
     *
     *  rs RecordStore object to query
     */
    private static int getFirstRecordId(RecordStore rs)
    {   
        try
        {
            // Return the first record ID
            RecordEnumeration enumeration = rs.enumerateRecords(null, null, false);
            // Without a comparator the enumeration order is unspecified. That does not matter
            // here, since writeRecord leaves exactly one record per store. An empty store throws
            // here and gives -1.
            return enumeration.nextRecordId();
        }
        catch (Exception x)
        {   
        }
        
        // Return an error code if the supplied record store is invalid
        return -1;
    }
    /**
     * Loads the data from the first record in the specified RecordStore object
     *
     *  recordName Name of the RecordStore to read
     *  recordData StringHolder object to place the record data
     */
    private static boolean readRecord(String recordName, StringHolder recordData)
    {
        try 
        {
            // Open the record store
            RecordStore recordStore = null;
            if ((recordStore = openForRead(recordName)) != null) 
            {   
                // String record data
                String parsedData;

                // Attempt to retrieve the ID of the first record
                int recordID;
                // new String(bytes) decodes with the platform default encoding, matching getBytes
                // in writeRecord.
                if ((recordID = getFirstRecordId(recordStore)) != -1)
                {   
                    // Create an array of bytes big enough to hold the record
                    byte[] dataByte = new byte[recordStore.getRecordSize(recordID)];

                    // Retrieve the record
                    recordStore.getRecord(recordID, dataByte, 0);

                    // Convert the byte stream to a string
                    parsedData = new String(dataByte);   
                }
                else
                {   
                    // If we got here then it must be an empty RecordStore so 
                    // we'll close it and return a failure code.
                    closeQuietly(recordStore);
                    // An empty store reports failure, which also ends the chunk loop in
                    // readChunked.
                    return false;
                }
                
                // Close the record store
                closeQuietly(recordStore);

                // Store the new string and return a success code
                recordData.value = parsedData;
                return true;
            }
        }
        catch (RecordStoreException rsx)
        {   
        }
        
        // Normal processing failed so return an error value
        return false;
    }
    /**
     * Saves data to the specified RecordStore
     *
     *  recordName Name of the RecordStore to write
     *  recordData Data to place in the record
     *  start Starting position in the record data
     *  length Number of characters to write
     */
    private static boolean writeRecord(String recordName, String recordData, 
        int start, int length)
    {
        // The store is deleted and recreated so it holds only this one record, which is the record
        // readRecord reads back.
        try
        {   
            // Open the record store for writing
            RecordStore recordStore = null;

            // Check to see if the record store already exists
            if (storeExists(recordName))
            {   
                // If so then delete it first
                deleteStore(recordName);
            }   

            // Now re-create the record store
            if ((recordStore = openForWrite(recordName)) != null)
            {
                // Write the update
                String data = recordData.substring(start, start + length);
                // Bytes use the platform default encoding, so the stored byte count can differ
                // from the character length.
                byte[] dataBytes = data.getBytes();
                try
                {
                    recordStore.addRecord(dataBytes, 0, dataBytes.length);
                }
                finally
                {
                    // Close the record store, also when the write fails
                    closeQuietly(recordStore);
                }
            }
            else
            {   
                // Return a failure code if we can't open the current record store
                return false;
            }
        }
        catch (RecordStoreException rsx)
        {   
            // Received an RMS error so return failure
            return false;
        }
        
        // Normal processing worked so return success
        return true;
    }
    /**
     * Creates a unique name for a linked RecordStore object given the index
     * of the chunk and the base name of the root RecordStore object
     *
     *  index Index of the chunk
     *  recordName Name of the root RecordStore object 
     */
    private static String chunkName(int index, String recordName) {
        // Name of the chunk RecordStore object
        String chunkName;
        
        if (index == 0) {
            // Chunk 0 keeps the base name, and later chunks append a dot and index + 1: "feeds"
            // with index 1 gives "feeds.2". The suffix counts toward MIDP's 32-character limit on
            // store names.
            chunkName = recordName;
        } else {
            chunkName = new StringBuffer(String.valueOf(recordName)).append(".").append(index + 1).toString();
        }

        return chunkName;
    }
}
