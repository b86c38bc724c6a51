/*
 * Asks Modrinth, where the plugin is published, for the newest release. The request runs on an async
 * scheduler task; UpdateListener reads the result a little later on the main thread. The API address
 * defaults to Modrinth's and the system property simpleauth.update-api points it elsewhere.
 */
package com.selsaro.SimpleAuthReimagined;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.bukkit.Bukkit;

public class UpdateChecker {
    private static final String PROJECT_SLUG = "simple-auth-reimagined";

    private final LoginPlugin plugin;
    private volatile String latestVersion;

    /** Does no I/O: it runs while the plugin itself is being constructed. */
    public UpdateChecker(LoginPlugin plugin) {
        this.plugin = plugin;
    }

    public void checkAsync() {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            String api = System.getProperty("simpleauth.update-api", "https://api.modrinth.com");
            try {
                HttpRequest request = HttpRequest.newBuilder(URI.create(api + "/v2/project/" + PROJECT_SLUG + "/version"))
                        .header("User-Agent", "SimpleAuthReimagined/" + plugin.getDescription().getVersion())
                        .timeout(Duration.ofSeconds(10))
                        .build();
                HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
                if (response.statusCode() != 200) {
                    throw new IllegalStateException("HTTP " + response.statusCode());
                }
                // Versions come newest first.
                JsonArray versions = JsonParser.parseString(response.body()).getAsJsonArray();
                if (!versions.isEmpty()) {
                    latestVersion = versions.get(0).getAsJsonObject().get("version_number").getAsString();
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Could not check for updates: " + e);
            }
        });
    }

    public boolean isUpdateAvailable() {
        return latestVersion != null && !latestVersion.equals(plugin.getDescription().getVersion());
    }

    public String getLatestVersion() {
        return latestVersion;
    }
}
