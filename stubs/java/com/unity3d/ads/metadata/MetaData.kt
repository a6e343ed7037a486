// Stand-in for the Unity Ads SDK's consent metadata (an ad service, not served here): commit()
// keeps each value as text in the SharedPreferences file "unityads-metadata".
package com.unity3d.ads.metadata

import android.content.Context

class MetaData(private val context: Context) {
    private val values = HashMap<String, Any?>()

    fun set(key: String, value: Any?): Boolean {
        values[key] = value
        return true
    }

    fun commit() {
        val editor = context.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE).edit()
        for ((key, value) in values) {
            editor.putString(key, value.toString())
        }
        editor.apply()
    }
}
