/*
 * Tells operators on join that a newer version exists, if update tracking is enabled. It starts
 * the checker's async check, then schedules a main-thread task 40 ticks later that reads the
 * checker's result and prints the versions and download link.
 */
package com.selsaro.SimpleAuthReimagined;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class UpdateListener implements Listener {

    private final LoginPlugin plugin;
    private final UpdateChecker checker;

    public UpdateListener(LoginPlugin plugin, UpdateChecker checker) {
        this.plugin = plugin;
        this.checker = checker;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {

        Player p = e.getPlayer();

        // Non-operators are skipped before any update check is started.
        if (!p.isOp())
            return;

        if (!plugin.getConfigValues().trackUpdates) {
            return;
        }

        // run update check ASYNC
        checker.checkAsync();

        // but send message SYNC
        Bukkit.getScheduler().runTaskLater(plugin, () -> {

            // Nothing is sent unless the checker reports an update by the time this delayed task
            // runs.
            if (!checker.isUpdateAvailable())
                return;

            // The section-sign codes are legacy colour formatting inside plain strings.
            p.sendMessage("§6[SimpleAuth] §eNew update available!");
            p.sendMessage("§6[SimpleAuth] §7Current Version of UltraLogin: §e" + plugin.getDescription().getVersion());
            p.sendMessage("§6[SimpleAuth] §7Latest Version of UltraLogin: §e" + checker.getLatestVersion());
            p.sendMessage("§6[SimpleAuth] §eDownload: https://modrinth.com/plugin/simple-auth-reimagined");

        }, 40L); // 40 ticks later
    }
}
