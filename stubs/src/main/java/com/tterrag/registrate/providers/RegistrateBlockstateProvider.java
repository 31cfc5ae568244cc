// Stand-in for Registrate's RegistrateBlockstateProvider: records the block models chosen per block.
package com.tterrag.registrate.providers;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class RegistrateBlockstateProvider {
    public record ModelFile(ResourceLocation location) {
    }

    public final Map<Block, String> blockstates = new LinkedHashMap<>();
    private final String modid;

    public RegistrateBlockstateProvider(String modid) {
        this.modid = modid;
    }

    public ResourceLocation modLoc(String path) {
        return ResourceLocation.fromNamespaceAndPath(modid, path);
    }

    public ResourceLocation mcLoc(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }

    public RegistrateBlockstateProvider models() {
        return this;
    }

    /**
     * Ignores the texture, unlike NeoForge's cubeAll, which writes it into a new block model.
     */
    public ModelFile cubeAll(String name, ResourceLocation texture) {
        return new ModelFile(modLoc("block/" + name));
    }

    public ModelFile getExistingFile(ResourceLocation location) {
        return new ModelFile(location);
    }

    public void simpleBlock(Block block, ModelFile model) {
        blockstates.put(block, "simple " + model.location());
    }

    public void directionalBlock(Block block, ModelFile model) {
        blockstates.put(block, "directional " + model.location());
    }
}
