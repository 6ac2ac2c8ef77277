// Stand-in for the Vpon SDK's user consent store (com.vpon.consent; not served on Maven Central):
// one per application, as the ad controllers obtain it.
package com.vpon.consent

import android.content.Context

class VponUCB private constructor() {
    companion object {
        private val instance = VponUCB()

        @JvmStatic
        fun getInstance(context: Context?): VponUCB = instance
    }
}
