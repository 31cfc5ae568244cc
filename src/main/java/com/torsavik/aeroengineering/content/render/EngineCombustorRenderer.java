/*
 * Renders a combustor block entity in three steps: a kinetic partial model spun on the facing axis
 * and turned to the block's facing, then one extra layer chosen by the WINDOWED property. That
 * layer is either an animated blaze burner seen through the window or a pulsing translucent tint
 * over the closed block. Both layers come from one intensity in 0..1, the larger of shaft speed
 * over SEETHING_SPEED and fuel consumption rate over 15. Blaze head state is kept per block entity
 * in a static weak map, advanced once per distinct game time and interpolated with partial ticks.
 */
package com.torsavik.aeroengineering.content.render;

import com.torsavik.aeroengineering.content.block.EngineCombustorBlock;
import com.torsavik.aeroengineering.content.blockentity.EngineCombustorBlockEntity;
import com.torsavik.aeroengineering.registry.ModPartialModels;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.content.processing.burner.BlazeBurnerRenderer;

import java.util.Map;
import java.util.WeakHashMap;

import net.createmod.catnip.animation.LerpedFloat;
import net.createmod.catnip.math.AngleHelper;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class EngineCombustorRenderer extends KineticBlockEntityRenderer<EngineCombustorBlockEntity> {

	/**
	 * Weak keys let an entry drop once its block entity is no longer referenced elsewhere, so
	 * removed combustors do not pin animation state; the map is shared by every renderer instance.
	 */
	private static final Map<EngineCombustorBlockEntity, BlazeAnimationState> BLAZE_ANIMATIONS = new WeakHashMap<>();

	private static final float MODEL_CENTER_X = 0.5F;
	private static final float MODEL_CENTER_Y = 0.5F;
	private static final float MODEL_CENTER_Z = 0.5F;

	/**
	 * Applied before the facing offset. Each facing constant below pushes the blaze 0.15 blocks
	 * toward that side, e.g. NORTH moves it along negative Z.
	 */
	private static final float BLAZE_FACE_WINDOW_OFFSET = -0.06F;
	private static final float BLAZE_SOUTH_X_OFFSET = 0.0F;
	private static final float BLAZE_SOUTH_Z_OFFSET = 0.15F;
	private static final float BLAZE_NORTH_X_OFFSET = 0.0F;
	private static final float BLAZE_NORTH_Z_OFFSET = -0.15F;
	private static final float BLAZE_EAST_X_OFFSET = 0.15F;
	private static final float BLAZE_EAST_Z_OFFSET = 0.0F;
	private static final float BLAZE_WEST_X_OFFSET = -0.15F;
	private static final float BLAZE_WEST_Z_OFFSET = 0.0F;
	private static final float BLAZE_UP_X_OFFSET = 0.0F;
	private static final float BLAZE_UP_Y_OFFSET = 0.15F;
	private static final float BLAZE_UP_Z_OFFSET = 0.0F;
	private static final float BLAZE_DOWN_X_OFFSET = 0.0F;
	private static final float BLAZE_DOWN_Y_OFFSET = -0.15F;
	private static final float BLAZE_DOWN_Z_OFFSET = 0.0F;
	/**
	 * Applied about the shifted centre so the 80% blaze stays centred in the window.
	 */
	private static final float BLAZE_ANIMATION_SCALE = 0.8F;
	/**
	 * Speed at or above this gives KINDLED even when intensity is low; SEETHING_SPEED (96) is
	 * where speed alone makes intensity reach 1.
	 */
	private static final float KINDLED_SPEED = 32.0F;
	private static final float SEETHING_SPEED = 32.0F * 3.0F;

	public EngineCombustorRenderer(BlockEntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	protected void renderSafe(EngineCombustorBlockEntity blockEntity, float partialTicks, PoseStack poseStack,
							  MultiBufferSource bufferSource, int light, int overlay) {
		BlockState state = blockEntity.getBlockState();
		Direction facing = state.getValue(EngineCombustorBlock.FACING);
		VertexConsumer vertexConsumer = bufferSource.getBuffer(RenderType.solid());
		SuperByteBuffer partial = CachedBuffers.partial(ModPartialModels.ENGINE_COMBUSTOR_PARTIAL, state);

		// The shaft rotation, the facing rotation and the vertical shift are queued on the buffer
		// in this order before it is drawn.
		kineticRotationTransform(partial, blockEntity, facing.getAxis(),
			-getAngleForBe(blockEntity, blockEntity.getBlockPos(), facing.getAxis()), light);
		rotateModelToFacing(partial, facing);
		moveRedAndGreenAxesToOppositeSide(partial, facing);
		partial.renderInto(poseStack, vertexConsumer);

		if (state.getValue(EngineCombustorBlock.WINDOWED)) {
			renderBlazeBurner(blockEntity, partialTicks, poseStack, bufferSource, state, facing);
		} else {
			renderClosedHeatTint(blockEntity, partialTicks, poseStack, bufferSource, state, facing);
		}
	}

	private static void renderClosedHeatTint(EngineCombustorBlockEntity blockEntity, float partialTicks,
											 PoseStack poseStack, MultiBufferSource bufferSource,
											 BlockState state, Direction facing) {
		float intensity = getCombustorIntensity(blockEntity);

		// Intensities up to 0.02 draw nothing, so an idle closed combustor shows no overlay.
		if (intensity <= 0.02F) {
			return;
		}

		// Pulse swings between 0.56 and 1.0. Its frequency rises from 0.18 to 0.42 per tick with
		// intensity. The position hash mod 31 (which can be negative in Java) shifts the phase so
		// neighbouring combustors do not pulse in step.
		float pulse = 0.78F + 0.22F * Mth.sin((blockEntity.getLevel().getGameTime() + partialTicks
			+ blockEntity.getBlockPos().hashCode() % 31) * (0.18F + intensity * 0.24F));
		// 0.8666667 equals 13/15, i.e. a fuel rate of 13; the windowed path switches to SEETHING
		// at 0.85 instead. Seething tints blue, otherwise orange.
		boolean seething = intensity >= 0.8666667F;
		int red = seething ? 45 : 255;
		int green = seething ? 170 : 120;
		int blue = seething ? 255 : 18;
		// Example: intensity 0.5 with pulse 1.0 gives 95 + 67.5 = 162.5, truncated to alpha 162.
		int alpha = Mth.clamp((int) ((95.0F + intensity * 135.0F) * pulse), 0, 230);

		// Scaling by 1.01 about the centre puts the overlay faces just outside the solid model so
		// the two do not overlap.
		poseStack.pushPose();
		poseStack.translate(MODEL_CENTER_X, MODEL_CENTER_Y, MODEL_CENTER_Z);
		poseStack.scale(1.01F, 1.01F, 1.01F);
		poseStack.translate(-MODEL_CENTER_X, -MODEL_CENTER_Y, -MODEL_CENTER_Z);

		// Uses the full block model, rotated to the facing but neither spun with the shaft nor
		// shifted on Y.
		SuperByteBuffer heatOverlay = CachedBuffers.partial(ModPartialModels.ENGINE_COMBUSTOR_BLOCK, state);
		rotateModelToFacing(heatOverlay, facing);
		// Diffuse shading is off and light is full bright so the tint keeps the same brightness
		// whatever the surrounding light.
		heatOverlay.disableDiffuse()
			.light(LightTexture.FULL_BRIGHT)
			.color(red, green, blue, alpha)
			.renderInto(poseStack, bufferSource.getBuffer(RenderType.translucent()));

		poseStack.popPose();
	}

	private static void renderBlazeBurner(EngineCombustorBlockEntity blockEntity, float partialTicks,
										  PoseStack poseStack, MultiBufferSource bufferSource,
										  BlockState state, Direction facing) {
		float speed = Math.abs(blockEntity.getSpeed());
		float intensity = getCombustorIntensity(blockEntity);
		// Example: speed 20 and fuel rate 2 give intensity max(0.208, 0.133) = 0.208, below 0.25
		// with speed under 32, so FADING; speed 40 gives 0.42 and KINDLED; intensity 0 gives
		// SMOULDERING.
		BlazeBurnerBlock.HeatLevel heatLevel = intensity <= 0.0F ? BlazeBurnerBlock.HeatLevel.SMOULDERING
			: intensity >= 0.85F ? BlazeBurnerBlock.HeatLevel.SEETHING
			: speed >= KINDLED_SPEED || intensity >= 0.25F ? BlazeBurnerBlock.HeatLevel.KINDLED
			: BlazeBurnerBlock.HeatLevel.FADING;
		// The blaze state always faces south; head turning comes from the animated angle passed to
		// renderShared, not from this property.
		BlockState blazeState = AllBlocks.BLAZE_BURNER.getDefaultState()
			.setValue(BlazeBurnerBlock.HEAT_LEVEL, heatLevel)
			.setValue(BlazeBurnerBlock.FACING, Direction.SOUTH);
		BlazeAnimationState animationState = getAnimationState(blockEntity);
		// Ticked before the head values are read so this frame interpolates from the latest step.
		animationState.tick(blockEntity, facing);

		// Order matters: move to centre, lower slightly, push toward the facing, scale, then move
		// back, so scaling happens around the offset position.
		poseStack.pushPose();
		poseStack.translate(MODEL_CENTER_X, MODEL_CENTER_Y, MODEL_CENTER_Z);
		poseStack.translate(0.0F, BLAZE_FACE_WINDOW_OFFSET, 0.0F);
		translateForCombustorFacing(facing, poseStack);
		poseStack.scale(BLAZE_ANIMATION_SCALE, BLAZE_ANIMATION_SCALE, BLAZE_ANIMATION_SCALE);
		poseStack.translate(-MODEL_CENTER_X, -MODEL_CENTER_Y, -MODEL_CENTER_Z);
		BlazeBurnerRenderer.renderShared(poseStack, null, bufferSource, blockEntity.getLevel(), blazeState,
			heatLevel, animationState.getHeadAnimation(partialTicks), animationState.getHeadAngle(partialTicks),
			true, false, null, blockEntity.hashCode());
		poseStack.popPose();
	}

	private static float getCombustorIntensity(EngineCombustorBlockEntity blockEntity) {
		float speed = Math.abs(blockEntity.getSpeed());
		float fuelIntensity = blockEntity.getFuelConsumptionRate() / 15.0F;
		// Example: speed -48 and fuel rate 6 give max(0.5, 0.4) = 0.5; fuel rates above 15
		// saturate at 1.
		return Mth.clamp(Math.max(speed / SEETHING_SPEED, fuelIntensity), 0.0F, 1.0F);
	}

	/**
	 * Covers all six directions, so every facing gets an offset.
	 */
	private static void translateForCombustorFacing(Direction facing, PoseStack poseStack) {
		switch (facing) {
			case DOWN -> poseStack.translate(BLAZE_DOWN_X_OFFSET, BLAZE_DOWN_Y_OFFSET, BLAZE_DOWN_Z_OFFSET);
			case NORTH -> poseStack.translate(BLAZE_NORTH_X_OFFSET, 0.0F, BLAZE_NORTH_Z_OFFSET);
			case SOUTH -> poseStack.translate(BLAZE_SOUTH_X_OFFSET, 0.0F, BLAZE_SOUTH_Z_OFFSET);
			case EAST -> poseStack.translate(BLAZE_EAST_X_OFFSET, 0.0F, BLAZE_EAST_Z_OFFSET);
			case WEST -> poseStack.translate(BLAZE_WEST_X_OFFSET, 0.0F, BLAZE_WEST_Z_OFFSET);
			case UP -> poseStack.translate(BLAZE_UP_X_OFFSET, BLAZE_UP_Y_OFFSET, BLAZE_UP_Z_OFFSET);
		}
	}

	private static BlazeAnimationState getAnimationState(EngineCombustorBlockEntity blockEntity) {
		// Creates head state lazily on first render of each block entity.
		return BLAZE_ANIMATIONS.computeIfAbsent(blockEntity, k -> new BlazeAnimationState());
	}

	private static void rotateBlazeToFacing(PoseStack poseStack, Direction facing) {
		poseStack.mulPose(getBlazeFacingRotation(facing));
	}

	/**
	 * UP maps to the identity rotation; each other facing gets a fixed 90 or 180 degree turn about
	 * X or Z.
	 */
	private static Quaternionf getBlazeFacingRotation(Direction facing) {
		return switch (facing) {
			case DOWN -> Axis.XP.rotationDegrees(180.0F);
			case NORTH -> Axis.XP.rotationDegrees(90.0F);
			case SOUTH -> Axis.XP.rotationDegrees(-90.0F);
			case EAST -> Axis.ZP.rotationDegrees(-90.0F);
			case WEST -> Axis.ZP.rotationDegrees(90.0F);
			case UP -> new Quaternionf();
		};
	}

	/**
	 * UP leaves the model untouched; other facings rotate it about its centre, using EAST's step
	 * (the X axis) for vertical and north/south facings and SOUTH's step (the Z axis) for
	 * east/west.
	 */
	private static void rotateModelToFacing(SuperByteBuffer partial, Direction facing) {
		switch (facing) {
			case DOWN -> rotateAroundModelCenter(partial, 180.0F, Direction.EAST);
			case NORTH -> rotateAroundModelCenter(partial, 90.0F, Direction.EAST);
			case SOUTH -> rotateAroundModelCenter(partial, -90.0F, Direction.EAST);
			case EAST -> rotateAroundModelCenter(partial, 90.0F, Direction.SOUTH);
			case WEST -> rotateAroundModelCenter(partial, -90.0F, Direction.SOUTH);
			default -> {
			}
		}
	}

	private static void rotateAroundModelCenter(SuperByteBuffer partial, float degrees, Direction axis) {
		Vector3f axisVector = axis.step();
		partial.rotateAround(
			new Quaternionf().rotationAxis(degrees * Mth.DEG_TO_RAD, axisVector),
			MODEL_CENTER_X,
			MODEL_CENTER_Y,
			MODEL_CENTER_Z
		);
	}

	/**
	 * Only vertical facings shift the model down by 0.74375; horizontal facings are left in place.
	 */
	private static void moveRedAndGreenAxesToOppositeSide(SuperByteBuffer partial, Direction facing) {
		switch (facing) {
			case DOWN, UP -> partial.translateY(-0.74375F);
			default -> {
			}
		}
	}

	private static final class BlazeAnimationState {
		private final LerpedFloat headAnimation = LerpedFloat.linear();
		private final LerpedFloat headAngle = LerpedFloat.angular();
		/**
		 * MIN_VALUE makes the first tick always run, since no real game time matches it.
		 */
		private long lastGameTime = Long.MIN_VALUE;

		private BlazeAnimationState() {
			// The head starts at the angle opposite the south horizontal angle.
			headAngle.startWithValue((AngleHelper.horizontalAngle(Direction.SOUTH) + 180.0F) % 360.0F);
		}

		private void tick(EngineCombustorBlockEntity blockEntity, Direction facing) {
			if (blockEntity.getLevel() == null) {
				return;
			}

			long gameTime = blockEntity.getLevel().getGameTime();
			// Rendering can run several frames per game tick; this gate keeps the chase rate tied
			// to game time rather than frame rate.
			if (gameTime == lastGameTime) {
				return;
			}

			lastGameTime = gameTime;
			float target = getTargetAngle(blockEntity);
			// Rewrites the target as the value nearest the current angle, e.g. current 350 and
			// target 10 gives a difference of +20 and a target of 370, so the head turns the short
			// way.
			target = headAngle.getValue() + AngleHelper.getShortestAngleDiff(headAngle.getValue(), target);
			headAngle.chase(target, 0.25, LerpedFloat.Chaser.exp(5.0));
			headAngle.tickChaser();
			// The head animation only chases 0 here, so any value it holds decays and nothing in
			// this class raises it.
			headAnimation.chase(0.0, 0.25, LerpedFloat.Chaser.exp(0.25));
			headAnimation.tickChaser();
		}

		private float getHeadAnimation(float partialTicks) {
			return headAnimation.getValue(partialTicks) * 0.175F;
		}

		private float getHeadAngle(float partialTicks) {
			return AngleHelper.rad(headAngle.getValue(partialTicks));
		}

		private static float getTargetAngle(EngineCombustorBlockEntity blockEntity) {
			LocalPlayer player = Minecraft.getInstance().player;
			if (player != null && !player.isInvisible()) {
				Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
				// Every combustor follows the local camera's negated yaw regardless of its
				// position; with no player, or an invisible one, the head returns to 0.
				return -camera.getYRot();
			}

			return 0.0F;
		}
	}
}
