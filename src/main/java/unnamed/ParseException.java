/*
 * Parse error whose message joins the numeric error code, a parse status code and a short text
 * chosen by that status.
 */
package unnamed;

public final class ParseException extends CodedException
{
  public ParseException(int errorCode, short statusCode)
  {
    super(errorCode, statusCode);
  }
  
  
  public ParseException(int errorCode, short statusCode, Throwable t)
  {
    super(errorCode, statusCode, t);
  }

  
  public final String getMessage()
  {
    String errorText = "";
    
    switch (statusCode)
    {
      case 100:
        errorText = "Invalid Message Structure.";
        break;
        
      case 101:
        errorText = "Blank Message.";
        break;
        
      case 102:
        errorText = "Uneven Number of Quotes.";
        break;
        
      case 103:
        errorText = "Invalid Header Section.";
        break;
        
      case 104:
        errorText = "Invalid Status Section.";
        break;
               
      case 106:
        errorText = "Bad Sync Section.";
        break;
        
      case 107:
        errorText = "Invalid Number Format.";
        break;
        
      default:
        break;
    }
    
    // Format is errorCode:PRS<status>: text. For example, codes 7 and 102 give "7:PRS102: Uneven
    // Number of Quotes." A status without a case leaves the text empty, and a cause's message is
    // appended after it.
    String message = errorCode + ":PRS" + statusCode + ": " + errorText;
    
    if (cause != null)
    {
      message = message + " Cause: " + cause.getMessage();
    }
    
    return message;
  }//getMessage() 
  
  
}//class ParseException
