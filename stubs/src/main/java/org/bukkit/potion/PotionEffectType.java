// Stand-in: the Bukkit potion effect types that XFire reads, of the server stand-in in stubs/.
package org.bukkit.potion;

public final class PotionEffectType {

    public static final PotionEffectType SPEED = new PotionEffectType();
    public static final PotionEffectType LEVITATION = new PotionEffectType();
    public static final PotionEffectType NIGHT_VISION = new PotionEffectType();

    private PotionEffectType() {
    }
}
