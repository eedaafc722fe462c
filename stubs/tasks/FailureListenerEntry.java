// Stand-in for Google Play services: a failure listener waiting in a Task's listener list.
package tasks;

import java.util.concurrent.Executor;

public final class FailureListenerEntry implements OnCompleteListener {
    public final Executor executor;
    public final OnCompleteCallback listener;

    public FailureListenerEntry(Executor executor, OnCompleteCallback listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void onComplete(Task task) {
        if (!task.isSuccessful()) {
            executor.execute(() -> listener.onError(task.getException()));
        }
    }
}
