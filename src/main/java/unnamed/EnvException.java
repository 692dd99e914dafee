package unnamed;

public final class EnvException extends CodedException {

  public EnvException(int x, short y) { super(x, y); }
  public EnvException(int x, short y, Throwable t) { super(x, y, t); }

  public final String getMessage() {
    String out = "";
    switch (statusCode) {
      case 100:
        out = "CLDC Configuration Missing.";
      break;

      case 101:
        out = "Invalid CLDC Version.";
      break;

      case 102:
        out = "MIDP Profile Missing.";
      break;

      case 103:
        out = "Invalid MIDP Version.";
      break;

      case 104:
        out = "Capability Not Found.";
      break;

      case 200:
        out = "Unable to load folders.";
      break;

      case 201:
        out = "Unable to save folders.";
      break;

      case 202:
        out = "Unable to load configuration.";
      break;

      case 203:
        out = "Unable to save configuration.";
      break;

      case 204:
        out = "Unable to save CRC data.";
      break;

      case 300:
        out = "Memory store Error";
      break;

      case 301:
        out = "Memory store is full";
      break;

      case 400:
        out = "Error dialing phone number.";
      break;

      case 500:
        out = "Wait interrupted error.";
      break;

      case 501:
        out = "Timeout.";
      break;

      case 800:
        out = "IO Error.";
      break;
    }

    String msg = errorCode + ":ENV" + statusCode + ": " + out;
    if (cause != null) {
      msg += " Cause: " + cause.getMessage();
    }
    return msg;
  }
}
