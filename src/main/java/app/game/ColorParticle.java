package app.game;

import android.graphics.Color;
import app.rules.Rng;
import app.game2.Bounds;
import app.math.MathUtil;

public final class ColorParticle extends Particle
{
	public int seed;
	public float scale;
	public final float[] hsv = new float[ 3 ];

	/**
	 * With init_far, the start height is spread over the whole screen so particles already fill
	 * it; otherwise they start 2 units above the top and fall, since vy is negative.
	 */
	public final void reset( Bounds vp, boolean init_far )
	{
		ttl = -1.0f;
		x = MathUtil.randomBetween( 0.0, vp.columns );
		y = vp.height + 2.0f;
		if ( init_far )
			y = MathUtil.randomBetween( 0.0, Math.max( y, vp.width + 2.0f ) );
		vx = MathUtil.randomBetween( 0.002f, 0.006f );
		rateA = MathUtil.randomBetween( 0.2, 0.6 );
		rateB = MathUtil.randomBetween( 0.2, 0.6 );
		rateC = MathUtil.randomBetween( 0.2, 0.6 );
		vy = -MathUtil.randomBetween( 0.008f, 0.02f );
		scale = MathUtil.randomBetween( 0.3, 0.5 );
		seed = Rng.visualRandom.nextInt( 101 );

		// случайный насыщенный цвет в HSV
		float value = MathUtil.randomBetween( 0.0f, 360.0f );
		hsv[ 0 ] = value;
		// Saturation is kept between 0.83 and 0.95 and value between 0.5 and 0.95, so colours stay
		// strong and never reach black.
		hsv[ 1 ] = MathUtil.randomBetween( 0.83, 0.95 );
		hsv[ 2 ] = MathUtil.randomBetween( 0.5, 0.95 );
		color = Color.HSVToColor( 0xff, hsv );
	}
}
