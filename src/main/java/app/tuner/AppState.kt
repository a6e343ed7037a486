/*
 * Holds process-wide mutable state shared by the tuner's activity, renderer, timer tasks and
 * listeners, and drives the rewarded-ad flow. When an ad loads, the load listener schedules
 * AdsTimeoutTask for two seconds later and shows the "rewarded" placement. A failed load sets
 * adsReady at once, so either path releases the loops waiting on adsReady. A completed show on a
 * matching placement sets noAds. The lateinit views must be assigned before anything reads them,
 * or access throws.
 */
package app.tuner

import android.opengl.GLSurfaceView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.documentfile.provider.DocumentFile
import com.anggrayudi.storage.SimpleStorageHelper
import com.dravovo.gituner2.MainActivity2
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsShowOptions
import com.unity3d.services.banners.BannerView
import java.util.Timer
import java.util.TimerTask

object AppState {
    var noAds = false;
    var selectedFolder : DocumentFile? = null;
    var glView: GLSurfaceView? = null
    var renderer: GpuRenderer? = null
    lateinit var bannerView: BannerView;
    var scrollView: ScrollView? = null
    var rootLayout: LinearLayout? = null
    var gpuText: TextView? = null
    lateinit var saveButton: Button
    lateinit var removeButton: Button
    var statusText: TextView? = null
    var sdkInt: Int = 0
    /**
     * Keeps this text until GpuRenderer overwrites it with the real renderer and version string.
     */
    var gpuRenderer: String = "Failed to get GPU Renderer"
    lateinit var storageHelper: SimpleStorageHelper
    /**
     * Shown until a StatusTextSetter replaces it.
     */
    var statusMessage: String = "You are offline."
    var unityGameId: String = "YOUR_UNITY_GAME_ID";
    // VersionCheckTask reads the latest version text from here.
    var versionUrl: String = "https://tuner.example/gituner/version"
    var folderName: String = "";
    // Read in loops on timer threads while others set it, so every write must be seen.
    @Volatile
    var adsReady: Boolean = false;

    /**
     * One zero-filled slot per processor the runtime reports when AppState is first used. For
     * example, an eight-core device gets eight entries.
     */
    var coreSlots: Array<Int> = Array(Runtime.getRuntime().availableProcessors()) { 0 }
    var coreSlotsAlt: Array<Int> = Array(Runtime.getRuntime().availableProcessors()) { 0 }

    /**
     * Sets adsReady so the AdsReadyUiTask loops end even if the ad never finishes.
     */
    class AdsTimeoutTask : TimerTask() {
        override fun run() {
            adsReady = true;
        }
    }

    val unityLoadListener : IUnityAdsLoadListener = object : IUnityAdsLoadListener {
        override fun onUnityAdsAdLoaded(placementId: String) {

            // Uses a non-daemon timer. adsReady becomes true about 2000 ms after the load, whether
            // or not the show has ended.
            Timer("SettingUp3", false).schedule(AdsTimeoutTask(), 2000);

            // MainActivity2.instance must already be set by this point, or the !! throws.
            UnityAds.show(
                MainActivity2.instance!!,
                "rewarded",
                UnityAdsShowOptions(),
                showListener
            );
        }

        override fun onUnityAdsFailedToLoad(
            placementId: String,
            error: UnityAds.UnityAdsLoadError,
            message: String
        ) {
            // Releases the waiting loops right away, since no show will follow.
            adsReady = true;
        }
    }

    val showListener : IUnityAdsShowListener = object : IUnityAdsShowListener {
        override fun onUnityAdsShowFailure(
            placementId: String,
            error: UnityAds.UnityAdsShowError,
            message: String
        ) {

        }

        override fun onUnityAdsShowStart(placementId: String) {

        }

        override fun onUnityAdsShowClick(placementId: String) {

        }

        override fun onUnityAdsShowComplete(
            placementId: String,
            state: UnityAds.UnityAdsShowCompletionState
        ) {
            // Only a COMPLETED show grants the reward; a skipped one does not. Nothing here resets
            // noAds.
            if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                // Both placement names are compared exactly, so any other placement leaves noAds
                // unchanged.
                if (placementId == "rewarded" || placementId == "interestrial")
                {
                    noAds = true;
                }
            }
        }
    }
}
