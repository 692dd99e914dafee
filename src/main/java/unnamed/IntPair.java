package unnamed;

public final class IntPair
{
  public int i1;
  public int i2;
  
  
  public final void set(int int1, int int2)
  {
    i1 = int1;
    i2 = int2;
  }
  
  
  public final void setBoth(int int1)
  {
    i1 = int1;
    i2 = int1;
  }
  
  
  public final String toString()
  {
    return Integer.toString(i1) + "|"+ 
           Integer.toString(i2);
  }
  
  
  public final int hashCode()
  {
    return i1;
  }
  
  
  public final boolean equals(Object p)
  {
    if (p == null) 
      return false;
    
    IntPair pair = (IntPair)p;
    
    if (i1 != pair.i1) 
      return false;
    
    return true;
  }//equals()
}
