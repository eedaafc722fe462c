package app.game2;

import android.widget.CompoundButton;

import emoji.DebugFlags;

public final class CheckListener implements CompoundButton.OnCheckedChangeListener {
	public final int index;
	public final HudView owner;

	public CheckListener(HudView hudView, int id) {
		this.index = id;
		this.owner = hudView;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Index 0 toggles the fps setting; any other index toggles vibrate and vibrates 80 ms
		// (when on).
		switch (index) {
    	default: {
    		GameFragment host = owner.fragment;
            // The settings are marked unsaved only when the value actually changes.
            if (DebugFlags.vibrate != isChecked) {
    	        DebugFlags.vibrate = isChecked;
            	DebugFlags.settingsSaved = false;
            }
            host.clearCheckBoxTexts();
			host.engine.vibrator.vibrate(80L);
    	}
        break;
    	case 0: {
            if (DebugFlags.fps != isChecked) {
            	DebugFlags.settingsSaved = false;
            	DebugFlags.fps = isChecked;
            }
            owner.fragment.clearCheckBoxTexts();
    	}
        break;
    }
    }
}
