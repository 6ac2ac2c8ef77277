/*
 * Measures how much of an ad view is on screen and not covered by views drawn above it, and
 * reports the result to a viewability callback. View tree events drive it: a global layout starts
 * a Handler loop that calls updateExposure every 250 ms until stopMeasuring, and a scroll change
 * runs one update at once. Each update takes the visible share from getExposurePercent. It then
 * subtracts the largest overlap found by isViewCovered via calculateExposureRatio and passes the
 * ratio and screen bounds to onViewabilityChanged. The first nonzero ratio is stored and fires
 * onExposed once, guarded by reported.
 */
package pelvarix

import android.content.res.Resources
import android.graphics.Rect
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.vpon.pojo.VponObstructView
import java.lang.ref.WeakReference

abstract class AbsExposureListener(
        val adView: View?,
        val obstructionViews: List<VponObstructView>?,
        val licenseKey: String?) :
        ViewabilityListener, ViewTreeObserver.OnScrollChangedListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Ratio saved at the first nonzero update; while reported stays true, later updates leave it
     * alone, so onCollapse returns that first value.
     */
    var exposureRatio = 0.0

    /**
     * Set right after onExposed runs so it fires only once; nothing in this class clears it.
     */
    var reported = false

    /**
     * True while the 250 ms loop is scheduled; onGlobalLayout checks it so repeated layouts do not
     * post the task a second time.
     */
    var measuring = false

    /**
     * Covering siblings found by isViewCovered in the current update, with overlap area in pixels;
     * cleared at the start of each updateExposure and read only for the log message, held weakly
     * so the list does not keep those views alive.
     */
    val coveredViews = mutableListOf<CoverInfo>()

    val visibleRect = Rect()
    val locationRect = Rect()

    /**
     * Copy of visibleRect taken at the first exposure.
     */
    var exposedRect = Rect()

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the listener; that thread must have one.
     */
    val handler = Handler()

    init {
        // Only logs; a null adView still fails later where updateExposure and the cover checks use
        // !!.
        if (adView == null) {
            Logger.error(TAG, "adView is null, highly possible to crash")
        }
    }

    open fun updateExposure() {
        val rectMeasurement = visibleRect
        // Percentage of the ad view visible on screen, 0 means not exposed.
        val exposurePercent = getExposurePercent(rectMeasurement)
        Logger.info(TAG, "exposurePercent : $exposurePercent")

        val licenseKey = licenseKey

        coveredViews.clear()

        var ratio = 0.0
        // A 0 percent (hidden, detached or root view) skips the cover check and leaves ratio at 0.
        if (exposurePercent != 0.0) {
            ratio = exposurePercent

            if (ratio <= 50) {
                Logger.error(TAG, "$licenseKey: OnScreen ratio (${String.format("%.2f", ratio)}%) is not reach.")
            }

            val coveredRect = Rect()
            // coveredRect starts empty and ends as the largest single overlap; savePayLoad true
            // fills coveredViews for the log below.
            val covered = isViewCovered(adView, coveredRect, true)

            if (covered) {
                // Example: a 100x100 view with 100x80 visible and a largest overlap of 20x50 gives
                // (8000 - 1000) / 10000 * 100 = 70.
                ratio = calculateExposureRatio(adView, coveredRect)

                if (ratio <= 50 && coveredViews.size > 0) {
                    var coveredReason = ""

                    for (coveredView in coveredViews) {
                        val coveredViewRef = coveredView.weakReference.get()

                        if (coveredViewRef != null) {
                            // Each line gives on-screen percent, the overlap as a share of the
                            // full view area, and their difference; 80% on screen with a 1000 px
                            // overlap on a 100x100 view shows 10% and 70%.
                            coveredReason += "\nOnScreen(${String.format("%.2f", exposurePercent)}%) - Overlap(${String.format("%.2f", (coveredView.area * 100f / (adView!!.height * adView!!.width)))}%, $coveredViewRef = ${String.format("%.2f", (exposurePercent - (coveredView.area * 100f / (adView!!.height * adView!!.width))))}%"
                        }
                    }

                    Logger.error(TAG,
                            """
                    $licenseKey: Visible ratio (${String.format("%.2f", ratio)}%) is not reach. Because:
                    {$coveredReason
                    }
                    """.trimIndent())
                }
            }
        }

        val rectLocation = locationRect

        val location: IntArray = intArrayOf(0, 0)
        adView!!.getLocationOnScreen(location)

        rectLocation.set(location[0], location[1], location[0] + adView.width, location[1] + adView.height)

        // Called on every update, ratio 0 included, so the listener also learns when the view
        // leaves the screen.
        onViewabilityChanged(ratio, rectMeasurement, null, rectLocation)

        if (ratio != 0.0 && !reported) {
            exposureRatio = ratio
            exposedRect.set(rectMeasurement)

            onExposed()

            reported = true
        }
    }

    /**
     * Runs one update, then reposts itself through startMeasuring, giving a 250 ms polling loop
     * that ends only when stopMeasuring removes the callback.
     */
    private val measureTask: Runnable = Runnable {
        updateExposure()
        startMeasuring()
    }

    abstract fun onExposed()

    fun onExpand(): View? {
        return adView
    }

    fun onCollapse(): Double {
        return exposureRatio
    }

    /**
     * Measures how much of the ad view is visible on screen, as a percentage of its area;
     * 0 means not exposed. The visible part is written into [rectMeasurement].
     *
     * @param rectMeasurement receives the visible rect of the ad view.
     * @return the visible percentage of the ad view.
     */
    fun getExposurePercent(rectMeasurement: Rect): Double {
        if (adView == null) {
            return 0.0
        }

        val width = adView.width
        val height = adView.height

        // A view that is its own root returns 0, as does one whose root is not a ViewGroup.
        if (!isRootView(adView)) {
            val rootView = adView.rootView

            if (rootView is ViewGroup) {
                // rectMeasurement : adView 可見的區域
                val isVisible = adView.getGlobalVisibleRect(rectMeasurement)

                Logger.info(TAG, "getExposurePercent.isVisible($isVisible) --> ${rectMeasurement.toShortString()}")

                if (!isVisible) {
                    return 0.0
                }

                // A detached view gets 0 even when getGlobalVisibleRect returned true.
                if (adView.parent == null) {
                    return 0.0
                }

                val intersectionArea = rectMeasurement.width() * rectMeasurement.height()
                val fullArea = width * height

                Logger.info(TAG, "getExposurePercent.widthAdView ---> $width")
                Logger.info(TAG, "getExposurePercent.heightAdView ---> $height")

                // Example: a 200x100 view with 200x50 visible gives 10000 / 20000 * 100 = 50.0.
                return intersectionArea.toDouble() / fullArea * 100
            }
        }

        return 0.0
    }

    /**
     * Checks isShown, then whether the view's global visible rect overlaps the full display size
     * from system resources; it gives only yes or no, not a share.
     */
    fun isAdVisible(): Boolean {
        if (adView == null) {
            return false
        }

        if (!adView.isShown) {
            Logger.info(TAG, "isAdViewEyeVisible adView.isShown == false")
            return false
        }

        val viewRect = Rect()
        adView.getGlobalVisibleRect(viewRect)

        val screenRect = Rect(0, 0,
                Resources.getSystem().displayMetrics.widthPixels,
                Resources.getSystem().displayMetrics.heightPixels)

        return viewRect.intersect(screenRect)
    }

    fun isRootView(view: View?): Boolean {
        // Throws on a null view because of !!; true when the view is the top of its own hierarchy.
        val rootView = view!!.rootView

        if (rootView != null && rootView == view) {
            return true
        }

        return false
    }

    fun area(rect: Rect): Int {
        return (rect.height() * rect.width())
    }

    /**
     * Only the area of rectObstruction is subtracted, so with several covering views just the
     * largest overlap counts toward the ratio.
     */
    open fun calculateExposureRatio(measureView: View?,  rectObstruction: Rect): Double {
        val view = measureView!!

        val fullArea = view.width.toDouble() * view.height
        val visibleRect = Rect()

        view.getGlobalVisibleRect(visibleRect)

        val intersectionArea = visibleRect.width().toDouble() * visibleRect.height()

        val uncoveredArea = intersectionArea - rectObstruction.width().toDouble() * rectObstruction.height()

        return uncoveredArea / fullArea * 100
    }

    /**
     * Returns childCount when the view is not found among its parent's children, and -99 when the
     * parent is not a ViewGroup, which isViewCovered treats as a stop.
     */
    fun getChildIndex(view: View?): Int {
        val myView = view!!

        val parent = myView.parent

        if (parent is ViewGroup) {
            for (i in (0 until parent.childCount)) {
                val child = parent.getChildAt(i)

                if (child == myView)
                    return i
            }

            return parent.childCount
        } else {
            return -99
        }
    }

    /**
     * True if any later sibling of checkedView or of one of its ancestors overlaps checkedView's
     * visible rect. rectMeasurement only grows to the biggest overlap and is never cleared, so
     * callers pass an empty Rect.
     */
    fun isViewCovered(checkedView: View?, rectMeasurement: Rect, savePayLoad: Boolean): Boolean {
        val rectChecked = Rect()
        val myCheckedView = checkedView!!

        var parent: View = myCheckedView
        myCheckedView.getGlobalVisibleRect(rectChecked)

        var covered = false

        val rectCurrent = Rect()
        val rectIntersect = Rect()

        // The root view has no parent whose children could cover it
        if (isRootView(myCheckedView)) {
            return false
        }

        while (!isRootView(parent)) {
            val index = getChildIndex(parent)

            // the current view type cannot get parent view ( type != ViewGroup)
            if (index < 0) {
                return false
            }

            val grandParent = parent.parent
            if (grandParent is ViewGroup) {
                // Only siblings drawn after this view can cover it
                for (i in (index + 1 until grandParent.childCount)) {
                    val current = grandParent.getChildAt(i)

                    // Hidden or gone views are skipped and their rects never measured.
                    if (current.visibility == View.GONE || current.visibility == View.INVISIBLE) {
                        continue;
                    }

                    // Views registered as friendly obstructions are ignored even when they
                    // overlap.
                    if (obstructionViews != null) {
                        var skip = false

                        for (obstructionView in obstructionViews) {
                            if (obstructionView.obstructView == current) {
                                Logger.info(TAG, "FriendlyObstructView covered, ignore view : $current")
                                skip = true
                            }
                        }

                        if (skip) {
                            continue
                        }
                    }

                    val visible = current.getGlobalVisibleRect(rectCurrent)

                    if (visible) {

                        if (rectIntersect.setIntersect(rectChecked, rectCurrent)) {
                            // Keeps only the overlap with the largest area.
                            if (area(rectIntersect) > area(rectMeasurement)) {
                                rectMeasurement.set(rectIntersect)
                            }

                            if (savePayLoad) {
                                coveredViews += CoverInfo(WeakReference(current), area(rectIntersect))
                            }

                            Logger.info(TAG, "isViewCovered : $current")
                            covered = true
                        }
                    }
                }
            } else {
                return false
            }

            // Moves up one level so the covering siblings of each ancestor are checked too.
            parent = grandParent
        }

        return covered
    }

    fun startMeasuring() {
        Logger.info(TAG, "startMeasureExposure")

        measuring = true

        // Calling this while a post is still pending queues a second copy of the task;
        // onGlobalLayout avoids that through measuring.
        handler.postDelayed(measureTask, 250L)
    }

    fun stopMeasuring() {
        Logger.info(TAG, "stopMeasureExposure")

        measuring = false

        handler.removeCallbacks(measureTask)
    }

    override fun onGlobalLayout() {
        Logger.info(TAG, "onGlobalLayout invoked!!")

        if (!measuring) {
            startMeasuring()
        }
    }

    override fun onScrollChanged() {
        Logger.info(TAG, "onScrollChanged invoked!!")

        // Runs an immediate update outside the polling loop and does not start that loop.
        updateExposure()
    }

    companion object {
        private const val TAG = "AbsExposureListener"
    }
}
