package app.tuner

import android.opengl.GLES20
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for the device's GL driver: Robolectric makes no GL context, so glGetString returns the
 * renderer and version strings a test sets.
 */
@Implements(GLES20::class)
class ShadowGLES20 {
    companion object {
        var renderer: String = ""
        var version: String = ""

        @JvmStatic
        @Implementation
        fun glGetString(name: Int): String? = when (name) {
            GLES20.GL_RENDERER -> renderer
            GLES20.GL_VERSION -> version
            else -> null
        }
    }
}
