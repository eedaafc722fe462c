// Stand-in for Google Play services: the source that completes a Task.
package tasks;

public final class ResultDispatcher {
    public final Task task = new Task();

    public void setResult(Object result) {
        task.result = result;
        task.complete = true;
        task.flushIfComplete();
    }

    public void setException(Exception exception) {
        task.exception = exception;
        task.complete = true;
        task.flushIfComplete();
    }

    // The names the other callers use for the same members.

    public void dispatch(Object result) {
        setResult(result);
    }

    public void deliverResult(Object result) {
        setResult(result);
    }

    public void deliverException(Exception exception) {
        setException(exception);
    }
}
