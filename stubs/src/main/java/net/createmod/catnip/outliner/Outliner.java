// Stand-in for Catnip's Outliner: records the outlines asked for, by key.
package net.createmod.catnip.outliner;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.phys.AABB;

public class Outliner {
    private static final Outliner INSTANCE = new Outliner();
    public final Map<Object, Outline> outlines = new LinkedHashMap<>();

    public static Outliner getInstance() {
        return INSTANCE;
    }

    public Outline showAABB(Object slot, AABB bb) {
        Outline outline = outlines.computeIfAbsent(slot, Outline::new);
        outline.box = bb;
        return outline;
    }

    public static class Outline {
        public AABB box;

        Outline(Object slot) {
        }

        /**
         * This and lineWidth ignore their argument; Catnip stores both in the outline's params.
         */
        public Outline colored(int color) {
            return this;
        }

        public Outline lineWidth(float width) {
            return this;
        }
    }
}
