package app.core;

import java.util.Objects;

import tiny.exchangerate.RateApplication;
import ui.PreferenceStore;

/**
 * Fills the two PreferenceStore fields of a RateApplication that already exists; it never creates
 * the instance.
 */
public final class RateApplicationInjector implements be.b_2<RateApplication> {

    private final ge.a_2<PreferenceStore> applicationProvider;
    private final ge.a_2<PreferenceStore> cacheProvider;

    /**
     * Both parameters share one type, so swapped arguments still compile. The first always feeds
     * defaultStorage and the second rateStorage.
     */
    public RateApplicationInjector(
        final ge.a_2<PreferenceStore> applicationProvider,
        final ge.a_2<PreferenceStore> cacheProvider) {

        this.applicationProvider = applicationProvider;
        this.cacheProvider = cacheProvider;
    }

    @Override
    public void a(final RateApplication instance) {
        // Throws NullPointerException before either provider is asked for a value, so a null
        // instance leaves both providers untouched.
        Objects.requireNonNull(instance, "Cannot inject members into a null reference");
        instance.defaultStorage = this.applicationProvider.get();
        instance.rateStorage = this.cacheProvider.get();
    }

    public static be.b_2<RateApplication> create(
            final ge.a_2<PreferenceStore> applicationProvider,
            final ge.a_2<PreferenceStore> cacheProvider) {
        return new RateApplicationInjector(applicationProvider, cacheProvider);
    }
}
