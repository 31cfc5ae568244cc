// Stand-in for NeoForge's ModelProperty: a typed key into ModelData.
package net.neoforged.neoforge.client.model.data;

/**
 * NeoForge's ModelProperty also takes a value predicate; this one has none.
 */
public class ModelProperty<T> {}
