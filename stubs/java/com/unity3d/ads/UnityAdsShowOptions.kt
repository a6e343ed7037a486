// Stand-in for the Unity Ads SDK's show options (an ad service, not served here): none are read.
package com.unity3d.ads

class UnityAdsShowOptions
