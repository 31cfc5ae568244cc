// Stand-in for Simulated's SimBlocks: the dyed symmetric sails, the sensors and the navigation table (registered on first use).
package dev.simulated_team.simulated.index;

import dev.simulated_team.simulated.content.blocks.symmetric_sail.SymmetricSailBlock;
import dev.simulated_team.simulated.content.blocks.util.SimEntityBlock;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class SimBlocks {
    public record SailEntry(SymmetricSailBlock block) {
        public BlockState getDefaultState() {
            return block.defaultBlockState();
        }
    }

    public static final Map<DyeColor, SailEntry> DYED_SYMMETRIC_SAILS = new EnumMap<>(DyeColor.class);
    public static final SimEntityBlock ALTITUDE_SENSOR = register("altitude_sensor", new SimEntityBlock(BlockBehaviour.Properties.of(), () -> SimBlockEntityTypes.ALTITUDE_SENSOR));
    public static final SimEntityBlock VELOCITY_SENSOR = register("velocity_sensor", new SimEntityBlock(BlockBehaviour.Properties.of(), () -> SimBlockEntityTypes.VELOCITY_SENSOR));
    public static final SimEntityBlock GIMBAL_SENSOR = register("gimbal_sensor", new SimEntityBlock(BlockBehaviour.Properties.of(), () -> SimBlockEntityTypes.GIMBAL_SENSOR));
    public static final SimEntityBlock NAV_TABLE = register("nav_table", new SimEntityBlock(BlockBehaviour.Properties.of(), () -> SimBlockEntityTypes.NAV_TABLE));

    static {
        for (DyeColor color : DyeColor.values()) {
            String name = color.name().toLowerCase(Locale.ROOT) + "_symmetric_sail";
            DYED_SYMMETRIC_SAILS.put(color, new SailEntry(register(name, new SymmetricSailBlock(BlockBehaviour.Properties.of()))));
        }
    }

    private SimBlocks() {
    }

    private static <T extends Block> T register(String name, T block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("simulated", name), block);
    }
}
