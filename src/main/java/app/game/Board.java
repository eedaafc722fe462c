/*
 * Holds a level grid of Cell objects in a flat row-major array and keeps a running count of its
 * empty slots. setBlock is the write path: it adjusts emptyCellCount only when a slot changes
 * between empty and filled, and it stamps the cell's column and row. getBlock and hasBlock treat
 * out-of-range coordinates as empty. write serializes the size, every slot and then the level
 * settings, turning the numeric add type and recycle codes into names.
 */
package app.game;

import app.io.DataStream;

public final class Board
{
	public Cell[] blocks;
	public int width;
	public int height;
	public int tileSize;
	public int frameSize;
	public float speed;
	public double gravity;
	public int pathLimitNoneperfect;
	public int pathLimitPerfect;
	public int startAddCount;
	public int colorCount;
	public int[] typeCounts;
	public String levelName;
	public String highscoreId;
	public int blockType;
	public boolean hasGravity;
	public int[] recycleModes;
	public int emptyCellCount;
	public int moves;

	public final void setBlock( Cell b, int x, int y )
	{
		// Row-major index: with width 6, (2,3) maps to 6*3+2 = 20; unlike getBlock there is no
		// bounds check here.
		int idx = (width * y) + x;

		boolean oldIsBlock = blocks[ idx ] != null;
		boolean newIsBlock = b != null;

		// число пустых клеток меняется только когда клетка занимается или освобождается
		if ( newIsBlock != oldIsBlock )
		{
			if ( newIsBlock )
				emptyCellCount--;
			else
				emptyCellCount++;
		}

		if ( b != null )
		{
			// Keeps the cell's own coordinates equal to the slot it sits in.
			b.column = x;
			b.row = y;
		}

		blocks[ idx ] = b;
	}

	public final Cell getBlock( int x, int y )
	{
		// Off-grid reads return null instead of throwing, so neighbours beyond an edge look empty.
		if ( x < 0 || y < 0 )
			return null;

		if ( x >= width || y >= height )
			return null;

		return blocks[ (width * y) + x ];
	}

	public final boolean hasBlock( int x, int y )
	{
		if ( x < 0 || y < 0 )
			return false;

		if ( x >= width || y >= height )
			return false;

		Cell block = blocks[ (width * y) + x ];
		return block != null;
	}

	public final int countEmpty()
	{
		int res = 0;
		for ( int ix = 0; ix < width; ix++ )
		{
			for ( int iy = 0; iy < height; iy++ )
			{
				Cell block = blocks[ (width * iy) + ix ];
				if ( block != null )
					continue;
				res++;
			}
		}
		return res;
	}

	public final int countUnsettled()
	{
		int res = 0;
		for ( int ix = 0; ix < width; ix++ )
		{
			for ( int iy = 0; iy < height; iy++ )
			{
				Cell block = blocks[ (width * iy) + ix ];
				// Counts empty slots as well as cells whose locked flag is still false.
				if ( block == null || !block.locked )
					res++;
			}
		}
		return res;
	}

	public final void write( DataStream ds )
	{
		ds.writeInt( width );
		ds.writeInt( height );
		// Slots are written column by column (x outer), each preceded by a presence flag, so a
		// reader must use the same order.
		for ( int ix = 0; ix < width; ix++ )
		{
			for ( int iy = 0; iy < height; iy++ )
			{
				Cell block = this.getBlock( ix, iy );
				ds.writeBoolean( block != null );
				if ( block != null )
					block.writeTo( ds );
			}
		}

		ds.writeInt( colorCount );

		// способ добавления блоков
		String addTypeS;
		// Only codes 1 and 2 can be written; any other value throws a NullPointerException through
		// throw null.
		switch ( blockType )
		{
			case 1:
				addTypeS = "FallingBlock";
				break;
			case 2:
				addTypeS = "SpawnBlock";
				break;
			default:
				throw null;
		}
		ds.writeString( addTypeS );

		// гравитация
		ds.writeBoolean( hasGravity );
		ds.writeInt( pathLimitNoneperfect );
		ds.writeInt( pathLimitPerfect );

		// стартовое количество
		ds.writeInt( startAddCount );

		// имя и идентификатор рекорда
		ds.writeString( levelName );
		ds.writeString( highscoreId );

		// блоки
		for ( int ii = 0; ii < typeCounts.length; ii++ )
			ds.writeInt( typeCounts[ ii ] );

		// режимы переработки по столбцам
		for ( int ii = 0; ii < recycleModes.length; ii++ )
		{
			String modeName;
			int mode = recycleModes[ ii ];
			switch ( mode )
			{
				case 1:
					modeName = "Off";
					break;
				case 2:
					modeName = "On";
					break;
				case 3:
					modeName = "RandomColor";
					break;
				default:
					throw null;
			}

			ds.writeString( modeName );
		}

	}
}
