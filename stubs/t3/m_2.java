/*
 * Stand-in for MPAndroidChart's pie data set (not served here), under the short names the ledger
 * chart calls: the slices of a pie and where their labels go. S0, R0 and T0 shape the value line
 * (offset, first and second part), U0 places the values (a_2).
 */
package t3;

import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class m_2 extends d_2<PieEntry> {
    public enum a_2 { INSIDE_SLICE, OUTSIDE_SLICE }

    private float valueLinePart1OffsetPercentage = 75f;
    private float valueLinePart1Length = 0.3f;
    private float valueLinePart2Length = 0.4f;
    private a_2 xValuePosition = a_2.INSIDE_SLICE;

    public m_2(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    public void S0(float percentage) {
        this.valueLinePart1OffsetPercentage = percentage;
    }

    public void R0(float length) {
        this.valueLinePart1Length = length;
    }

    public void T0(float length) {
        this.valueLinePart2Length = length;
    }

    public void U0(a_2 position) {
        this.xValuePosition = position;
    }

    public a_2 getXValuePosition() {
        return xValuePosition;
    }
}
