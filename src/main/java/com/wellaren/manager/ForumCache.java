/*
 * Keeps one ForumAccount per module id, made on first use with the server the config lists, and
 * sends that account's HTTP requests. Every request sends the account's stored session and keeps
 * any new one the answer gives, so sign-in, sign-out, config and statistics calls share one
 * session per module. A single user name and password pair lives on the cache for all modules;
 * signIn reads it, and each parsed result is written back onto the account.
 */
package com.wellaren.manager;

import android.text.TextUtils;

import com.wellaren.data.forum.ForumAccount;
import com.wellaren.data.forum.ForumConfig;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.data.forum.ForumUser;
import com.wellaren.helper.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The forum modules' accounts and the requests to their servers. The server answers in JSON; a
 * refused request comes back with success false and the server's message. A server that can't be
 * reached throws.
 */
public final class ForumCache {

    /**
     * These are public and shared by every module; setCredentials or a direct assignment changes
     * what the next signIn sends.
     */
    public String userName;
    public String password;

    private final ConfigManager config;
    /**
     * Only getAccount reads or fills this map, under the cache's lock, so each module id gets a
     * single account.
     */
    private final Map<Long, ForumAccount> accounts = new HashMap<>();

    public static final class ServiceResult<T> {
        public final boolean success;
        public final String message;
        public final T data;

        public ServiceResult(boolean success, String message, T data) {
            this.success = success;
            this.message = message;
            this.data = data;
        }
    }

    public ForumCache(ConfigManager config) {
        this.config = config;
    }

    public synchronized ForumAccount getAccount(long moduleId) {
        ForumAccount account = this.accounts.get(moduleId);
        if (account == null) {
            // A module missing from the config gets a null server, so its request URL starts with
            // null and new URL throws MalformedURLException.
            account = new ForumAccount(moduleId, this.config.forumServers.get(moduleId));
            this.accounts.put(moduleId, account);
        }
        return account;
    }

    public boolean hasCredentials() {
        return !TextUtils.isEmpty(this.userName) && !TextUtils.isEmpty(this.password);
    }

    public void setCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public void loadConfig(long moduleId) throws IOException, JSONException {
        ForumAccount account = this.getAccount(moduleId);
        // This answer's success field is not checked; its flags simply replace the account's
        // config.
        JSONObject answer = this.request(account, "GET", "/config", null);
        ForumConfig forumConfig = new ForumConfig();
        // The null fallback leaves an absent flag null, which ForumAccount reads as off.
        forumConfig.signUpEnabled = answer.optString("signUpEnabled", null);
        forumConfig.guestPeopleEnabled = answer.optString("guestPeopleEnabled", null);
        forumConfig.guestSearchEnabled = answer.optString("guestSearchEnabled", null);
        forumConfig.messageEnabled = answer.optString("messageEnabled", null);
        forumConfig.conversationEnabled = answer.optString("conversationEnabled", null);
        forumConfig.peopleDisabled = answer.optString("peopleDisabled", null);
        account.config = forumConfig;
    }

    /**
     * Signs in with the cache's user name and password; on success the account's user is set.
     */
    public ServiceResult<ForumUser> signIn(long moduleId) throws IOException, JSONException {
        ForumAccount account = this.getAccount(moduleId);
        // Null credentials are sent as empty values; encoding turns a space into + and & into %26,
        // so each value stays one field.
        String form = "userName=" + URLEncoder.encode(this.userName == null ? "" : this.userName, "UTF-8")
                + "&password=" + URLEncoder.encode(this.password == null ? "" : this.password, "UTF-8");
        JSONObject answer = this.request(account, "POST", "/signin", form);
        // A missing success reads as false, and a missing message as the empty string, which the
        // sign-in screen does not show.
        if (!answer.optBoolean("success"))
            return new ServiceResult<>(false, answer.optString("message"), null);
        // On success the user object, with userName and userId, is required; if any of them is
        // absent, JSONException is thrown.
        JSONObject member = answer.getJSONObject("user");
        ForumUser user = new ForumUser();
        user.userName = member.getString("userName");
        user.userId = member.getString("userId");
        user.avatarUrl = member.optString("avatarUrl", null);
        // Only success replaces the user; a refusal leaves the previous user in place.
        account.user = user;
        return new ServiceResult<>(true, null, user);
    }

    /**
     * Ends the account's session on the server; false when the server did not end one.
     */
    public boolean signOut(long moduleId) {
        ForumAccount account = this.getAccount(moduleId);
        try {
            boolean ended = this.request(account, "POST", "/signout", "").optBoolean("success");
            // The session is dropped whenever the server answered, even with success false; the
            // account's user and statistics stay as they are.
            account.session = null;
            return ended;
        } catch (Exception e) {
            ErrorReporter.report(e);
            return false;
        }
    }

    public ServiceResult<ForumStatistics> getForumStatistics(long moduleId) throws IOException, JSONException {
        ForumAccount account = this.getAccount(moduleId);
        JSONObject answer = this.request(account, "GET", "/statistics", null);
        if (!answer.optBoolean("success"))
            return new ServiceResult<>(false, answer.optString("message"), null);
        ForumStatistics statistics = new ForumStatistics();
        statistics.totalThreads = figure(answer, "totalThreads");
        statistics.totalPosts = figure(answer, "totalPosts");
        statistics.totalMembers = figure(answer, "totalMembers");
        statistics.activeMembers = figure(answer, "activeMembers");
        statistics.totalOnline = figure(answer, "totalOnline");
        statistics.guestOnline = figure(answer, "guestOnline");
        account.statistics = statistics;
        return new ServiceResult<>(true, null, statistics);
    }

    /**
     * An absent key or a JSON null gives null, so an answer without totalPosts leaves that count
     * null; any other value goes through getLong.
     */
    private static Long figure(JSONObject answer, String name) throws JSONException {
        return answer.isNull(name) ? null : answer.getLong(name);
    }

    /**
     * Sends one request with the account's session, keeps the session that the server gives and
     * returns the server's JSON answer.
     */
    private JSONObject request(ForumAccount account, String method, String path, String form) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(account.serverUrl + path).openConnection();
        try {
            // Connecting and reading each time out after 10 seconds with an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(method);
            if (account.session != null)
                connection.setRequestProperty("X-Session", account.session);
            // Any non-null form, even an empty one, is written as a URL-encoded body; null sends
            // no body.
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request; from status 400 up the body is read from the
            // error stream, so a refusal's JSON still arrives.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            StringBuilder text = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                // Lines are joined without separators, which keeps JSON intact because its strings
                // can't hold raw line breaks.
                for (String line; (line = reader.readLine()) != null; )
                    text.append(line);
            }
            JSONObject answer = new JSONObject(text.toString());
            // An answer with a session replaces the stored one; an answer without one keeps the
            // old session.
            if (answer.has("session"))
                account.session = answer.getString("session");
            return answer;
        } finally {
            connection.disconnect();
        }
    }
}
