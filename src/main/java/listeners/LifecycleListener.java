package listeners;

/**
 * Paired callbacks for start and stop; implementers get no other lifecycle events.
 */
public interface LifecycleListener {
   void onStart();

   void onStop();
}
