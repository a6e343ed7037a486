package app.tuner

import android.opengl.GLSurfaceView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.PermissionManager
import com.dravovo.gituner2.MainActivity2
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsShowOptions
import com.unity3d.services.banners.BannerView
import java.util.Timer
import java.util.TimerTask

/**
 * This is process-wide state shared by activities, timer threads and the GL thread.
 */
object AppState {
    var rewardGranted = false;
    var adsHelper : d.i.a.a? = null;
    var glView: GLSurfaceView? = null
    var renderer: GpuRenderer? = null
    lateinit var bannerView: BannerView;
    var scrollView: ScrollView? = null
    var rootLayout: LinearLayout? = null
    var gpuText: TextView? = null
    lateinit var magiskButton: Button
    lateinit var privacyButton: Button
    var statusText: TextView? = null
    var sdkInt: Int = 0
    /**
     * This default contains none of the vendor substrings, so GpuInfoUpdater adds only its generic
     * notes.
     */
    var gpuRenderer: String = "Failed to get GPU Renderer"
    var permissionHelper: PermissionManager? = null;
    var statusMessage: String = "You are offline."
    var unityGameId: String = "YOUR_UNITY_GAME_ID";
    var folderName: String = "";
    var adsLoadDone: Boolean = false;

    /**
     * One slot per processor reported at object init. The size stays fixed afterwards.
     */
    var coreSlots: Array<Int> = Array(Runtime.getRuntime().availableProcessors()) { 0 }
    var coreSlotsAlt: Array<Int> = Array(Runtime.getRuntime().availableProcessors()) { 0 }

    /**
     * Sets adsLoadDone so the AdsReadyUiTask loops end even if the ad never finishes.
     */
    class AdsTimeoutTask : TimerTask() {
        override fun run() {
            adsLoadDone = true;
        }
    }

    val loadListener : IUnityAdsLoadListener = object : IUnityAdsLoadListener {
        override fun onUnityAdsAdLoaded(placementId: String) {

            // 2000 ms after load, waiting tasks are released regardless of how showing goes. Each
            // load starts a new non-daemon Timer thread.
            Timer("SettingUp3", false).schedule(AdsTimeoutTask(), 2000);

            // This requires MainActivity2.instance to be non-null, or it throws.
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
            // A load failure releases the waiting tasks immediately.
            adsLoadDone = true;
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
            // rewardGranted.
            if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                if (placementId == "rewarded" || placementId == "interestrial")
                {
                    rewardGranted = true;
                }
            }
        }
    }
}
