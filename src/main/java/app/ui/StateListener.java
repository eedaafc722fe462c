package app.ui;

import app.io.DataStream;

import java.io.IOException;

/**
 * Receives save, load and pause calls and an update per game tick, and tells when it has finished.
 */
public interface StateListener
{
	public abstract void save(DataStream stream);
	/**
	 * Load may fail with IOException while reading from the stream.
	 */
	public abstract void load(DataStream stream) throws IOException;
	
	public abstract void pause();
	
	public abstract void update(boolean lastTick);
	public abstract boolean isFinished();
}
