/*
 * Fills the two PreferenceStore fields of a RateApplication through Dagger's MembersInjector
 * contract. The constructor or create stores two providers, and injectMembers later takes one
 * store from each.
 */
package app.core;

import java.util.Objects;

import dagger.MembersInjector;
import javax.inject.Provider;

import tiny.exchangerate.RateApplication;
import ui.PreferenceStore;

public final class RateApplicationInjector implements MembersInjector<RateApplication> {

    private final Provider<PreferenceStore> applicationProvider;
    private final Provider<PreferenceStore> cacheProvider;

    public RateApplicationInjector(
        final Provider<PreferenceStore> applicationProvider,
        final Provider<PreferenceStore> cacheProvider) {

        this.applicationProvider = applicationProvider;
        this.cacheProvider = cacheProvider;
    }

    @Override
    public void injectMembers(final RateApplication instance) {
        // A null instance fails here, before either provider is asked for a store. Each call runs
        // get on both providers again, so whether calls share a store depends on how the providers
        // are scoped.
        Objects.requireNonNull(instance, "Cannot inject members into a null reference");
        instance.defaultStorage = this.applicationProvider.get();
        instance.rateStorage = this.cacheProvider.get();
    }

    /**
     * Both parameters have the same type, so passing them in swapped order still compiles but puts
     * each store in the other field.
     */
    public static MembersInjector<RateApplication> create(
            final Provider<PreferenceStore> applicationProvider,
            final Provider<PreferenceStore> cacheProvider) {
        return new RateApplicationInjector(applicationProvider, cacheProvider);
    }
}
