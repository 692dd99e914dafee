/*
 * Keeps a few settings in the record store "RSTSTORE", mirrored in the static values array and in
 * label and tag. saveValues lays out eleven records: ids 1 to 9 hold ints, and 10 and 11 hold
 * label and tag. The other save methods overwrite fixed ids, and readRecords loads everything
 * back. All methods are synchronized, and all except probe do nothing when enabled is false.
 * Methods that touch records open the store through loadRecords; the opened flag stops it being
 * reopened until closeStore resets it.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreManager
{
  public static RecordStore store = null;
  public static RecordEnumeration enumerator = null;
  public static boolean opened = false;
  public static boolean enabled = true; 

  /**
   * values[i] mirrors record id i + 1.
   */
  public static int[] values = new int[9];

  public static String label;
  public static String tag;
  
  
  public static synchronized boolean probe()
  {
    try 
    {
      // Opens without creating, so the result tells whether the store exists; it sets store but
      // leaves opened as it was.
      store = RecordStore.openRecordStore("RSTSTORE", false);
      store.closeRecordStore();
      return true;
    }
    catch (RecordStoreException ex) 
    {
      return false;
    }
  }//probe()
  
  
  /**
   * Returns true only when this call opened the store and found records; an already open store
   * gives false. On failure, the exception is swallowed and opened stays false.
   */
  public static synchronized boolean loadRecords()
  {
    boolean moreRecordsExist = false;
    
    if (! enabled) return false;
    
    if (! opened)
      try 
      {
        store = RecordStore.openRecordStore("RSTSTORE", true);
        
        if (store.getNumRecords() != 0)
        {
          // No comparator is given, so the enumeration order is not fixed; readRecords therefore
          // dispatches on each record's id, not its position.
          enumerator = store.enumerateRecords(null, null, true);
          moreRecordsExist = true;
        }
        opened = true;
      }
      catch (Exception ex) {}
      
    return moreRecordsExist;
  }//loadRecords()
  
  
  public static synchronized void deleteStore()
  {
    if (! enabled) return;
    
    // The store is closed before deletion, since MIDP refuses to delete an open record store.
    closeStore();
    
    try
    {
      RecordStore.deleteRecordStore("RSTSTORE");
    }
    catch (Exception ex) {}
  }//deleteStore()
  
  
  private static synchronized void closeStore()
  {
    if (! enabled) return;
    
    if (opened)
    {
      // Errors from destroy and close are ignored, and the fields are reset either way.
      try { enumerator.destroy(); }
      catch (Exception ex) {}
      
      try { store.closeRecordStore(); }
      catch (Exception ex) {}
    }
    enumerator = null;
    store = null;
    opened = false;
  }//closeStore()
  
 
  public static synchronized void saveValues(int modelID, int terminalID, int portID)
  {
    if (! enabled) return;
    
    byte[] data = null;
    // Records are appended, so the ids come out as 1 to 11 only when the store starts empty.
    loadRecords();
    try
    {
      values[0] = modelID; 
      data = RequestBuilder.intBytes(modelID);
      store.addRecord(data, 0, data.length);
      
      values[1] = terminalID;
      data = RequestBuilder.intBytes(terminalID);
      store.addRecord(data, 0, data.length);
      
      values[2] = portID;
      data = RequestBuilder.intBytes(portID);
      store.addRecord(data, 0, data.length);
      
      data = RequestBuilder.intBytes(0);
      for (int i = 3; i < 9; i++)
      {
        store.addRecord(data, 0, data.length);
      }
      
      // Empty label and tag records are read back as null.
      data = "".getBytes();
      store.addRecord(data, 0, data.length);
      store.addRecord(data, 0, data.length); //10 & 11
      
      label = null;
      tag = null;
    }
    catch (Exception ex) {}
    
    closeStore();
  }//saveValues()
  
  
  public static synchronized void saveGroupA(int[] intGroup)
  {
    if (! enabled) return;
    
    byte[] data = null;
    loadRecords();
    try
    {
      for (int i = 0; i < 3; i++)
      {
        values[i + 3] = intGroup[i];
        data = RequestBuilder.intBytes(intGroup[i]);
        // Records 4 to 6 take intGroup[0..2]; for example, {7, 8, 9} sets record 5 to 8. intGroup
        // needs at least three elements.
        store.setRecord(4 + i, data, 0, data.length);
      }
    }
    catch (Exception ex) {}
    
    closeStore();
  }//saveGroupA()
  
  
  public static synchronized void saveGroupB(int[] intGroup)
  {
    if (! enabled) return;
    
    byte[] data = null;
    loadRecords();
    try
    {
      for (int i = 0; i < 3; i++)
      {
        values[i + 6] = intGroup[i];
        data = RequestBuilder.intBytes(intGroup[i]);
        store.setRecord(7 + i, data, 0, data.length);
      }
    }
    catch (Exception ex) {}
    
    closeStore();
  }//saveGroupB()
  
  
  public static synchronized void readRecords()
  {
    if (! enabled) return;
    
    byte[] data = null;
    loadRecords();
    try
    {
      // Reads eleven record ids. Any exception stops the loop silently, leaving earlier entries
      // already updated.
      if (store.getNumRecords() != 0)
      {
        enumerator.reset();
        
        for (int i = 0; i < 11; i++)
        {           
          int record = enumerator.nextRecordId();
          data = store.getRecord(record);
          
          switch (record)
          {
            case 10:
              if (data == null || data.length == 0) label = null;
              else label = new String(data);
              break;
              
            case 11:
              if (data == null || data.length == 0) tag = null;
              else tag = new String(data);
              break;
              
            default:
              // Reads the first four bytes low byte first, so record id n fills values[n - 1].
              int value = (data[0] & 0xFF) | 
                          (data[1] & 0xFF) << 8 |
                          (data[2] & 0xFF) << 16 |
                          (data[3] & 0xFF) << 24;
              values[record - 1] = value;
              break;
          }//switch()
        }//for
      }
    }
    catch (Exception ex) {}
  }//readRecords()
  
  
  public static synchronized void saveState(int state, String label, String tag)
  {
    if (! enabled) return;
    
    byte[] data = null;
    loadRecords();
    try
    {
      // Record 2 is rewritten only when the value changes. This method never calls closeStore, so
      // the store stays open for later calls.
      if (state != values[1])
      {
        values[1] = state;
        
        data = RequestBuilder.intBytes(state);
        store.setRecord(2, data, 0, data.length);
      }
    
      // The label is rewritten whenever the cached label is null, even if the new one is null too;
      // a null label is stored as empty bytes.
      if (RecordStoreManager.label == null || ! (RecordStoreManager.label.equals(label)))
      {
        RecordStoreManager.label = label;
        
        if (label == null)
          data = "".getBytes();
        else
          data = label.getBytes();
        
        store.setRecord(10, data, 0, data.length);
      }
      
      if (RecordStoreManager.tag == null || ! (RecordStoreManager.tag.equals(tag)))
      {
        RecordStoreManager.tag = tag;
        
        if (tag == null)
          data = "".getBytes();
        else
          data = tag.getBytes();
        
        store.setRecord(11, data, 0, data.length);
      }
    }
    catch (Exception ex) {}

  }//saveState()
  

  public static synchronized void clearValues()
  {
    if (! enabled) return;
    
    // Deletes the whole store, then zeroes the cache so it matches.
    deleteStore();
    for (int i = 0; i < 9; i++) values[i] = 0;
    label = null; tag = null; 
  }//clearValues()
  
  
}//class RecordStoreManager
