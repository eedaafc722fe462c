// Stand-in for Google Play services: the Play Games service itself, in memory, one per application.
package games.client;

import android.content.Context;
import android.os.Binder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.data.DataHolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import app.achievement.service.GamesCallbacks;
import app.drive.DriveContentsParcel;

/**
 * It never talks to a server. No player is signed in until a test calls signIn; while signed out
 * it answers every request with status 4 (sign-in required), which the sign-in check reports as
 * "not signed in" and every other request as a failure. Each request
 * parcel begins with the callback binder through which it answers, then the name or id the
 * request is about.
 */
public final class PlayGamesService extends Binder {
    public static final String DESCRIPTOR = "com.google.android.gms.games.internal.IGamesService";
    public static final int RESOLVE = 12008;
    public static final WeakHashMap<Context, PlayGamesService> services = new WeakHashMap<>();

    public final Context context;
    public String displayName;
    public String playerId;
    // the best score per leaderboard
    public final HashMap<String, Long> scores = new HashMap<>();
    // achievement id -> {state (0 unlocked, 1 revealed), type (1 incremental), current steps}
    public final LinkedHashMap<String, int[]> achievements = new LinkedHashMap<>();
    // the bytes last committed under each snapshot name, and their descriptions
    public final HashMap<String, byte[]> snapshots = new HashMap<>();
    public final HashMap<String, String> descriptions = new HashMap<>();
    // conflicting versions a test left, and the names whose conflict an open has reported
    public final HashMap<String, byte[]> conflicts = new HashMap<>();
    public final HashSet<String> reported = new HashSet<>();
    // the contents file handed out at the last open of each name
    public final HashMap<String, File> openFiles = new HashMap<>();

    public PlayGamesService(Context context) {
        this.context = context;
    }

    public static synchronized PlayGamesService of(Context context) {
        Context application = context.getApplicationContext();
        PlayGamesService service = services.get(application);
        if (service == null) {
            service = new PlayGamesService(application);
            services.put(application, service);
        }
        return service;
    }

    /**
     * For tests: signs a player in to the application's service.
     */
    public static void signIn(Context context, String displayName, String playerId) {
        PlayGamesService service = of(context);
        service.displayName = displayName;
        service.playerId = playerId;
    }

    /**
     * For tests: another device saved data under the name. The next open reports the conflict;
     * resolveConflict with its id settles it.
     */
    public static void leaveConflict(Context context, String uniqueName, byte[] data) {
        of(context).conflicts.put(uniqueName, data);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(DESCRIPTOR);
        GamesCallbacks callback = (GamesCallbacks) data.readStrongBinder();
        if (playerId == null) {
            callback.onStatusCode(4);
            return true;
        }
        String name = data.readString();
        switch (code) {
            case 5108:
                // the sign-in check
                break;
            case 7002: {
                long score = data.readLong();
                Long best = scores.get(name);
                // A larger score always wins here, though a Play Games leaderboard can rank
                // smaller scores higher.
                if (best == null || score > best) {
                    scores.put(name, score);
                }
                break;
            }
            case 5023:
                achievement(name)[0] = 0;
                break;
            case 5025: {
                int[] achievement = achievement(name);
                achievement[1] = 1;
                // Steps grow without a cap and never unlock; in Play Games, reaching the total
                // steps unlocks the achievement.
                achievement[2] += data.readInt();
                break;
            }
            case 5103:
                // reveal: a new achievement is revealed already, an unlocked one stays unlocked
                achievement(name);
                break;
            case 5105:
                callback.onPlayerLoaded(new DataHolder(new String[]{"display_name", "external_player_id"}, new Object[][]{{displayName, playerId}}));
                return true;
            case 5106: {
                Object[][] rows = new Object[achievements.size()][];
                int row = 0;
                for (Map.Entry<String, int[]> entry : achievements.entrySet()) {
                    int[] achievement = entry.getValue();
                    rows[row++] = new Object[]{entry.getKey(), achievement[0], achievement[1], achievement[2]};
                }
                callback.onAchievementsLoaded(new DataHolder(new String[]{"external_achievement_id", "state", "type", "current_steps"}, rows));
                return true;
            }
            case 15001:
                open(callback, name);
                return true;
            case 12007:
                // the metadata change begins with the description
                data.readInt();
                commit(name, data.readString());
                callback.onSnapshotCommitted(metadata(name));
                return true;
            case RESOLVE: {
                String uniqueName = data.readString();
                if (!conflicts.containsKey(uniqueName) || !name.equals(conflictId(uniqueName))) {
                    callback.onStatusCode(4002);
                    return true;
                }
                data.readInt();
                commit(uniqueName, data.readString());
                conflicts.remove(uniqueName);
                reported.remove(uniqueName);
                callback.onSnapshotOpened(metadata(uniqueName), contents(uniqueName, snapshots.get(uniqueName)));
                return true;
            }
            default:
                return false;
        }
        callback.onStatusCode(0);
        return true;
    }

    public int[] achievement(String id) {
        int[] achievement = achievements.get(id);
        if (achievement == null) {
            // Any id is created on first use; Play Games answers with an error for an achievement
            // the game does not define.
            achievement = new int[]{1, 0, 0};
            achievements.put(id, achievement);
        }
        return achievement;
    }

    public static String conflictId(String uniqueName) {
        return "conflict-" + uniqueName;
    }

    /**
     * Hands out the last committed bytes (empty when new); a conflict left by a test is reported
     * at the first open after it.
     */
    public void open(GamesCallbacks callback, String uniqueName) {
        DriveContentsParcel contents = contents(uniqueName, snapshots.get(uniqueName));
        byte[] conflicting = conflicts.get(uniqueName);
        if (conflicting != null && reported.add(uniqueName)) {
            DriveContentsParcel conflictContents = file(conflicting);
            callback.onSnapshotConflict(metadata(uniqueName, uniqueName), conflictId(uniqueName), contents, conflictContents, null);
        } else {
            callback.onSnapshotOpened(metadata(uniqueName), contents);
        }
    }

    /**
     * Keeps the bytes of the contents handed out at the last open of the name.
     */
    public void commit(String uniqueName, String description) {
        try {
            snapshots.put(uniqueName, Files.readAllBytes(openFiles.get(uniqueName).toPath()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (description != null) {
            descriptions.put(uniqueName, description);
        }
    }

    public DataHolder metadata(String... uniqueNames) {
        Object[][] rows = new Object[uniqueNames.length][];
        for (int row = 0; row < uniqueNames.length; row++) {
            rows[row] = new Object[]{uniqueNames[row], descriptions.get(uniqueNames[row])};
        }
        return new DataHolder(new String[]{"unique_name", "description"}, rows);
    }

    public DriveContentsParcel contents(String uniqueName, byte[] bytes) {
        DriveContentsParcel contents = file(bytes);
        openFiles.put(uniqueName, new File(contents.resourceName));
        return contents;
    }

    /**
     * A new file in the cache folder that holds the bytes, opened for reading and writing.
     */
    public DriveContentsParcel file(byte[] bytes) {
        try {
            File file = File.createTempFile("snapshot", ".dat", context.getCacheDir());
            Files.write(file.toPath(), bytes == null ? new byte[0] : bytes);
            int mode = ParcelFileDescriptor.MODE_READ_WRITE;
            return new DriveContentsParcel(ParcelFileDescriptor.open(file, mode), 0, mode, null, false, file.getPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
