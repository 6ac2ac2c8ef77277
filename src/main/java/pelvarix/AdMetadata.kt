package pelvarix

/**
 * What kind of media an ad carries: mediaKey is MEDIA_KEY for an ad with media, and its
 * mediaValue becomes MEDIA_VALUE once the cover turns out to be a video.
 */
class AdMetadata(val mediaKey: String?, var mediaValue: String?) {
    companion object {
        const val MEDIA_KEY = "media"
        /**
         * Set on mediaValue later; AdData passes null at first.
         */
        const val MEDIA_VALUE = "video"
    }
}
