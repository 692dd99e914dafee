/*
 * Holds a three-part major.minor.micro version, built from ints or parsed from text, printed as
 * "1.2.3" and ordered part by part.
 */
package unnamed;

public final class Version
{
  private int major;
  private int minor;
  private int micro;
  
  
  public Version()
  {
    reset();
  }
  
  
  public Version(int major, int minor, int micro)
  {
    this.major = major;
    this.minor = minor;
    this.micro = micro;
  }
  
  
  public Version(int major, int minor)
  {
    this.major = major;
    this.minor = minor;
    this.micro = 0;
  }
  
  
  public Version(String fromString)
         throws ProgramException
  {
    Version temp = parse(fromString);
    
    this.major = temp.major;
    this.minor = temp.minor;
    this.micro = temp.micro;
  }
  
  
  private void reset()
  {
    major = minor = micro = 0;
  }
  
  
  public final String toString()
  {
    return Integer.toString(major) + "." +
           Integer.toString(minor) + "." +
           Integer.toString(micro);
  }
  
  
  /**
   * Returns the difference of the first part that differs: 1.4.0 against 1.2.9 gives 2; equal
   * versions give 0.
   */
  public final int compareTo(Version version)
  {
    int majorDifference;
    int minorDifference;
    
    if ((majorDifference = major - version.major) != 0)
    {
      return majorDifference;
    }
    
    if ((minorDifference = minor - version.minor) != 0)
    {
      return minorDifference;
    }
    
    return micro - version.micro;
  }
  
  
  public static Version parse(String fromString)
                 throws ProgramException
  {
    int major = 0;
    int minor = 0;
    int micro = 0;
     
    int firstDot;
    
    // The text needs a dot that is not its last character, so "1" and "1." both raise
    // ProgramException 23000/107.
    if ((firstDot = fromString.indexOf(".")) == -1 || 
        firstDot == fromString.length() - 1)
    {
      throw new ProgramException(23000, (short)107);
    }
    
    try
    {
      // A bad major part becomes 0 without error: "x.2.3" parses as 0.2.3.
      major = Integer.parseInt(fromString.substring(0, firstDot));
    }
    catch (RuntimeException t) {} 
    
    String temp = fromString.substring(firstDot + 1);
    int secondDot = temp.indexOf(".");
    
    try
    {
      if (secondDot == -1)
      {
        minor = Integer.parseInt(temp);
      }
      else
      {
       minor = Integer.parseInt(temp.substring(0, secondDot));
       
       if (secondDot == temp.length() - 1) 
         micro = 0;
       else
         micro = Integer.parseInt(temp.substring(secondDot + 1));
      }
    }
    catch (RuntimeException t)
    {
      minor = 0;
      micro = 0;
    }
    
    
    return (new Version(major, minor, micro));
  }//parse()
  
  
}//class Version
