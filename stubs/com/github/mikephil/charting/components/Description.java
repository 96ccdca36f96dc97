/* Stand-in for MPAndroidChart (not served here): the text drawn in a chart's corner, set with n. */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "";

    public void n(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
