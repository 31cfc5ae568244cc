// Stand-in for Minecraft's SkullBlock: a floor skull with 16 rotations, and the skull type registry.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class SkullBlock extends AbstractSkullBlock {
    public static final IntegerProperty ROTATION = IntegerProperty.create("rotation", 0, 15);

    public SkullBlock(Type type, Properties properties) { super(type, properties); }

    @Override protected MapCodec<? extends SkullBlock> codec() { return new MapCodec<>(); }
    /**
     * Only ROTATION is defined here; Minecraft's skull also has POWERED.
     */
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(ROTATION); }
    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(ROTATION, Math.floorMod((int) Math.floor((context.getRotation() + 180) * 16 / 360 + 0.5), 16));
    }

    public interface Type extends StringRepresentable {
        Map<String, Type> TYPES = new HashMap<>();
    }

    public enum Types implements Type {
        SKELETON("skeleton"), WITHER_SKELETON("wither_skeleton"), PLAYER("player"), ZOMBIE("zombie"), CREEPER("creeper"), PIGLIN("piglin"), DRAGON("dragon");
        private final String name;
        Types(String name) { this.name = name; TYPES.put(name, this); }
        @Override public String getSerializedName() { return name; }
    }
}
