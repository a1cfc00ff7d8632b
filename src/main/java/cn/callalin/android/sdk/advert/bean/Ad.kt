package cn.callalin.android.sdk.advert.bean

/**
 * 一次广告请求的广告位。
 */
class Ad(val adIdLong: Long)
