/*
 * Receives the Mobile Ads initialization-complete callback and only logs one info line under the
 * "ads" tag; the status is not examined.
 */
package app.gituner.core

import android.util.Log
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object AdsInitListener : OnInitializationCompleteListener {
    override fun onInitializationComplete(status: InitializationStatus) {
        Log.i("ads", "Mobile Ads initialized")
    }
}
