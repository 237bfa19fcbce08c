/*
 * Draws a WebRTC video frame as a quad covering the viewport, with corners rounded by the fragment
 * shader. Each draw call runs prepareShader, which builds or reuses a GL program for the frame's
 * texture type and then sets the vertex attributes and uniforms. drawTextures then binds the
 * textures, sets the viewport and draws a four-vertex triangle strip. The program, its type and
 * its cached uniform and attribute locations are kept as shared state until the type changes or
 * release is called.
 */
package net.evvotec.anymeeting.meeting.ui.features.video.view

import am.webrtc.GlShader
import am.webrtc.GlUtil
import am.webrtc.RendererCommon
import android.content.Context
import android.opengl.GLES11Ext
import android.opengl.GLES20
import net.serverdata.newmeeting.R

/**
 * Helper class to draw a quad that covers the entire viewport.
 * The rounded corners are applied by the shader using the corner radius and corner position uniforms.
 */
class GlRoundRectDrawer(
    private val context: Context,
    private var cornerRadius: Float,
    var cornerXEnabled: Boolean,
    var cornerYEnabled: Boolean
) : RendererCommon.GlDrawer {

    enum class ShaderType { OES, RGB, YUV }

    /**
     * shader and shaderType are set together and cleared together, so a null shaderType forces a
     * rebuild on the next draw.
     */
    private var shader: GlShader? = null
    private var shaderType: ShaderType? = null
    /**
     * These locations are looked up once per program build and reused for as long as shaderType
     * stays the same.
     */
    private var texMatrixUniform = 0
    private var frameSizeUniform = 0
    private var cornersPosUniform = 0
    private var cornerRadiusUniform = 0
    private var positionAttrib = 0
    private var texCoordAttrib = 0

    companion object {
        /**
         * Clip-space corners in strip order (bottom-left, bottom-right, top-left, top-right), so
         * the strip's two triangles cover the whole viewport.
         */
        private val positionBuffer = GlUtil.createFloatBuffer(
            floatArrayOf(
                -1.0f, -1.0f,
                1.0f, -1.0f,
                -1.0f, 1.0f,
                1.0f, 1.0f
            )
        )
        /**
         * Paired vertex by vertex with positionBuffer, so texture coordinate (0,0) goes with the
         * bottom-left corner.
         */
        private val texCoordBuffer = GlUtil.createFloatBuffer(
            floatArrayOf(
                0f, 0f,
                1f, 0f,
                0f, 1f,
                1f, 1f
            )
        )
    }

    private fun drawTextures(
        textures: IntArray,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        target: Int
    ) {
        // Texture i is bound to unit i, which matches the sampler units set in prepareShader: unit
        // 0 for tex, and units 0, 1 and 2 for y_tex, u_tex and v_tex.
        for (i in textures.indices) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i)
            GLES20.glBindTexture(target, textures[i])
        }

        GLES20.glViewport(x, y, width, height)

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        for (i in textures.indices) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i)
            GLES20.glBindTexture(target, 0)
        }
    }

    private fun prepareShader(
        shaderType: ShaderType,
        texMatrix: FloatArray,
        frameWidth: Int,
        frameHeight: Int
    ) {
        // With the same type, the cached program and locations are still valid, so only the
        // per-call state below has to be set again.
        if (shaderType == this.shaderType) {
            shader?.useProgram()
        } else {
            // Switching type deletes the old program first, so at most one program is held at a
            // time.
            release()

            val vertexSource = readRawResource(context, R.raw.shader_rounded_frame_v)
            
            val fragmentBase = readRawResource(context, R.raw.shader_rounded_frame_f_base)
            val specificCode = when (shaderType) {
                ShaderType.OES -> readRawResource(context, R.raw.sample_frame_oes)
                ShaderType.RGB -> readRawResource(context, R.raw.sample_frame_rgb)
                ShaderType.YUV -> readRawResource(context, R.raw.sample_frame_yuv)
            }

            // The marker is replaced with the type's sampling code, so one base fragment shader
            // serves OES, RGB and YUV.
            val replaced = fragmentBase.replace("#shader_type_specific_functions", specificCode)
            
            // #extension directives have to come first in the shader source
            val builder = StringBuilder()
            // Each #extension line is inserted at index 0, so several of them end up in reverse
            // order. For example, extension lines A then B come out as B, A, followed by the other
            // lines in their original order.
            replaced.lines().forEach { line ->
                if (line.startsWith("#extension")) {
                    builder.insert(0, "$line\n")
                } else {
                    builder.append(line).append('\n')
                }
            }
            val fragmentSource = builder.toString()

            shader = GlShader(vertexSource, fragmentSource)
            this.shaderType = shaderType

            val newShader = shader!!
            newShader.useProgram()

            // Sampler units are program state, so they are set only once per build.
            if (shaderType == ShaderType.YUV) {
                GLES20.glUniform1i(newShader.getUniformLocation("y_tex"), 0)
                GLES20.glUniform1i(newShader.getUniformLocation("u_tex"), 1)
                GLES20.glUniform1i(newShader.getUniformLocation("v_tex"), 2)
            } else {
                GLES20.glUniform1i(newShader.getUniformLocation("tex"), 0)
            }
            GlUtil.checkNoGLES2Error("Create shader")

            frameSizeUniform = newShader.getUniformLocation("frame_size")
            cornersPosUniform = newShader.getUniformLocation("corners_pos")
            cornerRadiusUniform = newShader.getUniformLocation("corner_radius")
            texMatrixUniform = newShader.getUniformLocation("tex_mat")
            positionAttrib = newShader.getAttribLocation("in_pos")
            texCoordAttrib = newShader.getAttribLocation("in_tc")
        }

        // Attributes and uniforms are set on every call because texMatrix, the size and the public
        // corner flags can change between frames.
        GLES20.glEnableVertexAttribArray(positionAttrib)
        GLES20.glVertexAttribPointer(
            positionAttrib, 2, GLES20.GL_FLOAT, false, 0, positionBuffer
        )

        GLES20.glEnableVertexAttribArray(texCoordAttrib)
        GLES20.glVertexAttribPointer(
            texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer
        )

        GLES20.glUniformMatrix4fv(texMatrixUniform, 1, false, texMatrix, 0)

        // Callers pass the viewport size here, not the frame size. For example, a 1280x720 frame
        // drawn into a 320x240 viewport gives frame_size (320, 240).
        GLES20.glUniform2f(frameSizeUniform, frameWidth.toFloat(), frameHeight.toFloat())
        GLES20.glUniform2f(
            cornersPosUniform,
            if (cornerXEnabled) 1f else 0f,
            if (cornerYEnabled) 1f else 0f
        )
        GLES20.glUniform1f(cornerRadiusUniform, cornerRadius)

        GlUtil.checkNoGLES2Error("Prepare shader")
    }

    override fun drawOes(
        oesTextureId: Int,
        texMatrix: FloatArray,
        frameWidth: Int,
        frameHeight: Int,
        x: Int,
        y: Int,
        width: Int,
        height: Int
    ) {
        // frameWidth and frameHeight are not used; the shader gets the viewport's width and
        // height.
        prepareShader(ShaderType.OES, texMatrix, width, height)
        drawTextures(intArrayOf(oesTextureId), x, y, width, height, GLES11Ext.GL_TEXTURE_EXTERNAL_OES)
    }

    override fun drawRgb(
        textureId: Int,
        texMatrix: FloatArray,
        frameWidth: Int,
        frameHeight: Int,
        x: Int,
        y: Int,
        width: Int,
        height: Int
    ) {
        prepareShader(ShaderType.RGB, texMatrix, width, height)
        drawTextures(intArrayOf(textureId), x, y, width, height, GLES20.GL_TEXTURE_2D)
    }

    override fun drawYuv(
        yuvTextures: IntArray,
        texMatrix: FloatArray,
        frameWidth: Int,
        frameHeight: Int,
        x: Int,
        y: Int,
        width: Int,
        height: Int
    ) {
        prepareShader(ShaderType.YUV, texMatrix, width, height)
        drawTextures(yuvTextures, x, y, width, height, GLES20.GL_TEXTURE_2D)
    }

    /**
     * Also called by prepareShader when the type changes; calls after the first do nothing because
     * shader is already null.
     */
    override fun release() {
        shader?.release()
        shader = null
        shaderType = null
    }

    private fun readRawResource(context: Context, resId: Int): String {
        // Reads the whole resource as text, using the UTF-8 default of Kotlin's bufferedReader.
        return context.resources.openRawResource(resId).bufferedReader().readText()
    }
}
