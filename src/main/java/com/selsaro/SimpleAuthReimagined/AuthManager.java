/*
 * Keeps each player's login state, saved password and prompt timer. Passwords are stored AES-GCM
 * encrypted in the player's persistent data under the plugin's password key, and the cipher key
 * file is created on the first start. On join, startAuthProcess either restores a session saved
 * for the same IP within the configured minutes, or freezes the player and runs a once-a-second
 * task that shows prompts and kicks on timeout. successAuth, unauthenticate and handleLogout all
 * end that task through cleanUp. Wrong passwords are counted per UUID up to the configured
 * maximum; reaching it sets a timed lock that AuthListener's pre-login check reads, and kicks the
 * player.
 */
package com.selsaro.SimpleAuthReimagined;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class AuthManager {
    // Passwords are kept encrypted with a key in the plugin's folder, so player data alone does not
    // show them; a value saved without this prefix is plain text from before and is read as it is.
    private static final String ENCRYPTED_PREFIX = "aes-gcm:";
    /**
     * One shared generator supplies a fresh random nonce for every encryption, which GCM needs so
     * that a nonce is never reused under the same key.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    private final LoginPlugin plugin;
    /**
     * Loaded once in the constructor and used by every encrypt and decrypt call. If the key file
     * is replaced, decrypting passwords saved earlier fails the tag check and throws
     * IllegalStateException.
     */
    private final SecretKey passwordCipherKey;
    // Read by the async chat and pre-login threads while the main thread changes them.
    private final Set<UUID> authenticatedPlayers = ConcurrentHashMap.newKeySet();
    /**
     * Holds at most one countdown task per UUID; cleanUp cancels the task and removes the entry.
     */
    private final Map<UUID, BukkitTask> activeTimers = new HashMap<>();
    /**
     * Has an entry only when BOSSBAR is among the configured outputs.
     */
    private final Map<UUID, BossBar> activeBossBars = new HashMap<>();
    /**
     * Counts wrong passwords since the last success, lock or unregister, all three of which remove
     * the entry.
     */
    private final Map<UUID, Integer> failedLoginAttempts = new HashMap<>();
    /**
     * Stores the lock end time in epoch millis. It is a ConcurrentHashMap because onPreLogin reads
     * it on an async thread.
     */
    private final Map<UUID, Long> loginLocks = new ConcurrentHashMap<>();

    public AuthManager(LoginPlugin plugin) {
        this.plugin = plugin;
        // A missing key file is created here, so the data folder must already exist when this
        // constructor runs; otherwise the write fails and the constructor throws.
        this.passwordCipherKey = loadPasswordCipherKey(new File(plugin.getDataFolder(), "password-key"));
    }

    public boolean isRegistered(Player player) {
        // Only the presence of a string under the password key is tested; its content is not.
        return player.getPersistentDataContainer().has(plugin.getPasswordKey(), PersistentDataType.STRING);
    }

    public void registerPlayer(Player player, String password) {
        // Overwrites any saved value, which is why changePassword can reuse this method. A new
        // random nonce makes the stored text different each time, even for the same password.
        player.getPersistentDataContainer().set(plugin.getPasswordKey(), PersistentDataType.STRING, encrypt(password));
    }

    public void changePassword(Player player, String password) {
        registerPlayer(player, password);
    }

    public void unregisterPlayer(Player player) {
        player.getPersistentDataContainer().remove(plugin.getPasswordKey());
        // Also clearing the failure count and the lock lets a player who registers again start
        // without earlier failures.
        failedLoginAttempts.remove(player.getUniqueId());
        loginLocks.remove(player.getUniqueId());
    }

    public boolean checkPassword(Player player, String password) {
        String saved = getPassword(player);
        // Compares the decrypted text exactly. An unregistered player has a null saved value and
        // gets false.
        return saved != null && saved.equals(password);
    }

    /**
     * Returns true only when this failure caused a lock and a kick, so the caller can stop. With
     * maxTries at 0 or below, failures are never counted.
     */
    public boolean handleFailedLogin(Player player) {
        ConfigValues config = plugin.getConfigValues();
        int maxTries = config.getMaxTries();
        if (maxTries <= 0) {
            return false;
        }

        UUID uuid = player.getUniqueId();
        // merge counts up from 1. With maxTries 3, the first two failures return false, and the
        // third reaches 3, clears the count and kicks.
        int attempts = failedLoginAttempts.merge(uuid, 1, Integer::sum);
        if (attempts < maxTries) {
            return false;
        }

        failedLoginAttempts.remove(uuid);

        // A negative setting becomes 0, which kicks without storing a lock. With 60 seconds, the
        // lock ends at now + 60000 ms.
        int lockSeconds = Math.max(0, config.getWrongPasswordLockSeconds());
        if (lockSeconds > 0) {
            loginLocks.put(uuid, System.currentTimeMillis() + (lockSeconds * 1000L));
        }

        String message = lockSeconds > 0
            ? "<red>Too many incorrect passwords. Try again in " + lockSeconds + " seconds."
            : "<red>Too many incorrect passwords.";
        // Going through unauthenticate also drops the saved session and stops the timer, so the
        // player's next join shows a fresh prompt.
        unauthenticate(player, true, plugin.getMiniMessage().deserialize(message));
        return true;
    }

    /**
     * Returns -1 when there is no limit. Otherwise, for example, maxTries 5 with 2 failures gives
     * 3, and the result never goes below 0.
     */
    public int getRemainingLoginAttempts(Player player) {
        int maxTries = plugin.getConfigValues().getMaxTries();
        if (maxTries <= 0) {
            return -1;
        }
        return Math.max(0, maxTries - failedLoginAttempts.getOrDefault(player.getUniqueId(), 0));
    }

    /**
     * Expired locks are removed only when read, here.
     */
    public long getLoginLockRemainingMillis(UUID uuid) {
        Long lockedUntil = loginLocks.get(uuid);
        if (lockedUntil == null) {
            return 0;
        }

        long remaining = lockedUntil - System.currentTimeMillis();
        if (remaining <= 0) {
            // The two-argument remove deletes the entry only if it still holds this end time, so a
            // newer lock stored in between is kept.
            loginLocks.remove(uuid, lockedUntil);
            return 0;
        }

        return remaining;
    }

    public String getPassword(Player player) {
        return decrypt(player.getPersistentDataContainer().get(plugin.getPasswordKey(), PersistentDataType.STRING));
    }

    /**
     * Creates a 256-bit AES key and saves it as Base64 text, then reads the file back the same
     * way. The first start and later starts therefore share one loading path.
     */
    private static SecretKey loadPasswordCipherKey(File file) {
        try {
            if (!file.exists()) {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                Files.write(file.toPath(), Base64.getEncoder().encode(generator.generateKey().getEncoded()));
            }
            return new SecretKeySpec(Base64.getDecoder().decode(Files.readAllBytes(file.toPath())), "AES");
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("Cannot load the password key " + file, e);
        }
    }

    private Cipher passwordCipher(int mode, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // 128 is the GCM tag length in bits. doFinal appends the tag on encrypt and checks it on
        // decrypt, so an altered stored value throws instead of returning wrong text.
        cipher.init(mode, passwordCipherKey, new GCMParameterSpec(128, iv));
        return cipher;
    }

    private String encrypt(String password) {
        // 12 bytes is the usual GCM nonce length.
        byte[] iv = new byte[12];
        RANDOM.nextBytes(iv);
        try {
            byte[] sealed = passwordCipher(Cipher.ENCRYPT_MODE, iv).doFinal(password.getBytes(StandardCharsets.UTF_8));
            // The stored form is the prefix, the Base64 nonce, a colon, then the Base64 ciphertext
            // with its tag. Base64 never produces a colon, so decrypt's split gives exactly two
            // parts for values written here.
            return ENCRYPTED_PREFIX + Base64.getEncoder().encodeToString(iv) + ":" + Base64.getEncoder().encodeToString(sealed);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String decrypt(String saved) {
        // A null value (not registered) and a value without the prefix are returned unchanged.
        if (saved == null || !saved.startsWith(ENCRYPTED_PREFIX)) {
            return saved;
        }
        String[] parts = saved.substring(ENCRYPTED_PREFIX.length()).split(":");
        try {
            // parts[0] is the nonce from encryption; the tag check passes only with that same
            // nonce.
            Cipher cipher = passwordCipher(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(parts[0]));
            return new String(cipher.doFinal(Base64.getDecoder().decode(parts[1])), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot decrypt a saved password", e);
        }
    }

    public boolean isAuthenticated(Player player) {
        return authenticatedPlayers.contains(player.getUniqueId());
    }

    public void startAuthProcess(Player player) {
        UUID uuid = player.getUniqueId();
        ConfigValues config = plugin.getConfigValues();

        // A session can only help when sessions are enabled and successAuth saved one earlier.
        if (config.isSessionsEnabled() && plugin.getSessionCache().containsKey(uuid)) {
            AuthSession lastSession = plugin.getSessionCache().get(uuid);
            String currentIp = getCurrentIp(player);

            // Counts whole minutes, rounded down. For example, 119 seconds since the last login
            // gives 1, so a 2-minute limit still accepts it.
            long diffMinutes = (System.currentTimeMillis() - lastSession.getLastLoginMillis()) / 1000 / 60;

            // Needs both the same IP and an age under the limit; a null current IP never restores
            // a session.
            if (currentIp != null && currentIp.equals(lastSession.getIpAddress()) && diffMinutes < config.getSessionDurationMinutes()) {
                // Session valid, auto-login
                authenticatedPlayers.add(uuid);
                player.sendMessage(plugin.getMiniMessage().deserialize("<green>Welcome back! Session restored."));
                // We return here to skip the rest of the auth process (visual alerts, timers, etc.)
                return;
            } else {
                // IP changed or session expired
                if (currentIp == null || !currentIp.equals(lastSession.getIpAddress())) {
                    // Only an IP mismatch or an unknown IP drops the saved session and sends this
                    // message. An expired session from the same IP is kept, and the player just
                    // gets the normal prompt.
                    plugin.getSessionCache().remove(uuid);
                    player.sendMessage(plugin.getMiniMessage().deserialize("<yellow>Your saved session IP changed. Please login again."));
                }
            }
        }

        // Turning gravity off and allowing flight without flying keeps the player hanging in
        // place. successAuth turns gravity back on and takes flight away outside creative mode.
        player.setGravity(false);
        player.setAllowFlight(true);
        player.setFlying(false);

        boolean isReg = isRegistered(player);
        // isReg is read once, so every tick keeps the texts and timer chosen at join.
        int maxTime = isReg ? config.getMaxLoginTimer() : config.getMaxRegisterTimer();

        List<String> sendIn = config.getSendMessagesIn();
        if (sendIn.contains("BOSSBAR")) {
            // The bar starts full (progress 1.0) with empty text; the task fills in the name and
            // progress each second.
            BossBar bossBar = BossBar.bossBar(Component.empty(), 1.0f, BossBar.Color.RED, BossBar.Overlay.PROGRESS);
            player.showBossBar(bossBar);
            activeBossBars.put(uuid, bossBar);
        }

        BukkitTask task = new BukkitRunnable() {
            // Each join gets its own countdown, held inside this task.
            int timeLeft = maxTime;

            @Override
            public void run() {
                // Stops the task if the player is gone before cleanUp cancelled it.
                if (!player.isOnline()) {
                    this.cancel();
                    cleanUp(player);
                    return;
                }

                // With maxTime 60, the task shows 60 down to 1 over 60 runs and kicks on the 61st
                // run, about 60 seconds after join, because the first run happens at once.
                if (timeLeft <= 0) {
                    player.kick(plugin.getMiniMessage().deserialize(config.getTimeout()));
                    this.cancel();
                    cleanUp(player);
                    return;
                }

                String timeStr = String.valueOf(timeLeft);

                // The chat prompt repeats every 10 seconds. With maxTime 60 it is sent at 60, 50,
                // down to 10.
                if (sendIn.contains("CHAT") && timeLeft % 10 == 0) {
                    String text = isReg ? config.getLoginMsg() : config.getRegisterMsg();
                    player.sendMessage(plugin.getMiniMessage().deserialize(text));
                }

                if (sendIn.contains("ACTIONBAR")) {
                    String text = isReg ? config.getActionbarLogin() : config.getActionbarRegister();
                    text = text.replace("{timer}", timeStr);
                    player.sendActionBar(plugin.getMiniMessage().deserialize(text));
                }

                if (sendIn.contains("BOSSBAR") && activeBossBars.containsKey(uuid)) {
                    BossBar bar = activeBossBars.get(uuid);
                    String text = isReg ? config.getBossbarLogin() : config.getBossbarRegister();
                    text = text.replace("{timer}", timeStr);

                    bar.name(plugin.getMiniMessage().deserialize(text));
                    // Progress falls in a straight line: 30 left out of 60 gives 0.5. A maxTime of
                    // 0 or less never reaches this line, because the first run kicks.
                    bar.progress((float) timeLeft / maxTime);
                }

                // The title is shown every 5 seconds of the countdown.
                if (sendIn.contains("TITLE") && timeLeft % 5 == 0) {
                    String titleText = isReg ? config.getLoginTitle() : config.getRegisterTitle();
                    String subText = isReg ? config.getLoginSubtitle() : config.getRegisterSubtitle();

                    int fadeIn = isReg ? config.getLoginFadeIn() : config.getRegisterFadeIn();
                    int stay = isReg ? config.getLoginStay() : config.getRegisterStay();
                    int fadeOut = isReg ? config.getLoginFadeOut() : config.getRegisterFadeOut();

                    // The fade and stay settings are in ticks, and one tick is 50 ms at 20 ticks
                    // per second.
                    Title.Times times = Title.Times.times(
                            Duration.ofMillis(fadeIn * 50L),
                            Duration.ofMillis(stay * 50L),
                            Duration.ofMillis(fadeOut * 50L)
                    );

                    Title title = Title.title(
                            plugin.getMiniMessage().deserialize(titleText),
                            plugin.getMiniMessage().deserialize(subText),
                            times
                    );

                    player.showTitle(title);
                }
                timeLeft--;
            }
        }.runTaskTimer(plugin, 0L, 20L);

        // Stored so cleanUp can cancel it. runTaskTimer with delay 0 and period 20 ticks runs the
        // task on the main thread once a second, starting right away.
        activeTimers.put(uuid, task);
    }

    public void successAuth(Player player) {
        UUID uuid = player.getUniqueId();
        // Adding the UUID first means AuthListener stops blocking the player from this point on.
        authenticatedPlayers.add(uuid);
        failedLoginAttempts.remove(uuid);
        loginLocks.remove(uuid);

        player.setGravity(true);
        // Creative players keep their flight; everyone else loses the flight allowed during the
        // prompt.
        if (player.getGameMode() != GameMode.CREATIVE) {
            player.setAllowFlight(false);
            player.setFlying(false);
        }

        // Store session during successful login
        String currentIp = getCurrentIp(player);
        // Saves the current IP and the current time, which startAuthProcess checks on the next
        // join.
        if (currentIp != null) {
            plugin.getSessionCache().put(uuid, new AuthSession(currentIp, System.currentTimeMillis()));
        }

        // Stops the countdown so the timeout kick cannot fire after a successful login.
        cleanUp(player);
    }

    public void unauthenticate(Player player, boolean kick, Component kickReason) {
        UUID uuid = player.getUniqueId();
        authenticatedPlayers.remove(uuid);
        // Removing the saved session means the next join needs the password again.
        plugin.getSessionCache().remove(uuid);
        cleanUp(player);
        // The isOnline check lets this be called for a player who has already left.
        if (kick && player.isOnline()) {
            player.kick(kickReason);
        }
    }

    public void unregisterAndUnauthenticate(Player player, boolean kick, Component kickReason) {
        // Unregistering runs first, so the password, failure count and lock are gone before the
        // player is kicked.
        unregisterPlayer(player);
        unauthenticate(player, kick, kickReason);
    }

    private String getCurrentIp(Player player) {
        // Returns null when the address is not known; callers then neither save nor restore a
        // session.
        if (player.getAddress() == null || player.getAddress().getAddress() == null) {
            return null;
        }
        return player.getAddress().getAddress().getHostAddress();
    }

    public void cleanUp(Player player) {
        UUID uuid = player.getUniqueId();
        if (activeTimers.containsKey(uuid)) {
            // remove returns the task, which is cancelled at once. Both maps are checked first, so
            // calling cleanUp twice does nothing the second time.
            activeTimers.remove(uuid).cancel();
        }
        if (activeBossBars.containsKey(uuid)) {
            player.hideBossBar(activeBossBars.remove(uuid));
        }
    }

    public void handleLogout(Player player) {
        // The saved session is kept, so rejoining from the same IP within the session time logs in
        // without a password.
        authenticatedPlayers.remove(player.getUniqueId());
        cleanUp(player);
    }
}
