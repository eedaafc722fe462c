/*
 * Achievement record known only by its name. writeTo emits type byte 2 and then the name, while
 * the stream constructor reads only the name because AchievementSave has already consumed that
 * byte.
 */
package app.progress;

import java.io.IOException;

import app.io.DataStream;

public final class AchievementItem implements SaveItem
{
	public final String name;
	
	public AchievementItem(String name)
	{
		this.name = name;
	}
	
	@Override
	public final void writeTo(DataStream stream)
	{
		stream.writeByte(2);
		stream.writeString(this.name);
	}
	
	@Override
	public final String describe()
	{
		return "Achivement item: " + this.name;
	}
	
	public AchievementItem(DataStream stream) throws IOException
	{
		this.name = stream.readString();
	}

	@Override
	public final boolean equals(Object o)
	{
		// Only the name is compared, and an object of any other class is never equal.
		if(o instanceof AchievementItem)
		{
			final AchievementItem o2 = (AchievementItem) o;
			
			return o2.name.equals(this.name);
		}
		
		return false;
	}
}
