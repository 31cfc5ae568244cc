// Stand-in for Ponder's ParrotElement: the type of a scene parrot (nothing is drawn).
package net.createmod.ponder.api.element;

public interface ParrotElement {
}
