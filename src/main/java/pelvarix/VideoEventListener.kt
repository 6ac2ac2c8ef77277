/*
 * Adds call-to-action and replay events to the video ad callbacks.
 */
package pelvarix

interface VideoEventListener: VideoAdController.VideoAdCallback {
    fun onCallToAction()
    fun replay()
}
