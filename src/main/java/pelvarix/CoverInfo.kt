/*
 * Pairs a weakly held View, which can still be collected, with an integer area.
 */
package pelvarix

import android.view.View
import java.lang.ref.WeakReference

data class CoverInfo(val weakReference : WeakReference<View>, val area : Int)
