package unnamed;

public interface Worker {
    void execute() throws Exception;

    boolean isFinished();
}
