// Stand-in for NeoForge's IPayloadContext: who received a payload and in which direction; work runs at once.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();
    PacketFlow flow();
    void enqueueWork(Runnable work);
}
