package listeners;

/**
 * Paired callbacks for sign-in progress and sign-in state; implementers get no other lifecycle events.
 */
public interface LifecycleListener {
   void onSignInProgressChanged();

   void onSignedInChanged();
}
