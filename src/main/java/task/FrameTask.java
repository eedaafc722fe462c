package task;

import androidx.fragment.app.Fragment;

import app.game.Board;
import app.launch.LauncherFragment;

/**
 * Runs on the UI thread after the carousel turned to another level: the menu takes the level as
 * its map, shows its name and its highscores.
 */
public final class FrameTask implements Runnable {
    public final int index;
    public final int kind;
    public final Fragment host;

    public FrameTask(int index, int kind, Fragment host) {
        this.index = index;
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void run() {
        // By the time this runs the host may be another fragment or have no view; then nothing
        // changes.
        if (!(host instanceof LauncherFragment) || host.getView() == null) {
            return;
        }
        LauncherFragment fragment = (LauncherFragment) host;
        fragment.mapIndex = index;
        Board board = fragment.carousel.currentTileSlot();
        // With no board in the current slot the previous name stays shown.
        if (board != null) {
            fragment.mapNameText.setText(board.levelName);
        }
        fragment.updateHighScoreList();
    }
}
