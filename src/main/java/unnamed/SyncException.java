package unnamed;

public final class SyncException extends CodedException {

  public SyncException(int x, short y) { super(x, y); }

  public final String getMessage() {
    String out = "Sync Error.";
    switch (statusCode) {
      case 412:
        out = "Unknown change count. Slow sync required.";
      break;

      case 420:
        out = "Slow sync required.";
      break;
    }
    String msg = errorCode + ":SYN" + statusCode + ": " + out;
    if (cause != null) {
      msg += " Cause: " + cause.getMessage();
    }
    return msg;
  }
}
