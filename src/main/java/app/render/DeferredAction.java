package app.render;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.j_2;
import androidx.activity.l_2;
import androidx.emoji2.text.s_2;
import androidx.emoji2.text.v_2;
import androidx.fragment.app.w_2;
import androidx.lifecycle.C_2;
import androidx.lifecycle.t_2;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import app.accessibility.AccessibilityHelper;
import app.achievement.service.DelayedRunnable;
import app.font.TypefaceLoader;
import calls.TaskApiCallBuilder;
import dropdown.DropdownDelegate;
import dropdown.DropdownHelper;
import emoji.DebugFlags;
import fonts.FontInfo;
import recreator.ActivityRecreator;
import recreator.LifecycleCallbacks;
import services.ServiceLocator;
import support.AchievementIds;
import trace.TraceHelper;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;

/**
 * One Runnable type for many deferred UI tasks; the action code picks how target is cast, so code
 * and target type must match.
 */
public final class DeferredAction implements Runnable {
    public final int action;
    public final Object target;

    public DeferredAction(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                GameFragment gameFragment = (GameFragment) this.target;
                gameFragment.container.addView(gameFragment.surfaceView);
                return;
            case 1:
                CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager) this.target;
                carouselLayoutManager.l0();
                return;
            case 2:
                w_2 fragmentActivity = (w_2) this.target;
                fragmentActivity.invalidateOptionsMenu();
                return;
            case 3:
                // The pending runnable runs once and is then cleared, so a repeated post does
                // nothing.
                j_2 runner = (j_2) this.target;
                Runnable runnable = runner.h;
                if (runnable != null) {
                    runnable.run();
                    runner.h = null;
                    return;
                }
                return;
            case 4:
                l_2.b((l_2) this.target);
                return;
            case 5:
                s_2 loader = (s_2) this.target;
                // Returns early when no callback is registered, before doing any font work.
                synchronized (loader.d) {
                    if (loader.h == null) {
                        return;
                    }
                }
                Throwable th;
                try {
                    FontInfo fontInfo = loader.c();
                    int resultCode = fontInfo.resultCode;
                    if (resultCode == 2) {
                        synchronized (loader.d) {
                        }
                    }
                    // Any result code other than 0 is treated as failure and routed to onFailed
                    // below.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    v_2 metadataRepo;
                    try {
                        // Each beginSection pairs with an endSection in a finally block, so trace
                        // sections stay balanced on exceptions.
                        int traceId = TraceHelper.traceId;
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        AchievementIds fontHelper = loader.c_2;
                        Context context = loader.a;
                        fontHelper.getClass();
                        FontInfo[] fonts = {fontInfo};
                        Typeface typeface = TypefaceLoader.impl.createTypeface(context, fonts, 0);
                        MappedByteBuffer buffer = android.support.v4.media.session.a_2.E(loader.a, fontInfo.uri);
                        // Both the typeface and the mapped buffer are required; either one missing
                        // fails the load.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadataRepo = new v_2(typeface, DebugFlags.readMetadata(buffer));
                        } finally {
                            int innerTraceId = TraceHelper.traceId;
                            Trace.endSection();
                        }
                    } finally {
                        int outerTraceId = TraceHelper.traceId;
                        Trace.endSection();
                    }
                    // The callback is read again under the lock, because it may have been cleared
                    // during loading.
                    synchronized (loader.d) {
                        DebugFlags debugFlags = loader.h;
                        if (debugFlags != null) {
                            debugFlags.onMetadataLoaded(metadataRepo);
                        }
                    }
                    // Cleanup runs on both the success path and the failure path.
                    loader.b();
                    return;
                } catch (Throwable th3) {
                    th = th3;
                }
                synchronized (loader.d) {
                    DebugFlags debugFlags2 = loader.h;
                    if (debugFlags2 != null) {
                        debugFlags2.onFailed(th);
                    }
                }
                loader.b();
                return;
            case 6:
                C_2 lifecycleDispatcher = (C_2) this.target;
                t_2 registry = lifecycleDispatcher.l;
                // Pause is sent only when the first counter is zero, and stop only after a pause
                // when the second counter is also zero; the flags record which events were sent.
                if (lifecycleDispatcher.h == 0) {
                    lifecycleDispatcher.i = true;
                    registry.d(androidx.lifecycle.l_2.ON_PAUSE);
                }
                if (lifecycleDispatcher.g == 0 && lifecycleDispatcher.i) {
                    registry.d(androidx.lifecycle.l_2.ON_STOP);
                    lifecycleDispatcher.j = true;
                    return;
                }
                return;
            case 7:
                ((com.google.android.material.timepicker.e_2) this.target).e();
                return;
            case 8:
                View view = (View) this.target;
                ServiceLocator.getService(view.getContext(), InputMethodManager.class).showSoftInput(view, 1);
                return;
            case 9:
                TaskApiCallBuilder taskApiCallBuilder = (TaskApiCallBuilder) this.target;
                taskApiCallBuilder.flag = false;
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) taskApiCallBuilder.sheetBehavior;
                AccessibilityHelper accessibilityHelper = sideSheetBehavior.i;
                if (accessibilityHelper != null && accessibilityHelper.isActive()) {
                    // While accessibility is active the state change is dispatched through it;
                    // otherwise only state 2 is settled directly.
                    taskApiCallBuilder.dispatch(taskApiCallBuilder.featureId);
                    return;
                } else if (sideSheetBehavior.h == 2) {
                    sideSheetBehavior.r(taskApiCallBuilder.featureId);
                    return;
                } else {
                    return;
                }
            case 10:
                ((DropdownHelper) this.target).setShowing(true);
                return;
            case 11:
                DropdownDelegate dropdownDelegate = (DropdownDelegate) this.target;
                boolean isPopupShowing = dropdownDelegate.textView.isPopupShowing();
                dropdownDelegate.setShowing(isPopupShowing);
                dropdownDelegate.lastShowing = isPopupShowing;
                return;
            case 12:
                ((TextInputLayout) this.target).j.requestLayout();
                return;
            default:
                Activity activity = (Activity) this.target;
                if (!activity.isFinishing()) {
                    Handler handler = ActivityRecreator.mainHandler;
                    Method method = ActivityRecreator.transactMethod;
                    int sdkInt = Build.VERSION.SDK_INT;
                    // Below API 28 the activity is recreated through reflection, with lifecycle
                    // callbacks registered first and removed afterwards by posts to the main
                    // handler.
                    if (sdkInt < 28) {
                        if (sdkInt != 26 && sdkInt != 27 || method != null) {
                            if (ActivityRecreator.transactField != null || ActivityRecreator.lifecycleField != null) {
                                try {
                                    Object activityThread = ActivityRecreator.activityThreads.get(activity);
                                    if (activityThread != null) {
                                        Object activityRecord = ActivityRecreator.activityRecords.get(activity);
                                        if (activityRecord != null) {
                                            Application application = activity.getApplication();
                                            LifecycleCallbacks callbacks = new LifecycleCallbacks(activity);
                                            application.registerActivityLifecycleCallbacks(callbacks);
                                            handler.post(new DelayedRunnable(callbacks, 15, activityThread));
                                            try {
                                                if (sdkInt == 26 || sdkInt == 27) {
                                                    // On API 26 and 27 the reflected method is called
                                                    // with this fixed argument list; other versions use
                                                    // recreate.
                                                    method.invoke(activityRecord, activityThread, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                                } else {
                                                    activity.recreate();
                                                }
                                            } catch (Throwable th4) {
                                                // The callbacks are removed even when the call
                                                // throws, before the error is rethrown.
                                                handler.post(new DelayedRunnable(application, 16, callbacks));
                                                throw th4;
                                            }
                                            handler.post(new DelayedRunnable(application, 16, callbacks));
                                            return;
                                        }
                                    }
                                } catch (Throwable th6) {
                                    // fall back to a plain recreate below
                                }
                            }
                        }
                        activity.recreate();
                        return;
                    }
                    activity.recreate();
                    return;
                }
                return;
        }
    }
}
