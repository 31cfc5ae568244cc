// Stand-in for Ponder's ElementLink: a handle to a scene element created by an instruction.
package net.createmod.ponder.api.element;

import java.util.concurrent.atomic.AtomicInteger;

public final class ElementLink<T> {
    private static final AtomicInteger NEXT = new AtomicInteger();
    private final Class<T> type;
    private final int id = NEXT.incrementAndGet();

    public ElementLink(Class<T> type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type.getSimpleName() + "#" + id;
    }
}
