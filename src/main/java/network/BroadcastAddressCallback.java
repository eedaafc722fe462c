package network;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Waits for a Wi-Fi network: stores its broadcast address (null if it has none) in the reference
 * and releases the latch.
 */
public final class BroadcastAddressCallback extends ConnectivityManager.NetworkCallback {
    public final ConnectivityManager connectivityManager;
    public final AtomicReference reference;
    public final CountDownLatch latch;

    public BroadcastAddressCallback(ConnectivityManager connectivityManager, AtomicReference reference, CountDownLatch latch) {
        this.connectivityManager = connectivityManager;
        this.reference = reference;
        this.latch = latch;
    }

    @Override
    public void onAvailable(Network network) {
        LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
        if (linkProperties != null) {
            reference.set(android.support.v4.media.session.a_2.o(linkProperties));
        }
        latch.countDown();
    }
}
