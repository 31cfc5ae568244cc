// Stand-in for Create's BuilderTransformers: the shared setup of copycat blocks.
package com.simibubi.create.foundation.data;

import com.simibubi.create.content.decoration.copycat.CopycatBlock;
import com.tterrag.registrate.builders.BlockBuilder;
import com.tterrag.registrate.util.nullness.NonNullUnaryOperator;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.material.MapColor;

public class BuilderTransformers {
    public static <B extends CopycatBlock, P> NonNullUnaryOperator<BlockBuilder<B, P>> copycat() {
        return b -> b.initialProperties(SharedProperties::softMetal)
                .blockstate((c, p) -> p.simpleBlock(c.get(), p.getExistingFile(p.mcLoc("air"))))
                .properties(p -> p.noOcclusion().mapColor(MapColor.NONE))
                .addLayer(() -> RenderType::solid)
                .addLayer(() -> RenderType::cutoutMipped)
                .addLayer(() -> RenderType::translucent)
                .color(() -> CopycatBlock::wrappedColor)
                .transform(TagGen.pickaxeOnly());
    }
}
