// Stand-in for Flywheel's FlatLit: an instance lit by one packed light value.
package dev.engine_room.flywheel.lib.instance;

import net.minecraft.client.renderer.LightTexture;

public interface FlatLit {
    FlatLit light(int packedLight);

    default FlatLit light(int blockLight, int skyLight) {
        return light(LightTexture.pack(blockLight, skyLight));
    }
}
