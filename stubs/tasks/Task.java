// Stand-in for Google Play services: the Task a request returns.
package tasks;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * The outcome of one request. The stand-in completes every task at once, so a listener added
 * afterwards runs right away with the outcome.
 */
public final class Task {
    // Entries waiting for the outcome; each runs once, when the task is complete.
    public final ArrayList listeners = new ArrayList();
    boolean complete;
    Object result;
    Exception exception;

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    public Object getResult() {
        // Play services' getResult throws when the task failed or is pending.
        return result;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * Runs on the completing thread with the whole task, whether it succeeded or failed.
     */
    public Task addOnCompleteListener(OnCompleteListener listener) {
        // Play services runs this listener on the main thread instead.
        listeners.add(listener);
        flushIfComplete();
        return this;
    }

    /**
     * Runs on the executor with the result, and only when the task succeeded.
     */
    public Task addOnSuccessListener(Executor executor, OnSuccessListener listener) {
        listeners.add((OnCompleteListener) task -> {
            if (task.isSuccessful()) {
                executor.execute(() -> listener.onSuccess(task.result));
            }
        });
        flushIfComplete();
        return this;
    }

    public void flushIfComplete() {
        if (complete) {
            while (!listeners.isEmpty()) {
                ((OnCompleteListener) listeners.remove(0)).onComplete(this);
            }
        }
    }
}
