package callback

/**
 * Marks an AdEventListener that also takes the display's callbacks: AdDisplayContext keeps it as
 * its eventCallback.
 */
interface AdEventCallback
