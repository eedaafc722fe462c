/*
 * Builds a fixed set of flat control meshes in the constructor, each wrapped in a SceneNode and
 * registered with addNode, then draws one node per call at a grid position with either a flat
 * colour or a weighted blend of colour sets. The colour sets are read from
 * config.GameModePreferences as packed colours and turned into float RGBA arrays by
 * rebuildBuffers, which runs on every onSurfaceChanged. The blend path in drawBlended reads those
 * arrays, so it needs rebuildBuffers to have run at least once, because they start null. Most
 * shapes share one Material, so each drawButton or drawSymbol call overwrites the colour left by
 * the previous call.
 */
package controls;

import app.render.GameRenderer;

import app.render2.Vector2;
import app.render2.SceneNode;
import app.render2.Mesh;
import app.render2.Material;
import app.render2.RgbaColor;

import android.graphics.Color;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public abstract class ControlsRenderer extends GameRenderer {
    /**
     * Opaque dark grey as a packed ARGB int, applied only to frameShape's own material.
     */
    public static final int DARK_COLOR;

    static {
        DARK_COLOR = Color.argb(255, 50, 50, 50);
    }

    /**
     * Float RGBA sets used as blend sources by drawBlended; each stays null until rebuildBuffers
     * fills it.
     */
    public float[] pressedColors = null;
    public float[] defaultColors = null;
    public float[] secondaryColors = null;
    public float[] tertiaryColors = null;
    public float[] highlightColors = null;

    /**
     * Output buffer for the blend, sized from the tertiary preference colours, so every source
     * array must be at least this long or the blend loop throws.
     */
    public final float[] blendedColors;
    public final SceneNode buttonShape;
    public final SceneNode barShape;
    public final SceneNode dpadShape;
    public final SceneNode dialShape;
    public final SceneNode indicatorShape;
    public final SceneNode ringShape;
    public final SceneNode symbolShape;
    public final SceneNode frameShape;
    public final SceneNode highlightShape;
    public final SceneNode[] cornerShapes;
    public final Material pressedMaterial;
    public final Material defaultMaterial;
    public final Material secondaryMaterial;
    public final Material tertiaryMaterial;
    public final Material blendMaterial;

    /**
     * Starts true and is cleared only by rebuildBuffers.
     */
    public boolean needsBufferUpdate = true;

    public ControlsRenderer() {
        blendedColors = RgbaColor.toFloats(config.GameModePreferences.tertiaryColors);
        pressedMaterial = new Material();
        defaultMaterial = new Material();
        secondaryMaterial = new Material();
        tertiaryMaterial = new Material();
        blendMaterial = new Material();

        // initialize shapes
        Material defaultMat = new Material();
        defaultMat.color[0] = 0.54F;
        defaultMat.color[1] = 0.8F;
        defaultMat.color[2] = 0.45F;
        defaultMat.color[3] = 1.0F;

        dpadShape = new SceneNode();
        dpadShape.material = defaultMat;
        dpadShape.mesh = createDpad();
        addNode(dpadShape);

        barShape = new SceneNode();
        barShape.material = defaultMat;
        barShape.mesh = createBar();
        addNode(barShape);

        buttonShape = new SceneNode();
        buttonShape.material = defaultMat;
        Mesh buttonMesh = new Mesh();
        // A full cross made of three rectangles: the dpad's top arm and horizontal bar, plus a
        // bottom arm spanning y from -0.47 to -0.1175.
        buttonMesh.setVertices(new Vector2[]{
                new Vector2(-0.1175F, 0.1175F, 0), new Vector2(0.1175F, 0.1175F, 0),
                new Vector2(-0.1175F, 0.47F, 0), new Vector2(0.1175F, 0.47F, 0),
                new Vector2(-0.47F, -0.1175F, 0), new Vector2(0.47F, -0.1175F, 0),
                new Vector2(-0.47F, 0.1175F, 0), new Vector2(0.47F, 0.1175F, 0),
                new Vector2(-0.1175F, -0.47F, 0), new Vector2(0.1175F, -0.47F, 0),
                new Vector2(-0.1175F, -0.1175F, 0), new Vector2(0.1175F, -0.1175F, 0)
        });
        // Each group of six indices draws one four-vertex rectangle as two triangles, (a,b,c) and
        // (b,d,c).
        buttonMesh.setIndices(new short[]{0, 1, 2, 1, 3, 2, 4, 5, 6, 5, 7, 6, 8, 9, 10, 9, 11, 10});
        buttonMesh.cullBackFaces = false;
        buttonShape.mesh = buttonMesh;
        addNode(buttonShape);

        frameShape = new SceneNode();
        frameShape.material = new Material();
        frameShape.material.setColorFromInt(DARK_COLOR);
        frameShape.mesh = createQuad(0.83F, 0.83F, 0.0F);
        addNode(frameShape);

        // Four nodes, each with a fresh material so their colours stay independent: ring, bar,
        // dpad and circle meshes.
        cornerShapes = new SceneNode[]{new SceneNode(), new SceneNode(), new SceneNode(), new SceneNode()};
        cornerShapes[0].material = new Material();
        cornerShapes[0].mesh = createRing();
        cornerShapes[1].material = new Material();
        cornerShapes[1].mesh = createBar();
        cornerShapes[2].material = new Material();
        cornerShapes[2].mesh = createDpad();
        cornerShapes[3].material = new Material();
        cornerShapes[3].mesh = createCircle();
        for (SceneNode node : cornerShapes) {
            addNode(node);
        }

        highlightShape = new SceneNode();
        highlightShape.material = defaultMat;
        highlightShape.mesh = createQuad(0.94F, 0.94F, 0.0F);
        addNode(highlightShape);

        // scratch material that receives the blended colours
        blendMaterial.useVbo = false;
        // Seeds the buffer so blendMaterial holds valid colours before the first blended draw; it
        // is not added to materials, so rebuildBuffers never releases it.
        blendMaterial.setColorBuffer(RgbaColor.toFloats(config.GameModePreferences.secondaryColors));

        // The fields were just assigned with new, so these checks always pass and all four materials
        // are registered.
        if (pressedMaterial != null) materials.add(pressedMaterial);
        if (defaultMaterial != null) materials.add(defaultMaterial);
        if (tertiaryMaterial != null) materials.add(tertiaryMaterial);
        if (secondaryMaterial != null) materials.add(secondaryMaterial);

        dialShape = new SceneNode();
        dialShape.material = defaultMat;
        dialShape.mesh = createCircle();
        addNode(dialShape);

        indicatorShape = new SceneNode();
        indicatorShape.material = defaultMat;
        Mesh indicatorMesh = new Mesh();
        // Only the upper half of the bar's top region, from y 0.235 to 0.47.
        indicatorMesh.setVertices(new Vector2[]{
                new Vector2(-0.1175F, 0.235F, 0), new Vector2(0.1175F, 0.235F, 0),
                new Vector2(-0.1175F, 0.47F, 0), new Vector2(0.1175F, 0.47F, 0)
        });
        indicatorMesh.setIndices(new short[]{0, 1, 2, 1, 3, 2});
        indicatorMesh.cullBackFaces = false;
        indicatorShape.mesh = indicatorMesh;
        addNode(indicatorShape);

        ringShape = new SceneNode();
        ringShape.material = defaultMat;
        ringShape.mesh = createRing();
        addNode(ringShape);

        symbolShape = new SceneNode();
        symbolShape.material = defaultMat;
        Mesh symbolMesh = new Mesh();
        // Eight four-vertex quads, each with corners in the order bottom-left, bottom-right,
        // top-left, top-right.
        symbolMesh.setVertices(new Vector2[]{
                new Vector2(-0.423F, 0.141F, 0), new Vector2(0.423F, 0.141F, 0), new Vector2(-0.423F, 0.23500001F, 0), new Vector2(0.423F, 0.23500001F, 0),
                new Vector2(-0.423F, -0.23500001F, 0), new Vector2(0.423F, -0.23500001F, 0), new Vector2(-0.423F, -0.141F, 0), new Vector2(0.423F, -0.141F, 0),
                new Vector2(-0.423F, -0.611F, 0), new Vector2(0.423F, -0.611F, 0), new Vector2(-0.423F, -0.517F, 0), new Vector2(0.423F, -0.517F, 0),
                new Vector2(-0.423F, -0.611F, 0), new Vector2(-0.32900003F, -0.611F, 0), new Vector2(-0.423F, 0.23500001F, 0), new Vector2(-0.32900003F, 0.23500001F, 0),
                new Vector2(-0.047000002F, -0.611F, 0), new Vector2(0.047000002F, -0.611F, 0), new Vector2(-0.047000002F, 0.23500001F, 0), new Vector2(0.047000002F, 0.23500001F, 0),
                new Vector2(0.32900003F, -0.23500001F, 0), new Vector2(0.423F, -0.23500001F, 0), new Vector2(0.32900003F, 0.23500001F, 0), new Vector2(0.423F, 0.23500001F, 0),
                new Vector2(-0.423F, 0.517F, 0), new Vector2(0.0F, 0.141F, 0), new Vector2(-0.423F, 0.611F, 0), new Vector2(0.0F, 0.23500001F, 0),
                new Vector2(0.0F, 0.141F, 0), new Vector2(0.423F, 0.517F, 0), new Vector2(0.0F, 0.23500001F, 0), new Vector2(0.423F, 0.611F, 0)
        });
        // Each quad uses indices (a,b,c),(c,b,d), which gives two triangles covering the
        // rectangle.
        symbolMesh.setIndices(new short[]{0, 1, 2, 2, 1, 3, 4, 5, 6, 6, 5, 7, 8, 9, 10, 10, 9, 11,
                12, 13, 14, 14, 13, 15, 16, 17, 18, 18, 17, 19, 20, 21, 22, 22, 21, 23,
                24, 25, 26, 26, 25, 27, 28, 29, 30, 30, 29, 31});
        symbolMesh.drawMode = GL10.GL_TRIANGLES;
        symbolMesh.cullBackFaces = false;
        symbolShape.mesh = symbolMesh;
        addNode(symbolShape);
    }

    /**
     * Centred on (xOffset, 0). For example, width 0.83 with offset 0 spans x from -0.415 to 0.415.
     * The four corners in strip order form two triangles.
     */
    public static Mesh createQuad(float width, float height, float xOffset) {
        Mesh mesh = new Mesh();
        Vector2[] vertices = new Vector2[]{
                new Vector2(-width / 2.0F + xOffset, -height / 2.0F + 0.0F, 0),
                new Vector2(width / 2.0F + xOffset, -height / 2.0F + 0.0F, 0),
                new Vector2(-width / 2.0F + xOffset, height / 2.0F + 0.0F, 0),
                new Vector2(width / 2.0F + xOffset, height / 2.0F + 0.0F, 0)
        };
        mesh.setVertices(vertices);
        mesh.setIndices(new short[]{0, 1, 2, 3});
        mesh.drawMode = GL10.GL_TRIANGLE_STRIP;
        mesh.cullBackFaces = false;
        return mesh;
    }

    public static Mesh createRing() {
        Mesh mesh = new Mesh();
        // Thirteen inner/outer vertex pairs alternate so the triangle strip fills the band between
        // radius 0.3525 and radius 0.5875 around (0.47, 0.47).
        Vector2[] vertices = new Vector2[26];
        for (int i = 0; i < 13; ++i) {
            double angle = (double) i * 0.1308996938995747;
            // The coordinates are subtracted from the centre, so i = 0 gives inner (0.1175, 0.47)
            // and outer (-0.1175, 0.47), the same x range as the bar's width.
            vertices[i * 2] = new Vector2(
                    0.4699999988079071 - Math.cos(angle) * 0.35249999165534973,
                    0.4699999988079071 - Math.sin(angle) * 0.35249999165534973);
            vertices[i * 2 + 1] = new Vector2(
                    0.4699999988079071 - Math.cos(angle) * 0.5874999761581421,
                    0.4699999988079071 - Math.sin(angle) * 0.5874999761581421);
        }

        mesh.setVertices(vertices);
        mesh.setSequentialIndices(26);
        mesh.drawMode = GL10.GL_TRIANGLE_STRIP;
        mesh.cullBackFaces = false;
        return mesh;
    }

    /**
     * A 0.235 by 0.94 rectangle centred on the origin.
     */
    public static Mesh createBar() {
        Mesh mesh = new Mesh();
        mesh.setVertices(new Vector2[]{
                new Vector2(-0.1175F, -0.47F, 0), new Vector2(0.1175F, -0.47F, 0),
                new Vector2(-0.1175F, 0.47F, 0), new Vector2(0.1175F, 0.47F, 0)
        });
        mesh.setIndices(new short[]{0, 1, 2, 1, 3, 2});
        mesh.cullBackFaces = false;
        return mesh;
    }

    public static Mesh createCircle() {
        // asin(0.5) is 30 degrees. The arc skips 60 degrees at the top, centred on straight up,
        // where the tab vertices are joined.
        double arcOffset = Math.asin(0.5D);
        Mesh mesh = new Mesh();
        Vector2[] vertices = new Vector2[21];
        // Vertex 0 is the fan centre. Vertices 1 to 17 lie on a 0.235 radius arc, and 18 to 20
        // close the shape through the tab.
        vertices[0] = new Vector2(0.0F, 0.0F, 0);
        double bottomX = 0.0D, bottomY = 0.0D;
        for (int i = 0; i < 17; ++i) {
            // At i = 0 the angle is 120 degrees, giving about (-0.1175, 0.2035). At i = 16 it is
            // 420 degrees, giving about (0.1175, 0.2035). So the arc ends exactly at the tab's
            // width.
            double angle = (6.283185307179586D - 2.0D * arcOffset) / 16.0D * (double) i + arcOffset + Math.PI / 2D;
            double x = Math.cos(angle) * 0.23499999940395355;
            double y = Math.sin(angle) * 0.23499999940395355;
            if (i == 0) {
                bottomX = x;
                bottomY = y;
            }
            vertices[i + 1] = new Vector2(x, y);
        }
        vertices[18] = new Vector2(0.1175F, 0.47F, 0);
        vertices[19] = new Vector2(-0.1175F, 0.47F, 0);
        // Repeats the first arc point so the fan's last triangle closes the gap back to the start.
        vertices[20] = new Vector2(bottomX, bottomY);

        mesh.setVertices(vertices);
        mesh.setSequentialIndices(21);
        mesh.drawMode = GL10.GL_TRIANGLE_FAN;
        mesh.cullBackFaces = false;
        return mesh;
    }

    /**
     * A T shape made of an upper arm, with x ±0.1175 and y from 0.1175 to 0.47, plus a horizontal
     * bar spanning ±0.47.
     */
    public static Mesh createDpad() {
        Mesh mesh = new Mesh();
        mesh.setVertices(new Vector2[]{
                new Vector2(-0.1175F, 0.1175F, 0), new Vector2(0.1175F, 0.1175F, 0),
                new Vector2(-0.1175F, 0.47F, 0), new Vector2(0.1175F, 0.47F, 0),
                new Vector2(-0.47F, -0.1175F, 0), new Vector2(0.47F, -0.1175F, 0),
                new Vector2(-0.47F, 0.1175F, 0), new Vector2(0.47F, 0.1175F, 0)
        });
        mesh.setIndices(new short[]{0, 1, 2, 1, 3, 2, 4, 5, 6, 5, 7, 6});
        mesh.cullBackFaces = false;
        return mesh;
    }

    /**
     * Places highlightShape, then either computes a blended colour from the four weighted colour
     * sets or uses scratchMaterial as given, in which case alpha and the weights are ignored.
     */
    public final void drawBlended(GL10 gl, GL11 gl11, float x, float y, float z, float xAngle, float yAngle, float zAngle, Material scratchMaterial, float alpha, boolean pressed, byte defaultWeight, byte secondaryWeight, byte tertiaryWeight, byte highlightWeight, float scale) {
        SceneNode node = highlightShape;
        // The +0.5 moves the mesh origin to the centre of the unit cell whose corner is (x, y).
        node.translateX = x + 0.5F;
        node.translateY = y + 0.5F;
        node.translateZ = z;
        node.rotateX = xAngle;
        node.rotateY = yAngle;
        node.rotateZ = zAngle;
        node.scale = scale;

        if (scratchMaterial == null) {
            // The bytes are promoted to int, and highlightWeight counts at half with integer
            // division. For example, weights 2, 1, 0, 3 give weightSum 2+1+0+1 = 4. If the sum is
            // zero, the float division below yields NaN or infinity.
            int weightSum = defaultWeight + secondaryWeight + tertiaryWeight + highlightWeight / 2;
            float[] defaultColorSet = pressed ? pressedColors : defaultColors;

            // weighted average of the colour sets; every fourth entry is alpha
            for (int i = 0; i < blendedColors.length; ++i) {
                if (i % 4 == 3) {
                    blendedColors[i] = alpha;
                } else {
                    // With the example weights, default 1.0, secondary 0.0 and highlight 0.6 give
                    // (2.0 + 0 + 0.6) / 4 = 0.65.
                    blendedColors[i] = (defaultColorSet[i] * defaultWeight
                            + secondaryColors[i] * secondaryWeight
                            + tertiaryColors[i] * tertiaryWeight
                            + highlightColors[i] * (highlightWeight / 2))
                            / weightSum;
                }
            }
            blendMaterial.setColorBuffer(blendedColors);
            node.material = blendMaterial;
        } else {
            node.material = scratchMaterial;
        }
        // The matrix push and pop undo any transform node.draw applies, so successive draws don't
        // compound.
        gl.glPushMatrix();
        node.draw(gl, gl11);
        gl.glPopMatrix();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The colour buffers are rebuilt after the base handler on every surface change, which
        // also picks up any changed preference colours.
        super.onSurfaceChanged(gl, width, height);
        rebuildBuffers(gl);
    }

    public void rebuildBuffers(GL10 gl) {
        // gl11 is null when the context lacks GL11, and that null is passed to each release call.
        GL11 gl11 = gl instanceof GL11 ? (GL11) gl : null;
        // Clearing the flag first marks the buffers current before they are refilled below. Each
        // material is released before its colour buffer is replaced, so stale GL buffers for the old
        // colours are dropped.
        needsBufferUpdate = false;
        pressedMaterial.release(gl11);
        defaultMaterial.release(gl11);
        tertiaryMaterial.release(gl11);
        secondaryMaterial.release(gl11);
        pressedMaterial.setColorBuffer(RgbaColor.toFloats(config.GameModePreferences.pressedColors));
        defaultMaterial.setColorBuffer(RgbaColor.toFloats(config.GameModePreferences.defaultColors));
        tertiaryMaterial.setColorBuffer(RgbaColor.toFloats(config.GameModePreferences.tertiaryColors));
        secondaryMaterial.setColorBuffer(RgbaColor.toFloats(config.GameModePreferences.secondaryColors));
        // These arrays are converted separately from the material buffers above and feed only
        // drawBlended. highlightColors has no material of its own.
        pressedColors = RgbaColor.toFloats(config.GameModePreferences.pressedColors);
        defaultColors = RgbaColor.toFloats(config.GameModePreferences.defaultColors);
        secondaryColors = RgbaColor.toFloats(config.GameModePreferences.secondaryColors);
        tertiaryColors = RgbaColor.toFloats(config.GameModePreferences.tertiaryColors);
        highlightColors = RgbaColor.toFloats(config.GameModePreferences.highlightColors);
    }

    /**
     * Shape codes map as follows: 5 is the T dpad, 6 the full cross, 1 the dial, 4 the ring and 2
     * the indicator. Code 7 draws nothing, and any other value, including 0 and 3, draws the bar.
     */
    public final void drawButton(GL10 gl, GL11 gl11, int shape, float x, float y, float z, float xAngle, float yAngle, float zAngle, float alpha, int color, float scale) {
        SceneNode node;
        if (shape == 5) {
            node = dpadShape;
        } else if (shape == 6) {
            node = buttonShape;
        } else if (shape == 1) {
            node = dialShape;
        } else if (shape == 4) {
            node = ringShape;
        } else if (shape == 2) {
            node = indicatorShape;
        } else if (shape == 7) {
            return;
        } else {
            node = barShape;
        }

        node.translateX = x + 0.5F;
        node.translateY = y + 0.5F;
        node.translateZ = z;
        node.rotateX = xAngle;
        node.rotateY = yAngle;
        node.rotateZ = zAngle;
        node.scale = scale;

        // These nodes share defaultMat, so this colour stays on the shared material until the next
        // draw sets it again.
        node.material.colorEnabled = false;
        node.material.setColorFromInt(color);
        // color[3] is written after setColorFromInt, so the alpha argument takes the place of
        // whatever alpha the packed colour set.
        node.material.color[3] = alpha;

        gl.glPushMatrix();
        node.draw(gl, gl11);
        gl.glPopMatrix();
    }

    public final void drawSymbol(GL10 gl, GL11 gl11, float x, float y, float z, float xAngle, float yAngle, float zAngle, int color, float scale) {
        SceneNode node = symbolShape;

        node.translateX = x + 0.5F;
        node.translateY = y + 0.5F;
        node.translateZ = z;
        node.rotateX = xAngle;
        node.rotateY = yAngle;
        node.rotateZ = zAngle;
        node.scale = scale;

        node.material.colorEnabled = false;
        node.material.setColorFromInt(color);
        // Forces full opacity whatever alpha the packed colour carries; the symbol shares
        // defaultMat with the other shapes.
        node.material.color[3] = 1.0F;

        gl.glPushMatrix();
        node.draw(gl, gl11);
        gl.glPopMatrix();
    }
}
