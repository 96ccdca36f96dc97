package tiny.exchangerate.ui.settings;

import cd.l0_2;

import sd.q_2;

final class FinishActivityFunction extends q_2 implements rd.a_2 {
    FinishActivityFunction(Object receiver) {
        super(0, receiver, ConverterLayoutActivity.class, "finish", "finish()V", 0);
    }

    /**
     * Closes the captured activity, so the page's back action works as a plain callback.
     */
    public final void finishActivity() {
        ((ConverterLayoutActivity) x_3).finish();
    }

    @Override
    public Object a() {
        finishActivity();
        return l0_2.a;
    }
}
