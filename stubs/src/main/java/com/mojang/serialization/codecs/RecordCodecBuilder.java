// Stand-in for DataFixerUpper's RecordCodecBuilder: lets record codecs be declared; inert.
package com.mojang.serialization.codecs;

import com.mojang.serialization.MapCodec;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    /**
     * Runs the builder and discards its result; DataFixerUpper's builds the codec from the
     * declared fields.
     */
    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, Built<O>> builder) { builder.apply(new Instance<>()); return new MapCodec<>(); }

    public static final class Built<O> {}

    public interface F7<A, B, C, D, E, F, G, R> { R apply(A a, B b, C c, D d, E e, F f, G g); }

    public static final class Instance<O> {
        public <A, B, C, D, E, F, G> P7<O, A, B, C, D, E, F, G> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
                RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f, RecordCodecBuilder<O, G> g) { return new P7<>(); }
    }

    public static final class P7<O, A, B, C, D, E, F, G> {
        public Built<O> apply(Instance<O> instance, F7<A, B, C, D, E, F, G, O> factory) { return new Built<>(); }
    }
}
