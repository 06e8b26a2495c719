/*
 * Moves players with server.move, or with the step and walk helpers, and checks set-backs from the
 * returned event or the player's location, and detections from the flag messages. Most air checks
 * count moves in a row without falling: the seventh passes and the eighth is flagged. Time-based
 * rules use Thread.sleep for wall-clock gaps. The respawn check runs scheduler ticks instead. Each
 * test first gives Steve the state it needs, such as height, blocks, effects, equipment or
 * velocity.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerRiptideEvent;
import org.bukkit.event.vehicle.VehicleMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.Test;

/**
 * The movement checks, the respawn check and the grace after teleports.
 */
public class MovementTest extends ServerFixture {

    /**
     * Each 0.1 step keeps y the same, so every call adds one move in the air without falling.
     */
    private void stallInAir(int moves) {
        for (int i = 0; i < moves; i++) {
            step(0.1, 0, 0);
        }
    }

    @Test
    public void teleportsAndLongJumpsResetTheCountersAndGiveGrace() throws InterruptedException {
        // Steve is five blocks above the floor top at 65, and seven stalled moves stay one short
        // of the flag.
        steve.setLocation(at(0.5, 70, 0.5));
        stallInAir(7);
        // The teleport clears the air count and starts a grace period, so even pitch 95 comes back
        // unchanged.
        steve.teleport(at(0.5, 70, 5.5));
        // Within the grace even an invalid pitch passes
        assertEquals(95.0F, server.move(steve, at(0.5, 70, 5.5, 0, 95)).getTo().getPitch(), 0.0F);
        // This move and the 310 ms sleep let the grace end. The seven stalls after it still pass
        // because the teleport reset the count.
        server.move(steve, at(0.5, 70, 5.5));
        Thread.sleep(310L);
        stallInAir(7);

        // A 4-block move along z counts as a long jump and resets the count the same way. After
        // the sleep, seven stalls pass and the eighth flags, which shows the count started over
        // each time.
        step(0, 0, 4);
        Thread.sleep(310L);
        stallInAir(7);
        assertFalse(flagged(steve, "Fly"));
        stallInAir(1);
        assertTrue(flagged(steve, "Fly"));
    }

    @Test
    public void anInvalidPitchIsSetBackAndFlagged() {
        // Pitch 91 is past the 90 limit, so the move returns with pitch 0, the previous look.
        assertEquals(0.0F, server.move(steve, at(0.5, 65, 0.5, 0, 91)).getTo().getPitch(), 0.0F);
        assertTrue(flagged(steve, "InvalidPitch"));
    }

    @Test
    public void aQuickRespawnIsFlaggedFiveTicksLater() throws InterruptedException {
        // Alex dies before Steve. Steve respawns about 20 ms after his death, while Alex takes at
        // least 170 ms.
        Player alex = server.join("Alex", at(3.5, 65, 3.5));
        call(new PlayerDeathEvent(alex));
        call(new PlayerDeathEvent(steve));
        Thread.sleep(20L);
        call(new PlayerRespawnEvent(steve));
        Thread.sleep(150L);
        call(new PlayerRespawnEvent(alex));
        // Nothing is reported after four ticks, but after ten ticks in all Steve is flagged. The
        // check runs later, not at the respawn itself.
        for (int tick = 0; tick < 4; tick++) {
            server.getScheduler().tick();
        }
        assertFalse(flagged(steve, "AutoRespawn"));
        for (int tick = 0; tick < 6; tick++) {
            server.getScheduler().tick();
        }
        assertTrue(flagged(steve, "AutoRespawn"));
        assertFalse(flagged(alex, "AutoRespawn"));

        // Where the world respawns players at once, a quick respawn is normal
        world.setGameRule(GameRule.DO_IMMEDIATE_RESPAWN, true);
        // The same 20 ms respawn, with DO_IMMEDIATE_RESPAWN on, raises no flag for Alex.
        call(new PlayerDeathEvent(alex));
        Thread.sleep(20L);
        call(new PlayerRespawnEvent(alex));
        for (int tick = 0; tick < 6; tick++) {
            server.getScheduler().tick();
        }
        assertFalse(flagged(alex, "AutoRespawn"));
    }

    @Test
    public void aBoatInTheAirIsPushedBackAndItsDriverFlagged() {
        // The boat starts five blocks above the floor top and is expected to end at y 69.5 with
        // Steve flagged. In the falling case below, the two heights are swapped: the boat also
        // ends at 69.5 but raises no flag, so the direction between the heights decides.
        Boat boat = new Boat(at(3.5, 70, 3.5));
        boat.addPassenger(steve);
        call(new VehicleMoveEvent(boat, at(3.5, 69.5, 3.5)));
        assertEquals(69.5, boat.getLocation().getY(), 1e-9);
        assertTrue(flagged(steve, "BoatFly"));

        // A boat falling off a ledge is not flying
        Player alex = server.join("Alex", at(6.5, 70, 6.5));
        Boat falling = new Boat(at(6.5, 69.5, 6.5));
        falling.addPassenger(alex);
        call(new VehicleMoveEvent(falling, at(6.5, 70, 6.5)));
        assertEquals(69.5, falling.getLocation().getY(), 1e-9);
        assertFalse(flagged(alex, "BoatFly"));
    }

    @Test
    public void climbingOnAnElytraIsFlaggedUnlessBoosted() {
        // Alex's firework click and Sam's riptide count as boosts, and Steve gets neither.
        Player alex = server.join("Alex", at(5.5, 80, 5.5));
        call(new PlayerInteractEvent(alex, Action.RIGHT_CLICK_AIR, new ItemStack(Material.FIREWORK_ROCKET), null));
        Player sam = server.join("Sam", at(-5.5, 80, 5.5));
        call(new PlayerRiptideEvent(sam));
        steve.setLocation(at(0.5, 80, 0.5));
        // Each player glides and rises 0.5 per move for six moves, three blocks in all, but only
        // the unboosted Steve is flagged.
        for (Player player : new Player[] {alex, sam, steve}) {
            player.setGliding(true);
            player.setVelocity(new Vector(0, 0.5, 0));
            for (int i = 0; i < 6; i++) {
                server.move(player, player.getLocation().add(0, 0.5, 0));
            }
        }
        assertFalse(flagged(alex, "ElytraFly") || flagged(sam, "ElytraFly"));
        assertTrue(flagged(steve, "ElytraFly"));
    }

    @Test
    public void turningOnTheSpotIsFlaggedAfterThreeHundredMoves() {
        Player alex = server.join("Alex", at(5.5, 65, 3.5));
        // i % 2 * 10 alternates Steve's yaw between 10 and 0 without moving him. Alex walks a
        // circle of radius 2, 0.1 radian per move, turning 6 degrees each time. The check inside
        // the loop shows that no flag comes before the three-hundredth move.
        for (int i = 1; i <= 300; i++) {
            assertFalse(flagged(steve, "AntiAFK / Bot"));
            server.move(steve, at(0.5, 65, 0.5, i % 2 * 10, 0));
            // Alex walks in a circle, turning as he goes
            server.move(alex, at(3.5 + 2 * Math.cos(i * 0.1), 65, 3.5 + 2 * Math.sin(i * 0.1), i * 6 % 360, 0));
        }
        assertTrue(flagged(steve, "AntiAFK / Bot"));
        assertFalse(flagged(alex, "AntiAFK / Bot"));
    }

    @Test
    public void aSecondJumpImpulseInTheAirIsFlaggedUnlessLandedBetween() throws InterruptedException {
        // The 0.1 step puts Steve in the air five blocks up. Velocity 0.4 with a rising step is
        // his first impulse there.
        steve.setLocation(at(0.5, 70, 0.5));
        step(0.1, 0, 0);
        steve.setVelocity(new Vector(0, 0.4, 0));
        step(0.1, 0.1, 0);
        // Landing clears the first impulse
        walk(at(0.7, 67.5, 0.5), at(0.7, 65, 0.5));
        // Zero velocity, then a move to 66, takes Steve off the floor again. The 0.4 impulse 130
        // ms later is the first since landing and passes. A second one with no landing between is
        // flagged.
        steve.setVelocity(new Vector(0, 0, 0));
        walk(at(0.7, 66, 0.5));
        steve.setVelocity(new Vector(0, 0.4, 0));
        Thread.sleep(130L);
        step(0.1, 0.1, 0);
        assertFalse(flagged(steve, "Jetpack / AirJump"));
        Thread.sleep(130L);
        step(0.1, 0.1, 0);
        assertTrue(flagged(steve, "Jetpack / AirJump"));
    }

    @Test
    public void twoSoftLandingsFromHighDropsAreFlagged() {
        // The stone at y 70 tops out at 71. The drop from 77 onto it, about six blocks, is counted
        // but not flagged. Walking off at x 1.1, beside the stone, to fall about six more blocks
        // to the floor makes the second soft landing, which is flagged.
        world.getBlockAt(0, 70, 0).setType(Material.STONE);
        steve.setLocation(at(0.5, 77, 0.5));
        walk(at(0.5, 74.5, 0.5), at(0.5, 72, 0.5), at(0.5, 71, 0.5));
        assertFalse(flagged(steve, "NoFall"));
        walk(at(1.1, 70.9, 0.5), at(1.1, 68.4, 0.5), at(1.1, 65.9, 0.5), at(1.1, 65, 0.5));
        assertTrue(flagged(steve, "NoFall"));

        // Climbing down a ladder resets the fall, so twice down five blocks is no NoFall
        world.getBlockAt(4, 69, 0).setType(Material.STONE);
        // The ladder fills x 5 from y 65 to 69, and the stone at (4, 69, 0) is the ledge Alex
        // starts on. Each descent is 13 moves of 0.4 down, and the last is clamped from 64.8 to
        // the floor at 65.
        for (int y = 65; y < 70; y++) {
            world.getBlockAt(5, y, 0).setType(Material.LADDER);
        }
        Player alex = server.join("Alex", at(4.9, 70, 0.5));
        for (int descent = 0; descent < 2; descent++) {
            alex.setLocation(at(4.9, 70, 0.5));
            for (int step = 1; step <= 13; step++) {
                server.move(alex, at(5.2, Math.max(70 - 0.4 * step, 65), 0.5));
            }
        }
        assertFalse(flagged(alex, "NoFall"));
    }

    @Test
    public void climbingALadderTooFastIsSetBack() {
        // The ladder fills Steve's own block. A 0.6 rise in one move is returned to 65 and
        // flagged.
        world.getBlockAt(0, 65, 0).setType(Material.LADDER);
        step(0, 0.6, 0);
        assertEquals(65.0, steve.getLocation().getY(), 1e-9);
        assertTrue(flagged(steve, "FastLadder"));
    }

    @Test
    public void walkingLevelOnOpenWaterIsFlagged() {
        // A 7 by 7 pool replaces the floor from x 8 to 14 and z 8 to 14. Its centre, (11.5, 65,
        // 11.5), is more than three blocks from the edges.
        for (int x = 8; x < 15; x++) {
            for (int z = 8; z < 15; z++) {
                world.getBlockAt(x, 64, z).setType(Material.WATER);
            }
        }
        steve.setLocation(at(11.5, 65, 11.5));
        stallInAir(7);
        assertFalse(flagged(steve, "Jesus"));
        stallInAir(1);
        assertTrue(flagged(steve, "Jesus"));
    }

    @Test
    public void hangingInTheAirIsFlaggedAndMovedToTheGround() {
        // The eighth stall is flagged, and Steve is moved down to the floor top at 65.
        steve.setLocation(at(0.5, 70, 0.5));
        stallInAir(7);
        assertFalse(flagged(steve, "Fly"));
        stallInAir(1);
        assertTrue(flagged(steve, "Fly"));
        assertEquals(65.0, steve.getLocation().getY(), 1e-9);
    }

    @Test
    public void movingTooFastIsFlagged() {
        // 0.4 in one move passes and 0.6 is flagged.
        step(0.4, 0, 0);
        assertFalse(flagged(steve, "Speed"));
        step(0.6, 0, 0);
        assertTrue(flagged(steve, "Speed"));
    }

    /**
     * Each move passes only through the allowance it tests; the last is over the sneaking one.
     */
    @Test
    public void theSpeedAllowanceFollowsSprintSurfaceBootsEffectAndSneak() {
        // Every case restarts from start, so x 0.5 plus the step lands over the block at x 1,
        // whose type sets the surface. Sprinting allows 0.5, ice allows 1.0, soul sand with Soul
        // Speed III boots allows 0.9, and Speed II on stone allows 0.5.
        Location start = at(0.5, 65, 0.5);
        steve.setSprinting(true);
        step(0.5, 0, 0);
        steve.setSprinting(false);

        world.getBlockAt(1, 64, 0).setType(Material.ICE);
        steve.setLocation(start);
        step(1.0, 0, 0);

        world.getBlockAt(1, 64, 0).setType(Material.SOUL_SAND);
        // XFire reads only the enchantment of the boots
        ItemStack boots = new ItemStack(Material.LADDER);
        boots.addUnsafeEnchantment(Enchantment.SOUL_SPEED, 3);
        steve.getEquipment().setBoots(boots);
        steve.setLocation(start);
        step(0.9, 0, 0);

        world.getBlockAt(1, 64, 0).setType(Material.STONE);
        steve.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 200, 1));
        steve.setLocation(start);
        step(0.5, 0, 0);
        assertFalse(flagged(steve, "Speed"));

        // Sneaking, with the Speed effect still on, turns the same 0.5 move into a flag.
        steve.setSneaking(true);
        steve.setLocation(start);
        step(0.5, 0, 0);
        assertTrue(flagged(steve, "Speed"));
    }

    @Test
    public void movingFastWhileUsingAnItemIsFlaggedAfterFourMoves() {
        // With a raised hand, three 0.3 moves count to three, and the slow 0.1 lowers it to two.
        // The next 0.3 brings it back to three, and the fourth counted move is flagged.
        steve.setHandRaised(true);
        for (int i = 0; i < 3; i++) {
            step(0.3, 0, 0);
        }
        // A slow move takes one back
        step(0.1, 0, 0);
        step(0.3, 0, 0);
        assertFalse(flagged(steve, "NoSlowdown"));
        step(0.3, 0, 0);
        assertTrue(flagged(steve, "NoSlowdown"));
    }

    @Test
    public void twoFastOneSecondWindowsAreFlagged() throws InterruptedException {
        // Alex keeps to a sprint-jump's pace, up to 7.7 blocks in a window of 21 moves
        Player alex = server.join("Alex", at(5.5, 65, 5.5));
        // In each window Steve moves 21 × 0.42 = 8.82 blocks and Alex 21 × 0.36 = 7.56. The
        // one-second sleep and the short move close the window, and only Steve's second fast
        // window raises the flag.
        for (int window = 0; window < 2; window++) {
            assertFalse(flagged(steve, "Timer / SpeedHack"));
            for (int i = 0; i < 21; i++) {
                step(i % 2 == 0 ? 0.42 : -0.42, 0, 0);
                server.move(alex, alex.getLocation().add(i % 2 == 0 ? 0.36 : -0.36, 0, 0));
            }
            Thread.sleep(1_000L);
            step(0.1, 0, 0);
            server.move(alex, alex.getLocation().add(0.1, 0, 0));
        }
        assertTrue(flagged(steve, "Timer / SpeedHack"));
        assertFalse(flagged(alex, "Timer / SpeedHack"));
    }
}
