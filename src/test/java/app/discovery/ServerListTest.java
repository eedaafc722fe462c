package app.discovery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zallalio.games.pipix.R;
import com.zallalio.games.pipix.launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

import app.launch.LauncherFragment;
import app.launch.LauncherMultiplayerFragment;
import app.lobby.NetworkConnection;
import app.lobby.RalveLorFragment;
import app.lobby.TwoPlayersTest;
import app.protocol.Packet;

/** The connect screen's Wi-Fi list, fed by discovery datagrams sent over loopback (127.0.0.1/8, as TwoPlayersTest sets it). */
@RunWith(RobolectricTestRunner.class)
public class ServerListTest
{
	@Test
	public void aServerThatMovesKeepsOneRowAndAForeignPrefixIsIgnored() throws Exception
	{
		new TwoPlayersTest().wifiOnLoopback();
		ActivityController<Launcher> player = Robolectric.buildActivity(Launcher.class).setup();
		try {
			((LauncherFragment) player.get().getCurrentFragment()).infoButton.performClick();
			idle();
			LauncherMultiplayerFragment menu = (LauncherMultiplayerFragment) player.get().getCurrentFragment();
			menu.localButton.performClick();
			menu.nameField.setText("Alice");
			menu.wifiButton.performClick();
			idle();
			ListView peers = ((RalveLorFragment) player.get().getCurrentFragment()).getListView();

			// Another game's announcement (a prefix as long, other bytes) is read before Bob's, and not listed.
			announce("127.0.0.3", "Pipiy".getBytes(), 7, "Eve");
			announce("127.0.0.1", NetworkConnection.DISCOVERY_PREFIX, 5, "Bob");
			waitFor(peers, "/127.0.0.1:4000 Bob");
			// The same server, now at another address.
			announce("127.0.0.2", NetworkConnection.DISCOVERY_PREFIX, 5, "Bob");
			waitFor(peers, "/127.0.0.2:4000 Bob");
		} finally {
			player.pause().stop().destroy();
		}
	}

	/** A discovery packet for server id on TCP port 4000, sent from the given loopback address to the game's UDP port. */
	static void announce(String from, byte[] prefix, long id, String name) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeLong(id);
		out.writeInt(4000);
		out.writeInt(name.length());
		out.writeChars(name);
		try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(from, 0))) {
			UdpManager.sendPacket(new Packet(100, bytes.toByteArray()), InetAddress.getByName("127.0.0.1"),
					config.Config.NetworkDefaults.getUdpPort(), prefix, socket);
		}
	}

	/** The list's rows, each the server's address and port, and its name. */
	static String rows(ListView peers)
	{
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < peers.getChildCount(); i++) {
			rows.append(i == 0 ? "" : "; ").append(((TextView) peers.getChildAt(i).findViewById(R.id.spinnerPrimaryText)).getText())
					.append(" ").append(((TextView) peers.getChildAt(i).findViewById(R.id.spinnerSecondaryText)).getText());
		}
		return rows.toString();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the looper (100 ms of its clock) in small real steps until the list is that one row, for at most 15 s. */
	static void waitFor(ListView peers, String row) throws InterruptedException
	{
		long deadline = System.nanoTime() + 15_000_000_000L;
		while (!rows(peers).equals(row)) {
			assertTrue("the list shows [" + rows(peers) + "], not [" + row + "]", System.nanoTime() < deadline);
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
