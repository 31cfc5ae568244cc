// Stand-in for DataFixerUpper's Codec: a named marker as plain as Aero Engineering's use needs (nothing is serialised through it).
package com.mojang.serialization;

public final class Codec<A> {
    public static final Codec<Float> FLOAT = new Codec<>();
    public static final Codec<Integer> INT = new Codec<>();
    public static final Codec<Boolean> BOOL = new Codec<>();

    /**
     * Name ignored, unlike DataFixerUpper.
     */
    public MapCodec<A> fieldOf(String name) { return new MapCodec<>(); }
}
