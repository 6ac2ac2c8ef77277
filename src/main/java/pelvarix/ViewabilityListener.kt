package pelvarix

import android.graphics.Rect

/**
 * Told each exposure measurement: the visible percentage, the visible rect, the obstruction rect
 * (null when not measured) and the ad view's rect on screen.
 */
interface ViewabilityListener {
    /**
     * Only obstructRects can be null; the three other arguments are always given.
     */
    fun onViewabilityChanged(percent: Double, localVisibleRect: Rect, obstructRects: Rect?, localAdRect: Rect)
}
