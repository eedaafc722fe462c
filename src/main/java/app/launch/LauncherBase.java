/*
 * Drives the launcher carousel from touch gestures. The carousel comes from the hosting Launcher
 * activity and serves as the game state. initGestures must run before createRenderer returns a
 * renderer and before onTouch can feed the gesture detector. Gesture callbacks change the
 * carousel's acceleration flag, fling speed and drag distance while holding the carousel's lock.
 * The class also checks Google Play Services availability and shows an error dialog for some
 * failure codes.
 */
package app.launch;

import android.content.res.Configuration;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.render.GameFragment;
import app.render.GameRenderer;
import app.render.InsetTranslator;
import app.ui.StateListener;

import navigation.FragmentNavigator;

import com.zallalio.games.pipix.launch.Launcher;

import com.google.android.gms.common.GoogleApiAvailability;

public abstract class LauncherBase extends GameFragment implements GestureDetector.OnGestureListener {
   public CarouselView carousel = null;
   public GestureDetector gestureDetector;
   public LauncherRenderer carouselRenderer = null;
   public final FragmentNavigator navigator = new FragmentNavigator(this);

   /**
    * Returns true only for status 0; every other status returns false, whether or not a dialog was
    * shown. The dialog uses request code 9000.
    */
   public final boolean checkPlayServices() {
      GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
      int versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
      int status = availability.isGooglePlayServicesAvailable(this.requireContext(), versionCode);
      if (status != 0) {
         // Only these status codes get an error dialog
         if (status == 1 || status == 2 || status == 3 || status == 9) {
            availability.getErrorDialog(this.requireActivity(), status, 9000, null).show();
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public final StateListener createGameState() {
      // Lazily takes the carousel from the host activity, which must be a Launcher; later calls
      // return the same instance.
      if (this.carousel == null) {
         this.carousel = ((Launcher)this.requireActivity()).carousel;
      }

      return this.carousel;
   }

   @Override
   public final GameRenderer createRenderer() {
      // Returns null until initGestures has run.
      return this.carouselRenderer;
   }

   @Override
   public final int getLayoutId() {
      return 2131296324;
   }

   @Override
   public final int getSurfaceId() {
      return 2131296294;
   }

   /**
    * createGameState must run first because the renderer is built from this.carousel.
    */
   public final void initGestures() {
      this.createGameState();
      this.carouselRenderer = new LauncherRenderer(this.carousel);
      InsetTranslator insets = this.gameState;
      insets.gravity = 20;
      insets.maxOffset = 50;
      // The fragment is its own listener, so the detector reports gestures to onDown, onFling and
      // onScroll below.
      this.gestureDetector = new GestureDetector(this.requireActivity(), this);
   }

   @Override
   public void onConfigurationChanged(Configuration configuration) {
      super.onConfigurationChanged(configuration);
      int orientation = configuration.orientation;
      // Configuration orientations 1 and 2 are portrait and landscape; an undefined orientation
      // skips the refill.
      if (orientation == 2 || orientation == 1) {
         if (this.carousel != null) {
            this.carousel.refillIfResized();
         }
      }
   }

   @Override
   public final boolean onDown(MotionEvent event) {
      StringBuilder message = new StringBuilder("onDown: ");
      message.append(event.getX());
      Log.d("LauncherBase", message.toString());
      synchronized (this.carousel) {
         // A touch down sets accel, and onTouch clears it again on up or cancel.
         this.carousel.accel = true;
         // Returning true here lets the detector go on to report scrolls and flings for this
         // gesture.
         return true;
      }
   }

   @Override
   public final boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
      StringBuilder message = new StringBuilder("onFling: ");
      message.append(velocityX);
      Log.d("LauncherBase", message.toString());
      synchronized (this.carousel) {
         // Flings and scrolls only affect the carousel while touchEnabled and running are both set.
         if (this.carousel.touchEnabled && this.carousel.running) {
            this.carousel.flingSpeed = velocityX;
         }

         return true;
      }
   }

   @Override
   public final void onLongPress(MotionEvent event) {
   }

   @Override
   public void onResume() {
      super.onResume();
      // Relies on carousel having been set by createGameState or initGestures before the fragment
      // resumes.
      this.carousel.buildPalette();
   }

   @Override
   public final boolean onScroll(MotionEvent start, MotionEvent end, float distanceX, float distanceY) {
      synchronized (this.carousel) {
         if (this.carousel.touchEnabled && this.carousel.running) {
            // distanceX is the old position minus the new one, so subtracting it adds the finger's
            // movement. Example: moving right by 12 px gives distanceX -12, which raises
            // dragDistance by 12.
            this.carousel.dragDistance -= distanceX;
         }

         return true;
      }
   }

   @Override
   public final void onShowPress(MotionEvent event) {
   }

   @Override
   public final boolean onSingleTapUp(MotionEvent event) {
      return true;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      // Each event goes first to the gesture detector, then through the up or cancel check, then
      // to the base class handler.
      this.gestureDetector.onTouchEvent(event);
      int action = event.getAction();
      // Actions 1 and 3 are ACTION_UP and ACTION_CANCEL; either ends the acceleration started in
      // onDown.
      if (action == 1 || action == 3) {
         Log.d("LauncherBase", "On up");
         synchronized (this.carousel) {
            this.carousel.accel = false;
         }
      }

      super.onTouch(view, event);
      // Always consumes the event, whatever the detector or the base class did with it.
      return true;
   }
}
