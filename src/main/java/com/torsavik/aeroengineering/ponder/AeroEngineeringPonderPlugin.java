/*
 * Hooks the mod into the Ponder tutorial system by reporting the mod id "aeroengineering" and
 * passing the registration helper to AeroEngineeringPonderScenes.register.
 */
package com.torsavik.aeroengineering.ponder;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.minecraft.resources.ResourceLocation;

public class AeroEngineeringPonderPlugin implements PonderPlugin {

    @Override
    public String getModId() {
        return "aeroengineering";
    }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        AeroEngineeringPonderScenes.register(helper);
    }
}
