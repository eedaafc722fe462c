/*
 * Immutable score value holding the raw number, its formatted text, a tag and whether it is a new
 * best, printed with labels through ToStringHelper.
 */
package app.score;

import app.util.ToStringHelper;

public final class ScoreResult {
    public final long rawScore;
    public final String formattedScore;
    public final String scoreTag;
    public final boolean newBest;

    public ScoreResult(long rawScore, String formattedScore, String scoreTag, boolean newBest) {
        this.rawScore = rawScore;
        this.formattedScore = formattedScore;
        this.scoreTag = scoreTag;
        this.newBest = newBest;
    }

    public final String toString() {
        // Each add call takes the value first and its label second.
        final ToStringHelper toStringHelper = new ToStringHelper(this);
        toStringHelper.add(rawScore, "RawScore");
        toStringHelper.add(formattedScore, "FormattedScore");
        toStringHelper.add(scoreTag, "ScoreTag");
        toStringHelper.add(newBest, "NewBest");
        return toStringHelper.toString();
    }
}
