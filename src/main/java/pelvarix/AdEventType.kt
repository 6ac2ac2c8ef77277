/*
 * Names ad lifecycle events, from loading or load failure to destruction.
 */
package pelvarix

enum class AdEventType {

    AD_LOADED,

    AD_FAILED_TO_LOAD,

    AD_SHOW,

    AD_IMPRESSION,

    AD_DESTROYED;
}
