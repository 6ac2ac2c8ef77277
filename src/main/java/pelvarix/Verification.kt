package pelvarix

/**
 * One verification vendor of an ad: its key, its parameters and the URLs of its scripts.
 */
class Verification(val vendorKey: String?, val verificationParams: String?, val verificationResources: List<String>?)
