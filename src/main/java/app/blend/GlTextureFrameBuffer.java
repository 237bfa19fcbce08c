/*
 * Manages one GL texture and one framebuffer with that texture attached, so rendering can target
 * the texture. setSize creates both objects on first use and reallocates the texture storage
 * whenever the dimensions change. bind makes the framebuffer current and clears it. release
 * deletes both objects and zeroes every field, so a later setSize creates them again. Every method
 * issues GLES20 calls, so it needs a current GL context on the calling thread.
 */
package app.blend;

import am.webrtc.GlUtil;

import android.opengl.GLES20;

public final class GlTextureFrameBuffer {
    /**
     * Zero means not yet created; setSize creates an object only while its id is zero, and release
     * resets both ids to zero.
     */
    private int frameBufferId;
    private int height;
    private int textureId;
    private int width;

    /**
     * Call only after setSize has created the objects. It reattaches the texture each time and
     * then clears with an all-zero RGBA colour.
     */
    public final void bind() {
        GLES20.glBindFramebuffer(36160, this.frameBufferId);
        int textureId = this.textureId;
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, textureId, 0);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glClear(16384);
    }

    /**
     * Also zeroes width and height, so the next setSize call with any valid size counts as a
     * change and rebuilds both objects.
     */
    public final void release() {
        int id = this.textureId;
        GLES20.glDeleteTextures(1, new int[]{id}, 0);
        this.textureId = 0;
        id = this.frameBufferId;
        GLES20.glDeleteFramebuffers(1, new int[]{id}, 0);
        this.frameBufferId = 0;
        this.width = 0;
        this.height = 0;
    }

    /**
     * Rejects non-positive sizes; for example, 0 by 480 throws with the message "Invalid size:
     * 0x480". A call with the current size returns without making any GL calls.
     */
    public final void setSize(int width, int height) {
        boolean validSize;
        if (width > 0 && height > 0) {
            validSize = true;
        } else {
            validSize = false;
        }

        if (!validSize) {
            StringBuilder sb = new StringBuilder();
            sb.append("Invalid size: ");
            sb.append(width);
            sb.append("x");
            sb.append(height);
            throw new IllegalArgumentException(sb.toString().toString());
        } else {
            if (width != this.width || height != this.height) {
                this.width = width;
                this.height = height;
                if (this.textureId == 0) {
                    this.textureId = GlUtil.generateTexture(3553);
                }

                if (this.frameBufferId == 0) {
                    int[] frameBuffers = new int[1];
                    GLES20.glGenFramebuffers(1, frameBuffers, 0);
                    this.frameBufferId = frameBuffers[0];
                }

                GLES20.glActiveTexture(33984);
                GLES20.glBindTexture(3553, this.textureId);
                // Passing null data allocates storage without uploading pixels; this runs on every
                // size change and replaces the texture's previous contents.
                GLES20.glTexImage2D(3553, 0, 6408, width, height, 0, 6408, 5121, null);
                GLES20.glTexParameteri(3553, 10240, 9728);
                GLES20.glTexParameteri(3553, 10241, 9728);
                GLES20.glBindTexture(3553, 0);
                GlUtil.checkNoGLES2Error("GlTextureFrameBuffer setSize");
                GLES20.glBindFramebuffer(36160, this.frameBufferId);
                int textureId = this.textureId;
                GLES20.glFramebufferTexture2D(36160, 36064, 3553, textureId, 0);
                int status = GLES20.glCheckFramebufferStatus(36160);
                // 36053 is GL_FRAMEBUFFER_COMPLETE
                if (status != 36053) {
                    throw new IllegalStateException(am.webrtc.b_2.a("Framebuffer not complete, status: ",
                            status));
                }

                // Restores framebuffer zero, so later drawing does not land in this texture until
                // bind is called.
                GLES20.glBindFramebuffer(36160, 0);
            }

        }
    }

    public final int getTextureId() {
        return this.textureId;
    }
}
