/*
 * Keeps leaderboards by name and saves them as a DataFile. The stream constructor checks a fixed
 * header, reads a board count and builds each Leaderboard in turn. write emits the header and
 * then, for each board, its name, cap and entry count, followed by each entry's name, score, time
 * and tags; this is the layout Leaderboard and HighscoreEntry read back. getBoard finds or creates
 * boards, and mergeFrom combines another manager's rows into this one.
 */
package app.progress;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import app.io.DataFile;
import app.io.DataStream;

public final class HighscoreManager extends DataFile
{
	public final HashMap<String, Leaderboard> lists = new HashMap<>();
	
	public HighscoreManager()
	{
	}
	
	public HighscoreManager(DataStream stream) throws Exception
	{
		final String header = stream.readString();
		
		if(!header.equals("1stdoakel85dasd26132aqw_v001"))
		{
			throw new Exception("Didn't start with: 1stdoakel85dasd26132aqw_v001");
		}
		
		final int size = ((DataInputStream) stream.io).readInt();
		
		for(int i=0;i<size;i++)
		{
			final Leaderboard board = new Leaderboard(stream);
			
			// The map key comes from the name stored in the stream, so a repeated name replaces
			// the board read before it.
			this.lists.put(board.name, board);
		}
	}
	
	@Override
	public final void write(DataStream stream)
	{
		final HashMap<String, Leaderboard> map = this.lists;
		
		stream.writeString("1stdoakel85dasd26132aqw_v001");
		
		// Board order in the file follows HashMap iteration and is not fixed. Reading back and
		// equals both work by name, so that order does not matter.
		final String[] keys = new String[map.size()];
		
		map.keySet().toArray(keys);
		
		stream.writeInt(keys.length);
		
		for(int i=0;i<keys.length;i++)
		{
			final Leaderboard lb = map.get(keys[i]);
			
			stream.writeString(lb.name);
			stream.writeInt(lb.maxSize);
			
			// These fields must be written in the exact order the Leaderboard and HighscoreEntry
			// stream constructors read them. Changing one side alone misreads everything after it.
			final ArrayList<HighscoreEntry> entries = lb.entries;
			
			final int size = entries.size();
			
			stream.writeInt(size);
			
			for(int j=0;j<size;j++)
			{
				final HighscoreEntry e = entries.get(j);
				
				stream.writeString(e.name);
				stream.writeLong(e.score);
				
				stream.writeLong(e.date.getTime());
				
				final String[] tags = e.tags;
				
				final int tagCount = tags.length;
				
				stream.writeInt(tagCount);
				
				for(int tagi=0;tagi<tagCount;tagi++)
				{
					stream.writeString(tags[tagi]);
				}
			}
		}
	}
	
	@Override
	public final boolean equals(Object o)
	{
		if(o instanceof HighscoreManager)
		{
			final HighscoreManager hm2 = (HighscoreManager) o;
			
			final HashMap<String, Leaderboard> leaderboards1 = this.lists;
			final HashMap<String, Leaderboard> leaderboards2 = hm2.lists;
			
			// When the sizes are equal, finding an equal board in the other manager for every key
			// of this one also shows that the two key sets are the same.
			if(leaderboards1.size() != leaderboards2.size())
			{
				return false;
			}
			
			final Set<String> keys = leaderboards1.keySet();
			
			for(String key : keys)
			{
				if(key == null)
				{
					break;
				}
				
				final Leaderboard lb1 = this.getBoard(key, false);
				final Leaderboard lb2 = hm2.getBoard(key, false);
				
				if(lb1 == null)
				{
					return false;
				}
				
				if(lb2 == null)
				{
					return false;
				}
				
				if(!lb1.equals(lb2))
				{
					return false;
				}
			}
			
			return true;
		}
		
		return false;
	}

	/**
	 * Builds a text listing that starts with a board-count line. Each board then gets a line with
	 * its name and row count, one name-tab-score line per row, and a blank line after it. Every
	 * line ends in CRLF.
	 */
	public final String dump()
	{
		final StringBuilder sb = new StringBuilder();
		
		final HashMap<String, Leaderboard> leaderboards = this.lists;
		
		sb.append("** Highscore manager has " + leaderboards.size() + " lists.\r\n");
		
		final Set<String> keys = leaderboards.keySet();
		
		for(String key : keys)
		{
			if(key == null)
			{
				break;
			}
			
			final Leaderboard board = this.getBoard(key, false);
			
			final StringBuilder sb0 = new StringBuilder();
			final StringBuilder sb1 = new StringBuilder();
			
			sb1.append("* " + board.name + " " + board.entries.size() + " items\r\n");
			
			for(int i=0;i<board.entries.size();i++)
			{
				final HighscoreEntry e = board.entries.get(i);
				
				sb1.append("" + e.name + "\t" + e.score + "\r\n");
			}
			
			sb.append(sb0.append(sb1.toString()).append("\r\n").toString());
		}
		
		return sb.toString();
	}
	
	/**
	 * Returns the board stored under name. When none exists, create true inserts and returns a new
	 * board with the default cap of 10, and create false returns null.
	 */
	public final Leaderboard getBoard(String name, boolean create)
	{
		final HashMap<String, Leaderboard> leaderboards = this.lists;
		
		if(leaderboards.containsKey(name))
		{
			return leaderboards.get(name);
		}
		
		if(create)
		{
			leaderboards.put(name, new Leaderboard(name));
			
			return leaderboards.get(name);
		}
		
		return null;
	}
	
	/**
	 * Merges the other manager's rows into this one and returns true if any board gained a row.
	 * For each of the other manager's boards, a same-named board is found or created here; that
	 * board stays even if no row qualifies. The other board's rows are walked from last to first,
	 * and each row that qualifies and is not already present is added, after which the list is
	 * re-sorted and trimmed to maxSize. Example: cap 3 holding 500, 400, 300 with incoming 450 and
	 * 350: 350 beats 300 and gives 500, 400, 350, then 450 gives 500, 450, 400.
	 */
	public final boolean mergeFrom(HighscoreManager other)
	{
		final HashMap<String, Leaderboard> leaderboards2 = other.lists;
		
		final Set<String> keys = leaderboards2.keySet();
		
		boolean finalResult = false;
		
		for(String key : keys)
		{
			if(key == null)
			{
				break;
			}
			
			final Leaderboard lb1 = this.getBoard(key, true);
			final Leaderboard lb2 = other.getBoard(key, true);
			
			if(lb2 != null)
			{
				final ArrayList<HighscoreEntry> otherItems = lb2.entries;
				final ArrayList<HighscoreEntry> items = lb1.entries;
				
				boolean changedList = false;
				
				for(int i=otherItems.size() - 1;i>=0;i--)
				{
					final HighscoreEntry otherItemToConsider = otherItems.get(i);
					
					if(lb1.qualifies(otherItemToConsider.score))
					{
						boolean founddupe = false;
						
						for(int j=0;j<items.size();j++)
						{
							if(items.get(j).equals(otherItemToConsider))
							{
								founddupe = true;
								break;
							}
						}
						
						if(!founddupe)
						{
							items.add(otherItemToConsider);
							Collections.sort(items);
							
							// Sorting puts the lowest rows last, so removing from the end drops
							// exactly the rows beyond the cap.
							while(items.size() > lb1.maxSize)
							{
								items.remove(items.size() - 1);
							}
							
							changedList = true;
						}
					}
				}
				
				if(changedList)
				{
					finalResult = true;
				}
			}
		}
		
		return finalResult;
	}
}
