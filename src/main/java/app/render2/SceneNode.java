/*
 * Draws one mesh with its material under fixed-function OpenGL ES. It translates, rotates about x,
 * y and then z, scales, sets the flat colour, binds per-vertex colours, and then draws indexed
 * primitives from the mesh. With a GL11 context and VBOs enabled, colour, vertex and index data
 * are copied to GL buffers on the first draw and reused after that. Otherwise the client-memory
 * buffers are passed on every draw. Transforms are multiplied into the current matrix without push
 * or pop, so they accumulate unless the caller saves and restores it.
 */
package app.render2;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class SceneNode {
    public float scale = 1.0f;
    // Extra horizontal factor applied on top of scale.
    public float scaleX = 1.0f;
    /**
     * Angles in degrees for glRotatef; a zero angle skips the call.
     */
    public float rotateX = 0.0f;

    /**
     * Must be set before draw, which reads it with no null check.
     */
    public Mesh mesh = null;
    public float rotateY = 0.0f;
    public float rotateZ = 0.0f;

    public Material material = new Material();
    public float translateX = 0.0f;
    public float translateY = 0.0f;
    public float translateZ = 0.0f;

    public final void draw(GL10 gl10, GL11 gl11) {
        // Translating first means vertices are scaled, then rotated, then moved, so rotation and
        // scale act about the node's own origin.
        gl10.glTranslatef(this.translateX, this.translateY, this.translateZ);
        if (this.rotateX != 0.0f) {
            gl10.glRotatef(this.rotateX, 1.0f, 0.0f, 0.0f);
        }
        if (this.rotateY != 0.0f) {
            gl10.glRotatef(this.rotateY, 0.0f, 1.0f, 0.0f);
        }
        if (this.rotateZ != 0.0f) {
            gl10.glRotatef(this.rotateZ, 0.0f, 0.0f, 1.0f);
        }
        // Example: a scale of 2 with a scaleX of 1.5 stretches x by 3 and y and z by 2.
        gl10.glScalef(this.scaleX * this.scale, this.scale, this.scale);
        Material mat = this.material;
        // The flat colour applies when no colour array is enabled; an enabled colour array
        // overrides it per vertex.
        gl10.glColor4f(mat.color[0], mat.color[1], mat.color[2], mat.color[3]);
        if (mat.colorBuffer != null && mat.colorEnabled) {
            // Upload per-vertex colors to a VBO once when supported.
            if (gl11 != null && mat.useVbo && !mat.bufferUploaded) {
                int[] ids = new int[1];
                gl11.glGenBuffers(1, ids, 0);
                int bufferId = ids[0];
                mat.bufferId = bufferId;
                gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, bufferId);
                mat.bufferIds = ids;
                // Size in bytes is the buffer's capacity times 4 floats-to-bytes, not its limit.
                gl11.glBufferData(GL11.GL_ARRAY_BUFFER, mat.colorBuffer.capacity() * 4, mat.colorBuffer, GL11.GL_STATIC_DRAW);
                gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
                mat.bufferUploaded = true;
            }
            if (mat.useVbo && gl11 != null) {
                gl10.glEnableClientState(GL10.GL_COLOR_ARRAY);
                gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mat.bufferId);
                // With a buffer bound, the last argument is a byte offset into that buffer rather
                // than a client pointer.
                gl11.glColorPointer(4, GL10.GL_FLOAT, 0, 0);
                // The color pointer keeps its buffer; unbinding lets a client-memory mesh follow.
                gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
            } else {
                gl10.glEnableClientState(GL10.GL_COLOR_ARRAY);
                gl10.glColorPointer(4, GL10.GL_FLOAT, 0, mat.colorBuffer);
            }
        }
        Mesh currentMesh = mesh;
        // Counter-clockwise faces count as front faces, and back faces are skipped while this node
        // draws.
        if (currentMesh.cullBackFaces) {
            gl10.glFrontFace(GL10.GL_CCW);
            gl10.glEnable(GL10.GL_CULL_FACE);
            gl10.glCullFace(GL10.GL_BACK);
        }
        gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // Upload vertex and index data to VBOs once when supported.
        if (gl11 != null && currentMesh.vboEnabled && !currentMesh.vboReady) {
            int[] bufferIds = new int[1];
            gl11.glGenBuffers(1, bufferIds, 0);
            int vertexId = bufferIds[0];
            currentMesh.vertexBufferId = vertexId;
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexId);
            // Vertex byte size is capacity times 4.
            gl11.glBufferData(GL11.GL_ARRAY_BUFFER, currentMesh.vertexBuffer.capacity() * 4, currentMesh.vertexBuffer, GL11.GL_STATIC_DRAW);
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
            gl11.glGenBuffers(1, bufferIds, 0);
            int indexId = bufferIds[0];
            currentMesh.indexBufferId = indexId;
            gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexId);
            // Index byte size is capacity times 2, one short per index.
            gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, currentMesh.indexBuffer.capacity() * 2, currentMesh.indexBuffer, GL11.GL_STATIC_DRAW);
            gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
            currentMesh.vboReady = true;
        }
        if (currentMesh.vboEnabled && gl11 != null) {
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, currentMesh.vertexBufferId);
            gl11.glVertexPointer(currentMesh.componentCount, GL10.GL_FLOAT, 0, 0);
            gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, currentMesh.indexBufferId);
            // Offset 0 into the bound element buffer; indexCount comes from setIndices and stays
            // -1 if that was never called.
            gl11.glDrawElements(currentMesh.drawMode, currentMesh.indexCount, GL10.GL_UNSIGNED_SHORT, 0);
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
            gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
        } else {
            // Without GL11, or with VBOs off, the client buffers are handed to GL directly on each
            // draw.
            gl10.glVertexPointer(currentMesh.componentCount, GL10.GL_FLOAT, 0, currentMesh.vertexBuffer);
            gl10.glDrawElements(currentMesh.drawMode, currentMesh.indexCount, GL10.GL_UNSIGNED_SHORT, currentMesh.indexBuffer);
        }
        // Client states are turned off after drawing so the next node does not inherit this node's
        // arrays.
        gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        if (currentMesh.cullBackFaces) {
            gl10.glDisable(GL10.GL_CULL_FACE);
        }
        Material materialAfter = material;
        // Uses the same condition as the enable step, so the colour array is disabled only when it
        // was enabled.
        if (materialAfter.colorBuffer != null && materialAfter.colorEnabled) {
            gl10.glDisableClientState(GL10.GL_COLOR_ARRAY);
        }
    }
}
