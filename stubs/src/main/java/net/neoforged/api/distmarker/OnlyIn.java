// Stand-in for NeoForge's OnlyIn marker: no effect here, every class is loaded on both sides.
package net.neoforged.api.distmarker;

public @interface OnlyIn {
    Dist value();
}
