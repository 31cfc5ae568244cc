// Stand-in for Sable's ForceGroup: a named kind of force (propulsion, lift, ...).
package dev.ryanhcode.sable.api.physics.force;

import net.minecraft.network.chat.Component;

public record ForceGroup(Component name) {
}
