// Stand-in for Google Play services: a task callback type that MultiDispatcher implements; no
// caller calls a member of it.
package tasks;

public interface TaskCallback {
}
