/*
 * Loads the plugin's config.yml settings into public fields. Each value is read with a hard-coded
 * default, so a missing key still gives a usable value. The constructor and reload share one path:
 * reload re-reads the file from disk and then overwrites every field, so one reload replaces all
 * values together. Other classes reach the shared instance through LoginPlugin.getConfigValues and
 * read either the fields or the matching getters. The string fields hold MiniMessage markup, which
 * the command classes deserialize before sending.
 */
package com.selsaro.SimpleAuthReimagined;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigValues {

    // sessions
    public boolean sessionsEnabled;
    /**
     * Read with a default of 30 when the key is absent; this class only stores the number and does
     * not decide how a session is timed.
     */
    public int sessionDurationMinutes;

    // basic/timers/lengths
    public List<String> allowedCommands;
    /**
     * Both lists come from getStringList, which gives an empty list rather than null for a missing
     * key, so callers can iterate them without a null check.
     */
    public List<String> sendMessagesIn;
    public int maxLoginTimer;
    public int maxRegisterTimer;
    /**
     * RegisterCommand applies these bounds inclusively: with the defaults 8 and 16, a 6-character
     * password is refused and a 16-character one is accepted.
     */
    public int minPasswordLength;
    public int maxPasswordLength;
    public int maxTries;
    public int wrongPasswordLockSeconds;
    public boolean shouldConfirmPassword;
    public boolean allowChangingPass;
    public boolean changingPassNeedsOldPass;
    public boolean disableTabCompletor;
    public boolean trackUpdates;

    // text fallbacks
    public String loginMsg;
    public String registerMsg;
    public String successLogin;
    public String successRegister;
    public String timeout;
    public String blockedCommand;
    public String actionbarLogin;
    public String actionbarRegister;
    public String bossbarLogin;
    public String bossbarRegister;
    public String loginTitle;
    public String loginSubtitle;
    public String registerTitle;
    public String registerSubtitle;

    public int loginFadeIn, loginStay, loginFadeOut;
    public int registerFadeIn, registerStay, registerFadeOut;

    /**
     * Loads values at once, so a new instance never has unset fields; LoginPlugin builds it during
     * its own construction, before onEnable has saved the default file.
     */
    public ConfigValues(LoginPlugin plugin) { reload(plugin); }

    public void reload(LoginPlugin plugin) {
        // Re-reads the file first, so edits made on disk since the last load are picked up;
        // without this, getConfig would keep returning the values already cached.
        plugin.reloadConfig();
        FileConfiguration cfg = plugin.getConfig();

        this.sessionsEnabled = cfg.getBoolean("sessions.enabled", true);
        this.sessionDurationMinutes = cfg.getInt("sessions.duration-minutes", 30);

        // The fields are reassigned on every reload, so a caller that kept the earlier list still
        // holds that earlier list.
        this.allowedCommands = cfg.getStringList("allowed-commands");
        this.sendMessagesIn = cfg.getStringList("send-messages-in");
        this.maxLoginTimer = cfg.getInt("max-login-timer", 60);
        this.maxRegisterTimer = cfg.getInt("max-register-timer", 60);
        this.minPasswordLength = cfg.getInt("min-password-length", 8);
        this.maxPasswordLength = cfg.getInt("max-password-length", 16);
        this.maxTries = cfg.getInt("max-tries", 3);
        this.wrongPasswordLockSeconds = cfg.getInt("wrong-password-lock-seconds", 30);
        this.shouldConfirmPassword = cfg.getBoolean("should-confirm-password", true);
        this.allowChangingPass = cfg.getBoolean("allow-changing-pass", true);
        // Lookup falls back in two steps: the changing-pass-needs-oldpass key wins, then the
        // alternate spelling changing-pass-need-oldpass, then false. For example, a file holding
        // only changing-pass-need-oldpass: true yields true.
        this.changingPassNeedsOldPass = cfg.getBoolean("changing-pass-needs-oldpass", cfg.getBoolean("changing-pass-need-oldpass", false));
        this.disableTabCompletor = cfg.getBoolean("disable-tabcompletor", true);
        this.trackUpdates = cfg.getBoolean("track-updates", true);

        this.loginMsg = cfg.getString("messages.login-msg", "<yellow>Please login using <gold>/login <password>");
        this.registerMsg = cfg.getString("messages.register-msg", "<yellow>Please register using <gold>/register <password>");
        this.successLogin = cfg.getString("messages.success-login", "<green>Successfully logged in.");
        this.successRegister = cfg.getString("messages.success-register", "<green>Successfully registered.");
        this.timeout = cfg.getString("messages.timeout", "<red>Authentication timeout.");
        this.blockedCommand = cfg.getString("messages.blocked-command", "<red>You must login first.");
        // The {timer} token is stored unchanged here; the code that displays these strings has to
        // substitute the seconds left.
        this.actionbarLogin = cfg.getString("messages.actionbar-login", "<yellow>Login within <red>{timer}</red>s");
        this.actionbarRegister = cfg.getString("messages.actionbar-register", "<yellow>Register within <red>{timer}</red>s");
        this.bossbarLogin = cfg.getString("messages.bossbar-login", "<yellow>Please login! Time left: <red>{timer}s");
        this.bossbarRegister = cfg.getString("messages.bossbar-register", "<yellow>Please register! Time left: <red>{timer}s");

        this.loginTitle = cfg.getString("titles.login.title", "<red>LOGIN");
        this.loginSubtitle = cfg.getString("titles.login.subtitle", "<yellow>Use /login <password>");
        // The defaults are 10 for fade-in, 40 for stay and 10 for fade-out, and the register title
        // below uses the same numbers.
        this.loginFadeIn = cfg.getInt("titles.login.fade-in", 10);
        this.loginStay = cfg.getInt("titles.login.stay", 40);
        this.loginFadeOut = cfg.getInt("titles.login.fade-out", 10);
        this.registerTitle = cfg.getString("titles.register.title", "<green>REGISTER");
        this.registerSubtitle = cfg.getString("titles.register.subtitle", "<yellow>Use /register <password>");
        this.registerFadeIn = cfg.getInt("titles.register.fade-in", 10);
        this.registerStay = cfg.getInt("titles.register.stay", 40);
        this.registerFadeOut = cfg.getInt("titles.register.fade-out", 10);
    }

    // getters
    public boolean isSessionsEnabled() { return sessionsEnabled; }
    public int getSessionDurationMinutes() { return sessionDurationMinutes; }
    public List<String> getAllowedCommands() { return allowedCommands; }
    public List<String> getSendMessagesIn() { return sendMessagesIn; }
    public int getMaxLoginTimer() { return maxLoginTimer; }
    public int getMaxRegisterTimer() { return maxRegisterTimer; }
    public int getMinPasswordLength() { return minPasswordLength; }
    public int getMaxPasswordLength() { return maxPasswordLength; }
    public int getMaxTries() { return maxTries; }
    public int getWrongPasswordLockSeconds() { return wrongPasswordLockSeconds; }
    public boolean isShouldConfirmPassword() { return shouldConfirmPassword; }
    public boolean isAllowChangingPass() { return allowChangingPass; }
    public boolean isChangingPassNeedsOldPass() { return changingPassNeedsOldPass; }
    public boolean isDisableTabCompletor() { return disableTabCompletor; }
    public String getLoginMsg() { return loginMsg; }
    public String getRegisterMsg() { return registerMsg; }
    public String getSuccessLogin() { return successLogin; }
    public String getSuccessRegister() { return successRegister; }
    public String getTimeout() { return timeout; }
    public String getBlockedCommand() { return blockedCommand; }
    public String getActionbarLogin() { return actionbarLogin; }
    public String getActionbarRegister() { return actionbarRegister; }
    public String getBossbarLogin() { return bossbarLogin; }
    public String getBossbarRegister() { return bossbarRegister; }
    public String getLoginTitle() { return loginTitle; }
    public String getLoginSubtitle() { return loginSubtitle; }
    public int getLoginFadeIn() { return loginFadeIn; }
    public int getLoginStay() { return loginStay; }
    public int getLoginFadeOut() { return loginFadeOut; }
    public String getRegisterTitle() { return registerTitle; }
    public String getRegisterSubtitle() { return registerSubtitle; }
    public int getRegisterFadeIn() { return registerFadeIn; }
    public int getRegisterStay() { return registerStay; }
    public int getRegisterFadeOut() { return registerFadeOut; }
}
