package app.lobby;

/**
 * The two ways to reach the other player; mode is the int RalveLorWindow keeps (1 Wi-Fi, 2
 * Bluetooth).
 */
public enum Medium {
    /**
     * ordinal() is 0 and 1, so the stored value must come from mode.
     */
    Wifi(1),
    Bluetooth(2);

    public final int mode;

    Medium(int mode) {
        this.mode = mode;
    }
}
