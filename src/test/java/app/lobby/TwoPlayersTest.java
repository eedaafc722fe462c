package app.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zallalio.games.pipix.R;
import com.zallalio.games.pipix.launch.Launcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.discovery.UdpManager;
import app.game2.GameDriver;
import app.game2.GameFragment;
import app.launch.LauncherFragment;
import app.launch.LauncherMultiplayerFragment;
import app.protocol.Packet;
import app.render.GameRenderer;

/**
 * Two players in one process, each on a Launcher of its own: over Wi-Fi on the loopback network
 * (the shadow network state says Wi-Fi, 127.0.0.1/8), or over the Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoPlayersTest
{
	/** The second player's TCP port: one process can't bind the configured port twice. */
	static final int OTHER_PORT = config.Config.NetworkDefaults.getTcpPort() + 2;

	/**
	 * Launchers in build order: index 0 is the first player, index 1 the second. closePlayers
	 * tears down each one.
	 */
	final List<ActivityController<Launcher>> players = new ArrayList<>();

	@Before
	public void wifiOnLoopback() throws Exception
	{
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// A connected Wi-Fi network, so the app's Wi-Fi checks pass under Robolectric.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Network network = connectivity.getActiveNetwork();
		NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
		shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		shadowOf(connectivity).setNetworkCapabilities(network, capabilities);
		LinkProperties link = new LinkProperties();
		link.addLinkAddress(new LinkAddress(InetAddress.getByName("127.0.0.1"), 8));
		shadowOf(connectivity).setLinkProperties(network, link);
	}

	/** Pausing each screen closes its sockets and stops its threads. */
	@After
	public void closePlayers()
	{
		for (ActivityController<Launcher> player : players) {
			// The lifecycle is driven in order, pause, stop and then destroy, so each screen
			// closes what it opened.
			player.pause().stop().destroy();
		}
	}

	@Test
	public void theConnectScreenPairsTwoPlayers() throws Exception
	{
		RalveLorFragment alice;
		// With the TCP port taken the screen says so, again after a pause and resume.
		try (ServerSocket taken = new ServerSocket(config.Config.NetworkDefaults.getTcpPort())) {
			alice = connectScreen("Alice", false);
			View tcpProblem = alice.rootView.findViewById(R.id.ralvelorWifiTcpProblem);
			waitFor(() -> tcpProblem.getVisibility() == View.VISIBLE);
			// The problem must still show after a pause and resume, when the screen sets up again.
			players.get(0).pause().resume();
			waitFor(() -> tcpProblem.getVisibility() == View.VISIBLE);
		}
		RalveLorFragment bob = connectScreen("Bob", false);
		// Bob answers with a version one above Alice's, which brings up the different-version
		// error on her side.
		listenOnOtherPort(bob, alice.joinClient.request.version + 1);
		ListView peers = alice.getListView();
		waitFor(() -> row(peers).equals("/127.0.0.1:" + OTHER_PORT + " Bob"));
		peers.performItemClick(peers.getChildAt(0), 0, 0);
		waitFor(() -> alice.connectingDialog instanceof RalveLorFragment.ErrorDialog);
		assertEquals(alice.getString(R.string.ralvelorErrorDifferentVersion), message(alice.connectingDialog));
		// Neutral dismisses the error; Bob then listens again with Alice's version.
		press(alice.connectingDialog, AlertDialog.BUTTON_NEUTRAL);

		// Closing before replacing frees the UDP port the new client binds again.
		listenOnOtherPort(bob, alice.joinClient.request.version);
		pair(alice, bob);
	}

	@Test
	public void aServerThatMovesKeepsOneRowAndAForeignPrefixIsIgnored() throws Exception
	{
		ListView peers = connectScreen("Alice", false).getListView();
		// Another game's announcement (a prefix as long, other bytes) is read before Bob's, and not listed.
		announce("127.0.0.3", "Pipiy".getBytes(), 7, "Eve");
		announce("127.0.0.1", NetworkConnection.DISCOVERY_PREFIX, 5, "Bob");
		// Only Bob's announcement becomes a row, on TCP port 4000 as sent by announce.
		waitFor(() -> row(peers).equals("/127.0.0.1:4000 Bob"));
		// The same server, now at another address.
		announce("127.0.0.2", NetworkConnection.DISCOVERY_PREFIX, 5, "Bob");
		// row returns "" unless there is exactly one row, so a second row for the moved server
		// would never match.
		waitFor(() -> row(peers).equals("/127.0.0.2:4000 Bob"));
	}

	@Test
	public void theHostsLevelAndHandicapReachTheClientAndLeavingTellsIt() throws Exception
	{
		// A stored level index past the 5 levels wraps round to the third, Mintaka.
		LobbyFragment[] lobbies = lobbies(7);
		LobbyFragment alice = lobbies[0], bob = lobbies[1];
		// Bob hosts, so Alice's screen shows him as host and Bob's shows her as client.
		assertEquals("Bob Alice", text(alice.hostNameView) + " " + text(bob.clientNameView));
		String first = text(bob.mapNameText);
		// Index 7 taken over 5 levels is 7 % 5 = 2, the third level.
		assertEquals("Mintaka", first);
		waitFor(() -> text(alice.mapNameText).equals(first));

		// The swipe goes to player 1, Bob the host; Alice must follow to the same new level.
		swipe(players.get(1).get(), 300, 40);
		waitFor(() -> !text(alice.mapNameText).equals(first) && text(alice.mapNameText).equals(text(bob.mapNameText)));
		bob.increaseButton.performClick();
		// One press of Bob's increase puts Alice's bar one step past MAX_HANDICAP.
		waitFor(() -> alice.handicapSeekBar.getProgress() == LobbyFragment.MAX_HANDICAP + 1);
		assertEquals("Alice starts 1 speed level slower", text(alice.handicapDescriptionText));

		bob.backButton.performClick();
		idle();
		// Leaving asks for confirmation first; positive confirms it.
		press(bob.activeDialog, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> alice.activeDialog instanceof LobbyFragment.DisconnectDialogFragment);
		assertEquals(alice.getString(R.string.turnedoff_text), message(alice.activeDialog));
		press(alice.activeDialog, AlertDialog.BUTTON_POSITIVE);
		// After the disconnect both players end on the connect screen.
		screen(0, RalveLorFragment.class);
		screen(1, RalveLorFragment.class);
	}

	@Test
	public void theTwoPlayerGameEndsWithOneWinnerOnBothSides() throws Exception
	{
		LobbyFragment[] lobbies = lobbies(0);
		// The host presses ready only after the client side reports ready.
		waitFor(() -> lobbies[1].clientReady);
		lobbies[1].readyButton.performClick();
		GameFragment alice = screen(0, GameFragment.class), bob = screen(1, GameFragment.class);
		alice.startButton.performClick();
		bob.startButton.performClick();
		// Each engine holds its game until the other's state message arrived.
		waitFor(() -> alice.engine.status == 3 && bob.engine.status == 3
				&& !alice.connection.isConnected() && !bob.connection.isConnected());

		GameDriver.fillTheGrid(bob);
		waitFor(() -> text(alice.modeLabel).equals(alice.getString(R.string.game_won)));
		assertEquals(bob.getString(R.string.game_lost), text(bob.modeLabel));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		alice.startButton.performClick();
		bob.startButton.performClick();
		LobbyFragment aliceLobby = screen(0, LobbyFragment.class), bobLobby = screen(1, LobbyFragment.class);
		// Host wins, client wins, on Alice's and then Bob's lobby: Alice, the client, won once on
		// both sides.
		assertEquals("0 1 0 1", text(aliceLobby.hostWinsText) + " " + text(aliceLobby.clientWinsText) + " "
				+ text(bobLobby.hostWinsText) + " " + text(bobLobby.clientWinsText));
		// The winner's handicap grows by one step.
		waitFor(() -> aliceLobby.handicapSeekBar.getProgress() == LobbyFragment.MAX_HANDICAP - 1);
	}

	@Test
	public void anIncomingBluetoothPlayerIsTakenToTheLobby() throws Exception
	{
		// Permissions granted up front, so the connect screen starts without asking for them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice bob = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(bob).setName("Bob");
		// The bonded device is listed by address and name.
		shadowOf(adapter).setBondedDevices(Collections.singleton(bob));
		RalveLorFragment alice = connectScreen("Alice", true);
		waitFor(() -> row(alice.getListView()).equals("00:11:22:33:44:55 Bob"));

		// Taken before Play, which stops the loop; the field types need casts.
		Thread acceptThread = (Thread) alice.joinClient.socketServer.acceptThread;
		// The shadow server socket hands the accept loop a socket connected to Bob.
		BluetoothSocket socket = shadowOf((BluetoothServerSocket) alice.joinClient.socketServer.bluetoothSocket).deviceConnected(bob);
		// Bob's hello: version, ordered, name.
		DataOutputStream hello = new DataOutputStream(shadowOf(socket).getInputStreamFeeder());
		hello.writeInt(1000);
		// Length 15 = 4 for the version int, 1 for the boolean, 4 for the name length, and 3 chars
		// at 2 bytes each.
		hello.writeInt(4 + 1 + 4 + 2 * 3);
		hello.writeInt(alice.joinClient.request.version);
		hello.writeBoolean(true);
		hello.writeInt(3);
		hello.writeChars("Bob");
		waitFor(() -> alice.pairingDialog != null && alice.joinClient.getStatus() == 7);
		assertEquals("Bob wants to play with you.", message(alice.pairingDialog));

		// Play closes the server and joins its accept loop; a loop still running 10 s on hangs Play,
		// so the watchdog notes it and interrupts that join.
		AtomicBoolean hung = new AtomicBoolean();
		Thread main = Thread.currentThread();
		Thread watchdog = new Thread(() -> {
			try {
				acceptThread.join(10000);
			} catch (InterruptedException e) {
				return;
			}
			if (acceptThread.isAlive()) {
				hung.set(true);
				// Interrupting the main thread breaks it out of the join inside the Play press, so
				// a hang fails the test instead of blocking it.
				main.interrupt();
			}
		});
		watchdog.start();
		press(alice.pairingDialog, AlertDialog.BUTTON_POSITIVE);
		// Joining first makes hung final before it is checked.
		watchdog.join();
		assertFalse(hung.get());
		screen(0, LobbyFragment.class);
	}

	/** Start, Two players, Local, the name, then Wi-Fi or Bluetooth. */
	RalveLorFragment connectScreen(String name, boolean bluetooth) throws Exception
	{
		players.add(Robolectric.buildActivity(Launcher.class).setup());
		// The new player's index: 0 for the first call, 1 for the second.
		int player = players.size() - 1;
		screen(player, LauncherFragment.class).infoButton.performClick();
		LauncherMultiplayerFragment menu = screen(player, LauncherMultiplayerFragment.class);
		menu.localButton.performClick();
		menu.nameField.setText(name);
		(bluetooth ? menu.bluetoothButton : menu.wifiButton).performClick();
		return screen(player, RalveLorFragment.class);
	}

	/** The connect screen's client, again on the second player's port, of the given version. */
	static void listenOnOtherPort(RalveLorFragment screen, int version)
	{
		screen.joinClient.close();
		screen.joinClient = new NetworkConnection(screen.requireActivity(), screen.playerName,
				OTHER_PORT, config.Config.NetworkDefaults.getUdpPort());
		screen.joinClient.request.version = version;
		screen.joinClient.startDetectingServers();
	}

	/** Alice and Bob in the lobby, Bob hosting, with the given level index stored as the last one. */
	LobbyFragment[] lobbies(int mapId) throws Exception
	{
		RalveLorFragment alice = connectScreen("Alice", false);
		RalveLorFragment bob = connectScreen("Bob", false);
		// commit writes at once, so the level index is stored before the pairing starts.
		bob.requireActivity().getPreferences(Context.MODE_PRIVATE).edit().putInt("mapid", mapId).commit();
		listenOnOtherPort(bob, alice.joinClient.request.version);
		pair(alice, bob);
		return new LobbyFragment[] {screen(0, LobbyFragment.class), screen(1, LobbyFragment.class)};
	}

	/** Alice taps Bob in her list, Bob presses Play in his confirm dialog: both go to the lobby. */
	void pair(RalveLorFragment alice, RalveLorFragment bob) throws Exception
	{
		ListView peers = alice.getListView();
		waitFor(() -> row(peers).equals("/127.0.0.1:" + OTHER_PORT + " Bob"));
		peers.performItemClick(peers.getChildAt(0), 0, 0);
		// Play is pressed only once the dialog is up and the client has reached status 7.
		waitFor(() -> bob.pairingDialog != null && bob.joinClient.getStatus() == 7);
		assertEquals("Alice wants to play with you.", message(bob.pairingDialog));
		press(bob.pairingDialog, AlertDialog.BUTTON_POSITIVE);
		screen(0, LobbyFragment.class);
		screen(1, LobbyFragment.class);
	}

	/**
	 * The player's screen once it is a T whose GL surface runs the game thread: a GL screen left
	 * before its surface comes up keeps its game thread running.
	 */
	<T> T screen(int player, Class<T> type) throws Exception
	{
		waitFor(() -> {
			Object shown = players.get(player).get().getCurrentFragment();
			GameRenderer renderer = shown instanceof app.render.GameFragment ? ((app.render.GameFragment) shown).renderer : null;
			// Other screens only need the right type; a GL screen also needs its renderer and game
			// thread.
			return type.isInstance(shown) && (!(shown instanceof app.render.GameFragment) || renderer != null && renderer.gameThread != null);
		});
		return type.cast(players.get(player).get().getCurrentFragment());
	}

	/** A quick horizontal swipe across the middle of the window, from x by dx a step. */
	static void swipe(Launcher player, float x, float dx)
	{
		long start = SystemClock.uptimeMillis();
		float y = player.getWindow().getDecorView().getHeight() / 2f;
		for (int step = 0; step <= 5; step++) {
			int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Down at step 0, up at step 5, with events 10 ms apart. For x 300 and dx 40 the
			// finger goes 300, 260 … 100, which is 200 px left in 50 ms.
			player.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * step, action, x - dx * step, y, 0));
		}
		idle();
	}

	/** A discovery packet for server id on TCP port 4000, sent from the given loopback address to the game's UDP port. */
	static void announce(String from, byte[] prefix, long id, String name) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeLong(id);
		out.writeInt(4000);
		// The name length is in chars; writeChars then writes 2 bytes for each.
		out.writeInt(name.length());
		out.writeChars(name);
		// Port 0 takes any free port; binding to from makes the packet come from that loopback
		// address.
		try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(from, 0))) {
			UdpManager.sendPacket(new Packet(100, bytes.toByteArray()), InetAddress.getByName("127.0.0.1"),
					config.Config.NetworkDefaults.getUdpPort(), prefix, socket);
		}
	}

	/** The list's only row: the peer's address and name. */
	static String row(ListView peers)
	{
		return peers.getChildCount() != 1 ? "" : text(peers.getChildAt(0).findViewById(R.id.spinnerPrimaryText))
				+ " " + text(peers.getChildAt(0).findViewById(R.id.spinnerSecondaryText));
	}

	static String text(TextView view)
	{
		return view.getText().toString();
	}

	static String message(DialogFragment dialog)
	{
		return text(dialog.requireDialog().findViewById(android.R.id.message));
	}

	static void press(DialogFragment dialog, int which)
	{
		((AlertDialog) dialog.requireDialog()).getButton(which).performClick();
		idle();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the looper (100 ms of its clock) in small real steps until the state holds, for at most 15 s. */
	static void waitFor(BooleanSupplier state) throws InterruptedException
	{
		// 15 s of wall-clock time, not looper time.
		long deadline = System.nanoTime() + 15_000_000_000L;
		while (!state.getAsBoolean()) {
			assertTrue("state not reached in time", System.nanoTime() < deadline);
			// The sleep gives the network threads real time, and each round advances the looper
			// clock by 100 ms.
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
