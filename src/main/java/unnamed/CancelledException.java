package unnamed;

public final class CancelledException extends Exception {

  public final String getMessage() {
    return "0:CNL0: Cancelled.";
  }
}
