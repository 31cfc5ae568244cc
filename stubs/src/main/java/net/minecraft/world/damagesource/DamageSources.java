// Stand-in for Minecraft's DamageSources.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSources {
    /**
     * Drops both entities and keeps only the kind.
     */
    public DamageSource explosion(Entity source, Entity attacker) { return new DamageSource(attacker != null && source != null ? "explosion.player" : "explosion"); }
}
