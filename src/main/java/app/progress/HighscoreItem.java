/*
 * Highscore record inside an achievement save. writeTo emits type byte 1, the name and the score
 * as a long. The stream constructor reads the name and score after AchievementSave has consumed
 * the type byte.
 */
package app.progress;

import java.io.DataInputStream;
import java.io.IOException;

import app.io.DataStream;

public final class HighscoreItem implements SaveItem
{
	public final String name;
	public final long score;
	
	public HighscoreItem(String name, long score)
	{
		this.name = name;
		this.score = score;
	}
	
	@Override
	public final void writeTo(DataStream stream)
	{
		stream.writeByte(1);
		stream.writeString(this.name);
		stream.writeLong(this.score);
	}
	
	@Override
	public final String describe()
	{
		return "Highscore item: " + this.name + " - " + this.score;
	}
	
	public HighscoreItem(DataStream stream) throws IOException
	{
		this.name = stream.readString();
		
		this.score = ((DataInputStream) stream.io).readLong();
	}

	@Override
	public final boolean equals(Object o)
	{
		// Equal only to another HighscoreItem with both the same score and the same name.
		if(o instanceof HighscoreItem)
		{
			final HighscoreItem o2 = (HighscoreItem) o;
			
			if(o2.score == this.score)
			{
				if(o2.name.equals(this.name))
				{
					return true;
				}
			}
		}
		
		return false;
	}
}
