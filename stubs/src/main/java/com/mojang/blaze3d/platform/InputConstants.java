// Stand-in for Minecraft's InputConstants: key types and the key-down query (nothing holds a key down here).
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class InputConstants {
    private static final Set<Integer> DOWN = new HashSet<>();

    public enum Type { KEYSYM, SCANCODE, MOUSE }

    public static boolean isKeyDown(long window, int key) {
        return DOWN.contains(key);
    }
}
