/*
 * Stand-in of the Paper server (not the real thing): an offline-mode server with one flat world. It
 * loads the plugin jars in plugins/, ticks 20 times a second, fires the events of what players do and
 * takes a person's typed lines at its console (the README lists them). What players see and the log
 * are printed as plain text.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Events are fired synchronously on the calling thread, so AsyncPlayerPreLoginEvent and
 * AsyncChatEvent run on the main thread here instead of on another thread as in Paper. Operators
 * and players' persistent data are held only in this object's memory and are gone when the process
 * ends, unlike Paper, which saves both to disk.
 */
public final class StandInServer implements Server, PluginManager {
    private final File directory;
    private final Logger logger = Logger.getAnonymousLogger();
    private final StandInScheduler scheduler = new StandInScheduler(logger);
    private final Map<String, StandInPlayer> online = new LinkedHashMap<>();
    private final Map<UUID, PersistentDataContainer> playerData = new HashMap<>();
    private final Set<UUID> operators = new HashSet<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<RegisteredHandler> handlers = new ArrayList<>();
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final CommandSender console = new ConsoleSender();
    private volatile boolean running = true;

    /** A server whose plugins/ folder, and the plugins' data folders in it, lie in the directory. */
    public StandInServer(File directory) {
        this.directory = directory;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] " + record.getMessage());
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    print(trace.toString().stripTrailing());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        Bukkit.setServer(this);
    }

    /** Starts in the working directory and runs the typed lines, between ticks, until stop or end of input. */
    public static void main(String[] args) throws InterruptedException {
        StandInServer server = new StandInServer(new File("."));
        server.loadPlugins();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                server.logger.log(Level.WARNING, "Console input failed", e);
            }
            lines.add("stop");
        }, "console");
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.nanoTime();
        while (server.running) {
            server.tick(1);
            for (String line = lines.poll(); line != null && server.running; line = lines.poll()) {
                server.console(line);
            }
            nextTick += 50_000_000L;
            Thread.sleep(Math.max(0, (nextTick - System.nanoTime()) / 1_000_000));
        }
    }

    /** Loads and enables each jar in plugins/, each in its own class loader over the server's. */
    public void loadPlugins() {
        File[] jars = new File(directory, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader()));
            } catch (Exception | LinkageError e) {
                logger.log(Level.SEVERE, "Could not load " + jar, e);
            }
        }
    }

    /** Reads plugin.yml from the class loader, constructs its main class and enables it. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("no plugin.yml");
            }
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin.prepare(this, description, new File(directory, "plugins/" + description.getName()));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        description.getCommands().forEach((name, settings) -> {
            Map<String, Object> given = settings == null ? Map.of() : settings;
            Object aliasSetting = given.getOrDefault("aliases", List.of());
            List<String> aliases = aliasSetting instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of(aliasSetting.toString());
            PluginCommand command = new PluginCommand(name, String.valueOf(given.getOrDefault("usage", "")), aliases, plugin);
            commands.put(name.toLowerCase(Locale.ROOT), command);
            // Only the bare name and aliases are registered, with no label prefixed by the
            // plugin's name, which Paper also registers as a fallback.
            aliases.forEach(alias -> commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command));
        });
        logger.info("Enabling " + description.getName() + " v" + description.getVersion());
        // Each plugin is enabled as soon as it is constructed, in the order the folder listing
        // gives. There is no onLoad step and no ordering by declared dependencies, unlike Paper.
        plugin.onEnable();
        plugins.add(plugin);
        return plugin;
    }

    /** Disables the plugins, last loaded first, and ends the console loop. */
    public void stop() {
        Collections.reverse(plugins);
        // Disabling neither unregisters the plugin's handlers nor cancels its scheduled tasks,
        // both of which Paper does when a plugin is disabled.
        for (JavaPlugin plugin : plugins) {
            logger.info("Disabling " + plugin.getName());
            plugin.onDisable();
        }
        plugins.clear();
        running = false;
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    /** Every line printed so far; a test may clear it. */
    public List<String> output() {
        return output;
    }

    void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    boolean isOperator(UUID uniqueId) {
        return operators.contains(uniqueId);
    }

    /** Offline mode: the same name always gives the same UUID. */
    private static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    @Override
    public Player getPlayerExact(String name) {
        return online.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found here, while Bukkit also registers @EventHandler methods
        // that a listener class declares privately.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new RegisteredHandler(listener, method, method.getParameterTypes()[0], annotation.priority(), plugin));
            }
        }
        handlers.sort(Comparator.comparing(RegisteredHandler::priority));
    }

    /** As in Paper, each event class has its own handler list, except EntityDamageByEntityEvent, which is in EntityDamageEvent's. */
    private static Class<?> handlerListOf(Class<?> eventType) {
        return eventType == EntityDamageByEntityEvent.class ? EntityDamageEvent.class : eventType;
    }

    /** Hands the event, in priority order, to every handler of its handler list whose parameter type it is an instance of. */
    public <T extends Event> T callEvent(T event) {
        Class<?> handlerList = handlerListOf(event.getClass());
        for (RegisteredHandler handler : List.copyOf(handlers)) {
            // The handler's ignoreCancelled setting is never consulted, so every handler runs even
            // after an earlier one cancelled the event, unlike Bukkit.
            if (handlerListOf(handler.eventType()) == handlerList && handler.eventType().isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (InvocationTargetException e) {
                    logger.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + handler.plugin().getName(), e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return event;
    }

    /** Runs a command line, without its slash, for the sender. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Unhandled exception executing '" + line + "'", e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
    }

    /** Runs one typed console line. */
    public void console(String line) {
        String[] words = line.stripLeading().split(" ", 3);
        String rest = words.length > 2 ? words[2] : "";
        try {
            switch (words[0]) {
                case "" -> { }
                case "stop" -> stop();
                case "join" -> join(words[1], words.length > 2 ? rest.strip() : "127.0.0.1");
                case "op" -> {
                    operators.add(uuidOf(words[1]));
                    print("Made " + words[1] + " a server operator");
                }
                case "quit", "chat", "tab", "click", "drag", "act" -> {
                    StandInPlayer player = online.get(words[1].toLowerCase(Locale.ROOT));
                    if (player == null) {
                        print(words[1] + " is not online");
                    } else {
                        playerLine(player, words[0], rest);
                    }
                }
                default -> dispatch(console, line.strip().replaceFirst("^/", ""));
            }
        } catch (RuntimeException | UnknownHostException e) {
            print("Cannot run \"" + line + "\": " + e);
        }
    }

    private void playerLine(StandInPlayer player, String verb, String rest) {
        String[] words = rest.strip().split(" +");
        switch (verb) {
            case "quit" -> quit(player);
            case "chat" -> chat(player, rest);
            case "tab" -> tab(player, rest);
            case "click" -> click(player, Integer.parseInt(words[0]), words.length > 1 ? words[1] : "left");
            case "drag" -> report(player, "drag", callEvent(new InventoryDragEvent(player.view(),
                    Arrays.stream(words).map(Integer::valueOf).collect(Collectors.toSet()))));
            default -> act(player, words);
        }
    }

    /** The pre-login event, then, unless it was disallowed, the join. */
    public void join(String name, String ip) throws UnknownHostException {
        if (getPlayerExact(name) != null) {
            print(name + " is already online");
            return;
        }
        UUID uniqueId = uuidOf(name);
        // No PlayerLoginEvent is fired between this event and the join, unlike Paper.
        AsyncPlayerPreLoginEvent login = callEvent(new AsyncPlayerPreLoginEvent(name, uniqueId));
        if (login.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            print(name + " was refused: " + login.getKickMessage());
            return;
        }
        // The port is always 50000 rather than the client's own port.
        StandInPlayer player = new StandInPlayer(this, name, uniqueId, new InetSocketAddress(InetAddress.getByName(ip), 50000),
                playerData.computeIfAbsent(uniqueId, id -> new PersistentDataContainer()));
        online.put(name.toLowerCase(Locale.ROOT), player);
        print(name + " joined the game from " + ip);
        callEvent(new PlayerJoinEvent(player));
    }

    void quit(StandInPlayer player) {
        callEvent(new PlayerQuitEvent(player));
        player.online = false;
        online.remove(player.getName().toLowerCase(Locale.ROOT));
        print(player.getName() + " left the game");
    }

    /** A line starting with a slash is a command, any other is chat. */
    public void chat(StandInPlayer player, String text) {
        if (text.startsWith("/")) {
            PlayerCommandPreprocessEvent event = callEvent(new PlayerCommandPreprocessEvent(player, text));
            if (event.isCancelled()) {
                print("[" + player.getName() + "] command " + text + " was cancelled");
            } else {
                dispatch(player, event.getMessage().substring(1));
            }
            return;
        }
        AsyncChatEvent event = callEvent(new AsyncChatEvent(player, Component.text(text)));
        print(event.isCancelled() ? "[" + player.getName() + "] chat was cancelled: " + text : "<" + player.getName() + "> " + text);
    }

    /** Prints and returns the completions of a partial command line. */
    public List<String> tab(StandInPlayer player, String partial) {
        String[] words = partial.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        // When only the command word has been typed, nothing is offered, and no TabCompleteEvent
        // is fired at all. Paper fires that event and completes command names.
        List<String> offered = command == null || words.length == 1 ? List.of()
                : command.tabComplete(player, words[0], Arrays.copyOfRange(words, 1, words.length));
        print("[" + player.getName() + "] completions: " + (offered.isEmpty() ? "(none)" : String.join(", ", offered)));
        return offered;
    }

    /** A click on a raw slot of the open view; items that the click changed are printed. */
    public void click(StandInPlayer player, int rawSlot, String kind) {
        InventoryView view = player.view();
        List<String> before = StandInPlayer.describe(view.getTopInventory());
        // No item is moved after the event, so only handlers change slots, whereas Paper carries
        // out a click that was not cancelled.
        report(player, "click " + rawSlot, callEvent(new InventoryClickEvent(view, rawSlot, kind.endsWith("right"), kind.startsWith("shift"))));
        if (player.openView() == view) {
            StandInPlayer.describe(view.getTopInventory()).stream().filter(line -> !before.contains(line))
                    .forEach(line -> print("[" + player.getName() + "] " + line));
        }
    }

    private void act(StandInPlayer player, String[] words) {
        Location at = player.location;
        Location away = new Location(at.x() + 100, at.y(), at.z() + 100);
        Event event = switch (words[0]) {
            case "move" -> new PlayerMoveEvent(player, at, new Location(Double.parseDouble(words[1]), at.y(), Double.parseDouble(words[2])));
            // A teleport or portal that goes through leaves the player's stored location unchanged
            // here, while Paper moves the player.
            case "teleport" -> new PlayerTeleportEvent(player, at, away, PlayerTeleportEvent.TeleportCause.valueOf(words[1].toUpperCase(Locale.ROOT)));
            case "portal" -> new PlayerPortalEvent(player, at, away);
            case "interact" -> new PlayerInteractEvent(player, Action.valueOf(words[1].toUpperCase(Locale.ROOT)));
            case "break" -> new BlockBreakEvent(player);
            case "place" -> new BlockPlaceEvent(player);
            case "sign" -> new SignChangeEvent(player);
            case "drop" -> new PlayerDropItemEvent(player);
            case "swap" -> new PlayerSwapHandItemsEvent(player);
            case "held" -> new PlayerItemHeldEvent(player);
            case "interact-entity" -> new PlayerInteractEntityEvent(player);
            case "bucket-empty" -> new PlayerBucketEmptyEvent(player);
            case "bucket-fill" -> new PlayerBucketFillEvent(player);
            case "consume" -> new PlayerItemConsumeEvent(player);
            case "craft" -> new CraftItemEvent(new InventoryView(new Inventory(null, 10, "Crafting"), player.view().getBottomInventory(), player));
            case "pickup" -> new EntityPickupItemEvent(player);
            case "damage" -> new EntityDamageEvent(player);
            case "attack" -> new EntityDamageByEntityEvent(player, new Entity() { });
            case "food" -> new FoodLevelChangeEvent(player);
            case "vehicle" -> new VehicleEnterEvent(player);
            case "glide" -> new EntityToggleGlideEvent(player);
            default -> throw new IllegalArgumentException("unknown action " + words[0]);
        };
        Location wanted = event instanceof PlayerMoveEvent move ? move.getTo() : null;
        callEvent(event);
        if (event instanceof PlayerMoveEvent move && !move.isCancelled()) {
            player.location = move.getTo();
            move.setCancelled(!move.getTo().equals(wanted));
        }
        report(player, String.join(" ", words), event);
    }

    private void report(StandInPlayer player, String what, Event event) {
        boolean cancelled = event instanceof Cancellable cancellable && cancellable.isCancelled();
        print("[" + player.getName() + "] " + what + (cancelled ? " was cancelled" : " went through"));
    }

    private record RegisteredHandler(Listener listener, Method method, Class<?> eventType, EventPriority priority, Plugin plugin) {
    }

    private final class ConsoleSender implements CommandSender {
        @Override
        public void sendMessage(String message) {
            print(ChatColor.stripColor(message));
        }

        @Override
        public void sendMessage(Component message) {
            print(plain(message));
        }

        /** The console has every permission. */
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    }
}
