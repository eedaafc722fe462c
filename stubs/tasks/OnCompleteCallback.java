// Stand-in for Google Play services: a listener that receives the exception of a failed Task.
package tasks;

public interface OnCompleteCallback {
    void onError(Exception exception);
}
