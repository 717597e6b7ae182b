// Stand-in for MineColonies' IColonyManager (no registry serves MineColonies): finds the colony at a position.
package com.minecolonies.api.colony;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface IColonyManager {
    /** Null until the host has started MineColonies, as early in a real server start. */
    static IColonyManager getInstance() {
        return ColonyManager.instance;
    }

    ColonyManager.Colony getColonyByPosFromWorld(Level level, BlockPos pos);
}
