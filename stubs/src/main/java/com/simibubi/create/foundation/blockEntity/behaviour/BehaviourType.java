// Stand-in for Create's BehaviourType: the key a block entity's behaviour is stored under.
package com.simibubi.create.foundation.blockEntity.behaviour;

public class BehaviourType<T extends BlockEntityBehaviour> {
}
