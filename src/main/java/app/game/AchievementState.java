package app.game;

import app.io.ToStringHelper;

public final class AchievementState {
    public int pieces;
    public int turns;
    public int starts;
    public int ends;
    public boolean finished;
    public boolean started;
    public boolean paused;
    public boolean won;
    public boolean locked;
    public boolean muted;
    public boolean hidden;
    public boolean enabled;
    public boolean dirty;
    public boolean flagged;

    /**
     * Writes the four ints in the order pieces, ends, turns, starts, which is not field order,
     * then the ten flags; a reader must use this exact order.
     */
    public final synchronized void writeTo(ToStringHelper stream) {
        stream.writeInt(this.pieces);
        stream.writeInt(this.ends);
        stream.writeInt(this.turns);
        stream.writeInt(this.starts);
        stream.writeBoolean(this.finished);
        stream.writeBoolean(this.started);
        stream.writeBoolean(this.paused);
        stream.writeBoolean(this.won);
        stream.writeBoolean(this.locked);
        stream.writeBoolean(this.muted);
        stream.writeBoolean(this.hidden);
        stream.writeBoolean(this.enabled);
        stream.writeBoolean(this.dirty);
        stream.writeBoolean(this.flagged);
    }
}
