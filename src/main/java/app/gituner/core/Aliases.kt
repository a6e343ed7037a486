package app.gituner.core

// The settings screen names the app.tuner classes under these names.
typealias Globals = app.tuner.AppState
typealias HardwareConfig = app.tuner.DeviceConfig
typealias HardwareConfigList = app.tuner.BaseConfigFile
typealias VersionResultCallback = app.tuner.StatusTextSetter
