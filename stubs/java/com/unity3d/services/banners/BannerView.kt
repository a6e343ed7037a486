// Stand-in for the Unity Ads SDK's banner (an ad service, not served here): a view of the banner
// size; load() shows a plain solid placeholder instead of an ad.
package com.unity3d.services.banners

import android.app.Activity
import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView

class BannerView(activity: Activity, val placementId: String, size: UnityBannerSize) : TextView(activity) {
    init {
        val density = activity.resources.displayMetrics.density
        layoutParams = ViewGroup.LayoutParams((size.width * density).toInt(), (size.height * density).toInt())
    }

    fun load() {
        setBackgroundColor(Color.rgb(0x45, 0x5A, 0x64))
        setTextColor(Color.WHITE)
        text = "Ad"
    }
}
