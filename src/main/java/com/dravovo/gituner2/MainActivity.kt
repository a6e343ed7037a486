/*
 * Gates the app behind a terms-of-service page shown in a JavaScript-enabled WebView, and records
 * agreement as a marker file in the app's data directory. Without that marker onCreate shows
 * tos.html; with it, the companion flags are set from two other data files and the first creation
 * in the process jumps to MainActivity2. The click handler next_message loads tos2.html on the
 * first tap and agrees on the second. The companion fields are process-wide, so they carry over
 * between instances.
 */
package com.dravovo.gituner2

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import app.tuner.AdsPolicyBridge
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.io.IOException

class MainActivity : AppCompatActivity() {
    @JvmField
    var clickCount: Int = 0
    @JvmField
    val agreedFileName: String = "agreed_5.txt"
    companion object {
        // ads_data_collection ファイルの有無に応じたフラグ
        @JvmField
        var adsDataCollected: Boolean = true
        // 統計情報のファイルが
        // 既に存在するかどうか
        @JvmField
        var statisticsExists: Boolean = false
        @JvmField
        var adsDataPath: String = ""
        @JvmField
        var statisticsPath: String = ""
        @JvmField
        var agreed: Boolean = false
        @JvmField
        var proceeded: Boolean = false
    }
    @Throws(IOException::class)
    fun next_message(@Suppress("UNUSED_PARAMETER") view: View) {
        val webView: WebView = findViewById(R.id.textView2)
        clickCount++
        if (clickCount == 1) {
            webView.loadUrl("file:///android_asset/tos2.html")
        }
        // The second and any later tap creates the marker, sets agreed and leaves for
        // MainActivity2; createNewFile just returns false if the file already exists.
        if (clickCount >= 2) {
            agreed = true
            val dataDir: String = applicationInfo.dataDir
            val ofile: File = File(dataDir + "/" + agreedFileName)
            ofile.createNewFile()
            val intent: Intent = Intent(this@MainActivity, MainActivity2::class.java)
            startActivity(intent)
            finish()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val dataDir: String = applicationInfo.dataDir
        val ifile: File = File(dataDir + "/" + agreedFileName)
        val isAgreed: Boolean = ifile.exists()
        adsDataPath = dataDir + "/" + "ads_data_collection"
        statisticsPath = dataDir + "/" + "lyb_online_statistics_nonpia"
        if (isAgreed) {
            // 以前に同意済みの場合
            val statisticsFile: File = File(statisticsPath)
            if (statisticsFile.exists()) {
                // 統計情報のファイルが既に存在している場合
                statisticsExists = true
            }
            val collectionFile = File(adsDataPath)
            if (collectionFile.exists()) {
                // ads_data_collection のファイルが既に存在する場合
                adsDataCollected = true
            } else {
                // adsDataCollected starts true, so it is set both ways here; when no marker exists
                // it keeps its last value.
                adsDataCollected = false
            }
            // proceeded stays set for the life of the process, so only the first creation after
            // launch skips the page; for example, arriving here later shows tos2.html with
            // clickCount at 1, so a single tap agrees.
            if (proceeded) {
                // 同じ起動時に２回以上目の呼び出しの場合
                agreed = true
                setContentView(R.layout.activity_main)
                val agreeMessage: WebView = findViewById(R.id.textView2)
                val webSettings: WebSettings = agreeMessage.settings
                webSettings.javaScriptEnabled = true
                agreeMessage.loadUrl("file:///android_asset/tos2.html")
                agreeMessage.addJavascriptInterface(AdsPolicyBridge(), "Android")
                // 次の next_message 呼び出しで同意処理に進む
                clickCount = 1
                return
            } else {
                // 初動の場合
                agreed = true
                proceeded = true
                finish()
                val intent: Intent = Intent(this@MainActivity, MainActivity2::class.java)
                startActivity(intent)
            }
        }
        // 利用規約を表示する
        setContentView(R.layout.activity_main)
        val agreeMessage: WebView = findViewById(R.id.textView2)
        val webSettings: WebSettings = agreeMessage.settings
        webSettings.javaScriptEnabled = true
        agreeMessage.loadUrl("file:///android_asset/tos.html")
        agreeMessage.addJavascriptInterface(AdsPolicyBridge(), "Android")
    }
}
