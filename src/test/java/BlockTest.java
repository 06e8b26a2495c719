/*
 * Sends block place and break events through the plugin manager and reads each verdict from the
 * returned event's cancel flag, or from the chat lines Steve and the op admin have received. Each
 * test starts on a new server, so every counter begins at zero. Events sent back to back come well
 * under any time gap. The mine helper sleeps 50 ms before each break, so repeated breaks pass the
 * gap and are counted as separate mined blocks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.Test;

/**
 * The checks on placing and breaking blocks. Where Steve mines, he looks straight down at the block
 * under his feet.
 */
public class BlockTest extends ServerFixture {

    /**
     * Always places at (0, 65, 3), so only the block it rests against and the time since the last
     * place change between calls.
     */
    private boolean placeIsCancelled(Block against) {
        return call(new BlockPlaceEvent(world.getBlockAt(0, 65, 3), against, steve)).isCancelled();
    }

    /**
     * Pitch 90 at y 65 makes Steve look straight down at the block at y 64 under him, which
     * becomes the diamond ore that later breaks count.
     */
    private Block oreUnderSteve() {
        steve.setLocation(at(0.5, 65, 0.5, 0, 90));
        Block ore = world.getBlockAt(0, 64, 0);
        ore.setType(Material.DIAMOND_ORE);
        return ore;
    }

    @Test
    public void placingAgainstABlockThatDoesNotTouchIsFlaggedTheSecondTime() {
        // A slab on a slab, or a block into tall grass, is placed against the block it replaces
        assertFalse(placeIsCancelled(world.getBlockAt(0, 65, 3)));
        // (0, 64, 0) is three blocks from the placed spot along z, so it cannot be the face the
        // new block rests on. The first such place is cancelled silently and only the second is
        // reported.
        Block away = world.getBlockAt(0, 64, 0);
        assertTrue(placeIsCancelled(away));
        assertFalse(flagged(steve, "AirPlace"));
        assertTrue(placeIsCancelled(away));
        assertTrue(flagged(steve, "AirPlace"));
    }

    @Test
    public void placesUnderThirtyFiveMillisecondsApartAreFlagged() {
        // (0, 64, 3) is directly under the placed spot, so the place itself is valid. The second
        // call comes at once, well under 35 ms after the first, which is the only reason it is
        // cancelled.
        Block below = world.getBlockAt(0, 64, 3);
        assertFalse(placeIsCancelled(below));
        assertTrue(placeIsCancelled(below));
        assertTrue(flagged(steve, "FastPlace / Scaffold"));
    }

    @Test
    public void fastBreaksOfHardBlocksAreCancelledAndReportedOnce() {
        Block floor = world.getBlockAt(0, 64, 0);
        steve.setLocation(at(0.5, 65, 0.5, 0, 90));
        // The first break passes, and the two immediate repeats are both cancelled. The count of
        // one shows that the admin alert is throttled, and Steve gets no detail line.
        assertFalse(call(new BlockBreakEvent(floor, steve)).isCancelled());
        assertTrue(call(new BlockBreakEvent(floor, steve)).isCancelled());
        assertTrue(call(new BlockBreakEvent(floor, steve)).isCancelled());
        assertEquals(1, admin.getMessages().stream().filter(message -> message.contains("FastBreak Hilesi")).count());
        assertFalse(got(steve, "İHLAL DETAYI"));
    }

    @Test
    public void breakingABlockOutOfSightIsCancelledAndFlagged() {
        // Steve faces +z, so (0, 64, -3) is behind him and out of sight.
        assertTrue(call(new BlockBreakEvent(world.getBlockAt(0, 64, -3), steve)).isCancelled());
        assertTrue(flagged(steve, "Nuker"));
    }

    @Test
    public void theTenthOreMinedInTheDarkWarnsUnlessSeenByNightVision() throws InterruptedException {
        Block ore = oreUnderSteve();
        // All entries of BlockFace.values() get light 0, so the ore is dark whichever neighbour is
        // sampled.
        for (BlockFace face : BlockFace.values()) {
            ore.getRelative(face).setLightLevel(0);
        }
        // Alex mines the same ore ten times with night vision and raises no alert. Steve's nine
        // breaks after that stay under the limit, so the count is kept per player.
        Player alex = server.join("Alex", at(0.5, 65, 0.5, 0, 90));
        alex.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 200, 0));
        mine(alex, ore, 10);
        mine(steve, ore, 9);
        assertFalse(got(admin, "Fullbright Şüphesi"));
        // This is Steve's tenth dark break, and it warns both Steve and the admin.
        mine(steve, ore, 1);
        assertTrue(got(steve, "Fullbright / Brightness") && got(admin, "Fullbright Şüphesi"));
    }

    @Test
    public void theFifteenthDiamondOreWarnsOfXRay() throws InterruptedException {
        Block ore = oreUnderSteve();
        // The ore is not darkened here, so only the X-Ray count matters. Fourteen breaks pass
        // without a warning and the fifteenth warns.
        mine(steve, ore, 14);
        assertFalse(got(steve, "X-Ray'i kapatın"));
        mine(steve, ore, 1);
        assertTrue(got(steve, "X-Ray'i kapatın") && got(admin, "X-Ray Şüphesi"));
    }
}
