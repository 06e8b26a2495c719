// Stand-in: the start of the server stand-in in stubs/, not a real server. It loads and enables
// each plug-in jar named on its command line, ticks 20 times a second and runs each console line
// as a command of the console sender until "stop".
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.plugin.PluginManager;

public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        Bukkit.setServer(server);
        World world = new World("world");
        PluginManager plugins = server.getPluginManager();
        for (String jar : args) {
            plugins.enablePlugin(plugins.loadPlugin(new File(jar)));
        }
        System.out.println("World \"" + world.getName() + "\" ready; type stop to end.");

        // Ticks and commands take turns on the server, as on its one main thread
        Timer ticker = new Timer("server-ticks", true);
        ticker.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                synchronized (server) {
                    server.getScheduler().tick();
                }
            }
        }, 50L, 50L);

        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = console.readLine(); line != null && !line.trim().equals("stop"); line = console.readLine()) {
            synchronized (server) {
                if (!line.isBlank() && !server.dispatchCommand(server.getConsoleSender(), line)) {
                    System.out.println("Unknown command: " + line.trim());
                }
            }
        }
        ticker.cancel();
    }
}
