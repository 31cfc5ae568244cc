/*
 * Item subclass adding nothing; behaviour comes from its Properties.
 */
package com.torsavik.aeroengineering.content.item;

import net.minecraft.world.item.Item;

public class AirToAirMissileItem extends Item {
    public AirToAirMissileItem(Properties properties) {
        super(properties);
    }
}
