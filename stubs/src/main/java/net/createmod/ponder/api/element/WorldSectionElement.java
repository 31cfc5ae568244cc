// Stand-in for Ponder's WorldSectionElement: the type of a shown world section (nothing is drawn).
package net.createmod.ponder.api.element;

public interface WorldSectionElement {
}
