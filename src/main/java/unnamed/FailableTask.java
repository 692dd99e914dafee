package unnamed;

public interface FailableTask {
    void run();

    boolean hasFailed();
}
