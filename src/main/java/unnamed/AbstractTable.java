/*
 * Abstract base for tables that map int keys to string values and can be turned into, and rebuilt
 * from, a byte array. An index of -1 means nothing is selected, and isSet reports that.
 */
package unnamed;

public abstract class AbstractTable
{
  public String[] names;
  public int index;
  public int displayStyle;

  {
    names = null;
    index = -1;
  }
  
  
  public AbstractTable(int displayStyle)
  {
    this.index = -1;
    this.displayStyle = displayStyle;
    // reset is abstract, so this call runs the subclass override before the subclass's own field
    // initializers have run.
    reset();
  }
  
  
  public abstract void setValue(int key, String value)
              throws ProgramException;
  

  public abstract String getValue(int key)
              throws ProgramException;
  

  public abstract byte[] getBytes()
              throws ProgramException;
  
  
  public abstract void setBytes(byte[] bytes)
              throws ProgramException;
  
 
  public abstract void reset();
  
  
  public final boolean isSet()
  {
    if (index != -1) return true;
    else return false;
  }//isSet() 
  
  
  public abstract int getCount(int key)
              throws ProgramException;
  
    
}//class AbstractTable
