/*
 * Animates the blade ring of a nozzle block. It turns the block entity's interpolated animation
 * strength into four opening angles: straight and angled blades, each in the inner and the outer
 * ring. It then draws each partial model of the nozzle, tilting the blade about its own hinge
 * point. The whole model is first rotated about the block centre so that its layout points along
 * the block's FACING.
 */
package com.torsavik.aeroengineering.content.render;

import com.torsavik.aeroengineering.content.block.AirflowNozzleBlock;
import com.torsavik.aeroengineering.content.blockentity.AirflowNozzleBlockEntity;
import com.torsavik.aeroengineering.registry.ModPartialModels;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.foundation.blockEntity.renderer.SmartBlockEntityRenderer;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class AirflowNozzleRenderer extends SmartBlockEntityRenderer<AirflowNozzleBlockEntity> {

	/**
	 * Parts with an index below this use the inner-ring angles, and every later index uses the
	 * outer ones.
	 */
	private static final int INNER_COUNT = 16;
	/**
	 * Inner blades stay closed up to strength 3 and open linearly until they reach their maximum
	 * at 14. Outer blades wait until 12 and finish at 15, so they move last and fastest.
	 */
	private static final float INNER_START_STRENGTH = 3.0F;
	private static final float INNER_END_STRENGTH = 14.0F;
	private static final float OUTER_START_STRENGTH = 12.0F;
	private static final float OUTER_END_STRENGTH = 15.0F;
	private static final float MAX_INNER_ANGLE_DEGREES = 12.7F;
	private static final float MAX_INNER_ANGLED_ANGLE_DEGREES = 13.35F;
	private static final float MAX_OUTER_ANGLE_DEGREES = 11.0F;
	private static final float MAX_OUTER_ANGLED_ANGLE_DEGREES = 11.4F;
	/**
	 * Converts model pixels to block units (1/16). MODEL_CENTER is the middle of the block in
	 * block units and is the pivot for facing rotations.
	 */
	private static final float MODEL_UNIT = 0.0625F;
	private static final float MODEL_CENTER = 0.5F;

	// Blade hinge points in model pixels, indexed like ModPartialModels.AIRFLOW_NOZZLE_PARTS.
	private static final float[] HINGE_X = {
		8.0F, 1.303F, 14.697F, 19.6673F, 24.5F, 19.6673F, 24.1679F, 24.1679F,
		-8.5F, -3.6673F, -8.1679F, -8.1679F, -3.6673F, 8.0F, 1.303F, 14.697F,
		8.0F, -0.419F, 16.419F, 23.026F, 29.0F, 23.026F, 28.3253F, 28.3253F,
		-13.0F, -7.026F, -12.233F, -12.3253F, -7.026F, 8.0F, -0.419F, 16.419F
	};

	private static final float[] HINGE_Y = {
		16.1F, 16.0F, 16.0F, 16.1F, 16.1F, 16.1F, 16.0F, 16.0F,
		16.1F, 16.1F, 15.9F, 16.0F, 16.1F, 16.1F, 16.0F, 16.0F,
		16.0F, 15.9F, 15.9F, 16.0F, 16.0F, 16.0F, 15.9F, 15.9F,
		16.0F, 16.0F, 15.9F, 15.9F, 16.0F, 16.0F, 15.9F, 15.9F
	};

	private static final float[] HINGE_Z = {
		24.5F, 24.1679F, 24.1679F, 19.6673F, 8.0F, -3.6673F, 14.697F, 1.303F,
		8.0F, 19.6673F, 14.697F, 1.303F, -3.6673F, -8.5F, -8.1679F, -8.1679F,
		29.0F, 28.3253F, 28.3253F, 23.026F, 8.0F, -7.026F, 16.419F, -0.419F,
		8.0F, 23.026F, 16.3808F, -0.419F, -7.026F, -13.0F, -12.3253F, -12.3253F
	};

	/**
	 * Chooses the angled maximum over the straight one for each part index. Like the hinge arrays,
	 * it must have an entry for every part in AIRFLOW_NOZZLE_PARTS.
	 */
	private static final boolean[] ANGLED_BLADE = {
		false, true, true, false, false, false, true, true,
		false, false, true, true, false, false, true, true,
		false, true, true, false, false, false, true, true,
		false, false, true, true, false, false, true, true
	};

	public AirflowNozzleRenderer(BlockEntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	protected void renderSafe(AirflowNozzleBlockEntity blockEntity, float partialTicks, PoseStack poseStack,
							  MultiBufferSource bufferSource, int light, int overlay) {
		BlockState state = blockEntity.getBlockState();
		Direction facing = state.getValue(AirflowNozzleBlock.FACING);
		// All parts go into one solid buffer, which is fetched once before the loop.
		VertexConsumer vertexConsumer = bufferSource.getBuffer(RenderType.solid());
		float animationStrength = blockEntity.getRenderedAnimationStrength(partialTicks);
		// The angles are computed once per frame for the four blade kinds rather than once per
		// part.
		float innerAngle = getInnerAngle(animationStrength, false);
		float innerAngledAngle = getInnerAngle(animationStrength, true);
		float outerAngle = getOuterAngle(animationStrength, false);
		float outerAngledAngle = getOuterAngle(animationStrength, true);

		// The facing rotation is pushed and then popped, so the caller's pose is left as it was.
		poseStack.pushPose();
		rotatePoseToFacing(poseStack, facing);

		for (int i = 0; i < ModPartialModels.AIRFLOW_NOZZLE_PARTS.length; i++) {
			PartialModel partialModel = ModPartialModels.AIRFLOW_NOZZLE_PARTS[i];
			SuperByteBuffer part = CachedBuffers.partial(partialModel, state);
			// For example, at strength 8.5 an inner straight blade gets 6.35 degrees, while every
			// outer blade still gets 0.
			float angle = i < INNER_COUNT
				? (ANGLED_BLADE[i] ? innerAngledAngle : innerAngle)
				: (ANGLED_BLADE[i] ? outerAngledAngle : outerAngle);

			// Closed blades skip the rotation and render in their modelled position.
			if (angle > 0.0F) {
				rotateBladeInward(part, i, angle);
			}

			part.light(light).renderInto(poseStack, vertexConsumer);
		}

		poseStack.popPose();
	}

	/**
	 * Maps strength linearly onto the range 0 to the maximum angle. Strength 8.5 gives a progress
	 * of 5.5 out of 11, so a straight blade opens 12.7 × 0.5 = 6.35 degrees. Strength above 14 is
	 * clamped, so the angle never exceeds the maximum.
	 */
	private static float getInnerAngle(float strength, boolean angledBlade) {
		if (strength <= INNER_START_STRENGTH) {
			return 0.0F;
		}

		float maxAngle = angledBlade ? MAX_INNER_ANGLED_ANGLE_DEGREES : MAX_INNER_ANGLE_DEGREES;
		float progress = Mth.clamp(strength - INNER_START_STRENGTH, 0.0F, INNER_END_STRENGTH - INNER_START_STRENGTH);

		return maxAngle * progress / (INNER_END_STRENGTH - INNER_START_STRENGTH);
	}

	/**
	 * Uses the same scheme over strengths 12 to 15. Strength 13.5 gives 1.5 out of 3, which is 5.5
	 * degrees for a straight blade or 5.7 for an angled one.
	 */
	private static float getOuterAngle(float strength, boolean angledBlade) {
		if (strength <= OUTER_START_STRENGTH) {
			return 0.0F;
		}

		float maxAngle = angledBlade ? MAX_OUTER_ANGLED_ANGLE_DEGREES : MAX_OUTER_ANGLE_DEGREES;
		float progress = Mth.clamp(strength - OUTER_START_STRENGTH, 0.0F, OUTER_END_STRENGTH - OUTER_START_STRENGTH);

		return maxAngle * progress / (OUTER_END_STRENGTH - OUTER_START_STRENGTH);
	}

	/**
	 * Tilts a blade about the horizontal axis perpendicular to the line from the model's vertical
	 * centre axis (x 8, z 8 in pixels) to its hinge. The pivot is the hinge, converted to block
	 * units. For example, hinge (8, 24.5) gives radial (0, 16.5), normalised to (0, 1), so the
	 * tilt axis is +X.
	 */
	private static void rotateBladeInward(SuperByteBuffer part, int index, float degrees) {
		float radialX = HINGE_X[index] - 8.0F;
		float radialZ = HINGE_Z[index] - 8.0F;
		float length = Mth.sqrt(radialX * radialX + radialZ * radialZ);

		// A hinge on the centre axis has no radial direction, so the blade is left untilted
		// instead of being divided by zero.
		if (length < 0.001F) {
			return;
		}

		radialX /= length;
		radialZ /= length;

		Vector3f tangent = new Vector3f(radialZ, 0.0F, -radialX).normalize();
		part.rotateAround(
			new Quaternionf().rotationAxis(degrees * Mth.DEG_TO_RAD, tangent),
			HINGE_X[index] * MODEL_UNIT,
			HINGE_Y[index] * MODEL_UNIT,
			HINGE_Z[index] * MODEL_UNIT
		);
	}

	/**
	 * Rotating between the two translations pivots the model about the block centre rather than
	 * its corner. UP is skipped because it is the model's unrotated orientation.
	 */
	private static void rotatePoseToFacing(PoseStack poseStack, Direction facing) {
		poseStack.translate(MODEL_CENTER, MODEL_CENTER, MODEL_CENTER);

		if (facing != Direction.UP) {
			poseStack.mulPose(orientationForFacing(facing));
		}

		poseStack.translate(-MODEL_CENTER, -MODEL_CENTER, -MODEL_CENTER);
	}

	/**
	 * Each non-UP facing gets a quarter or half turn about the east or south axis. The UP case
	 * returns the identity and exists only to keep the switch exhaustive.
	 */
	private static Quaternionf orientationForFacing(Direction facing) {
		return switch (facing) {
			case DOWN -> new Quaternionf().rotationAxis(Mth.PI, Direction.EAST.step());
			case NORTH -> new Quaternionf().rotationAxis(Mth.HALF_PI, Direction.EAST.step());
			case SOUTH -> new Quaternionf().rotationAxis(-Mth.HALF_PI, Direction.EAST.step());
			case EAST -> new Quaternionf().rotationAxis(Mth.HALF_PI, Direction.SOUTH.step());
			case WEST -> new Quaternionf().rotationAxis(-Mth.HALF_PI, Direction.SOUTH.step());
			case UP -> new Quaternionf();
		};
	}
}
