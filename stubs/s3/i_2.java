/*
 * Stand-in for MPAndroidChart's x axis (not served here), under the short names the rate history
 * calls: drawn at the top or the bottom (a_2), set with O.
 */
package s3;

import com.github.mikephil.charting.components.AxisBase;

public class i_2 extends AxisBase {
    public enum a_2 { TOP, BOTTOM }

    private a_2 position = a_2.TOP;

    public void O(a_2 position) {
        this.position = position;
    }

    public a_2 getPosition() {
        return position;
    }
}
