package unnamed;

/**
 * Base of the coded exceptions: an error code naming the place that threw, a status code naming
 * the fault, and an optional cause. Messages read "errorCode:KINDstatus: text".
 */
public abstract class CodedException extends Exception
{
  public int errorCode;
  public short statusCode;
  public Throwable cause;


  public CodedException(int errorCode, short statusCode)
  {
    this.errorCode = errorCode;
    this.statusCode = statusCode;
    this.cause = null;
  }


  public CodedException(int errorCode, short statusCode, Throwable t)
  {
    this.errorCode = errorCode;
    this.statusCode = statusCode;
    this.cause = t;
  }

}//class CodedException
