/*
 * Fills the two preference-store fields of a RateRepositoryImpl from two separate providers as a
 * Dagger members injector: create builds the injector once, and injectMembers then sets both
 * fields on whatever instance it is given.
 */
package rate.repository;

import dagger.MembersInjector;
import javax.inject.Provider;
import ui.PreferenceStore;

import java.util.Objects;

public final class HolderMembersInjector implements MembersInjector<RateRepositoryImpl> {
    private final Provider<PreferenceStore> firstProvider;
    private final Provider<PreferenceStore> secondProvider;

    public HolderMembersInjector(Provider<PreferenceStore> paramProvider,
                          Provider<PreferenceStore> paramProvider2) {
        this.firstProvider = paramProvider;
        this.secondProvider = paramProvider2;
    }

    @Override
    public void injectMembers(RateRepositoryImpl paramHolder) {
        // A null target fails here with this message before either provider is asked for a value.
        Objects.requireNonNull(paramHolder, "Cannot inject members into a null reference");
        // Each provider is asked on every call, so whether the two fields end up sharing one store
        // depends only on how the providers are bound.
        paramHolder.ratePrefsManager = this.firstProvider.get();
        paramHolder.defaultStorage = this.secondProvider.get();
    }

    public static MembersInjector<RateRepositoryImpl> create(Provider<PreferenceStore> paramProvider,
                                                 Provider<PreferenceStore> paramProvider2) {
        return new HolderMembersInjector(paramProvider, paramProvider2);
    }
}
