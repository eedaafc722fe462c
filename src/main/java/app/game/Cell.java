/*
 * Models one board cell: its kind, open sides, spin animation, color fade, glow and per-status
 * side levels. randomize() or setTypeAndRotate() set the kind and open sides, and rotate() turns
 * the sides at once and queues a spin. tick() advances the spin, cooldown, color fade, glow and
 * side levels by one step per call. writeTo() and readFrom() store and restore the same fields in
 * one fixed order, so the two must change together.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import config.GameModePreferences;
import app.rules.Rng;
import app.graphics.ColorPalette;
import app.io.DataStream;
import app.rules.BlockTypes;

public final class Cell {
    public boolean animating = false;
    public int animEnd;
    public float speed;
    public int animStart = 0;
    public int column;
    public boolean[] sides = new boolean[4];
    /**
     * One level from 0 to 12 per index; updateSideStates() raises the index picked by groupStatus
     * and lowers the rest, and status 1 picks index 0, matching this start.
     */
    public final byte[] sideStates = {12, 0, 0, 0};
    public int cooldown = 0;
    /**
     * Angle in 24 steps per full turn, 6 per quarter turn; tick() keeps it in 0 to 23 while
     * animating.
     */
    public int rotation = 0;
    public boolean locked = false;
    public byte level = 0;
    public final CellAnimation animation = new CellAnimation();
    public byte glow = 0;
    /**
     * Holds the last value from ColorPalette.colorOf seen by tick(), used to spot a change of
     * color.
     */
    public int lastLevel;
    public int groupStatus = 1;
    public int type = 2;
    public boolean visible = true;
    /**
     * First seven entries of BlockTypes.sideMaskTable, copied once at class load; randomize()
     * indexes it in step with board.typeCounts.
     */
    public static final int[] sideMasks;
    public int row;

    static {
        int[] masks = new int[7];
        System.arraycopy(BlockTypes.sideMaskTable, 0, masks, 0, 7);
        sideMasks = masks;
    }

    // Position of the given value in sideMasks, or 0 when it is not there.
    public static int indexOf(int value) {
        for (int index = 0; index < sideMasks.length; index++) {
            if (sideMasks[index] == value) {
                return index;
            }
        }
        return 0;
    }

    /**
     * Weighted pick where index i wins with chance typeCounts[i]/sum. With counts 2, 0, 3 and the
     * rest 0, sum is 5 and the draw r is 0 to 4. Index 0 leaves remaining 3 and takes r of 3 or 4,
     * and index 2 leaves 0 and takes r of 0 to 2.
     */
    public final void randomize(Board board) {
        Random random = Rng.gameRandom;
        int[] counts = board.typeCounts;
        int chosen = 0;
        int sum = 0;
        for (int count : counts) {
            sum += count;
        }
        // Random.nextInt throws IllegalArgumentException unless sum is positive, so at least one
        // count must be above zero.
        int nextInt = random.nextInt(sum);
        int[] typeCounts = board.typeCounts;
        int remaining = 0;
        for (int count : typeCounts) {
            remaining += count;
        }
        int index = 0;
        int[] masks;
        while (true) {
            masks = sideMasks;
            if (index >= masks.length) {
                break;
            }
            // index runs up to 6, so typeCounts needs at least as many entries as sideMasks.
            int count = typeCounts[index];
            if (count != 0) {
                remaining -= count;
                if (nextInt >= remaining) {
                    chosen = index;
                    break;
                }
            }
            index++;
        }
        // The stored type is the mask value at the chosen index, not the index itself, and it
        // starts at a random quarter turn from 0 to 3.
        setTypeAndRotate(masks[chosen], Rng.gameRandom.nextInt(4));
        if (this.type == 1) {
            // Gives a level from 1 to colorCount inclusive; other types keep their level.
            this.level = (byte) (Rng.gameRandom.nextInt(board.colorCount) + 1);
        }
        updateColor();
    }

    /**
     * Turns the open sides at once and leaves the visual catch-up to tick(). A call mid-spin
     * pushes the target another quarter on, so three quick calls from rest end at 18, which tick()
     * reaches by stepping back 6.
     */
    public final void rotate() {
        int blockType = this.type;
        if (blockType == 6 || this.locked) {
            return;
        }
        if (this.animating) {
            int end = (this.animEnd + 6) % 24;
            this.animEnd = end;
            if (blockType == 3) {
                // A type 3 cell looks the same after a half turn, so its target wraps at 12: two
                // quick calls give a target of 0, and from a start of 3 tick() steps back through
                // 2, 1, 0.
                this.animEnd = end % 12;
            }
        } else {
            this.animating = true;
            this.animStart = 0;
            this.animEnd = 6;
        }
        boolean last = this.sides[3];
        // Walks from index 3 down so each flag is read before it is overwritten;
        // {true,false,false,false} becomes {false,true,false,false}.
        for (int i = 3; i > 0; i--) {
            boolean[] open = this.sides;
            open[i] = open[i - 1];
        }
        this.sides[0] = last;
    }

    /**
     * Clears the sides, opens them by BlockTypes.shapeOf, then applies the given number of quarter
     * turns with no animation.
     */
    public final void setTypeAndRotate(int type, int turns) {
        this.type = type;
        this.sides = new boolean[]{false, false, false, false};
        updateColor();
        int shape = BlockTypes.shapeOf(this.type);
        // Shapes 0 and 1 open only side 0, 2 opens opposite sides 0 and 2, 3 neighbors 0 and 1, 4
        // three sides, 5 all four, and any other shape none.
        if (shape != 0) {
            if (shape != 1) {
                if (shape == 2) {
                    boolean[] open = this.sides;
                    open[0] = true;
                    open[2] = true;
                } else if (shape == 3) {
                    boolean[] open = this.sides;
                    open[0] = true;
                    open[1] = true;
                } else if (shape == 4) {
                    boolean[] open = this.sides;
                    open[0] = true;
                    open[1] = true;
                    open[3] = true;
                } else if (shape == 5) {
                    boolean[] open = this.sides;
                    open[0] = true;
                    open[1] = true;
                    open[2] = true;
                    open[3] = true;
                }
            } else {
                this.sides[0] = true;
            }
        } else {
            this.sides[0] = true;
        }
        for (int i = 0; i < turns; i++) {
            rotate();
            // rotation moves by 6 even when rotate() returned early for type 6 or a locked cell,
            // which leaves sides unturned; it is not wrapped to 0 to 23 here.
            this.rotation += 6;
        }
        this.animating = false;
    }

    /**
     * Order matters: a color change found here sets elapsed to 12, and the countdown further down
     * takes it to 11 in the same call.
     */
    public final void tick() {
        boolean wasAnimating = this.animating;
        int remainingCooldown = this.cooldown;
        if (remainingCooldown > 0) {
            this.cooldown = remainingCooldown - 1;
        }
        if (wasAnimating) {
            int end = this.animEnd;
            int start = this.animStart;
            // Goes backward when forward would take more than 12 steps or the target lies behind
            // the start; with start 0 and end 18 it steps through 23 down to 18 in 6 ticks.
            if (end - start > 12 || end < start) {
                this.animStart = (start + 23) % 24;
                this.rotation = (this.rotation + 23) % 24;
            } else {
                this.animStart = (start + 1) % 24;
                this.rotation = (this.rotation + 1) % 24;
            }
            if (this.animStart == end) {
                this.animating = false;
            }
        }
        int color = ColorPalette.colorOf(this.level);
        int previous = this.lastLevel;
        CellAnimation cellAnimation = this.animation;
        // A new color starts a 12-tick fade from the color shown right now, so a change mid-fade
        // carries on without a jump.
        if (previous != color) {
            this.lastLevel = color;
            cellAnimation.startColor = cellAnimation.blend();
            cellAnimation.endColor = color;
            cellAnimation.duration = 12;
            cellAnimation.elapsed = 12;
        }
        if (this.locked) {
            this.glow = (byte) 25;
        } else if (this.groupStatus == 1) {
            byte currentGlow = this.glow;
            if (currentGlow > 0) {
                this.glow = (byte) (currentGlow - 1);
            }
        } else {
            byte currentGlow = this.glow;
            if (currentGlow < 25) {
                this.glow = (byte) (currentGlow + 1);
            }
        }
        int elapsed = cellAnimation.elapsed;
        if (elapsed > 0) {
            cellAnimation.elapsed = elapsed - 1;
        }
        updateSideStates();
    }

    /**
     * For type 1 only, this jumps straight to the new color: duration and elapsed become 0, so
     * blend() returns endColor. lastLevel is left as it is, so the next tick() still sees a change
     * and starts a 12-tick fade whose start and end colors are equal.
     */
    public final void updateColor() {
        if (this.type == 1) {
            int color = ColorPalette.colorOf(this.level);
            CellAnimation cellAnimation = this.animation;
            cellAnimation.startColor = cellAnimation.blend();
            cellAnimation.endColor = color;
            cellAnimation.duration = 0;
            cellAnimation.elapsed = 0;
            if (this.locked) {
                this.glow = (byte) 25;
            }
        }
    }

    /**
     * Status 2 targets index 1, statuses 4 and 5 target index 2, and all others index 0. Index 3
     * is never a target and can only fall. Each call moves a level one step, so going from 0 to 12
     * takes 12 calls.
     */
    public final void updateSideStates() {
        int status = this.groupStatus;
        byte target = 2;
        if (status == 2) {
            target = 1;
        } else if (status != 5 && status != 4) {
            target = 0;
        }
        int i = 0;
        while (true) {
            byte current = (byte) i;
            if (current >= 4) {
                return;
            }
            if (i == target) {
                byte[] states = this.sideStates;
                byte state = states[i];
                if (state < 12) {
                    states[i] = (byte) (state + 1);
                }
            } else {
                byte[] states = this.sideStates;
                byte state = states[i];
                if (state > 0) {
                    states[i] = (byte) (state - 1);
                }
            }
            i = current + 1;
        }
    }

    /**
     * readFrom() expects exactly this order. Types 1 to 7 and statuses 1 to 5 are written as
     * names, and any other value throws NullPointerException before later fields go out. Only
     * three of the four sideStates are stored.
     */
    public final void writeTo(DataStream stream) {
        CellAnimation cellAnimation = this.animation;
        stream.writeInt(cellAnimation.startColor);
        stream.writeInt(cellAnimation.endColor);
        stream.writeInt(cellAnimation.elapsed);
        stream.writeInt(cellAnimation.duration);
        stream.writeInt(this.cooldown);
        String typeName;
        switch (this.type) {
            case 1:
                typeName = "Starter";
                break;
            case 2:
                typeName = "Terminator";
                break;
            case 3:
                typeName = "Line";
                break;
            case 4:
                typeName = "Corner";
                break;
            case 5:
                typeName = "Tripple";
                break;
            case 6:
                typeName = "Cross";
                break;
            case 7:
                typeName = "Empty";
                break;
            default:
                throw new NullPointerException();
        }
        stream.writeString(typeName);
        stream.writeBoolean(this.animating);
        stream.writeInt(this.animStart);
        stream.writeInt(this.animEnd);
        stream.writeInt(this.rotation);
        stream.writeByte(this.glow);
        stream.writeByte(this.sideStates[0]);
        stream.writeByte(this.sideStates[1]);
        stream.writeByte(this.sideStates[2]);
        stream.writeBoolean(this.visible);
        stream.writeBoolean(this.locked);
        int i = 0;
        while (true) {
            boolean[] open = this.sides;
            if (i >= open.length) {
                break;
            }
            stream.writeBoolean(open[i]);
            i++;
        }
        stream.writeInt(this.column);
        stream.writeInt(this.row);
        int status = this.groupStatus;
        String statusName;
        // These status names differ from BlockGroup's: here 2 is "Collision", 3 "Incomplete" and 5
        // "Perfect".
        if (status == 1) {
            statusName = "None";
        } else if (status == 2) {
            statusName = "Collision";
        } else if (status == 3) {
            statusName = "Incomplete";
        } else if (status == 4) {
            statusName = "ImperfectPath";
        } else if (status == 5) {
            statusName = "Perfect";
        } else {
            throw new NullPointerException();
        }
        stream.writeString(statusName);
        stream.writeByte(this.level);
        try {
            // speed goes straight to the underlying stream, which must be a DataOutputStream; any
            // exception from this last write is dropped.
            DataOutputStream dout = (DataOutputStream) stream.io;
            dout.writeFloat(this.speed);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads in writeTo() order, with stream.io as a DataInputStream; an unknown type or status
     * name throws IllegalArgumentException. sideStates[3] and lastLevel are not read, so they keep
     * their current values.
     */
    public final void readFrom(DataStream stream) throws IOException {
        CellAnimation cellAnimation = this.animation;
        cellAnimation.startColor = ((DataInputStream) stream.io).readInt();
        cellAnimation.endColor = ((DataInputStream) stream.io).readInt();
        cellAnimation.elapsed = ((DataInputStream) stream.io).readInt();
        cellAnimation.duration = ((DataInputStream) stream.io).readInt();
        this.cooldown = ((DataInputStream) stream.io).readInt();
        int parsedType;
        String typeName = stream.readString();
        if (typeName == null) {
            throw new NullPointerException("Name is null");
        }
        switch (typeName) {
            case "Tripple":
                parsedType = 5;
                break;
            case "Starter":
                parsedType = 1;
                break;
            case "Empty":
                parsedType = 7;
                break;
            case "Corner":
                parsedType = 4;
                break;
            case "Cross":
                parsedType = 6;
                break;
            case "Line":
                parsedType = 3;
                break;
            case "Terminator":
                parsedType = 2;
                break;
            default:
                throw new IllegalArgumentException("No enum constant com.example.games.pipix.game.Block.BlockTypeEnum." + typeName);
        }
        this.type = parsedType;
        this.animating = ((DataInputStream) stream.io).readBoolean();
        this.animStart = ((DataInputStream) stream.io).readInt();
        this.animEnd = ((DataInputStream) stream.io).readInt();
        this.rotation = ((DataInputStream) stream.io).readInt();
        this.glow = ((DataInputStream) stream.io).readByte();
        this.sideStates[0] = ((DataInputStream) stream.io).readByte();
        this.sideStates[1] = ((DataInputStream) stream.io).readByte();
        this.sideStates[2] = ((DataInputStream) stream.io).readByte();
        this.visible = ((DataInputStream) stream.io).readBoolean();
        this.locked = ((DataInputStream) stream.io).readBoolean();
        int i = 0;
        while (true) {
            boolean[] open = this.sides;
            if (i >= open.length) {
                break;
            }
            open[i] = ((DataInputStream) stream.io).readBoolean();
            i++;
        }
        this.column = ((DataInputStream) stream.io).readInt();
        this.row = ((DataInputStream) stream.io).readInt();
        String statusName = stream.readString();
        if (statusName == null) {
            throw new NullPointerException("Name is null");
        }
        int status;
        if (statusName.equals("None")) {
            status = 1;
        } else if (statusName.equals("Collision")) {
            status = 2;
        } else if (statusName.equals("Incomplete")) {
            status = 3;
        } else if (statusName.equals("ImperfectPath")) {
            status = 4;
        } else if (statusName.equals("Perfect")) {
            status = 5;
        } else {
            throw new IllegalArgumentException("No enum constant com.example.games.pipix.game.Block.BlockGroupStatus.".concat(statusName));
        }
        this.groupStatus = status;
        this.level = ((DataInputStream) stream.io).readByte();
        this.speed = ((DataInputStream) stream.io).readFloat();
    }

    /**
     * Starts settled: duration and elapsed are 0, so blend() returns endColor, set here to
     * GameModePreferences.defaultColor, with no fade.
     */
    public Cell(int column, int row) {
        this.lastLevel = GameModePreferences.defaultColor;
        this.level = 0;
        CellAnimation cellAnimation = this.animation;
        cellAnimation.startColor = cellAnimation.blend();
        cellAnimation.endColor = this.lastLevel;
        cellAnimation.duration = 0;
        cellAnimation.elapsed = 0;
        this.column = column;
        this.row = row;
    }
}
