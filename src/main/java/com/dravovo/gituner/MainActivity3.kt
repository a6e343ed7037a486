package com.dravovo.gituner

import android.os.Bundle
import com.dravovo.gituner2.R
import d.b.c.h_2

class MainActivity3 : h_2() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only inflates the layout; this screen keeps no state of its own.
        setContentView(R.layout.activity_main3)
    }
}
