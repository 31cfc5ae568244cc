package com.torsavik.aeroengineering;

import com.mojang.authlib.GameProfile;
import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.LoaderStandIn;

/** The mod started once through the loader stand-in, and fresh worlds and players for each test. */
public final class AeroTestWorld {
    private AeroTestWorld() {}

    public static ServerLevel newLevel() {
        LoaderStandIn.start(true);
        return new ServerLevel(LoaderStandIn.server, Level.OVERWORLD);
    }

    /** A server player with the client player's identity, standing at the origin of the level and on the server's list. */
    public static ServerPlayer newPlayer(ServerLevel level) {
        // Requires a client player, whose UUID and name the server player copies.
        Player client = Minecraft.getInstance().player;
        GameProfile profile = new GameProfile(client.getUUID(), client.getName().getString());
        // Removes any earlier player with this identity first, so repeated calls leave only one
        // entry on the player list.
        LoaderStandIn.server.getPlayerList().getPlayers().removeIf(player -> player.getUUID().equals(profile.getId()));
        ServerPlayer player = new ServerPlayer(LoaderStandIn.server, level, profile);
        LoaderStandIn.server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** Right-clicks the face of a block with what the player holds in the hand, in the game's order. */
    public static InteractionResult use(ServerPlayer player, InteractionHand hand, BlockPos pos, Direction face) {
        // The hit point is the centre of the clicked face. For example, pos (0,0,4) and face UP
        // give (0.5, 1.0, 4.5).
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).relative(face, 0.5), face, pos, false);
        ItemStack stack = player.getItemInHand(hand);
        return player.gameMode.useItemOn(player, player.level(), stack, hand, hit);
    }

    public static void tick(Level level, int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tick();
        }
    }

    /** A shaft along axis at pos with a generator turning at rpm in it: the kinetic network carries the rotation to what it joins. */
    public static Motor motor(Level level, BlockPos pos, Direction.Axis axis, float rpm) {
        // Flag 3 sends a block update and syncs the change to clients.
        level.setBlock(pos, AllBlocks.SHAFT.getDefaultState().setValue(ShaftBlock.AXIS, axis), 3);
        Motor motor = new Motor(pos, level.getBlockState(pos), rpm);
        // The block entity is set after the shaft block, so it belongs to that block.
        level.setBlockEntity(motor);
        // Setting the speed through turn triggers a rotation update that spreads to connected
        // blocks. The constructor alone only stores rpm.
        motor.turn(rpm);
        return motor;
    }

    public static final class Motor extends GeneratingKineticBlockEntity {
        private float rpm;

        private Motor(BlockPos pos, BlockState state, float rpm) {
            super(AllBlockEntityTypes.BRACKETED_KINETIC, pos, state);
            this.rpm = rpm;
        }

        public void turn(float rpm) {
            this.rpm = rpm;
            updateGeneratedRotation();
        }

        @Override
        public float getGeneratedSpeed() {
            return rpm;
        }

        @Override
        public float calculateAddedStressCapacity() {
            // Fixed capacity regardless of rpm.
            return 1024;
        }
    }
}
