/*
 * Achievement record with a step count. writeTo emits type byte 3, the name and the steps as an
 * int. The stream constructor reads the name and steps after AchievementSave has consumed the type
 * byte.
 */
package app.progress;

import java.io.DataInputStream;
import java.io.IOException;

import app.io.DataStream;

public final class IncrementalAchievementItem implements SaveItem
{
	public final String name;
	/**
	 * Not final, so an item's progress can be updated in place without replacing the item.
	 */
	public int steps;
	
	public IncrementalAchievementItem(String name, int steps)
	{
		this.name = name;
		this.steps = steps;
	}
	
	@Override
	public final void writeTo(DataStream stream)
	{
		stream.writeByte(3);
		stream.writeString(this.name);
		stream.writeInt(this.steps);
	}
	
	@Override
	public final String describe()
	{
		return "Incremental achivement item: " + this.name + " Steps: " + this.steps;
	}
	
	public IncrementalAchievementItem(DataStream stream) throws IOException
	{
		this.name = stream.readString();
		
		this.steps = ((DataInputStream) stream.io).readInt();
	}

	@Override
	public final boolean equals(Object o)
	{
		// Only the name is compared, so two records of the same achievement with different step
		// counts are equal.
		if(o instanceof IncrementalAchievementItem)
		{
			final IncrementalAchievementItem o2 = (IncrementalAchievementItem) o;
			
			return o2.name.equals(this.name);
		}
		
		return false;
	}
}
