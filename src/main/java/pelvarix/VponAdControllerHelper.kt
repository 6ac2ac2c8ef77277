/*
 * Looks up ad controllers by txId and forwards media-view, exposure-tracking and viewability calls
 * to them, treating each controller as a NativeAdController.
 */
package pelvarix

internal class VponAdControllerHelper {
    companion object {
        /**
         * Lookup is delegated to AbsVponAdController.takeController with the same txId.
         */
        fun findController(txId: String?): AdViewContract<*>? =
            AbsVponAdController.takeController(txId)

        /**
         * The non-null casts here and below throw ClassCastException for a controller that is not
         * a NativeAdController.
         */
        fun pauseAd(vponAdController: AdViewContract<*>) =
            (vponAdController as NativeAdController).ensureMediaViewAttached()

        fun playAd(vponAdController: AdViewContract<*>) =
            (vponAdController as NativeAdController).startExposureTracking()

        /**
         * The nullable cast makes a null controller a no-op.
         */
        fun closeAd(vponAdController: AdViewContract<*>?) {
            (vponAdController as NativeAdController?)?.stopExposureTracking()
        }

        fun getMediaViewablePercentage(vponAdController: AdViewContract<*>) =
            (vponAdController as NativeAdController).getMediaViewablePercentage()
    }
}
