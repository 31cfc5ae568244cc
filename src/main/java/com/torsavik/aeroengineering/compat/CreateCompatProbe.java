/*
 * Confirms that four Create kinetic classes can be loaded, by resolving their class literals when
 * check() runs.
 */
package com.torsavik.aeroengineering.compat;

import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

public final class CreateCompatProbe {
    private CreateCompatProbe() {
    }

    /**
     * A missing class makes this throw NoClassDefFoundError; class literals load classes without
     * running static initializers.
     */
    public static void check() {
        Class<?> kineticBlockEntityClass = KineticBlockEntity.class;
        Class<?> generatingKineticBlockEntityClass = GeneratingKineticBlockEntity.class;
        Class<?> kineticBlockClass = KineticBlock.class;
        Class<?> rotateClass = IRotate.class;
    }
}
