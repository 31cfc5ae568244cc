// Stand-in for Minecraft's ShaderInstance: a named shader, inert.
package net.minecraft.client.renderer;

public record ShaderInstance(String name) {
}
