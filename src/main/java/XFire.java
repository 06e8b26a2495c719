/*
 * Watches player events on a Bukkit server for movement, combat, building and mining cheats, and
 * for most hits freezes the player for a set number of seconds. Each handler reads and writes
 * per-player maps keyed by UUID. Most checks raise a per-check violation level that a
 * once-a-second task lowers by one, so only repeated suspicious events reach a threshold.
 * throttleViolation allows each check at most one punishment per cooldown. freezeAndTeleport then
 * adds to a cumulative count that ends in a name ban at six, moves the player onto solid ground
 * when needed and stores a freeze deadline that onPlayerMove and the other handlers enforce.
 */
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.GameMode;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerRiptideEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.vehicle.VehicleMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Acts as both the plugin entry point and the only listener; every counter, freeze and bypass
 * lives in plain HashMaps touched from event handlers and synchronous tasks, so all of it is lost
 * when the plugin is reloaded.
 */
public final class XFire extends JavaPlugin implements Listener {

    /**
     * Number of ore breaks in near darkness without night vision; the five-minute task clears it,
     * so the warning at 10 must be reached within one such window.
     */
    private final Map<UUID, Integer> fullbrightVls = new HashMap<>();
    /**
     * Players exempt from the automatic checks and from freezeAndTeleport; only the bypass command
     * changes it, and it is never written to disk.
     */
    private final Set<UUID> bypassList = new HashSet<>();
    /**
     * Freeze deadline in epoch milliseconds; an expired entry stays here until the player's next
     * move removes it, which is when the end-of-freeze message is sent.
     */
    private final Map<UUID, Long> frozenPlayers = new HashMap<>();

    /**
     * Violation levels below this line rise by one per suspicious event; those listed in the
     * per-second task also fall by one each second.
     */
    private final Map<UUID, Integer> aimbotVls = new HashMap<>();
    private final Map<UUID, Integer> elytraVls = new HashMap<>();
    /**
     * Times of the last firework right-click and riptide; handleElytra allows free climbing and
     * speed for 1.2 s after either.
     */
    private final Map<UUID, Long> lastFireworkBoost = new HashMap<>();
    private final Map<UUID, Long> lastRiptideBoost = new HashMap<>();
    private final Map<UUID, Integer> flyVls = new HashMap<>();
    private final Map<UUID, Integer> jesusVls = new HashMap<>();
    /**
     * Events per player since the last clear by the per-second task, so thresholds on these are
     * rates per second.
     */
    private final Map<UUID, Integer> interactCounter = new HashMap<>();
    private final Map<UUID, Integer> attackCounter = new HashMap<>();
    private final Map<UUID, Long> lastBlockPlace = new HashMap<>();
    private final Map<UUID, Long> lastBlockBreak = new HashMap<>();
    private final Map<UUID, Long> lastBowShot = new HashMap<>();
    /**
     * Attacker yaw at the previous counted hit, used to measure how far the view swung between
     * hits.
     */
    private final Map<UUID, Float> lastYawMap = new HashMap<>();
    private final Map<UUID, Integer> diamondMinedCount = new HashMap<>();
    private final Map<UUID, Integer> oreRouteViolations = new HashMap<>();
    /**
     * Death time, read once by onPlayerRespawn to time the respawn.
     */
    private final Map<UUID, Long> deathTimes = new HashMap<>();
    private final Map<UUID, Integer> antiAfkVls = new HashMap<>();
    /**
     * Block column where the anti-AFK count started; moving to another column resets both it and
     * the count.
     */
    private final Map<UUID, Location> lastStaticLoc = new HashMap<>();
    private final Map<UUID, Double> lastGlideY = new HashMap<>();
    /**
     * Per player, per check name: when throttleViolation last let a punishment through.
     */
    private final Map<UUID, Map<String, Long>> lastViolationTime = new HashMap<>();
    private final Map<UUID, Integer> jetpackVls = new HashMap<>();
    /**
     * Vertical velocity from the last unflagged move, to spot a sudden upward impulse in the air.
     */
    private final Map<UUID, Double> lastVerticalVelocity = new HashMap<>();
    private final Map<UUID, Long> lastAirJumpImpulse = new HashMap<>();
    /**
     * Until this time onPlayerMove ignores the player's moves completely, so a teleport is not
     * judged as a huge jump.
     */
    private final Map<UUID, Long> movementGraceUntil = new HashMap<>();
    /**
     * Y at which the current airtime began; handleNoFall compares it with the landing Y.
     */
    private final Map<UUID, Double> airStartY = new HashMap<>();
    private final Map<UUID, Integer> noFallVls = new HashMap<>();
    private final Map<UUID, Integer> airPlaceVls = new HashMap<>();
    private final Map<UUID, Integer> noSlowVls = new HashMap<>();
    /**
     * Start time and summed horizontal distance of the current one-second timer window.
     */
    private final Map<UUID, Long> timerWindowStart = new HashMap<>();
    private final Map<UUID, Double> timerWindowDistance = new HashMap<>();
    private final Map<UUID, Integer> timerVls = new HashMap<>();

    /**
     * Cumulative automatic punishments; not in the per-second decay and not cleared on quit, so it
     * carries across sessions until resetviolations or a slow single-step decay in
     * freezeAndTeleport.
     */
    private final Map<UUID, Integer> totalViolationCount = new HashMap<>();
    private final Map<UUID, Long> lastTotalViolationTime = new HashMap<>();

    /**
     * Reach limits from the eye to the target's hitbox; the combat check adds another 0.2 of slack
     * on top.
     */
    private static final double SURVIVAL_REACH = 3.25;
    private static final double CREATIVE_REACH = 5.0;
    /**
     * Length of the block-break line of sight, also the upper cap for the attack entity ray.
     */
    private static final double MAX_BLOCK_BREAK_RAY = 6.0;
    /**
     * Two hard-block breaks closer together than this are rejected.
     */
    private static final long IMPOSSIBLE_BREAK_MS = 45L;
    private static final long FIREWORK_GRACE_MS = 1_200L;
    private static final long RIPTIDE_GRACE_MS = 1_200L;
    /**
     * Upward velocity that counts as climbing while gliding without a boost.
     */
    private static final double ELYTRA_SUSPICIOUS_UPWARD_VELOCITY = 0.16D;
    /**
     * A vertical change within plus or minus this much per move counts as neither rising nor
     * falling for the hover test.
     */
    private static final double AIR_STALL_VERTICAL_TOLERANCE = 0.08D;
    /**
     * Base horizontal distance per move before sneak, potion and surface adjustments; walking on
     * ground uses 0.30 instead.
     */
    private static final double BASE_GROUNDED_HORIZONTAL = 0.38D;
    private static final double BASE_AIR_HORIZONTAL = 0.50D;

    /**
     * Six automatic punishments close enough together lead to a ban; a new one arriving ten or
     * more minutes after the last first removes one.
     */
    private static final int BAN_THRESHOLD = 6;
    private static final long TOTAL_VIOLATION_DECAY_MS = 600_000L;

    @Override
    public void onEnable() {
        // The plugin instance is both listener and command executor.
        getServer().getPluginManager().registerEvents(this, this);

        // getCommand returns null when the command is not declared in the plugin description, so
        // registration is skipped instead of failing.
        if (getCommand("xfire") != null) {
            getCommand("xfire").setExecutor(this);
        }

        // Every second: reset per-second counters and let violation levels cool down
        new BukkitRunnable() {
            @Override
            public void run() {
                interactCounter.clear();
                attackCounter.clear();
                // jetpackVls and timerVls are not decayed here; they drop only through their own
                // resets on landing or after a clean window.
                decayMap(flyVls);
                decayMap(jesusVls);
                decayMap(aimbotVls);
                decayMap(elytraVls);
                decayMap(antiAfkVls);
                decayMap(oreRouteViolations);
                decayMap(noSlowVls);
                decayMap(noFallVls);
                decayMap(airPlaceVls);
            }
        }.runTaskTimer(this, 20L, 20L);

        // Every five minutes: reset the mining heuristics
        new BukkitRunnable() {
            @Override
            public void run() {
                // At 20 ticks a second, 6000 ticks is five minutes, with the first clear at
                // start-up; the X-ray count of 15 and the fullbright count of 10 must be reached
                // within one window.
                diamondMinedCount.clear();
                fullbrightVls.clear();
            }
        }.runTaskTimer(this, 0L, 6_000L);

        getLogger().info("XFIRE Anti-Cheat V1.5 başarıyla aktif edildi! (Kestrel Labs)");
    }

    /**
     * Lowers every level by one with a floor of zero, then drops zero entries so the map holds
     * only positive levels; for example {a=3, b=1} becomes {a=2}.
     */
    private void decayMap(Map<UUID, Integer> map) {
        map.replaceAll((uuid, value) -> Math.max(0, value - 1));
        map.entrySet().removeIf(entry -> entry.getValue() <= 0);
    }

    private boolean isBypassed(Player player) {
        return bypassList.contains(player.getUniqueId());
    }

    /**
     * True only while the stored deadline lies ahead; an expired entry gives false but is left in
     * the map.
     */
    private boolean isTemporarilyFrozen(UUID uuid) {
        Long until = frozenPlayers.get(uuid);
        if (until != null && System.currentTimeMillis() < until) {
            return true;
        }

        return false;
    }

    /**
     * Logs a warning to the console, then sends the colour-coded chat line to each online operator
     * or holder of xfire.admin.
     */
    public void notifyAdmins(Player offender, String cheatName, String reason) {
        String consoleMessage = "[XFIRE-LOG] " + offender.getName() + " -> " + cheatName + " (" + reason + ")";
        String chatMessage = "§c§l[XFIRE ALERT] §e" + offender.getName() + " §7adlı oyuncu §c" + cheatName + " §7kullandı! §8(" + reason + ")";

        getLogger().warning(consoleMessage);

        for (Player online : Bukkit.getOnlinePlayers()) {
            if (online.isOp() || online.hasPermission("xfire.admin")) {
                online.sendMessage(chatMessage);
            }
        }
    }

    /**
     * Only shows the six-line notice; the freeze itself is stored by the caller.
     */
    public void sendViolationMessage(Player player, String cheatType, String detail, int seconds) {
        player.sendMessage("§8§m--------------------------------------------------");
        player.sendMessage("§c§l[XFIRE AC - İHLAL DETAYI]");
        player.sendMessage("§eAnormal hareket veya işlem tespit edildi!");
        player.sendMessage("§fSebep: §c" + detail + " (" + cheatType + ")");
        player.sendMessage("§fCezanız: §e" + seconds + " Saniye Dondurulma");
        player.sendMessage("§8§m--------------------------------------------------");
    }

    // Returns true at most once per cooldown for the given player and cheat type
    private boolean throttleViolation(Player player, String cheatType, long cooldownMillis) {
        // The time is recorded only when a punishment is allowed, so calls inside the cooldown do
        // not extend it; with no record the last time is 0 and the first call passes. Example with
        // 500 ms: allowed at 1000, refused at 1400, allowed at 1500.
        UUID uuid = player.getUniqueId();
        long now = System.currentTimeMillis();
        Map<String, Long> cheatMap = lastViolationTime.computeIfAbsent(uuid, ignored -> new HashMap<>());
        long lastTime = cheatMap.getOrDefault(cheatType, 0L);

        if (now - lastTime < cooldownMillis) {
            return false;
        }

        cheatMap.put(cheatType, now);
        return true;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // A freeze does not survive leaving and rejoining, and movement tracking starts fresh; the
        // cumulative violation count is kept.
        frozenPlayers.remove(uuid);
        lastGlideY.remove(uuid);
        lastYawMap.remove(uuid);
        jetpackVls.remove(uuid);
        lastVerticalVelocity.remove(uuid);
        lastAirJumpImpulse.remove(uuid);
        movementGraceUntil.remove(uuid);
        airStartY.remove(uuid);
        noFallVls.remove(uuid);
        airPlaceVls.remove(uuid);
        lastViolationTime.remove(uuid);
        noSlowVls.remove(uuid);
        timerWindowStart.remove(uuid);
        timerWindowDistance.remove(uuid);
        timerVls.remove(uuid);

        player.sendMessage("§8§m--------------------------------------------------");
        player.sendMessage(" §c§l[XFIRE AC]: §fBu sunucu XFIRE Anti-Cheat projesi");
        player.sendMessage(" §fadında §eKestrel Labs §ftarafından korunmaktadır.");
        player.sendMessage(" §aİyi oyunlar, §b" + player.getName() + "§a!");
        player.sendMessage("§8§m--------------------------------------------------");
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Drops nearly all per-player state; the bypass entry and the cumulative violation count
        // and its timestamp are deliberately left in place.
        UUID uuid = event.getPlayer().getUniqueId();

        frozenPlayers.remove(uuid);
        flyVls.remove(uuid);
        jesusVls.remove(uuid);
        diamondMinedCount.remove(uuid);
        oreRouteViolations.remove(uuid);
        lastYawMap.remove(uuid);
        lastBlockBreak.remove(uuid);
        lastBlockPlace.remove(uuid);
        lastBowShot.remove(uuid);
        interactCounter.remove(uuid);
        attackCounter.remove(uuid);
        fullbrightVls.remove(uuid);
        aimbotVls.remove(uuid);
        elytraVls.remove(uuid);
        lastFireworkBoost.remove(uuid);
        lastRiptideBoost.remove(uuid);
        deathTimes.remove(uuid);
        antiAfkVls.remove(uuid);
        lastStaticLoc.remove(uuid);
        lastGlideY.remove(uuid);
        lastViolationTime.remove(uuid);
        jetpackVls.remove(uuid);
        lastVerticalVelocity.remove(uuid);
        lastAirJumpImpulse.remove(uuid);
        movementGraceUntil.remove(uuid);
        airStartY.remove(uuid);
        noFallVls.remove(uuid);
        airPlaceVls.remove(uuid);
        noSlowVls.remove(uuid);
        timerWindowStart.remove(uuid);
        timerWindowDistance.remove(uuid);
        timerVls.remove(uuid);
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        // Recorded even for bypassed players; onPlayerRespawn clears it either way.
        deathTimes.put(event.getEntity().getUniqueId(), System.currentTimeMillis());
    }

    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();

        // Bypassed players have their death time discarded so it cannot be read on a later
        // respawn.
        if (isBypassed(player)) {
            deathTimes.remove(player.getUniqueId());
            return;
        }

        UUID uuid = player.getUniqueId();
        long deadTime = deathTimes.getOrDefault(uuid, 0L);
        long diff = System.currentTimeMillis() - deadTime;

        // A respawn less than 150 ms after death is flagged, unless the world respawns players at
        // once. Without a recorded death the gap is huge and nothing happens.
        if (diff > 0L && diff < 150L
                && !Boolean.TRUE.equals(player.getWorld().getGameRuleValue(GameRule.DO_IMMEDIATE_RESPAWN))) {
            // Run five ticks later so the freeze and safe-block teleport apply after the player
            // has been placed at the respawn point.
            Bukkit.getScheduler().runTaskLater(this, () -> {
                freezeAndTeleport(player, 15, "AutoRespawn", "İnsanüstü Yeniden Doğma Hızı (" + diff + "ms)", true);
            }, 5L);
        }

        // Each death is judged at most once.
        deathTimes.remove(uuid);
    }

    @EventHandler
    public void onVehicleMove(VehicleMoveEvent event) {
        // Only boats driven by a player, taken as the first passenger, are checked.
        if (!(event.getVehicle() instanceof Boat)) {
            return;
        }

        if (event.getVehicle().getPassengers().isEmpty()) {
            return;
        }

        if (!(event.getVehicle().getPassengers().get(0) instanceof Player)) {
            return;
        }

        Player driver = (Player) event.getVehicle().getPassengers().get(0);
        if (isBypassed(driver) || isTemporarilyFrozen(driver.getUniqueId())) {
            return;
        }

        Location loc = event.getVehicle().getLocation();
        // Sampling 0.15 below the boat finds the block it rests on, so a boat on water or land has
        // a non-air block there.
        Block under = loc.clone().add(0, -0.15, 0).getBlock();
        Block current = loc.getBlock();

        // The boat is flying only when both its own block and the block 0.15 below are plain AIR
        // and it is not falling.
        if (under.getType() == Material.AIR && current.getType() == Material.AIR
                && loc.getY() >= event.getFrom().getY()) {
            // The boat is pushed back on every matching move, even when the freeze below is
            // throttled.
            event.getVehicle().teleport(event.getFrom());
            if (throttleViolation(driver, "BoatFly", 500L)) {
                freezeAndTeleport(driver, 10, "BoatFly", "Tekne ile Uçma", false);
            }
        }
    }

    @EventHandler
    public void onPlayerRiptide(PlayerRiptideEvent event) {
        // Read by handleElytra to excuse the speed burst of a riptide.
        lastRiptideBoost.put(event.getPlayer().getUniqueId(), System.currentTimeMillis());
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        Location from = event.getFrom();
        Location to = event.getTo();

        // Without a destination there is no move to judge.
        if (to == null) {
            return;
        }

        long now = System.currentTimeMillis();
        // During the grace window every check is skipped, the freeze pin included.
        long graceUntil = movementGraceUntil.getOrDefault(uuid, 0L);
        if (now < graceUntil) {
            return;
        }
        // Removing the expired grace keeps the map small; a later teleport sets a new one.
        movementGraceUntil.remove(uuid);

        // World changes and large jumps are treated like teleports
        if (from.getWorld() != to.getWorld() || from.distanceSquared(to) > 9.0D) {
            // A squared distance above 9 means more than 3 blocks in one move, which is reset and
            // given a 300 ms grace rather than judged.
            resetMovementVl(uuid);
            movementGraceUntil.put(uuid, now + 300L);
            return;
        }

        // Vanilla pitch stays within -90 to 90; the 0.5 slack allows rounding, and anything beyond
        // is reverted and punished.
        if (Math.abs(to.getPitch()) > 90.5F) {
            event.setTo(from);
            if (throttleViolation(player, "InvalidPitch", 1000L)) {
                freezeAndTeleport(player, 10, "InvalidPitch", "Geçersiz Bakış Açısı Paketi", false);
            }
            return;
        }

        // Only a change of position is undone, so a frozen player can still look around.
        if (isTemporarilyFrozen(uuid)) {
            if (!samePosition(from, to)) {
                event.setTo(from);
            }
            return;
        }

        // The entry is expired here, so this is the first move after the freeze ended.
        if (frozenPlayers.containsKey(uuid)) {
            frozenPlayers.remove(uuid);
            player.sendMessage("§a[XFIRE] Dondurma süreniz bitti. Kurallara uyduğunuz için teşekkürler.");
        }

        // Bypass is checked after the freeze handling, so an admin freeze still pins a bypassed
        // player.
        if (isBypassed(player)) {
            return;
        }

        // Anti-AFK runs before the unchanged-position return because it counts moves that only
        // rotate.
        updateAntiAfk(player, from, to);

        if (from.getX() == to.getX() && from.getY() == to.getY() && from.getZ() == to.getZ()) {
            return;
        }

        // Gliding players get only the elytra check.
        if (player.isGliding()) {
            handleElytra(player, from, to);
            return;
        }

        // Order matters: a flagged jetpack move skips everything after it; NoFall then always
        // runs; a fast climb or a Jesus punishment skips fly, speed and timer. Players allowed to
        // fly or riding anything skip all of these and have their levels cleared.
        if (!player.getAllowFlight() && !player.isInsideVehicle()) {
            if (handleJetpack(player, from, to)) {
                return;
            }
            handleNoFall(player, from, to);
            if (handleFastClimb(player, from, to)) {
                return;
            }
            if (handleJesus(player, from, to)) {
                return;
            }
            handleFlyAndSpeed(player, from, to);
            handleTimerCheck(player, from, to);
        } else {
            resetMovementVl(uuid);
        }
    }

    /**
     * Compares coordinates only; yaw and pitch are ignored.
     */
    private boolean samePosition(Location from, Location to) {
        return from.getX() == to.getX()
                && from.getY() == to.getY()
                && from.getZ() == to.getZ();
    }

    /**
     * Counts moves in which the player stays in the anchor's X/Z block column yet turns the view.
     * At 20 rotating moves a second and one point of decay a second the count gains 19 a second,
     * so 300 takes about 16 seconds.
     */
    private void updateAntiAfk(Player player, Location from, Location to) {
        UUID uuid = player.getUniqueId();
        Location lastLoc = lastStaticLoc.computeIfAbsent(uuid, key -> from.clone());

        // Height is ignored, so jumping or falling in place still counts as the same spot.
        boolean sameBlock = lastLoc.getBlockX() == from.getBlockX()
                && lastLoc.getBlockZ() == from.getBlockZ();
        boolean rotated = Math.abs(from.getYaw() - to.getYaw()) > 0.01F
                || Math.abs(from.getPitch() - to.getPitch()) > 0.01F;

        if (sameBlock && rotated) {
            int vl = antiAfkVls.getOrDefault(uuid, 0) + 1;
            antiAfkVls.put(uuid, vl);

            if (vl >= 300 && throttleViolation(player, "AntiAFK / Bot", 2500L)) {
                freezeAndTeleport(player, 30, "AntiAFK / Bot", "Anormal Sabit Dönüş", true);
                // Set to zero instead of removed; the next decay pass drops the entry.
                antiAfkVls.put(uuid, 0);
            }
        } else if (!sameBlock) {
            // Leaving the column clears the count and re-anchors at the destination; staying
            // without turning leaves the count unchanged.
            antiAfkVls.remove(uuid);
            lastStaticLoc.put(uuid, to.clone());
        }
    }

    /**
     * Returns true for any flagged move, even below the threshold, so onPlayerMove skips the
     * remaining checks for it.
     */
    private boolean handleJetpack(Player player, Location from, Location to) {
        UUID uuid = player.getUniqueId();

        // Modes and effects that legitimately move players upward in the air clear the jetpack
        // state.
        if (player.getGameMode() == GameMode.CREATIVE
                || player.getGameMode() == GameMode.SPECTATOR
                || player.isGliding()
                || player.isSwimming()
                || player.isInsideVehicle()
                || player.hasPotionEffect(PotionEffectType.LEVITATION)) {
            jetpackVls.remove(uuid);
            lastVerticalVelocity.remove(uuid);
            lastAirJumpImpulse.remove(uuid);
            return false;
        }

        // Ground means a solid block 0.08 below the feet.
        boolean fromGround = isStandingOnSolid(from);
        boolean toGround = isStandingOnSolid(to);
        double velocityY = player.getVelocity().getY();
        // With no stored value the current velocity is used, so the first airborne sample can
        // never satisfy both the above-0.28 and below-0.12 conditions.
        double previousVelocityY = lastVerticalVelocity.getOrDefault(uuid, velocityY);
        double horizontal = Math.hypot(to.getX() - from.getX(), to.getZ() - from.getZ());
        long now = System.currentTimeMillis();
        long lastImpulse = lastAirJumpImpulse.getOrDefault(uuid, 0L);

        // A fresh upward impulse in mid-air: velocity was below 0.12 on the last unflagged move
        // and is now above 0.28, with no flagged impulse in the past 120 ms.
        boolean repeatedAirJump = !fromGround && !toGround
                && velocityY > 0.28D
                && previousVelocityY < 0.12D
                && (now - lastImpulse) > 120L;

        // A boost that moves more than 0.85 blocks sideways and 0.10 up in one move while both
        // ends are off the ground.
        boolean forwardJetpackImpulse = !fromGround && !toGround
                && horizontal > 0.85D
                && velocityY > 0.25D
                && (to.getY() - from.getY()) > 0.10D
                && (now - lastImpulse) > 120L;

        if (repeatedAirJump || forwardJetpackImpulse) {
            // Stamping every flagged move means impulses less than 120 ms apart count once.
            lastAirJumpImpulse.put(uuid, now);
            int vl = jetpackVls.getOrDefault(uuid, 0) + 1;
            jetpackVls.put(uuid, vl);

            // The count is only cleared on landing and not by the per-second task, so this fires
            // on the second flagged impulse within one airtime.
            if (vl >= 2 && throttleViolation(player, "Jetpack", 900L)) {
                // Horizontal motion is removed and any upward speed is cut to zero, while a
                // downward speed is kept.
                player.setVelocity(new Vector(0, Math.min(0.0D, velocityY), 0));
                setBackAndFreeze(player, from, "Jetpack / AirJump", "Havada tekrarlanan zıplama impulslu hareket", 20);
                jetpackVls.remove(uuid);
                lastVerticalVelocity.remove(uuid);
                return true;
            }
            return true;
        }

        if (toGround) {
            jetpackVls.remove(uuid);
        }

        // Only unflagged moves store the velocity, so after a flagged impulse the next comparison
        // still uses the value from before it.
        lastVerticalVelocity.put(uuid, velocityY);
        return false;
    }

    private boolean isStandingOnSolid(Location loc) {
        Block below = loc.clone().add(0, -0.08D, 0).getBlock();
        return below.getType().isSolid();
    }

    private void handleElytra(Player player, Location from, Location to) {
        UUID uuid = player.getUniqueId();
        long now = System.currentTimeMillis();
        double deltaY = to.getY() - from.getY();
        double horizontal = Math.hypot(to.getX() - from.getX(), to.getZ() - from.getZ());
        double velocityY = player.getVelocity().getY();
        long lastFw = lastFireworkBoost.getOrDefault(uuid, 0L);
        long lastRip = lastRiptideBoost.getOrDefault(uuid, 0L);
        // Within 1.2 s of a firework right-click or a riptide, climbing and fast gliding are
        // allowed.
        boolean boostGrace = (now - lastFw <= FIREWORK_GRACE_MS) || (now - lastRip <= RIPTIDE_GRACE_MS);

        lastFireworkBoost.putIfAbsent(uuid, 0L);
        lastRiptideBoost.putIfAbsent(uuid, 0L);
        lastGlideY.put(uuid, to.getY());

        // Climbing while upward velocity exceeds 0.16 without a recent boost.
        boolean suspiciousClimb = !boostGrace
                && deltaY > 0.0D
                && velocityY > ELYTRA_SUSPICIOUS_UPWARD_VELOCITY;

        // More than 3.35 blocks sideways in one move while not descending by more than 0.05.
        boolean suspiciousHorizontal = !boostGrace
                && horizontal > 3.35D
                && deltaY > -0.05D;

        if (suspiciousClimb || suspiciousHorizontal) {
            int vl = elytraVls.getOrDefault(uuid, 0) + 1;
            elytraVls.put(uuid, vl);

            // Six points are needed; each clean move and each second removes one.
            if (vl >= 6 && throttleViolation(player, "ElytraFly", 1500L)) {
                // Gliding is stopped and the freeze forces a safe block, so the player does not
                // stay mid-air.
                player.setGliding(false);
                freezeAndTeleport(player, 30, "ElytraFly", "Boost olmadan sürdürülen irtifa/hız manipülasyonu", true);
                elytraVls.put(uuid, 0);
            }
        } else {
            int vl = elytraVls.getOrDefault(uuid, 0);
            if (vl > 0) {
                elytraVls.put(uuid, vl - 1);
            }
        }

        // A descent of more than 0.12 in one move, or the end of gliding, clears all elytra
        // suspicion.
        if (deltaY < -0.12D || !player.isGliding()) {
            elytraVls.remove(uuid);
        }
    }

    /**
     * Also clears movementGraceUntil, so callers that want a grace period must store it after
     * calling this.
     */
    private void resetMovementVl(UUID uuid) {
        flyVls.remove(uuid);
        jesusVls.remove(uuid);
        elytraVls.remove(uuid);
        jetpackVls.remove(uuid);
        lastVerticalVelocity.remove(uuid);
        lastAirJumpImpulse.remove(uuid);
        movementGraceUntil.remove(uuid);
        airStartY.remove(uuid);
        noFallVls.remove(uuid);
        airPlaceVls.remove(uuid);
        lastGlideY.remove(uuid);
        noSlowVls.remove(uuid);
        timerWindowStart.remove(uuid);
        timerWindowDistance.remove(uuid);
        timerVls.remove(uuid);
    }

    @EventHandler
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        // Also fires for the plugin's own set-back and safe-block teleports, which therefore start
        // a grace window too.
        UUID uuid = event.getPlayer().getUniqueId();
        resetMovementVl(uuid);
        // Stored after the reset, which would otherwise erase it.
        movementGraceUntil.put(uuid, System.currentTimeMillis() + 300L);
    }

    /**
     * Tracks the starting height of each airtime and, on landing, compares the drop with the
     * server's fall distance.
     */
    private void handleNoFall(Player player, Location from, Location to) {
        UUID uuid = player.getUniqueId();
        boolean fromGround = isStandingOnSolid(from);
        boolean toGround = isStandingOnSolid(to);

        // Climbing resets the fall, so a drop is measured from where the climb ends.
        if (isClimbable(to.getBlock())) {
            airStartY.remove(uuid);
            return;
        }

        // Leaving the ground starts a new airtime from the previous height.
        if (fromGround && !toGround) {
            airStartY.put(uuid, from.getY());
            return;
        }

        // Also starts tracking when a player is first seen already in the air, such as after a
        // reset.
        if (!toGround) {
            airStartY.putIfAbsent(uuid, from.getY());
            return;
        }

        // Landing consumes the stored start, so each airtime is judged once.
        Double startY = airStartY.remove(uuid);
        if (startY == null) {
            return;
        }

        // Example: leaving the ground at Y 70 and landing at 64 gives a drop of 6, which is
        // suspicious when the server records a fall distance below 2 and the landing block is not
        // water.
        double drop = startY - to.getY();
        boolean suspicious = drop > 4.0D
                && player.getFallDistance() < 2.0F
                && !player.isGliding()
                && !player.isSwimming()
                && to.getBlock().getType() != Material.WATER;

        if (suspicious) {
            int vl = noFallVls.getOrDefault(uuid, 0) + 1;
            noFallVls.put(uuid, vl);

            // A clean landing clears the count, so two suspicious landings in a row are needed.
            if (vl >= 2 && throttleViolation(player, "NoFall", 1200L)) {
                freezeAndTeleport(player, 10, "NoFall", "Düşüş hasarını yok sayma", true);
                noFallVls.remove(uuid);
            }
        } else {
            noFallVls.remove(uuid);
        }
    }

    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getEntity();
        if (event.getCause() != EntityDamageEvent.DamageCause.FALL) {
            return;
        }

        if (!event.isCancelled() && player.getFallDistance() >= 4.0F) {
            return;
        }
    }

    /**
     * Returns true for any over-fast climb, even when throttled, so the remaining checks skip that
     * move.
     */
    private boolean handleFastClimb(Player player, Location from, Location to) {
        if (!isClimbable(to.getBlock())) {
            return false;
        }

        double deltaY = to.getY() - from.getY();
        // A rise above 0.42 in one move while in a climbable block is treated as too fast.
        if (deltaY > 0.42D) {
            if (throttleViolation(player, "FastLadder", 700L)) {
                setBackAndFreeze(player, from, "FastLadder", "Anormal Tırmanma Hızı", 10);
            }
            return true;
        }

        return false;
    }

    /**
     * Matches by material name, so every material whose name contains one of these words counts,
     * for example VINE and TWISTING_VINES.
     */
    private boolean isClimbable(Block block) {
        String type = block.getType().name();
        return type.contains("VINE") || type.contains("LADDER") || type.contains("SCAFFOLDING");
    }

    /**
     * The teleport back also triggers onPlayerTeleport's reset and grace; freezeAndTeleport may
     * still move the player again if the spot is unsafe.
     */
    private void setBackAndFreeze(Player player, Location from, String cheat, String reason, int seconds) {
        player.teleport(from);
        freezeAndTeleport(player, seconds, cheat, reason, false);
    }

    /**
     * Returns true only when a punishment is issued; suspicious moves below the threshold still
     * let the fly and speed checks run.
     */
    private boolean handleJesus(Player player, Location from, Location to) {
        UUID uuid = player.getUniqueId();
        Block below = to.clone().add(0, -0.15D, 0).getBlock();
        boolean feetInWater = to.getBlock().getType() == Material.WATER
                || to.getBlock().getType() == Material.BUBBLE_COLUMN;
        // Standing on water means the feet are in air, water or a bubble column and the block 0.15
        // below is water.
        boolean isOnWater = (to.getBlock().getType() == Material.AIR || feetInWater)
                && below.getType() == Material.WATER;
        // Uses the current location rather than the destination; any solid block in the
        // surrounding 3x3x3 excuses the move.
        boolean nearLand = isNearSolid(player.getLocation());

        if (isOnWater && !player.isSwimming() && !player.isGliding()
                && Math.abs(to.getY() - from.getY()) < 0.015D
                && !nearLand) {
            int vl = jesusVls.getOrDefault(uuid, 0) + 1;
            jesusVls.put(uuid, vl);

            // Eight level moves in a row are needed, since any other move clears the count.
            if (vl >= 8 && throttleViolation(player, "Jesus", 1200L)) {
                freezeAndTeleport(player, 10, "Jesus", "Suda Yürüme", true);
                jesusVls.put(uuid, 0);
                return true;
            }
        } else {
            jesusVls.remove(uuid);
        }

        return false;
    }

    /**
     * Runs three tests on one move: hovering, a per-move speed limit, and moving too fast while
     * using an item.
     */
    private void handleFlyAndSpeed(Player player, Location from, Location to) {
        UUID uuid = player.getUniqueId();
        Block blockBelow = to.clone().add(0, -0.15D, 0).getBlock();
        Material belowType = blockBelow.getType();
        boolean climbing = isClimbable(to.getBlock());

        double dy = to.getY() - from.getY();
        double horizontal = Math.hypot(to.getX() - from.getX(), to.getZ() - from.getZ());
        // Example: a rise of 0.05 with zero vertical velocity and no fall distance counts as
        // neither falling nor rising, so over air it is a hover candidate.
        boolean falling = player.getFallDistance() > 0.0F || dy < -AIR_STALL_VERTICAL_TOLERANCE;
        boolean rising = dy > AIR_STALL_VERTICAL_TOLERANCE || player.getVelocity().getY() > 0.04D;
        boolean specialBlock = belowType == Material.SLIME_BLOCK
                || belowType == Material.HONEY_BLOCK
                || belowType == Material.BUBBLE_COLUMN
                || belowType == Material.ICE
                || belowType == Material.PACKED_ICE
                || belowType == Material.BLUE_ICE;
        // Sneaking beside a solid block can hold a player at an edge over air.
        boolean sneakingOnEdge = player.isSneaking() && isNearSolid(player.getLocation());

        boolean suspiciousAirStall = belowType == Material.AIR
                && !falling
                && !rising
                && !climbing
                && !specialBlock
                && !sneakingOnEdge
                && !player.isSwimming()
                && !player.hasPotionEffect(PotionEffectType.LEVITATION);

        if (suspiciousAirStall) {
            int vl = flyVls.getOrDefault(uuid, 0) + 1;
            flyVls.put(uuid, vl);

            // Eight points are needed; each clean move and each second remove one.
            if (vl >= 8 && throttleViolation(player, "Fly", 1000L)) {
                freezeAndTeleport(player, 30, "Fly", "Havada Asılı Kalma/Uçma", true);
                flyVls.remove(uuid);
                return;
            }
        } else {
            int vl = flyVls.getOrDefault(uuid, 0);
            if (vl > 0) {
                flyVls.put(uuid, vl - 1);
            }
        }

        // Example: sprinting on ground gives 0.38, and Speed II (amplifier 1, level 2) multiplies
        // by 1.4 to 0.532; with the 0.14 ground tolerance a move is flagged above 0.672.
        double maxSpeed;
        if (belowType == Material.ICE || belowType == Material.PACKED_ICE || belowType == Material.BLUE_ICE) {
            maxSpeed = 1.10D;
        } else if (blockBelow.getType() == Material.AIR) {
            maxSpeed = BASE_AIR_HORIZONTAL;
        } else {
            maxSpeed = player.isSprinting() ? BASE_GROUNDED_HORIZONTAL : 0.30D;
        }

        // Sneaking cuts the limit to three quarters, so a sneaking sprinter on ground gets 0.285.
        if (player.isSneaking()) {
            maxSpeed *= 0.75D;
        }

        if (player.hasPotionEffect(PotionEffectType.SPEED)) {
            int amplifier = player.getPotionEffect(PotionEffectType.SPEED).getAmplifier() + 1;
            maxSpeed *= 1.0D + (0.20D * amplifier);
        }

        ItemStack boots = player.getEquipment().getBoots();
        // Soul Speed adds 0.18 per level only on soul sand or soul soil.
        if (boots != null && boots.containsEnchantment(Enchantment.SOUL_SPEED)
                && (belowType == Material.SOUL_SAND || belowType == Material.SOUL_SOIL)) {
            maxSpeed += boots.getEnchantmentLevel(Enchantment.SOUL_SPEED) * 0.18D;
        }

        // Airborne moves get more slack than grounded ones.
        double tolerance = isStandingOnSolid(to) ? 0.14D : 0.18D;
        if (horizontal > maxSpeed + tolerance) {
            // There is no level here: one move over the limit is punished unless throttled, and
            // the move itself is not undone.
            if (throttleViolation(player, "Speed", 700L)) {
                freezeAndTeleport(player, 10, "Speed", "Hızlı Koşma/Yürüme", false);
            }
        }

        // A raised hand means an item is in use, such as eating or drawing a bow; the cap is 0.16
        // on ground and 0.22 in the air, and four points are needed.
        if (player.isHandRaised() && !climbing && !player.isSwimming()) {
            double slowdownCap = isStandingOnSolid(to) ? 0.16D : 0.22D;
            if (horizontal > slowdownCap) {
                int vl = noSlowVls.getOrDefault(uuid, 0) + 1;
                noSlowVls.put(uuid, vl);

                if (vl >= 4 && throttleViolation(player, "NoSlowdown", 1000L)) {
                    freezeAndTeleport(player, 10, "NoSlowdown", "Eşya Kullanırken Yavaşlamayı Yok Sayma", false);
                    noSlowVls.put(uuid, 0);
                }
            } else {
                int vl = noSlowVls.getOrDefault(uuid, 0);
                if (vl > 0) {
                    noSlowVls.put(uuid, vl - 1);
                }
            }
        } else {
            // Not using an item clears the count.
            noSlowVls.remove(uuid);
        }
    }

    // Sums horizontal distance over one-second windows to catch sped-up clients
    private void handleTimerCheck(Player player, Location from, Location to) {
        UUID uuid = player.getUniqueId();
        long now = System.currentTimeMillis();
        double horizontal = Math.hypot(to.getX() - from.getX(), to.getZ() - from.getZ());
        // On the first call both defaults give now, so the window opens with this move.
        long windowStart = timerWindowStart.getOrDefault(uuid, now);
        double accumulated = timerWindowDistance.getOrDefault(uuid, 0.0D) + horizontal;

        // Moves inside the window only add distance; the first move at or after one second is
        // added, judged, and starts a new window.
        if (now - windowStart < 1_000L) {
            timerWindowStart.putIfAbsent(uuid, now);
            timerWindowDistance.put(uuid, accumulated);
            return;
        }

        // Sprint-jumping covers a little over 7 blocks a second, and up to 7.7 in a window of 21
        // moves, so the base allowance is 8.0. With Speed II (amplifier 1, so level 2) it becomes
        // 8.0 * 1.4 = 11.2.
        double perSecondCap = 8.0D;
        if (player.hasPotionEffect(PotionEffectType.SPEED)) {
            int amplifier = player.getPotionEffect(PotionEffectType.SPEED).getAmplifier() + 1;
            perSecondCap *= 1.0D + (0.20D * amplifier);
        }

        // The surface is read only on the judging move, so ice or soul sand under that move
        // excuses the whole window.
        Material below = to.clone().add(0, -0.15D, 0).getBlock().getType();
        boolean fastSurface = below == Material.ICE || below == Material.PACKED_ICE || below == Material.BLUE_ICE
                || below == Material.SOUL_SAND || below == Material.SOUL_SOIL;

        if (!fastSurface && accumulated > perSecondCap) {
            int vl = timerVls.getOrDefault(uuid, 0) + 1;
            timerVls.put(uuid, vl);

            // A clean window clears the count, so two windows over the limit in a row are needed.
            if (vl >= 2 && throttleViolation(player, "Timer / SpeedHack", 1500L)) {
                freezeAndTeleport(player, 15, "Timer / SpeedHack", String.format("%.2f blok/saniye", accumulated), false);
                timerVls.put(uuid, 0);
            }
        } else {
            timerVls.remove(uuid);
        }

        // The new window starts at zero at the judging move's time.
        timerWindowStart.put(uuid, now);
        timerWindowDistance.put(uuid, 0.0D);
    }

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Only melee hits by a player are checked; for projectiles the damager is the projectile.
        if (!(event.getDamager() instanceof Player)) {
            return;
        }

        Player attacker = (Player) event.getDamager();
        UUID uuid = attacker.getUniqueId();

        // A frozen attacker's hits are cancelled; a bypassed attacker's pass unchecked.
        if (isBypassed(attacker) || isTemporarilyFrozen(uuid)) {
            if (isTemporarilyFrozen(uuid)) {
                event.setCancelled(true);
            }
            return;
        }

        // A sweep hits the entities beside the target, so only the hit that caused it is checked.
        if (event.getCause() == EntityDamageEvent.DamageCause.ENTITY_SWEEP_ATTACK) {
            return;
        }

        Entity target = event.getEntity();
        double reachLimit = attacker.getGameMode() == GameMode.CREATIVE ? CREATIVE_REACH : SURVIVAL_REACH;
        BoundingBox box = target.getBoundingBox();
        Vector eye = attacker.getEyeLocation().toVector();

        // Distance from the eye to the nearest point of the target's hitbox
        double closestX = Math.max(box.getMinX(), Math.min(eye.getX(), box.getMaxX()));
        double closestY = Math.max(box.getMinY(), Math.min(eye.getY(), box.getMaxY()));
        double closestZ = Math.max(box.getMinZ(), Math.min(eye.getZ(), box.getMaxZ()));
        // Example: eye at x 0, target box from x 3.6 to 4.2 with the eye inside its Y and Z range
        // gives 3.6, above the survival limit of 3.45 with slack, so the hit is cancelled.
        double distance = eye.distance(new Vector(closestX, closestY, closestZ));

        // The hit is cancelled every time; only the freeze is throttled.
        if (distance > reachLimit + 0.2D) {
            event.setCancelled(true);
            if (throttleViolation(attacker, "Reach", 500L)) {
                freezeAndTeleport(attacker, 10, "Reach", String.format("%.2f", distance) + " Blok Mesafeden Vuruş", false);
            }
            return;
        }

        // Traces the look direction as far as the target, ignoring fluids and passable blocks such
        // as tall grass.
        RayTraceResult obstruction = attacker.getWorld().rayTraceBlocks(
                attacker.getEyeLocation(),
                attacker.getEyeLocation().getDirection(),
                distance,
                FluidCollisionMode.NEVER,
                true
        );

        if (obstruction != null && obstruction.getHitBlock() != null) {
            double obstructionDistance = attacker.getEyeLocation().toVector().distance(obstruction.getHitPosition());
            // A block more than 0.5 closer than the target's nearest point counts as a wall in the
            // way.
            if (obstructionDistance < distance - 0.50D) {
                event.setCancelled(true);
                if (throttleViolation(attacker, "WallHit / KillAura", 500L)) {
                    freezeAndTeleport(attacker, 10, "WallHit / KillAura", "Engel Arkasından Vuruş (Duvar Hilesi)", false);
                }
                return;
            }
        }

        // Casts the look direction up to the reach limit plus slack, capped at 6, with entity
        // boxes grown by 0.12, skipping the attacker and removed entities.
        RayTraceResult entityTrace = attacker.getWorld().rayTraceEntities(
                attacker.getEyeLocation(),
                attacker.getEyeLocation().getDirection(),
                Math.min(reachLimit + 0.2D, MAX_BLOCK_BREAK_RAY),
                0.12D,
                entity -> entity != attacker && entity.isValid()
        );

        boolean directTarget = entityTrace != null
                && entityTrace.getHitEntity() != null
                && entityTrace.getHitEntity().getUniqueId().equals(target.getUniqueId());

        // A hit while looking at something else raises the level; a hit on the looked-at target,
        // or one in the 0.2 slack beyond the limit, lowers it by one.
        if (!directTarget && distance <= reachLimit) {
            int vl = aimbotVls.getOrDefault(uuid, 0) + 1;
            aimbotVls.put(uuid, vl);

            // Three points trigger; the level is only compared with the threshold here, on the
            // miss path.
            if (vl >= 3 && throttleViolation(attacker, "Aimbot / KillAura", 700L)) {
                event.setCancelled(true);
                freezeAndTeleport(attacker, 10, "Aimbot / KillAura", "Hedefe dönük gerçek görüş hattı bulunamadı", false);
                aimbotVls.put(uuid, 0);
                return;
            }
        } else {
            int vl = aimbotVls.getOrDefault(uuid, 0);
            if (vl > 0) {
                aimbotVls.put(uuid, vl - 1);
            }
        }

        float currentYaw = attacker.getLocation().getYaw();
        float lastYaw = lastYawMap.getOrDefault(uuid, currentYaw);
        // Wrapping keeps the change between 0 and 180: from 350 to 10 is 340 raw and 20 after
        // wrapping.
        float yawChange = Math.abs(currentYaw - lastYaw);
        if (yawChange > 180.0F) {
            yawChange = 360.0F - yawChange;
        }

        // A large swing onto the target only adds a point, which the miss path can later act on.
        if (yawChange > 120.0F && directTarget) {
            int vl = aimbotVls.getOrDefault(uuid, 0) + 1;
            aimbotVls.put(uuid, vl);
        }

        lastYawMap.put(uuid, currentYaw);
        // Hits counted since the last per-second clear; more than 22 triggers.
        int attacks = attackCounter.getOrDefault(uuid, 0) + 1;
        attackCounter.put(uuid, attacks);

        if (attacks > 22 && throttleViolation(attacker, "AutoClicker / KillAura", 1200L)) {
            event.setCancelled(true);
            freezeAndTeleport(attacker, 10, "AutoClicker / KillAura", "Saniyede anormal saldırı sayısı", false);
        }
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // A frozen player cannot interact at all.
        if (isTemporarilyFrozen(uuid)) {
            event.setCancelled(true);
            return;
        }

        // Any right-click holding a rocket is stamped, even when not gliding and even for bypassed
        // players, so the elytra grace starts.
        if (event.getAction().name().contains("RIGHT_CLICK")
                && event.getItem() != null
                && event.getItem().getType() == Material.FIREWORK_ROCKET) {
            lastFireworkBoost.put(uuid, System.currentTimeMillis());
        }

        if (isBypassed(player)) {
            return;
        }

        // Counts every interaction in the second, left clicks included, but only triggers when the
        // clicked block is a respawn anchor.
        int clicks = interactCounter.getOrDefault(uuid, 0) + 1;
        interactCounter.put(uuid, clicks);

        boolean isAnchor = event.getClickedBlock() != null
                && event.getClickedBlock().getType() == Material.RESPAWN_ANCHOR;

        if (clicks > 24 && isAnchor && throttleViolation(player, "AnchorAura", 1000L)) {
            event.setCancelled(true);
            freezeAndTeleport(player, 15, "AnchorAura", "İnsanüstü Çapa Patlatma", false);
        }
    }

    /**
     * Rejects near-full-draw shots that come less than 250 ms after the last accepted shot.
     */
    @EventHandler
    public void onBowShoot(EntityShootBowEvent event) {
        if (!(event.getEntity() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getEntity();
        UUID uuid = player.getUniqueId();

        if (isBypassed(player) || isTemporarilyFrozen(uuid)) {
            if (isTemporarilyFrozen(uuid)) {
                event.setCancelled(true);
            }
            return;
        }

        long now = System.currentTimeMillis();
        long lastShot = lastBowShot.getOrDefault(uuid, 0L);

        // Rejected shots do not update the last-shot time, so a burst is measured from the last
        // accepted shot; weaker shots are always accepted and stamped.
        if (event.getForce() > 0.85F && (now - lastShot) < 250L) {
            event.setCancelled(true);
            if (throttleViolation(player, "FastBow", 800L)) {
                freezeAndTeleport(player, 10, "FastBow", "Yaysız Hızlı Atış", false);
            }
        } else {
            lastBowShot.put(uuid, now);
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        if (isBypassed(player) || isTemporarilyFrozen(uuid)) {
            if (isTemporarilyFrozen(uuid)) {
                event.setCancelled(true);
            }
            return;
        }

        // The placed block and the block clicked against must share a face or coincide.
        Block placed = event.getBlock();
        Block support = event.getBlockAgainst();
        long now = System.currentTimeMillis();
        long lastPlace = lastBlockPlace.getOrDefault(uuid, 0L);

        // The support block must share a face with the placed block, or be the block it replaces,
        // as with a slab on a slab: a Manhattan distance of at most 1 on block coordinates.
        if (support == null || !isAdjacent(support, placed)) {
            event.setCancelled(true);

            int vl = airPlaceVls.getOrDefault(uuid, 0) + 1;
            airPlaceVls.put(uuid, vl);

            // Two unsupported placements are needed, and a supported one in between clears the
            // count.
            if (vl >= 2 && throttleViolation(player, "AirPlace", 700L)) {
                freezeAndTeleport(player, 10, "AirPlace", "Desteksiz/nişangâh dışı blok yerleştirme", false);
                airPlaceVls.remove(uuid);
            }
            return;
        }

        airPlaceVls.remove(uuid);

        // Placements less than 35 ms after the last accepted one are cancelled; rejected ones do
        // not update the time.
        if ((now - lastPlace) < 35L) {
            event.setCancelled(true);
            if (throttleViolation(player, "FastPlace / Scaffold", 700L)) {
                freezeAndTeleport(player, 10, "FastPlace / Scaffold", "İmkânsız Blok Koyma Hızı", false);
            }
            return;
        }

        lastBlockPlace.put(uuid, now);
    }

    /**
     * Example: (0,64,0) and (1,64,0) are 1 apart and adjacent; (1,65,0) is 2 apart and not. The
     * world is not compared.
     */
    private boolean isAdjacent(Block a, Block b) {
        int manhattan = Math.abs(a.getX() - b.getX())
                + Math.abs(a.getY() - b.getY())
                + Math.abs(a.getZ() - b.getZ());
        return manhattan <= 1;
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();
        Material type = block.getType();
        UUID uuid = player.getUniqueId();

        if (isBypassed(player)) {
            return;
        }

        long now = System.currentTimeMillis();
        long lastBreak = lastBlockBreak.getOrDefault(uuid, 0L);
        // With no earlier break the gap is Long.MAX_VALUE, so the first break is never too fast.
        long diff = lastBreak == 0L ? Long.MAX_VALUE : (now - lastBreak);

        // Only blocks of hardness 1.5 or more are timed; a flagged break is cancelled and reported
        // to admins without a freeze, and the timestamp is not updated.
        if (type.isBlock() && type.getHardness() >= 1.5F && diff < IMPOSSIBLE_BREAK_MS) {
            event.setCancelled(true);
            if (throttleViolation(player, "FastBreak", 700L)) {
                notifyAdmins(player, "FastBreak Hilesi", diff + "ms aralıkla sert blok kırma");
            }
            return;
        }

        // Every accepted break is stamped, soft blocks included, so a soft break followed 30 ms
        // later by a hard one is still rejected.
        lastBlockBreak.put(uuid, now);

        // Negative hardness marks unbreakable blocks, which skip the line-of-sight test.
        if (type.isBlock() && type.getHardness() >= 0) {
            // Passable blocks are not ignored here, so the ray can stop on grass in front of the
            // target; the aim cone then decides.
            RayTraceResult trace = player.getWorld().rayTraceBlocks(
                    player.getEyeLocation(),
                    player.getEyeLocation().getDirection(),
                    MAX_BLOCK_BREAK_RAY,
                    FluidCollisionMode.NEVER,
                    false
            );

            // The broken block must be the one hit by the line of sight or lie within a narrow aim cone
            Block hitBlock = trace == null ? null : trace.getHitBlock();
            if ((hitBlock == null || !sameBlock(hitBlock, block)) && !isWithinAimCone(player, block, 10.0D)) {
                event.setCancelled(true);
                if (throttleViolation(player, "Nuker", 500L)) {
                    freezeAndTeleport(player, 15, "Nuker", hitBlock == null ? "Görüş hattı dışında blok kırma" : "Nişangâh dışından blok kırma", false);
                }
                return;
            }
        }

        // Only breaks that passed both checks reach the mining heuristics.
        updateMiningHeuristics(player, block);
    }

    /**
     * Measures the angle between the look direction and the line to the block centre. Example: a
     * centre 4 blocks ahead and 0.5 off axis is about 7.1 degrees away, inside a 10 degree cone;
     * blocks farther than 7 blocks always fail.
     */
    private boolean isWithinAimCone(Player player, Block block, double maxDegrees) {
        Location eye = player.getEyeLocation();
        Vector toBlock = block.getLocation().add(0.5D, 0.5D, 0.5D).toVector().subtract(eye.toVector());
        double distance = toBlock.length();
        if (distance < 0.001D || distance > 7.0D) {
            return false;
        }

        Vector direction = eye.getDirection();
        double angle = Math.toDegrees(direction.angle(toBlock));
        return angle <= maxDegrees;
    }

    private boolean sameBlock(Block a, Block b) {
        return a.getWorld().equals(b.getWorld())
                && a.getX() == b.getX()
                && a.getY() == b.getY()
                && a.getZ() == b.getZ();
    }

    private void updateMiningHeuristics(Player player, Block block) {
        UUID uuid = player.getUniqueId();
        Material type = block.getType();
        // Ores are found by the word ORE in the material name, plus ancient debris.
        boolean isOre = type.name().contains("ORE") || type == Material.ANCIENT_DEBRIS;

        if (!isOre) {
            return;
        }

        // Mining ores in near-total darkness without night vision hints at fullbright
        if (!player.hasPotionEffect(PotionEffectType.NIGHT_VISION)) {
            // Takes the brightest of the player's own block and the six blocks touching the broken
            // one.
            int highestLight = player.getLocation().getBlock().getLightLevel();
            for (BlockFace face : BlockFace.values()) {
                // BlockFace.values also holds diagonal and SELF faces, which are skipped.
                if (!isCardinalFace(face)) {
                    continue;
                }
                int light = block.getRelative(face).getLightLevel();
                if (light > highestLight) {
                    highestLight = light;
                }
            }

            if (highestLight <= 1) {
                int vl = fullbrightVls.getOrDefault(uuid, 0) + 1;
                fullbrightVls.put(uuid, vl);

                // The count only grows until the five-minute clear, so the warning is sent once
                // per window and nothing is frozen.
                if (vl == 10) {
                    player.sendTitle("§c§lDİKKAT!", "§eKaranlıkta meşalesiz kazı yapıyorsunuz!", 10, 70, 20);
                    player.sendMessage("§c[XFIRE] Fullbright / Brightness hilesi tespiti! Lütfen bölgeyi aydınlatın.");
                    notifyAdmins(player, "Fullbright Şüphesi", "10 karanlık blok kırıldı");
                }
            }
        }

        if (type == Material.DIAMOND_ORE || type == Material.DEEPSLATE_DIAMOND_ORE || type == Material.ANCIENT_DEBRIS) {
            int mined = diamondMinedCount.getOrDefault(uuid, 0) + 1;
            diamondMinedCount.put(uuid, mined);

            // Fifteen diamond ores or ancient debris within one five-minute window give a warning
            // and an admin notice, once per window.
            if (mined == 15) {
                player.sendTitle("§c§lDİKKAT!", "§eLütfen X-Ray'i kapatın!", 10, 70, 20);
                player.sendMessage("§c[XFIRE] Şüpheli madencilik hareketi! X-Ray kullanıyorsanız kapatın.");
                notifyAdmins(player, "X-Ray Şüphesi", mined + " adet değerli cevher kazıldı");
            }
        }
    }

    private boolean isCardinalFace(BlockFace face) {
        return face == BlockFace.UP
                || face == BlockFace.DOWN
                || face == BlockFace.NORTH
                || face == BlockFace.SOUTH
                || face == BlockFace.EAST
                || face == BlockFace.WEST;
    }

    /**
     * Detections from the checks count toward the ban.
     */
    public void freezeAndTeleport(Player player, int seconds, String cheatName, String reason, boolean forceSafeBlock) {
        freezeAndTeleport(player, seconds, cheatName, reason, forceSafeBlock, true);
    }

    /**
     * Does nothing for bypassed or already frozen players, so detections during a freeze add
     * nothing to the cumulative count.
     */
    public void freezeAndTeleport(Player player, int seconds, String cheatName, String reason, boolean forceSafeBlock, boolean autoDetected) {
        UUID uuid = player.getUniqueId();

        if (isBypassed(player)) {
            return;
        }

        if (isTemporarilyFrozen(uuid)) {
            return;
        }

        int totalVl = totalViolationCount.getOrDefault(uuid, 0);

        if (autoDetected) {
            long now = System.currentTimeMillis();
            long lastViolation = lastTotalViolationTime.getOrDefault(uuid, 0L);

            // Only one point is removed however long the gap was: a count of 4 with the last hit
            // 15 minutes ago becomes 4 again after this hit, while within 10 minutes it becomes 5.
            if (lastViolation > 0L && (now - lastViolation) >= TOTAL_VIOLATION_DECAY_MS) {
                totalVl = Math.max(0, totalVl - 1);
            }

            totalVl++;
            totalViolationCount.put(uuid, totalVl);
            lastTotalViolationTime.put(uuid, now);

            // Reaching the threshold bans and kicks instead of freezing.
            if (totalVl >= BAN_THRESHOLD) {
                banPlayer(player, cheatName, reason, totalVl);
                return;
            }
        }

        Material below = player.getLocation().clone().add(0, -0.15D, 0).getBlock().getType();
        boolean unsafe = below == Material.AIR || below == Material.LAVA || below == Material.WATER;

        if (forceSafeBlock || unsafe) {
            // If no spot is found the player stays where they are.
            Location safe = findSafeLocation(player.getLocation());
            if (safe != null) {
                player.teleport(safe);
            }
        }

        // Multiplying by 1000L makes the product a long, so large second counts cannot overflow
        // int.
        frozenPlayers.put(uuid, System.currentTimeMillis() + (seconds * 1000L));
        sendViolationMessage(player, cheatName, reason, seconds);

        // Manual freezes show no count.
        String totalInfo = autoDetected ? " (" + totalVl + "/" + BAN_THRESHOLD + " İhlal)" : "";
        notifyAdmins(player, cheatName, seconds + "s Freeze Uygulandı" + totalInfo);
    }

    private void banPlayer(Player player, String cheatName, String reason, int totalVl) {
        UUID uuid = player.getUniqueId();
        String banMessage = "§c[XFIRE AC] Otomatik Yasaklama §7- §e" + cheatName + " §7(" + reason + ") §7- Toplam " + totalVl + " ihlal biriktirdi.";

        try {
            // A name ban with no expiry; if writing it fails, the error is logged and the player
            // is still kicked.
            Bukkit.getBanList(BanList.Type.NAME).addBan(player.getName(), banMessage, (Date) null, "XFIRE Anti-Cheat");
        } catch (Exception e) {
            getLogger().warning("[XFIRE-BAN] Ban listesine yazılamadı: " + e.getMessage());
        }

        // The freeze is dropped because the kick ends the session.
        frozenPlayers.remove(uuid);

        notifyAdmins(player, cheatName, "OTOMATİK YASAKLAMA - Toplam " + totalVl + " ihlal biriktirdi. Sebep: " + reason);
        getLogger().warning("[XFIRE-BAN] " + player.getName() + " otomatik olarak yasaklandı. Son sebep: " + cheatName + " (" + reason + "), toplam ihlal: " + totalVl);

        player.kickPlayer(banMessage);
    }

    // Searches up to 6 blocks upward, then up to 40 blocks downward, for a spot to stand on
    private Location findSafeLocation(Location start) {
        // Example from Y 70.3: tries 70.3 up to 76.3, then 69.3 down to 30.3, stopping early at
        // the world's minimum height.
        if (start.getWorld() == null) {
            return null;
        }

        for (int offset = 0; offset <= 6; offset++) {
            Location check = start.clone().add(0, offset, 0);
            if (isSafeStandingLocation(check)) {
                return centerKeepRotation(check, start);
            }
        }

        for (int offset = 1; offset <= 40; offset++) {
            Location check = start.clone().add(0, -offset, 0);
            if (check.getBlockY() < start.getWorld().getMinHeight()) {
                break;
            }
            if (isSafeStandingLocation(check)) {
                return centerKeepRotation(check, start);
            }
        }

        return null;
    }

    /**
     * Standing needs a solid block below and exactly AIR at feet and head level.
     */
    private boolean isSafeStandingLocation(Location loc) {
        Block below = loc.clone().add(0, -1, 0).getBlock();
        Block feet = loc.getBlock();
        Block head = loc.clone().add(0, 1, 0).getBlock();
        return below.getType().isSolid()
                && feet.getType() == Material.AIR
                && head.getType() == Material.AIR;
    }

    /**
     * Centres X and Z in the block and drops Y to the block floor, keeping the original view;
     * (10.7, 64.2, -3.4) becomes (10.5, 64, -3.5).
     */
    private Location centerKeepRotation(Location loc, Location source) {
        return new Location(
                source.getWorld(),
                loc.getBlockX() + 0.5D,
                loc.getBlockY(),
                loc.getBlockZ() + 0.5D,
                source.getYaw(),
                source.getPitch()
        );
    }

    /**
     * Checks the 27 blocks of the 3x3x3 cube around the location, its own block included, and
     * stops at the first solid one.
     */
    private boolean isNearSolid(Location loc) {
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    Block b = loc.clone().add(x, y, z).getBlock();
                    if (b.getType().isSolid()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning true after every branch stops Bukkit from printing the usage text.
        if (!sender.hasPermission("xfire.admin")) {
            sender.sendMessage("§cBu komut için yetkiniz yok.");
            return true;
        }

        if (args.length == 0) {
            sender.sendMessage("§8§m----------------------------------");
            sender.sendMessage(" §c§lXFIRE YÖNETİM MENÜSÜ");
            sender.sendMessage(" §e/xfire bypass <oyuncu> §7- Oyuncuyu bypass'a ekler/çıkarır.");
            sender.sendMessage(" §e/xfire list §7- Bypass listesindeki oyuncuları gösterir.");
            sender.sendMessage(" §e/xfire freeze <oyuncu> <saniye> §7- Oyuncuyu süreli dondurur.");
            sender.sendMessage(" §e/xfire unfreeze <oyuncu> §7- Dondurulmuş oyuncuyu açar.");
            sender.sendMessage(" §e/xfire resetviolations <oyuncu> §7- Toplam ihlal/ban sayacını sıfırlar.");
            sender.sendMessage("§8§m----------------------------------");
            return true;
        }

        // Online players are shown by name, offline ones by UUID.
        if (args.length == 1 && args[0].equalsIgnoreCase("list")) {
            if (bypassList.isEmpty()) {
                sender.sendMessage("§e[XFIRE] Bypass listesi şu an boş.");
                return true;
            }

            sender.sendMessage("§e[XFIRE] §aBypass Listesindeki Oyuncular:");
            for (UUID bypassUuid : bypassList) {
                Player p = Bukkit.getPlayer(bypassUuid);
                String name = p != null ? p.getName() : bypassUuid.toString();
                sender.sendMessage("§7- §f" + name);
            }
            return true;
        }

        // Also accepts reset; clears only the cumulative count and its timestamp, not the
        // per-check levels or an existing ban.
        if (args.length == 2 && (args[0].equalsIgnoreCase("resetviolations") || args[0].equalsIgnoreCase("reset"))) {
            OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);

            // Rejects names that have never joined so a typo does not report success.
            if (target.getUniqueId() == null || (!target.hasPlayedBefore() && !target.isOnline())) {
                sender.sendMessage("§cBu isimde daha önce sunucuya girmiş bir oyuncu bulunamadı.");
                return true;
            }

            UUID targetUuid = target.getUniqueId();
            boolean had = totalViolationCount.remove(targetUuid) != null;
            lastTotalViolationTime.remove(targetUuid);

            if (had) {
                sender.sendMessage("§a[XFIRE] §e" + args[1] + " §aadlı oyuncunun toplam ihlal/ban sayacı sıfırlandı.");
            } else {
                sender.sendMessage("§e[XFIRE] Bu oyuncunun zaten kayıtlı bir ihlali yoktu.");
            }
            return true;
        }

        // Toggles bypass for an online player; the list is not saved.
        if (args.length == 2 && args[0].equalsIgnoreCase("bypass")) {
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage("§cOyuncu bulunamadı veya aktif değil.");
                return true;
            }

            UUID uuid = target.getUniqueId();
            if (bypassList.contains(uuid)) {
                bypassList.remove(uuid);
                sender.sendMessage("§a[XFIRE] §e" + target.getName() + " §abypass listesinden çıkarıldı.");
            } else {
                bypassList.add(uuid);
                sender.sendMessage("§c[XFIRE] §e" + target.getName() + " §cbypass listesine eklendi.");
            }
            return true;
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("unfreeze")) {
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage("§cOyuncu bulunamadı veya aktif değil.");
                return true;
            }

            UUID uuid = target.getUniqueId();
            // An expired entry still counts as frozen here until the player's next move removes
            // it.
            if (frozenPlayers.containsKey(uuid)) {
                frozenPlayers.remove(uuid);
                target.sendMessage("§a[XFIRE] Yetkili tarafından dondurmanız kaldırıldı.");
                sender.sendMessage("§a[XFIRE] §e" + target.getName() + " §aadlı oyuncunun dondurması kaldırıldı.");
            } else {
                sender.sendMessage("§cBu oyuncu zaten dondurulmamış.");
            }
            return true;
        }

        // A manual freeze applies even to bypassed players, adds nothing to the cumulative count,
        // and replaces any running freeze.
        if (args.length == 3 && args[0].equalsIgnoreCase("freeze")) {
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage("§cOyuncu bulunamadı veya aktif değil.");
                return true;
            }

            int seconds;
            try {
                seconds = Integer.parseInt(args[2]);
            } catch (NumberFormatException e) {
                sender.sendMessage("§cLütfen geçerli bir saniye girin. Örnek: /xfire freeze Oyuncu 60");
                return true;
            }

            if (seconds <= 0) {
                sender.sendMessage("§cSüre 0'dan büyük olmalıdır.");
                return true;
            }

            UUID uuid = target.getUniqueId();
            frozenPlayers.remove(uuid);

            // The safe-spot teleport happens only when the player stands over air, lava or water.
            Material below = target.getLocation().clone().add(0, -0.15D, 0).getBlock().getType();
            boolean unsafe = below == Material.AIR || below == Material.LAVA || below == Material.WATER;

            if (unsafe) {
                Location safe = findSafeLocation(target.getLocation());
                if (safe != null) {
                    target.teleport(safe);
                }
            }

            frozenPlayers.put(uuid, System.currentTimeMillis() + (seconds * 1000L));
            sendViolationMessage(target, "Yetkili Dondurması", "Yönetici Müdahalesi", seconds);
            sender.sendMessage("§a[XFIRE] §e" + target.getName() + " §aadlı oyuncu " + seconds + " saniye boyunca donduruldu.");
            return true;
        }

        sender.sendMessage("§cHatalı kullanım! Yardım için: /xfire");
        return true;
    }
}
