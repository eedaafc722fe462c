package listeners;

/**
 * The activity that hosts the menus and the Play Games connection (the Launcher).
 */
public interface ActivityBridge {
}
