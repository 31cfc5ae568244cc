// Stand-in for NeoForge's FluidType: the description id shared by a source and its flowing fluid.
package net.neoforged.neoforge.fluids;

import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.common.SoundAction;

public class FluidType {
    private final String descriptionId;

    public FluidType(Properties properties) {
        descriptionId = properties.descriptionId;
    }

    public String getDescriptionId() { return descriptionId; }

    public static final class Properties {
        private String descriptionId;

        private Properties() {}

        public static Properties create() { return new Properties(); }

        public Properties descriptionId(String id) { descriptionId = id; return this; }
        /**
         * Ignored, like the setters below; NeoForge keeps these values.
         */
        public Properties density(int value) { return this; }
        public Properties viscosity(int value) { return this; }
        public Properties temperature(int value) { return this; }
        public Properties canExtinguish(boolean value) { return this; }
        public Properties canHydrate(boolean value) { return this; }
        public Properties sound(SoundAction action, SoundEvent sound) { return this; }
    }
}
