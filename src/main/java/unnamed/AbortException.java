package unnamed;

public final class AbortException extends Exception {
}
