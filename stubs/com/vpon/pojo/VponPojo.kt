// Stand-in for the Vpon SDK's value classes (com.vpon.pojo; not served on Maven Central): a view
// on top of an ad that does not count as covering it, and a native ad's media content.
package com.vpon.pojo

import android.view.View
import com.vpon.ads.VponAdRequest
import com.vpon.ads.VponVideoController

class VponObstructView(val obstructView: View, val purpose: VponAdRequest.FriendlyObstructionPurpose, val description: String?)

class MediaContent(val hasVideoContent: Boolean, val videoController: VponVideoController?)
