package network;

import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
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
            // Null link properties leave the reference as it was, while a link without IPv4 stores
            // null.
            reference.set(broadcastAddress(linkProperties));
        }
        // The latch is counted down in every case, so a waiting thread is released even when no
        // address was found.
        latch.countDown();
    }

    /**
     * The broadcast address of the first IPv4 address of a link (the address with every host bit
     * set), or null when the link has none.
     */
    public static InetAddress broadcastAddress(LinkProperties linkProperties) {
        for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
            InetAddress address = linkAddress.getAddress();
            if (address instanceof Inet4Address) {
                byte[] bytes = address.getAddress();
                int hostBits = 32 - linkAddress.getPrefixLength();
                for (int i = 3; i >= 0 && hostBits > 0; i--, hostBits -= 8) {
                    bytes[i] |= (byte) (hostBits >= 8 ? 0xff : (1 << hostBits) - 1);
                }
                try {
                    return InetAddress.getByAddress(bytes);
                } catch (Exception e) {
                    // On failure the loop moves on to the next IPv4 address.
                    Log.e("AddressHelper", "Bad broadcast address", e);
                }
            }
        }
        return null;
    }

    /**
     * The broadcast address from the Wi-Fi DHCP lease (whose ints hold the bytes lowest first), or
     * null without a lease.
     */
    public static InetAddress broadcastAddress(WifiManager wifiManager) {
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        if (dhcp == null) {
            return null;
        }
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            // The lowest byte comes first, matching the lease's order, so bytes[0] is the first
            // octet.
            bytes[i] = (byte) (broadcast >> (i * 8));
        }
        try {
            return InetAddress.getByAddress(bytes);
        } catch (Exception e) {
            Log.e("AddressHelper", "Bad broadcast address", e);
            return null;
        }
    }
}
