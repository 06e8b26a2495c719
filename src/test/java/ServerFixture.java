import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.junit.After;
import org.junit.Before;

/**
 * A server stand-in per test: a world with a stone floor at y 64, XFire loaded from its plugin.yml
 * in target/classes and enabled, the op Admin and the player Steve standing on the floor.
 */
public abstract class ServerFixture {

    protected final List<String> log = new ArrayList<>();
    private final Handler logHandler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            log.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    protected Server server;
    protected World world;
    protected XFire xfire;
    protected Player admin;
    protected Player steve;

    @Before
    public void startServer() throws Exception {
        server = new Server();
        Bukkit.setServer(server);
        world = new World("world");
        for (int x = -16; x < 16; x++) {
            for (int z = -16; z < 16; z++) {
                world.getBlockAt(x, 64, z).setType(Material.STONE);
            }
        }
        xfire = (XFire) server.getPluginManager().loadPlugin(new File("target/classes"));
        xfire.getLogger().setUseParentHandlers(false);
        xfire.getLogger().addHandler(logHandler);
        server.getPluginManager().enablePlugin(xfire);
        admin = server.join("Admin", at(-10.5, 65, -10.5));
        admin.setOp(true);
        steve = server.join("Steve", at(0.5, 65, 0.5));
    }

    @After
    public void stopServer() {
        xfire.getLogger().removeHandler(logHandler);
    }

    protected Location at(double x, double y, double z) {
        return new Location(world, x, y, z);
    }

    protected Location at(double x, double y, double z, float yaw, float pitch) {
        return new Location(world, x, y, z, yaw, pitch);
    }

    protected <E extends Event> E call(E event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    /**
     * Steve moves by the offsets, looking where he looked.
     */
    protected PlayerMoveEvent step(double dx, double dy, double dz) {
        return server.move(steve, steve.getLocation().add(dx, dy, dz));
    }

    protected void walk(Location... points) {
        for (Location point : points) {
            server.move(steve, point);
        }
    }

    protected void command(Player sender, String line) {
        server.dispatchCommand(sender, line);
    }

    /**
     * Breaks the block the given number of times, each just over the 45 ms FastBreak gap apart.
     */
    protected void mine(Player miner, Block block, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(50L);
            call(new BlockBreakEvent(block, miner));
        }
    }

    protected static boolean got(Player player, String text) {
        return player.getMessages().stream().anyMatch(message -> message.contains(text));
    }

    /**
     * The player got the violation message for the cheat and the admin its alert.
     */
    protected boolean flagged(Player player, String cheat) {
        return got(player, "(" + cheat + ")") && got(admin, "§c" + cheat + " §7kullandı");
    }
}
