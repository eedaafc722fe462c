/*
 * Immutable holder whose only field is set once in the constructor, as given, without a null
 * check.
 */
package app.data;

import app.achievement.AchievementBuffer;

/**
 * Wraps one AchievementBuffer.
 */
public final class ValueHolder {
    public final AchievementBuffer buffer;

    public ValueHolder(AchievementBuffer achievementBuffer) {
        this.buffer = achievementBuffer;
    }
}
