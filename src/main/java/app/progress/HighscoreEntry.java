/*
 * One leaderboard row holding a player name, a score, a creation time and tags. The stream
 * constructor reads name, score, time in milliseconds, tag count and tags, in the order
 * HighscoreManager.write emits them. compareTo ranks rows best first, and Leaderboard.qualifies
 * and HighscoreManager.mergeFrom rely on that order when they sort and trim.
 */
package app.progress;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;

import app.io.DataStream;

public final class HighscoreEntry implements Comparable
{
	public final String name;
	public final long score;
	public final String[] tags;
	
	public final Date date;
	
	public HighscoreEntry(String name, long score)
	{
		this.name = name;
		this.score = score;
		
		// A newly recorded row carries no tags and is stamped with the current time.
		this.tags = new String[0];
		this.date = new Date();
	}
	
	public HighscoreEntry(DataStream stream) throws IOException
	{
		this.name = stream.readString();
		this.score = ((DataInputStream) stream.io).readLong();
		
		final long date = ((DataInputStream) stream.io).readLong();
		
		this.date = new Date(date);
		
		// The tag count sizes the array, so exactly that many strings must follow it in the
		// stream.
		final int tagCount = ((DataInputStream) stream.io).readInt();
		
		this.tags = new String[tagCount];
		
		for(int i=0;i<tagCount;i++)
		{
			this.tags[i] = stream.readString();
		}
	}

	@Override
	public final int compareTo(Object o)
	{
		final HighscoreEntry o2 = (HighscoreEntry) o;
		
		// Example: scores 500 and 300 put 500 first; two scores of 500 put the earlier date first,
		// and the same score at the same time compares as equal.
		if(this.score > o2.score || (this.score == o2.score && this.date.getTime() < o2.date.getTime()))
		{
			return -1;
		}
		if(this.score == o2.score && this.date.getTime() == o2.date.getTime())
		{
			return 0;
		}
		
		return 1;
	}

	@Override
	public final boolean equals(Object o)
	{
		// Equality needs score, time, name and every tag, in order, to match. compareTo looks only
		// at score and time, so two rows can compare as 0 and still be unequal.
		final HighscoreEntry o2 = (HighscoreEntry) o;
		
		final long s2 = o2.score;
		final Date d2 = o2.date;
		final String[] o2tags = o2.tags;
		
		if(this.score != s2)
		{
			return false;
		}
		
		if(this.date.getTime() != d2.getTime())
		{
			return false;
		}
		
		if(!this.name.equals(o2.name))
		{
			return false;
		}
		
		final String[] tags = this.tags;
		
		if(tags.length != o2tags.length)
		{
			return false;
		}
		
		for(int i=0;i<tags.length;i++)
		{
			final String tag = tags[i];
			
			if(!tag.equals(o2tags[i]))
			{
				return false;
			}
		}
		
		return true;
	}
}
