// Stand-in for NeoForge's FluidType: the physical properties and sounds shared by a source and its flowing fluid.
package net.neoforged.neoforge.fluids;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.common.SoundAction;

public class FluidType {
    private final String descriptionId;
    private final int density, viscosity, temperature;
    private final boolean canExtinguish, canHydrate;
    private final Map<SoundAction, SoundEvent> sounds;

    public FluidType(Properties properties) {
        descriptionId = properties.descriptionId;
        density = properties.density;
        viscosity = properties.viscosity;
        temperature = properties.temperature;
        canExtinguish = properties.canExtinguish;
        canHydrate = properties.canHydrate;
        sounds = Map.copyOf(properties.sounds);
    }

    public String getDescriptionId() { return descriptionId; }
    public int getDensity() { return density; }
    public int getViscosity() { return viscosity; }
    public int getTemperature() { return temperature; }
    public boolean canExtinguish() { return canExtinguish; }
    public boolean canHydrate() { return canHydrate; }
    public SoundEvent getSound(SoundAction action) { return sounds.get(action); }

    public static final class Properties {
        private String descriptionId;
        private int density = 1000, viscosity = 1000, temperature = 300;
        private boolean canExtinguish, canHydrate;
        private final Map<SoundAction, SoundEvent> sounds = new HashMap<>();

        private Properties() {}

        public static Properties create() { return new Properties(); }

        public Properties descriptionId(String id) { descriptionId = id; return this; }
        public Properties density(int value) { density = value; return this; }
        public Properties viscosity(int value) { viscosity = value; return this; }
        public Properties temperature(int value) { temperature = value; return this; }
        public Properties canExtinguish(boolean value) { canExtinguish = value; return this; }
        public Properties canHydrate(boolean value) { canHydrate = value; return this; }
        public Properties sound(SoundAction action, SoundEvent sound) { sounds.put(action, sound); return this; }
    }
}
