/*
 * Keeps the result of a finished game. onCreate reads mapid from the arguments and restores score
 * from saved state, and onSaveInstanceState stores score again. A score of -1 means no result has
 * been recorded yet.
 */
package app.game2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class GameDataFragment extends Fragment {
    public String mapId = null;
    public int score = -1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if(bundle != null) {
            mapId = bundle.getString("mapid");
        }
        if (savedInstanceState != null) {
            // Restores the score saved by onSaveInstanceState, so a recreated fragment keeps the last result.
            score = savedInstanceState.getInt("score");
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putInt("score", score);
    }
}
