// Stand-in for Minecraft's KeyMapping: clicks and held state driven by a key state a run sets.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.LinkedHashMap;
import java.util.Map;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class KeyMapping {
    public static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final int key;
    private final IKeyConflictContext context;
    private int clickCount;
    private boolean down;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.context = context;
        this.key = keyCode;
        ALL.put(name, this);
    }

    public static void click(int keyCode) {
        for (KeyMapping mapping : ALL.values()) if (mapping.key == keyCode && mapping.context.isActive()) mapping.clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() { return down && context.isActive(); }
    /**
     * The scancode is ignored here, whereas vanilla compares scancodes for mappings bound to one.
     */
    public boolean matches(int keysym, int scancode) { return key == keysym; }
    public String getName() { return name; }
}
