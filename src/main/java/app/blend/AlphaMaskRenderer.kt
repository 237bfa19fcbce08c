/*
 * Composites a video frame over a background image through a per-pixel alpha mask with OpenGL ES
 * 2.0. uploadAlphaMask must run first: it builds the shader program, fixes the sampler units and
 * mask-size uniforms, and enables the quad attributes. uploadBackground then fills texture unit 2,
 * and drawFrame binds the frame on unit 0 and draws with the program left current. Texture ids and
 * uniform locations are cached in fields until release. Every call needs the same GL context
 * current on the calling thread.
 */
package app.blend

import am.webrtc.GlShader
import am.webrtc.GlUtil
import am.webrtc.RendererCommon
import am.webrtc.VideoFrame
import android.graphics.Bitmap
import android.graphics.Matrix
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder

class AlphaMaskRenderer {

    companion object {
        /**
         * Full-viewport quad in triangle-strip order, so the four vertices form two triangles
         * covering the whole viewport.
         */
        private val QUAD_POSITIONS = GlUtil.createFloatBuffer(
            floatArrayOf(
                -1.0f, -1.0f,  // Bottom left
                1.0f, -1.0f,  // Bottom right
                -1.0f, 1.0f,  // Top left
                1.0f, 1.0f   // Top right
            )
        )

        private val QUAD_TEX_COORDS = GlUtil.createFloatBuffer(
            floatArrayOf(
                0.0f, 0.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f
            )
        )

        /**
         * The frame coordinate tc goes through tex_mat, which drawFrame sets for each frame. The
         * mask and background coordinate n_tc goes through tex_mat_a, which uploadAlphaMask sets
         * to the vertical flip.
         */
        private val VERTEX_SHADER = "varying vec2 tc;\n" +
            "varying vec2 n_tc;\n" +
            "attribute vec4 in_pos;\n" +
            "attribute vec4 in_tc;\n" +
            "uniform mat4 tex_mat;\n" +
            "uniform mat4 tex_mat_a;\n" +
            "void main() {\n" +
            "  gl_Position = in_pos;\n" +
            "  tc = (tex_mat * in_tc).xy;\n" +
            "  n_tc = (tex_mat_a * in_tc).xy;\n" +
            "}"

        /**
         * texInterpolate smooths the nearest-filtered mask with a 4x4 cubic B-spline: it weights
         * each texel by bSpine of its x and y offsets and divides by the weight sum. Those offsets
         * always lie within -2..2, so bSpine's last return is not reached from here; bSpine(0) is
         * 2/3 and bSpine(1) is 1/6. normaliseAlpha with min 0.5 and mult 2 maps mask 0.75 to 0.5
         * and anything at or below 0.5 to 0. The result mixes from background at 0 to frame at 1.
         */
        private val FRAGMENT_SHADER = ("""
            #extension GL_OES_EGL_image_external : require
            precision mediump float;
            varying vec2 tc;
            varying vec2 n_tc;
            uniform samplerExternalOES tex;
            uniform sampler2D alpha_tex;
            uniform sampler2D bg_tex;
            """ +
        """uniform float f_width;
uniform float f_height;
uniform float texel_size_x;
uniform float texel_size_y;

float bSpine(float x) {
    float f = x;
    if (f < 0.0) {
        f = -f;
    }
    if (f >= 0.0 && f <= 1.0) {
        return (2.0 / 3.0) + 0.5 * f * f * f - f * f;
    } else if (f >= 1.0 && f <= 2.0) {
        return 1.0 / 6.0 * pow(2.0 - f, 3.0);
    }
    return 1.0;
}

float normaliseAlpha(vec4 color, float min, float mult) {
    return clamp((color.a - min) * mult, 0.0, 1.0);
}

float texInterpolate(sampler2D texture, vec2 coord, float min, float mult) {
    float nSum = 0.0;
    float nDenom = 0.0;
    float fractX = fract(coord.x * f_width);
    float fractY = fract(coord.y * f_height);

    for (int m = -1; m <= 2; m++) {
        for (int n = -1; n <= 2; n++) {
            vec4 texData = texture2D(texture, coord + vec2(texel_size_x * float(m), texel_size_y * float(n)));
            float data = normaliseAlpha(texData, min, mult);
            float f1 = bSpine(float(m) - fractX);
            vec4 vecCoef1 = vec4(f1, f1, f1, f1);
            float f2 = bSpine(-float(n) + fractY);
            vec4 vecCoef2 = vec4(f2, f2, f2, f2);

            float coef = (vecCoef1 * vecCoef2).a;
            nSum = nSum + (data * coef);
            nDenom = nDenom + coef;
        }
    }
    return nSum / nDenom;
}""" +
            """

            void main() {
                float alpha = texInterpolate(alpha_tex, n_tc, 0.5, 2.0);
                vec4 bgColor = texture2D(bg_tex, n_tc);
                vec4 texColor = texture2D(tex, tc);
                gl_FragColor = mix(bgColor, texColor, alpha);
            }
        """).trimIndent()

        /**
         * Scales y by -1 about the texture center, so v becomes 1 - v (0 maps to 1), then converts
         * it to the 4x4 array glUniformMatrix4fv expects.
         */
        private val FLIP_MATRIX: FloatArray = Matrix().apply {
            preScale(1f, -1f, 0.5f, 0.5f)
        }.let { RendererCommon.convertMatrixFromAndroidGraphicsMatrix(it) }
    }

    private var shader: GlShader? = null

    private var positionAttrib = 0
    private var texMatrixUniform = 0
    private var texMatrixUniformA = 0
    private var texCoordAttrib = 0

    private var alphaTextureId = 0
    private var backgroundTextureId = 0

    fun uploadAlphaMask(alphaBuffer: FloatArray, width: Int, height: Int) {
        var shader = shader
        if (shader == null) {
            shader = GlShader(VERTEX_SHADER, FRAGMENT_SHADER)
            this.shader = shader

            shader.useProgram()

            // Initialize texture unit indices and size uniforms only once
            GLES20.glUniform1i(shader.getUniformLocation("tex"), 0)
            GLES20.glUniform1i(shader.getUniformLocation("alpha_tex"), 1)
            GLES20.glUniform1i(shader.getUniformLocation("bg_tex"), 2)
            // Because these sit inside the creation branch, a later mask of another size keeps the
            // first mask's f_width, f_height and texel steps.
            GLES20.glUniform1f(shader.getUniformLocation("f_width"), width.toFloat())
            GLES20.glUniform1f(shader.getUniformLocation("f_height"), height.toFloat())
            GLES20.glUniform1f(shader.getUniformLocation("texel_size_x"), 1f / width)
            GLES20.glUniform1f(shader.getUniformLocation("texel_size_y"), 1f / height)
            GlUtil.checkNoGLES2Error("Create shader")

            texMatrixUniform = shader.getUniformLocation("tex_mat")
            texMatrixUniformA = shader.getUniformLocation("tex_mat_a")
            positionAttrib = shader.getAttribLocation("in_pos")
            texCoordAttrib = shader.getAttribLocation("in_tc")
        }
        shader.useProgram()

        // Upload the vertex coordinates.
        GLES20.glEnableVertexAttribArray(positionAttrib)
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0,
            QUAD_POSITIONS)

        // Upload the texture coordinates.
        GLES20.glEnableVertexAttribArray(texCoordAttrib)
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0,
            QUAD_TEX_COORDS)

        GlUtil.checkNoGLES2Error("Prepare shader")

        // Initialize and load alpha texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        if (alphaTextureId == 0) {
            // Generate texture ID if not already created
            val textures = IntArray(1)
            GLES20.glGenTextures(1, textures, 0)
            alphaTextureId = textures[0]
        }

        // Bind the texture and set parameters
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, alphaTextureId)
        // Nearest filtering leaves smoothing to the shader's own B-spline pass.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST)

        // Convert float array to byte array and create ByteBuffer
        val byteArray = ByteArray(alphaBuffer.size)
        for (i in alphaBuffer.indices) {
            // Scales 0..1 to 0..255. 1.0 becomes 255, stored as byte -1, which GL reads unsigned
            // as 255. A value such as 1.2 gives 306 and keeps only its low byte, 50.
            byteArray[i] = (alphaBuffer[i] * 255).toInt().toByte()
        }

        val alphaByteBuffer = ByteBuffer.wrap(byteArray)
        alphaByteBuffer.order(ByteOrder.nativeOrder())
        alphaByteBuffer.position(0)

        // Load the texture data
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_ALPHA, width, height, 0, GLES20.GL_ALPHA, GLES20.GL_UNSIGNED_BYTE, alphaByteBuffer)
        GlUtil.checkNoGLES2Error("load alpha texture")

        GLES20.glUniformMatrix4fv(texMatrixUniformA, 1, false, FLIP_MATRIX, 0)
        GlUtil.checkNoGLES2Error("bind alpha matrix")
    }

    /**
     * Needs no program bound: it only stores the bitmap in texture unit 2 with linear filtering,
     * reusing the same id across calls.
     */
    fun uploadBackground(backgroundBitmap: Bitmap) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2)
        if (backgroundTextureId == 0) {
            // Generate texture ID if not already created
            val textures = IntArray(1)
            GLES20.glGenTextures(1, textures, 0)
            backgroundTextureId = textures[0]
        }

        // Bind background texture
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, backgroundTextureId)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, backgroundBitmap, 0)
        GlUtil.checkNoGLES2Error("load background texture")
    }

    /**
     * Frames whose buffer is not a TextureBuffer are dropped without drawing. The program bound by
     * uploadAlphaMask must still be current, since this method uses it without calling useProgram.
     */
    fun drawFrame(frame: VideoFrame) {
        val texBuffer: VideoFrame.TextureBuffer? = frame.buffer as? VideoFrame.TextureBuffer
        if (texBuffer == null) {
            return
        }

        // Rotates the frame's texture transform by its rotation in degrees around the center (0.5,
        // 0.5) before sending it as tex_mat.
        texBuffer.transformMatrix.preRotate(frame.rotation.toFloat(), 0.5f, 0.5f)
        val viewMatrix = RendererCommon.convertMatrixFromAndroidGraphicsMatrix(
            texBuffer.transformMatrix)
        GLES20.glUniformMatrix4fv(texMatrixUniform, 1, false, viewMatrix, 0)

        // Bind the primary texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texBuffer.textureId)

        // Match the viewport to the rotated frame size
        GLES20.glViewport(0, 0, frame.rotatedWidth, frame.rotatedHeight)

        // Draw the quad using triangle strip
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        // Unbinds the external texture so unit 0 no longer points at the frame's texture.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)
    }

    fun release() {
        shader?.release()
        shader = null
        // GL ignores id 0, so release also works before any upload. Zeroing the ids and the shader
        // makes the next upload recreate them.
        val textures = intArrayOf(alphaTextureId, backgroundTextureId)
        GLES20.glDeleteTextures(2, textures, 0)
        alphaTextureId = 0
        backgroundTextureId = 0
    }
}
