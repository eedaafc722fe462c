// Stand-in for Google Play services: the screen that the leaderboard and achievements requests
// open; it shows nothing.
package com.google.android.gms.games.internal.v2.appshortcuts;

import android.app.Activity;

public final class PlayGamesAppShortcutsActivity extends Activity {
}
