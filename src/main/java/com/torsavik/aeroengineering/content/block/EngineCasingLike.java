/*
 * Declares no members; implementing it only adds this type to a class.
 */
package com.torsavik.aeroengineering.content.block;

public interface EngineCasingLike {
}
