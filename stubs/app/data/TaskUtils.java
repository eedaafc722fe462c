// Stand-in for Google Play services: fails a request's task.
package app.data;

import tasks.ResultDispatcher;

public final class TaskUtils {
    public static void reportFailure(ResultDispatcher dispatcher) {
        dispatcher.setException(new IllegalStateException("The Play Games service refused the request"));
    }
}
