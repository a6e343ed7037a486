/*
 * Lets JavaScript in a WebView read and change two consent toggles. Each toggle is mirrored both
 * in MainActivity's static flags and by whether a marker file exists on disk. get_current_config
 * reports both flags as one pipe-separated string. The two setters follow the same order: set the
 * flag, log it, then create or delete the file at the matching path.
 */
package app.tuner

import android.util.Log
import android.webkit.JavascriptInterface
import com.dravovo.gituner2.MainActivity
import java.io.File
import java.io.IOException

class AdsPolicyBridge {
    @JavascriptInterface
    fun get_current_config(): String {

        // For example, flags false and true give "ads:false|apponlinenopia:true".
        var result = "ads:" + MainActivity.adsDataCollected + "|apponlinenopia:" + MainActivity.statisticsExists

        // Until agreed is set, both values read true no matter what the stored flags hold.
        if (!MainActivity.agreed)
        {
            result = "ads:true|apponlinenopia:true";
        }

        return result;
    }

    @JavascriptInterface
    @Throws(IOException::class)
    fun set_ads_data_collection(enabled: Boolean) {
        MainActivity.adsDataCollected = enabled;
        Log.i("app policies", "ads_data_collection is " + enabled);

        val statFile = File(MainActivity.adsDataPath);

        if (enabled)
        {
            if (!statFile.exists())
            {
                // createNewFile can throw IOException, which the @Throws annotation declares to
                // callers.
                statFile.createNewFile();
            }
        }
        else
        {
            if (statFile.exists())
            {
                statFile.delete();
            }
        }
    }

    @JavascriptInterface
    @Throws(IOException::class)
    fun set_lyb_online_statistics_nonpia(enabled: Boolean) {
        MainActivity.statisticsExists = enabled;
        Log.i("app policies", "app_online_statistics_nonpia is " + enabled);

        val statFile = File(MainActivity.statisticsPath);

        if (enabled)
        {
            if (!statFile.exists())
            {
                statFile.createNewFile();
            }
        }
        else
        {
            if (statFile.exists())
            {
                statFile.delete();
            }
        }
    }

}
