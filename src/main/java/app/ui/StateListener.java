package app.ui;

import app.io.DataStream;

import java.io.IOException;

/**
 * Receives save, load and reset calls and can be turned on or off.
 */
public interface StateListener
{
	public abstract void save(DataStream f);
	/**
	 * Load may fail with IOException while reading from the stream.
	 */
	public abstract void load(DataStream f) throws IOException;
	
	public abstract void reset();
	
	public abstract void setEnabled(boolean enabled);
	public abstract boolean isEnabled();
}
