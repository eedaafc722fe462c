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
		// Index 0 toggles the debug overlay; any other index toggles fullscreen and schedules an
		// update 80 ms later.
		switch (index) {
    	default: {
    		GameFragment host = owner.fragment;
            // The restart flag is cleared only when the value actually changes.
            if (DebugFlags.fullscreen != isChecked) {
    	        DebugFlags.fullscreen = isChecked;
            	DebugFlags.needsRestart = false;
            }
            host.clearCheckBoxTexts();
			host.gameState2.updater.schedule(80L);
    	}
        break;
    	case 0: {
            if (DebugFlags.debugOverlay != isChecked) {
            	DebugFlags.needsRestart = false;
            	DebugFlags.debugOverlay = isChecked;
            }
            owner.fragment.clearCheckBoxTexts();
    	}
        break;
    }
    }
}
