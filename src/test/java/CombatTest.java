/*
 * Fires hit, click and bow events as Steve and checks the returned cancel flag and the flag
 * messages. Steve stands at (0.5, 65, 0.5) facing +z. Targets are placed along z, so each position
 * sets the distance or the angle under test.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.Test;

/**
 * The checks on hits, clicks and bow shots. Steve looks south, along +z.
 */
public class CombatTest extends ServerFixture {

    /**
     * Direct hits use the default damage cause. Only the sweep test below passes a cause of its
     * own.
     */
    private boolean hitIsCancelled(Player target) {
        return call(new EntityDamageByEntityEvent(steve, target)).isCancelled();
    }

    @Test
    public void aHitBeyondTheReachIsCancelledAndFlagged() {
        // Alex is 5 blocks ahead, past the survival reach.
        Player alex = server.join("Alex", at(0.5, 65, 5.5));
        assertTrue(hitIsCancelled(alex));
        assertTrue(flagged(steve, "Reach"));
    }

    @Test
    public void theReachHasSlackAndIsLongerInCreative() {
        // 3.35 from the eye in survival, then 4.7 and 5.3 in creative
        Player alex = server.join("Alex", at(0.5, 65, 4.15));
        // Alex is 3.65 blocks away, feet to feet, and the hit passes.
        assertFalse(hitIsCancelled(alex));
        // In creative, 5.0 blocks (z 5.5) still passes and 5.6 blocks (z 6.1) is cancelled.
        steve.setGameMode(GameMode.CREATIVE);
        alex.setLocation(at(0.5, 65, 5.5));
        assertFalse(hitIsCancelled(alex));
        alex.setLocation(at(0.5, 65, 6.1));
        assertTrue(hitIsCancelled(alex));
    }

    @Test
    public void aHitThroughABlockIsCancelledAndFlagged() {
        Player alex = server.join("Alex", at(0.5, 65, 3.5));
        // The stone in the row at y 66, above the floor, lies between Steve at z 0.5 and Alex at z
        // 3.5 and blocks the line between them.
        world.getBlockAt(0, 66, 2).setType(Material.STONE);
        assertTrue(hitIsCancelled(alex));
        assertTrue(flagged(steve, "WallHit / KillAura"));
    }

    @Test
    public void threeHitsLookingAwayAreFlagged() {
        // Alex is straight ahead, and Sam stands 1.2 blocks to the side of Alex.
        Player alex = server.join("Alex", at(0.5, 65, 2.5));
        // A sweep hits those beside the target Steve looks at
        Player sam = server.join("Sam", at(1.7, 65, 2.5));
        // These three hits land on Sam, off Steve's line of sight. Their ENTITY_SWEEP_ATTACK cause
        // keeps them from counting.
        for (int i = 0; i < 3; i++) {
            call(new EntityDamageByEntityEvent(steve, sam, DamageCause.ENTITY_SWEEP_ATTACK));
        }
        assertFalse(flagged(steve, "Aimbot / KillAura"));
        // Yaw 180 turns Steve to face -z, away from Alex. Both calls run because the first returns
        // false, and only the third hit looking away is cancelled.
        steve.setLocation(at(0.5, 65, 0.5, 180, 0));
        assertFalse(hitIsCancelled(alex) || hitIsCancelled(alex));
        assertTrue(hitIsCancelled(alex));
        assertTrue(flagged(steve, "Aimbot / KillAura"));
    }

    @Test
    public void moreThanTwentyTwoHitsInASecondAreFlagged() {
        Player alex = server.join("Alex", at(0.5, 65, 2.5));
        // Twenty-two hits inside the same second all pass, and the twenty-third is cancelled.
        for (int i = 0; i < 22; i++) {
            assertFalse(hitIsCancelled(alex));
        }
        assertTrue(hitIsCancelled(alex));
        assertTrue(flagged(steve, "AutoClicker / KillAura"));
    }

    @Test
    public void moreThanTwentyFourClicksEndingOnAnAnchorAreFlagged() {
        // The anchor is two blocks ahead of Steve.
        Block anchor = world.getBlockAt(0, 65, 2);
        anchor.setType(Material.RESPAWN_ANCHOR);
        // 24 anchor clicks and one air click pass the count, but the run ends off the anchor. Only
        // the next click, which lands on the anchor, is cancelled.
        for (int i = 0; i < 24; i++) {
            call(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_BLOCK, null, anchor));
        }
        call(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_AIR, null, null));
        assertFalse(flagged(steve, "AnchorAura"));
        assertTrue(call(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_BLOCK, null, anchor)).isCancelled());
        assertTrue(flagged(steve, "AnchorAura"));
    }

    @Test
    public void aStrongShotSoonAfterTheLastIsCancelledAndFlagged() {
        // The first full-force shot sets the time. A half-force shot right after passes, and a
        // full-force one right after is cancelled, so only strong shots are held to the gap.
        call(new EntityShootBowEvent(steve, 1.0F));
        assertFalse(call(new EntityShootBowEvent(steve, 0.5F)).isCancelled());
        assertTrue(call(new EntityShootBowEvent(steve, 1.0F)).isCancelled());
        assertTrue(flagged(steve, "FastBow"));
    }
}
