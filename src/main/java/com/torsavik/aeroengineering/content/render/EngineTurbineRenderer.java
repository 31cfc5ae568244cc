/*
 * Draws the turbine rotor of an engine turbine block as a cached partial model in the solid render
 * layer. renderSafe reads the block's FACING property, applies Create's kinetic spin about the
 * facing axis with the current angle and light, then turns the rotor by the rotation that
 * rotateModelToFacing gives for the opposite of facing, and finally writes its vertices through
 * the current pose stack.
 */
package com.torsavik.aeroengineering.content.render;

import com.torsavik.aeroengineering.content.block.EngineTurbineBlock;
import com.torsavik.aeroengineering.content.blockentity.EngineTurbineBlockEntity;
import com.torsavik.aeroengineering.registry.ModPartialModels;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Quaternionf;

public class EngineTurbineRenderer extends KineticBlockEntityRenderer<EngineTurbineBlockEntity> {

    /**
     * The three 0.5 values are the middle of a one-block cube in block space, so every facing
     * rotation pivots about the block center and the rotor stays inside its own block.
     */
    private static final float MODEL_CENTER_X = 0.5f;
    private static final float MODEL_CENTER_Y = 0.5f;
    private static final float MODEL_CENTER_Z = 0.5f;

    public EngineTurbineRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected void renderSafe(EngineTurbineBlockEntity blockEntity, float partialTicks, PoseStack ms,
                              MultiBufferSource buffer, int light, int overlay) {
        BlockState state = blockEntity.getBlockState();
        Direction facing = state.getValue(EngineTurbineBlock.FACING);
        var consumer = buffer.getBuffer(RenderType.solid());

        SuperByteBuffer rotor = CachedBuffers.partial(ModPartialModels.ENGINE_TURBINE_ROTOR, state);
        // getAngleForBe supplies the spin angle for this block entity, block position and axis;
        // kineticRotationTransform applies that spin and the packed light to the rotor buffer.
        kineticRotationTransform(rotor, blockEntity, facing.getAxis(),
                getAngleForBe(blockEntity, blockEntity.getBlockPos(), facing.getAxis()), light);
        rotateModelToFacing(rotor, facing.getOpposite());
        rotor.renderInto(ms, consumer);
    }

    /**
     * UP needs no turn, so the model's unrotated orientation serves the UP case; DOWN takes a half
     * turn about the X axis, while each horizontal face takes a quarter turn about the X (EAST) or
     * Z (SOUTH) axis.
     */
    private static void rotateModelToFacing(SuperByteBuffer rotor, Direction facing) {
        switch (facing) {
            case UP -> {
            }
            case DOWN -> rotateAroundModelCenter(rotor, 180, Direction.EAST);
            case NORTH -> rotateAroundModelCenter(rotor, 90, Direction.EAST);
            case SOUTH -> rotateAroundModelCenter(rotor, -90, Direction.EAST);
            case WEST -> rotateAroundModelCenter(rotor, 90, Direction.SOUTH);
            case EAST -> rotateAroundModelCenter(rotor, -90, Direction.SOUTH);
        }
    }

    /**
     * Converts degrees to radians and rotates about the unit vector of axis, e.g. 90 degrees about
     * EAST is about 1.5708 rad around (1, 0, 0), with the pivot at the model center.
     */
    private static void rotateAroundModelCenter(SuperByteBuffer rotor, float degrees, Direction axis) {
        rotor.rotateAround(new Quaternionf().rotationAxis(degrees * Mth.DEG_TO_RAD, axis.step()), MODEL_CENTER_X,
                MODEL_CENTER_Y, MODEL_CENTER_Z);
    }


}
