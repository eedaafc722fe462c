// Stand-in for Google Play services: the source that completes a Task.
package tasks;

public final class ResultDispatcher {
    public final Task task = new Task();

    public void setResult(Object result) {
        // Completing twice overwrites the outcome; Play services' TaskCompletionSource throws
        // instead.
        task.result = result;
        task.complete = true;
        task.flushIfComplete();
    }

    public void setException(Exception exception) {
        task.exception = exception;
        task.complete = true;
        task.flushIfComplete();
    }
}
