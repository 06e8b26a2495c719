// Stand-in: a Bukkit entity's equipment, of the server stand-in in stubs/; only the boots are kept.
package org.bukkit.inventory;

public class EntityEquipment {

    private ItemStack boots;

    public ItemStack getBoots() {
        return boots;
    }

    public void setBoots(ItemStack boots) {
        this.boots = boots;
    }
}
