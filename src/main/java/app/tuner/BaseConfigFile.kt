/*
 * The top-level Gson shape of a config file: its "configs" list of device entries.
 */
package app.tuner

import com.google.gson.annotations.SerializedName

data class BaseConfigFile(
    @field:SerializedName("configs")
    var configs: List<DeviceConfig>
)
