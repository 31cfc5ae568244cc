// Stand-in for Ponder's PonderPalette: the overlay colours Aero Engineering uses.
package net.createmod.ponder.api;

public enum PonderPalette {
    RED(0xFF7777), GREEN(0x77FF77), BLUE(0x77AAFF), INPUT(0x7FCDE0), OUTPUT(0xDDC166);

    private final int color;

    PonderPalette(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
