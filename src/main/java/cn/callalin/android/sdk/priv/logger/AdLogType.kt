/*
 * AdLogger writes ERROR lines as errors and a null type as information.
 */
package cn.callalin.android.sdk.priv.logger

enum class AdLogType {
    ERROR
}
