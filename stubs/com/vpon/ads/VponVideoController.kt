// Stand-in for the Vpon SDK's VponVideoController (com.vpon.ads; not served on Maven Central): a
// native video ad's controller, through which the app hears the video start, play, pause, end
// and mute.
package com.vpon.ads

class VponVideoController {
    var videoLifecycleCallbacks: VideoLifecycleCallbacks? = null

    open class VideoLifecycleCallbacks {
        open fun onVideoStart() {}
        open fun onVideoPlay() {}
        open fun onVideoPause() {}
        open fun onVideoEnd() {}
        open fun onVideoMute(muted: Boolean) {}
    }
}
