// Stand-in for Google Play services: a listener that receives the completed Task.
package tasks;

public interface OnCompleteListener {
    void onComplete(Task task);
}
