// Stand-in for Ponder's SceneBuilder: records every instruction in order; PonderScene.play() applies them.
package net.createmod.ponder.api.scene;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.ParrotElement;
import net.createmod.ponder.api.element.ParrotPose;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

public class SceneBuilder {
    /**
     * Each call is kept as a Step with its name and arguments, and most Steps here carry a null
     * action, so replaying them changes nothing in the scene, unlike Ponder, where such calls add
     * instructions that show, move or hide elements and text.
     */
    public record Step(String name, List<Object> args, Consumer<PonderScene> action) {
        @Override
        public String toString() {
            return name + args;
        }
    }

    protected final PonderScene scene;
    public final List<Step> instructions;
    private final OverlayInstructions overlay = new OverlayInstructions(this);
    private final EffectInstructions effects = new EffectInstructions(this);
    private final SpecialInstructions special = new SpecialInstructions(this);

    public SceneBuilder(PonderScene scene) {
        this.scene = scene;
        instructions = scene.instructions;
    }

    public PonderScene getScene() {
        return scene;
    }

    public void record(String name, Consumer<PonderScene> action, Object... args) {
        instructions.add(new Step(name, Arrays.asList(args), action));
    }

    public OverlayInstructions overlay() {
        return overlay;
    }

    public EffectInstructions effects() {
        return effects;
    }

    public SpecialInstructions special() {
        return special;
    }

    public void title(String sceneId, String title) {
        record("title", null, sceneId, title);
    }

    public void configureBasePlate(int xOffset, int zOffset, int basePlateSize) {
        record("configureBasePlate", null, xOffset, zOffset, basePlateSize);
    }

    public void scaleSceneView(float factor) {
        record("scaleSceneView", null, factor);
    }

    public void rotateCameraY(float degrees) {
        record("rotateCameraY", null, degrees);
    }

    public void idle(int ticks) {
        record("idle", s -> s.tick(ticks), ticks);
    }

    public void markAsFinished() {
        record("markAsFinished", null);
    }

    public void addInstruction(PonderInstruction instruction) {
        record("addInstruction", s -> s.start(instruction), instruction);
    }

    public static class WorldInstructions {
        protected final SceneBuilder builder;

        public WorldInstructions(SceneBuilder builder) {
            this.builder = builder;
        }

        public void showSection(Selection selection, Direction fadeInDirection) {
            builder.record("showSection", null, selection, fadeInDirection);
        }

        public ElementLink<WorldSectionElement> showIndependentSection(Selection selection, Direction fadeInDirection) {
            ElementLink<WorldSectionElement> link = new ElementLink<>(WorldSectionElement.class);
            builder.record("showIndependentSection", null, selection, fadeInDirection, link);
            return link;
        }

        public void hideSection(Selection selection, Direction fadeOutDirection) {
            builder.record("hideSection", null, selection, fadeOutDirection);
        }

        public void moveSection(ElementLink<WorldSectionElement> link, Vec3 offset, int duration) {
            builder.record("moveSection", null, link, offset, duration);
        }

        public void rotateSection(ElementLink<WorldSectionElement> link, double xRotation, double yRotation, double zRotation, int duration) {
            builder.record("rotateSection", null, link, xRotation, yRotation, zRotation, duration);
        }

        public void configureCenterOfRotation(ElementLink<WorldSectionElement> link, Vec3 anchor) {
            builder.record("configureCenterOfRotation", null, link, anchor);
        }

        public void setBlock(BlockPos pos, BlockState state, boolean spawnParticles) {
            // The spawnParticles flag is recorded but never used, unlike Ponder, which spawns
            // block particles at the position when it is true.
            builder.record("setBlock", s -> s.setBlock(pos, state), pos, state, spawnParticles);
        }

        public void setBlocks(Selection selection, BlockState state, boolean spawnParticles) {
            builder.record("setBlocks", s -> selection.forEach(p -> s.setBlock(p, state)), selection, state, spawnParticles);
        }

        public void modifyBlock(BlockPos pos, UnaryOperator<BlockState> stateFunc, boolean spawnParticles) {
            builder.record("modifyBlock", s -> s.setBlock(pos, stateFunc.apply(s.getWorld().getBlockState(pos))), pos, stateFunc, spawnParticles);
        }

        public <T extends BlockEntity> void modifyBlockEntity(BlockPos pos, Class<T> type, Consumer<T> consumer) {
            builder.record("modifyBlockEntity", s -> {
                if (type.isInstance(s.getWorld().getBlockEntity(pos)))
                    consumer.accept(type.cast(s.getWorld().getBlockEntity(pos)));
            }, pos, type.getSimpleName(), consumer);
        }

        public void toggleRedstonePower(Selection selection) {
            // Only blocks with a POWERED property are cycled here, whereas Ponder's version also
            // flips redstone POWER levels and torch LIT states.
            builder.record("toggleRedstonePower", s -> selection.forEach(p -> {
                BlockState state = s.getWorld().getBlockState(p);
                if (state.hasProperty(BlockStateProperties.POWERED))
                    s.setBlock(p, state.cycle(BlockStateProperties.POWERED));
            }), selection);
        }

        public void restoreBlocks(Selection selection) {
            builder.record("restoreBlocks", s -> selection.forEach(s::restoreBlock), selection);
        }
    }

    public static class OverlayInstructions {
        protected final SceneBuilder builder;

        public OverlayInstructions(SceneBuilder builder) {
            this.builder = builder;
        }

        public TextBuilder showText(int duration) {
            builder.record("showText", null, duration);
            return new TextBuilder(builder);
        }

        public TextBuilder showOutlineWithText(Selection selection, int duration) {
            builder.record("showOutlineWithText", null, selection, duration);
            return new TextBuilder(builder);
        }

        public ControlsBuilder showControls(Vec3 sceneSpace, Pointing direction, int duration) {
            builder.record("showControls", null, sceneSpace, direction, duration);
            return new ControlsBuilder(builder);
        }
    }

    public record TextBuilder(SceneBuilder builder) {
        public TextBuilder attachKeyFrame() {
            builder.record("attachKeyFrame", null);
            return this;
        }

        public TextBuilder text(String defaultText) {
            builder.record("text", null, defaultText);
            return this;
        }

        public TextBuilder pointAt(Vec3 vec) {
            builder.record("pointAt", null, vec);
            return this;
        }

        public TextBuilder placeNearTarget() {
            builder.record("placeNearTarget", null);
            return this;
        }

        public TextBuilder colored(PonderPalette color) {
            builder.record("colored", null, color);
            return this;
        }
    }

    public record ControlsBuilder(SceneBuilder builder) {
        public ControlsBuilder rightClick() {
            builder.record("rightClick", null);
            return this;
        }

        public ControlsBuilder whileSneaking() {
            builder.record("whileSneaking", null);
            return this;
        }

        public ControlsBuilder withItem(ItemStack stack) {
            builder.record("withItem", null, stack);
            return this;
        }
    }

    public static class EffectInstructions {
        protected final SceneBuilder builder;

        public EffectInstructions(SceneBuilder builder) {
            this.builder = builder;
        }

        public void createRedstoneParticles(BlockPos pos, int color, int amount) {
            builder.record("createRedstoneParticles", null, pos, color, amount);
        }
    }

    public static class SpecialInstructions {
        protected final SceneBuilder builder;

        public SpecialInstructions(SceneBuilder builder) {
            this.builder = builder;
        }

        public ElementLink<ParrotElement> createBirb(Vec3 location, Supplier<? extends ParrotPose> pose) {
            ElementLink<ParrotElement> link = new ElementLink<>(ParrotElement.class);
            builder.record("createBirb", null, location, pose.get(), link);
            return link;
        }

        public void rotateParrot(ElementLink<ParrotElement> link, double xRotation, double yRotation, double zRotation, int duration) {
            builder.record("rotateParrot", null, link, xRotation, yRotation, zRotation, duration);
        }

        public void moveParrot(ElementLink<ParrotElement> link, Vec3 offset, int duration) {
            builder.record("moveParrot", null, link, offset, duration);
        }

        public void hideElement(ElementLink<?> link, Direction direction) {
            builder.record("hideElement", null, link, direction);
        }
    }
}
