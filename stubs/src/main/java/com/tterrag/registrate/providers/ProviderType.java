// Stand-in for Registrate's ProviderType: the kinds of data generators a registrate keeps.
package com.tterrag.registrate.providers;

import com.tterrag.registrate.providers.loot.RegistrateBlockLootTables;

public final class ProviderType<T> {
    /**
     * Only names here; Registrate's provider types also create their providers.
     */
    public static final ProviderType<RegistrateLangProvider> LANG = new ProviderType<>("lang");
    public static final ProviderType<RegistrateBlockstateProvider> BLOCKSTATE = new ProviderType<>("blockstate");
    public static final ProviderType<RegistrateItemModelProvider> ITEM_MODEL = new ProviderType<>("item_model");
    public static final ProviderType<RegistrateBlockLootTables> LOOT = new ProviderType<>("loot");
    public static final ProviderType<RegistrateTagsProvider> TAGS = new ProviderType<>("tags");

    private final String name;

    private ProviderType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
