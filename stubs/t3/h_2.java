/* Stand-in for MPAndroidChart's line data (not served here), under the short name the rate history calls. */
package t3;

import com.github.mikephil.charting.data.ChartData;

public class h_2 extends ChartData<i_2> {
    public h_2(i_2... dataSets) {
        super(dataSets);
    }
}
