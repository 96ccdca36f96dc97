/*
 * Wraps ConverterLayoutActivity.finish as a zero-argument Kotlin function, so code holding a
 * Function0 can close the activity; invoke calls finish on the receiver and returns Unit.
 */
package tiny.exchangerate.ui.settings;

import kotlin.Unit;

import kotlin.jvm.internal.FunctionReferenceImpl;

final class FinishActivityFunction extends FunctionReferenceImpl implements kotlin.jvm.functions.Function0 {
    FinishActivityFunction(Object receiver) {
        super(0, receiver, ConverterLayoutActivity.class, "finish", "finish()V", 0);
    }

    public final void finishActivity() {
        ((ConverterLayoutActivity) receiver).finish();
    }

    @Override
    public Object invoke() {
        finishActivity();
        return Unit.INSTANCE;
    }
}
