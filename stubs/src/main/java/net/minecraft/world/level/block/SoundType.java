// Stand-in for Minecraft's SoundType: a block's volume, pitch and placing sound.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = of("stone"), WOOD = of("wood"), GLASS = of("glass"), METAL = of("metal"), SCAFFOLDING = of("scaffolding"), COPPER = of("copper");

    private final float volume, pitch;
    private final SoundEvent placeSound;

    public SoundType(float volume, float pitch, SoundEvent placeSound) { this.volume = volume; this.pitch = pitch; this.placeSound = placeSound; }

    /**
     * Each preset gets only a place sound, while Minecraft's also carry break, step, hit and fall
     * sounds.
     */
    private static SoundType of(String name) { return new SoundType(1, 1, SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block." + name + ".place"))); }
    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public SoundEvent getPlaceSound() { return placeSound; }
}
