package unnamed;

public final class ProgramException extends Exception
{
  public int errorCode;
  public short code;
  public Throwable cause;


  public ProgramException(int errorCode, short code)
  {
    this.errorCode = errorCode;
    this.code = code;
    this.cause = null;
  }


  public ProgramException(int errorCode, short code, Throwable t)
  {
    this.errorCode = errorCode;
    this.code = code;
    this.cause = t;
  }


  public final String getMessage()
  {
    String errorText = "";

    switch (code)
    {
      case 101:
        errorText = "Configuration Missing.";
        break;

      case 103:
        errorText = "Login Type Missing.";
        break;

      case 104:
        errorText = "Login Details Missing.";
        break;

      case 105:
        errorText = "License Key Missing.";
        break;

      case 106:
        errorText = "Session Missing.";
        break;

      case 107:
        errorText = "Invalid Version Format.";
        break;

      case 108:
        errorText = "System Property Missing.";
        break;

      case 109:
        errorText = "Stream Missing.";
        break;

      case 111:
        errorText = "Invalid String Length.";
        break;

      case 112:
        errorText = "Incomplete Block.";
        break;

      case 113:
        errorText = "Invalid Block Length.";
        break;

      case 114:
        errorText = "Corrupted Block.";
        break;

      case 120:
        errorText = "Invalid Display Type.";
        break;

      case 121:
        errorText = "Invalid Field.";
        break;

      case 122:
        errorText = "Record IO Error.";
        break;

      case 123:
        errorText = "Invalid Record Format.";
        break;

      case 124:
        errorText = "Record Not Found.";
        break;

      default:
        break;
    }

    String message = errorCode + ":PRG" + code + ": " + errorText;

    if (cause != null)
    {
      message = message + " Cause: " + cause.getMessage();
    }

    return message;
  }//getMessage()


}//class ProgramException
