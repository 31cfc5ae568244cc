// Stand-in for Catnip's Lang: only what Aero Engineering calls.
package net.createmod.catnip.lang;

import java.util.Locale;

public class Lang {
    public static String asId(String name) {
        return name.toLowerCase(Locale.ROOT);
    }
}
