// Stand-in for Simulated's SimBlockEntityTypes: block entity types of the sensors and the navigation table.
package dev.simulated_team.simulated.index;

import dev.simulated_team.simulated.content.blocks.altitude_sensor.AltitudeSensorBlockEntity;
import dev.simulated_team.simulated.content.blocks.gimbal_sensor.GimbalSensorBlockEntity;
import dev.simulated_team.simulated.content.blocks.nav_table.NavTableBlockEntity;
import dev.simulated_team.simulated.content.blocks.velocity_sensor.VelocitySensorBlockEntity;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class SimBlockEntityTypes {
    public static final BlockEntityType<AltitudeSensorBlockEntity> ALTITUDE_SENSOR = register("altitude_sensor",
            (pos, state) -> new AltitudeSensorBlockEntity(SimBlockEntityTypes.ALTITUDE_SENSOR, pos, state), SimBlocks.ALTITUDE_SENSOR);
    public static final BlockEntityType<VelocitySensorBlockEntity> VELOCITY_SENSOR = register("velocity_sensor",
            (pos, state) -> new VelocitySensorBlockEntity(SimBlockEntityTypes.VELOCITY_SENSOR, pos, state), SimBlocks.VELOCITY_SENSOR);
    public static final BlockEntityType<GimbalSensorBlockEntity> GIMBAL_SENSOR = register("gimbal_sensor",
            (pos, state) -> new GimbalSensorBlockEntity(SimBlockEntityTypes.GIMBAL_SENSOR, pos, state), SimBlocks.GIMBAL_SENSOR);
    public static final BlockEntityType<NavTableBlockEntity> NAV_TABLE = register("nav_table",
            (pos, state) -> new NavTableBlockEntity(SimBlockEntityTypes.NAV_TABLE, pos, state), SimBlocks.NAV_TABLE);

    private SimBlockEntityTypes() {
    }

    private static <T extends BlockEntity> BlockEntityType<T> register(String name, BlockEntityType.BlockEntitySupplier<T> factory, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("simulated", name),
                BlockEntityType.Builder.of(factory, block).build(null));
    }
}
