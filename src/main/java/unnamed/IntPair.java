/*
 * Mutable pair of ints with equality on both fields; toString gives "3|4" for first 3 and second
 * 4.
 */
package unnamed;

public final class IntPair
{
  public int first;
  public int second;
  
  
  public final void set(int firstValue, int secondValue)
  {
    first = firstValue;
    second = secondValue;
  }
  
  
  public final void setBoth(int value)
  {
    first = value;
    second = value;
  }
  
  
  public final String toString()
  {
    return Integer.toString(first) + "|"+ 
           Integer.toString(second);
  }
  
  
  public final int hashCode()
  {
    // Only first is hashed; pairs that are equal share first, so they hash alike.
    return first;
  }
  
  
  public final boolean equals(Object p)
  {
    if (!(p instanceof IntPair)) 
      return false;
    
    IntPair pair = (IntPair)p;
    
    if (first != pair.first || second != pair.second) 
      return false;
    
    return true;
  }//equals()
}
