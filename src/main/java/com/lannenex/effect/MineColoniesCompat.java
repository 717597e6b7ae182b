/*
 * Binds lazily by reflection to MineColonies' colony manager and answers two questions: whether a
 * position lies inside any colony, and whether an entity is a citizen. isAvailable drives the
 * binding through resolve, which fills the shared static method handles and the citizen class.
 * isInsideAnyColony uses those handles. On any failure, it drops the binding, so the next
 * isAvailable call binds again.
 */
package com.lannenex.effect;

import com.lannenex.LanneNex;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Reflection bridge to {@code com.minecolonies.api.colony.IColonyManager}.
 */
public final class MineColoniesCompat {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String MOD_ID = "minecolonies";
    private static final String CITIZEN_CLASS = "com.minecolonies.api.entity.citizen.AbstractEntityCitizen";

    /**
     * Together with resolveFailures, this caps retries. Once an attempt has been made, binding is
     * retried only while fewer than 10 attempts have failed.
     */
    private static boolean resolveAttempted;
    private static boolean available;
    private static Object colonyManager;
    private static Method getColonyByPosFromWorld;
    private static Method getIColony;
    private static Method isCoordinateInAnyColony;
    private static Class<?> citizenClass;
    /**
     * Reset to 0 on a successful bind, so a later runtime failure starts again with a fresh
     * allowance of 10 attempts.
     */
    private static int resolveFailures;

    private MineColoniesCompat() {
    }

    public static boolean isAvailable() {
        // Checked first on every call, so no reflection is attempted unless MineColonies is
        // loaded.
        if (!ModList.get().isLoaded(MOD_ID)) {
            return false;
        }
        // For example, the first call fails and failures becomes 1. Calls keep retrying until
        // failures reaches 10, then return false without trying again. After a successful bind,
        // isInsideAnyColony clearing available and resolveAttempted makes this condition true
        // again.
        if (!available && (!resolveAttempted || resolveFailures < 10)) {
            resolveAttempted = true;
            if (resolve()) {
                available = true;
                resolveFailures = 0;
            } else {
                resolveFailures++;
            }
        }
        return available;
    }

    public static boolean isColonyCitizen(Entity entity) {
        // citizenClass can be null even when the bridge is bound, because resolve treats the
        // citizen class as optional; in that case no entity counts as a citizen.
        if (!(entity instanceof LivingEntity) || !isAvailable() || citizenClass == null) {
            return false;
        }
        return citizenClass.isInstance(entity);
    }

    public static boolean isInsideAnyColony(ServerLevel level, BlockPos pos) {
        if (!isAvailable()) {
            return false;
        }
        try {
            // Lookups run in order. A non-null colony from either of the first two answers true,
            // and only then does the boolean method decide. If the first two exist and return null
            // while the third is missing, the answer is false.
            if (getColonyByPosFromWorld != null) {
                Object colony = getColonyByPosFromWorld.invoke(colonyManager, level, pos);
                if (colony != null) {
                    return true;
                }
            }
            if (getIColony != null) {
                Object colony = getIColony.invoke(colonyManager, level, pos);
                if (colony != null) {
                    return true;
                }
            }
            if (isCoordinateInAnyColony == null) {
                return false;
            }
            Object result = isCoordinateInAnyColony.invoke(colonyManager, level, pos);
            return result instanceof Boolean b && b;
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.error("MineColonies colony check failed", e);
            available = false;
            resolveAttempted = false;
            return false;
        }
    }

    private static boolean resolve() {
        try {
            Class<?> managerClass = Class.forName("com.minecolonies.api.colony.IColonyManager");
            Method getInstance = managerClass.getMethod("getInstance");
            // getInstance is static, so the receiver is null. A null manager counts as one failed
            // attempt toward the retry cap.
            colonyManager = getInstance.invoke(null);
            if (colonyManager == null) {
                LOGGER.warn("IColonyManager.getInstance() returned null (MineColonies not ready yet)");
                return false;
            }
            getColonyByPosFromWorld = findMethod(managerClass, "getColonyByPosFromWorld");
            getIColony = findMethod(managerClass, "getIColony");
            isCoordinateInAnyColony = findMethod(managerClass, "isCoordinateInAnyColony");

            // At least one of the three lookups must exist for the bind to count, while the
            // citizen class below is optional.
            if (getColonyByPosFromWorld == null && getIColony == null && isCoordinateInAnyColony == null) {
                LOGGER.error("No usable MineColonies colony lookup method found on IColonyManager");
                return false;
            }

            try {
                citizenClass = Class.forName(CITIZEN_CLASS);
            } catch (ClassNotFoundException e) {
                LOGGER.warn("MineColonies citizen class not found: {}", CITIZEN_CLASS);
                citizenClass = null;
            }

            LanneNex.LOGGER.info(
                    "MineColonies bridge ready (byPos={}, iColony={}, anyColony={}, citizenClass={})",
                    getColonyByPosFromWorld != null,
                    getIColony != null,
                    isCoordinateInAnyColony != null,
                    citizenClass != null
            );
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.warn("Could not bind MineColonies IColonyManager yet: {}", e.toString());
            return false;
        }
    }

    /**
     * Returns the first public method with this name whose two parameters accept a ServerLevel and
     * a BlockPos. Other overloads are ignored, and among several matches, which one wins
     * depends on getMethods order.
     */
    private static Method findMethod(Class<?> type, String name) {
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != 2) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            // Because isAssignableFrom is used, a method whose first parameter is declared with a
            // broader type such as Level also matches.
            if (params[0].isAssignableFrom(ServerLevel.class) && params[1].isAssignableFrom(BlockPos.class)) {
                return method;
            }
        }
        return null;
    }
}
