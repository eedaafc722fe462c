package app.progress;

import java.io.DataInputStream;
import java.util.ArrayList;

import app.io.DataFile;
import app.io.DataStream;

/**
 * Binary layout: header string, item count, then each item as type byte plus payload.
 */
public final class AchievementSave extends DataFile
{
	public final ArrayList<SaveItem> items = new ArrayList<>();
	
	public AchievementSave()
	{
	}
	
	@Override
	public final void write(DataStream f)
	{
		// The read constructor rejects any stream that does not start with this exact header, so
		// changing it makes older saves unreadable.
		f.writeString("ad09vjj10shlina12a_v001");
		
		final ArrayList<SaveItem> items = this.items;
		
		f.writeInt(items.size());
		
		for(int i=0;i<items.size();i++)
		{
			final SaveItem item = items.get(i);
			
			item.writeTo(f);
		}
	}
	
	public AchievementSave(DataStream f) throws Exception
	{
		final String s = f.readString();
		
		// A mismatched header fails before any items are read.
		if(!s.equals("ad09vjj10shlina12a_v001"))
		{
			throw new Exception("Didn't start with: ad09vjj10shlina12a_v001");
		}
		
		final int size = ((DataInputStream) f.input).readInt();
		
		// A count of zero yields an empty list; an unknown type byte aborts the whole load.
		for(int i=0;i<size;i++)
		{
			// Each item is prefixed with its type byte
			final byte type = ((DataInputStream) f.input).readByte();
			
			if(type == 1)
			{
				this.items.add(new HighscoreItem(f));
			}
			else if(type == 2)
			{
				this.items.add(new AchievementItem(f));
			}
			else if(type == 3)
			{
				this.items.add(new IncrementalAchievementItem(f));
			}
			else
			{
				throw new Exception("Invalid save type: " + type);
			}
		}
	}
}
