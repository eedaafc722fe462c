/*
 * Builds the instructions screen from a single string resource, which is split on '>' into pieces
 * that each become a TextView in the container. A piece starting with '*' is shown in the title
 * style with the '*' removed, and any other piece uses the subtext style. Before display,
 * "{Version}" is replaced with the app's version name and '#' with a bullet. The close button is
 * moved to the end of the list and navigates back when tapped.
 */
package app.launch;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ralvelor.ViewClickListener;

import com.zallalio.games.pipix.R;

public class InstructionsFragment
        extends LauncherBase
        implements View.OnClickListener {
    public View closeButton;
    /**
     * Stays "?" when the version lookup fails, so "{Version}" then shows as "?".
     */
    public String versionName = "?";
    public ViewGroup container;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initGestures();

        // Set the title.
        requireActivity().setTitle(R.string.app_name);

        View root = inflater.inflate(R.layout.fragment_game_instruction, container, false);
        this.container = (ViewGroup) root.findViewById(R.id.instruction_container);

        // The close button is looked up before the container is emptied, so it can be added back
        // after the text lines and end up last.
        closeButton = root.findViewById(R.id.button_close_instruction);
        this.container.removeAllViews();

        // This must run before the lines are built, because addTextLine reads versionName when it
        // substitutes "{Version}".
        try {
            PackageInfo packageInfo = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception ex) {
            Log.e("Instruction", "Failed to get version.", ex);
        }

        String instructions = getString(R.string.instructions);
        // For example, "*How to play>#Tap a tile" splits into "*How to play", which becomes a
        // title "How to play", and "#Tap a tile", which becomes body text "• Tap a tile".
        String[] textParts = instructions.split(">");

        for (String s : textParts) {
            if (s.startsWith("*")) {
                addTextLine(s.substring(1), true);
            } else {
                addTextLine(s, false);
            }
        }

        this.container.addView(closeButton);

        // Add buttons listeners.
        closeButton.setOnClickListener(this);

        return root;
    }

    /**
     * Appends one styled line to the container, so lines appear in call order. It relies on
     * container and versionName already being set by createView.
     */
    public final void addTextLine(String text, boolean title) {
        TextView line = new TextView(requireActivity());

        if (title) {
            line.setTextAppearance(R.style.title20);
        } else {
            line.setTextAppearance(R.style.subtext);
        }

        text = text.replace("{Version}", versionName);
        text = text.replace("#", "\u2022");
        line.setText(text);

        container.addView(line);

        // The check runs on the substituted text, so only a line that begins with "Bonus" after
        // replacement becomes clickable.
        if(text.startsWith("Bonus")) {
            line.setOnClickListener(new ViewClickListener(6, this));
        }
    }

    @Override
    public final void onClick(View src) {
        if (src == closeButton) {
            navigator.navigateBack();
        }
    }
}
