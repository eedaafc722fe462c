/*
 * Collects cells into a path, turns them into a text key of x/y pairs and writes the group to a
 * DataStream. reset() puts every field back to its starting value, and the constructor runs it
 * too.
 */
package app.game;

import java.util.ArrayList;

import app.io.DataStream;

public final class BlockGroup {
    /**
     * Raw list; every element is read back as a Cell, so only Cell objects may be added.
     */
    public final ArrayList blocks = new ArrayList();
    public int maxSize = 50;
    public byte difficulty;
    public int score;
    public final StringBuilder pathBuilder = new StringBuilder();
    public int state;

    public BlockGroup() {
        reset();
    }

    /**
     * Builds only while pathBuilder is empty, so later edits to blocks show up only after reset()
     * clears it; cells at (2,3) then (2,4) give "x2y3x2y4".
     */
    public final void buildPath() {
        StringBuilder sb = this.pathBuilder;
        if (sb.length() <= 0) {
            int i = 0;
            while (true) {
                ArrayList list = this.blocks;
                if (i >= list.size()) {
                    return;
                }
                Cell cell = (Cell) list.get(i);
                sb.append('x');
                sb.append(cell.column);
                sb.append('y');
                sb.append(cell.row);
                i++;
            }
        }
    }

    public final void reset() {
        this.maxSize = 50;
        this.state = 3;
        this.difficulty = (byte) 0;
        this.score = 0;
        this.blocks.clear();
        this.pathBuilder.setLength(0);
    }

    public final synchronized void writeTo(DataStream stream) {
        int state = this.state;
        String stateName;
        if (state == 1) {
            stateName = "None";
        } else if (state == 2) {
            stateName = "Incomplete";
        } else if (state == 3) {
            stateName = "ImperfectPath";
        } else if (state == 4) {
            stateName = "PerfectPath";
        } else if (state == 5) {
            stateName = "Collision";
        } else {
            // Any state outside 1 to 5 stops the write here, before anything reaches the stream.
            throw new NullPointerException();
        }
        stream.writeString(stateName);
        stream.writeByte(this.difficulty);
        stream.writeInt(this.score);
        stream.writeInt(this.maxSize);
        ArrayList list = this.blocks;
        // The count goes first so a reader knows how many column and row pairs follow.
        stream.writeInt(list.size());
        for (int index = 0; index < list.size(); index++) {
            Cell cell = (Cell) list.get(index);
            stream.writeInt(cell.column);
            stream.writeInt(cell.row);
        }
    }
}
