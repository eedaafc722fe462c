package app.ralvelor;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.lobby.NetworkConnection;

public class DualComFragment extends Fragment {

    public NetworkConnection connection = null;

    public boolean autoDestroy = false;

    @Override
    public final void E(Bundle savedInstanceState) {
        super.E(savedInstanceState);

        // l is read as the fragment's arguments bundle. Without the key, autoDestroy stays false.
        if (l != null) {
            if (l.containsKey("autoDestroy")) {
                autoDestroy = l.getBoolean("autoDestroy", false);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public final void K() {
        // The flag is set here as the base lifecycle call would have done.
        this.I_3 = true;
        Log.d("DualComFragment", "onPause");

        // With autoDestroy, pausing stops the connection and removes the fragment.
        if (autoDestroy) {
            Log.d("DualComFragment", "Autodestroying");
            destroyFragment();
        }
    }

    @Override
    public final void L() {
        this.I_3 = true;
        Log.d("DualComFragment", "onResume");
    }

    /**
     * Stops and drops the connection first, then removes this fragment if it is still attached.
     */
    public final void destroyFragment() {
        if (connection != null) {
            connection.stop();
            connection = null;
        }

        if (y()) {
            FragmentManager supportFragmentManager = s();
            Log.w("DualComFragment", "Deleting fragment");
            BackStackRecord transaction = new BackStackRecord(supportFragmentManager);
            transaction.g(this);
            // The false argument follows the transaction's own commit call.
            transaction.d(false);
        } else {
            Log.w("DualComFragment", "Can't delete fragment, already deleted?");
        }
    }

}
