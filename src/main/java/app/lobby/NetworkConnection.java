package app.lobby;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.StrictMode;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Random;
import java.util.UUID;

import app.bluetooth.BluetoothDeviceEntry;
import app.bluetooth.BluetoothScanner;
import app.core.MultiDispatcher;
import app.discovery.DiscoveryThread;
import app.discovery.ServerDetector;
import app.discovery.ServerInfo;
import app.game.Cell;
import app.game.GameEngine;
import app.game.WeightedCount;
import app.packet.ConnectThread;
import app.packet.PacketSocket;
import app.packet.SessionRequest;
import app.packet.SocketServer;
import app.protocol.Packet;
import app.rules.Rng;

/**
 * One player's side of a two-player match over Wi-Fi (TCP server, UDP announcements) or Bluetooth
 * (RFCOMM server, device scan). It listens, announces itself, connects to a chosen peer, and after
 * the hello carries the game messages 11000 to 11006 both ways. It has no thread of its own: every
 * poll (getState, isStatusChanged, hasIncoming, flush) takes the accepted clients and the received
 * packets.
 *
 * Statuses: 1 idle, 3 the peer runs another version, 4 connecting out (message: the peer's name
 * once known), 6 a peer connected in and is offered the pairing, 7 the same with its name in
 * message, 8 paired, 9 the paired link is gone, 10 connecting failed (detail: 1 this side, 2 the
 * peer, 3 the link, -1 no connection), 11 a conflict (both connecting, or the peer is busy), 12 the
 * offered pairing broke off.
 */
@SuppressWarnings({"deprecation", "MissingPermission"})
public final class NetworkConnection {
    /**
     * Every announcement starts with these bytes, so other datagrams on the port are ignored.
     */
    public static final byte[] DISCOVERY_PREFIX = {'P', 'i', 'p', 'i', 'x'};

    public final Activity activity;
    public final SessionRequest request;
    public final int tcpPort;
    public final int udpPort;
    public final UUID serviceId;
    public final BluetoothAdapter bluetoothAdapter;
    public final int discoverableDuration = 300;
    public final long serverId = new Random().nextLong();

    public SocketServer socketServer;
    public ServerDetector serverDetector;
    public MultiDispatcher broadcaster;
    public BluetoothScanner scanner;
    public PacketSocket packetSocket;

    public boolean server;
    public int state = 1;
    public int detail = -1;
    public boolean statusChanged;
    public String message;

    // The lobby's state, written by the lobby on the host and by the host's messages on the client.
    public String mapName = "";
    public int handicap;
    public int startCounter;
    public int speedLevel;
    public int pendingAdjust;
    public int direction;
    public boolean pendingRequest;
    public boolean incoming;
    public int hostWinCount;
    public int clientWinCount;

    // The game's state: the running engine and what the opponent's engine sent.
    public GameEngine gameEngine;
    // This while the game runs, null while paused; see setPaused.
    public NetworkConnection sink = this;
    public boolean opponentWaiting;
    // The newest state not yet applied: a newer arrival replaces it, and flush takes and clears
    // it.
    public byte[] opponentState;
    // Highest sequence applied; startGame sets 0, so the new game's messages must start above 0.
    public long opponentSequence;
    // 11006 messages not yet applied.
    public int shuffles;

    /**
     * Wi-Fi: listens on tcpPort; startDetectingServers announces it and listens on udpPort.
     */
    public NetworkConnection(Activity activity, String name, int tcpPort, int udpPort) {
        // The screens send on the main thread, as the lobby also allows.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        this.activity = activity;
        this.request = new SessionRequest(name);
        this.tcpPort = tcpPort;
        this.udpPort = udpPort;
        this.serviceId = null;
        this.bluetoothAdapter = null;
        this.socketServer = new SocketServer(tcpPort, request);
    }

    /**
     * Bluetooth: listens for RFCOMM connections to the service uuid when the adapter is on.
     */
    public NetworkConnection(Activity activity, String name, UUID uuid) {
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        this.activity = activity;
        this.request = new SessionRequest(name);
        this.tcpPort = 0;
        this.udpPort = 0;
        this.serviceId = uuid;
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter off or missing, socketServer stays null and update takes no clients.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            this.socketServer = new SocketServer(bluetoothAdapter, uuid, request);
        }
    }

    public synchronized void startDetectingServers() {
        serverDetector = new ServerDetector(udpPort, serverId, DISCOVERY_PREFIX);
        broadcaster = new MultiDispatcher(5);
        broadcaster.startBroadcast(activity, udpPort, tcpPort, DISCOVERY_PREFIX, request.name, serverId);
    }

    public synchronized void startBluetoothScanning() {
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            scanner = new BluetoothScanner(activity, bluetoothAdapter);
        }
    }

    public synchronized void connectUdp(InetAddress address, int port) {
        // The earlier peer, if any, is told and dropped: one link at a time.
        dropLink();
        packetSocket = new PacketSocket(request);
        packetSocket.connectThread = new ConnectThread(packetSocket, address, port);
        packetSocket.connectThread.start();
        // Connecting out makes this side the client.
        server = false;
        setStatus(4, -1);
    }

    public synchronized void connectBluetooth(BluetoothDevice device, UUID uuid, int attempts) {
        dropLink();
        // Discovery slows a Bluetooth connect down.
        bluetoothAdapter.cancelDiscovery();
        packetSocket = new PacketSocket(request);
        packetSocket.connectThread = new ConnectThread(packetSocket, device, uuid, attempts);
        packetSocket.connectThread.start();
        server = false;
        setStatus(4, -1);
    }

    public boolean serversChanged() {
        // Read into a local because this method is not synchronized and shutdown may null the
        // field meanwhile.
        ServerDetector detector = serverDetector;
        return detector != null && detector.processReceivedPackets();
    }

    public ServerInfo[] getWifiNetworkPeers() {
        ServerDetector detector = serverDetector;
        if (detector == null) {
            return new ServerInfo[0];
        }
        // The array is a copy; later finds don't change it.
        synchronized (detector) {
            return detector.servers.toArray(new ServerInfo[0]);
        }
    }

    public boolean devicesChanged() {
        BluetoothScanner bluetoothScanner = scanner;
        if (bluetoothScanner == null) {
            return false;
        }
        // Read and cleared under the scanner's lock, so a device found in between still sets the
        // flag for the next poll.
        synchronized (bluetoothScanner) {
            boolean changed = bluetoothScanner.changed;
            bluetoothScanner.changed = false;
            return changed;
        }
    }

    public BluetoothDeviceEntry[] getBluetoothDevices() {
        BluetoothScanner bluetoothScanner = scanner;
        if (bluetoothScanner == null) {
            return new BluetoothDeviceEntry[0];
        }
        synchronized (bluetoothScanner) {
            return bluetoothScanner.devices.toArray(new BluetoothDeviceEntry[0]);
        }
    }

    /**
     * Called after the status was set by hand; back at status 1 the server takes new peers again.
     */
    public synchronized void notifyChanged() {
        statusChanged = true;
        // Reopens the server that update closed with setDropClients(true) when a peer came in.
        if (state == 1 && socketServer != null) {
            socketServer.setDropClients(false);
        }
    }

    /**
     * True once after each status change.
     */
    public synchronized boolean isStatusChanged() {
        // update runs first so a change caused by new packets or clients is reported on this poll.
        update();
        boolean changed = statusChanged;
        statusChanged = false;
        return changed;
    }

    // Unlike getState, doesn't poll the link.
    public synchronized int getStatus() {
        return state;
    }

    public synchronized int getState() {
        update();
        return state;
    }

    public synchronized String getMessage() {
        return message;
    }

    public boolean isHost() {
        return server;
    }

    public boolean isServer() {
        return server;
    }

    public synchronized String getPeerName() {
        return message;
    }

    /**
     * The opponent's id in the handicap list: its name.
     */
    public String getOpponentHandicapId() {
        // The name is the only id, so two opponents of the same name share a handicap entry.
        return getPeerName();
    }

    /**
     * True once after the host's map or handicap arrived.
     */
    public synchronized boolean hasIncoming() {
        update();
        boolean arrived = incoming;
        incoming = false;
        return arrived;
    }

    /**
     * Called by the lobby when it opens: the last game's winner moves the handicap one step
     * (direction), and no engine takes the opponent's state any more.
     */
    public synchronized void setActive(boolean inLobby) {
        if (inLobby) {
            pendingAdjust = direction;
            // Cleared so the step is taken over only once.
            direction = 0;
            // With no engine, flush returns before applying states or shuffles.
            gameEngine = null;
        }
    }

    /**
     * While the game is paused its running state is not streamed (sink is null).
     */
    public synchronized void setPaused(boolean paused) {
        sink = paused ? null : this;
    }

    /**
     * True while the opponent's game has not sent its state since the start: the engine holds its
     * own game until both run.
     */
    public synchronized boolean isConnected() {
        return opponentWaiting;
    }

    public synchronized void sendMessage(int type, byte[] data) {
        // The host starts its own game when sending the start, as the client does when 11001
        // arrives.
        if (type == 11001) {
            startGame(handicap);
        }
        // With no link the message is dropped, but 11001 has still reset the local game.
        if (packetSocket != null) {
            packetSocket.sendChecked(type, data);
        }
    }

    /**
     * Called by the engine on its thread (holding its own lock): takes the received packets, then
     * hands the engine the opponent's last state and shuffles.
     */
    public void flush() {
        byte[] stateBytes;
        int shuffleCount;
        GameEngine engine;
        // Only the fields are read under this lock; the engine is changed after it is released.
        synchronized (this) {
            update();
            engine = gameEngine;
            stateBytes = opponentState;
            // Cleared so the same state is not applied twice.
            opponentState = null;
            shuffleCount = shuffles;
            shuffles = 0;
        }
        if (engine == null) {
            return;
        }
        if (stateBytes != null) {
            applyOpponentState(engine, stateBytes);
        }
        for (int i = 0; i < shuffleCount; i++) {
            // The opponent paid out a bonus round: every piece here that can turn takes a random
            // number of quarter turns.
            for (int x = 0; x < engine.map.width; x++) {
                for (int y = 0; y < engine.map.height; y++) {
                    Cell cell = engine.map.getBlock(x, y);
                    if (cell != null) {
                        // 0 to 3 quarter turns. Drawn from visualRandom, so gameRandom, seeded by
                        // 11001, is left as it is.
                        for (int turns = Rng.visualRandom.nextInt(4); turns > 0; turns--) {
                            cell.rotate();
                        }
                    }
                }
            }
            engine.needsRedraw = true;
        }
    }

    /**
     * Drops the peer (telling it so) and goes back to status 1, taking new peers again.
     */
    public synchronized void disconnect() {
        dropLink();
        state = 1;
        detail = -1;
        // State is now 1, so notifyChanged also reopens the server.
        notifyChanged();
    }

    /**
     * Stops announcing and listening for announcements.
     */
    public synchronized void shutdown() {
        if (broadcaster != null) {
            DiscoveryThread thread = (DiscoveryThread) broadcaster.value;
            if (thread != null) {
                thread.interrupt();
            }
            broadcaster = null;
        }
        if (serverDetector != null) {
            if (serverDetector.udpManager.socket != null) {
                serverDetector.udpManager.socket.close();
            }
            serverDetector = null;
        }
    }

    /**
     * Ends everything: the peer is told, the server, announcements and scan stop.
     */
    public synchronized void close() {
        dropLink();
        // The peer is told before the server, announcements and scan stop.
        stopListening();
    }

    public synchronized void stopListening() {
        if (socketServer != null) {
            socketServer.close();
            socketServer = null;
        }
        shutdown();
        if (scanner != null) {
            scanner.stop();
            scanner = null;
        }
    }

    // Not synchronized itself; every caller here holds this object's lock. The same goes for
    // setStatus and startGame.
    public void dropLink() {
        if (packetSocket != null) {
            // Reason 1: this side leaves. message is cleared so the next peer's hello is read
            // again in update.
            packetSocket.sendDisconnect(1);
            packetSocket = null;
        }
        message = null;
    }

    public void setStatus(int status, int statusDetail) {
        state = status;
        detail = statusDetail;
        // Reported once by isStatusChanged.
        statusChanged = true;
    }

    /**
     * A new game starts with the handicap as speed level and waits for the opponent's state.
     */
    public void startGame(int startHandicap) {
        speedLevel = startHandicap;
        // Stays true until the first 11002; see isConnected.
        opponentWaiting = true;
        opponentState = null;
        opponentSequence = 0L;
        shuffles = 0;
    }

    /**
     * Takes a waiting client while free, follows the link and the hello, and handles the packets.
     */
    public synchronized void update() {
        if (socketServer != null) {
            PacketSocket client = socketServer.takeClient();
            if (client != null) {
                // One peer at a time: while connecting out, offering a pairing or paired, a new
                // client is refused with reason 2.
                if (state == 4 || state == 6 || state == 7 || state == 8) {
                    Log.d("NetworkConnection", "Busy, refusing " + client.getRemoteAddress());
                    client.sendDisconnect(2);
                    if (state == 4) {
                        // Both sides connecting to each other at once.
                        dropLink();
                        setStatus(11, -1);
                    }
                } else {
                    // No more clients until the offer ends (status 12) or the status is back at 1.
                    socketServer.setDropClients(true);
                    packetSocket = client;
                    server = true;
                    // Cleared so this peer's hello is read below.
                    message = null;
                    setStatus(6, -1);
                }
            }
        }

        PacketSocket socket = packetSocket;
        if (socket == null) {
            return;
        }

        // A null message means this peer's hello has not been taken yet; it is handled once.
        if (message == null && socket.remoteName != null) {
            // The hello carries the peer's version (read into remoteId) and name.
            if (socket.remoteId != request.version) {
                Log.d("NetworkConnection", "Peer version " + socket.remoteId + ", ours " + request.version);
                socket.sendDisconnect(3);
                // Dropped without dropLink, so only the one disconnect (reason 3) goes out.
                packetSocket = null;
                setStatus(3, -1);
                return;
            }
            message = socket.remoteName;
            // A host offering the pairing moves from 6 to 7; a client at 4 stays at 4, now with
            // the name.
            setStatus(state == 6 ? 7 : state, -1);
        }

        // Any link state but 1 means the link is gone; the new status depends on how far the
        // pairing got.
        if (socket.state != 1) {
            packetSocket = null;
            if (state == 8) {
                setStatus(9, -1);
            } else if (state == 6 || state == 7) {
                setStatus(12, -1);
                if (socketServer != null) {
                    socketServer.setDropClients(false);
                }
            } else if (socket.disconnectReason == 2) {
                setStatus(11, -1);
            } else if (socket.disconnectReason == 3) {
                setStatus(3, -1);
            } else {
                // Link state 8 is blamed on the peer (2), 7 on this side (1), 3 on the link (3);
                // any other gives -1.
                setStatus(10, socket.state == 8 ? 2 : socket.state == 7 ? 1 : socket.state == 3 ? 3 : -1);
            }
            return;
        }

        Packet packet;
        // All queued packets are handled on one poll; a bad one is logged and the rest still run.
        while ((packet = socket.pollPacket()) != null) {
            try {
                handlePacket(packet);
            } catch (IOException e) {
                Log.e("NetworkConnection", "Bad message " + packet.type, e);
            }
        }
    }

    public void handlePacket(Packet packet) throws IOException {
        DataInputStream data = new DataInputStream(new ByteArrayInputStream(packet.payload));
        // Unknown types are ignored.
        switch (packet.type) {
            case 11000:
                // The host accepted the pairing.
                if (state == 4) {
                    stopListening();
                    setStatus(8, -1);
                }
                break;
            case 11001:
                // Read order must match the sender: start counter, handicap, seed, map name.
                startCounter = data.readInt();
                handicap = data.readInt();
                // gameRandom is reseeded from the host's value.
                Rng.gameRandom = new Random(data.readLong());
                mapName = readChars(data);
                startGame(handicap);
                pendingRequest = true;
                break;
            case 11002:
                // Kept raw and parsed later by applyOpponentState on the engine's thread.
                opponentState = packet.payload;
                opponentWaiting = false;
                break;
            case 11003:
                mapName = readChars(data);
                incoming = true;
                break;
            case 11004:
                handicap = data.readInt();
                incoming = true;
                break;
            case 11005:
                // The client is in the lobby and ready.
                pendingRequest = true;
                break;
            case 11006:
                // One shuffle per message; several add up until flush.
                shuffles++;
                break;
        }
    }

    /**
     * A char count, then the chars as 2 bytes each.
     */
    public static String readChars(DataInputStream data) throws IOException {
        int length = data.readInt();
        // available counts bytes and each char takes 2, so this only stops counts beyond the bytes
        // left. 10 chars with 12 bytes left pass, then readChar throws EOFException.
        if (length > data.available()) {
            throw new IOException("Bad string length " + length);
        }
        StringBuilder text = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            text.append(data.readChar());
        }
        return text.toString();
    }

    /**
     * Reads the state message GameEngine.broadcastState writes into the engine's opponent fields:
     * sequence (an older message is dropped), empty cells, score (the speed follows both scores),
     * whether it still plays, the winner as its side sees it, its falling blocks (column, row) and
     * which of its cells hold a block. The host decides the winner: a host whose opponent stopped
     * first wins, and a client takes the host's verdict.
     */
    public void applyOpponentState(GameEngine engine, byte[] stateBytes) {
        try {
            DataInputStream data = new DataInputStream(new ByteArrayInputStream(stateBytes));
            long sequence = data.readLong();
            // Older or repeated messages are dropped.
            if (sequence <= opponentSequence) {
                return;
            }
            opponentSequence = sequence;
            engine.pendingCount = data.readInt();
            int opponentScore = data.readInt();
            // The flag is true while the opponent still plays.
            engine.isEnded = !data.readBoolean();
            byte winState = data.readByte();
            // The entries of the last message go back to landedSpawns, which is their pool.
            engine.landedSpawns.addAll(engine.spawnQueue);
            engine.spawnQueue.clear();
            int falling = data.readInt();
            for (int i = 0; i < falling; i++) {
                // Reuses the last pooled entry and makes a new one only when the pool is empty.
                WeightedCount block = engine.landedSpawns.isEmpty() ? new WeightedCount()
                        : (WeightedCount) engine.landedSpawns.remove(engine.landedSpawns.size() - 1);
                block.count = data.readInt();
                block.weight = data.readFloat();
                engine.spawnQueue.add(block);
            }
            // Width × height flags, column by column, in the sender's order: a 6×10 map takes 60
            // bytes.
            for (int x = 0; x < engine.map.width; x++) {
                for (int y = 0; y < engine.map.height; y++) {
                    engine.landedCells[x][y] = data.readBoolean();
                }
            }
            // The speed level is recomputed only when the opponent's score changed.
            if (opponentScore != engine.extraScore) {
                engine.extraScore = opponentScore;
                engine.updateSpeedLevel();
            }
            // A winner already set is never overwritten.
            if (engine.winState == 0) {
                if (winState != 0) {
                    engine.winState = winState;
                } else if (engine.isEnded && server) {
                    engine.winState = 1;
                } else {
                    // No winner yet: the status stays.
                    return;
                }
                engine.setStatus(4);
            }
        } catch (Exception e) {
            Log.e("NetworkConnection", "Bad opponent state", e);
        }
    }
}
