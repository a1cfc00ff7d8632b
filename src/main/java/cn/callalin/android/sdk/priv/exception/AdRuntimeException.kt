/*
 * A RuntimeException type for ad errors, carrying only a message.
 */
package cn.callalin.android.sdk.priv.exception

class AdRuntimeException(message: String) : RuntimeException(message)
