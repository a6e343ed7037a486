/*
 * Reads the GL renderer and version strings once the surface exists, joins them with a space into
 * AppState.gpuRenderer, then runs GpuDetectedTask. No frames are drawn.
 */
package app.tuner

import android.opengl.GLES20
import android.opengl.GLSurfaceView
import app.util.TaskRunner
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class GpuRenderer : GLSurfaceView.Renderer {
    override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {
        var gpuInfo = GLES20.glGetString(GLES20.GL_RENDERER)

        gpuInfo += " " + GLES20.glGetString(GLES20.GL_VERSION)

        // Stored before the task runs, so the task sees the new string.
        AppState.gpuRenderer = gpuInfo;

        TaskRunner.run(GpuDetectedTask.instance)
    }

    override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {
    }

    override fun onDrawFrame(gl: GL10) {
    }
}
