package rate.repository;

import be.b_2;
import ui.PreferenceStore;

import java.util.Objects;

public final class HolderMembersInjector implements b_2<RateRepositoryImpl> {
    private final ge.a_2<PreferenceStore> firstProvider;
    private final ge.a_2<PreferenceStore> secondProvider;

    public HolderMembersInjector(ge.a_2<PreferenceStore> paramProvider,
                          ge.a_2<PreferenceStore> paramProvider2) {
        this.firstProvider = paramProvider;
        this.secondProvider = paramProvider2;
    }

    @Override
    public void a(RateRepositoryImpl paramHolder) {
        // A null holder fails here with this message before either provider is read, so neither
        // field is written.
        Objects.requireNonNull(paramHolder, "Cannot inject members into a null reference");
        // Each field reads its own provider, first then second, even though both have the same
        // type.
        paramHolder.firstPreferenceStore = this.firstProvider.get();
        paramHolder.secondPreferenceStore = this.secondProvider.get();
    }

    public static b_2<RateRepositoryImpl> create(ge.a_2<PreferenceStore> paramProvider,
                                                 ge.a_2<PreferenceStore> paramProvider2) {
        return new HolderMembersInjector(paramProvider, paramProvider2);
    }
}
