// Stand-in for NeoForge's RegisterCapabilitiesEvent: registers capability providers, asked later through Level.getCapability.
package net.neoforged.neoforge.capabilities;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    @SuppressWarnings("unchecked")
    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<BE> type,
                                                                 ICapabilityProvider<? super BE, C, T> provider) {
        capability.addProvider((level, pos, state, be, context) ->
                be != null && be.getType() == type ? provider.getCapability((BE) be, context) : null);
    }
}
