// Stand-in for the Unity Ads SDK's banner size (an ad service, not served here), in dp.
package com.unity3d.services.banners

class UnityBannerSize(val width: Int, val height: Int)
