/*
 * Gives util.DisplayUtils, with its dp-to-pixel rounding, a second name.
 */
package dimension

typealias DimensionUtils = util.DisplayUtils
