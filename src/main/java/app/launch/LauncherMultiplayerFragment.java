/*
 * Runs the multiplayer launcher screen, where a ViewAnimator slides between a pick page, an online
 * page and a local page. The integer mode (1, 2 or 3) records which page is showing and survives
 * recreation as a saved string. createView inflates the layout, finds each page's real child
 * index, restores the mode and shows it. onResume refills the player name, refreshes the connect
 * and online buttons, and falls back from the online page when signed out. The Bluetooth and Wi-Fi
 * buttons go through startSession, which checks the name and permissions before passing medium and
 * name to RalveLorFragment, while onPause writes a changed name back into the host's
 * PlayerProfile.
 */
package app.launch;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.lobby.RalveLorFragment;
import app.profile.PlayerProfile;
import options.OptionsFragment;
import com.zallalio.games.pipix.R;
import com.zallalio.games.pipix.launch.Launcher;
import java.util.Date;
import listeners.ActivityBridge;
import listeners.ActivityHost;
import listeners.BooleanCheck;
import listeners.LifecycleListener;

public class LauncherMultiplayerFragment extends LauncherBase implements View.OnClickListener, TextView.OnEditorActionListener, BooleanCheck, LifecycleListener {
    /**
     * Page selector: 1 is pick, 2 is online, 3 is local; onSaveInstanceState and createView
     * convert these to and from "PickMode", "OnlineGame" and "LocalGame".
     */
    public int mode = 1;
    public ViewAnimator pageAnimator;
    /**
     * These defaults assume the layout order; createView overwrites them by matching each animator
     * child against the three page views.
     */
    public int pickPageIndex = 0;
    public int onlinePageIndex = 1;
    public int localPageIndex = 2;
    /**
     * Both host fields hold the same activity cast to two interfaces and are set in createView;
     * several methods also cast them to Launcher, so the host activity must be one.
     */
    public ActivityHost gameHost;
    public ActivityBridge launcherHost;

    public EditText nameField;
    public View wifiButton;
    public View bluetoothButton;
    public View unavailableNotice;
    public View localButton;
    public View onlineButton;
    public View helpButton;
    public View settingsButton;
    public View backButton;

    /**
     * A granted permission retries the Bluetooth session, which then asks for the next missing
     * one; a refusal stops there.
     */
    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            permitted -> {
                if (permitted) {
                    this.startSession(true);
                }
            }
    );

    @Override
    public final void onPause() {
        super.onPause();

        // Trimming makes a whitespace-only name count as empty, which leaves the profile untouched
        // and skips the save.
        String newName = nameField.getText().toString().trim();

        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameField.getWindowToken(), 0);

        if (newName.length() > 0) {
            PlayerProfile profile = ((Launcher) gameHost).handicapManager;
            // lastModified changes only when the name really differs, but the profile is saved
            // whenever the field holds a non-empty name.
            if(!profile.name.equals(newName)) {
                profile.name = newName;
                profile.lastModified = new Date().getTime();
            }

            ((Launcher) gameHost).saveHandicapData(true);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        PlayerProfile profile = ((Launcher) gameHost).handicapManager;
        String currentName = profile.name;
        // An empty stored name leaves the field's current text in place.
        if (currentName.length() > 0) {
           nameField.setText(currentName);
        }

        updateConnectButtons();

        updateOnlineAvailability();
        // Sign-in can lapse while the screen is paused, so the online page is swapped for the pick
        // page rather than shown with its button disabled.
        if (mode == 2 && !((Launcher) launcherHost).isSignedIn()) {
            showPage(1);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        String modeString;
        // The default branch is reached only when mode lies outside 1 to 3.
        switch (mode) {
            case 1:
                modeString = "PickMode";
                break;
            case 2:
                modeString = "OnlineGame";
                break;
            case 3:
                modeString = "LocalGame";
                break;
            default:
                throw null;
        }

        savedInstanceState.putString("mode", modeString);
    }

    @Override
    public final boolean allowBack() {
        // The keyboard is closed before leaving, and back is never blocked.
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameField.getWindowToken(), 0);

        return true;
    }

    @Override
    public final void onSignInProgressChanged() {

    }

    @Override
    public final void onSignedInChanged() {
        updateOnlineAvailability();
    }

    /**
     * Moves horizontally by fractions of the parent's width over 500 ms with acceleration: (-1, 0)
     * enters from one full width to the left, and (0, 1) leaves one full width to the right.
     */
    public static TranslateAnimation createSlideAnimation(float fromX, float toX) {
        TranslateAnimation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, 0.f,
                Animation.RELATIVE_TO_PARENT, 0.f);
        slide.setDuration(500);
        slide.setInterpolator(new AccelerateInterpolator());
        return slide;
    }

    public final void showPage(int newMode) {
        updateOnlineAvailability();

        mode = newMode;

        TranslateAnimation inAnimation;
        TranslateAnimation outAnimation;
        int pageIndex = -1;

        // Going back to pick slides the new page in from the left and the old one out to the
        // right, and online or local uses the opposite direction, so the pick page reads as
        // sitting left of the others.
        if (mode == 1) {
            inAnimation = createSlideAnimation(-1.f, 0.f);
            outAnimation = createSlideAnimation(0.f, 1.f);
            pageIndex = pickPageIndex;
        } else {
            inAnimation = createSlideAnimation(1.f, 0.f);
            outAnimation = createSlideAnimation(0.f, -1.f);
            if (mode == 2) {
                pageIndex = onlinePageIndex;
            } else {
                pageIndex = localPageIndex;
            }
        }

        if(pageIndex >= 0) {
            inAnimation.setDuration(500);
            outAnimation.setDuration(500);
            pageAnimator.setInAnimation(inAnimation);
            pageAnimator.setOutAnimation(outAnimation);
            pageAnimator.setDisplayedChild(pageIndex);
        }
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        initGestures();

        launcherHost = (ActivityBridge)requireActivity();
        gameHost = (ActivityHost)requireActivity();

        requireActivity().setTitle(R.string.app_name_game_play);
        View root;
        root = inflater.inflate(R.layout.launcher_frag_multiplayer, container, false);

        unavailableNotice = root.findViewById(R.id.unavailableNotice);
        localButton = root.findViewById(R.id.mm_button_local);
        onlineButton = root.findViewById(R.id.mm_button_online);

        helpButton = root.findViewById(2131296273);
        settingsButton = root.findViewById(2131296272);
        backButton = root.findViewById(2131296271);

        bluetoothButton = root.findViewById(R.id.mm_bluetooth);
        wifiButton = root.findViewById(R.id.mm_wifi);
        pageAnimator = root.findViewById(R.id.launcherPageAnimator);

        // Sub page 1 - Pick mode
        View pickMode = root.findViewById(R.id.pickMode);

        // Sub page 2 - Online game
        View onlineGame = root.findViewById(R.id.onlineGame);

        // Sub page 3 - Local game
        View localGame = root.findViewById(R.id.localGame);

        // Without Bluetooth hardware, the button starts disabled, and updateConnectButtons keeps it
        // so.
        if(!requireContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            bluetoothButton.setEnabled(false);
        }

        View child;
        // The animator needs at least three children, because getChildAt returns null past its
        // count and setVisibility would then throw.
        for (int i = 0; i < 3; i++) {
            child = pageAnimator.getChildAt(i);

            // Every page is made visible here, and the ViewAnimator then decides which one is
            // displayed.
            child.setVisibility(View.VISIBLE);

            if (child == pickMode) {
                pickPageIndex = i;
            }

            if (child == onlineGame) {
                onlinePageIndex = i;
            }

            if (child == localGame) {
                localPageIndex = i;
            }
        }

        nameField = root.findViewById(R.id.name_field);
        nameField.setOnEditorActionListener(this);
        nameField.addTextChangedListener(new NameWatcher(this));

        localButton.setOnClickListener(this);
        onlineButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        bluetoothButton.setOnClickListener(this);
        wifiButton.setOnClickListener(this);

        // Mode is restored only on recreation: a missing "mode" entry throws NullPointerException
        // and an unknown string throws IllegalArgumentException.
        if (savedInstanceState != null) {
            String modeString = savedInstanceState.getString("mode");
            if (modeString == null) {
                throw new NullPointerException("Name is null");
            }
            switch (modeString) {
                case "PickMode":
                    mode = 1;
                    break;
                case "OnlineGame":
                    mode = 2;
                    break;
                case "LocalGame":
                    mode = 3;
                    break;
                default:
                    throw new IllegalArgumentException("No enum constant com.zallalio.games.pipix.launch.LauncherMultiplayerFragment.Mode."
                            .concat(modeString));
            }
            // Same rule as onResume: a restored online page without sign-in starts on the pick
            // page instead.
            if (mode == 2 && !((Launcher) launcherHost).isSignedIn()) {
                mode = 1;
            }
        }

        showPage(mode);

        // These slower 2000 ms pick-direction slides replace the ones set by the first showPage,
        // and every later showPage installs its own 500 ms pair before switching pages.
        TranslateAnimation inAnimation = createSlideAnimation(-1.f, 0.f);
        inAnimation.setDuration(2000);
        TranslateAnimation outAnimation = createSlideAnimation(0.f, 1.f);
        outAnimation.setDuration(2000);
        pageAnimator.setInAnimation(inAnimation);
        pageAnimator.setOutAnimation(outAnimation);

        // Called again after showPage so the notice and the online button reflect the sign-in
        // state once the view is ready.
        updateOnlineAvailability();

        return root;
    }

    public final void startSession(boolean bluetooth) {
        String playerName = nameField.getText().toString().trim();

        // An empty name returns silently, a case the connect buttons normally rule out by staying
        // disabled.
        if (playerName.length() <= 0) {
            return;
        }

        // From Android 12 (API S), Bluetooth needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT granted at
        // runtime; older versions and Wi-Fi sessions skip this check.
        if(bluetooth && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String[] permissionList = new String[] {
                    android.Manifest.permission.BLUETOOTH_SCAN,
                    android.Manifest.permission.BLUETOOTH_CONNECT,
            };

            // Only the first missing permission is requested before returning. With neither
            // granted, SCAN is asked first, the grant reruns startSession, CONNECT is asked next,
            // and the second grant lets the session start.
            for(String permission : permissionList) {
                if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionLauncher.launch(permission);
                    return;
                }
            }
        }

        Bundle args = new Bundle();
        String medium;
        if (bluetooth) {
            medium = "Bluetooth";
        } else {
            medium = "Wifi";
        }

        // The next fragment receives the medium as "Bluetooth" or "Wifi" and the trimmed name
        // under "playerName".
        args.putString("medium", medium);
        args.putString("playerName", playerName);

        Fragment connectFragment = new RalveLorFragment();
        connectFragment.setArguments(args);
        navigator.navigateTo(connectFragment, true);
    }

    public final void updateOnlineAvailability() {
        // Without Play services the notice is hidden and online play is disabled. If signed in,
        // the notice is hidden and the button enabled. Otherwise the notice is shown and the
        // button disabled.
        if(!checkPlayServices()) {
            unavailableNotice.setVisibility(View.GONE);
            onlineButton.setEnabled(false);
            return;
        }

        if(((Launcher) launcherHost).isSignedIn()) {
            unavailableNotice.setVisibility(View.GONE);
            onlineButton.setEnabled(true);
            return;
        }

        unavailableNotice.setVisibility(View.VISIBLE);
        onlineButton.setEnabled(false);
    }

    public final void updateConnectButtons() {
        // Both connect buttons follow the trimmed name, which matches the empty-name check in
        // startSession; Bluetooth also needs the hardware.
        boolean enabled = !nameField.getText().toString().trim().isEmpty();
        bluetoothButton.setEnabled(enabled && requireContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH));
        wifiButton.setEnabled(enabled);
    }

    @Override
    public final void onClick(View view) {
        // Local and online switch pages inside this fragment, back returns to the pick page, and
        // help and settings navigate to other fragments.
        if (view == localButton) {
           showPage(3);
        } else if (view == onlineButton) {
            showPage(2);
        } else if (view == bluetoothButton) {
            startSession(true);
        } else if (view == wifiButton) {
            startSession(false);
        } else if (view == backButton) {
            showPage(1);
        } else if (view == helpButton) {
            navigator.navigateTo(new InstructionsFragment(), false);
        } else if (view == settingsButton) {
            navigator.navigateTo(new OptionsFragment(), false);
        }
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent key) {
        // Returning false leaves the event unconsumed, so the editor's default action still runs
        // after the buttons are refreshed.
        if (view == nameField) {
            updateConnectButtons();
        }

        return false;
    }
}
