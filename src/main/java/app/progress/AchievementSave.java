/*
 * Persists a list of SaveItem records. write emits a fixed header string, the item count and each
 * item's own encoding. The stream constructor checks the header, reads the count and then picks
 * each item's class from its leading type byte. Codes 1, 2 and 3 here must match the bytes written
 * by HighscoreItem, AchievementItem and IncrementalAchievementItem.
 */
package app.progress;

import java.io.DataInputStream;
import java.util.ArrayList;

import app.io.DataFile;
import app.io.DataStream;

public final class AchievementSave extends DataFile
{
	public final ArrayList<SaveItem> items = new ArrayList<>();
	
	public AchievementSave()
	{
	}
	
	@Override
	public final void write(DataStream stream)
	{
		stream.writeString("ad09vjj10shlina12a_v001");
		
		final ArrayList<SaveItem> items = this.items;
		
		stream.writeInt(items.size());
		
		for(int i=0;i<items.size();i++)
		{
			final SaveItem item = items.get(i);
			
			item.writeTo(stream);
		}
	}
	
	public AchievementSave(DataStream stream) throws Exception
	{
		final String header = stream.readString();
		
		// A wrong header throws before any count or item is read.
		if(!header.equals("ad09vjj10shlina12a_v001"))
		{
			throw new Exception("Didn't start with: ad09vjj10shlina12a_v001");
		}
		
		final int size = ((DataInputStream) stream.io).readInt();
		
		for(int i=0;i<size;i++)
		{
			// Each item is prefixed with its type byte
			final byte type = ((DataInputStream) stream.io).readByte();
			
			if(type == 1)
			{
				this.items.add(new HighscoreItem(stream));
			}
			else if(type == 2)
			{
				this.items.add(new AchievementItem(stream));
			}
			else if(type == 3)
			{
				this.items.add(new IncrementalAchievementItem(stream));
			}
			else
			{
				// An unknown type byte aborts the whole load, because the stream offset of the
				// items that follow can no longer be known.
				throw new Exception("Invalid save type: " + type);
			}
		}
	}
}
