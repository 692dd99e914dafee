package unnamed;

public final class UserException extends CodedException {

  public UserException(int x, short y) { super(x, y); }

  public final String getMessage() {
    String out = "User Error: Please contact support.";
    switch (statusCode) {
      case 100:
        out = "Invalid login details. Try again.";
      break;

      case 403:
        out = "Invalid PIN. Please re-enter.";
      break;

      case 401:
        out = "Account locked. Please contact support.";
      break;

      case 404:
        out = "No folders selected for sync.";
      break;

      case 402:
        out = "Account expired. Please contact support.";
      break;
    }
    String msg = errorCode + ":USR" + statusCode + ": " + out;
    if (cause != null) {
      msg += " Cause: " + cause.getMessage();
    }
    return msg;
  }
}
