package app.rules;

import java.util.Random;

/**
 * gameRandom drives what the game deals (pieces, colours, spawn places); in a two-player game
 * both sides seed it alike. visualRandom is for effects only, so they never shift the game's
 * sequence.
 */
public final class Rng
{
	/**
	 * Not final, so it can be replaced by a seeded instance. A reference stored elsewhere would
	 * keep drawing from the old one.
	 */
	public static Random gameRandom = new Random();
	public static final Random visualRandom = new Random();
	public static final Random seedSource = new Random();
}
