/*
 * Wraps the creation of a few platform objects (a codec crypto pattern, three media-metrics
 * builders, a delegate-last class loader) and one window layout field write behind static methods.
 * Each method is a single direct call with no shared state and no required call order.
 */
package androidx.work.impl.utils

import android.media.MediaCodec
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent
import android.view.WindowManager
import dalvik.system.DelegateLastClassLoader

/** Static wrappers around newer platform APIs, so callers only touch them through this class. */
object NetworkApi24ApiOutline {
  // Intentionally empty.
  @JvmStatic
  fun doNothing(): Unit {
  }

  /**
   * Both counts go straight to the platform constructor; for example (1, 9) means one encrypted
   * block followed by nine clear blocks, repeating.
   */
  @JvmStatic
  fun createCryptoPattern(blocksToEncrypt: Int, blocksToSkip: Int): MediaCodec.CryptoInfo.Pattern =
      MediaCodec.CryptoInfo.Pattern(blocksToEncrypt, blocksToSkip)

  @JvmStatic
  fun createPlaybackMetricsBuilder(): PlaybackMetrics.Builder = android.media.metrics.PlaybackMetrics.Builder()

  @JvmStatic
  fun createPlaybackStateEventBuilder(): PlaybackStateEvent.Builder = android.media.metrics.PlaybackStateEvent.Builder()

  /**
   * trackType is passed unchecked; the builder constructor decides which values it accepts.
   */
  @JvmStatic
  fun createTrackChangeEventBuilder(trackType: Int): TrackChangeEvent.Builder =
      android.media.metrics.TrackChangeEvent.Builder(trackType)

  /**
   * The returned loader looks up classes in classPath before asking parent, the reverse of the
   * usual parent-first order.
   */
  @JvmStatic
  fun createDelegateLastClassLoader(classPath: String, parent: ClassLoader): DelegateLastClassLoader =
      dalvik.system.DelegateLastClassLoader(classPath, parent)

  @JvmStatic
  fun setLayoutInDisplayCutoutMode(params: WindowManager.LayoutParams, layoutInDisplayCutoutMode: Int): Unit {
      // The caller's params object is changed in place and nothing is returned.
      params.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode
  }

  // Intentionally empty.
  @JvmStatic
  fun noOp(): Unit {
  }
}
