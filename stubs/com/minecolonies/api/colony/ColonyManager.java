// Stand-in for MineColonies' colony manager (no registry serves MineColonies): colonies and their borders.
package com.minecolonies.api.colony;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class ColonyManager implements IColonyManager {
    static ColonyManager instance;

    private final List<Colony> colonies = new ArrayList<>();

    /** The host's part: starts MineColonies, after which IColonyManager.getInstance() answers. */
    public static ColonyManager start() {
        instance = new ColonyManager();
        return instance;
    }

    /** The host's part: a colony whose border is the square of that radius around its centre. */
    public void addColony(Level level, BlockPos center, int radius) {
        colonies.add(new Colony(level, center, radius));
    }

    @Override
    public Colony getColonyByPosFromWorld(Level level, BlockPos pos) {
        for (Colony colony : colonies) {
            if (colony.level() == level && Math.abs(pos.x() - colony.center().x()) <= colony.radius()
                    && Math.abs(pos.z() - colony.center().z()) <= colony.radius()) {
                return colony;
            }
        }
        return null;
    }

    public record Colony(Level level, BlockPos center, int radius) {
    }
}
