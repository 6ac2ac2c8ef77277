/*
 * Runs a native ad: it loads the ad, fills a native-ad object from the query parameters of the ad
 * URL, attaches the publisher's ad view, and measures how much of the ad is on screen. The flow is
 * requestAd, then onAdReceived, which re-parses the URL through refreshAdFromUri, starts the OM
 * session, notifies the loaded listener and enables viewability once an ad view exists.
 * attachAdView may come before or after onAdReceived; the adReady flag and the started check on
 * the OM session let either order work. AdExposureListener works out the share of the media view
 * that is visible and writes it to mediaViewablePercentage, which buildTrackingQuery then reads.
 * VideoTrackingListener relays player events to the video controller's lifecycle callbacks and
 * handles going to and leaving fullscreen.
 */
package pelvarix

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.iab.omid.library.vpon.adsession.media.InteractionType
import com.iab.omid.library.vpon.adsession.media.PlayerState
import com.vpon.ads.R
import com.vpon.ads.ViewManager
import com.vpon.ads.VponAdActivity
import com.vpon.ads.VponMediaView
import com.vpon.ads.VponNativeAd
import com.vpon.ads.VponVideoController
import com.vpon.pojo.MediaContent
import com.vpon.pojo.VponObstructView
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.util.Arrays
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * Builds on AbsAdController and adds parsing of native-ad fields, AdChoices handling, third-party
 * impression tracking and viewability for the media view.
 */
class NativeAdController(
    context: Context,
    licenseKey: String?)
  : AbsAdController(context, licenseKey) {

  /**
   * Holds whatever setMediaContent stored; VideoTrackingListener reads the video controller from
   * it on every player event.
   */
  private var mediaContent: MediaContent? = null

  private var nativeAd: VponNativeAd? = null
  private var nativeAdData: VponNativeAd.NativeAdData? = null
  private var mediaView: VponMediaView? = null
  /**
   * Holds the last percentage computed by AdExposureListener: 0.0 until the first pass, and 100.0
   * while the player is fullscreen.
   */
  private var mediaViewablePercentage: Double = 0.0
  /**
   * Comes from the "lnk" query parameter and stays null if the URL has none; onClick loads it.
   */
  private var clickUrl: String? = null
  private var nativeAdLoadedListener: VponNativeAd.OnNativeAdLoadedListener? = null
  /**
   * Set while the player is fullscreen; it makes the exposure listener report 100 percent.
   */
  private var fullscreen: Boolean = false

  /**
   * Clears the impression-tracking state so the next ad collects and sends its own third-party
   * URLs instead of reusing the previous ad's.
   */
  override fun resetVariables() {
    super.resetVariables()
    thirdPartyTrackingSent = false
    thirdPartyTrackingUrls = ArrayList()
  }

  override fun setViewabilityListenersEnabled(enabled: Boolean) {
    Logger.debug("enableVisibilityMonitor", "enableVisibilityMonitor:$enabled")
    super.setViewabilityListenersEnabled(enabled)
    // Dispatching a global layout right away notifies the view tree's global-layout listeners at
    // once, without waiting for the next real layout pass.
    if (enabled && viewabilityTracker != null) {
      val target = adView
      target?.viewTreeObserver?.dispatchOnGlobalLayout()
    }
  }

  /**
   * A native ad has no slot size of its own, so the default size text is always reported.
   */
  override val adSizeText: String get() {
    return AdSize.DEFAULT.adSizeText
  }

  /**
   * Returns a JSON string with "isIOS" set to false, the current mediaViewablePercentage and every
   * query parameter of the ad URL except the creative fields in excludeList. For example
   * "?lnk=a&title=b&x=1" gives isIOS, mediaViewablePercentage, lnk and x. With no ad data or no
   * URL the result is "{}".
   */
  fun buildTrackingQuery(): String {
    val returnObj = JSONObject()
    val excludeList = Arrays.asList(
        "icon_url", "title", "icon_w", "icon_h", "cover_w", "cover_h", "social_c", "body", "r_s",
        "r_v", "ad_label", "om")
    val vponAdData = adData
    if (vponAdData != null) {
      val adLink = vponAdData.url
      if (adLink != null) {
        val uri = Uri.parse(adLink)
        try {
          returnObj.put("isIOS", false)
          returnObj.put("mediaViewablePercentage", mediaViewablePercentage)
          // queryParameterNames is a set, so a key that appears twice is written once, and
          // getQueryParameter returns its first decoded value.
          for (key in uri.queryParameterNames) {
            if (!excludeList.contains(key)) {
              returnObj.put(key, uri.getQueryParameter(key))
            }
          }
        } catch (ignored: JSONException) {
        }

      }
    }
    return returnObj.toString()
  }

  /**
   * Passes each player event to the base tracker first, then forwards it to the video controller's
   * lifecycle callbacks when media content, its controller and the callbacks are all set. It also
   * handles the fullscreen state changes.
   */
  inner class VideoTrackingListener(
      publisherCtx: Context?,
      videoEvents: OmController.SessionListener?,
      videoTrackingData: VideoTrackingData
  ) : VideoEventTracker(publisherCtx, videoEvents, videoTrackingData) {

    /**
     * onVideoStart and then onVideoPlay are sent on every progress tick, not just the first, so
     * the callbacks get repeated starts while the video plays.
     */
    override fun onVideoProgress(duration: Float, volume: Float) {
      super.onVideoProgress(duration, volume)
      val mediaContent = getMediaContent()
      if (mediaContent != null) {
        val videoController = mediaContent.videoController
        if (videoController != null) {
          val videoLifecycleCallbacks = videoController.videoLifecycleCallbacks
          videoLifecycleCallbacks?.onVideoStart()
        }
      }

      val mediaContent2 = getMediaContent()
      if (mediaContent2 != null) {
        val videoController = mediaContent2.videoController
        if (videoController != null) {
          val videoLifecycleCallbacks = videoController.videoLifecycleCallbacks
          videoLifecycleCallbacks?.onVideoPlay()
        }
      }
    }

    /**
     * Turns a pause into onVideoPause; nothing happens when no media content or controller is set.
     */
    override fun onVideoPaused() {
      super.onVideoPaused()
      val mediaContent = getMediaContent()
      if (mediaContent != null) {
        val videoController = mediaContent.videoController
        if (videoController != null) {
          val videoLifecycleCallbacks = videoController.videoLifecycleCallbacks
          videoLifecycleCallbacks?.onVideoPause()
        }
      }

    }

    /**
     * Turns completion into onVideoEnd for the controller's callbacks.
     */
    override fun onVideoCompleted() {
      super.onVideoCompleted()
      val mediaContent = getMediaContent()
      if (mediaContent != null) {
        val videoController = mediaContent.videoController
        if (videoController != null) {
          val videoLifecycleCallbacks = videoController.videoLifecycleCallbacks
          videoLifecycleCallbacks?.onVideoEnd()
        }
      }
    }

    /**
     * A click-through from the player takes the same route as a tap on the ad view: script call,
     * then loading the click URL.
     */
    override fun onClickThrough() {
      super.onClickThrough()
      this@NativeAdController.onClick()
    }

    /**
     * A resume is reported as onVideoPlay, the same callback a progress tick sends.
     */
    override fun onVideoResumed() {
      super.onVideoResumed()
      val mediaContent = getMediaContent()
      if (mediaContent != null) {
        val videoController = mediaContent.videoController
        if (videoController != null) {
          val videoLifecycleCallbacks = videoController.videoLifecycleCallbacks
          videoLifecycleCallbacks?.onVideoPlay()
        }
      }
    }

    /**
     * Only 0 (mute on) and 1 (mute off) reach the callbacks; any other volume value is passed to
     * the base tracker and nothing else.
     */
    override fun onVideoMuteChanged(volume: Long) {
      super.onVideoMuteChanged(volume)
      if (volume == 0L) {
        val mediaContent = getMediaContent()
        if (mediaContent != null) {
          val videoController = mediaContent.videoController
          if (videoController != null) {
            val videoLifecycleCallbacks = videoController.videoLifecycleCallbacks
            videoLifecycleCallbacks?.onVideoMute(true)
          }
        }
      } else if (volume == 1L) {
        val mediaContent = getMediaContent()
        if (mediaContent != null) {
          val videoController = mediaContent.videoController
          if (videoController != null) {
            val videoLifecycleCallbacks = videoController.videoLifecycleCallbacks
            videoLifecycleCallbacks?.onVideoMute(false)
          }
        }
      }
    }

    override fun onPlayerStateChanged(newState: PlayerState?) {
      when (newState) {
        // To enter fullscreen it needs ad data and a ViewGroup ad view whose media view holds a
        // VponNativeWebView as child 0. If any of these is missing it logs and returns before the
        // base class sees the state change.
        PlayerState.FULLSCREEN -> {
          if (adData == null) {
            Logger.error("AdLoaderController", "onClick called, but vponAdData null")
            return
          }
          // The flag is set before the view checks, so it stays true even when a check fails and
          // the activity never starts.
          fullscreen = true
          if (adView !is ViewGroup) {
            Logger.error("AdLoaderController", "onClick called, but adview not view group")
            return
          }
          val mediaContentView = findMediaView(adView as ViewGroup)
          if (mediaContentView == null || mediaContentView.getChildAt(0) !is VponNativeWebView) {
            Logger.error("AdLoaderController", "onClick called, but VponNativeWebView not found")
            return
          }

          // The web view is parked in ViewManager so VponAdActivity can show it.
          // ensureMediaViewAttached puts it back into the media view afterwards.
          val storedView = mediaContentView.getChildAt(0)
          ViewManager.setStoredView(storedView)
          val intent = Intent(this@NativeAdController.getContext(), VponAdActivity::class.java)
          intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          // The activity is given the controller key and the controller is registered under that
          // same key, so the activity can look this controller up.
          intent.putExtra("k3y_vp0n_controller_", adData?.controllerKey)
          registerController(adData?.controllerKey, this@NativeAdController)
          this@NativeAdController.getContext()?.startActivity(intent)

        }
        // Leaving fullscreen clears the flag and closes the fullscreen activity if one is held.
        PlayerState.NORMAL -> {
          fullscreen = false
          activity?.finish()

        }
        else -> {
        }
      }

      // Reached for every state except a fullscreen request that failed one of the checks above.
      super.onPlayerStateChanged(newState)
    }
  }


  /**
   * Set once the impression has sent the URLs, so later impressions send nothing until
   * resetVariables runs.
   */
  private var thirdPartyTrackingSent = false
  /**
   * Filled by parseAdDataFromUri or parseNativeAd from "thr_track", "tr0" to "tr9" and
   * "thr_track_array". Parsing appends, so it is cleared only by resetVariables.
   */
  private var thirdPartyTrackingUrls: MutableList<String> = ArrayList()

  /**
   * Runs the script call with "-1" for both arguments and then loads clickUrl; clickUrl is null if
   * the ad URL had no "lnk".
   */
  fun onClick() {
    callScript("-1", "-1")
    Logger.debug("AdLoaderController", "linkUrl : $clickUrl")
    loadUrl(clickUrl)
  }

  fun setMediaContent(mediaContent: MediaContent?) {
    this.mediaContent = mediaContent
  }

  fun getMediaContent(): MediaContent? {
    return this.mediaContent
  }

  /**
   * Read by code outside this class; it is the value from the latest exposure pass, or 0.0 before
   * any pass.
   */
  fun getMediaViewablePercentage(): Double {
    return mediaViewablePercentage
  }

  fun setOnNativeAdLoadedListener(nativeAdLoadedListener: VponNativeAd.OnNativeAdLoadedListener?) {
    this.nativeAdLoadedListener = nativeAdLoadedListener
  }

  fun startExposureTracking() {
    // Both calls hand off to the exposure tracker.
    exposureTracker?.fireEnterFullScreen()
  }

  fun stopExposureTracking() {
    exposureTracker?.fireBackButtonClicked()
  }

  /**
   * Only the passed object is stored, so whichever loadAd overload is used decides which native
   * object refreshAdFromUri fills later.
   */
  fun loadAd(requestParams: AdRequestParams, callback: AdViewContract.AdResponseCallback<AdData>,
             nativeAdData: VponNativeAd.NativeAdData?) {
    this.nativeAdData = nativeAdData
    requestAd(requestParams, callback)
  }

  /**
   * Same as the overload above, for the VponNativeAd form.
   */
  fun loadAd(requestParams: AdRequestParams, callback: AdViewContract.AdResponseCallback<AdData>,
             nativeAd: VponNativeAd?) {
    this.nativeAd = nativeAd
    requestAd(requestParams, callback)
  }

  /**
   * Re-parses the ad URL into whichever native object loadAd stored, and does nothing without ad
   * data and a URL. A cover URL containing ".mp4" marks the ad as video.
   */
  fun refreshAdFromUri() {
    if (adData != null && (adData?.url != null)) {
      val uri = Uri.parse(adData?.url)
      if (nativeAd != null) {
        nativeAd = parseNativeAd(uri)
        val coverUrl = nativeAd?.coverUrl
        // For example a cover_url of ".../clip.mp4" gives MediaContent(true) with a new
        // VponVideoController; a ".jpg" cover gives MediaContent(false, null).
        if (nativeAd != null && coverUrl != null && coverUrl.contains(".mp4")) {
          nativeAd?.mediaContent = MediaContent(true, VponVideoController())
        } else {
          nativeAd?.mediaContent = MediaContent(false, null)
        }
        // The media metadata value is set only when the metadata key equals MEDIA_KEY and the
        // cover is an .mp4.
        if (AdMetadata.MEDIA_KEY == adData?.metadata?.mediaKey && nativeAd?.coverUrl!!.contains(".mp4")) {
          adData?.metadata?.mediaValue = AdMetadata.MEDIA_VALUE
        }
      }
      if (nativeAdData != null) {
        nativeAdData = parseAdDataFromUri(uri)
        val coverUrl = nativeAdData?.coverUrl
        if (AdMetadata.MEDIA_KEY == adData?.metadata?.mediaKey && coverUrl?.contains(".mp4")!!) {
          adData?.metadata?.mediaValue = AdMetadata.MEDIA_VALUE
        }
      }
    }
  }

  /**
   * Puts the web view stored in ViewManager back into the media view when the media view is empty,
   * as it is after fullscreen, then turns viewability tracking back on.
   */
  fun ensureMediaViewAttached() {
    if (adView is ViewGroup) {
      val newParent = adView as ViewGroup
      val foundMediaView = findMediaView(newParent)
      if (foundMediaView != null) {
        val cachedView = ViewManager.getStoredView()

        // An empty media view is the only case handled; a media view that already has children is
        // left alone.
        if (foundMediaView.childCount == 0 && cachedView != null) {
          attachViewTo(cachedView, foundMediaView)
        }
      }
      setViewabilityListenersEnabled(true)
    }
  }

  /**
   * Sends the collected third-party URLs on the first impression only, building a fresh
   * key-store-backed TrackingHub for each URL.
   */
  override fun onImpression() {
    super.onImpression()
    if (!thirdPartyTrackingSent) {
      for (iter in thirdPartyTrackingUrls) {
        try {
          TrackingHub.withKeyStore(KeyStoreFactory.create(contextRef.get()))
              .send(iter, ResponseCallback("ThirdPartyTracking", true))
        } catch (e: NoSuchAlgorithmException) {
          if (e.message != null) {
            Logger.error("AdLoaderController", e.message!!, e)
          }
        } catch (e: KeyStoreException) {
          if (e.message != null) {
            Logger.error("AdLoaderController", e.message!!, e)
          }
        } catch (e: KeyManagementException) {
          if (e.message != null) {
            Logger.error("AdLoaderController", e.message!!, e)
          }
        }

      }
      // The flag is set even when sends failed, so failed URLs are not retried on a later
      // impression.
      thirdPartyTrackingSent = true
    }
  }

  /**
   * Sends an AdChoices report carrying the request id and reason "99". It returns at once when
   * there is no ad data or request id.
   */
  fun sendAdChoicesClick() {
    if (adData == null || adData?.requestId == null) {
      return
    }
    val baseUri = Uri.parse("https://dsp.adserver.example/ad_choices")
    val builder = baseUri.buildUpon()
    builder.appendQueryParameter("req_id", adData?.requestId)
    builder.appendQueryParameter("reason", "99")
    try {
      val uri = builder.build()
      val uriText = uri.toString()
      TrackingHub.withKeyStore(KeyStoreFactory.create(contextRef.get())).send(uriText,
          ResponseCallback("AdChoices", true))
    } catch (ignore: Exception) {
    }

    // Clearing the request id makes the early return above apply to later clicks, so each ad
    // reports at most once.
    adData?.requestId = null
  }

  /**
   * Copies the URL's non-empty creative fields into nativeAdData, sets clickUrl and appends
   * tracking URLs. Parameters that are missing or empty leave the earlier value as it is.
   */
  fun parseAdDataFromUri(uri: Uri): VponNativeAd.NativeAdData? {
    val uriTitle = uri.getQueryParameter("title")
    if (uriTitle != null && !uriTitle.isEmpty()) {
      nativeAdData?.setTitle(uriTitle)
    }
    val iconUrl = uri.getQueryParameter("icon_url")
    val iconWidth = uri.getQueryParameter("icon_w")
    val iconHeight = uri.getQueryParameter("icon_h")
    if (iconUrl != null && !iconUrl.isEmpty()) {
      // An icon defaults to 128x128. A width or height that is not a number falls back to 128, so
      // "icon_w=abc&icon_h=64" gives 128x64.
      var actualW = 128
      if (iconWidth != null && !iconWidth.isEmpty()) {
        var tmpWidth: Int
        try {
          tmpWidth = Integer.parseInt(iconWidth)
          actualW = tmpWidth
        } catch (ignore: Exception) {
        }

      }
      var actualH = 128
      if (iconHeight != null && !iconHeight.isEmpty()) {
        var tmpHeight: Int
        try {
          tmpHeight = Integer.parseInt(iconHeight)
          actualH = tmpHeight
        } catch (ignore: Exception) {
        }

      }
      nativeAdData?.setIcon(actualW, actualH, iconUrl)
    }
    val coverUrl = uri.getQueryParameter("cover_url")
    val coverWidth = uri.getQueryParameter("cover_w")
    val coverHeight = uri.getQueryParameter("cover_h")
    if (coverUrl != null && !coverUrl.isEmpty()) {
      // A cover defaults to 1200x627, and a value that cannot be parsed keeps its default.
      var actualW = 1200
      if (coverWidth != null && !coverWidth.isEmpty()) {
        try {
          val tmpWidth = Integer.parseInt(coverWidth)
          actualW = tmpWidth
        } catch (ignore: Exception) {
        }

      }
      var actualH = 627
      if (coverHeight != null && !coverHeight.isEmpty()) {
        try {
          val tmpHeight = Integer.parseInt(coverHeight)
          actualH = tmpHeight
        } catch (ignore: Exception) {
        }

      }
      nativeAdData!!.setCoverUrl(coverUrl)
      nativeAdData!!.setCoverImage(actualW, actualH, coverUrl)
    }
    val socialContent = uri.getQueryParameter("social_c")
    if (socialContent != null && !socialContent.isEmpty()) {
      nativeAdData!!.setSocialContent(socialContent)
    }
    val body = uri.getQueryParameter("body")
    if (body != null && !body.isEmpty()) {
      nativeAdData!!.setBody(body)
    }
    val callToAction = uri.getQueryParameter("action_name")
    if (callToAction != null && !callToAction.isEmpty()) {
      nativeAdData!!.setCallToAction(callToAction)
    }
    // "r_v" falls back to "r_s" when absent, so "r_s=4.5" alone gives setRating(4.5, 4.5). The
    // fuller value is passed as the first argument.
    val ratingStar = uri.getQueryParameter("r_s")
    var ratingFull = uri.getQueryParameter("r_v")
    if (ratingStar != null && !ratingStar.isEmpty()) {
      if (ratingFull == null || ratingFull.isEmpty()) {
        ratingFull = ratingStar
      }
      val starDouble = java.lang.Double.parseDouble(ratingStar)
      val fullDouble = java.lang.Double.parseDouble(ratingFull!!)
      nativeAdData!!.setRating(fullDouble, starDouble)
    }
    val clickThru = uri.getQueryParameter("lnk")
    if (clickThru != null && !clickThru.isEmpty()) {
      clickUrl = clickThru
    }
    val thrTrack = uri.getQueryParameter("thr_track")
    if (thrTrack != null && !thrTrack.isEmpty()) {
      thirdPartyTrackingUrls.add(thrTrack)
    }
    for (i in 0..9) {
      val tr = uri.getQueryParameter("tr$i")
      if (tr != null && !tr.isEmpty()) {
        val lc = tr.toLowerCase(Locale.getDefault())
        if (lc.startsWith("http")) {
          thirdPartyTrackingUrls.add(tr)
        }
      }
    }

    // Expects JSON like {"urls":["u1","u2"]}; each string is added with no "http" check. A JSON
    // error keeps the items added before it.
    val trArray = uri.getQueryParameter("thr_track_array")
    if (trArray != null && !trArray.isEmpty()) {
      try {
        val objectVal = JSONObject(trArray)
        val jsonArray = objectVal.getJSONArray("urls")
        val objLen = jsonArray.length()
        for (i in 0 until objLen) {
          val trItem = jsonArray.getString(i)
          thirdPartyTrackingUrls.add(trItem)
        }
      } catch (ex: JSONException) {
        Logger.warn("AdLoaderController", ex.message!!, ex)
      }

    }
    Logger.debug("AdLoaderController", "thirdPartyTrackingUrls.size : ${thirdPartyTrackingUrls.size}")
    return nativeAdData
  }

  /**
   * Same parsing as parseAdDataFromUri, applied to nativeAd; the one difference is that a
   * thr_track_array JSON error is printed rather than logged.
   */
  fun parseNativeAd(uri: Uri): VponNativeAd? {
    val uriTitle = uri.getQueryParameter("title")
    if (uriTitle != null && !uriTitle.isEmpty()) {
      nativeAd?.setTitle(uriTitle)
    }
    val iconUrl = uri.getQueryParameter("icon_url")
    val iconWidth = uri.getQueryParameter("icon_w")
    val iconHeight = uri.getQueryParameter("icon_h")
    if (iconUrl != null && !iconUrl.isEmpty()) {
      var actualW = 128
      if (iconWidth != null && !iconWidth.isEmpty()) {
        var tmpWidth: Int
        try {
          tmpWidth = Integer.parseInt(iconWidth)
          actualW = tmpWidth
        } catch (ignore: Exception) {
        }

      }
      var actualH = 128
      if (iconHeight != null && !iconHeight.isEmpty()) {
        var tmpHeight: Int
        try {
          tmpHeight = Integer.parseInt(iconHeight)
          actualH = tmpHeight
        } catch (ignore: Exception) {
        }

      }
      nativeAd?.setIcon(actualW, actualH, iconUrl)
    }
    val coverUrl = uri.getQueryParameter("cover_url")
    val coverWidth = uri.getQueryParameter("cover_w")
    val coverHeight = uri.getQueryParameter("cover_h")
    if (coverUrl != null && !coverUrl.isEmpty()) {
      var actualW = 1200
      if (coverWidth != null && !coverWidth.isEmpty()) {
        try {
          val tmpWidth = Integer.parseInt(coverWidth)
          actualW = tmpWidth
        } catch (ignore: Exception) {
        }

      }
      var actualH = 627
      if (coverHeight != null && !coverHeight.isEmpty()) {
        try {
          val tmpHeight = Integer.parseInt(coverHeight)
          actualH = tmpHeight
        } catch (ignore: Exception) {
        }

      }
      nativeAd?.setCoverUrl(coverUrl)
      nativeAd!!.setCoverImage(actualW, actualH, coverUrl)
    }
    val socialContent = uri.getQueryParameter("social_c")
    if (socialContent != null && !socialContent.isEmpty()) {
      nativeAd?.setSocialContent(socialContent)
    }
    val body = uri.getQueryParameter("body")
    if (body != null && !body.isEmpty()) {
      nativeAd?.setBody(body)
    }
    val callToAction = uri.getQueryParameter("action_name")
    if (callToAction != null && !callToAction.isEmpty()) {
      nativeAd?.setCallToAction(callToAction)
    }
    val ratingStar = uri.getQueryParameter("r_s")
    var ratingFull = uri.getQueryParameter("r_v")
    if (ratingStar != null && !ratingStar.isEmpty()) {
      if (ratingFull == null || ratingFull.isEmpty()) {
        ratingFull = ratingStar
      }
      val starDouble = java.lang.Double.parseDouble(ratingStar)
      val fullDouble = java.lang.Double.parseDouble(ratingFull!!)
      nativeAd!!.setRating(fullDouble, starDouble)
    }
    val clickThru = uri.getQueryParameter("lnk")
    if (clickThru != null && !clickThru.isEmpty()) {
      clickUrl = clickThru
    }
    val thrTrack = uri.getQueryParameter("thr_track")
    if (thrTrack != null && !thrTrack.isEmpty()) {
      thirdPartyTrackingUrls.add(thrTrack)
    }
    for (i in 0..9) {
      val tr = uri.getQueryParameter("tr$i")
      if (tr != null && !tr.isEmpty()) {
        val lc = tr.toLowerCase(Locale.getDefault())
        if (lc.startsWith("http")) {
          thirdPartyTrackingUrls.add(tr)
        }
      }
    }

    val trArray = uri.getQueryParameter("thr_track_array")
    if (trArray != null && !trArray.isEmpty()) {
      try {
        val objectVal = JSONObject(trArray)
        val jsonArray = objectVal.getJSONArray("urls")
        val objLen = jsonArray.length()
        for (i in 0 until objLen) {
          val trItem = jsonArray.getString(i)
          thirdPartyTrackingUrls.add(trItem)
        }
      } catch (ex: JSONException) {
        ex.printStackTrace()
      }

    }
    Logger.debug("AdLoaderController", "thirdPartyTrackingUrls.size : ${thirdPartyTrackingUrls.size}")
    return nativeAd
  }

  /**
   * Depth-first, in child order, it returns the first VponMediaView under parent, or null. Nothing
   * is searched when the controller's adView is not a ViewGroup.
   */
  fun findMediaView(parent: ViewGroup): VponMediaView? {
    if (adView is ViewGroup) {
      val childCount = parent.childCount
      for (i in 0 until childCount) {
        val childObj = parent.getChildAt(i)
        if (childObj is VponMediaView) {
          return childObj
        }
        if (childObj is ViewGroup) {
          val ret = findMediaView(childObj)
          if (ret != null) {
            return ret
          }
        }
      }
    }
    return null
  }

  /**
   * A view can have only one parent, so it is removed from the old parent before being added to
   * newParent.
   */
  fun attachViewTo(child: View, newParent: ViewGroup) {
    val oldParent = child.parent
    if (oldParent != null && oldParent is ViewGroup) {
      oldParent.removeView(child)
    }
    newParent.addView(child)
  }

  /**
   * On each viewability change it measures the media view as well as the ad, and sends the media
   * view's percentage, visible rect and on-screen rect to the exposure tracker.
   */
  inner class AdExposureListener constructor(view: View?,
                                             friendlyObstructViewList: List<VponObstructView>?,
                                             licenseKey: String?
  ) :
      AdViewExposureListener(view, friendlyObstructViewList, licenseKey) {

    /**
     * These rects and the location array are reused on every pass to avoid allocating on each
     * layout.
     */
    private val mediaVisibleRect: Rect = Rect()
    private val adRect: Rect = Rect()
    private val adLocation = intArrayOf(0, 0)

    override fun onViewabilityChanged(
        viewablePercentage: Double,
        visibleRect: Rect,
        occlusionRect: Rect?,
        adRect: Rect
    ) {
      val visibleBlock = visibleRect.toShortString()
      Logger.debug("AbsExposureListener",
          "onExposureChanged($viewablePercentage/$visibleBlock)")

      super.onViewabilityChanged(viewablePercentage, visibleRect, occlusionRect, adRect)

      val mediaView = mediaView
      if (mediaView != null) {
        // Measurement goes on only when the media view has a visible area on screen and it and all
        // its ancestors are visible.
        val valid = mediaView.getGlobalVisibleRect(mediaVisibleRect)
        val isShown = mediaView.isShown

        if (valid && isShown) {
          val width: Int = mediaVisibleRect.width()
          val height: Int = mediaVisibleRect.height()
          mediaView.getLocationOnScreen(adLocation)
          val mediaViewAdLeft = adLocation[0]
          val mediaViewAdTop = adLocation[1]
          // adRect is the media view's full on-screen bounds, whether or not all of it is visible.
          this.adRect.set(mediaViewAdLeft, mediaViewAdTop, mediaViewAdLeft + mediaView.width,
              mediaViewAdTop + mediaView.height)
          val measurement = Rect()
          // This field is read by buildTrackingQuery, so it must hold the value for this pass
          // before the exposure tracker reports it.
          mediaViewablePercentage = 0.0
          // Fullscreen gives 100. When a view covers the media view the covered case is delegated.
          // Otherwise visible area over full area times 100, e.g. 300x125 visible of 300x250 gives
          // 37500 / 75000 * 100 = 50.0.
          mediaViewablePercentage =
              if (fullscreen) 100.0
              else if (isMediaViewCovered(mediaView, measurement)) {
                calculateExposureRatio(mediaView, measurement)
              } else {
                (width * height).toDouble() /
                    (this.adRect.width() * this.adRect.height()) * 100
              }
          // No report is sent when no exposure tracker is set; attachWebView sets one.
          val exposureTracker = this@NativeAdController.exposureTracker
          if (exposureTracker != null) {
            Logger.debug("AbsExposureListener",
                "Media onExposureChanged($mediaViewablePercentage/${mediaVisibleRect.toShortString()}/" +
                    "${this.adRect.toShortString()})")
            exposureTracker.onExposure(mediaViewablePercentage,
                mediaVisibleRect, null, this.adRect)
          }
        }
      }
    }

    /**
     * Walks from checkedView up to the root. At each level it checks the siblings after the
     * current view, which are drawn on top of it, for overlap with checkedView's visible rect. It
     * returns true if any overlaps and writes the largest overlap into rectMeasurement.
     */
    fun isMediaViewCovered(checkedView: View, rectMeasurement: Rect): Boolean {
      var ret = false
      // A root view has no siblings above it, so it counts as not covered.
      if (isRootView(checkedView)) {
        return false
      }

      var current = checkedView
      val checkedTarget = checkedView
      var stillInAdView = true
      val checkedViewRect = Rect()
      checkedTarget.getGlobalVisibleRect(checkedViewRect)
      val currentRect = Rect()
      val intersectRect = Rect()

      while (!isRootView(current)) {
        val currentIndex = getChildIndex(current)

        // A negative index means the view's position under its parent could not be found, so the
        // walk stops and reports not covered.
        if (currentIndex < 0) {
          return false
        }
        // Once the walk reaches the ad view itself, every sibling checked after that lies outside
        // the ad, so the FrameLayout skip below no longer applies.
        if (current === this.adView) {
          stillInAdView = false
        }

        // Only siblings after the current index are checked; siblings before it are drawn
        // underneath.
        val notThisView = currentIndex + 1
        val currentParent = current.parent
        if (currentParent is ViewGroup) {
          current = currentParent
          val childCount = current.childCount
          var i = notThisView
          while (i < childCount) {
            val obj = current.getChildAt(i)
            Logger.debug("AbsExposureListener", "current view:$obj")
            // Gone and invisible siblings cannot cover anything and are skipped.
            if (obj.visibility != View.GONE && obj.visibility != View.INVISIBLE) {
              var excluded = false
              // A view listed as a friendly obstruction never counts as covering.
              if (obstructionViews != null) {
                for (v in obstructionViews!!) {
                  if (v.obstructView == obj) {
                    Logger.debug("AbsExposureListener",
                        "FriendlyObstructView covered, ignore view : $obj")
                    excluded = true
                  }
                }

              }
              if (!excluded) {
                // Inside the ad view, a visible, fully opaque FrameLayout is skipped as a
                // container rather than counted as a cover.
                if (stillInAdView &&
                    obj is FrameLayout && obj.visibility == View.VISIBLE && obj.alpha == 1.0f) {
                  Logger.debug("AbsExposureListener", "skip FrameLayout")
                } else {
                  val validRect = obj.getGlobalVisibleRect(currentRect)

                  if (validRect && intersectRect.setIntersect(checkedViewRect, currentRect)) {
                    // Only the largest overlap is kept. For example overlaps of 100x50 and 200x10
                    // give areas 5000 and 2000, so the 100x50 rect stays.
                    if (area(intersectRect) > area(rectMeasurement)) {
                      rectMeasurement.set(intersectRect)
                    }
                    Logger.debug("AbsExposureListener", "isMediaViewCovered : $obj")
                    ret = true
                  }
                }
              }
            }
            i++
          }
        } else {
          ret = false
        }
      }
      return ret
    }

    /**
     * The base measurement runs only while the ad is visible, so a hidden ad gets no update rather
     * than a zero.
     */
    override fun updateExposure() {
      if (isAdVisible()) {
        super.updateExposure()
      } else {
        Logger.debug("AbsExposureListener",
            "AdLoaderExposureChangeListener, isAdViewEyeVisible() == false, skip super.measureExposure()")
      }
    }
  }

  /**
   * Adds the AdChoices button to the ad view, at the position configured for this license key.
   *
   * @param context pass the context object
   */
  fun addAdChoicesButton(context: Context?) {
    // Does nothing when context is null. The button is tagged "VponAdChoices" so
    // removeAdChoicesButton can find it again.
    if (context != null) {
      val adChoicesButton = ImageButton(context)
      adChoicesButton.tag = "VponAdChoices"
      adChoicesButton.background = null
      adChoicesButton.setImageResource(R.drawable.ad_choices_icon)
      // The config entry whose bid equals this license key is used first.
      val adChoices = ConfigRepository.config
      var targetItem: AdChoicesItem? = null
      val items = adChoices?.adChoicesInfoList
      if (items != null) {
        for (item in items) {
          if (licenseKey == item.bid) {
            targetItem = item
            break
          }
        }
      }

      // With no match, the first entry with a null bid is used as the default.
      if (targetItem == null) {
        val fallbackItems = adChoices?.adChoicesInfoList
        if (fallbackItems != null) {
          for (item in fallbackItems) {
            if (item.bid == null) {
              targetItem = item
              break
            }
          }
        }
      }
      val adChoicesItem = targetItem
      // The tap sends the AdChoices report and then opens the entry's link. A missing entry or an
      // unparseable link falls back to the built-in privacy page.
      adChoicesButton.setOnClickListener {
        val call = Intent()
        call.action = Intent.ACTION_VIEW
        call.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        var uri: Uri? = null
        try {
          if (adChoicesItem != null) {
            uri = Uri.parse(adChoicesItem.link)
          }
        } catch (ex: Exception) {
          Logger.error("AdLoaderController", "adChoices fail, exception${ex.message}")
        }

        if (uri == null) {
          uri = Uri.parse("https://www.adserver.example/zh-hant/privacy-policy/")
        }
        sendAdChoicesClick()
        call.data = uri
        context.startActivity(call)
      }
      // A missing entry or position places the button at "ur".
      val position = adChoicesItem?.position ?: "ur"
      val layoutParams = createAdChoicesLayoutParams(position)
      // No button is added when the position is unknown or the ad view is not a FrameLayout,
      // RelativeLayout or ConstraintLayout.
      if (layoutParams != null && adView is ViewGroup) {
        (adView as ViewGroup?)?.addView(adChoicesButton, layoutParams)
      }
    }
  }

  /**
   * @param parent current adView
   * check if there is already a AdChoicesButton ,if true removes it
   * avoid adding the button repeatedly
   */
  fun removeAdChoicesButton(parent: ViewGroup) {
    // Searches the tree depth-first and removes the first child tagged "VponAdChoices" at a level,
    // then returns from that level; the caller keeps going through its own remaining children.
    if (adView is ViewGroup) {
      for (i in 0 until parent.childCount) {
        val view = parent.getChildAt(i)
        if ("VponAdChoices" == view.tag) {
          parent.removeView(view)
          Logger.debug("AdLoaderController", "remove VponAdChoices")

          return
        } else if (view is ViewGroup) {
          removeAdChoicesButton(view)
        }
      }
    }
  }

  /**
   * Marks the ad ready, re-parses the URL, starts OM if enabled, reports the load and enables
   * viewability when an ad view is already attached. The order matters, because the listeners
   * receive the native object only after refreshAdFromUri has filled it.
   */
  override fun onAdReceived(vponAdData: AdData) {
    Logger.debug("AdLoaderController", "onReceived")
    super.onAdReceived(vponAdData)
    adReady = true
    refreshAdFromUri()
    if (isOmEnabled) {
      createOpenMeasureController()
      val adSession = adSession
      if (adSession != null) {
        adSession.setObstructions(obstructViews)
        adSession.createAdSession()
        adSession.createAdEvents()
        // Without an ad view the OM session is left unstarted; attachAdView starts it later
        // if it is not already started.
        if (adView != null) {
          adSession.registerAdView(adView)
          adSession.startAdSession()
          adSession.doImpression()
        }
      }
    }
    // Listeners are told only about the native object that loadAd stored; the other one is still
    // null.
    onAdLoaded()
    if (nativeAd != null) {
      if (nativeAdLoadedListener != null) {
        nativeAdLoadedListener?.onNativeAdLoaded(nativeAd!!)
      }
    }

    if (nativeAdData != null) {
      if (nativeAdLoadedListener != null) {
        nativeAdLoadedListener?.onNativeAdLoaded(nativeAdData!!)
      }
    }

    // Without an ad view, viewability waits for attachAdView, which enables it once adReady is
    // set.
    if (adView != null) {
      skipWait = true
      setViewabilityListenersEnabled(true)
    } else {
      Logger.info("AdLoaderController", "not match condition to check viewability check, adView null")
    }
  }


  /**
   * Wires up a new ad view. It finds the media view, removes any earlier AdChoices button so it is
   * not added twice, and replaces the viewability listener. It then makes children non-clickable,
   * adds the click listener and AdChoices button, and starts OM if onAdReceived could not.
   */
  override fun attachAdView(adView: View?) {
    Logger.debug("AdLoaderController", "setAdView")
    super.attachAdView(adView)
    if (adView is ViewGroup) {
      val adViewGroup = adView as ViewGroup?
      mediaView = findMediaView(adViewGroup!!)
      if (mediaView == null) {
        Logger.debug("AdLoaderController", "vponMediaView not found")
      }
      removeAdChoicesButton(adViewGroup)
    }

    // The old listener is turned off before it is replaced, so the listener of a previous view
    // stops tracking.
    setViewabilityListenersEnabled(false)
    viewabilityTracker = AdExposureListener(adView, obstructViews, licenseKey)
    // If the ad is not ready yet, onAdReceived enables tracking later.
    if (adReady) {
      skipWait = true
      setViewabilityListenersEnabled(true)
    } else {
      Logger.info("AdLoaderController",
          "not match condition to check viewability check, isAdReady = false")
    }
    // make child views non-clickable recursively
    disableClickableChildren(adView)
    adView?.setOnClickListener(clickListener)
    // The button is added after disableClickableChildren, so it keeps its own click handling.
    addAdChoicesButton(contextRef.get())
    // The started check stops a second impression when onAdReceived already started the session
    // with an ad view.
    if (isOmEnabled) {
      val adSession = adSession
      if (adSession != null && !adSession.isAdSessionStarted()) {
        adSession.registerAdView(adView)
        adSession.startAdSession()
        adSession.doImpression()
      }
    }
  }

  /**
   * Maps "ul", "ll", "ur" and "lr" to start/top, start/bottom, end/top and end/bottom. Each one is
   * built as the params type of the ad view's layout: FrameLayout gravity, RelativeLayout rules or
   * ConstraintLayout parent constraints.
   */
  fun createAdChoicesLayoutParams(position: String?): ViewGroup.LayoutParams? {
    if (position != null) {
      when (position) {
        "ul" -> {
          if (adView is FrameLayout) {
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.gravity = Gravity.START or Gravity.TOP
            return layoutParams
          } else if (adView is RelativeLayout) {
            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            return layoutParams
          } else if (adView is ConstraintLayout) {
            val layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            return layoutParams
          }
        }
        "ll" -> {
          if (adView is FrameLayout) {
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.gravity = Gravity.START or Gravity.BOTTOM
            return layoutParams
          } else if (adView is RelativeLayout) {
            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            return layoutParams
          } else if (adView is ConstraintLayout) {
            val layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            return layoutParams
          }
        }
        "ur" -> {
          if (adView is FrameLayout) {
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.gravity = Gravity.END or Gravity.TOP
            return layoutParams
          } else if (adView is RelativeLayout) {
            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            return layoutParams
          } else if (adView is ConstraintLayout) {
            val layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            return layoutParams
          }
        }
        "lr" -> {
          if (adView is FrameLayout) {
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.gravity = Gravity.END or Gravity.BOTTOM
            return layoutParams
          } else if (adView is RelativeLayout) {
            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            return layoutParams
          } else if (adView is ConstraintLayout) {
            val layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            return layoutParams
          }
        }

      }
    }
    // Returned for a null or unknown position or an unsupported ad view type; addAdChoicesButton
    // then skips the button.
    return null
  }

  // make clickable children non-clickable recursively, except the media view and web views
  fun disableClickableChildren(view: View?) {
    // Children tagged "MEDIAVIEW_WEBVIEW_CLICK", "VponMediaView" or "webview" stay clickable, and
    // all other clickable children are turned off, so taps fall through to the ad view's click
    // listener. Media views get that listener directly.
    if (view is ViewGroup) {
      val vGroup = view as ViewGroup?
      var i = 0
      val count = vGroup!!.childCount
      while (i < count) {
        val child = vGroup.getChildAt(i)
        if (child.isClickable) {
          Logger.verbose("AdLoaderController", "tag : " + child.tag)
          if ("MEDIAVIEW_WEBVIEW_CLICK" == child.tag ||
              "VponMediaView" == child.tag ||
              "webview" == child.tag) {
            // do nothing
          } else {
            child.isClickable = false
          }
        }
        if (child is VponMediaView) {
          child.setOnClickListener(clickListener)
        }
        if (child is ViewGroup) {
          disableClickableChildren(child)
        }
        ++i
      }
    } else {
      Logger.error("AdLoaderController", "view is not a viewGroup")
    }
  }


  /**
   * Shared by the ad view and media views, so a tap on either counts as the same click.
   */
  private val clickListener: View.OnClickListener = View.OnClickListener {
    // onClick loads the click URL parsed from the "lnk" parameter.
    onClick()
    // Only video ads in an OM session get a CLICK interaction event.
    if (isOmEnabled) {
      val adSession = adSession
      if (adSession != null && adSession.isVideoAd()) {
        (adSession as OmController.SessionListener).notifyUserInteraction(InteractionType.CLICK)
      }

    }
  }

  /**
   * Makes the web view the exposure tracker and connects its video bridge to a
   * VideoTrackingListener built from the ad URL. The OM listener is passed only when OM is
   * enabled.
   */
  fun attachWebView(vponNativeWebView: VponNativeWebView?) {
    val videoEvents: OmController.SessionListener? =
        if (isOmEnabled) adSession as OmController.SessionListener? else null
    exposureTracker = vponNativeWebView
    vponNativeWebView?.addVideoBridge(this,
        VideoTrackingListener(getContext(),
            videoEvents,
            VideoTrackingData(adData?.url)))
  }

  companion object {
  }
}
