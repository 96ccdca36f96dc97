/*
 * Stand-in for MPAndroidChart's easing (not served here): the linear easing. The stand-in draws the
 * final state at once.
 */
package com.github.mikephil.charting.animation;

public enum Easing { Linear }
