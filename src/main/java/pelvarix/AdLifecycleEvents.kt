/*
 * Declares the lifecycle callbacks an ad component implements, one for each state change.
 */
package pelvarix

interface AdLifecycleEvents {
    fun onExpand()
    fun onCollapse()
    fun onClose()
    fun onResize()
    fun onDestroy()
    fun onImpression()
}
