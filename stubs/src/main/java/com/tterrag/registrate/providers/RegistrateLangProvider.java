// Stand-in for Registrate's RegistrateLangProvider: collects translations into a map.
package com.tterrag.registrate.providers;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class RegistrateLangProvider {
    /**
     * Translations stay in this map; unlike Registrate's provider, none are written out.
     */
    public final Map<String, String> entries = new LinkedHashMap<>();

    public void add(String key, String value) {
        if (entries.putIfAbsent(key, value) != null)
            throw new IllegalStateException("Duplicate translation key " + key);
    }

    public static String toEnglishName(String internalName) {
        return Arrays.stream(internalName.toLowerCase(Locale.ROOT).split("_"))
                .map(StringUtils::capitalize)
                .collect(Collectors.joining(" "));
    }
}
