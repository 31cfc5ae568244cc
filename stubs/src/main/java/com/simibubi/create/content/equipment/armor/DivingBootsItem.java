// Stand-in for Create's DivingBootsItem: only what Aero Engineering calls.
package com.simibubi.create.content.equipment.armor;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

public class DivingBootsItem extends Item {
    public DivingBootsItem(Properties properties) {
        super(properties);
    }

    public static boolean isWornBy(Entity entity) {
        return entity instanceof LivingEntity living && living.getItemBySlot(EquipmentSlot.FEET).getItem() instanceof DivingBootsItem;
    }
}
