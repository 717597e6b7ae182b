// Stand-in for MineColonies' AbstractEntityCitizen (no registry serves MineColonies): a colony's citizen.
package com.minecolonies.api.entity.citizen;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class AbstractEntityCitizen extends LivingEntity {
    protected AbstractEntityCitizen(Level level) {
        super(level);
    }
}
