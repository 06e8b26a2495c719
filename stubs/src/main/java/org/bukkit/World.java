// Stand-in: a Bukkit world of the server stand-in in stubs/: blocks, light, entities and ray traces.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class World {

    private final String name;
    private final Map<String, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<GameRule<?>, Object> gameRules = new HashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Every block is AIR with light 15 until it is set.
     */
    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, key -> new Block(this, x, y, z));
    }

    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRule<T> rule) {
        return gameRules.containsKey(rule) ? (T) gameRules.get(rule) : rule.getDefaultValue();
    }

    public <T> boolean setGameRule(GameRule<T> rule, T newValue) {
        gameRules.put(rule, newValue);
        return true;
    }

    public int getMinHeight() {
        return -64;
    }

    /**
     * Host side: the live list of the entities that stand in this world.
     */
    public List<Entity> getEntities() {
        return entities;
    }

    /**
     * The first block on the ray that is not air, each block a full cube; fluids are passed through
     * for NEVER. Walks the ray from block to block.
     */
    public RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance,
                                         FluidCollisionMode fluidCollisionMode, boolean ignorePassableBlocks) {
        double[] origin = {start.getX(), start.getY(), start.getZ()};
        double[] unit = unit(direction);
        int[] cell = {start.getBlockX(), start.getBlockY(), start.getBlockZ()};
        // Ray distance at which the next block boundary is crossed on each axis, and between two
        double[] next = new double[3];
        double[] across = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            across[axis] = Math.abs(1.0D / unit[axis]);
            double boundary = unit[axis] > 0 ? cell[axis] + 1 : cell[axis];
            next[axis] = unit[axis] == 0 ? Double.POSITIVE_INFINITY : (boundary - origin[axis]) / unit[axis];
        }

        double distance = 0.0D;
        while (distance <= maxDistance) {
            Block block = getBlockAt(cell[0], cell[1], cell[2]);
            Material type = block.getType();
            boolean fluid = type == Material.WATER || type == Material.LAVA || type == Material.BUBBLE_COLUMN;
            if (type != Material.AIR && !(fluid && fluidCollisionMode == FluidCollisionMode.NEVER)) {
                return new RayTraceResult(pointAt(origin, unit, distance), block, null);
            }
            int axis = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            distance = next[axis];
            next[axis] += across[axis];
            cell[axis] += unit[axis] > 0 ? 1 : -1;
        }
        return null;
    }

    /**
     * The nearest entity of this world, among those the filter takes, whose box grown by raySize
     * the ray enters within maxDistance.
     */
    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance,
                                           double raySize, Predicate<Entity> filter) {
        double[] origin = {start.getX(), start.getY(), start.getZ()};
        double[] unit = unit(direction);
        Entity nearest = null;
        double nearestDistance = maxDistance;

        for (Entity entity : entities) {
            if (!filter.test(entity)) {
                continue;
            }
            BoundingBox box = entity.getBoundingBox();
            double[] min = {box.getMinX() - raySize, box.getMinY() - raySize, box.getMinZ() - raySize};
            double[] max = {box.getMaxX() + raySize, box.getMaxY() + raySize, box.getMaxZ() + raySize};
            double enter = 0.0D;
            double exit = maxDistance;
            for (int axis = 0; axis < 3; axis++) {
                double first = (min[axis] - origin[axis]) / unit[axis];
                double second = (max[axis] - origin[axis]) / unit[axis];
                enter = Math.max(enter, Math.min(first, second));
                exit = Math.min(exit, Math.max(first, second));
            }
            if (enter <= exit && enter <= nearestDistance) {
                nearest = entity;
                nearestDistance = enter;
            }
        }
        return nearest == null ? null : new RayTraceResult(pointAt(origin, unit, nearestDistance), null, nearest);
    }

    private static double[] unit(Vector direction) {
        double length = direction.length();
        return new double[] {direction.getX() / length, direction.getY() / length, direction.getZ() / length};
    }

    private static Vector pointAt(double[] origin, double[] unit, double distance) {
        return new Vector(origin[0] + unit[0] * distance, origin[1] + unit[1] * distance, origin[2] + unit[2] * distance);
    }
}
