// Stand-in for Registrate's NonNullUnaryOperator: only what Aero Engineering calls.
package com.tterrag.registrate.util.nullness;

@FunctionalInterface
public interface NonNullUnaryOperator<T> extends NonNullFunction<T, T> {
}
