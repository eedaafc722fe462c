package app.data;

import app.achievement.AchievementBuffer;

/**
 * Wraps one AchievementBuffer, exposed as options.
 */
public final class ValueHolder {
    public final AchievementBuffer options;

    public ValueHolder(AchievementBuffer achievementBuffer) {
        this.options = achievementBuffer;
    }
}
