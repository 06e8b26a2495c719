// Stand-in: the Bukkit materials that XFire and its runs use, with Minecraft's hardness values.
package org.bukkit;

public enum Material {
    AIR(false, 0.0F),
    STONE(true, 1.5F),
    BEDROCK(true, -1.0F),
    LADDER(false, 0.4F),
    WATER(false, 100.0F),
    LAVA(false, 100.0F),
    BUBBLE_COLUMN(false, 0.0F),
    SLIME_BLOCK(true, 0.0F),
    HONEY_BLOCK(true, 0.0F),
    ICE(true, 0.5F),
    PACKED_ICE(true, 0.5F),
    BLUE_ICE(true, 2.8F),
    SOUL_SAND(true, 0.5F),
    SOUL_SOIL(true, 0.5F),
    RESPAWN_ANCHOR(true, 50.0F),
    DIAMOND_ORE(true, 3.0F),
    DEEPSLATE_DIAMOND_ORE(true, 4.5F),
    ANCIENT_DEBRIS(true, 30.0F),
    FIREWORK_ROCKET(false, 0.0F);

    private final boolean solid;
    private final float hardness;

    Material(boolean solid, float hardness) {
        this.solid = solid;
        this.hardness = hardness;
    }

    public boolean isSolid() {
        return solid;
    }

    /**
     * Every material here is a block but the firework rocket, an item.
     */
    public boolean isBlock() {
        return this != FIREWORK_ROCKET;
    }

    public float getHardness() {
        return hardness;
    }
}
