// Stand-in for Minecraft's DataComponents: the component types Aero Engineering and the stand-ins name, persisted as NBT.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = customData("custom_data");
    public static final DataComponentType<CustomData> BLOCK_ENTITY_DATA = customData("block_entity_data");
    /**
     * Saved as plain text here, so any styling is lost, while Minecraft persists the whole
     * component.
     */
    public static final DataComponentType<Component> CUSTOM_NAME = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, "custom_name",
            new DataComponentType<Component>(c -> StringTag.valueOf(c.getString()), t -> Component.literal(t.getAsString())));

    private static DataComponentType<CustomData> customData(String name) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, name,
                new DataComponentType<CustomData>(CustomData::copyTag, t -> CustomData.of((CompoundTag) t)));
    }
}
