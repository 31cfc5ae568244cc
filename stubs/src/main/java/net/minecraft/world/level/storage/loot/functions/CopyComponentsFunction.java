// Stand-in for Minecraft's CopyComponentsFunction: an inert builder.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.core.component.DataComponentType;

public class CopyComponentsFunction {
    public static Builder copyComponents(Source source) { return new Builder(); }

    public enum Source { BLOCK_ENTITY }

    public static class Builder {
        public Builder include(DataComponentType<?> type) { return this; }
    }
}
