// Stand-in for Create's SuperGlueEntity: a glued box; two touching blocks inside one box move together.
package com.simibubi.create.content.contraptions.glue;

import com.simibubi.create.AllEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SuperGlueEntity extends Entity {
    private AABB box;

    public SuperGlueEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public SuperGlueEntity(Level level, AABB box) {
        this(AllEntityTypes.SUPER_GLUE, level);
        this.box = box;
        setPos(box.getCenter().x, box.minY, box.getCenter().z);
    }

    @Override
    protected AABB makeBoundingBox() {
        return box != null ? box : super.makeBoundingBox();
    }

    public static boolean isGlued(Level level, BlockPos pos, Direction direction) {
        Vec3 from = Vec3.atCenterOf(pos);
        Vec3 to = Vec3.atCenterOf(pos.relative(direction));
        for (SuperGlueEntity glue : level.getEntitiesOfClass(SuperGlueEntity.class, new AABB(pos).inflate(1)))
            if (glue.getBoundingBox().contains(from) && glue.getBoundingBox().contains(to))
                return true;
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        box = new AABB(tag.getDouble("X0"), tag.getDouble("Y0"), tag.getDouble("Z0"),
            tag.getDouble("X1"), tag.getDouble("Y1"), tag.getDouble("Z1"));
        setBoundingBox(box);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        AABB box = getBoundingBox();
        tag.putDouble("X0", box.minX);
        tag.putDouble("Y0", box.minY);
        tag.putDouble("Z0", box.minZ);
        tag.putDouble("X1", box.maxX);
        tag.putDouble("Y1", box.maxY);
        tag.putDouble("Z1", box.maxZ);
    }
}
