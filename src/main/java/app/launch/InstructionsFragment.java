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

/**
 * Shows the instructions text split into title and body lines, followed by the close button.
 */
public class InstructionsFragment
        extends LauncherBase
        implements View.OnClickListener {
    public View closeButton;
    public String versionName = "?";
    public ViewGroup container;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initGestures();

        // Set the title.
        requireActivity().setTitle(R.string.app_name);

        View res = inflater.inflate(R.layout.fragment_game_instruction, container, false);
        this.container = (ViewGroup) res.findViewById(R.id.instruction_container);

        closeButton = res.findViewById(R.id.button_close_instruction);
        // The layout's children are removed and the close button added back at the end, so it
        // always comes after the text.
        this.container.removeAllViews();

        try {
            PackageInfo pInfo = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception ex) {
            Log.e("Instruction", "Failed to get version.", ex);
        }

        String instructions = getString(R.string.instructions);
        // Each ">" starts a new line of text; a leading "*" makes that line a title and is
        // removed.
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

        return res;
    }

    public final void addTextLine(String text, boolean title) {
        TextView t = new TextView(requireActivity());

        if (title) {
            t.setTextAppearance(R.style.title20);
        } else {
            t.setTextAppearance(R.style.subtext);
        }

        // "{Version}" becomes the app version, or "?" if it could not be read, and "#" becomes a
        // bullet.
        text = text.replace("{Version}", versionName);
        text = text.replace("#", "\u2022");
        t.setText(text);

        container.addView(t);

        // Only lines starting with "Bonus" after replacement get a click handler.
        if(text.startsWith("Bonus")) {
            t.setOnClickListener(new ViewClickListener(6, this));
        }
    }

    @Override
    public final void onClick(View src) {
        if (src == closeButton) {
            navigator.goBack();
        }
    }
}
