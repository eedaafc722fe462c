/*
 * Wraps a cell with a sort key; compareTo orders by column, then by priority within a column.
 */
package app.game;

public final class FallingBlock implements Comparable {
    public final Cell block;
    public double priority = 0.0d;

    /**
     * Resets the cell's group status to 1 and keys it by its current row.
     */
    public FallingBlock(Cell cell) {
        this.block = cell;
        this.priority = cell.row;
        cell.groupStatus = 1;
    }

    @Override
    public final int compareTo(Object obj) {
        FallingBlock fallingBlock = (FallingBlock) obj;
        int column = this.block.column;
        int otherColumn = fallingBlock.block.column;
        // Never returns 0, even for equal keys: a lower priority sorts first, and ties give 1.
        return (column == otherColumn ? !(this.priority >= fallingBlock.priority) : column < otherColumn) ? -1 : 1;
    }

    public FallingBlock(int column, Board board) {
        Cell cell = new Cell(column, board.height);
        this.block = cell;
        cell.randomize(board);
        this.priority = cell.row;
    }
}
