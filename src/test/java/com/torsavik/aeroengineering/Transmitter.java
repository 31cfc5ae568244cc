/*
 * A redstone link transmitter for tests, keyed on a pair of frequency items through Create's link
 * network. transmit stores the strength, adds the object to the network for its key and asks the
 * handler to update that network, so listeners on the same pair see the new strength. It never
 * listens, and it reports itself alive until alive is cleared.
 */
package com.torsavik.aeroengineering;

import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler.Frequency;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

/** A redstone link sending on a frequency pair through Create's link network, as a powered link block does. */
public class Transmitter implements IRedstoneLinkable {
    /**
     * The pair keeps the argument order, first then second; the tests pass an empty stack as the
     * second item.
     */
    private final Couple<Frequency> key;
    private final BlockPos location;
    public int strength;
    public boolean alive = true;

    public Transmitter(ItemStack first, ItemStack second, BlockPos location) {
        this.key = Couple.create(Frequency.of(first), Frequency.of(second));
        this.location = location;
    }

    /**
     * Can be called again on the same object to send a new strength, such as 0 to switch the
     * signal off.
     */
    public void transmit(LevelAccessor level, int strength) {
        this.strength = strength;
        RedstoneLinkNetworkHandler handler = Create.REDSTONE_LINK_NETWORK_HANDLER;
        handler.getNetworkOf(level, this).add(this);
        handler.updateNetworkOf(level, this);
    }

    public int getTransmittedStrength() {
        return strength;
    }

    /**
     * Ignored, because isListening returns false and the network treats this object only as a
     * sender.
     */
    public void setReceivedStrength(int power) {
    }

    public boolean isListening() {
        return false;
    }

    public boolean isAlive() {
        return alive;
    }

    public Couple<Frequency> getNetworkKey() {
        return key;
    }

    public BlockPos getLocation() {
        return location;
    }
}
