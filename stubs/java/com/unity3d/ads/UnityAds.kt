// Stand-in for the Unity Ads SDK (an ad service, not served here): no network and no real ads.
// Load after initialize reports loaded, before it reports failed; show (reached only after a
// load) reports start, then COMPLETED. Every callback is posted to the main thread.
package com.unity3d.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

object UnityAds {
    enum class UnityAdsLoadError { INITIALIZE_FAILED }

    // The stand-in's show never fails; the type is there for the listener.
    enum class UnityAdsShowError

    enum class UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var initialized = false

    @JvmStatic
    fun initialize(context: Context, gameId: String, testMode: Boolean) {
        initialized = true
    }

    @JvmStatic
    fun load(placementId: String, listener: IUnityAdsLoadListener) {
        val ready = initialized
        mainHandler.post {
            if (ready) {
                listener.onUnityAdsAdLoaded(placementId)
            } else {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "UnityAds is not initialized")
            }
        }
    }

    @JvmStatic
    fun show(activity: Activity, placementId: String, options: UnityAdsShowOptions, listener: IUnityAdsShowListener) {
        mainHandler.post {
            listener.onUnityAdsShowStart(placementId)
            listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED)
        }
    }
}
