// Stand-in: a Bukkit player of the server stand-in in stubs/; keeps every message, title and kick.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends Entity implements CommandSender, OfflinePlayer {

    private static final double EYE_HEIGHT = 1.62D;

    private final String name;
    private final List<String> messages = new ArrayList<>();
    private final Map<PotionEffectType, PotionEffect> potionEffects = new HashMap<>();
    private final EntityEquipment equipment = new EntityEquipment();
    private boolean online;
    private boolean playedBefore;
    private boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean gliding;
    private boolean swimming;
    private boolean sneaking;
    private boolean sprinting;
    private boolean allowFlight;
    private boolean handRaised;
    private float fallDistance;

    /**
     * The id is derived from the name, as on a server in offline mode.
     */
    public Player(String name) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), 0.6D, 1.8D);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    /**
     * Host side: online counts as having played before.
     */
    public void setOnline(boolean online) {
        this.online = online;
        playedBefore |= online;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /**
     * Ops hold every permission, other players none.
     */
    @Override
    public boolean hasPermission(String permission) {
        // Bukkit instead checks each permission's default and any attachments, so non-ops there
        // still hold default permissions.
        return op;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    /**
     * Title and subtitle join the chat list; Bukkit shows them on screen instead.
     */
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        messages.add(title);
        messages.add(subtitle);
    }

    /**
     * Host side: every message, title and kick reason the player got.
     */
    public List<String> getMessages() {
        return messages;
    }

    /**
     * The player goes offline, then PlayerQuitEvent.
     */
    public void kickPlayer(String reason) {
        // No PlayerKickEvent is called first, unlike Bukkit, where cancelling that event keeps the
        // player online.
        messages.add(reason);
        setOnline(false);
        getWorld().getEntities().remove(this);
        Bukkit.getServer().getPluginManager().callEvent(new PlayerQuitEvent(this));
    }

    /**
     * PlayerTeleportEvent first, as a server does.
     */
    @Override
    public boolean teleport(Location to) {
        // The event's cancelled state is never read here; in Bukkit a cancelled teleport event
        // makes teleport return false.
        Bukkit.getServer().getPluginManager().callEvent(new PlayerTeleportEvent(this));
        return super.teleport(to);
    }

    /**
     * Eye height stays 1.62 when sneaking, swimming or gliding, unlike a server, where it follows
     * the pose.
     */
    public Location getEyeLocation() {
        return getLocation().add(0.0D, EYE_HEIGHT, 0.0D);
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isGliding() {
        return gliding;
    }

    public void setGliding(boolean gliding) {
        this.gliding = gliding;
    }

    public boolean isSwimming() {
        return swimming;
    }

    public void setSwimming(boolean swimming) {
        this.swimming = swimming;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean getAllowFlight() {
        return allowFlight;
    }

    public void setAllowFlight(boolean allowFlight) {
        this.allowFlight = allowFlight;
    }

    public float getFallDistance() {
        return fallDistance;
    }

    public void setFallDistance(float fallDistance) {
        this.fallDistance = fallDistance;
    }

    public boolean isHandRaised() {
        return handRaised;
    }

    /**
     * Host side: the player is using an item, such as eating or drawing a bow.
     */
    public void setHandRaised(boolean handRaised) {
        this.handRaised = handRaised;
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return potionEffects.containsKey(type);
    }

    public PotionEffect getPotionEffect(PotionEffectType type) {
        return potionEffects.get(type);
    }

    public boolean addPotionEffect(PotionEffect effect) {
        potionEffects.put(effect.getType(), effect);
        return true;
    }

    public EntityEquipment getEquipment() {
        return equipment;
    }
}
