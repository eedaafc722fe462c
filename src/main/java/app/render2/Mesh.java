/*
 * Holds the geometry for one draw: vertex coordinates and 16-bit indices in direct native-order
 * buffers, plus the GL settings SceneNode.draw uses with them. The setters replace the buffers.
 * SceneNode.draw copies them into GL buffers when vboEnabled is set and vboReady is false.
 */
package app.render2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public final class Mesh {
    public FloatBuffer vertexBuffer = null;
    public ShortBuffer indexBuffer = null;

    /**
     * Number of indices drawn; -1 until setIndices runs.
     */
    public int indexCount = -1;
    /**
     * Floats per vertex given to glVertexPointer; setVertices sets it to 2.
     */
    public byte componentCount = 3;

    public boolean cullBackFaces = true;
    /**
     * Primitive mode passed unchanged to glDrawElements.
     */
    public int drawMode = 4;
    public boolean vboEnabled = true;
    public boolean vboReady = false;
    public int vertexBufferId = -1;
    public int indexBufferId = -1;

    public final void setIndices(short[] indices) {
        // Two bytes per short index.
        ByteBuffer buffer = ByteBuffer.allocateDirect(indices.length * 2);
        buffer.order(ByteOrder.nativeOrder());
        this.indexBuffer = buffer.asShortBuffer();
        this.indexBuffer.put(indices);
        ((Buffer) this.indexBuffer).position(0);
        this.indexCount = indices.length;
    }

    public final void setSequentialIndices(int count) {
        // Example: a count of 4 gives indices 0, 1, 2, 3, which draw the vertices in order; counts
        // past 32767 wrap when cast to short.
        short[] indices = new short[count];
        for (int index = 0; index < count; index++) {
            indices[index] = (short) index;
        }
        setIndices(indices);
    }

    public final void setVertices(Vector2[] points) {
        // Two floats per point, x then y; example: three points give six floats and 24 bytes.
        int length = points.length * 2;
        int offset = 0;
        float[] coords = new float[length];
        for (int index = 0; index < points.length; index++) {
            coords[offset + 0] = points[index].x;
            coords[offset + 1] = points[index].y;
            offset += 2;
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(length * 4);
        buffer.order(ByteOrder.nativeOrder());
        this.vertexBuffer = buffer.asFloatBuffer();
        this.vertexBuffer.put(coords);
        ((Buffer) this.vertexBuffer).position(0);
        // Two floats per vertex, so glVertexPointer reads the packed x,y pairs.
        this.componentCount = 2;
    }
}
