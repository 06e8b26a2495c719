/*
 * Runs /xfire command lines as the op admin or as Steve through dispatchCommand and checks replies
 * by substring. The menu, bypass toggle, list, timed freeze, unfreeze and reset forms are each
 * covered. The freeze is judged by its effects: a move that is undone, and hit, place, shot and
 * click events that are cancelled.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.Test;

/**
 * The /xfire command and its forms.
 */
public class CommandTest extends ServerFixture {

    @Test
    public void menuNeedsAdminAndUnknownFormsGetTheUsageHint() {
        // Only the op admin sees the menu. Steve gets the refusal instead.
        command(admin, "xfire");
        assertTrue(got(admin, "XFIRE YÖNETİM MENÜSÜ"));

        command(steve, "xfire");
        assertTrue(got(steve, "yetkiniz yok"));
        assertFalse(got(steve, "XFIRE YÖNETİM MENÜSÜ"));

        // freeze without a number of seconds falls through to the usage hint.
        command(admin, "xfire freeze Steve");
        assertTrue(got(admin, "Hatalı kullanım"));
    }

    @Test
    public void bypassTogglesTheChecksAndRefusesUnknownNames() {
        // The first bypass adds Steve, so a 0.6 step passes, although movingTooFast shows that the
        // same step is flagged. The second bypass removes him again.
        command(admin, "xfire bypass Steve");
        step(0.6, 0, 0);
        assertFalse(flagged(steve, "Speed"));

        command(admin, "xfire bypass Steve");
        assertTrue(got(admin, "bypass listesinden çıkarıldı"));
        step(0.6, 0, 0);
        assertTrue(flagged(steve, "Speed"));

        // An unknown name gets the player-not-found reply.
        command(admin, "xfire bypass Nobody");
        assertTrue(got(admin, "Oyuncu bulunamadı"));
    }

    @Test
    public void listShowsTheBypassedNamesOrTheEmptyLine() {
        // Before any bypass, the list prints its empty line. Afterwards it prints one colour-coded
        // line per name.
        command(admin, "xfire list");
        assertTrue(got(admin, "Bypass listesi şu an boş"));

        command(admin, "xfire bypass Steve");
        command(admin, "xfire list");
        assertTrue(got(admin, "§7- §fSteve"));
    }

    @Test
    public void freezeHoldsThePlayerUntilTheTimeIsOver() throws InterruptedException {
        Player alex = server.join("Alex", at(0.5, 65, 2.5));
        // A one-second freeze tells Steve at once.
        command(admin, "xfire freeze Steve 1");
        assertTrue(got(steve, "Yetkili Dondurması"));

        // The 0.2 step is undone, leaving x at 0.5, and each of the four actions after it is
        // cancelled.
        step(0.2, 0, 0);
        assertEquals(0.5, steve.getLocation().getX(), 1e-9);
        assertTrue(call(new EntityDamageByEntityEvent(steve, alex)).isCancelled());
        assertTrue(call(new BlockPlaceEvent(world.getBlockAt(0, 65, 3), world.getBlockAt(0, 64, 3), steve)).isCancelled());
        assertTrue(call(new EntityShootBowEvent(steve, 1.0F)).isCancelled());
        assertTrue(call(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_AIR, null, null)).isCancelled());

        // Sleeping just past the second lets the freeze run out. The next move reports the end and
        // goes through to x 0.7.
        Thread.sleep(1_050L);
        step(0.2, 0, 0);
        assertTrue(got(steve, "Dondurma süreniz bitti"));
        assertEquals(0.7, steve.getLocation().getX(), 1e-9);
    }

    @Test
    public void freezeMovesAPlayerOverLavaToASafeSpotAndRefusesBadInput() {
        // Lava under Steve and no floor below it: the spot is found upward, on the stone above
        world.getBlockAt(0, 64, 0).setType(Material.LAVA);
        // The stone at y 66 sits above Steve's head, and 67.0 is the top of that block.
        world.getBlockAt(0, 66, 0).setType(Material.STONE);
        command(admin, "xfire freeze Steve 10");
        assertEquals(67.0, steve.getLocation().getY(), 1e-9);

        // A non-number, a zero and an unknown name are each refused with their own reply.
        command(admin, "xfire freeze Steve soon");
        assertTrue(got(admin, "geçerli bir saniye"));
        command(admin, "xfire freeze Steve 0");
        assertTrue(got(admin, "0'dan büyük"));
        command(admin, "xfire freeze Nobody 5");
        assertTrue(got(admin, "Oyuncu bulunamadı"));
    }

    @Test
    public void unfreezeReleasesAFrozenPlayerOnly() {
        // Unfreeze ends the 60 s freeze early, and the next move goes through. A second unfreeze
        // finds him not frozen.
        command(admin, "xfire freeze Steve 60");
        command(admin, "xfire unfreeze Steve");
        assertTrue(got(steve, "dondurmanız kaldırıldı"));
        step(0.2, 0, 0);
        assertEquals(0.7, steve.getLocation().getX(), 1e-9);

        command(admin, "xfire unfreeze Steve");
        assertTrue(got(admin, "zaten dondurulmamış"));
    }

    @Test
    public void resetClearsTheBanTotalOfAPlayerSeenBefore() {
        // The 0.6 step records one Speed violation. After the kick Steve is offline, yet reset
        // still finds him by name.
        step(0.6, 0, 0);
        steve.kickPlayer("bye");
        command(admin, "xfire reset Steve");
        assertTrue(got(admin, "toplam ihlal/ban sayacı sıfırlandı"));

        // Run after the reset, the resetviolations form finds nothing left to clear.
        command(admin, "xfire resetviolations Steve");
        assertTrue(got(admin, "zaten kayıtlı bir ihlali yoktu"));
        // A name that never joined gets its own not-found reply.
        command(admin, "xfire resetviolations Nobody");
        assertTrue(got(admin, "daha önce sunucuya girmiş bir oyuncu bulunamadı"));
    }
}
