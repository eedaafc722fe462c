/*
 * Hosts the launcher screen: onCreate sets up the fragment container and game-services sign-in,
 * onResume rebuilds the sound player and reloads the highscore, queue and handicap files, and
 * onPause writes them back and releases the sounds. Achievement unlocks and increments are queued
 * in highScoreQueue only while signed in, which here means both leaderboardsClient and
 * achievementsClient are set. sendHighscoreQueue drains that queue one item at a time and then
 * saves it, writing highscorequeue.dat or deleting it. Highscore and handicap data received from
 * the cloud are merged into the local copies, saved to disc and optionally pushed back through
 * snapshotsClient. Save callbacks and conflict resolvers take a kind flag, 1 for highscore and 0
 * for handicap.
 */
package com.zallalio.games.pipix.launch;

import app.sound.SoundPlayer;

import app.launch.ConflictResolver;
import app.launch.CarouselView;
import app.launch.HandicapSaveCallback;
import app.launch.LauncherFragment;

import app.ralvelor.ContentCommitListener;

import app.progress.AchievementItem;
import app.progress.AchievementSave;
import app.progress.HighscoreItem;
import app.progress.HighscoreManager;
import app.progress.IncrementalAchievementItem;
import app.progress.SaveItem;

import listeners.LifecycleListener;
import listeners.ActivityBridge;
import listeners.ActivityHost;

import games.client.ConnectionHolder;
import games.client.GamesClients;
import games.client.GamesSdk;
import games.client.GamesSignInClient;
import games.client.LeaderboardIntentRequest;
import games.client.SnapshotClient;
import games.client.SubmitScoreRequest;

import app.packet.SessionRequest;

import emoji.DebugFlags;

import app.io.DataStream;

import viewcompat.ResultCallback;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import tasks.ResultDispatcher;

import app.profile.PlayerProfile;

import app.launch.BackPressCallback;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.MenuItem;
import android.view.View;

import com.zallalio.games.pipix.R;

import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Acts as host and bridge for the launcher fragments, and listens to its own clicks and back-stack
 * changes so the action bar follows the current fragment.
 */
public class Launcher extends AppCompatActivity implements ActivityHost, ActivityBridge, View.OnClickListener, FragmentManager.OnBackStackChangedListener {

	public static final int DEFAULT_VALUE;

	static {
		DEFAULT_VALUE = 0;
	}

	/**
	 * Result launcher for the sign-in flow, registered in initGameServices with callback kind 8.
	 */
	public ActivityResultLauncher signInLauncher;

	/**
	 * Together with leaderboardsClient, a non-null value is what isSignedIn counts as signed in;
	 * achievement unlocks and increments are sent through it.
	 */
	public ConnectionHolder achievementsClient;

	/**
	 * Queued scores are submitted through this client in sendHighscoreQueue.
	 */
	public SnapshotClient leaderboardsClient;

	public ConnectionHolder gamesClient;

	public View loadingView;

	public View firstButton;

	public View secondButton;

	public ActivityResultLauncher uiResultLauncher;

	/**
	 * Cloud saves of the highscore list and both conflict resolutions return early while this is
	 * null; canLoadHandicap also requires it.
	 */
	public SnapshotClient snapshotsClient = null;

	/**
	 * Created on every resume and released on every pause, so it is null while the activity is
	 * paused.
	 */
	public SoundPlayer soundPlayer = null;

	/**
	 * Loaded from highscore.dat in onResume, or empty when the file can't be read; cloud lists are
	 * merged into it.
	 */
	public HighscoreManager highScoreManager = null;

	/**
	 * Pending score and achievement submissions in order, sent from the front by
	 * sendHighscoreQueue and persisted in highscorequeue.dat; null until the first onResume.
	 */
	public AchievementSave highScoreQueue = null;

	public boolean pendingSync = false;

	public boolean syncRequested = false;

	/**
	 * Loaded from handicap.dat in onResume, or empty when the file can't be read; cloud handicap
	 * data is merged into it.
	 */
	public PlayerProfile handicapManager = null;

	/**
	 * Hash of handicapManager when it was last loaded or saved; saveHandicapData writes only when
	 * the current hash differs.
	 */
	public int lastHandicapHash = 0;

	public CarouselView carousel;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		DebugFlags.initialize(this);

		// Hardware volume keys then adjust the music stream even when no sound is playing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Content draws behind the system bars, so window insets reach the listeners set on root
		// and loadingView below.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

		final FragmentManager fm = getSupportFragmentManager();
		// Every back-stack change calls onBackStackChanged, which re-applies the action bar's
		// home-as-up option.
		fm.addOnBackStackChangedListener(this);

		// Registered with this activity as lifecycle owner, so the callback is removed when the
		// activity is destroyed.
		getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this));

		getPreferences(MODE_PRIVATE);

		carousel = new CarouselView();

		// This is where super.onCreate runs, so it has to come before setContentView and the
		// fragment transaction below.
		initGameServices(savedInstanceState);

		uiResultLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultCallback(9));

		registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultCallback(10));

		setContentView(R.layout.launcher_activity);
		View root = findViewById(R.id.fragment_content_root);
		loadingView = findViewById(R.id.loading_view);

		ViewCompat.setOnApplyWindowInsetsListener(root, new ResultCallback(11));
		ViewCompat.setOnApplyWindowInsetsListener(loadingView, new ResultCallback(12));

		// Only on a fresh start; after recreation the fragment manager restores the existing
		// fragment, and replacing it would discard that fragment's state.
		if (savedInstanceState == null) {

			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.fragment_content_root, new LauncherFragment(), null)
					.commit();
		}

		// Both buttons route their clicks to this activity's onClick.
		firstButton = findViewById(2131296266);
		secondButton = findViewById(2131296267);
		firstButton.setOnClickListener(this);
		secondButton.setOnClickListener(this);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			getOnBackPressedDispatcher().onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Looks up a leaderboard id in the leaderboard_ids string resource, whose entries are
	 * separated by ';' and fields by ','. Field 1 is matched against levelText and field 2
	 * returned; field 0 is ignored. For example, the entry "x, Level 2 ,abc" matched with "Level2"
	 * returns "abc". Entries with fewer than three fields are skipped, and null input, no match or
	 * any exception all give null.
	 */
	public final String getLeaderboardId(String levelText)
	{
		if (levelText == null) {
			return null;
		}

		try {

			// Read leaderbord ids from the resources
			String allLeaderboardIds = getString(R.string.leaderboard_ids);

			String[] lines = allLeaderboardIds.split(";");

			for (String curLine : lines) {

				String[] parts = curLine.split(",");

				if (parts.length < 3) {
					continue;
				}

				// Spaces anywhere in the name are removed, so a levelText containing spaces never
				// matches.
				parts[1] = parts[1].replaceAll(" ", "");
				parts[2] = parts[2].replaceAll(" ", "");

				if (levelText.equals(parts[1])) {
					return parts[2];
				}
			}

			return null;

		} catch (Exception ex) {
			Log.e("LauncherAct", "Failed to find leadboard id: ", ex);
			return null;
		}
	}

	/**
	 * Queues an achievement unlock once; a call whose item equals one already queued is ignored,
	 * judged by the queued item's equals. Nothing is queued when not signed in, although the
	 * resource string is read before that check.
	 */
	public final void unlockAchievement(int id) {
		String achievementRawId = getString(id);

		if (!isSignedIn()) {
			// Can't unlcok achievement! Not signed in!
			return;
		}

		if (highScoreQueue == null) {
			// The queue is still null before the first onResume.
			highScoreQueue = new AchievementSave();
		}

		AchievementItem achievementItem = new AchievementItem(achievementRawId);
		ArrayList items = highScoreQueue.items;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).equals(achievementItem)) {
				Log.d("HighScoreManager", "Not adding achivement " + achievementRawId + ", already in queue");
				return;
			}
		}
		Log.d("HighScoreManager", "Adding achivement " + achievementRawId);
		items.add(achievementItem);
	}

	/**
	 * Queues steps toward an incremental achievement, folding repeated calls into one entry: with
	 * 3 steps queued, incrementing by 2 leaves one item with 5. When not signed in, the steps are
	 * dropped.
	 */
	public final void incrementAchievement(int id, int numberOfSteps) {
		String achievementRawId = getString(id);

		if (!isSignedIn()) {
			// Can't unlcok achievement! Not signed in!
			return;
		}

		if (highScoreQueue == null) {
			highScoreQueue = new AchievementSave();
		}

		IncrementalAchievementItem incrementalItem = new IncrementalAchievementItem(achievementRawId, numberOfSteps);
		ArrayList items = highScoreQueue.items;
		for (int i = 0; i < items.size(); i++) {
			SaveItem queuedItem = (SaveItem) items.get(i);
			if (queuedItem.equals(incrementalItem)) {
				// The cast relies on an item that equals an IncrementalAchievementItem being one
				// itself.
				IncrementalAchievementItem existingItem = (IncrementalAchievementItem) queuedItem;
				Log.d("HighScoreManager", "Upgrading achivement " + achievementRawId + " " + existingItem.steps + " -> " + (existingItem.steps + incrementalItem.steps));
				existingItem.steps += incrementalItem.steps;
				return;
			}
		}
		Log.d("HighScoreManager", "Adding incremental achivement " + achievementRawId + " steps " + incrementalItem.steps);
		items.add(incrementalItem);
	}

	/**
	 * Shows the home-as-up arrow for every fragment except a LauncherFragment in PickMode,
	 * including when there is no current fragment yet.
	 */
	public final void updateFullscreenFlags() {

		boolean fullscreen = true;

		Fragment fragment = getCurrentFragment();

		if (fragment instanceof LauncherFragment) {
			LauncherFragment launcherFragment = ((LauncherFragment)fragment);

			if (launcherFragment.mode == LauncherFragment.Mode.PickMode) {
				fullscreen = false;
			}
		}

		if (getSupportActionBar() != null) {
			ActionBar actionBar = getSupportActionBar();
			// Sets or clears display option bit 4 (home as up), leaving the other options untouched.
			int displayOptions = fullscreen ? ActionBar.DISPLAY_HOME_AS_UP : 0;
			int currentOptions = actionBar.getDisplayOptions();
			actionBar.setDisplayOptions(displayOptions & ActionBar.DISPLAY_HOME_AS_UP | currentOptions & ~ActionBar.DISPLAY_HOME_AS_UP);
		}
	}

	@Override
	public final void onBackStackChanged() {
		updateFullscreenFlags();
	}

	/** The handicap list can come from the cloud once the snapshot client and the local list exist. */
	public final boolean canLoadHandicap() {
		return snapshotsClient != null && handicapManager != null;
	}

	/**
	 * The fragment shown in the content root, or null before the first transaction commits.
	 */
	public final Fragment getCurrentFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.fragment_content_root);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Runs the activity's super.onCreate, then initializes the games SDK and registers the sign-in
	 * result launcher; onCreate relies on it for the superclass call.
	 */
	public final void initGameServices(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GamesSdk.initialize(this);

		signInLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultCallback(8));
	}

	/**
	 * Signed in means only that both clients are set; no session check is made here.
	 */
	public final boolean isSignedIn() {
		return (leaderboardsClient != null && achievementsClient != null);
	}

	@Override
	public final void onPause() {
		super.onPause();

		saveHighscoreQueue();

		saveSettings();

		if (soundPlayer != null) {
			((SoundPool) soundPlayer.soundPool).release();
			soundPlayer.soundPool = null;
			soundPlayer = null;
		}
	}

	/** Writes the settings a screen changed in DebugFlags to pipixsettings. */
	public final void saveSettings() {
		// settingsSaved is set after a write, so repeated pauses skip writing until the flag is
		// cleared again.
		if (DebugFlags.settingsSaved) {

			Log.d("Settings", "No need to save settings");

		} else {

			Log.d("Settings", "Saving settings");

			SharedPreferences settings = this.getSharedPreferences("pipixsettings", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("sound", DebugFlags.sound);
			editor.putBoolean("fps", DebugFlags.fps);
			editor.putBoolean("vibrate", DebugFlags.vibrate);
			editor.putString("multiplayername", DebugFlags.multiplayerName);
			editor.putBoolean("renderOpponentsBlock", DebugFlags.renderOpponentsBlock);
			editor.putBoolean("animatedBackground", DebugFlags.animatedBackground);
			// Stored as a string, so scheme 3 becomes "3".
			editor.putString("colorSchemeId2", "" + DebugFlags.colorSchemeId);
			// commit writes synchronously, so the values are on disc before the flag is set.
			editor.commit();

			DebugFlags.settingsSaved = true;

		}
	}

	@Override
	public final void onResume() {
		SoundPlayer player = new SoundPlayer(1);
		player.context = this;
		// At most four sounds play at once, marked as game sound effects.
		player.soundPool = new SoundPool.Builder().setMaxStreams(4)
				.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build();
		// Each loadSound pairs a key from 1 to 12 with one sound resource.
		player.soundIds = new SparseIntArray();
		player.loadSound(1, 2131755015);
		player.loadSound(2, 2131755016);
		player.loadSound(3, 2131755017);
		player.loadSound(4, 2131755018);
		player.loadSound(5, 2131755019);
		player.loadSound(6, 2131755020);
		player.loadSound(7, 2131755010);
		player.loadSound(8, 2131755013);
		player.loadSound(9, 2131755011);
		player.loadSound(10, 2131755009);
		player.loadSound(11, 2131755022);
		player.loadSound(12, 2131755012);
		soundPlayer = player;

		// A file that is missing or unreadable falls back to empty data instead of failing the
		// resume, and its stream is closed either way; the same holds for the next two files.
		try (FileInputStream in = this.openFileInput("highscore.dat")) {
			highScoreManager = new HighscoreManager(new DataStream(in));
		} catch (Exception ex) {
			highScoreManager = new HighscoreManager();
		}

		try (FileInputStream in = this.openFileInput("highscorequeue.dat")) {
			highScoreQueue = new AchievementSave(new DataStream(in));
		} catch (Exception ex) {
			highScoreQueue = new AchievementSave();
		}

		try (FileInputStream in = this.openFileInput("handicap.dat")) {
			handicapManager = new PlayerProfile(new DataStream(in));
		} catch (Exception ex) {
			handicapManager = new PlayerProfile();
		}

		// Baseline for saveHandicapData, so a resume followed by no changes doesn't rewrite
		// handicap.dat.
		lastHandicapHash = handicapManager.hashCode();

		DebugFlags.initialize(this);

		loadingView.setVisibility(View.GONE);

		// Also runs super.onResume for this activity.
		refreshSignInStatus();

		updateFullscreenFlags();
	}

	/**
	 * Tells the current fragment that sign-in progress changed if it implements LifecycleListener;
	 * other fragments are left alone.
	 */
	public final void updateCurrentFragment() {
		Fragment fragment = getCurrentFragment();

		if (fragment instanceof LifecycleListener) {
			((LifecycleListener) fragment).onSignInProgressChanged();
		}
	}

	/**
	 * Checks the session and starts a sign-in through a games sign-in client, handing the result
	 * to a ContentCommitListener of kind 3 on this activity. It also calls super.onResume, so each
	 * call runs the superclass resume.
	 */
	public final void refreshSignInStatus() {
		super.onResume();

		Log.d("BaseGameActivity", "onResume()");

		Log.d("BaseGameActivity", "refreshSignInStatus()");
		GamesSdk.checkSession();

		GamesSignInClient gamesSignInClient = GamesClients.create(GamesSdk.getAccount());
		GamesClients.create(GamesSdk.getAccount());

		ResultDispatcher resultDispatcher = (ResultDispatcher) gamesSignInClient.resultDispatcher.get();
		GamesSignInClient.signIn(gamesSignInClient.client, resultDispatcher)
				.addOnCompleteListener(new ContentCommitListener(3, this));
	}

	/**
	 * Drains the queue recursively: each call sends the head item, removes it and calls itself, so
	 * three items give four calls, the last finding the queue empty and saving it, which deletes
	 * highscorequeue.dat. Scores go to leaderboardsClient, unlocks and increments to
	 * achievementsClient. Requires highScoreQueue to be non-null. When not connected it returns
	 * with the queue untouched and unsaved; an item of unknown type stops the drain and stays at
	 * the head.
	 */
	public final void sendHighscoreQueue() {
		if (highScoreQueue.items.size() <= 0) {
			Log.d("LauncherAct", "Nothing to send, high score queue is empty");
			saveHighscoreQueue();
			return;
		}

		if (leaderboardsClient == null || achievementsClient == null) {
			Log.d("LauncherAct", "Can't send submission queue, not connected.");
			return;
		}

		ArrayList items = highScoreQueue.items;
		// The size check above guarantees a non-empty queue here, so this is the head item.
		SaveItem item = items.size() <= 0 ? null : (SaveItem) items.get(0);

		if (item instanceof HighscoreItem) {
			HighscoreItem highscoreItem = (HighscoreItem)item;
			long score = highscoreItem.score;
			String levelText = highscoreItem.name;

			Log.d("LauncherAct", "Sending score " + levelText + " - " + score);

			// The item is removed right after this call, without waiting on any result.
			leaderboardsClient.client
			.execute(new SubmitScoreRequest(levelText, score));

			ArrayList queueItems = highScoreQueue.items;
			if (queueItems.size() > 0) {
				queueItems.remove(0);
			}
			sendHighscoreQueue();
		} else if (item instanceof AchievementItem) {
			AchievementItem achievementItem = (AchievementItem)item;
			String achievementRawId = achievementItem.name;

			Log.d("LauncherAct", "Sending achivement " + achievementRawId);

			achievementsClient.client
					.execute(new LeaderboardIntentRequest(achievementRawId, 0));

			ArrayList queueItems = highScoreQueue.items;
			if (queueItems.size() > 0) {
				queueItems.remove(0);
			}
			sendHighscoreQueue();
		} else if (item instanceof IncrementalAchievementItem) {
			IncrementalAchievementItem achievementItem = (IncrementalAchievementItem)item;
			String achievementRawId = achievementItem.name;

			Log.d("LauncherAct", "Sending incremental achivement " + achievementRawId);

			Log.d("LauncherAct", "Submitting incremental achievement  item " + achievementRawId + " - " + achievementItem.steps);

			achievementsClient.client
					.execute(new SessionRequest(achievementRawId, achievementItem.steps));

			ArrayList queueItems = highScoreQueue.items;
			if (queueItems.size() > 0) {
				queueItems.remove(0);
			}
			sendHighscoreQueue();
		} else {
			Log.e("LauncherAct", "Unknown type " + item);
		}
	}

	/**
	 * Writes the queue to highscorequeue.dat when it holds items and deletes the file when it is
	 * empty, so an emptied queue leaves no file behind; does nothing while the queue is null.
	 */
	public final void saveHighscoreQueue() {
		if (highScoreQueue != null) {
			Log.d("LauncherAct", "Saving highscorequeue to disc");

			if (highScoreQueue.items.size() > 0) {
				highScoreQueue.saveToFile(this, "highscorequeue.dat");
			} else {
				Log.d("HighScoreManager", "Deleting highscorequeue.dat, no items to save");
				this.deleteFile("highscorequeue.dat");
			}
		}
	}

	/**
	 * Merges a cloud highscore list into the local one. mergeFrom's result and an equality check
	 * decide the outcome: unchanged and equal returns at once; changed, or unchanged but still
	 * unequal, saves locally (and to the cloud if allowed) and refreshes a shown
	 * LauncherFragment's list. Bytes that fail to parse, like any other exception, are logged and
	 * dropped.
	 */
	public static void handleReceivedHighscoreData(Launcher launcherActivity, byte[] data, boolean useCloud)
	{
		try{
			Log.d("LauncherAct", "Handle received cloud highscore data");

			HighscoreManager newHighscoreManager = new HighscoreManager(new DataStream(data));

			Log.d("LauncherAct", "Received list: \r\n" + newHighscoreManager.dump());

			if (launcherActivity.highScoreManager != null) {

				boolean isChanged = launcherActivity.highScoreManager.mergeFrom(newHighscoreManager);

				boolean isEqual = launcherActivity.highScoreManager.equals(newHighscoreManager);

				if (!isChanged && isEqual) {
					Log.d("LauncherAct", "Nothing changed from server data.");
					return;
				}

				if (isChanged) {
					Log.d("LauncherAct", "Something was changed from server data.");
				} else {
					Log.d("LauncherAct", "Highscore data is not equal after merging. Strange! Will resave.");
				}

				launcherActivity.saveHighscoreData(useCloud);

				Fragment fragment = launcherActivity.getCurrentFragment();

				if (fragment instanceof LauncherFragment) {
					((LauncherFragment)fragment).updateHighScoreList();
				}
			} else {
				Log.e("LauncherAct", "mHighScoreManager is null in handleReceivedHighscoreData");
			}

		} catch (Exception ex) {
			Log.e("LauncherAct", "Handle received failed.", ex);
		}
	}

	/**
	 * Writes highscore.dat whenever a list exists; the cloud write also needs sign-in, useCloud
	 * and snapshotsClient. The callback gets the serialized bytes and kind 1, the highscore kind;
	 * the handicap path uses 0.
	 */
	public final void saveHighscoreData(boolean useCloud) {

		if (highScoreManager != null) {

			Log.d("LauncherAct", "Saving highscore to disc");
			highScoreManager.saveToFile(this, "highscore.dat");

			if (!isSignedIn()) {
				return;
			}

			if (!useCloud) {
				Log.d("LauncherAct", "Not allowed to save to cloud");
				return;
			}

			if (!isSignedIn() || snapshotsClient == null) {
				Log.d("LauncherAct", "Can't save highscore list to cloud, not signed in or mSnapshotsClient is null");
				return;
			}

			Log.d("LauncherAct", "Requesting to save highscore to cloud");

			Log.d("LauncherAct", "List: \r\n" + highScoreManager.dump());

			byte[] data = highScoreManager.toBytes();

			HandicapSaveCallback saveCallback =
					new HandicapSaveCallback(this, data, 1);

			snapshotsClient.setFlag("highscore.dat", true)
					.addOnCompleteListener(saveCallback);
		}
	}

	/**
	 * Answers a snapshot conflict by handing the local highscore bytes and conflictId to a
	 * ConflictResolver of kind 1. Skips when not signed in or without snapshotsClient; expects
	 * highScoreManager to be loaded.
	 */
	public static void requestHighscoreConflictResolution(Launcher launcherActivity, String conflictId)
	{
		if (!launcherActivity.isSignedIn() || launcherActivity.snapshotsClient == null) {
			return;
		}

		Log.d("LauncherAct", "Requesting to resolve highscore conflict " + conflictId);

		byte[] data = launcherActivity.highScoreManager.toBytes();

		ConflictResolver conflictResolver =
				new ConflictResolver(launcherActivity, data, conflictId, 1);

		launcherActivity.snapshotsClient.setFlag("highscore.dat", true)
				.addOnCompleteListener(conflictResolver);
	}

	/**
	 * Same as the highscore variant, but sends the handicap bytes for handicap.dat with kind 0;
	 * expects handicapManager to be loaded.
	 */
	public static void requestHandicapConflictResolution(Launcher launcherActivity, String conflictId)
	{
		if (!launcherActivity.isSignedIn() || launcherActivity.snapshotsClient == null) {
			return;
		}

		Log.d("LauncherAct", "Requesting to resolve handicap conflict " + conflictId);

		byte[] data = launcherActivity.handicapManager.toBytes();

		ConflictResolver conflictResolver = new ConflictResolver(launcherActivity, data, conflictId, 0);

		launcherActivity.snapshotsClient.setFlag("handicap.dat", true)
				.addOnCompleteListener(conflictResolver);
	}

	/**
	 * Merges cloud handicap data into handicapManager when the two differ, and saves only when the
	 * merge changed the hash, so a merge that adds nothing causes no write. Expects
	 * handicapManager to be loaded; failures, including unparsable bytes, are logged and dropped.
	 */
	public static void handleReceivedHandicapData(Launcher launcherActivity, byte[] data, boolean useCloud) {
		try {

			Log.d("LauncherAct", "Handle received handicap data");

			PlayerProfile newHandicapManager = new PlayerProfile(new DataStream(data));

			Log.d("LauncherAct", "Received handicap data: \r\n" + newHandicapManager.describe());

			Log.d("LauncherAct", "Current handicap data: \r\n" + launcherActivity.handicapManager.describe());

			boolean isEqual = launcherActivity.handicapManager.equals(newHandicapManager);
			if (!isEqual) {
				Log.d("LauncherAct", "Data not in sync, merging");

				int oldHashCode = launcherActivity.handicapManager.hashCode();
				launcherActivity.handicapManager.mergeFrom(newHandicapManager);

				Log.d("LauncherAct", "Merged handicap data: \r\n" + launcherActivity.handicapManager.describe());

				int newHashCode = launcherActivity.handicapManager.hashCode();

				// The hash decides here, so a merged result that hashes the same as before counts
				// as unchanged.
				if (oldHashCode != newHashCode) {
					Log.d("LauncherAct", "Data changed after merging");
					launcherActivity.saveHandicapData(useCloud);
				} else {
					Log.d("LauncherAct", "Nothing changed after merging");
				}
			} else {
				Log.d("LauncherAct", "Nothing changed from server data.");
			}

		} catch (Exception ex) {
			Log.e("LauncherAct", "Handle received failed.", ex);
		}
	}

	/**
	 * Writes handicap.dat only when the hash differs from lastHandicapHash, then moves the
	 * baseline so the next call without changes returns early; an unchanged profile is not pushed
	 * to the cloud either. With useCloud and sign-in, it also sends the bytes through
	 * snapshotsClient with kind 0.
	 */
	public final void saveHandicapData(boolean useCloud) {

		if (handicapManager != null) {

			if (lastHandicapHash == handicapManager.hashCode()) {
				Log.d("LauncherAct", "Handicap manager not changed, no save needed");
				return;
			}

			Log.d("LauncherAct", "Saving handicapmanager to disc");

			handicapManager.saveToFile(this, "handicap.dat");

			lastHandicapHash = handicapManager.hashCode();

			if (!useCloud)
				return;

			if (!isSignedIn()) {
				Log.d("LauncherAct", "Can't save handicap list to cloud, not signed in");
				return;
			}

			Log.d("LauncherAct", "Requesting to save handicap list to cloud");

			Log.d("LauncherAct", "List: \r\n" + handicapManager.describe());

			byte[] data = handicapManager.toBytes();

			HandicapSaveCallback saveCallback =
					new HandicapSaveCallback(this, data, 0);

			snapshotsClient.setFlag("handicap.dat", true)
					.addOnCompleteListener(saveCallback);
		}
	}
}
