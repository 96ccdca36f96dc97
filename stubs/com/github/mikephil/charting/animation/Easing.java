/*
 * Stand-in for MPAndroidChart (not served here): the easing the charts are animated with; the
 * stand-in draws the final state at once.
 */
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption { Linear, EaseInQuad, EaseOutQuad, EaseInOutQuad }
}
