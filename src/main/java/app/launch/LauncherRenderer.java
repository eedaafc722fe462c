/*
 * Draws the launcher's animated background with OpenGL ES 1.x from a CarouselView's sprite lists.
 * The constructor precomputes offset and scale tables indexed by a sprite's timer plus 50, and
 * registers two green quads, a line outline and a tiled strip. onSurfaceChanged copies the world
 * bounds into the carousel and sets its step. drawFrame draws the falling sprites first and the
 * ring sprites over them.
 */
package app.launch;

import android.graphics.Color;
import android.opengl.GLU;
import android.util.Log;

import app.render2.Material;
import app.render2.Mesh;
import app.graphics.ColorPalette;
import controls.ControlsRenderer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class LauncherRenderer extends ControlsRenderer {

    public LauncherRenderer(CarouselView carousel) {
        this.carousel = carousel;

        // The tables hold n + m + 1 = 76 entries, so index phase + 50 covers timers from -50 to
        // 25.
        int n = 25;
        int m = 50;

        offsets = new float[n + m + 1];
        scales = new float[n + m + 1];

        // The approach half is quadratic. For i=0, v=1, giving offset -500 and scale 0. For i=25,
        // v=0.25, giving offset -125 and scale 0.75.
        for(int i = 0; i < m; i++) {
            float v = (m - i) / (float)m;
            v *= v;
            offsets[i] = -500.f * v;
            scales[i] = 1.f - v;
        }

        // Phase 0 is at rest: no offset and full scale.
        offsets[m] = 0;
        scales[m] = 1.f;

        // The departure half is quadratic too. For i=24, v=0.9216, giving offset about 46.1 and
        // scale about 0.078.
        for(int i = 0; i < n; i++) {
            // At i = 0 the value v is 0, which gives offset 0 and scale 1, the same as the rest
            // entry before it.
            float v = i / (float)n;
            v *= v;
            offsets[m + 1 + i] = 50.f * v;
            scales[m + 1 + i] = 1.f - v;
        }

        Material materialCurrent = new Material();
        materialCurrent.setColorFromInt(Color.GREEN);

        // Meshes and materials are added in matching order, so each mesh shares its index with its
        // material.
        Mesh meshCurrent = createQuad(1.f, 1.f, 0.f);
        meshCurrent.drawMode = GL10.GL_LINES;
        meshes.add(meshCurrent);
        materials.add(materialCurrent);

        Material materialTiled = new Material();
        materialTiled.setColorFromInt(Color.GREEN);

        // This tile width, 18.571428, also converts carousel.angle to x and sets carousel.step.
        Mesh meshTiled = createQuad(18.571428f, 24.699999f, 0.f);
        meshTiled.drawMode = GL10.GL_TRIANGLE_STRIP;
        meshes.add(meshTiled);
        materials.add(materialTiled);
    }

    public final CarouselView carousel;

    @Override
    public final void drawFrame(GL10 gl, GL11 gl11) {
        setPerspective(gl);
        gl.glLoadIdentity();

        gl.glDisable(GL10.GL_BLEND);
        // With GL_ALWAYS every fragment passes the depth test, so drawing order decides what
        // covers what.
        gl.glDepthFunc(GL10.GL_ALWAYS);

        // The camera sits on +z at viewDistance above (centerX, centerY), looks straight at the z
        // = 0 plane and keeps y up.
        GLU.gluLookAt(gl, centerX, centerY, viewDistance, centerX, centerY, 0.f, 0.f, 1.f, 0.f);

        gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);

        try {
            drawBackEffects(gl, gl11);

            gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
            drawFrontEffects(gl, gl11);
        } catch (Exception ex) {
            Log.e("LauncherRenderer", "Error when rendering", ex);
        }
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);

        setScreenSize(26.f, 26.f);

        carousel.viewWidth = worldWidth;
        carousel.viewHeight = worldHeight;

        carousel.left = offsetLeft;
        carousel.top = offsetBottom;
        carousel.right = offsetRight;
        carousel.bottom = offsetTop;

        setPerspective(gl);

        carousel.refillIfResized();
        // After a resize, a pending tile becomes the current one if none is set, and restart is
        // flagged.
        if (carousel.pendingTile != null) {
            if (carousel.currentTile == null) {
                carousel.currentTile = carousel.pendingTile;
            }
            carousel.restart = true;
        }
        // step is the world scale measured in tile widths.
        carousel.step = worldScale / 18.571428f;
    }

    public final void drawFrontEffects(GL10 gl, GL11 gl11) {
        boolean isSymbol;
        int buttonType = 0;
        int colorKey;
        float size;
        float angleZ;

        float x;
        float y;
        float z;

        int phase;

        ArrayList<GameObject> spriteList = carousel.ringSprites;

        for (int k = 0; k < spriteList.size(); k++) {
            GameObject sprite = spriteList.get(k);
            size = sprite.size;
            phase = sprite.timer;

            x = sprite.x;
            y = sprite.y;
            // The timer must lie between -50 and 25 for phase + 50 to stay inside the tables.
            z = sprite.z + offsets[phase + 50];
            size *= scales[phase + 50];

            isSymbol = sprite.marked;
            colorKey = sprite.style;
            angleZ = sprite.angleZ;

            // Each accelCount unit pushes ring sprites back by 0.17, so an accelCount of 10 moves
            // them 1.7 along -z.
            float animationOffset = -0.17f * carousel.accelCount;
            z += animationOffset;

            // An angle of 1 shifts every ring sprite by one tile width, 18.571428.
            x += carousel.angle * 18.571428f;

            // Skip blocks not on screen
            if(carousel.offset == 0 && (x + 8 < offsetLeft || x - 8 > offsetRight)) {
                continue;
            }

            // A non-negative colorIndex overrides colorKey.
            int color = sprite.colorIndex >= 0 ? carousel.particleColors[sprite.colorIndex] : ColorPalette.colorOf(colorKey);

            if (isSymbol) {
                drawSymbol(gl, gl11, x, y, z, 0.f, 0.f, angleZ, color, size);
            } else {
                // The z angle is multiplied by 0, so this blended quad is drawn unrotated.
                drawBlended(gl, gl11, x, y, z, 0.f, 0.f, angleZ * 0.f, null, 1.f, true, (byte) 1, (byte) 0, (byte) 0, (byte) 0, size);

                buttonType = sprite.shape;

                drawButton(gl, gl11, buttonType, x, y, z, 0.f, 0.f, angleZ, 1.f, color, size);
            }
        }
    }

    public final void drawBackEffects(GL10 gl, GL11 gl11) {
        float x;
        float y;
        float z;

        boolean isSymbol;
        float angleX;
        float angleY;
        float angleZ;

        int buttonType;
        int colorKey;

        // ************* Draw falling boxes
        int color;
        ArrayList<GameObject> fallingList = carousel.fallingSprites;
        for (int k = 0; k < fallingList.size(); k++) {
            GameObject sprite = fallingList.get(k);

            x = sprite.x;
            y = sprite.y;
            z = sprite.z;
            angleX = sprite.angleX;
            angleY = sprite.angleY;

            isSymbol = sprite.marked;
            colorKey = sprite.style;
            angleZ = sprite.angleZ;

            if(sprite.colorIndex >= 0) {
             color = this.carousel.particleColors[sprite.colorIndex];
            } else {
                color = ColorPalette.colorOf(colorKey);
            }

            // Falling sprites keep all three rotation angles and their unscaled size, unlike ring
            // sprites, which rotate only around z and are scaled through the phase tables.
            if (isSymbol) {
                drawSymbol(gl, gl11, x, y, z, angleX, angleY, angleZ, color, sprite.size);
            } else {
                buttonType = sprite.shape;
                drawButton(gl, gl11, buttonType, x, y, z, angleX, angleY, angleZ, 1.f, color, sprite.size);
            }
        }
    }

    public final float[] offsets;
    public final float[] scales;
}
