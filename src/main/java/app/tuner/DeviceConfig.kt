/*
 * One device entry read by Gson. Each field is bound to its JSON key through SerializedName, so
 * renaming a Kotlin property keeps the same key.
 */
package app.tuner

import com.google.gson.annotations.SerializedName

data class DeviceConfig(
    @field:SerializedName("hardwareModel")
    var hardwareModel: String,
    @field:SerializedName("littleCoreCount")
    var littleCoreCount: Int,
    @field:SerializedName("bigCoreCount")
    var bigCoreCount: Int,
    @field:SerializedName("littleCoreMask")
    var littleCoreMask: Int,
    @field:SerializedName("bigCoreMask")
    var bigCoreMask: Int,
    @field:SerializedName("vulkanFlag")
    var vulkanFlag: Int
)
