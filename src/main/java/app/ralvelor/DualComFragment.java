/*
 * A fragment with no view that holds an optional NetworkConnection. When the autoDestroy argument
 * is true, each onPause closes the connection and removes the fragment. destroyFragment can be
 * called more than once: the connection is closed once, and removal happens only while the
 * fragment is still added.
 */
package app.ralvelor;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.lobby.NetworkConnection;

public class DualComFragment extends Fragment {

    public NetworkConnection connection = null;

    public boolean autoDestroy = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the key, autoDestroy stays false.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("autoDestroy")) {
                autoDestroy = args.getBoolean("autoDestroy", false);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null gives the fragment no UI.
        return null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        Log.d("DualComFragment", "onPause");

        if (autoDestroy) {
            Log.d("DualComFragment", "Autodestroying");
            // This runs on every pause, so an auto-destroy fragment never survives going into the
            // background.
            destroyFragment();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.d("DualComFragment", "onResume");
    }

    public final void destroyFragment() {
        // Nulling after close means a repeated call skips the close.
        if (connection != null) {
            connection.close();
            connection = null;
        }

        // When the fragment is not added, getParentFragmentManager would throw
        // IllegalStateException, so that case is only logged.
        if (isAdded()) {
            FragmentManager supportFragmentManager = getParentFragmentManager();
            Log.w("DualComFragment", "Deleting fragment");
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.remove(this);
            // commit schedules the removal instead of running it at once.
            transaction.commit();
        } else {
            Log.w("DualComFragment", "Can't delete fragment, already deleted?");
        }
    }

}
