// Stand-in for Create's AllSoundEvents: the sounds Aero Engineering and these stand-ins play; the level records them.
package com.simibubi.create;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

public class AllSoundEvents {
    public static final SoundEntry CONTRAPTION_ASSEMBLE = new SoundEntry("contraption_assemble", 0.5f, 1);
    public static final SoundEntry CONTRAPTION_DISASSEMBLE = new SoundEntry("contraption_disassemble", 0.35f, 0.75f);
    public static final SoundEntry WRENCH_ROTATE = new SoundEntry("wrench_rotate", 0.25f, 1.25f);

    public static class SoundEntry {
        private final SoundEvent event;
        private final float volume;
        private final float pitch;

        SoundEntry(String name, float volume, float pitch) {
            // Makes one event per entry under Create's namespace; Create's own entries of these
            // names wrap existing vanilla sounds instead.
            this.event = SoundEvent.createVariableRangeEvent(Create.asResource(name));
            this.volume = volume;
            this.pitch = pitch;
        }

        public void playOnServer(Level level, Vec3i pos) {
            playOnServer(level, pos, 1, 1);
        }

        public void playOnServer(Level level, Vec3i pos, float volume, float pitch) {
            level.playSound(null, new BlockPos(pos), event, SoundSource.BLOCKS, this.volume * volume, this.pitch * pitch);
        }
    }
}
