/*
 * Record in an achievement save that writes itself to a stream and describes itself as text.
 */
package app.progress;

import app.io.DataStream;

public interface SaveItem
{
	public void writeTo(DataStream stream);
	
	public String describe();
}
