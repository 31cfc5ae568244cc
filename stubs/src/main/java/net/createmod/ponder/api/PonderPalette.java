// Stand-in for Ponder's PonderPalette: the overlay colours Aero Engineering uses.
package net.createmod.ponder.api;

public enum PonderPalette {
    RED, GREEN, BLUE, INPUT, OUTPUT
}
