// Stand-in for Google Play services: holds the main-thread executor.
package tasks;

public final class MainThreadExecutors {
    public static final MainThreadExecutor main = new MainThreadExecutor();
}
