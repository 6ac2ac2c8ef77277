// Stand-in for the Vpon SDK's full-screen activity and its view hand-over (com.vpon.ads; not
// served on Maven Central). VponAdActivity finds its controller by the key in its intent and shows
// the controller's ad view: an interstitial's container, or for a native video played full screen
// the web view kept in ViewManager. When it ends, an interstitial's controller is destroyed and a
// native video goes back into its media view.
package com.vpon.ads

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import pelvarix.AdViewContract
import pelvarix.NativeAdController
import pelvarix.VponAdControllerHelper

class VponAdActivity : Activity() {
    private var controller: AdViewContract<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val found = VponAdControllerHelper.findController(intent.getStringExtra("k3y_vp0n_controller_"))
        if (found == null) {
            finish()
            return
        }
        controller = found
        found.attachActivity(this)
        val adView = if (found is NativeAdController) ViewManager.getStoredView() else found.getView()
        if (adView != null) {
            (adView.parent as? ViewGroup)?.removeView(adView)
            setContentView(adView)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val found = controller ?: return
        if (found is NativeAdController) {
            VponAdControllerHelper.pauseAd(found)
        } else {
            found.onDestroy()
        }
    }
}

object ViewManager {
    private var storedView: View? = null

    @JvmStatic
    fun setStoredView(view: View) {
        storedView = view
    }

    @JvmStatic
    fun getStoredView(): View? = storedView
}
