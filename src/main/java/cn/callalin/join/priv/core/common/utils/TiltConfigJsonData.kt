package cn.callalin.join.priv.core.common.utils

/**
 * 转动交互配置，read from JSON: the angle in degrees a turn of the phone must pass, and whether a
 * turn to the left and one to the right count.
 */
class TiltConfigJsonData(val angle: Int, val turnLeft: Boolean, val turnRight: Boolean)
