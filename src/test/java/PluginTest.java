/*
 * Checks what enabling the plugin sets up: the log line, the /xfire executor and two repeating
 * tasks, which are run by ticking the scheduler by hand. Also covers the state that survives a
 * quit and rejoin, the automatic ban after six counted violations, and a freeze started in code
 * rather than by command. Players, the admin and the log handler all come from ServerFixture.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.bukkit.BanList;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.junit.Test;

/**
 * Enabling, joining and quitting, the ban, and the public freeze.
 */
public class PluginTest extends ServerFixture {

    @Test
    public void enableRegistersTheCommandAndStartsBothTasks() throws InterruptedException {
        // The log line is read from the list that the handler added in startServer fills.
        assertTrue(log.contains("XFIRE Anti-Cheat V1.5 başarıyla aktif edildi! (Kestrel Labs)"));
        // The plugin instance itself executes the xfire command.
        assertSame(xfire, xfire.getCommand("xfire").getExecutor());

        // The one-second task turns the hit counter into a rate: 44 hits over two seconds pass
        Player alex = server.join("Alex", at(0.5, 65, 2.5));
        // 22 hits is the most one second allows, as CombatTest shows with a cancelled
        // twenty-third. Twenty ticks between the bursts let the one-second task start a new count,
        // so 44 hits in all pass.
        for (int second = 0; second < 2; second++) {
            for (int i = 0; i < 22; i++) {
                call(new EntityDamageByEntityEvent(steve, alex));
            }
            for (int tick = 0; tick < 20; tick++) {
                server.getScheduler().tick();
            }
        }
        assertFalse(flagged(steve, "AutoClicker / KillAura"));

        // The five-minute task clears the dark-mining count: nine ores, a reset, one more
        Block ore = world.getBlockAt(0, 64, 0);
        // 6,000 ticks is five minutes at 20 ticks a second. Without that reset, the tenth dark ore
        // would warn, as in BlockTest.
        ore.setType(Material.DIAMOND_ORE);
        for (BlockFace face : BlockFace.values()) {
            ore.getRelative(face).setLightLevel(0);
        }
        steve.setLocation(at(0.5, 65, 0.5, 0, 90));
        mine(steve, ore, 9);
        for (int tick = 0; tick < 6_000; tick++) {
            server.getScheduler().tick();
        }
        mine(steve, ore, 1);
        assertFalse(got(admin, "Fullbright Şüphesi"));
    }

    @Test
    public void joinAndQuitClearTheFreezeButKeepTheBanTotalAndBypass() {
        // The join greeting names Steve in aqua.
        assertTrue(got(steve, "§bSteve"));
        // The Speed violation and the bypass are set up before the kick so the checks after the
        // rejoin can find them.
        step(0.6, 0, 0);
        assertTrue(flagged(steve, "Speed"));
        command(admin, "xfire bypass Steve");

        steve.kickPlayer("bye");
        server.join("Steve", at(0.5, 65, 0.5));
        // After the rejoin the move goes through in full.
        step(0.2, 0, 0);
        assertEquals(0.7, steve.getLocation().getX(), 1e-9);

        // The bypass list still names Steve, and reset still finds the Speed violation, so both
        // survive the quit.
        command(admin, "xfire list");
        assertTrue(got(admin, "§7- §fSteve"));
        command(admin, "xfire reset Steve");
        assertTrue(got(admin, "toplam ihlal/ban sayacı sıfırlandı"));
    }

    @Test
    public void theSixthCountedViolationBansAndKicks() throws InterruptedException {
        // Alex is 5 blocks ahead, out of reach, and the block behind is out of sight, so each
        // round gives one Reach and one Nuker detection.
        Player alex = server.join("Alex", at(0.5, 65, 5.5));
        Block behind = world.getBlockAt(0, 64, -3);

        // Neither a manual freeze nor a detection while frozen counts
        command(admin, "xfire freeze Steve 60");
        // This break happens while the manual freeze holds.
        call(new BlockBreakEvent(behind, steve));
        // Each round waits 510 ms past the throttles and unfreezes before each action, so both
        // detections count. Three rounds make six. The check inside the loop runs before the
        // sixth, so the ban comes only with the last break.
        for (int round = 0; round < 3; round++) {
            // Reach and Nuker, each just past its throttle
            Thread.sleep(510L);
            command(admin, "xfire unfreeze Steve");
            call(new EntityDamageByEntityEvent(steve, alex));
            command(admin, "xfire unfreeze Steve");
            assertFalse(server.getBanList(BanList.Type.NAME).isBanned("Steve"));
            call(new BlockBreakEvent(behind, steve));
        }

        // After the sixth violation Steve is banned by name, kicked, and told why, and the admin
        // alert gives the total.
        assertTrue(server.getBanList(BanList.Type.NAME).isBanned("Steve"));
        assertFalse(steve.isOnline());
        assertTrue(got(steve, "Otomatik Yasaklama"));
        assertTrue(got(admin, "OTOMATİK YASAKLAMA - Toplam 6 ihlal"));
    }

    @Test
    public void thePublicFreezeDoesNotCountTowardTheBan() {
        // Called with both boolean flags false, the freeze holds the move and tells the admin of
        // its five seconds, but reset finds no counted violation.
        xfire.freezeAndTeleport(steve, 5, "Test", "Elle", false, false);
        step(0.2, 0, 0);
        assertEquals(0.5, steve.getLocation().getX(), 1e-9);
        assertTrue(got(admin, "(5s Freeze Uygulandı)"));

        command(admin, "xfire reset Steve");
        assertTrue(got(admin, "zaten kayıtlı bir ihlali yoktu"));
    }
}
