package m2;

import java.util.concurrent.Executor;

/**
 * A task that runs an action on an Executor and then hands itself, with the action's error if it
 * threw, to its continuation.
 */
public final class j_2 {
    /**
     * What the action threw, or null when it finished.
     */
    public RuntimeException error;

    public static void run(Runnable action, Executor executor, h_2 continuation) {
        executor.execute(() -> {
            j_2 task = new j_2();
            try {
                action.run();
            } catch (RuntimeException e) {
                task.error = e;
            }
            continuation.a(task);
        });
    }
}
