package pelvarix

/**
 * Size text of an ad request for ads without a fixed size (native ads take their view's size,
 * interstitials the screen's).
 */
enum class AdSize(val adSizeText: String) {
    /**
     * Width x height; 0x0 leaves the size to the view or screen.
     */
    DEFAULT("0x0")
}
