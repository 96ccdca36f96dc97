/*
 * Stand-in for MPAndroidChart's percent formatter (not served here), under the short name the
 * ledger chart calls: a value as a percentage, 75 as "75.0 %".
 */
package u3;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public class g_2 implements IValueFormatter {
    @Override
    public String getFormattedValue(float value, Entry entry) {
        return String.format("%.1f %%", value);
    }
}
