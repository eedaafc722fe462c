/*
 * Holds one process-wide instance whose volatile initialized flag starts false and whose writes
 * are visible across threads.
 */
package app.achievement.service;

public final class SharedFlags
{
    public static final SharedFlags INSTANCE;
    public volatile boolean initialized;

    static 
    {
        SharedFlags sharedflags = new SharedFlags();
        sharedflags.initialized = false;
        INSTANCE = sharedflags;
    }
}
