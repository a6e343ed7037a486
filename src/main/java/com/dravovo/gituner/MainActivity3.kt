/*
 * Shows the activity_main3 layout and nothing more; it has no state or behaviour of its own.
 */
package com.dravovo.gituner

import android.os.Bundle
import com.dravovo.gituner2.R
import androidx.appcompat.app.AppCompatActivity

class MainActivity3 : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main3)
    }
}
