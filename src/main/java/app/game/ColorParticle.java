package app.game;

import android.graphics.Color;
import app.common.Rng;
import app.game2.Viewport;
import app.util.RandomUtil;

public final class ColorParticle extends Particle
{
	public int seed;
	public float scale;
	public final float[] hsv = new float[ 3 ];

	/**
	 * With init_far, the start height is spread over the whole screen so particles already fill
	 * it; otherwise they start 2 units below the bottom and rise, since speedY is negative.
	 */
	public final void reset( Viewport vp, boolean init_far )
	{
		life = -1.0f;
		x = RandomUtil.randomFloat( 0.0, vp.columns );
		y = vp.height + 2.0f;
		if ( init_far )
			y = RandomUtil.randomFloat( 0.0, Math.max( y, vp.width + 2.0f ) );
		speedX = RandomUtil.randomDouble( 0.002f, 0.006f );
		rateA = RandomUtil.randomDouble( 0.2, 0.6 );
		rateB = RandomUtil.randomDouble( 0.2, 0.6 );
		rateC = RandomUtil.randomDouble( 0.2, 0.6 );
		speedY = -RandomUtil.randomFloat( 0.008f, 0.02f );
		scale = RandomUtil.randomFloat( 0.3, 0.5 );
		seed = Rng.random.nextInt( 101 );

		// случайный насыщенный цвет в HSV
		float value = RandomUtil.randomFloat( 0.0f, 360.0f );
		hsv[ 0 ] = value;
		// Saturation is kept between 0.83 and 0.95 and value between 0.5 and 0.95, so colours stay
		// strong and never reach black.
		hsv[ 1 ] = RandomUtil.randomFloat( 0.83, 0.95 );
		hsv[ 2 ] = RandomUtil.randomFloat( 0.5, 0.95 );
		color = Color.HSVToColor( 0xff, hsv );
	}
}
