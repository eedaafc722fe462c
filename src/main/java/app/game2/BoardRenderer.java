/*
 * Draws the game scene with OpenGL ES 1.x from the state of a GameEngine that it reads each frame
 * and does not copy. The constructor builds the scene nodes and two tables: a ring layout for
 * every timer step and a fade curve. rebuildBuffers fills the shade and gradient colour tables.
 * drawScene reads those tables, so a rebuild must happen before the first frame is drawn. Each
 * frame, drawFrame sets the camera and drawScene draws layer by layer in a fixed order: background
 * particles, opponent frames, cells, falling blocks, title, curves or level bar, board piece,
 * rings, then effects.
 */
package app.game2;

import android.graphics.Color;
import android.opengl.GLU;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import controls.ControlsRenderer;
import emoji.DebugFlags;
import app.game.Board;
import app.game.ColorParticle;
import app.game.Cell;
import app.game.Effect;
import app.game.FallingBlock;
import app.game.GameEngine;
import app.game.WeightedCount;
import app.render2.Material;
import app.render2.Mesh;
import app.render2.RgbaColor;
import app.render2.SceneNode;
import app.render2.Vector2;
import config.GameModePreferences;
import app.math.MathUtil;

public final class BoardRenderer extends ControlsRenderer {
	public final SceneNode boardNode = new SceneNode();
	public final SceneNode ringNode = new SceneNode();
	public final SceneNode titleNode = new SceneNode();
	public final SceneNode cursorNode = new SceneNode();
	public final SceneNode trailNode = new SceneNode();
	/**
	 * Indexed [colour][shade 0..25]. Shade 25 is the palette colour's full HSV value and shade 0
	 * is 25% of it, so callers must keep row levels within 0..25.
	 */
	public RgbaColor[][] shades;
	/**
	 * 26 colours sharing the base colour's hue and saturation, with value running from 0.5 to 1.0.
	 * drawScene indexes this by game.flashTimer, which must stay within 0..25.
	 */
	public RgbaColor[] gradient;
	public final GameEngine game;
	/**
	 * Per-vertex colours for the level bar. drawScene rewrites floats 4–6 and 12–14 with the level
	 * colour and leaves the rest at their initial opaque black.
	 */
	public final float[] colorBuffer = RgbaColor.toFloats(new RgbaColor[] { new RgbaColor(0xFF000000), new RgbaColor(0xFF000000), new RgbaColor(0xFF000000), new RgbaColor(0xFF000000) });
	/**
	 * Saturation and value stay at 1; only the hue slot is rewritten before each HSVToColor call.
	 * Being static, it is shared by all instances.
	 */
	public static final float[] hsvScratch = { 0.0f, 1.0f, 1.0f };
	public final float lastLevel = -1.0f, endX, stepScale, negStepScale, startX = 1.0f;
	/**
	 * curvePoints holds 50 columns of two vertices (curve top, then baseline) at two floats each,
	 * which matches the 100-vertex trail mesh.
	 */
	public final float[] fadeCurve = new float[26], curvePoints = new float[200];
	/**
	 * One precomputed layout per timer value; drawScene picks rings[game.timer], so the timer must
	 * stay below MAX_TIMER.
	 */
	public final GameBuffers[] rings = new GameBuffers[GameEngine.MAX_TIMER];

	public BoardRenderer(GameEngine engine) {
		this.game = engine;	
		// Both grey quads are appended to the inherited meshes and materials lists; the order they
		// are added fixes their positions there.
		Mesh quad = createQuad(0.5f, 0.5f, 0);
		Material material = new Material();
		material.setColorFromInt(Color.rgb(60, 60, 60));
		meshes.add(quad);
		materials.add(material);
		quad = createQuad(0.5f, 0.5f, 0);
		material = new Material();
		material.setColorFromInt(Color.rgb(90, 90, 90));
		meshes.add(quad);
		materials.add(material);
		Mesh mesh = new Mesh();
		// Four 0.35-wide squares, one per quadrant, separated by a 0.1 gap around the origin. Each
		// square is two triangles in the index list.
		mesh.setVertices(new Vector2[] {
		new Vector2(-0.4f, 0.05f, 0), new Vector2(-0.05f, 0.05f, 0), new Vector2(-0.4f, 0.4f, 0), new Vector2(-0.05f, 0.4f, 0),
		new Vector2(0.05f, 0.05f, 0), new Vector2(0.4f, 0.05f, 0), new Vector2(0.05f, 0.4f, 0), new Vector2(0.4f, 0.4f, 0),
		new Vector2(-0.4f, -0.4f, 0), new Vector2(-0.05f, -0.4f, 0), new Vector2(-0.4f, -0.05f, 0), new Vector2(-0.05f, -0.05f, 0),
		new Vector2(0.05f, -0.4f, 0), new Vector2(0.4f, -0.4f, 0), new Vector2(0.05f, -0.05f, 0), new Vector2(0.4f, -0.05f, 0),
		});
		mesh.setIndices(new short[] {
		0, 1, 2, 2, 1, 3,
		4, 5, 6, 6, 5, 7,
		8, 9, 10, 10, 9, 11,
		12, 13, 14, 14, 13, 15
		});
		mesh.cullBackFaces = true;
		boardNode.mesh = mesh;
		boardNode.material = new Material();
		addNode(boardNode);

		mesh = new Mesh();
		// One slice of a full circle per colour; for example, 6 colours give π/3.
		double segmentAngle = Math.PI * 2 / engine.map.colorCount;
		// Strip triangles (0,1,2) and (1,2,3) form a kite. Its apex is 0.05 above the origin, its
		// tip is 0.3 higher, and its sides sit at plus and minus half a slice, so colorCount
		// copies rotated by the slice angle tile a ring.
		mesh.setVertices(new Vector2[] {
		new Vector2(0.3f * Math.sin(segmentAngle / 2), 0.3f * Math.cos(segmentAngle / 2) + 0.05f),
		new Vector2(0.0f, 0.05f, 0),
		new Vector2(0.0f, 0.05f + 0.3f, 0),
		new Vector2(-0.3f * Math.sin(segmentAngle / 2), 0.3f * Math.cos(segmentAngle / 2) + 0.05f)
		});
		mesh.setIndices(new short[] { 0, 1, 2, 3 });
		mesh.drawMode = GL11.GL_TRIANGLE_STRIP;
		mesh.cullBackFaces = false;
		ringNode.mesh = mesh;
		ringNode.material = new Material();
		addNode(ringNode);
		Board board = engine.map;
		// Title bar, width-2 wide and one unit tall, centred above the top row.
		titleNode.mesh = createQuad(board.width - 2, 1.0f, 0);
		titleNode.material = new Material();
		titleNode.material.setColorFromInt(0xFF000000);
		titleNode.translateX = board.width * 0.5f;
		titleNode.translateY = board.height + 0.5f;
		addNode(titleNode);
		float size = 0.3f;
		// Level bar shown only for player role 1; drawScene sets its scaleX to the current level.
		cursorNode.mesh = createQuad(board.width - 2, size, (board.width - 2) / 2.0f);
		cursorNode.material = new Material();
		cursorNode.material.setColorFromInt(0xFF0000FF);
		cursorNode.material.useVbo = false;
		cursorNode.translateX = 1;
		cursorNode.translateY = board.height + 0.35f + 0.15f;
		addNode(cursorNode);
		// Matches the resting ring's centre in drawScene (centerY + 0.125), so the animated ring
		// lands where the resting one is drawn.
		float targetY = engine.centerY + 0.125f;
		int boardWidth = board.width;
		float boardCenterX = boardWidth * 0.5f;
		int boardHeight = board.height;
		float boardCenterY = boardHeight * 0.5f;
		// 2.4 board diagonals, so the segments start well outside the view; a 10×20 board gives
		// about 53.7.
		float farRadius = (float) (Math.sqrt(boardHeight * boardHeight + boardWidth * boardWidth) * 2.4f);

		// Ring layout for every timer step: the ring spins in from far away and settles on the player
		for (int step = 0; step < GameEngine.MAX_TIMER; step++) {
			int segments = board.colorCount;
			GameBuffers group = new GameBuffers();
			group.scale = 1.0f;
			group.xs = null;
			group.ys = null;
			group.angles = null;
			rings[step] = group;
			group.angles = new float[segments];
			group.xs = new float[segments];
			group.ys = new float[segments];
			double stepValue = step;
			double halfSteps = 75;
			// Half a sine period: 0 at step 0, 0.5 at step 37.5 and 1 at step 75, then held at 1.
			float approach = ((float) Math.sin((float) (stepValue * Math.PI / halfSteps - Math.PI / 2)) + 1.0f) * 0.5f;
			if (step >= 75) {
				approach = 1.0f;
			}
			float stepF = step;
			double progress = stepF * 1.0f / GameEngine.MAX_TIMER;
			float spread;
			// Up to step 75 a full sine bump (0 at steps 0 and 75, 1 at 37.5), squared on the
			// falling half and scaled by 0.05, keeps the segments near the small radius. After
			// that, ((step-75)/50)^1.1 grows past 1 at step 125, pushing the segments outward.
			if (step <= 75) {
				float wave = ((float) Math.sin((float) (stepValue * (Math.PI * 2) / halfSteps - Math.PI / 2)) + 1.0f) * 0.5f;
				if (step == 75) {
					wave *= 1.0f;
				} else if (step > 37) {
					wave *= wave;
				}
				spread = wave * 0.05f;
			} else {
				spread = (float) Math.pow((step - 75) * 1.0f / 50, 1.1);
			}
			float twist = (float) Math.sqrt(progress);
			// Ring scale rises from 1 at step 0 to 2 from step 75 on.
			group.scale = 1.0f * approach + 1.0f;
			float ringX = MathUtil.lerp(boardCenterX, 0.5f, approach, 0.5f);
			float ringY = MathUtil.lerp(boardCenterY, targetY, approach, targetY);
			for (int segment = 0; segment < segments; segment++) {
				float radius = MathUtil.lerp(farRadius, 0.05f, spread, 0.05f);
				// Rotation in degrees grows faster than linearly: twist is sqrt(step/MAX_TIMER)
				// and is multiplied again by step/50. It is 0 at step 0.
				float turn = (64.8f * twist + 0.0f) * (stepF / 50.0f);
				// The position angle adds π/2 so segment 0 sits straight up from the centre. The
				// rotateZ angle in angles[] omits that offset because the kite mesh already points
				// up.
				double angle = turn / 360.0f * 2.0f * Math.PI + (segment * Math.PI * 2.0 / segments + Math.PI / 2);
				double cos = Math.cos(angle);
				double r = radius;
				float dy = (float) (Math.sin(angle) * r);
				group.xs[segment] = (float) (cos * r) + ringX;
				group.ys[segment] = dy + ringY;
				group.angles[segment] = segment * 360.0f / segments - 0.0f + turn;
			}
		}
		// 26 entries, index 0 to 25: 1 - t^2, so entry 0 is 1 and entry 25 is 0; drawCell indexes
		// it by cell.cooldown, which must stay within 0..25.
		for (int cursor1 = 0; cursor1 < fadeCurve.length; cursor1++) {
			float dx = cursor1 / (float)(fadeCurve.length - 1);
			fadeCurve[cursor1] = 1 - (dx * dx);
		}
		SceneNode curve = trailNode;
		// Placeholder vertices; drawCurve overwrites the whole vertex buffer on every call.
		Vector2[] verts = new Vector2[100];
		for (int vertex = 0; vertex < verts.length; vertex++) verts[vertex] = new Vector2(0.0f, 0.0f, 0);
		curve.mesh = new Mesh();
		curve.mesh.setVertices(verts);
		curve.mesh.setSequentialIndices(verts.length);
		curve.mesh.drawMode = GL11.GL_TRIANGLE_STRIP;
		curve.mesh.cullBackFaces = false;
		curve.mesh.vboEnabled = false;
		curve.material = new Material();
		curve.material.setColorFromInt(0xffffffff);
		curve.translateX = 1;
		curve.translateY = game.map.height + 0.25f;
		curve.scale = 0.5f;
		int trailWidth = game.map.width;
		this.endX = trailWidth - 1;
		// Works out to width-2, so sample x in 0..1 spans from startX=1 to endX=width-1. The right
		// curve uses the negated scale from endX; with width 10, each curve spans 8 units.
		curve.scaleX = this.stepScale = (trailWidth - 2) / 0.5f * 0.5f;
		this.negStepScale = -stepScale;
	}

	@Override
	public final void drawFrame(GL10 gl, GL11 gl11) {
		// Rebuilding before anything is drawn guarantees that shades and gradient exist when
		// drawScene indexes them.
		if (needsBufferUpdate) rebuildBuffers(gl);
		gl.glLoadIdentity();
		gl.glDisable(GL10.GL_BLEND);
		// An angle of 0 puts the eye on +z at viewDistance, looking at (centerX, centerY, 0) with
		// y up.
		double eyeAngle = 0.0f;
		GLU.gluLookAt(gl,
		(float) (Math.sin(eyeAngle) * viewDistance) + centerX, centerY, (float) (Math.cos(eyeAngle) * viewDistance), centerX, centerY, 0, 0, 1, 0);
		drawScene(gl, gl11);
	}

	// Fills a triangle strip between the sampled curve values and the baseline, blending the end samples
	public final void drawCurve(GL10 gl, GL11 gl11, float[] xs) {
		gl.glPushMatrix();
		SceneNode trail = trailNode;
		FloatBuffer vbo = trail.mesh.vertexBuffer;
		// shift is dropTimer/9. Interior samples sit at (i-1)/48 plus shift/48, so the strip
		// slides right by up to one sample spacing. For example, dropTimer 0 places sample 1 at
		// x=0.
		float shift = game.dropTimer / 9.0f, remaining = 1f - shift;
		float offset = shift * 0.020833334f;
		float[] points = curvePoints;
		// End columns are pinned at x=0 and x=1, with heights blended between the two outermost
		// samples by shift so the edges stay continuous while the interior slides. xs must hold at
		// least 50 values.
		points[0] = 0.0f;
		float head = xs[0] * shift;
		points[1] = xs[1] * remaining + head;
		points[2] = 0.0f;
		points[3] = 0.0f;
		for (int i = 1; i < 49; i++) {
			int base = i * 4;
			float px = points[base] = (i - 1) * 0.020833334f + offset;
			points[base + 1] = xs[i];
			points[base + 2] = px;
			points[base + 3] = 0.0f;
		}
		points[196] = 1.0f;
		float tail = xs[48] * shift;
		points[197] = xs[49] * remaining + tail;
		points[198] = 1.0f;
		points[199] = 0.0f;
		// put writes from the buffer's current position, which the previous call left at 0.
		// Resetting the position lets drawing read from the start; the cast calls Buffer.position
		// so the call links on runtimes without FloatBuffer's covariant override.
		vbo.put(points);
		((Buffer) vbo).position(0);
		trail.draw(gl, gl11);
		gl.glPopMatrix();
	}

	private void drawScene(GL10 gl, GL11 glVbo) {
		Board board = game.map;
		ArrayList<Effect> particles = game.particles;
		ArrayList<FallingBlock> fallingBlocks = game.fallingBlocks;
		ArrayList<WeightedCount> spawnQueue = game.spawnQueue;
		int drawIndex = 0;
		// With depth testing set to always pass, draw order alone decides layering until the
		// effects pass switches to LEQUAL.
		gl.glDepthFunc(GL10.GL_ALWAYS);
		if (DebugFlags.animatedBackground) {
			ArrayList<ColorParticle> ambientParticles = game.ambientParticles;
			int particleIndex = 0;
			for (; particleIndex < ambientParticles.size(); particleIndex++) {
				ColorParticle particle = ambientParticles.get(particleIndex);
				// Shape choice wraps by seed, so seed must be non-negative.
				SceneNode shape = cornerShapes[particle.seed % cornerShapes.length];
				shape.translateX = particle.x;
				shape.translateY = particle.y;
				shape.translateZ = particle.z;
				shape.rotateX = particle.rotX;
				shape.rotateY = particle.rotY;
				shape.rotateZ = particle.rotZ;
				shape.scale = particle.scale;
				shape.material.setColorFromInt(particle.color);
				gl.glPushMatrix();
				shape.draw(gl, glVbo);
				gl.glPopMatrix();
			}
		}
		// Opponent frames are drawn only for roles other than 1 with the debug flag on: spawn
		// queue entries use count as x and weight as y, followed by empty cells flagged in
		// landedCells.
		if ((game.playerRole == 1 ? false : DebugFlags.renderOpponentsBlock)) {
			for (drawIndex = 0; drawIndex < spawnQueue.size(); drawIndex++) {
				WeightedCount spawn = spawnQueue.get(drawIndex);
				frameShape.translateX = spawn.count + 0.5f;
				frameShape.translateY = spawn.weight + 0.5f;
				gl.glPushMatrix();
				frameShape.draw(gl, glVbo);
				gl.glPopMatrix();
			}
			for (int tx = 0; tx < board.width; tx++)
				for (int ty = 0; ty < board.height; ty++) {
					if (board.hasBlock(tx, ty))
						continue;
					if (!game.landedCells[tx][ty])
						continue;
					frameShape.translateX = tx + 0.5f;
					frameShape.translateY = ty + 0.5f;
					gl.glPushMatrix();
					frameShape.draw(gl, glVbo);
					gl.glPopMatrix();
				}
		}
		for (int gridX = 0; gridX < board.width; gridX++)
			for (int gridY = 0; gridY < board.height; gridY++) {
				Cell cell = board.getBlock(gridX, gridY);
				if (cell == null)
					continue;
				drawCell(gl, glVbo, gridX, gridY, cell);
			}
		for (int fallIndex = 0; fallIndex < fallingBlocks.size(); fallIndex++) {
			FallingBlock block = fallingBlocks.get(fallIndex);
			Cell cell = block.block;
			// Falling blocks use their column with priority as a fractional y, so they draw
			// between rows.
			drawCell(gl, glVbo, cell.column, (float) block.priority, cell);
		}
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glDisable(GL10.GL_BLEND);
		gl.glDepthFunc(GL10.GL_ALWAYS);
		gl.glPushMatrix();
		titleNode.draw(gl, glVbo);
		gl.glPopMatrix();
		// Roles other than 1 see two history curves growing from opposite edges; role 1 sees the
		// level bar instead.
		if (game.playerRole != 1) {
			gl.glDisable(GL10.GL_BLEND);
			float stepScale = this.stepScale;
			trailNode.scaleX = stepScale;
			// The left curve is drawn from x=startX with a positive scale and the right from
			// endX mirrored, so both curves grow inward from opposite edges.
			trailNode.translateX = startX;
			trailNode.material.setColor(GameModePreferences.leftCurveColor);
			drawCurve(gl, glVbo, game.ratioHistory);
			stepScale = this.negStepScale;
			trailNode.scaleX = stepScale;
			trailNode.translateX = endX;
			trailNode.material.setColor(GameModePreferences.rightCurveColor);
			drawCurve(gl, glVbo, game.pendingHistory);
		} else {
			gl.glEnable(GL10.GL_BLEND);
			float level = game.displayedLevel;
			// A negative level hides the bar.
			if (!(level < 0.0f)) {
				gl.glPushMatrix();
				boolean valueChanged = lastLevel != level;
				if (valueChanged) {
					float blend = MathUtil.lerp(1.0f, level, 0.0f, 120.0f * level);
					hsvScratch[0] = blend;
					// Full saturation and value give a pure hue for the bar's second and fourth
					// vertex colours.
					int rgb = Color.HSVToColor(hsvScratch);
					float r = Color.red(rgb) / 255.0f, g = Color.green(rgb) / 255.0f, b = Color.blue(rgb) / 255.0f;
					colorBuffer[4] = r;
					colorBuffer[5] = g;
					colorBuffer[6] = b;
					colorBuffer[12] = r;
					colorBuffer[13] = g;
					colorBuffer[14] = b;
					cursorNode.material.setColorBuffer(colorBuffer);
					cursorNode.scaleX = level;
					cursorNode.material.setColorBuffer(colorBuffer);
				}
				cursorNode.draw(gl, glVbo);
				gl.glPopMatrix();
			}
			gl.glDisable(GL10.GL_BLEND);
		}
		boardNode.translateX = game.centerX;
		boardNode.translateY = game.centerY;
		// The flash enlarges the board piece by flashTimer/100 (25 gives 1.25) and brightens it
		// through gradient.
		boardNode.scale = game.flashTimer * 0.01f + 1.0f;
		gl.glPushMatrix();
		boardNode.material.setColor(gradient[game.flashTimer]);
		boardNode.draw(gl, glVbo);
		gl.glPopMatrix();
		// shades was built with this same length in rebuildBuffers, so shades[i] is valid for
		// every ring index.
		int ringCount = game.rowCleared.length;
		drawIndex = game.cooldown;
		// The resting ring shrinks as cooldown rises: cooldown 10 gives 0.6, cooldown 25 gives 0,
		// and it is skipped above 25.
		float restingScale = 1.0f - drawIndex / 25.0f;
		if (drawIndex <= 25) {
			for (drawIndex = 0; drawIndex < ringCount; drawIndex++) {
				byte fade = game.rowLevel[drawIndex];
				float stack = fade;
				// Higher levels pull a segment toward the centre and enlarge it. Level 0 sits
				// 0.1125 out at scale 0.525×restingScale; level 25 sits at the centre at
				// 0.75×restingScale.
				double distance = (1.0f - stack / 25.0f) * 0.375f * 0.3f, angle = drawIndex * Math.PI * 2.0 / ringCount + Math.PI / 2;
				float offX = (float) (Math.cos(angle) * distance), offY = (float) (Math.sin(angle) * distance);
				ringNode.translateX = offX + 0.5f;
				ringNode.translateY = game.centerY + 0.125f + offY;
				ringNode.translateZ = 0;
				ringNode.rotateZ = 360.0f / ringCount * drawIndex;
				ringNode.scale = (stack * 0.3f / 25.0f + 0.7f) * 0.75f * restingScale;
				ringNode.material.setColor(shades[drawIndex][fade]);
				gl.glPushMatrix();
				ringNode.draw(gl, glVbo);
				gl.glPopMatrix();
			}
		}
		// A negative timer hides the animated ring. Each layout holds colorCount positions, so
		// colorCount must be at least ringCount.
		drawIndex = game.timer;
		if (drawIndex >= 0) {
			GameBuffers ring = rings[drawIndex];
			ringNode.scale = ring.scale;
			for (int j = 0; j < ringCount; j++) {
				byte stack = game.rowLevelCopy[j];
				ringNode.translateX = ring.xs[j];
				ringNode.translateY = ring.ys[j];
				ringNode.translateZ = 0;
				ringNode.rotateZ = ring.angles[j];
				ringNode.material.setColor(shades[j][stack]);
				gl.glPushMatrix();
				ringNode.draw(gl, glVbo);
				gl.glPopMatrix();
			}
			ringNode.rotateY = 0;
			ringNode.rotateX = 0;
		}
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glEnable(GL10.GL_BLEND);
		// Effects are drawn last with depth testing back to LEQUAL.
		for (int i = 0; i < particles.size(); i++) {
			Effect particle = particles.get(i);
			float alpha = 1.0f;
			// Effects fade out over their last 50 ticks to live, with blending on only while they
			// are translucent.
			if (particle.ttl < 50) {
				alpha = particle.ttl / 50.0f;
				gl.glEnable(GL10.GL_BLEND);
			} else
				gl.glDisable(GL10.GL_BLEND);
			// Kind 7 effects are drawn as a blended tile with value 12 in the first side slot;
			// every other kind is drawn as a button of that kind.
			if (particle.kind == 7) {
				if (particle.ttl < 50)
					gl.glEnable(GL10.GL_BLEND);
				else
					gl.glDisable(GL10.GL_BLEND);
				drawBlended(gl, glVbo, particle.x, particle.y, particle.z, particle.rotX, particle.rotY, particle.rotZ, null, alpha,
				false, (byte) 0, (byte) 12, (byte) 0, (byte) 0, 1.0f);
			} else
				drawButton(gl, glVbo, particle.kind, particle.x, particle.y, particle.z, particle.rotX, particle.rotY, particle.rotZ, alpha, particle.color, 1.0f);
		}
		gl.glDisable(GL10.GL_BLEND);
	}

	@Override
	public final void rebuildBuffers(GL10 gl) {
		// The base class rebuilds first; the colour tables are then recreated from the current
		// preferences so palette or base colour changes take effect.
		super.rebuildBuffers(gl);
		shades = new RgbaColor[game.rowCleared.length][];
		float[] hsv = new float[3];
		for (int colorIndex = 0; colorIndex < shades.length; colorIndex++) {
			// The palette must have at least rowCleared.length entries.
			Color.colorToHSV(GameModePreferences.palette[colorIndex], hsv);
			float baseV = hsv[2];
			shades[colorIndex] = new RgbaColor[26];
			for (int shade = 0; shade <= 25; shade++) {
				// For example, base value 0.8 at shade 10 gives 0.8 × 0.7 = 0.56, stored at index
				// 15.
				hsv[2] = baseV * (1 - (0.75f * (shade / (float) 25)));
				shades[colorIndex][(25 - shade)] = new RgbaColor(Color.HSVToColor(hsv));
			}
		}
		gradient = new RgbaColor[26];
		Color.colorToHSV(GameModePreferences.baseColor, hsv);
		for (int gradientIndex = 0; gradientIndex < gradient.length; gradientIndex++) {
			// The base colour's own value is ignored; index 5, for example, gives 0.6.
			hsv[2] = 0.5f + ((gradientIndex * 0.5f) / (float) 25);
			gradient[gradientIndex] = new RgbaColor(Color.HSVToColor(hsv));
		}
	}

	public final void drawCell(GL10 gl, GL11 gl11, int x, float y, Cell cell) {
		// rotation counts 24ths of a turn in reverse, plus speed; rotation 6 gives 270 + speed.
		float angle = 360.0f - cell.rotation * 360.0f / 24.0f + cell.speed;
		float phase = fadeCurve[cell.cooldown];
		// A quarter sine maps glow 0..25 onto scale 0.65..1.0; glow 25 gives 1.0.
		float scale = (float) Math.sin(cell.glow * 1.5707964f / 25.0f) * 0.35000002f + 0.65f;
		byte l = cell.sideStates[3], t = cell.sideStates[0], r = cell.sideStates[2], b = cell.sideStates[1];
		// Cells whose left slot value is nonzero are raised by 0.01 per unit.
		float depth = l * 0.01f;
		Material lineMaterial = null;
		// A line material is chosen only when the left slot is 0, taking the first of top, right
		// and bottom that equals 12. A locked cell with top 12 gets the pressed material.
		if (l == 0) {
			if (t == 12) lineMaterial = cell.locked ? pressedMaterial : defaultMaterial;
			else if (r == 12) lineMaterial = secondaryMaterial;
			else if (b == 12) lineMaterial = tertiaryMaterial;
		}
		drawBlended(gl, gl11, x, y, depth, 0.0f, 0.0f, 0.0f, lineMaterial, 1.0f, cell.locked, t, r, b, l, phase);
		drawButton(gl, gl11, cell.type, x, y, depth, 0.0f, 0.0f, angle, 1.0f, cell.animation.blend(), scale * phase);
	}

	@Override
	public final void onSurfaceChanged(GL10 gl, int w, int h) {
		super.onSurfaceChanged(gl, w, h);
		// One extra row is added for the title bar, which sits at height+0.5.
		setScreenSize(game.map.width, game.map.height + 1);
		setPerspective(gl);
		// Copies the offsets computed by the base class into the engine's shared viewport.
		Bounds bounds = game.viewport;
		bounds.width = offsetRight;
		bounds.left = offsetLeft;
		bounds.height = offsetTop;
		bounds.top = offsetBottom;
	}
}
