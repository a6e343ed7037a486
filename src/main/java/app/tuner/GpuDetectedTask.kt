package app.tuner

import android.util.Log

/**
 * Logs the renderer string that GpuRenderer stored; GpuInfoUpdater shows the advice later.
 */
class GpuDetectedTask : Runnable {
    companion object {
        @JvmField
        val instance = GpuDetectedTask()
    }

    override fun run() {
        Log.i("GPU", "Detected GPU: " + AppState.gpuRenderer)
    }
}
