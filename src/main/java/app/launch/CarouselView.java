/*
 * Animates a level-selection ring and a backdrop of falling sprites, advanced one frame at a time
 * by update. Each level spec from LevelLoader is parsed once into a Board, and layoutRing turns
 * the five boards around currentIndex into one GameObject sprite per cell, using addTile to fit
 * each board into its box. Sprites move between three lists: spritePool holds spares that
 * obtainSprite reuses, fallingSprites holds the backdrop, and ringSprites holds the tile cells,
 * whose state goes from 1 (timer counting up to 0) to 2, and through 3 back to the pool. Touch
 * input fills accel, dragDistance and flingSpeed, which update turns into angle and velocity; once
 * angle passes half a slot, the index shifts and the ring is rebuilt.
 */
package app.launch;

import android.graphics.Color;

import androidx.fragment.app.Fragment;

import app.game.Board;
import app.game.Cell;
import app.game.LevelLoader;
import app.io.DataStream;
import task.FrameTask;
import config.GameModePreferences;
import app.ui.StateListener;
import app.math.MathUtil;

import java.util.ArrayList;
import java.util.Random;

/**
 * Level carousel: a ring of level tiles that can be dragged and flung, drawn
 * over a background of falling sprites.
 */
public final class CarouselView implements StateListener {

    /**
     * Backdrop target count: update adds one sprite per frame while below it, and refillIfResized
     * fills up to it at once.
     */
    private static final int MAX_SPRITES = 38;

    // --- content -----------------------------------------------------------
    public final Board[] tiles;
    /**
     * Frames of the appear phase still left, counted up to 0 by update while running; it also
     * seeds the timer of new ring sprites, so they stay in state 1 until it reaches 0.
     */
    public int offset = -50;
    /**
     * Scales drag distance into angle, and flingSpeed / 50 into velocity.
     */
    public float step;
    public int[] particleColors;
    public final ArrayList spritePool = new ArrayList(), fallingSprites = new ArrayList(),
            ringSprites = new ArrayList();
    public Board pendingTile = null, currentTile = null;
    public boolean  restart = false;
    public float lastW = -1, lastH = -1;
    public boolean touchEnabled = true;
    public final Random random = new Random();
    // Shape kinds for falling sprites; repeated entries are picked more often.
    public final int[] spriteShapes = {4,3,5,4,3,5,1,2};
    public float dragDistance, flingSpeed;
    public boolean accel = false;
    /**
     * Ring rotation in tile slots; update wraps it back once it passes ±0.5, shifting currentIndex
     * by one per full unit.
     */
    public float angle = 0;
    /**
     * Angle change per frame; it is damped each frame and held at a magnitude of at least 0.0108
     * until the ring settles.
     */
    public float velocity = 0;
    public boolean running = false;
    /**
     * accelCount ramps up to 50 while dragging and back down afterwards; appearMode is the state
     * given to sprites built by layoutRing, 1 during appear and 2 after.
     */
    public int accelCount = 0, appearMode = 1;

    // Snap distances, largest first: how far the ring still travels while braking.
    public final float[] snapDistances;
    public int currentIndex;

    public CarouselView() {
        buildPalette();
        step = 0.01f;
        tiles = new Board[LevelLoader.levelSpecs.length];
        for (int idx = 0; idx < tiles.length; idx++)
            tiles[idx] = LevelLoader.parse(LevelLoader.levelSpecs[idx]);
        // Records the distance covered while speed grows by 0.00044 per frame: the loop runs 25
        // times (speed 0.00044 to 0.011), giving 26 totals from 0 up to about 0.00044 * 325 =
        // 0.143; they are stored reversed, so snapDistances[0] is about 0.143 and the last entry
        // is 0.
        ArrayList steps = new ArrayList();
        steps.add(0f);
        float speed = 0, total = 0;
        do {
            speed += 0.00044f;
            total += speed;
            steps.add(total);
        } while (speed < 0.0108f);
        final int size = steps.size();
        snapDistances = new float[size];
        for (int idx=0; idx<size; idx++)
            snapDistances[idx] = ((Float)steps.get(size-1-idx));
    }

    /**
     * Nothing is persisted or paused.
     */
    @Override public final void save(DataStream stream) {}
    @Override public final void load(DataStream stream) {}
    @Override public final void pause() {}

    /**
     * Per-frame tick: moves falling sprites, ages ring sprites, swaps in a
     * pending tile, then advances ring rotation.
     */
    @Override public final synchronized void update(boolean lastTick) {
        // Walks backwards so remove(idx) doesn't skip a sprite; backdrop sprites move by a
        // negative vy and go back to the pool once above top - 2.
        for (int idx = fallingSprites.size() - 1; idx >= 0; idx--) {
            final GameObject sprite = (GameObject)fallingSprites.get(idx);
            sprite.x += 0;
            sprite.y += sprite.vy;
            sprite.z += 0;
            sprite.angleX += sprite.spinX;
            sprite.angleY += sprite.spinY;
            sprite.angleZ += sprite.spinZ;
            if (sprite.y < top - 2) spritePool.add((GameObject)fallingSprites.remove(idx));
        }
        // At most one new sprite per frame, so the backdrop refills gradually.
        if (fallingSprites.size() < MAX_SPRITES) spawnSprite(false);
        if (ringSprites.size() > 0) {
            for (int idx = ringSprites.size() - 1; idx >= 0; idx--) {
                final GameObject sprite = (GameObject)ringSprites.get(idx);
                // State 1 counts its timer up from a negative start such as -50 to 0 and then
                // becomes 2; state 3 keeps drifting until its timer reaches 25, then returns to
                // the pool.
                if (sprite.state == 1) {
                    if (++sprite.timer >= 0) sprite.state = 2;
                } else if (sprite.state == 3) {
                    if (sprite.timer >= 25) spritePool.add((GameObject)ringSprites.remove(idx));
                    else {
                        sprite.timer++;
                        sprite.x += 0;
                        sprite.y += sprite.vy;
                        sprite.z += 0;
                        sprite.angleX += sprite.spinX;
                        sprite.angleY += sprite.spinY;
                        sprite.angleZ += sprite.spinZ;
                    }
                }
            }
        }
        // A queued tile replaces the ring: with restart, the old sprites are dropped at once and
        // the new ones are shown right away in state 2; otherwise the old ones are retired and the
        // new ones wait 50 frames in state 1.
        if (pendingTile != null) {
            if (restart) ringSprites.clear();
            retireAll();
            Board tile = pendingTile;
            pendingTile = null;
            currentTile = tile;
            angle = 0;
            addTile(tile, left, right, top, bottom, 1, -50, 0.83f);
            if (restart) {
                for (int idx = 0; idx < ringSprites.size(); idx++) {
                    GameObject sprite = (GameObject)ringSprites.get(idx);
                    sprite.state = 2;
                    sprite.timer = 0;
                }
                restart = false;
            }
        }
        if (running) {
            // On the frame offset reaches 0, later layouts switch to building sprites already in
            // state 2.
            if (offset < 0 && ++offset >= 0) appearMode = 2;
            // With touch disabled, any drag is ignored and the ring coasts.
            if (!touchEnabled) accel = false;
            if (accel && accelCount < 50) accelCount++;
            else if (!accel && accelCount > 0) accelCount--;
            // Dragging moves angle directly and consumes the accumulated drag; velocity is zeroed
            // so that a release without a fling stops the ring.
            if (accel) {
                angle += dragDistance * step;
                velocity = 0;
                dragDistance = 0;
            } else {
                if (flingSpeed != 0) {
                    // A fling sets velocity once; for example, flingSpeed 500 gives 0.01 * 500 /
                    // 50 = 0.1 per frame.
                    velocity = step * flingSpeed / 50;
                    flingSpeed = 0;
                }
                if (angle != 0 || velocity != 0) {
                    velocity *= 0.925901f;
                    // An idle ring that is off centre starts moving towards 0 at the minimum
                    // speed.
                    if (velocity == 0) {
                        if (angle < 0) velocity = 0.0108f;
                        else velocity = -0.0108f;
                    } else if (velocity > -0.0108f && velocity < 0.0108f) {
                        float absAngle = Math.abs(angle);
                        // When slow, heading towards 0 and within snap range, angle jumps to the
                        // largest table entry below it, so each later frame steps down one entry
                        // and the ring brakes by 0.00044 per frame; for example, 0.1 becomes
                        // 0.0924, then 0.0836, and so on down to 0, where velocity is cleared.
                        if (absAngle <= snapDistances[0] && Math.signum(angle) != Math.signum(velocity)) {
                            for (int idx = 0; idx < snapDistances.length; idx++) {
                                float snapDistance = snapDistances[idx];
                                if (absAngle > snapDistance) {
                                    angle = snapDistance * Math.signum(angle);
                                    if (angle == 0) velocity = 0;
                                    // Leaves update, skipping angle += velocity and the wrap check
                                    // for this frame.
                                    return;
                                }
                            }
                        }
                        // Otherwise the ring keeps at least the minimum speed in its current
                        // direction.
                        if (velocity < 0) velocity = -0.0108f;
                        else velocity = 0.0108f;
                    }
                }
                angle += velocity;
            }
            // Above 0.5 the ring moves to the previous tile and below -0.5 to the next, rebuilding
            // after each step; adding tiles.length keeps the modulo non-negative.
            if (velocity != 0 || accel) {
                while (angle > 0.5f) {
                    angle -= 1;
                    currentIndex = (currentIndex + tiles.length - 1) % tiles.length;
                    layoutRing();
                }
                while (angle < -0.5f) {
                    angle += 1;
                    currentIndex = (currentIndex + 1) % tiles.length;
                    layoutRing();
                }
            }
        }
    }

    /**
     * The carousel never reports itself as done.
     */
    @Override public final boolean isFinished() {
        return false;
    }

    /**
     * Uses square cells of min(boxW / w, boxH / h) * scale, centred in the box, with one sprite
     * per non-null cell; for example, a 5x5 board in layoutRing's 18.57 x 24.7 box gives
     * min(3.714, 4.94) * 0.95 ≈ 3.53. Sprites are inserted in column-major order at the front of
     * ringSprites, ahead of older ones; rotation counts 24ths of a turn, converted to degrees down
     * from 360.
     */
    public final void addTile(Board board, float left, float right, float top, float bottom, int mode, int off, float scale) {
        int w = board.width, h = board.height;
        float boxW = right - left, boxH = bottom - top;
        float cell = Math.min(boxW / w, boxH / h) * scale;
        float ox = left + (boxW - board.width * cell) / 2 - 0.5f;
        float oy = top + (boxH - board.height * cell) / 2 - 0.5f;
        int placed = 0;
        for (int cx = 0; cx < w; cx++) {
            for (int cy = 0; cy < h; cy++) {
                final Cell block = board.getBlock(cx, cy);
                if (block == null) continue;
                GameObject sprite = obtainSprite();
                sprite.x = ox + (cx + 0.5f) * cell;
                sprite.y = oy + (cy + 0.5f) * cell;
                sprite.angleZ = 360 - block.rotation * 360f / 24f;
                sprite.style = block.level;
                sprite.colorIndex = -1;
                sprite.shape = block.type;
                sprite.size = cell;
                sprite.timer = off;
                sprite.state = mode;
                ringSprites.add(placed, sprite);
                placed++;
            }
        }
    }

    public final void spawnSprite(boolean spread) {
        // Starts at the larger of bottom and right, or with spread anywhere from top up to there,
        // so a fresh fill covers the view at once.
        float maxY = Math.max(bottom, right);
        GameObject sprite = obtainSprite();
        sprite.x = MathUtil.randomBetween(left, right);
        sprite.y = maxY;
        sprite.z = 0;
        if (spread) sprite.y = MathUtil.randomBetween(top, maxY);
        // Every axis gets a slow spin, then one random axis is replaced by a fast spin of 0.7 to
        // 1.8.
        sprite.spinX = MathUtil.randomSpin(0.001f, 0.02f);
        sprite.spinY = MathUtil.randomSpin(0.001f, 0.02f);
        sprite.spinZ = MathUtil.randomSpin(0.001f, 0.02f);
        int axis = random.nextInt(3);
        if (axis == 0) sprite.spinZ = MathUtil.randomSpin(0.7f, 1.8f);
        else if (axis == 1) sprite.spinY = MathUtil.randomSpin(0.7f, 1.8f);
        else sprite.spinX = MathUtil.randomSpin(0.7f, 1.8f);
        sprite.colorIndex = random.nextInt(particleColors.length);
        sprite.shape = spriteShapes[random.nextInt(spriteShapes.length)];
        sprite.size = MathUtil.randomBetween(1, 1.5);
        // Drifts towards top (negative y) by 0.016 to 0.028 per frame.
        sprite.vy = -MathUtil.randomBetween(0.8f, 1.4f) / 50f;
        fallingSprites.add(0, sprite);
    }

    /** Rebuild the falling sprites when the view size has changed. */
    public final synchronized void refillIfResized() {
        // Only a size change rebuilds: the old backdrop is dropped and MAX_SPRITES spread sprites
        // are made.
        if (lastW != viewWidth || lastH != viewHeight) {
            lastW = viewWidth; lastH = viewHeight;
            fallingSprites.clear();
            while (fallingSprites.size() < MAX_SPRITES) spawnSprite(true);
        }
    }

    /** Snap back to the fresh layout. */
    public final synchronized void reset(boolean restartAnim) {
        // restartAnim drops the ring sprites at once; otherwise they play their leave animation.
        // currentIndex and angle are kept.
        if (restartAnim) ringSprites.clear(); else retireAll();
        restart = false;
        currentTile = null;
        running = false;
        velocity = 0;
        accelCount = 0;
    }

    /** The ring tile at the current index, or null if the index is out of range. */
    public final synchronized Board currentTileSlot() {
        return currentIndex >= 0 && currentIndex < tiles.length ? tiles[currentIndex] : null;
    }

    /**
     * Reuses the last pooled sprite and resets every field this class sets; a new sprite gets only
     * state, shape, marked and size here.
     */
    public final GameObject obtainSprite() {
        int n = spritePool.size();
        if (n <= 0) {
            GameObject sprite = new GameObject();
            sprite.state = 1;
            sprite.shape = 5;
            sprite.marked = false;
            sprite.size = 1;
            return sprite;
        }
        GameObject sprite = (GameObject)spritePool.get(n - 1);
        spritePool.remove(n - 1);
        sprite.state = 1;
        sprite.shape = 5;
        sprite.marked = false;
        sprite.x = sprite.y = sprite.z = sprite.angleX = sprite.angleY = sprite.angleZ = sprite.vy = sprite.spinX = sprite.spinY = sprite.spinZ = sprite.timer = 0;
        sprite.size = 1;
        sprite.colorIndex = sprite.style = 0;
        return sprite;
    }

    /**
     * Returns all ring sprites to the pool and builds five tiles, currentIndex - 2 to currentIndex
     * + 2, wrapped into range; each box is 18.571428 wide and 24.7 tall, boxes abut, and the
     * middle one is centred on x. The sprites take appearMode and offset, so during appear they
     * wait out the remaining frames.
     */
    public final void layoutRing() {
        spritePool.addAll(ringSprites);
        ringSprites.clear();
        float cx = (right - left) / 2;
        float cy = (bottom - top) / 2;
        float dx = (viewHeight - 26) / 2;
        float dy = (viewWidth - 26) / 2;
        float y = cy - dx;
        float x = cx - dy;
        for (int i = -2; i <= 2; i++) {
            int idx = (currentIndex + i) % tiles.length;
            while (idx < 0) idx += tiles.length;
            float yy = y - 12.349999f;
            float xx = i * 18.571428f + x - 9.285714f;
            addTile(tiles[idx], xx, 18.571428f + xx, yy, 24.699999f + yy, appearMode, offset, 0.95f);
        }
        Fragment host = this.host;
        if (host != null) {
            // Posts a FrameTask carrying the new index to the host's UI thread.
            host.requireActivity().runOnUiThread(new FrameTask((currentIndex),
                    4, host));
        }
    }

    public final synchronized void retireAll() {
        for (int idx = ringSprites.size() - 1; idx >= 0; idx--)
            ((GameObject)ringSprites.get(idx)).state = 3;
    }

    public final synchronized void start(int levelIndex, boolean appear) {
        // A negative levelIndex keeps the current index.
        if (levelIndex >= 0) currentIndex = levelIndex % tiles.length;
        accel = false;
        touchEnabled = true;
        angle = 0;
        velocity = 0;
        accelCount = 0;
        running = true;
        // Appear plays a 50-frame intro; otherwise tiles show at once.
        if (appear) {
            appearMode = 1;
            offset = -50;
        } else {
            appearMode = 2;
            offset = 0;
        }
        layoutRing();
    }

    /**
     * Darkens each palette colour to 70% of its HSV value for the backdrop sprites.
     */
    public final void buildPalette() {
        int[] colors = new int[GameModePreferences.palette.length];
        float[] hsv = new float[3];
        for (int idx = 0; idx < GameModePreferences.palette.length; idx++) {
            Color.colorToHSV(GameModePreferences.palette[idx], hsv);
            hsv[2] *= 0.7f;
            colors[idx] = Color.HSVToColor(hsv);
        }
        particleColors = colors;
    }
    /**
     * Layout box and view size used by the layout and spawn code; the defaults give a unit box.
     */
    public float left = 0, top = 0, right = 1, bottom = 1;
    public LauncherFragment host;
    public float viewWidth = 1, viewHeight = 1;
}
