package app.game;

import app.io.DataStream;

public final class AchievementState {
    public int shuffles;
    public int kisses;
    public int snakes;
    public int minBonusScore;
    public boolean cleanedMap;
    public boolean elegantRescue;
    public boolean mediumExplosion;
    public boolean largeExplosion;
    public boolean triple;
    public boolean tripleSolid;
    public boolean quadruple;
    public boolean quadrupleSolid;
    public boolean quintuple;
    public boolean quintupleSolid;

    /**
     * Writes the four ints in the order shuffles, minBonusScore, kisses, snakes, which is not field order,
     * then the ten flags; a reader must use this exact order.
     */
    public final synchronized void writeTo(DataStream stream) {
        stream.writeInt(this.shuffles);
        stream.writeInt(this.minBonusScore);
        stream.writeInt(this.kisses);
        stream.writeInt(this.snakes);
        stream.writeBoolean(this.cleanedMap);
        stream.writeBoolean(this.elegantRescue);
        stream.writeBoolean(this.mediumExplosion);
        stream.writeBoolean(this.largeExplosion);
        stream.writeBoolean(this.triple);
        stream.writeBoolean(this.tripleSolid);
        stream.writeBoolean(this.quadruple);
        stream.writeBoolean(this.quadrupleSolid);
        stream.writeBoolean(this.quintuple);
        stream.writeBoolean(this.quintupleSolid);
    }
}
