// Stand-in for Google Play services: a listener that receives the result of a successful Task.
package tasks;

public interface OnSuccessListener {
    void onSuccess(Object result);
}
