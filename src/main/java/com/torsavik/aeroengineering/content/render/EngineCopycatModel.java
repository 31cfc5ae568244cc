/*
 * Builds the quads for a copycat block by taking the material block's quads for one side and
 * cropping them to the copycat's shape. getCroppedQuads first looks in a bounded
 * least-recently-used cache. On a miss it crops to the block's shape boxes, which are cached per
 * state. For the adjustable sail blocks dressed in a sail material, it instead crops to the sail's
 * slab and shifts that slab by the sail's offset. Both caches are static and shared. The quad
 * cache is guarded by synchronizing on the map itself, and the box cache is a concurrent map.
 */
package com.torsavik.aeroengineering.content.render;

import com.torsavik.aeroengineering.content.block.AdjustableCopycatSailBlock;
import com.torsavik.aeroengineering.content.block.AdjustableCopycatSymmetricSailBlock;
import com.simibubi.create.content.contraptions.bearing.SailBlock;
import com.simibubi.create.content.decoration.copycat.CopycatModel;
import com.simibubi.create.foundation.model.BakedModelHelper;
import com.simibubi.create.foundation.model.BakedQuadHelper;

import dev.simulated_team.simulated.content.blocks.symmetric_sail.SymmetricSailBlock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

public class EngineCopycatModel extends CopycatModel {
    private static final int MAX_CROPPED_QUAD_CACHE_ENTRIES = 4096;
    private static final Map<BlockState, List<AABB>> SHAPE_BOX_CACHE = new ConcurrentHashMap<>();
    /**
     * The third constructor argument true makes the map access-ordered, so each get moves an entry
     * to the end. removeEldestEntry then drops the least recently used entry once the size passes
     * 4096. The map is not thread-safe on its own, so every access is wrapped in synchronized.
     */
    private static final Map<CroppedQuadKey, List<BakedQuad>> CROPPED_QUAD_CACHE = new LinkedHashMap<>(256, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<CroppedQuadKey, List<BakedQuad>> eldest) {
            return size() > MAX_CROPPED_QUAD_CACHE_ENTRIES;
        }
    };

    public EngineCopycatModel(final BakedModel originalModel) {
        super(originalModel);
    }

    @Override
    protected List<BakedQuad> getCroppedQuads(final BlockState state, final Direction side,
                                              final RandomSource random, final BlockState material,
                                              final ModelData wrappedData, final RenderType renderType) {
        BakedModel model = getModelOf(material);
        List<BakedQuad> templateQuads = model.getQuads(material, side, random, wrappedData, renderType);
        // A side with no template quads returns an empty list at once, and nothing is put in the
        // cache.
        if (templateQuads.isEmpty()) {
            return List.of();
        }

        // The template quad list is part of the key, so a different quad list for the same states
        // and side gets its own entry. Record equality compares the list element by element.
        CroppedQuadKey key = new CroppedQuadKey(state, material, side, renderType, model, templateQuads);
        // The lock is released between the lookup and the build, so two threads can build the same
        // key at once. putIfAbsent below keeps the first result, and both callers return that same
        // list.
        synchronized (CROPPED_QUAD_CACHE) {
            List<BakedQuad> cached = CROPPED_QUAD_CACHE.get(key);
            if (cached != null) {
                return cached;
            }
        }

        CropTransform cropTransform = getCropTransform(state, material);
        // Every template quad is cropped once per box, so the result holds quads times boxes
        // entries. For example, 4 quads against a shape of 2 boxes give 8 quads.
        List<AABB> boxes = cropTransform == null
                ? SHAPE_BOX_CACHE.computeIfAbsent(state, EngineCopycatModel::getShapeBoxes)
                : List.of(cropTransform.crop());
        Vec3 move = cropTransform == null ? Vec3.ZERO : cropTransform.move();
        List<BakedQuad> result = new ArrayList<>(templateQuads.size() * boxes.size());
        for (AABB box : boxes) {
            for (BakedQuad quad : templateQuads) {
                result.add(BakedQuadHelper.cloneWithCustomGeometry(
                        quad,
                        BakedModelHelper.cropAndMove(quad.getVertices(), quad.getSprite(), box, move)
                ));
            }
        }
        // An immutable copy is stored, because the same list is handed to every later caller with
        // an equal key.
        List<BakedQuad> cachedResult = List.copyOf(result);
        synchronized (CROPPED_QUAD_CACHE) {
            List<BakedQuad> existing = CROPPED_QUAD_CACHE.putIfAbsent(key, cachedResult);
            return existing == null ? cachedResult : existing;
        }
    }

    private static List<AABB> getShapeBoxes(BlockState state) {
        // The shape is taken with an empty block getter at the origin, so it ignores neighbours
        // and position.
        return List.copyOf(state.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).toAabbs());
    }

    /**
     * Returns null, which means cropping to the plain shape boxes, unless the block is one of the
     * two adjustable sail blocks and the material is a SailBlock or a SymmetricSailBlock.
     */
    private static CropTransform getCropTransform(BlockState state, BlockState material) {
        if (!(state.getBlock() instanceof AdjustableCopycatSailBlock) && !(state.getBlock() instanceof AdjustableCopycatSymmetricSailBlock)) {
            return null;
        }

        double sourceMin;
        double sourceMax;
        // The bounds of the source slab are given in sixteenths of a block along the sail axis: 5
        // to 10 for a sail material, 6 to 10 for a symmetric sail material.
        if (material.getBlock() instanceof SailBlock) {
            sourceMin = 5.0;
            sourceMax = 10.0;
        } else if (material.getBlock() instanceof SymmetricSailBlock) {
            sourceMin = 6.0;
            sourceMax = 10.0;
        } else {
            return null;
        }

        Direction.Axis axis;
        AdjustableCopycatSailBlock.SailOffset offset;
        // For the symmetric block, the TOP and BOTTOM placements are pulled one sixteenth further
        // in from the offset's edge.
        boolean symmetricOffset = false;
        if (state.getBlock() instanceof AdjustableCopycatSailBlock sailBlock) {
            axis = state.getValue(AdjustableCopycatSailBlock.FACING).getAxis();
            offset = sailBlock.getOffset();
        } else if (state.getBlock() instanceof AdjustableCopycatSymmetricSailBlock symmetricSailBlock) {
            axis = state.getValue(AdjustableCopycatSymmetricSailBlock.AXIS);
            offset = symmetricSailBlock.getOffset();
            symmetricOffset = true;
        } else {
            return null;
        }

        AABB crop = boxForAxis(axis, sourceMin, sourceMax);
        double thickness = sourceMax - sourceMin;
        // TOP puts the slab's top face at offset.max(), and BOTTOM puts its bottom face at
        // offset.min(). For example, a symmetric sail material (6 to 10, thickness 4) on the
        // symmetric block with TOP gives targetMin = max - 4 - 1.
        double targetMin = switch (offset) {
            case CENTER -> sourceMin;
            case TOP -> offset.max() - thickness - (symmetricOffset ? 1.0 : 0.0);
            case BOTTOM -> offset.min() + (symmetricOffset ? 1.0 : 0.0);
        };
        // The shift is converted from sixteenths to blocks. For example, targetMin 11 with
        // sourceMin 5 gives 6 / 16 = 0.375, while CENTER gives no shift at all.
        double delta = switch (offset) {
            case CENTER -> 0.0;
            case TOP, BOTTOM -> targetMin - sourceMin;
        } / 16.0;

        // The slab moves only along the sail's own axis, so the crop box is still taken at the
        // source position and then shifted.
        Vec3 move = switch (axis) {
            case X -> new Vec3(delta, 0.0, 0.0);
            case Y -> new Vec3(0.0, delta, 0.0);
            case Z -> new Vec3(0.0, 0.0, delta);
        };
        return new CropTransform(crop, move);
    }

    /**
     * Gives a box that fills the whole block on the other two axes and spans min/16 to max/16 on
     * the given axis.
     */
    private static AABB boxForAxis(Direction.Axis axis, double min, double max) {
        double minValue = min / 16.0;
        double maxValue = max / 16.0;
        return switch (axis) {
            case X -> new AABB(minValue, 0.0, 0.0, maxValue, 1.0, 1.0);
            case Y -> new AABB(0.0, minValue, 0.0, 1.0, maxValue, 1.0);
            case Z -> new AABB(0.0, 0.0, minValue, 1.0, 1.0, maxValue);
        };
    }

    private record CropTransform(AABB crop, Vec3 move) {
    }

    private record CroppedQuadKey(
            BlockState state,
            BlockState material,
            Direction side,
            RenderType renderType,
            BakedModel model,
            List<BakedQuad> templateQuads
    ) {
    }
}
