package unnamed;

public final class GatewayException extends CodedException {

  public GatewayException(int x, short y) { super(x, y); }

  public final String getMessage() {
    String out = "Gateway Error.";
    switch (statusCode) {
      case 403:
        out = "Client version refused. Please update.";
      break;

      case 406:
        out = "License request refused.";
      break;

      case 500:
        out = "Gateway failure.";
      break;
    }
    String msg = errorCode + ":GTW" + statusCode + ": " + out;
    if (cause != null) {
      msg += " Cause: " + cause.getMessage();
    }
    return msg;
  }
}
