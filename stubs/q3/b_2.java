/*
 * Stand-in for MPAndroidChart's easing (not served here), under the short names the rate history
 * calls: a is the linear easing. The stand-in draws the final state at once.
 */
package q3;

public enum b_2 { a }
