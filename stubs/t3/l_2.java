/* Stand-in for MPAndroidChart's pie data (not served here), under the short name the ledger chart calls. */
package t3;

import com.github.mikephil.charting.data.ChartData;

public class l_2 extends ChartData<m_2> {
    public l_2(m_2 dataSet) {
        super(dataSet);
    }
}
