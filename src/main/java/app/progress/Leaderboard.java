/*
 * Named list of HighscoreEntry rows, capped at maxSize and kept best first. A new board starts
 * empty with a cap of 10. The stream constructor rebuilds a board from the name, cap, count and
 * entries that HighscoreManager.write emits.
 */
package app.progress;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.io.DataStream;

public final class Leaderboard
{
	public final String name;
	public final ArrayList<HighscoreEntry> entries = new ArrayList<>();
	public int maxSize;
	
	public Leaderboard(String name)
	{
		this.name = name;
		
		this.maxSize = 10;
	}
	
	public Leaderboard(DataStream stream) throws IOException
	{
		this.name = stream.readString();
		
		// The field order must match HighscoreManager.write: name, maxSize, count, then entries.
		this.maxSize = ((DataInputStream) stream.io).readInt();
		
		final int size = ((DataInputStream) stream.io).readInt();
		
		for(int i=0;i<size;i++)
		{
			this.entries.add(new HighscoreEntry(stream));
		}
	}
	
	/**
	 * While the board has room, any score qualifies. Once it is full, the score must strictly beat
	 * the last, lowest row. Example: a full board of 10 whose last row is 300 accepts 301 but not
	 * 300.
	 */
	public final boolean qualifies(long score)
	{
		final ArrayList<HighscoreEntry> entries = this.entries;
		
		if(entries.size() < this.maxSize)
		{
			return true;
		}
		
		final HighscoreEntry lastOne = entries.get(entries.size() - 1);
		
		if(score > lastOne.score)
		{
			return true;
		}
		
		return false;
	}

	@Override
	public final boolean equals(Object o)
	{
		final Leaderboard o2 = (Leaderboard) o;
		
		final String s2 = o2.name;
		final ArrayList<HighscoreEntry> o2e = o2.entries;
		
		// Boards are equal when the name, the cap and every entry, in the same order, all match.
		if(s2.equals(this.name))
		{
			if(o2.maxSize == this.maxSize)
			{
				if(o2e.size() == this.entries.size())
				{
					final ArrayList<HighscoreEntry> entries = this.entries;
					
					for(int i=0;i<entries.size();i++)
					{
						final HighscoreEntry item = entries.get(i);
						final HighscoreEntry o2i = o2e.get(i);
						
						if(!item.equals(o2i))
						{
							return false;
						}
					}
					
					return true;
				}
			}
		}

		return false;
	}
}
