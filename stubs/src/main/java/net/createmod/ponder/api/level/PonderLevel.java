// Stand-in for Ponder's PonderLevel: a plain client-side level holding the blocks a scene sets.
package net.createmod.ponder.api.level;

import net.minecraft.world.level.Level;

public class PonderLevel extends Level {
    public PonderLevel() {
        super(Level.OVERWORLD, true);
    }
}
