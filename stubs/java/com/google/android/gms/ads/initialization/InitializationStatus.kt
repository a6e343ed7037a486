// Stand-in for Google Mobile Ads' initialization status (an ad service, not served here): no
// adapters, so it holds nothing.
package com.google.android.gms.ads.initialization

interface InitializationStatus
