package listeners;

/**
 * The activity that hosts the game screens and their data (the Launcher).
 */
public interface ActivityHost {
}
