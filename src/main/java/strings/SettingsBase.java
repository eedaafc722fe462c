/*
 * Abstract subclass of DebugFlags that adds no members of its own.
 */
package strings;

import emoji.DebugFlags;

public abstract class SettingsBase extends DebugFlags {
}
