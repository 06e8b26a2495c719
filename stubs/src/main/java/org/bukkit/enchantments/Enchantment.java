// Stand-in: the Bukkit enchantment that XFire reads, of the server stand-in in stubs/.
package org.bukkit.enchantments;

public final class Enchantment {

    public static final Enchantment SOUL_SPEED = new Enchantment();

    private Enchantment() {
    }
}
