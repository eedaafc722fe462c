/*
 * Acts as one class for many roles, picked by kind and by the object stored in value: Wi-Fi
 * discovery broadcasting, task result forwarding, sign-in preference storage, shortcut updates,
 * RecyclerView edge measuring, Bluetooth socket streams, dialog content setup, content info
 * wrapping and a one-way binder call. Each method casts value to the type its role expects, so a
 * method called on an instance built for another role throws ClassCastException. getInstance
 * lazily creates a single process-wide instance backed by sign-in storage. startBroadcast owns the
 * discovery thread kept in value and stops any earlier one before starting the next.
 */
package app.core;

import common.Preconditions;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothSocket;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.os.CancellationSignal;
import androidx.emoji2.viewsintegration.EmojiTextViewHelper;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import api.RequestData;
import internal.BaseClient;

import app.discovery.DiscoveryThread;
import app.inputmethod.InputContentInfoApi25;
import app.launch.ConflictResolver;
import app.packet.SocketLink;

import callback.ValueCallback;

import androidx.core.content.ContextCompat;

import ipc.GamesService;

import network.BroadcastAddressCallback;

import app.achievement.service.ClientBase;

import remote.RemoteCall;

import shortcut.ShortcutChanges;
import shortcut.ShortcutHelper;

import tasks.OnCompleteListener;
import tasks.ResultDispatcher;
import tasks.Task;
import tasks.TaskCallback;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public final class MultiDispatcher implements OnCompleteListener, SocketLink, TaskCallback, ValueCallback, Observer, ActivityResultCallback, CancellationSignal.OnCancelListener, MenuBuilder.Callback, RemoteCall {

    /**
     * Process-wide instance, created on first getInstance call and reused afterwards.
     */
    public static MultiDispatcher instance;
    // selects which role this instance plays and how the shared methods treat the value
    public final int kind;
    /**
     * Holds the role object; every method that uses it casts it to a fixed type.
     */
    public Object value;

    public MultiDispatcher(int kind) {
        this.kind = kind;
    }

    /**
     * Synchronized so concurrent first calls create only one instance; it is built from the
     * application context, not the caller's context.
     */
    public static synchronized MultiDispatcher getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null) {
            instance = new MultiDispatcher(applicationContext);
        }
        return instance;
    }

    /**
     * Stops the previous discovery thread, looks up a broadcast address and starts a new thread
     * aimed at it. The address can end up null, for example when WifiManager or
     * ConnectivityManager is unavailable, and the thread is still started with it.
     */
    public void startBroadcast(Context context, int targetPort, int serverPort, byte[] prefix, String serverName, long serverId) {
        InetAddress inetAddr;
        // A non-null value that is not a DiscoveryThread makes this cast throw before anything is
        // stopped.
        Thread thread = (DiscoveryThread) this.value;
        if (thread != null) {
            thread.interrupt();
            // Waits for the old thread to finish; any exception from join is ignored and the
            // reference is cleared anyway.
            try {
                ((DiscoveryThread) this.value).join();
            } catch (Exception ignored) {
            }
            this.value = null;
        }
        // find the Wi-Fi broadcast address the discovery thread sends to
        Context applicationContext = context.getApplicationContext();
        WifiManager wifiManager = (WifiManager) applicationContext
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            Log.e("AddressHelper", "WifiManager is null");
            inetAddr = null;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            inetAddr = BroadcastAddressCallback.broadcastAddress(wifiManager);
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork != null) {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                    // Link properties are only consulted for an active Wi-Fi network; any other
                    // active transport falls back to WifiManager.
                    if (networkCapabilities == null || !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        Log.w("AddressHelper", "Active network is not Wi-Fi or capabilities are null.");
                        inetAddr = BroadcastAddressCallback.broadcastAddress(wifiManager);
                    } else {
                        LinkProperties linkProperties = connectivityManager.getLinkProperties(activeNetwork);
                        if (linkProperties != null) {
                            InetAddress broadcastAddress = BroadcastAddressCallback.broadcastAddress(linkProperties);
                            // A Wi-Fi network whose link properties yield no broadcast address
                            // also falls back to WifiManager.
                            if (broadcastAddress == null) {
                                Log.w("AddressHelper",
                                        "Could not find broadcast address from LinkProperties of active Wi-Fi network.");
                                broadcastAddress = BroadcastAddressCallback.broadcastAddress(wifiManager);
                            }
                            inetAddr = broadcastAddress;
                        } else {
                            Log.w("AddressHelper", "LinkProperties are null for the active Wi-Fi network.");
                            inetAddr = BroadcastAddressCallback.broadcastAddress(wifiManager);
                        }
                    }
                } else {
                    Log.w("AddressHelper", "No active network found. Trying to find a Wi-Fi network explicitly.");
                    // Registering a network callback needs this permission; without it the
                    // WifiManager fallback is used.
                    if (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
                        // The callback counts the latch down from another thread and passes the
                        // address back through the atomic reference.
                        CountDownLatch countDownLatch = new CountDownLatch(1);
                        AtomicReference atomicReference = new AtomicReference();
                        NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
                        BroadcastAddressCallback callback = new BroadcastAddressCallback(connectivityManager, atomicReference, countDownLatch);
                        connectivityManager.registerNetworkCallback(request, callback);
                        try {
                            // Blocks the caller for at most two seconds; on timeout, or when the
                            // callback reported no address, WifiManager is tried instead.
                            if (!countDownLatch.await(2L, TimeUnit.SECONDS)) {
                                Log.w("AddressHelper", "Timeout waiting for Wi-Fi network via NetworkCallback.");
                                Log.w("AddressHelper",
                                        "No Wi-Fi network with broadcast address found via NetworkCallback fallback.");
                                inetAddr = BroadcastAddressCallback.broadcastAddress(wifiManager);
                            } else if (atomicReference.get() != null) {
                                Log.d("AddressHelper",
                                        "Found Wi-Fi broadcast address via NetworkCallback: " + atomicReference.get());
                                inetAddr = (InetAddress) atomicReference.get();
                            } else {
                                Log.w("AddressHelper",
                                        "No Wi-Fi network with broadcast address found via NetworkCallback fallback.");
                                inetAddr = BroadcastAddressCallback.broadcastAddress(wifiManager);
                            }
                        } catch (InterruptedException e) {
                            Log.e("AddressHelper", "Interrupted while waiting for network callback", e);
                            // Restores the interrupt flag so callers can still see the
                            // interruption.
                            Thread.currentThread().interrupt();
                            Log.w("AddressHelper",
                                    "No Wi-Fi network with broadcast address found via NetworkCallback fallback.");
                            inetAddr = BroadcastAddressCallback.broadcastAddress(wifiManager);
                        } finally {
                            // Unregisters on every path, including timeout and interruption, so
                            // the callback never outlives this call.
                            connectivityManager.unregisterNetworkCallback(callback);
                        }
                    } else {
                        Log.w("AddressHelper",
                                "ACCESS_NETWORK_STATE permission not granted, cannot use NetworkCallback effectively for fallback.");
                        Log.w("AddressHelper",
                                "No Wi-Fi network with broadcast address found via NetworkCallback fallback.");
                        inetAddr = BroadcastAddressCallback.broadcastAddress(wifiManager);
                    }
                }
            } else {
                Log.e("AddressHelper", "ConnectivityManager is null");
                inetAddr = null;
            }
        }
        DiscoveryThread discoveryThread = new DiscoveryThread();
        discoveryThread.address = null;
        discoveryThread.prefix = null;
        discoveryThread.packet = null;
        // Throws NullPointerException for a null serverName before the new thread is created or
        // started.
        serverName.getClass();
        discoveryThread.prefix = prefix;
        discoveryThread.interval = 2000;
        discoveryThread.serverName = serverName;
        discoveryThread.address = inetAddr;
        discoveryThread.targetPort = targetPort;
        discoveryThread.serverPort = serverPort;
        discoveryThread.serverId = serverId;
        discoveryThread.start();
        // Keeping the thread here lets the next startBroadcast call interrupt and join it.
        this.value = discoveryThread;
    }

    public void executePending() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onComplete(Task task) {
        switch (this.kind) {
            case 8:
                ResultDispatcher resolveTask = (ResultDispatcher) this.value;
                if (task.isSuccessful()) {
                    resolveTask.setResult(task.getResult());
                    return;
                } else {
                    // A failed task's exception is handed to the dispatcher in place of a result.
                    Exception error = task.getException();
                    Preconditions.checkNotNull(error);
                    resolveTask.setException(error);
                    return;
                }
            default:
                ConflictResolver resolver = (ConflictResolver) this.value;
                Log.d("LauncherAct", "Handicap conflict " + resolver.conflictId + " conflict resolved with result: "
                        + task.isSuccessful());
                return;
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 6:
                return "ContentInfoCompat{" + ((ContentInfo) this.value) + "}";
            default:
                return super.toString();
        }
    }

    /**
     * Runs under this object's monitor and under the storage's own lock, so the clear cannot
     * interleave with other code holding that lock.
     */
    public synchronized void clearPreferences() {
        SignInStorage storage = (SignInStorage) this.value;
        ReentrantLock lock = storage.lock;
        lock.lock();
        try {
            storage.preferences.edit().clear().apply();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Generic constructor for roles whose object is created by the caller.
     */
    public MultiDispatcher(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    /**
     * Builds the kind 0 sign-in role that getInstance uses. It loads the default account, then
     * reads the saved account value; when that is null or empty nothing more happens. Otherwise
     * the stored options under the derived key are parsed. The result is discarded, and malformed
     * JSON is ignored.
     */
    public MultiDispatcher(Context context) {
        this.kind = 0;
        SignInStorage storage = SignInStorage.getInstance(context);
        this.value = storage;
        storage.loadDefaultAccount();
        String savedValue = storage.getString("defaultGoogleSignInAccount");
        if (!TextUtils.isEmpty(savedValue)) {
            savedValue = storage.getString(SignInStorage.storageKey("googleSignInOptions", savedValue));
            if (savedValue != null) {
                try {
                    GoogleSignInOptions.fromJson(savedValue);
                } catch (JSONException unused) {
                }
            }
        }
    }

    /**
     * Kind 10 wraps the text view in an emoji helper.
     */
    public MultiDispatcher(TextView textView) {
        this.kind = 10;
        this.value = new EmojiTextViewHelper(textView);
    }

    /**
     * Kind 7; on releases before API 25 value stays null.
     */
    public MultiDispatcher(Uri uri, ClipDescription clipDescription, Uri uri2) {
        this.kind = 7;
        // API 25 and up uses the platform-backed input content info; older releases get none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            this.value = new InputContentInfoApi25(uri, clipDescription, uri2);
        }
    }

    /**
     * Kind 6; the getClass call rejects a null ContentInfo with NullPointerException before it is
     * stored.
     */
    public MultiDispatcher(ContentInfo contentInfo) {
        this.kind = 6;
        contentInfo.getClass();
        this.value = contentInfo;
    }

    @Override
    public void onActivityResult(Object entry) {
        ActivityResult result = (ActivityResult) entry;
        FragmentManager manager = (FragmentManager) value;
    }

    @Override
    public void accept(Object obj) {
        ShortcutChanges changes = (ShortcutChanges) obj;

        ShortcutManager shortcutManager = (ShortcutManager) this.value;

        List removedIds = changes.removedIds;
        if (removedIds != null && !removedIds.isEmpty()) {
            shortcutManager.removeDynamicShortcuts(removedIds);
        }
        List addedShortcuts = changes.addedShortcuts;
        if (addedShortcuts != null && !addedShortcuts.isEmpty()) {
            ShortcutHelper.addShortcuts(shortcutManager, addedShortcuts);
        }
        List disabledIds = changes.disabledIds;
        if (disabledIds != null && !disabledIds.isEmpty()) {
            shortcutManager.disableShortcuts(disabledIds);
        }
        List enabledIds = changes.enabledIds;
        if (enabledIds != null && !enabledIds.isEmpty()) {
            shortcutManager.enableShortcuts(enabledIds);
        }
    }


    /**
     * Child's right edge plus its right decoration and right margin, e.g. right 300, decoration 4,
     * margin 8 gives 312.
     */
    public int getChildEnd(View view) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        return view.getRight() + ((RecyclerView.LayoutManager) this.value).getRightDecorationWidth(view)
                + marginLayoutParams.rightMargin;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return ((BluetoothSocket) value).getInputStream();
    }

    @Override
    public void onChanged(Object obj) {
        LifecycleOwner owner = (LifecycleOwner) obj;
        DialogFragment dialogFragment = (DialogFragment) value;

        if (owner != null && dialogFragment.getShowsDialog()) {
            View view = dialogFragment.requireView();
            if (view.getParent() != null) {
                throw new IllegalStateException("DialogFragment can not be attached to a container view");
            }
            Dialog dialog = dialogFragment.getDialog();
            if (dialog != null) {

                // Level 3 equals Log.DEBUG.
                if (FragmentManager.isLoggingEnabled(3)) {
                    Log.d("FragmentManager",
                            "DialogFragment " + this + " setting the content view on " + dialogFragment.getDialog());
                }
                dialogFragment.getDialog().setContentView(view);
            }
        }
    }

    /**
     * Index refers to the layout manager's attached children.
     */
    public View getChildAt(int i) {
        return ((RecyclerView.LayoutManager) value).getChildAt(i);
    }

    @Override
    public void close() throws IOException {
        ((BluetoothSocket) value).close();
    }

    @Override
    public void accept(Object target, Object callback) throws RemoteException {
        BaseClient client = (ClientBase) target;
        ResultDispatcher resultHolder = (ResultDispatcher) callback;

        GamesService gmsClient = client.getService();
        RequestData sendRequest = (RequestData) this.value;
        Parcel captured = Parcel.obtain();
        // The interface token must come first so the receiving side can check the descriptor.
        captured.writeInterfaceToken(gmsClient.descriptor);

        // presence flag, then the request itself
        if (sendRequest == null) {
            captured.writeInt(0);
        } else {
            captured.writeInt(1);
            sendRequest.writeToParcel(captured, 0);
        }

        try {
            // one-way transaction with code 1
            gmsClient.remote.transact(1, captured, null, 1);
        } finally {
            // Recycles the parcel even when the transaction throws.
            captured.recycle();
        }
        resultHolder.setResult(null);
    }

    /**
     * These accessors read the ContentInfo stored by the kind 6 constructor.
     */
    public ContentInfo getWrapped() {
        return (ContentInfo) this.value;
    }

    public ClipData getClip() {
        return ((ContentInfo) this.value).getClip();
    }

    public int getSource() {
        return ((ContentInfo) this.value).getSource();
    }

    public int getFlags() {
        return ((ContentInfo) this.value).getFlags();
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder handler, MenuItem item) {
        return false;
    }


    @Override
    public void onMenuModeChange(MenuBuilder menu) {
    }

    /**
     * Inner right edge of the parent, e.g. width 1080 minus right padding 16 gives 1064.
     */
    public int getParentEnd() {
        RecyclerView.LayoutManager host = (RecyclerView.LayoutManager) this.value;
        return host.getWidth() - host.getPaddingRight();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return ((BluetoothSocket) this.value).getOutputStream();
    }

    @Override
    public boolean isConnected() {
        return ((BluetoothSocket) this.value).isConnected();
    }

    /**
     * Child's left edge minus its left decoration and left margin, e.g. left 20, decoration 4,
     * margin 8 gives 8.
     */
    public int getChildStart(View view) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        return view.getLeft() - ((RecyclerView.LayoutManager) this.value).getLeftDecorationWidth(view) - marginLayoutParams.leftMargin;
    }


    /**
     * The inner left edge is the layout manager's left padding.
     */
    public int getParentStart() {
        return ((RecyclerView.LayoutManager) this.value).getPaddingLeft();
    }


}
