package app.progress;

import app.io.ToStringHelper;

/**
 * One record in an AchievementSave, written with its own leading type byte.
 */
public interface SaveItem
{
	public void writeTo(ToStringHelper f);
	
	public String describe();
}
