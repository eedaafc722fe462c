/*
 * Holds one node's drawing state: a flat RGBA colour, an optional per-vertex colour buffer in
 * direct native-order memory, and the id of the GL buffer that SceneNode.draw uploads that colour
 * buffer into. SceneNode.draw sets bufferUploaded after its single upload. release deletes the
 * buffer and clears the flag, so a later VBO draw uploads again.
 */
package app.render2;

import android.graphics.Color;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL11;

public final class Material {
    /**
     * RGBA in the 0 to 1 range, opaque white by default; passed to glColor4f on every draw.
     */
    public final float[] color = {1.0f, 1.0f, 1.0f, 1.0f};

    public FloatBuffer colorBuffer = null;

    public boolean colorEnabled = true;

    public boolean useVbo = true;
    public boolean bufferUploaded = false;
    public int bufferId = -1;
    public int[] bufferIds = null;

    public final void release(GL11 gl11) {
        int[] ids;
        // Deletion needs a GL11 context, a finished upload and the id array; without all three,
        // only the flag is reset.
        if (!(gl11 == null || !this.bufferUploaded || (ids = this.bufferIds) == null)) {
            gl11.glDeleteBuffers(1, ids, 0);
            this.bufferIds = null;
        }
        // Cleared even when nothing was deleted, so the next VBO draw re-uploads the colour
        // buffer.
        this.bufferUploaded = false;
    }

    public final void setColorFromInt(int color) {
        int[] channels = {Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color)};
        float[] rgba = this.color;
        // Example: a channel of 128 becomes 128 / 255, about 0.502.
        rgba[0] = channels[0] / 255.0f;
        rgba[1] = channels[1] / 255.0f;
        rgba[2] = channels[2] / 255.0f;
        rgba[3] = channels[3] / 255.0f;
    }

    public final void setColor(RgbaColor rgbaColor) {
        float[] rgba = this.color;
        rgba[0] = rgbaColor.red;
        rgba[1] = rgbaColor.green;
        rgba[2] = rgbaColor.blue;
        rgba[3] = rgbaColor.alpha;
    }

    public final void setColorBuffer(float[] values) {
        FloatBuffer current = this.colorBuffer;
        // Reallocate only when the size changes.
        if (current == null || current.limit() != values.length) {
            // Four bytes per float, in direct native-order memory, which the GL pointer and upload
            // calls read from.
            ByteBuffer buffer = ByteBuffer.allocateDirect(values.length * 4);
            buffer.order(ByteOrder.nativeOrder());
            this.colorBuffer = buffer.asFloatBuffer();
        }
        // Writes from position 0, where a fresh allocation or the previous call left it, and then
        // rewinds so GL reads from the first value.
        this.colorBuffer.put(values);
        ((Buffer) this.colorBuffer).position(0);
    }
}
