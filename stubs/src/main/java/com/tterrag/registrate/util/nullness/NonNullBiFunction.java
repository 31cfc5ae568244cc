// Stand-in for Registrate's NonNullBiFunction: only what Aero Engineering calls.
package com.tterrag.registrate.util.nullness;

import java.util.function.BiFunction;

@FunctionalInterface
public interface NonNullBiFunction<T, U, R> extends BiFunction<T, U, R> {
    @Override
    R apply(T t, U u);
}
