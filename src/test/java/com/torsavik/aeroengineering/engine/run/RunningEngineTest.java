/*
 * Runs complete engines through the paths the game uses: fluid capability fills, redstone link
 * frequencies, neighbour signals, sneak-use menus and client screens, and ticks. It then checks
 * the results: thrust recorded in Sable's propulsion force group, airflow pushing entities, fuel
 * burn and shutdown, throttling, kinetic drive, afterburner, reversers, gearbox output, large fan
 * sizing, readouts, and save and load. turbofan and line lay out the blocks, and ship allocates a
 * sub-level so that forces get recorded. run fuels a combustor, starts it and sets its strength
 * through a signal above it. thrust(level) ticks once and sums that tick's forces;
 * thrust(multiplier, strength) gives the expected magnitude. run must follow the layout, and it
 * asserts that the engine started.
 */
package com.torsavik.aeroengineering.engine.run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.torsavik.aeroengineering.Transmitter;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBehaviour.ValueSettings;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;
import com.torsavik.aeroengineering.AeroTestWorld;
import com.torsavik.aeroengineering.content.blockentity.AirflowNozzleBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.EngineAfterburnerBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.EngineCombustorBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.EngineExhaustConeBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.EngineFanBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.EngineGearboxBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.EngineTurbineBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.LargeEngineFanBlockEntity;
import com.torsavik.aeroengineering.content.engine.EngineMonitorEntry;
import com.torsavik.aeroengineering.content.engine.IEngineMonitorable;
import com.torsavik.aeroengineering.content.menu.EngineCombustorMenu;
import com.torsavik.aeroengineering.content.menu.EngineCombustorScreen;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.torsavik.aeroengineering.registry.ModFluids;
import com.torsavik.aeroengineering.registry.ModMenuTypes;
import com.tterrag.registrate.util.entry.BlockEntry;

import dev.ryanhcode.sable.api.physics.force.ForceGroups;
import dev.ryanhcode.sable.api.physics.force.QueuedForceGroup.PointForce;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.MultiPlayerGameMode.ButtonClick;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

/** A running engine, built along the game's paths: thrust, airflow, fuel, throttle, its menu, drive, and readouts. */
class RunningEngineTest {
    /**
     * Front and rear of a north-facing engine. Parts of such an engine sit at fan.relative(R, i)
     * for i from 0 (intake) to 4 (tail).
     */
    private static final Direction F = Direction.NORTH, R = Direction.SOUTH;
    /**
     * The id of the Sable force group the engines' thrust is queued in; recorded() looks the group
     * up by this id.
     */
    private static final ResourceLocation PROPULSION = ResourceLocation.fromNamespaceAndPath("sable", "propulsion");
    /**
     * Item stacks used as redstone link frequencies. run puts START in combustor slot 4; the
     * throttle test puts UP in slot 0 and DOWN in slot 2; BURN tunes the afterburner and REVERSE
     * the exhaust cone. Each test tunes a block to one of these, then pulses or holds a
     * Transmitter on the same stack.
     */
    private static final ItemStack START = new ItemStack(Items.REDSTONE), UP = new ItemStack(Items.IRON_INGOT),
            DOWN = new ItemStack(Items.COMPASS), BURN = new ItemStack(Items.GOLD_BLOCK), REVERSE = new ItemStack(Items.STONE);

    // J1: the physics step asks the fan for its force; casing and nozzle rings double it, a stopped engine gives none.
    @Test
    void thrustReachesTheShipThroughThePhysicsStep() {
        ServerLevel level = AeroTestWorld.newLevel();
        BlockPos fan = ship(level);
        turbofan(level, fan, F, ModBlocks.ENGINE_FAN, ModBlocks.ENGINE_EXHAUST_CONE);
        // Started at strength 0, the engine runs yet records no force.
        EngineCombustorBlockEntity combustor = run(level, fan.relative(R, 2), 0);
        assertEquals(0, thrust(level).length(), 1e-9);

        throttle(level, combustor, 15);
        Vector3d force = thrust(level);
        // Without rings the structure multiplier is 0.5.
        assertEquals(thrust(0.5, 15), force.length(), 1e-3);
        // The force lies entirely along z, the engine's axis.
        assertEquals(force.length(), Math.abs(force.z), 1e-9);
        PointForce recorded = recorded(level).get(0);
        // The force is applied centred in x and y at z + 4.0, the boundary between the turbine
        // block and the tail block.
        assertEquals(new Vector3d(fan.getX() + 0.5, fan.getY() + 0.5, fan.getZ() + 4.0), recorded.point());

        // Casing rings around the fan, compressor, combustor and turbine (i = 0..3) raise the
        // multiplier to 1; a nozzle ring around the tail then raises it to 2.
        for (int i = 0; i < 4; i++) {
            ring(level, fan.relative(R, i), ModBlocks.ENGINE_CASING.getDefaultState());
        }
        assertEquals(thrust(1, 15), thrust(level).length(), 1e-3);
        ring(level, fan.relative(R, 4), ModBlocks.ENGINE_EXHAUST_NOZZLE.getDefaultState());
        assertEquals(thrust(2, 15), thrust(level).length(), 1e-3);

        // A second START pulse toggles the engine off, and the next tick records no force.
        pulse(level, START);
        assertFalse(combustor.isStartModeActive());
        assertEquals(0, thrust(level).length(), 1e-9);
    }

    // J2: an X-facing fan blows entities along its axis from its exhaust point; only entities in the stream, less when sneaking.
    @Test
    void runningFanPushesEntitiesInItsAirflow() {
        ServerLevel level = AeroTestWorld.newLevel();
        BlockPos fan = new BlockPos(0, 64, 0);
        // The engine faces east from the origin, so its parts run west and the airflow axis is x.
        turbofan(level, fan, Direction.EAST, ModBlocks.ENGINE_FAN, ModBlocks.ENGINE_EXHAUST_CONE);
        EngineCombustorBlockEntity combustor = run(level, fan.relative(Direction.WEST, 2), 0);
        // In front and behind the fan on its axis, each plain and sneaking, and one behind off the axis.
        double[][] places = {{7, 0.5}, {7, 0.5}, {-10, 0.5}, {-10, 0.5}, {-10, 4.5}};
        List<ItemEntity> entities = new ArrayList<>();
        for (double[] place : places) {
            ItemEntity entity = new ItemEntity(level, place[0] + 0.5, 64.3, place[1], new ItemStack(Items.STONE));
            // Odd indexes sneak, so entities 1 and 3 are the sneaking copies of 0 and 2.
            entity.setShiftKeyDown(entities.size() % 2 == 1);
            level.addFreshEntity(entity);
            entities.add(entity);
        }
        // At strength 0 the running fan moves nothing.
        AeroTestWorld.tick(level, 1);
        entities.forEach(entity -> assertEquals(Vec3.ZERO, entity.getDeltaMovement()));

        throttle(level, combustor, 15);
        // Clears all motion before the tick, so whatever motion shows afterwards comes from the
        // fan alone.
        entities.forEach(entity -> entity.setDeltaMovement(Vec3.ZERO));
        AeroTestWorld.tick(level, 1);
        // One side is in the stream (which one follows Aeronautics' sign convention), blown along the axis away from the fan.
        int side = entities.get(0).getDeltaMovement().x > 0 ? 0 : 2;
        Vec3 plain = entities.get(side).getDeltaMovement(), sneaking = entities.get(side + 1).getDeltaMovement();
        assertEquals(side == 0 ? 1 : -1, Math.signum(plain.x));
        assertEquals(0, plain.y * plain.y + plain.z * plain.z);
        // The plain entity is pushed more than twice as hard as the sneaking one.
        assertTrue(plain.x / sneaking.x > 2);
        // Only one side is blown: index 2 - side is the plain entity on the other side, and entity
        // 4, off the axis, stays still too.
        assertEquals(Vec3.ZERO, entities.get(2 - side).getDeltaMovement());
        assertEquals(Vec3.ZERO, entities.get(4).getDeltaMovement());
    }

    // J1, J2 for each of the six facings: the ship is pushed toward the fan, and the air leaves out of the back, along the
    // fan's own push (X) and the propeller's (Y, Z).
    @Test
    void everyFacingPushesTowardTheFanAndBlowsOutOfTheBack() {
        for (Direction front : Direction.values()) {
            Direction rear = front.getOpposite();
            ServerLevel level = AeroTestWorld.newLevel();
            BlockPos fan = ship(level);
            turbofan(level, fan, front, ModBlocks.ENGINE_FAN, ModBlocks.ENGINE_EXHAUST_CONE);
            run(level, fan.relative(rear, 2), 15);
            // The ship should be pushed along the front's unit vector, with the no-ring magnitude
            // for strength 15.
            Vector3d expected = new Vector3d(front.getStepX(), front.getStepY(), front.getStepZ()).mul(thrust(0.5, 15));
            Vector3d force = thrust(level);
            assertTrue(force.equals(expected, 1e-3), front + ": " + force);

            // The entity check runs in a separate plain level, so the ship's force recording does
            // not interfere with it.
            ServerLevel ground = AeroTestWorld.newLevel();
            BlockPos intake = new BlockPos(0, 64, 0);
            turbofan(ground, intake, front, ModBlocks.ENGINE_FAN, ModBlocks.ENGINE_EXHAUST_CONE);
            List<ItemEntity> entities = new ArrayList<>();
            // One entity goes seven blocks behind the intake and one three blocks in front.
            for (BlockPos pos : new BlockPos[] {intake.relative(rear, 7), intake.relative(front, 3)}) {
                entities.add(new ItemEntity(ground, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(Items.STONE)));
                ground.addFreshEntity(entities.get(entities.size() - 1));
            }
            // The entities are placed before the engine starts, then their motion is cleared so
            // only the tick's push remains.
            run(ground, intake.relative(rear, 2), 15);
            entities.forEach(entity -> entity.setDeltaMovement(Vec3.ZERO));
            AeroTestWorld.tick(ground, 1);
            Vec3 blown = entities.get(0).getDeltaMovement();
            assertTrue(blown.length() > 0, front::toString);
            // A dot product with the front normal equal to minus the length means the push points
            // entirely toward the rear.
            assertEquals(-blown.length(), blown.dot(Vec3.atLowerCornerOf(front.getNormal())), 1e-9, front::toString);
            assertEquals(Vec3.ZERO, entities.get(1).getDeltaMovement(), front::toString);
        }
    }

    // J3: pipes fill 200 mB of kerosene; running burns 1 mB / 40 t plus the strength per 20 t; an empty tank stops the engine.
    @Test
    void combustorBurnsKeroseneUntilTheTankRunsDry() {
        ServerLevel level = AeroTestWorld.newLevel();
        BlockPos fan = new BlockPos(0, 64, 0), pos = fan.relative(R, 2);
        turbofan(level, fan, F, ModBlocks.ENGINE_FAN, ModBlocks.ENGINE_EXHAUST_CONE);
        // Fills through the east face; the tank capacity is 200 mB.
        IFluidHandler tank = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, Direction.EAST);
        // Of 250 mB offered, 200 are accepted, and a full tank accepts nothing more.
        assertEquals(200, tank.fill(kerosene(250), FluidAction.EXECUTE));
        assertEquals(0, tank.fill(kerosene(1), FluidAction.EXECUTE));
        // run tries to fill again and finds the tank full; the refill that follows tops up
        // whatever the start tick burned.
        EngineCombustorBlockEntity combustor = run(level, pos, 15);
        tank.fill(kerosene(200), FluidAction.EXECUTE);
        AeroTestWorld.tick(level, 40);
        // At strength 15, 40 ticks burn 15 twice (once per 20 ticks) plus 1 (once per 40 ticks):
        // 31 mB, which leaves 169.
        assertEquals(200 - 2 * 15 - 1, tank.getFluidInTank(0).getAmount());

        // At 31 mB per 40 ticks, 240 more ticks would need 186 mB, more than the 169 left, so the
        // tank runs dry.
        AeroTestWorld.tick(level, 240);
        assertTrue(tank.getFluidInTank(0).isEmpty());
        // Running dry also turns start mode off and resets the strength to 0.
        assertFalse(combustor.isStartModeActive());
        assertEquals(0, combustor.getRedstoneStrength());
        // The fan's speed drops only after one more tick.
        AeroTestWorld.tick(level, 1);
        assertEquals(0, ((EngineFanBlockEntity) level.getBlockEntity(fan)).getSpeed());
    }

    // J4: start toggles on a link's rising edge only with a complete core; increase/decrease step by the pulse step within
    // 0..15 while running; in external mode the neighbour signal sets the strength and the links don't.
    @Test
    void redstoneLinksStartAndThrottleTheEngine() {
        ServerLevel level = AeroTestWorld.newLevel();
        BlockPos fan = new BlockPos(0, 64, 0), pos = fan.relative(R, 2);
        turbofan(level, fan, F, ModBlocks.ENGINE_FAN, ModBlocks.ENGINE_EXHAUST_CONE);
        // Removing the turbine leaves the core incomplete for the first start attempt.
        level.removeBlock(pos.relative(R), false);
        AeroTestWorld.tick(level, 1);
        EngineCombustorBlockEntity combustor = (EngineCombustorBlockEntity) level.getBlockEntity(pos);
        level.getCapability(Capabilities.FluidHandler.BLOCK, pos, null).fill(kerosene(200), FluidAction.EXECUTE);
        combustor.setFrequencyItem(4, START);
        combustor.setFrequencyItem(0, UP);
        combustor.setFrequencyItem(2, DOWN);
        // Each UP or DOWN pulse moves the strength by 5.
        combustor.setPulseStep(5);
        // The UP link is kept so it can be held high; DOWN only has to exist on its frequency.
        Transmitter up = link(level, UP);
        link(level, DOWN);
        // Without a turbine the START pulse is ignored.
        pulse(level, START);
        assertFalse(combustor.isStartModeActive());

        // With the turbine back and one tick passed, the core is complete again.
        level.setBlock(pos.relative(R), part(ModBlocks.ENGINE_TURBINE, R), Block.UPDATE_ALL);
        AeroTestWorld.tick(level, 1);
        // UP is ignored while the engine is stopped.
        pulse(level, UP);
        assertEquals(0, combustor.getRedstoneStrength());
        pulse(level, START);
        assertTrue(combustor.isStartModeActive());
        // Transmitting 15 twice is a single rising edge, so the strength rises by only one step,
        // to 5.
        up.transmit(level, 15);
        up.transmit(level, 15);
        assertEquals(5, combustor.getRedstoneStrength());
        up.transmit(level, 0);
        // Three more pulses would reach 20, but the strength stops at 15.
        pulse(level, UP);
        pulse(level, UP);
        pulse(level, UP);
        assertEquals(15, combustor.getRedstoneStrength());
        pulse(level, DOWN);
        assertEquals(10, combustor.getRedstoneStrength());

        // Stopping also resets the strength to 0.
        pulse(level, START);
        assertFalse(combustor.isStartModeActive());
        assertEquals(0, combustor.getRedstoneStrength());
        // Stopped within ten ticks of the last update: the clients still hear of it once the wait is over.
        int sent = combustor.dataSent;
        AeroTestWorld.tick(level, 10);
        assertEquals(sent + 1, combustor.dataSent);
        // Restarts the engine, then switches to external mode, where the signal above the
        // combustor sets the strength to 7 and the UP pulse no longer changes it.
        pulse(level, START);
        combustor.setExternalRedstonePowerMode(true);
        throttle(level, combustor, 7);
        pulse(level, UP);
        assertEquals(7, combustor.getRedstoneStrength());
    }

    // J5: sneak-use opens the combustor menu; ghost slots copy one carried item; the screen's buttons send their ids,
    // which the server menu turns into pulse step, reset and external mode.
    @Test
    void combustorMenuAndScreenConfigureTheCombustor() {
        ServerLevel level = AeroTestWorld.newLevel();
        BlockPos fan = new BlockPos(0, 64, 0), pos = fan.relative(R, 2);
        turbofan(level, fan, F, ModBlocks.ENGINE_FAN, ModBlocks.ENGINE_EXHAUST_CONE);
        // Starts at strength 9 so the client copy can be checked against that value later.
        EngineCombustorBlockEntity combustor = run(level, pos, 9);
        ServerPlayer player = AeroTestWorld.newPlayer(level);
        // The player stands about three blocks from the combustor at z 2, close enough for the
        // menu to stay valid.
        player.setPos(0.5, 65, 5.5);
        player.setShiftKeyDown(true);
        AeroTestWorld.use(player, InteractionHand.MAIN_HAND, pos, Direction.UP);
        EngineCombustorMenu menu = assertInstanceOf(EngineCombustorMenu.class, player.containerMenu);

        // Clicking ghost slot 36 with five ingots copies one into frequency slot 0, and the
        // carried stack keeps all five.
        menu.setCarried(new ItemStack(Items.IRON_INGOT, 5));
        menu.clicked(36, 0, ClickType.PICKUP, player);
        assertEquals(5, menu.getCarried().getCount());
        assertTrue(ItemStack.matches(UP, combustor.copyFrequencyItems().getStackInSlot(0)));
        // Shift-clicking menu slot 40 clears frequency slot 4, the START slot that run had set.
        menu.quickMoveStack(player, 40);
        assertTrue(combustor.copyFrequencyItems().getStackInSlot(4).isEmpty());
        // Three compasses in player inventory slot 9 are shift-moved through menu slot 0. With
        // frequency slot 0 already holding UP, a single compass lands in slot 1.
        player.getInventory().setItem(9, DOWN.copyWithCount(3));
        menu.quickMoveStack(player, 0);
        assertTrue(ItemStack.matches(DOWN, combustor.copyFrequencyItems().getStackInSlot(1)));
        // Button id 17 is rejected.
        assertFalse(menu.clickMenuButton(player, 17));
        assertTrue(menu.stillValid(player));
        // Ten blocks away from the combustor, the menu is no longer valid.
        player.setPos(0.5, 65, 12);
        assertFalse(menu.stillValid(player));

        Minecraft mc = Minecraft.getInstance();
        // Mirrors the block into the client level so the client menu can find a combustor block
        // entity.
        mc.level.setBlock(pos, level.getBlockState(pos), Block.UPDATE_ALL);
        // Builds the client menu from the data the server sent when the menu opened; the client
        // block entity then shows strength 9.
        EngineCombustorMenu clientMenu = ModMenuTypes.ENGINE_COMBUSTOR.get().create(menu.containerId, mc.player.getInventory(), player.lastMenuData);
        assertEquals(9, ((EngineCombustorBlockEntity) mc.level.getBlockEntity(pos)).getRedstoneStrength());
        @SuppressWarnings("unchecked")
        EngineCombustorScreen screen = ((MenuScreens.ScreenConstructor<EngineCombustorMenu, EngineCombustorScreen>)
                RegisterMenuScreensEvent.SCREENS.get(ModMenuTypes.ENGINE_COMBUSTOR.get())).create(clientMenu, mc.player.getInventory(), Component.empty());
        mc.setScreen(screen);
        try {
            // Buttons are found by their message text: pulse step "3", then the external mode
            // toggle, then reset.
            for (String button : new String[] {"3", "menu.aeroengineering.engine_combustor.external_redstone_power", "menu.aeroengineering.engine_combustor.reset"}) {
                AbstractWidget widget = screen.children().stream().map(AbstractWidget.class::cast)
                        .filter(w -> w.getMessage().getString().equals(button)).findFirst().orElseThrow();
                screen.mouseClicked(widget.getX() + 2, widget.getY() + 2, 0);
                // The click on the screen is only recorded on the client side; passing its id to
                // the server menu applies it, and every id must be accepted.
                ButtonClick click = mc.gameMode.buttonClicks.get(mc.gameMode.buttonClicks.size() - 1);
                assertEquals(menu.containerId, click.containerId());
                assertTrue(menu.clickMenuButton(player, click.buttonId()));
            }
        } finally {
            mc.setScreen(null);
            mc.level.removeBlock(pos, false);
        }
        // Step 3 was chosen; external mode is toggled off from the on that run set; reset drops
        // the strength to 0.
        assertEquals(3, combustor.getPulseStep());
        assertFalse(combustor.isExternalRedstonePowerMode()); // run() had turned it on
        assertEquals(0, combustor.getRedstoneStrength());
    }

    // J6: the turbine turns the fuel rate into speed (idle rate 1 while started) and drives combustor, compressor and fan.
    @Test
    void turbineDrivesTheEngineLineFromTheFuelRate() {
        ServerLevel level = AeroTestWorld.newLevel();
        BlockPos fan = new BlockPos(0, 64, 0);
        turbofan(level, fan, F, ModBlocks.ENGINE_FAN, ModBlocks.ENGINE_EXHAUST_CONE);
        EngineCombustorBlockEntity combustor = run(level, fan.relative(R, 2), 0);
        EngineTurbineBlockEntity turbine = (EngineTurbineBlockEntity) level.getBlockEntity(fan.relative(R, 3));
        // At strength 0 the started turbine runs at about 8.533334, with stress capacity 256.
        assertEquals(8.533334f, Math.abs(turbine.getSpeed()), 1e-4);
        assertEquals(256, turbine.calculateAddedStressCapacity());
        // At strength 15 the speed is 15 x 8.533334 ≈ 128 for the fan, compressor, combustor and
        // turbine alike.
        throttle(level, combustor, 15);
        for (int i = 0; i < 4; i++) {
            assertEquals(128, Math.abs(((KineticBlockEntity) level.getBlockEntity(fan.relative(R, i))).getSpeed()), 1e-3);
        }

        // Removing the tail breaks the engine; within two ticks it stops, the fan halts and the
        // turbine's capacity drops to 0.
        level.removeBlock(fan.relative(R, 4), false);
        AeroTestWorld.tick(level, 2);
        assertFalse(combustor.isStartModeActive());
        assertEquals(0, ((EngineFanBlockEntity) level.getBlockEntity(fan)).getSpeed());
        assertEquals(0, turbine.calculateAddedStressCapacity());
    }

    // J7: the afterburner lights with start mode, its link signal and the combustor at 15: thrust x5 instead of x0.8, fuel x4.
    @Test
    void afterburnerMultipliesThrustAndFuelAtFullPower() {
        ServerLevel level = AeroTestWorld.newLevel();
        BlockPos fan = ship(level), pos = fan.relative(R, 2);
        turbofan(level, fan, F, ModBlocks.ENGINE_FAN, ModBlocks.ENGINE_AFTERBURNER);
        // Full casing and a nozzle ring give structure multiplier 2.
        for (int i = 0; i < 4; i++) {
            ring(level, fan.relative(R, i), ModBlocks.ENGINE_CASING.getDefaultState());
        }
        ring(level, fan.relative(R, 4), ModBlocks.ENGINE_EXHAUST_NOZZLE.getDefaultState());
        EngineCombustorBlockEntity combustor = run(level, pos, 14);
        EngineAfterburnerBlockEntity afterburner = (EngineAfterburnerBlockEntity) level.getBlockEntity(fan.relative(R, 4));
        // The afterburner is tuned to BURN through its menu, and the BURN link is then held high.
        tune(level, fan.relative(R, 4), BURN);
        link(level, BURN).transmit(level, 15);
        // At strength 14 the afterburner stays unlit, and thrust uses 2 x 0.8.
        assertFalse(afterburner.isAfterburnerSignalActive());
        assertEquals(thrust(2 * 0.8, 14), thrust(level).length(), 1e-3);

        // At 15 it lights, and thrust uses 2 x 5.
        throttle(level, combustor, 15);
        assertTrue(afterburner.isAfterburnerSignalActive());
        assertEquals(thrust(2 * 5, 15), thrust(level).length(), 1e-2);
        IFluidHandler tank = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, null);
        tank.fill(kerosene(200), FluidAction.EXECUTE);
        AeroTestWorld.tick(level, 40);
        // Fuel per 20 ticks is 15 x 4 = 60, so 40 ticks burn 2 x 60 + 1 = 121 mB, leaving 79.
        assertEquals(200 - 2 * 60 - 1, tank.getFluidInTank(0).getAmount());
    }

    // J8: a signal on the exhaust cone's frequency reverses a turbofan's thrust at 0.3 of its strength.
    @Test
    void exhaustConeReversesTurbofanThrust() {
        ServerLevel level = AeroTestWorld.newLevel();
        BlockPos fan = ship(level);
        turbofan(level, fan, F, ModBlocks.ENGINE_FAN, ModBlocks.ENGINE_EXHAUST_CONE);
        run(level, fan.relative(R, 2), 15);
        EngineExhaustConeBlockEntity cone = (EngineExhaustConeBlockEntity) level.getBlockEntity(fan.relative(R, 4));
        // The cone is tuned to REVERSE, and the forward thrust is measured before any reverse
        // signal.
        tune(level, fan.relative(R, 4), REVERSE);
        Transmitter reverser = link(level, REVERSE);
        Vector3d forward = thrust(level);
        reverser.transmit(level, 15);
        assertTrue(cone.isReverseThrustActive());
        Vector3d reversed = thrust(level);
        // With the signal held, the z force becomes -0.3 of the forward value.
        assertEquals(-0.3 * forward.z, reversed.z, 1e-3);
        // Dropping the signal restores forward thrust.
        reverser.transmit(level, 0);
        assertEquals(forward.z, thrust(level).z, 1e-3);
        // With the signal held again, stopping the engine still turns the reverser off.
        reverser.transmit(level, 15);
        pulse(level, START);
        assertFalse(cone.isReverseThrustActive());
    }

    // J9: the airflow nozzle's blades follow the combustor strength and open fully (0) while the afterburner is lit.
    @Test
    void airflowNozzleFollowsTheCombustor() {
        ServerLevel level = AeroTestWorld.newLevel();
        BlockPos fan = new BlockPos(0, 64, 0), tail = fan.relative(R, 4);
        turbofan(level, fan, F, ModBlocks.ENGINE_FAN, ModBlocks.AIRFLOW_ENGINE_AFTERBURNER);
        // An airflow nozzle is placed behind the airflow afterburner, facing the rear.
        level.setBlock(tail.relative(R), part(ModBlocks.AIRFLOW_NOZZLE, R), Block.UPDATE_ALL);
        EngineCombustorBlockEntity combustor = run(level, fan.relative(R, 2), 9);
        AirflowNozzleBlockEntity nozzle = (AirflowNozzleBlockEntity) level.getBlockEntity(tail.relative(R));
        // Forty ticks let the blade animation settle before it is read at partial tick 1.
        AeroTestWorld.tick(level, 40);
        assertEquals(9, nozzle.getRenderedAnimationStrength(1), 1e-6);
        throttle(level, combustor, 15);
        tune(level, tail, BURN);
        // At strength 15 with the BURN link held high, the afterburner lights and the blades open
        // fully, reading 0.
        link(level, BURN).transmit(level, 15);
        AeroTestWorld.tick(level, 40);
        assertEquals(0, nozzle.getRenderedAnimationStrength(1), 1e-6);
    }

    // J10: a gearbox bound to the combustor gives its kind's speed and capacity while the engine runs; shaft-power kinds
    // make the engine a gas turbine or turboshaft without thrust.
    @Test
    void engineGearboxOutputsShaftPowerWhileRunning() {
        // Each row holds a gearbox block, its expected speed and capacity at strength 15, and the
        // factor applied to the no-ring thrust of 0.5; the shaft-power kinds give factor 0.
        Object[][] kinds = {{ModBlocks.ENGINE_GEARBOX, 64f, 128f, 1.0}, {ModBlocks.GAS_TURBINE_GEARBOX, 64f, 1024f, 0.0},
                {ModBlocks.TURBOSHAFT_GEARBOX, 256f, 512f, 0.0}};
        for (Object[] kind : kinds) {
            ServerLevel level = AeroTestWorld.newLevel();
            BlockPos fan = ship(level), pos = fan.relative(R, 2);
            turbofan(level, fan, F, ModBlocks.ENGINE_FAN, ModBlocks.ENGINE_EXHAUST_CONE);
            // The gearbox sits east of the combustor, facing west toward it.
            level.setBlock(pos.relative(Direction.EAST), part((BlockEntry<?>) kind[0], Direction.WEST), Block.UPDATE_ALL);
            EngineGearboxBlockEntity gearbox = (EngineGearboxBlockEntity) level.getBlockEntity(pos.relative(Direction.EAST));
            AeroTestWorld.tick(level, 1);
            // Before the engine runs, the gearbox outputs nothing.
            assertEquals(0, gearbox.getSpeed());
            EngineCombustorBlockEntity combustor = run(level, pos, 15);
            assertEquals((float) kind[1], gearbox.getSpeed(), 1e-3);
            assertEquals((float) kind[2], gearbox.calculateAddedStressCapacity(), 1e-3);
            assertEquals(thrust((double) kind[3] * 0.5, 15), thrust(level).length(), 1e-3);
            if (kind[0] == ModBlocks.TURBOSHAFT_GEARBOX) {
                throttle(level, combustor, 0);
                // At strength 0 the turboshaft gearbox still turns at 16.
                assertEquals(16, gearbox.getSpeed(), 1e-3);
            }
            // Stopping the engine drops every gearbox kind to 0.
            pulse(level, START);
            assertEquals(0, gearbox.getSpeed());
        }
    }

    // J11: the turboprop pushes toward its propeller like a turbofan; powering the pitch controller reverses it at 0.3.
    @Test
    void pitchControllerReversesTheTurboprop() {
        ServerLevel level = AeroTestWorld.newLevel();
        BlockPos prop = ship(level), controller = prop.relative(R);
        // The line runs propeller, Z-axis pitch controller, compressor, combustor, turbine, cone,
        // so the combustor sits three blocks behind the propeller.
        line(level, prop, R, part(ModBlocks.ENGINE_PROPELLER, F),
                ModBlocks.PROPELLER_PITCH_CONTROLLER.getDefaultState().setValue(BlockStateProperties.AXIS, Direction.Axis.Z),
                part(ModBlocks.ENGINE_COMPRESSOR, R), part(ModBlocks.ENGINE_COMBUSTOR, F), part(ModBlocks.ENGINE_TURBINE, R),
                part(ModBlocks.ENGINE_EXHAUST_CONE, R));
        run(level, prop.relative(R, 3), 15);
        Vector3d forward = thrust(level);
        // North is -z, so pushing toward the propeller gives a negative z force of the no-ring
        // size.
        assertEquals(-thrust(0.5, 15), forward.z, 1e-3);
        assertEquals(forward.length(), Math.abs(forward.z), 1e-9);
        // Powering the block above the controller, then ticking, sets the propeller's REVERSED
        // state and cuts the force to -0.3 of forward.
        level.setSignal(controller.above(), 15);
        AeroTestWorld.tick(level, 1);
        assertTrue(level.getBlockState(prop).getValue(com.torsavik.aeroengineering.content.block.EngineFanBlock.REVERSED));
        assertEquals(-0.3 * forward.z, thrust(level).z, 1e-3);
    }

    // J12: the large fan's value box sets its size: radius x scale, airflow x (scale / 1.5)^2, high-bypass thrust x scale / 1.5.
    @Test
    void largeFanSizeScalesRadiusAirflowAndThrust() {
        ServerLevel level = AeroTestWorld.newLevel();
        BlockPos fan = ship(level);
        turbofan(level, fan, F, ModBlocks.LARGE_ENGINE_FAN, ModBlocks.ENGINE_EXHAUST_CONE);
        run(level, fan.relative(R, 2), 15);
        LargeEngineFanBlockEntity large = (LargeEngineFanBlockEntity) level.getBlockEntity(fan);
        // The airflow is read at the default size for comparison.
        double airflow = large.getConfigAirflow();
        assertEquals(thrust(0.5, 15), thrust(level).length(), 1e-3);
        // Sets the value box to 50 in row 0 as a player would. A radius of 3.0, airflow x 16/9 =
        // (2/1.5)^2 and thrust x 4/3 = 2/1.5 all match scale 2.
        large.getBehaviour(ScrollValueBehaviour.TYPE).setValueSettings(AeroTestWorld.newPlayer(level), new ValueSettings(0, 50), false);
        assertEquals(3.0f, large.getRadius(), 1e-6);
        assertEquals(airflow * 16 / 9, large.getConfigAirflow(), 1e-6);
        assertEquals(thrust(0.5, 15) * 4 / 3, thrust(level).length(), 1e-3);
    }

    // J13: goggles and the monitor helmet read the running engine: every part names the engine's front, the fan its type
    // and multiplier, the combustor its fuel, strength and start mode, the turbine its fuel rate.
    @Test
    void gogglesAndMonitorReadTheRunningEngine() {
        ServerLevel level = AeroTestWorld.newLevel();
        BlockPos fan = new BlockPos(0, 64, 0);
        turbofan(level, fan, F, ModBlocks.ENGINE_FAN, ModBlocks.ENGINE_EXHAUST_CONE);
        run(level, fan.relative(R, 2), 15);
        List<Map<String, String>> parts = new ArrayList<>();
        // Reads monitor entries from the fan (0) through the cone (4), keyed by id; every part
        // reports facing "north".
        for (int i = 0; i < 5; i++) {
            Map<String, String> entries = ((IEngineMonitorable) level.getBlockEntity(fan.relative(R, i))).getMonitorEntries(false).stream()
                    .collect(Collectors.toMap(EngineMonitorEntry::id, entry -> entry.value().getString()));
            assertEquals("north", entries.get("facing"));
            parts.add(entries);
        }
        assertEquals("tooltip.aeroengineering.value.turbofan", parts.get(0).get("engine_type"));
        assertEquals("0.50x", parts.get(0).get("thrust_multiplier"));
        assertEquals("tooltip.aeroengineering.value.active", parts.get(2).get("engine_start_mode"));
        assertEquals("15", parts.get(2).get("internal_redstone"));
        // The combustor reports 15.5 mB/s and the turbine 15. At 20 ticks per second, 1 mB per 40
        // ticks is the extra 0.5.
        assertEquals("15.5 mb/s", parts.get(2).get("fuel_consumption"));
        assertEquals("15 mb/s", parts.get(3).get("fuel_consumption"));
        assertEquals("tooltip.aeroengineering.value.inactive", parts.get(4).get("reverse_thrust"));

        List<Component> tooltip = new ArrayList<>();
        assertTrue(((EngineFanBlockEntity) level.getBlockEntity(fan)).addToGoggleTooltip(tooltip, false));
        List<String> lines = tooltip.stream().map(Component::getString).toList();
        // The fan's goggle tooltip lists the structure as complete and the 0.50x multiplier, both
        // built from raw translation keys.
        assertTrue(lines.contains(" tooltip.aeroengineering.label.engine_structure: tooltip.aeroengineering.value.complete"), lines::toString);
        assertTrue(lines.contains(" tooltip.aeroengineering.label.thrust_multiplier: 0.50x"), lines::toString);
    }

    // J14: a saved combustor and gearbox load back whole, also moved elsewhere (binding kept by offset) and from item ids
    // alone, and the loaded engine runs on.
    @Test
    void engineStateSurvivesSavingAndMoving() {
        ServerLevel level = AeroTestWorld.newLevel();
        BlockPos fan = new BlockPos(0, 64, 0), pos = fan.relative(R, 2);
        turbofan(level, fan, F, ModBlocks.ENGINE_FAN, ModBlocks.ENGINE_EXHAUST_CONE);
        level.setBlock(pos.relative(Direction.EAST), part(ModBlocks.ENGINE_GEARBOX, Direction.WEST), Block.UPDATE_ALL);
        EngineCombustorBlockEntity combustor = run(level, pos, 15);
        combustor.setFrequencyItem(0, UP);
        combustor.setPulseStep(4);
        // The combustor is saved after its frequency slot 0 and pulse step 4 have been set.
        CompoundTag saved = combustor.saveWithoutMetadata(level.registryAccess());
        CompoundTag gearboxSaved = level.getBlockEntity(pos.relative(Direction.EAST)).saveWithoutMetadata(level.registryAccess());

        ServerLevel moved = AeroTestWorld.newLevel();
        // The copy is built 20 blocks east and 5 blocks up, in a fresh level.
        BlockPos fan2 = fan.offset(20, 5, 0), pos2 = fan2.relative(R, 2);
        turbofan(moved, fan2, F, ModBlocks.ENGINE_FAN, ModBlocks.ENGINE_EXHAUST_CONE);
        moved.setBlock(pos2.relative(Direction.EAST), part(ModBlocks.ENGINE_GEARBOX, Direction.WEST), Block.UPDATE_ALL);
        EngineCombustorBlockEntity loaded = (EngineCombustorBlockEntity) moved.getBlockEntity(pos2);
        loaded.loadWithComponents(saved, moved.registryAccess());
        EngineGearboxBlockEntity gearbox = (EngineGearboxBlockEntity) moved.getBlockEntity(pos2.relative(Direction.EAST));
        gearbox.loadWithComponents(gearboxSaved, moved.registryAccess());
        CompoundTag resaved = loaded.saveWithoutMetadata(moved.registryAccess());
        // The gearbox binding is written back as the new absolute position, so the binding kept
        // its offset from the combustor.
        assertEquals(NbtUtils.writeBlockPos(pos2.relative(Direction.EAST)), resaved.get("BoundGearbox"));
        // Apart from the binding, the resaved tag equals the original.
        saved.remove("BoundGearbox");
        resaved.remove("BoundGearbox");
        assertEquals(saved, resaved);
        assertEquals(pos2, gearbox.getBoundCombustor());

        // External mode and start mode came with the loaded tag, so a signal above the combustor
        // and two ticks bring the engine back to full speed.
        moved.setSignal(pos2.above(), 15);
        AeroTestWorld.tick(moved, 2);
        assertTrue(loaded.isStartModeActive());
        assertEquals(128, Math.abs(((EngineFanBlockEntity) moved.getBlockEntity(fan2)).getSpeed()), 1e-3);
        assertEquals(64, Math.abs(gearbox.getSpeed()), 1e-3);

        // With the Frequencies compound emptied, the items still come back in slots 0 and 4, so
        // the tag holds them in another form as well.
        saved.put("Frequencies", new CompoundTag());
        EngineCombustorBlockEntity fromIds = (EngineCombustorBlockEntity) moved.getBlockEntity(pos2);
        fromIds.loadWithComponents(saved, moved.registryAccess());
        assertTrue(ItemStack.matches(UP, fromIds.copyFrequencyItems().getStackInSlot(0)));
        assertTrue(ItemStack.matches(START, fromIds.copyFrequencyItems().getStackInSlot(4)));
    }

    /**
     * Same as facing in EngineStructureTest: the block's default state with FACING set.
     */
    private static BlockState part(BlockEntry<?> block, Direction facing) {
        return block.getDefaultState().setValue(BlockStateProperties.FACING, facing);
    }

    /**
     * Places parts[i] i blocks toward `rear` from pos, with full block updates.
     */
    private static void line(Level level, BlockPos pos, Direction rear, BlockState... parts) {
        for (int i = 0; i < parts.length; i++) {
            level.setBlock(pos.relative(rear, i), parts[i], Block.UPDATE_ALL);
        }
    }

    // Intake, compressor, combustor, turbine and tail, from the intake toward the rear.
    private static void turbofan(Level level, BlockPos intake, Direction front, BlockEntry<?> fan, BlockEntry<?> tail) {
        // The intake faces front, the compressor and turbine face rear, the combustor faces front
        // and the tail faces rear, so the combustor always sits two blocks behind the intake.
        Direction rear = front.getOpposite();
        line(level, intake, rear, part(fan, front), part(ModBlocks.ENGINE_COMPRESSOR, rear), part(ModBlocks.ENGINE_COMBUSTOR, front),
                part(ModBlocks.ENGINE_TURBINE, rear), part(tail, rear));
    }

    // The eight blocks around a core block of a north-facing engine.
    private static void ring(Level level, BlockPos center, BlockState state) {
        // The offsets vary only x and y, so a ring sits across z and suits north- or south-facing
        // engines only.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                if (dx != 0 || dy != 0) {
                    level.setBlock(center.offset(dx, dy, 0), state, Block.UPDATE_ALL);
                }
            }
        }
    }

    private static FluidStack kerosene(int amount) {
        return new FluidStack(ModFluids.AVIATION_KEROSENE.get(), amount);
    }

    // A redstone link block placed on the frequency (it announces its 0 to the network).
    private static Transmitter link(Level level, ItemStack frequency) {
        // A link with the given first frequency item and an empty second one, at the origin.
        // Transmitting 0 at once registers it before any rising edge.
        Transmitter transmitter = new Transmitter(frequency, ItemStack.EMPTY, BlockPos.ZERO);
        transmitter.transmit(level, 0);
        return transmitter;
    }

    private static void pulse(Level level, ItemStack frequency) {
        // A fresh link rises to 15 and falls back to 0, one full pulse, and is then marked not
        // alive.
        Transmitter transmitter = link(level, frequency);
        transmitter.transmit(level, 15);
        transmitter.transmit(level, 0);
        transmitter.alive = false;
    }

    // Sneak-use opens the block's menu; the frequency item is dropped into its first ghost slot.
    private static void tune(ServerLevel level, BlockPos pos, ItemStack frequency) {
        // Slot 36 is the first ghost slot, as in the combustor menu test; the menu is closed
        // afterwards.
        ServerPlayer player = AeroTestWorld.newPlayer(level);
        player.setShiftKeyDown(true);
        AeroTestWorld.use(player, InteractionHand.MAIN_HAND, pos, Direction.UP);
        player.containerMenu.setCarried(frequency.copy());
        player.containerMenu.clicked(36, 0, ClickType.PICKUP, player);
        player.closeContainer();
    }

    // Fills the combustor through its capability, starts it by a redstone link and sets its strength by a neighbour signal.
    private static EngineCombustorBlockEntity run(ServerLevel level, BlockPos pos, int strength) {
        // A tick first lets the freshly placed parts settle before fuelling.
        AeroTestWorld.tick(level, 1);
        level.getCapability(Capabilities.FluidHandler.BLOCK, pos, Direction.UP).fill(kerosene(200), FluidAction.EXECUTE);
        EngineCombustorBlockEntity combustor = (EngineCombustorBlockEntity) level.getBlockEntity(pos);
        combustor.setFrequencyItem(4, START);
        // External mode lets the signal above the combustor set the strength; the link only starts
        // the engine.
        combustor.setExternalRedstonePowerMode(true);
        level.setSignal(pos.above(), strength);
        pulse(level, START);
        // A tick after the pulse lets the start take effect. The assertion makes every caller fail
        // at once if the core could not start.
        AeroTestWorld.tick(level, 1);
        assertTrue(combustor.isStartModeActive());
        return combustor;
    }

    private static void throttle(Level level, EngineCombustorBlockEntity combustor, int strength) {
        // The strength is read from the block above the combustor; one tick lets it apply.
        level.setSignal(combustor.getBlockPos().above(), strength);
        AeroTestWorld.tick(level, 1);
    }

    // An empty ship (a Sable sub-level) whose plot holds an engine facing any way from the returned position.
    private static BlockPos ship(ServerLevel level) {
        // Allocates an empty sub-level and takes its plot center at y 64 as the intake position.
        ServerSubLevel ship = SubLevelContainer.getContainer(level).allocateSubLevel(BlockPos.ZERO);
        BlockPos intake = ship.getPlot().getCenter(64);
        // Widens the plot seven blocks each way, so a five-block engine fits facing any direction.
        ship.getPlot().expandBoundingBox(intake.offset(-7, -7, -7));
        ship.getPlot().expandBoundingBox(intake.offset(7, 7, 7));
        return intake;
    }

    private static List<PointForce> recorded(ServerLevel level) {
        // Reads the first sub-level, so each test level must hold only one ship.
        ServerSubLevel ship = (ServerSubLevel) SubLevelContainer.getContainer(level).getAllSubLevels().get(0);
        return ship.getOrCreateQueuedForceGroup(ForceGroups.REGISTRY.get(PROPULSION)).getRecordedForces();
    }

    // One game tick, whose physics step lets the ship's engines apply their forces; their sum.
    private static Vector3d thrust(ServerLevel level) {
        // Ticks once, then sums every force recorded in the propulsion group for that tick.
        AeroTestWorld.tick(level, 1);
        Vector3d sum = new Vector3d();
        recorded(level).forEach(force -> sum.add(force.force()));
        return sum;
    }

    // Config thrust 1 x 620 x structure multiplier x 0.234375, times the fan speed the turbine gives that strength, x dt.
    private static double thrust(double multiplier, int strength) {
        // For multiplier 0.5 and strength 15: 620 x 0.5 x 0.234375 ≈ 72.66, times 128 ≈ 9300,
        // times TIME_STEP.
        return 620 * multiplier * 0.2343749850988388 * (strength * 8.533334F) * SubLevelContainer.TIME_STEP;
    }
}
