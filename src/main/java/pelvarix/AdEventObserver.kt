package pelvarix

/**
 * Told each lifecycle event of the controller it is added to.
 */
interface AdEventObserver {
    /**
     * type is the event just reached; no other data comes with it.
     */
    fun onAdEvent(type: AdEventType)
}
