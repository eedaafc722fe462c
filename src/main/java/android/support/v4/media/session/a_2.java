package android.support.v4.media.session;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;

import app.io.ToStringHelper;
import app.render2.RgbaColor;

/**
 * Base of the data files (highscores, the score queue, the handicap profile): a subclass writes
 * itself in S, and this class turns that into bytes or a private app file.
 */
public abstract class a_2
{
	public abstract void S(ToStringHelper f);

	public final byte[] toBytes()
	{
		ToStringHelper f = new ToStringHelper(256);
		S(f);
		return ((ByteArrayOutputStream) f.buffer).toByteArray();
	}

	public final void saveToFile(Context context, String fileName)
	{
		try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			out.write(toBytes());
		} catch (Exception e) {
			Log.e("SaveFile", "Could not save " + fileName, e);
		}
	}

	/**
	 * The broadcast address of the first IPv4 address of a link (the address with every host bit
	 * set), or null when the link has none.
	 */
	public static InetAddress o(LinkProperties linkProperties)
	{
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
	public static InetAddress p(WifiManager wifiManager)
	{
		DhcpInfo dhcp = wifiManager.getDhcpInfo();
		if (dhcp == null) {
			return null;
		}
		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] bytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			bytes[i] = (byte) (broadcast >> (i * 8));
		}
		try {
			return InetAddress.getByAddress(bytes);
		} catch (Exception e) {
			Log.e("AddressHelper", "Bad broadcast address", e);
			return null;
		}
	}

	/** The colours as RGBA floats, four a colour, in order (a colour buffer for GL). */
	public static float[] i(RgbaColor[] colors)
	{
		float[] values = new float[colors.length * 4];
		for (int index = 0; index < colors.length; index++) {
			values[index * 4] = colors[index].red;
			values[index * 4 + 1] = colors[index].green;
			values[index * 4 + 2] = colors[index].blue;
			values[index * 4 + 3] = colors[index].alpha;
		}
		return values;
	}
}
