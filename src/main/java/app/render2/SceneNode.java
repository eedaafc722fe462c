package app.render2;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class SceneNode {
    public float scale = 1.0f;
    // Extra horizontal factor applied on top of scale.
    public float scaleX = 1.0f;
    public float rotateX = 0.0f;

    public Mesh mesh = null;
    public float rotateY = 0.0f;
    public float rotateZ = 0.0f;

    public Material material = new Material();
    public float translateX = 0.0f;
    public float translateY = 0.0f;
    public float translateZ = 0.0f;

    /**
     * Transforms are applied translate, rotate X, Y, Z, then scale; changing this order changes
     * where the node lands.
     */
    public final void draw(GL10 gl10, GL11 gl11) {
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
        // Only X is multiplied by scaleX, so a scaleX of 2 with scale 1.5 gives 3 on X and 1.5 on
        // Y and Z.
        gl10.glScalef(this.scaleX * this.scale, this.scale, this.scale);
        Material mat = this.material;
        // The flat color applies whenever no per-vertex color buffer is enabled.
        gl10.glColor4f(mat.color[0], mat.color[1], mat.color[2], mat.color[3]);
        if (mat.colorBuffer != null && mat.colorEnabled) {
            // Upload per-vertex colors to a VBO once when supported.
            if (gl11 != null && mat.useVbo && !mat.bufferUploaded) {
                int[] ids = new int[1];
                gl11.glGenBuffers(1, ids, 0);
                int bufferId = ids[0];
                mat.bufferId = bufferId;
                gl11.glBindBuffer(34962, bufferId);
                mat.bufferIds = ids;
                // Size is in bytes: float count times 4.
                gl11.glBufferData(34962, mat.colorBuffer.capacity() * 4, mat.colorBuffer, 35044);
                gl11.glBindBuffer(34962, 0);
                mat.bufferUploaded = true;
            }
            // Reads bufferId, which is only valid after the upload above ran once with a GL11.
            if (mat.useVbo && gl11 != null) {
                gl10.glEnableClientState(32886);
                gl11.glBindBuffer(34962, mat.bufferId);
                gl11.glColorPointer(4, 5126, 0, 0);
                // The color pointer keeps its buffer; unbinding lets a client-memory mesh follow.
                gl11.glBindBuffer(34962, 0);
            } else {
                gl10.glEnableClientState(32886);
                gl10.glColorPointer(4, 5126, 0, mat.colorBuffer);
            }
        }
        Mesh currentMesh = mesh;
        // Culling is switched on only for this draw and turned off again after drawing.
        if (currentMesh.cullBackFaces) {
            gl10.glFrontFace(2305);
            gl10.glEnable(2884);
            gl10.glCullFace(1029);
        }
        gl10.glEnableClientState(32884);
        // Upload vertex and index data to VBOs once when supported.
        if (gl11 != null && currentMesh.vboEnabled && !currentMesh.vboReady) {
            int[] bufferIds = new int[1];
            gl11.glGenBuffers(1, bufferIds, 0);
            int vertexId = bufferIds[0];
            currentMesh.vertexBufferId = vertexId;
            gl11.glBindBuffer(34962, vertexId);
            gl11.glBufferData(34962, currentMesh.vertexBuffer.capacity() * 4, currentMesh.vertexBuffer, 35044);
            gl11.glBindBuffer(34962, 0);
            gl11.glGenBuffers(1, bufferIds, 0);
            int indexId = bufferIds[0];
            currentMesh.indexBufferId = indexId;
            gl11.glBindBuffer(34963, indexId);
            // Indices are shorts, so the byte size is count times 2 and at most 65536 distinct
            // vertices are reachable.
            gl11.glBufferData(34963, currentMesh.indexBuffer.capacity() * 2, currentMesh.indexBuffer, 35044);
            gl11.glBindBuffer(34963, 0);
            currentMesh.vboReady = true;
        }
        if (currentMesh.vboEnabled && gl11 != null) {
            gl11.glBindBuffer(34962, currentMesh.vertexBufferId);
            gl11.glVertexPointer(currentMesh.componentCount, 5126, 0, 0);
            gl11.glBindBuffer(34963, currentMesh.indexBufferId);
            gl11.glDrawElements(currentMesh.drawMode, currentMesh.indexCount, 5123, 0);
            // Both buffer bindings are cleared so later client-memory draws do not read from these
            // VBOs.
            gl11.glBindBuffer(34962, 0);
            gl11.glBindBuffer(34963, 0);
        } else {
            gl10.glVertexPointer(currentMesh.componentCount, 5126, 0, currentMesh.vertexBuffer);
            gl10.glDrawElements(currentMesh.drawMode, currentMesh.indexCount, 5123, currentMesh.indexBuffer);
        }
        gl10.glDisableClientState(32884);
        if (currentMesh.cullBackFaces) {
            gl10.glDisable(2884);
        }
        Material materialAfter = material;
        // Disables the color array only in the case where draw enabled it.
        if (materialAfter.colorBuffer != null && materialAfter.colorEnabled) {
            gl10.glDisableClientState(32886);
        }
    }
}
