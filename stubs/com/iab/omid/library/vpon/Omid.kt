// Stand-in for the IAB Open Measurement SDK's entry point (partner build com.iab.omid.library.vpon;
// not served on Maven Central): sessions can be made once it is activated.
package com.iab.omid.library.vpon

import android.content.Context

object Omid {
    var isActive = false
        private set

    @JvmStatic
    fun activate(context: Context) {
        isActive = true
    }
}
