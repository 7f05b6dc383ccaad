// Stand-in for the obterex account server (FPAccountAPI's baseUrl), which can't be had here. GameServer.start
// registers it on its 127.0.0.1 server; accounts, codes and sessions live in memory and each answer is computed
// from the request. Every call is a POST whose body is Base64(AES/CBC/PKCS5(JSON, key API_KEY, iv API_IV)) with the
// headers Sec-Tag: APP_ID-v1 and AUTH: Base64(HMAC-SHA256(APP_SECRET, JSON)); the answer is the same encryption of
// {"code","msg","data"}, HTTP 200 (a bad AUTH: 403, an unreadable body: 400). Codes: 0 ok, 110001 bad parameter,
// 110002 unknown session, 110003 wrong or expired code, 110004 wrong account or password, 110005 no such account,
// 110006 bound to another account, 110011 captcha first (after 3 wrong codes/passwords from one device, until
// /api/behavior_verify), 110017 stale session (the account logged in again on that device, or 30 days old).
// bind_type: 101 phone (mobile + csc), 102 email, 114 password, 11 WeChat (social_id: the WeChat openid/unionid). A code is "sent" by printing
//   account server: code NNNNNN to <+csc mobile | email> (code_type T)
// (the same request sequence gives the same codes each run, so an example can type them).
// Endpoints (request fields beside the base ones -> data):
//   /api/get_config        country_code -> default_login_type, default_mobile_csc, mobile_csc_country_list_url,
//                          privacy_agreement, user_agreement, tips_url, quick_login_config.enable_quick_login,
//                          login_support_type_list, bind_support_type_list, location{continent,country}
//   /api/csc_list          plain GET -> [{"csc","name"}]
//   /api/send_code         bind_type, mobile+csc | email, code_type (1 login, 2 bind, 3 check the bound one); a new
//                          address from an EU country_code with minor_verification 1 answers 120001 (age check) unless
//                          is_adult, or child_finish_valid after /api/send_code_to_parent, comes along
//   /api/send_code_to_parent  bind_type, mobile+csc | email, parent_email (the consent mail is printed)
//   /api/send_code_fpuid   fp_uid, bind_type, code_type       /api/send_code_session  session_key, bind_type, code_type
//   /api/login             bind_type, mobile+csc | email, code (a new address registers an account) -> user
//   /api/fpuid_login       fp_uid, bind_type, code | password (114) -> user
//   /api/password_login    username (email or mobile), password -> user
//   /api/mobile_quick_login  mobile_quick_login_token (from carrierToken), carrier -> user
//   /api/session_login     session_key -> user, the same session_key
//   /api/get_login_info    fp_uid -> fp_uid, display_name, default_bind_type, bind_info
//   /api/bind              session_key, bind_type, mobile+csc | email, code (code_type 2) -> user
//   /api/switch_check      session_key, bind_type, code (code_type 3, to the bound address)
//   /api/switch_bind       session_key, bind_type, mobile+csc | email, code (code_type 2), after switch_check -> user
//   /api/social_login      bind_type, social_id, access_token (a new social_id registers an account) -> user
//   /api/social_bind       session_key, bind_type, social_id, access_token -> user
//   /api/social_unbind     session_key, bind_type (refused when it is the account's only sign-in) -> user
//   /api/behavior_verify   verify_data{rid}, captcha_channel -> lifts the device's captcha
//   /rolesapi/get_fp_game_list  session_key -> games: the apps the account logged in to or has roles in
//                          [{"app_id","name","icon","role_count"}]
//   /rolesapi/get_fp_game_role_list  session_key, search_app_id -> roles: the account's roles in that game, as its
//                          servers reported them (AccountServer.role) [{"fpid","app_id","account_id","server_id",
//                          "server_name","role_id","role_name","level","last_login"}]
// user = {"fp_uid","session_key","display_name","user_display_name","bind_info":[{"bind_type","display_name"}]}
package com.lorlabex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AccountServer {

    /** The one app this server knows: the values of the Unity init JSON's appId, appSecret, apiKey, apiIV. */
    public static final String APP_ID = "20001";
    public static final String APP_SECRET = "ww2-account-app-secret";
    public static final String API_KEY = "ww2AccountApiKey";
    public static final String API_IV = "ww2AccountApiIV0";

    static final int OK = 0, BAD_PARAM = 110001, INVALID_SESSION = 110002, WRONG_CODE = 110003,
            WRONG_PASSWORD = 110004, NO_ACCOUNT = 110005, TAKEN = 110006, CAPTCHA = 110011, STALE_SESSION = 110017,
            EU_MINOR = 120001;
    private static final String EU = " AT BE BG HR CY CZ DK EE FI FR DE GR HU IE IT LV LT LU MT NL PL PT RO SK SI ES SE ";
    static final int CAPTCHA_AFTER = 3;
    static final long CODE_TTL_MS = 10 * 60 * 1000L, SESSION_TTL_MS = 30 * 24 * 3600 * 1000L;

    /** country, csc, name, continent */
    private static final String[][] COUNTRIES = {{"US", "1", "United States", "NA"}, {"CN", "86", "China", "AS"},
            {"GB", "44", "United Kingdom", "EU"}, {"DE", "49", "Germany", "EU"}, {"FR", "33", "France", "EU"},
            {"RU", "7", "Russia", "EU"}, {"JP", "81", "Japan", "AS"}, {"KR", "82", "South Korea", "AS"},
            {"IN", "91", "India", "AS"}, {"BR", "55", "Brazil", "SA"}};

    private static final class Account {
        final long uid;
        final Map<Integer, String> binds = new TreeMap<>();
        final Set<String> apps = new TreeSet<>();
        final List<JSONObject> roles = new ArrayList<>();
        String passwordHash;

        Account(long uid) {
            this.uid = uid;
        }
    }

    private static final class Session {
        final String key, device;
        final Account account;
        final long created = System.currentTimeMillis();
        final Set<Integer> switchChecked = new HashSet<>();
        boolean replaced;

        Session(String key, Account account, String device) {
            this.key = key;
            this.account = account;
            this.device = device;
        }
    }

    private static final Map<Long, Account> ACCOUNTS = new HashMap<>();
    private static final Map<String, Account> BY_ADDRESS = new HashMap<>();
    private static final Map<String, Session> SESSIONS = new HashMap<>();
    private static final Map<String, String[]> CODES = new HashMap<>(); // address|code_type -> {code, sent ms}
    private static final Map<String, Integer> SENT = new HashMap<>();
    private static final Map<String, Integer> FAILS = new HashMap<>(); // device -> wrong codes/passwords
    private static final Map<String, String> CARRIER_TOKENS = new HashMap<>();
    private static final Map<String, String> PARENTS = new HashMap<>(); // address -> parent_email
    private static final Map<String, String> GAMES = new HashMap<>(Map.of(APP_ID, "WW2")); // app_id -> name
    private static long sNextUid = 10000001;
    private static int sNextFpid = 30000001;

    interface Api {
        JSONObject answer(JSONObject req, String base) throws Exception;
    }

    static void register(HttpServer server) {
        api(server, "/api/get_config", AccountServer::config);
        api(server, "/api/send_code", AccountServer::sendCode);
        api(server, "/api/send_code_to_parent", AccountServer::sendToParent);
        api(server, "/api/send_code_fpuid", AccountServer::sendCodeFpuid);
        api(server, "/api/send_code_session", AccountServer::sendCodeSession);
        api(server, "/api/login", AccountServer::login);
        api(server, "/api/fpuid_login", AccountServer::fpuidLogin);
        api(server, "/api/password_login", AccountServer::passwordLogin);
        api(server, "/api/mobile_quick_login", AccountServer::quickLogin);
        api(server, "/api/session_login", (q, b) -> {
            Object s = session(q);
            return s instanceof Session ? user((Session) s) : (JSONObject) s;
        });
        api(server, "/api/get_login_info", AccountServer::loginInfo);
        api(server, "/api/bind", (q, b) -> bind(q, false));
        api(server, "/api/switch_check", AccountServer::switchCheck);
        api(server, "/api/switch_bind", (q, b) -> bind(q, true));
        api(server, "/api/social_login", AccountServer::socialLogin);
        api(server, "/api/social_bind", AccountServer::socialBind);
        api(server, "/api/social_unbind", AccountServer::socialUnbind);
        api(server, "/api/behavior_verify", AccountServer::behaviorVerify);
        api(server, "/rolesapi/get_fp_game_list", AccountServer::games);
        api(server, "/rolesapi/get_fp_game_role_list", (q, b) -> {
            Object s = session(q);
            if (!(s instanceof Session)) {
                return (JSONObject) s;
            }
            JSONArray roles = new JSONArray();
            for (JSONObject role : ((Session) s).account.roles) {
                if (role.getString("app_id").equals(q.optString("search_app_id"))) {
                    roles.put(role);
                }
            }
            return result(OK, "success", new JSONObject().put("roles", roles));
        });
        server.createContext("/api/csc_list", exchange -> {
            JSONArray list = new JSONArray();
            for (String[] c : COUNTRIES) {
                list.put(new JSONObject(Map.of("csc", c[1], "name", c[2])));
            }
            GameServer.send(exchange, 200, "application/json; charset=UTF-8", list.toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    /** An account with this email and password (made if new), as a user registered earlier; its fp_uid. */
    public static synchronized long account(String email, String password) throws Exception {
        Account account = BY_ADDRESS.get("102:" + email);
        if (account == null) {
            account = newAccount("102:" + email);
        }
        account.passwordHash = hash(account.uid + ":" + password);
        return account.uid;
    }

    /**
     * A role that a game's servers report for the account uid: {"app_id","game" (its name),"server_id","server_name",
     * "role_id","role_name","level"}; it last logged in now. Its fpid.
     */
    public static synchronized int role(long uid, String json) throws Exception {
        JSONObject role = new JSONObject(json);
        GAMES.put(role.getString("app_id"), String.valueOf(role.remove("game")));
        int fpid = sNextFpid++;
        role.put("fpid", fpid).put("account_id", String.valueOf(uid)).put("last_login", System.currentTimeMillis() / 1000);
        ACCOUNTS.get(uid).roles.add(role);
        return fpid;
    }

    /** Binds the WeChat user socialId to the account uid, as bound earlier from another device. */
    public static synchronized void weChat(long uid, String socialId) {
        ACCOUNTS.get(uid).binds.put(11, "11:" + socialId);
        BY_ADDRESS.put("11:" + socialId, ACCOUNTS.get(uid));
    }

    /** The carrier's one-tap token for this phone, as the carrier's SDK hands it to the app (used once). */
    public static synchronized String carrierToken(String csc, String mobile) throws Exception {
        String token = hash("carrier|" + csc + "|" + mobile + "|" + CARRIER_TOKENS.size());
        CARRIER_TOKENS.put(token, "101:" + csc + " " + mobile);
        return token;
    }

    private static void api(HttpServer server, String path, Api api) {
        server.createContext(path, exchange -> {
            int status = 200;
            JSONObject answer;
            try {
                // The JVM's HttpURLConnection drops "Sec-" headers (a device sends them): then the body's app_id names the app.
                String tag = exchange.getRequestHeaders().getFirst("Sec-Tag");
                if (tag != null && !tag.equals(APP_ID + "-v1")) {
                    GameServer.send(exchange, 400, "text/plain", "unknown app".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String plain = new String(aes(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(GameServer.body(exchange))),
                        StandardCharsets.UTF_8);
                String auth = String.valueOf(exchange.getRequestHeaders().getFirst("AUTH"));
                if (!MessageDigest.isEqual(Base64.getEncoder().encode(hmac(APP_SECRET, plain)), auth.getBytes(StandardCharsets.UTF_8))) {
                    status = 403;
                    answer = result(403, "AUTH does not match the body", null);
                } else if (!APP_ID.equals(new JSONObject(plain).optString("app_id"))) {
                    status = 403;
                    answer = result(403, "unknown app_id", null);
                } else {
                    synchronized (AccountServer.class) {
                        answer = api.answer(new JSONObject(plain), "http://" + exchange.getRequestHeaders().getFirst("Host"));
                    }
                }
            } catch (Exception e) {
                status = 400;
                answer = result(BAD_PARAM, "cannot read the request: " + e, null);
            }
            try {
                send(exchange, status, answer);
            } catch (Exception e) {
                GameServer.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    private static void send(HttpExchange exchange, int status, JSONObject answer) throws Exception {
        byte[] body = Base64.getEncoder().encode(aes(Cipher.ENCRYPT_MODE, answer.toString().getBytes(StandardCharsets.UTF_8)));
        GameServer.send(exchange, status, "text/plain; charset=UTF-8", body);
    }

    private static JSONObject config(JSONObject q, String base) throws Exception {
        String country = q.optString("country_code").toUpperCase(Locale.ROOT);
        String[] where = {country, "1", "", ""};
        for (String[] c : COUNTRIES) {
            if (c[0].equals(country)) {
                where = c;
            }
        }
        String lang = "?lang=" + q.optString("lang");
        JSONObject data = new JSONObject()
                .put("default_login_type", "CN".equals(country) ? 101 : 102)
                .put("default_mobile_csc", where[1])
                .put("mobile_csc_country_list_url", base + "/api/csc_list")
                .put("privacy_agreement", base + "/agreement/privacy" + lang)
                .put("user_agreement", base + "/agreement/user" + lang)
                .put("tips_url", base + "/agreement/tips" + lang)
                .put("quick_login_config", new JSONObject().put("enable_quick_login", "CN".equals(country)))
                .put("login_support_type_list", new JSONArray().put(101).put(102).put(114).put(11))
                .put("bind_support_type_list", new JSONArray().put(101).put(102).put(11))
                .put("location", new JSONObject().put("continent", where[3]).put("country", country));
        return result(OK, "success", data);
    }

    private static JSONObject sendCode(JSONObject q, String base) throws Exception {
        String address = address(q);
        if (captcha(q) != null) {
            return captcha(q);
        }
        boolean consent = q.has("is_adult") || q.has("child_finish_valid") && PARENTS.containsKey(address);
        if (q.optInt("code_type") == 1 && address != null && !BY_ADDRESS.containsKey(address) && q.optInt("minor_verification") == 1
                && EU.contains(" " + q.optString("country_code").toUpperCase(Locale.ROOT) + " ") && !consent) {
            return result(EU_MINOR, "Players under 16 need a parent's consent. Are you 16 or older?", null);
        }
        return issue(address, q.optInt("code_type"));
    }

    private static JSONObject sendToParent(JSONObject q, String base) throws Exception {
        String address = address(q), parent = q.optString("parent_email");
        if (address == null || !parent.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return badAddress();
        }
        PARENTS.put(address, parent);
        System.out.println("account server: consent request for " + address.substring(4) + " to " + parent);
        return result(OK, "success", null);
    }

    private static JSONObject games(JSONObject q, String base) throws Exception {
        Object s = session(q);
        if (!(s instanceof Session)) {
            return (JSONObject) s;
        }
        Account account = ((Session) s).account;
        Map<String, Integer> counts = new TreeMap<>();
        for (String app : account.apps) {
            counts.put(app, 0);
        }
        for (JSONObject role : account.roles) {
            counts.merge(role.getString("app_id"), 1, Integer::sum);
        }
        JSONArray games = new JSONArray();
        for (Map.Entry<String, Integer> game : counts.entrySet()) {
            games.put(new JSONObject().put("app_id", game.getKey()).put("name", GAMES.getOrDefault(game.getKey(), game.getKey()))
                    .put("icon", "").put("role_count", game.getValue()));
        }
        return result(OK, "success", new JSONObject().put("games", games));
    }

    private static JSONObject sendCodeFpuid(JSONObject q, String base) throws Exception {
        if (captcha(q) != null) {
            return captcha(q);
        }
        Account account = ACCOUNTS.get(q.optLong("fp_uid"));
        if (account == null) {
            return result(NO_ACCOUNT, "No such account", null);
        }
        return issue(account.binds.get(q.optInt("bind_type")), q.optInt("code_type"));
    }

    private static JSONObject sendCodeSession(JSONObject q, String base) throws Exception {
        Object s = session(q);
        return s instanceof Session ? issue(((Session) s).account.binds.get(q.optInt("bind_type")), q.optInt("code_type")) : (JSONObject) s;
    }

    private static JSONObject login(JSONObject q, String base) throws Exception {
        String address = address(q);
        JSONObject refused = captcha(q) != null ? captcha(q) : address == null ? badAddress() : check(q, address, 1);
        if (refused != null) {
            return refused;
        }
        Account account = BY_ADDRESS.get(address);
        return loggedIn(account == null ? newAccount(address) : account, q);
    }

    private static JSONObject fpuidLogin(JSONObject q, String base) throws Exception {
        if (captcha(q) != null) {
            return captcha(q);
        }
        Account account = ACCOUNTS.get(q.optLong("fp_uid"));
        if (account == null) {
            return result(NO_ACCOUNT, "No such account", null);
        }
        JSONObject refused = q.optInt("bind_type") == 114 ? checkPassword(q, account)
                : check(q, account.binds.get(q.optInt("bind_type")), 1);
        return refused != null ? refused : loggedIn(account, q);
    }

    private static JSONObject passwordLogin(JSONObject q, String base) throws Exception {
        if (captcha(q) != null) {
            return captcha(q);
        }
        String username = q.optString("username");
        Account account = BY_ADDRESS.get("102:" + username);
        for (Map.Entry<String, Account> e : BY_ADDRESS.entrySet()) {
            if (account == null && e.getKey().startsWith("101:") && e.getKey().endsWith(" " + username)) {
                account = e.getValue();
            }
        }
        JSONObject refused = checkPassword(q, account);
        return refused != null ? refused : loggedIn(account, q);
    }

    private static JSONObject quickLogin(JSONObject q, String base) throws Exception {
        String address = CARRIER_TOKENS.remove(q.optString("mobile_quick_login_token"));
        if (address == null) {
            return result(BAD_PARAM, "The phone token is not valid", null);
        }
        Account account = BY_ADDRESS.get(address);
        return loggedIn(account == null ? newAccount(address) : account, q);
    }

    private static JSONObject loginInfo(JSONObject q, String base) throws Exception {
        Account account = ACCOUNTS.get(q.optLong("fp_uid"));
        if (account == null) {
            return result(NO_ACCOUNT, "No such account", null);
        }
        int defaultType = account.binds.isEmpty() ? 114 : account.binds.keySet().iterator().next();
        JSONObject data = new JSONObject().put("fp_uid", account.uid).put("display_name", displayName(account))
                .put("default_bind_type", defaultType).put("bind_info", bindInfo(account));
        return result(OK, "success", data);
    }

    /** /api/bind of a bind_type the account lacks, /api/switch_bind once switch_check has passed for it. */
    private static JSONObject bind(JSONObject q, boolean isSwitch) throws Exception {
        Object s = session(q);
        if (!(s instanceof Session)) {
            return (JSONObject) s;
        }
        Session session = (Session) s;
        int type = q.optInt("bind_type");
        if (isSwitch != session.account.binds.containsKey(type) || isSwitch && !session.switchChecked.contains(type)) {
            return result(BAD_PARAM, isSwitch ? "Verify the account bound now first" : "One is bound already", null);
        }
        String address = address(q);
        JSONObject refused = captcha(q) != null ? captcha(q) : address == null ? badAddress() : check(q, address, 2);
        if (refused != null) {
            return refused;
        }
        if (BY_ADDRESS.containsKey(address)) {
            return result(TAKEN, "This account is bound to another user", null);
        }
        BY_ADDRESS.remove(session.account.binds.put(type, address));
        BY_ADDRESS.put(address, session.account);
        session.switchChecked.remove(type);
        return user(session);
    }

    private static JSONObject switchCheck(JSONObject q, String base) throws Exception {
        Object s = session(q);
        if (!(s instanceof Session)) {
            return (JSONObject) s;
        }
        Session session = (Session) s;
        JSONObject refused = check(q, session.account.binds.get(q.optInt("bind_type")), 3);
        if (refused != null) {
            return refused;
        }
        session.switchChecked.add(q.optInt("bind_type"));
        return result(OK, "success", null);
    }

    /** "11:social_id" of a WeChat request with its access token, else null. */
    private static String social(JSONObject q) {
        String id = q.optString("social_id");
        return q.optInt("bind_type") == 11 && !id.isEmpty() && !q.optString("access_token").isEmpty() ? "11:" + id : null;
    }

    private static JSONObject socialLogin(JSONObject q, String base) throws Exception {
        String address = social(q);
        if (address == null) {
            return result(BAD_PARAM, "The WeChat sign-in is not valid", null);
        }
        Account account = BY_ADDRESS.get(address);
        return loggedIn(account == null ? newAccount(address) : account, q);
    }

    private static JSONObject socialBind(JSONObject q, String base) throws Exception {
        Object s = session(q);
        if (!(s instanceof Session)) {
            return (JSONObject) s;
        }
        Account account = ((Session) s).account;
        String address = social(q);
        if (address == null || account.binds.containsKey(11)) {
            return result(BAD_PARAM, address == null ? "The WeChat sign-in is not valid" : "One is bound already", null);
        }
        if (BY_ADDRESS.containsKey(address)) {
            return result(TAKEN, "This account is bound to another user", null);
        }
        account.binds.put(11, address);
        BY_ADDRESS.put(address, account);
        return user((Session) s);
    }

    private static JSONObject socialUnbind(JSONObject q, String base) throws Exception {
        Object s = session(q);
        if (!(s instanceof Session)) {
            return (JSONObject) s;
        }
        Account account = ((Session) s).account;
        int type = q.optInt("bind_type");
        if (!account.binds.containsKey(type) || account.binds.size() == 1 && account.passwordHash == null) {
            return result(BAD_PARAM, account.binds.containsKey(type) ? "It is the account's only sign-in" : "Nothing is bound", null);
        }
        BY_ADDRESS.remove(account.binds.remove(type));
        return user((Session) s);
    }

    private static JSONObject behaviorVerify(JSONObject q, String base) throws Exception {
        JSONObject verify = q.optJSONObject("verify_data");
        if (verify == null || verify.optString("rid").isEmpty()) {
            return result(CAPTCHA, "The security check did not pass", null);
        }
        FAILS.remove(device(q));
        return result(OK, "success", null);
    }

    /** "101:csc mobile" or "102:email" of the request, null when missing or malformed. */
    private static String address(JSONObject q) {
        if (q.optInt("bind_type") == 101) {
            String mobile = q.optString("mobile"), csc = q.optString("csc");
            return mobile.matches("\\d{5,15}") && csc.matches("\\d{1,4}") ? "101:" + csc + " " + mobile : null;
        }
        String email = q.optString("email");
        return q.optInt("bind_type") == 102 && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "102:" + email : null;
    }

    private static JSONObject badAddress() {
        return result(BAD_PARAM, "The phone number or email is not valid", null);
    }

    private static JSONObject issue(String address, int codeType) throws Exception {
        if (address == null) {
            return badAddress();
        }
        String key = address + "|" + codeType;
        int n = SENT.merge(key, 1, Integer::sum);
        byte[] h = hmac(APP_SECRET, "code|" + key + "|" + n);
        String code = String.format(Locale.ROOT, "%06d", ((h[0] & 0x7f) << 24 | (h[1] & 0xff) << 16 | (h[2] & 0xff) << 8 | (h[3] & 0xff)) % 1000000);
        CODES.put(key, new String[]{code, String.valueOf(System.currentTimeMillis())});
        System.out.println("account server: code " + code + " to " + (address.startsWith("101:") ? "+" : "")
                + address.substring(4) + " (code_type " + codeType + ")");
        return result(OK, "success", null);
    }

    /** null when code is the last one sent to address for codeType and still fresh (it is used up); else the refusal. */
    private static JSONObject check(JSONObject q, String address, int codeType) {
        String[] sent = address == null ? null : CODES.get(address + "|" + codeType);
        if (sent == null || !sent[0].equals(q.optString("code"))
                || System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_TTL_MS) {
            FAILS.merge(device(q), 1, Integer::sum);
            return result(WRONG_CODE, "The verification code is wrong or has expired", null);
        }
        CODES.remove(address + "|" + codeType);
        FAILS.remove(device(q));
        return null;
    }

    private static JSONObject checkPassword(JSONObject q, Account account) throws Exception {
        if (account == null || account.passwordHash == null
                || !account.passwordHash.equals(hash(account.uid + ":" + q.optString("password")))) {
            FAILS.merge(device(q), 1, Integer::sum);
            return result(WRONG_PASSWORD, "The account or password is wrong", null);
        }
        FAILS.remove(device(q));
        return null;
    }

    /** The captcha refusal while the device has CAPTCHA_AFTER wrong codes or passwords unverified, else null. */
    private static JSONObject captcha(JSONObject q) {
        return FAILS.getOrDefault(device(q), 0) >= CAPTCHA_AFTER ? result(CAPTCHA, "Please pass the security check", null) : null;
    }

    private static String device(JSONObject q) {
        return q.optString("device_uuid", q.optString("device_id"));
    }

    /** The Session of the request's session_key, or the refusal. */
    private static Object session(JSONObject q) {
        Session s = SESSIONS.get(q.optString("session_key"));
        if (s == null) {
            return result(INVALID_SESSION, "The session is not valid, please log in", null);
        }
        if (s.replaced || System.currentTimeMillis() - s.created > SESSION_TTL_MS) {
            return result(STALE_SESSION, "The session has expired, please log in again", null);
        }
        return s;
    }

    /** A new session; the account's earlier ones on this device go stale. */
    private static JSONObject loggedIn(Account account, JSONObject q) throws Exception {
        String device = device(q);
        account.apps.add(q.optString("app_id"));
        for (Session s : SESSIONS.values()) {
            s.replaced |= s.account == account && s.device.equals(device);
        }
        String key = hash("session|" + account.uid + "|" + device + "|" + SESSIONS.size());
        Session session = new Session(key, account, device);
        SESSIONS.put(key, session);
        return user(session);
    }

    private static JSONObject user(Session s) throws Exception {
        String name = displayName(s.account);
        JSONObject data = new JSONObject().put("fp_uid", s.account.uid).put("session_key", s.key)
                .put("display_name", name).put("user_display_name", name).put("bind_info", bindInfo(s.account));
        return result(OK, "success", data);
    }

    private static Account newAccount(String address) {
        Account account = new Account(sNextUid++);
        account.binds.put(Integer.parseInt(address.substring(0, address.indexOf(':'))), address);
        ACCOUNTS.put(account.uid, account);
        BY_ADDRESS.put(address, account);
        return account;
    }

    private static JSONArray bindInfo(Account account) throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, String> e : account.binds.entrySet()) {
            list.put(new JSONObject().put("bind_type", e.getKey()).put("display_name", mask(e.getValue())));
        }
        return list;
    }

    /** The email, else the phone, masked; "Player <uid>" for neither. */
    private static String displayName(Account account) {
        List<String> addresses = new ArrayList<>(account.binds.values());
        return addresses.isEmpty() ? "Player " + account.uid : mask(addresses.get(addresses.size() - 1));
    }

    /** "+86 138****0000", "pl***@example.com" or "WeChat oW***". */
    private static String mask(String address) {
        if (address.startsWith("11:")) {
            return "WeChat " + address.substring(3, Math.min(5, address.length())) + "***";
        }
        String a = address.substring(4);
        if (address.startsWith("101:")) {
            int space = a.indexOf(' ');
            String mobile = a.substring(space + 1);
            int keep = Math.min(3, mobile.length() / 3);
            return "+" + a.substring(0, space) + " " + mobile.substring(0, keep) + "****" + mobile.substring(mobile.length() - keep);
        }
        int at = a.indexOf('@');
        return a.substring(0, Math.min(2, at)) + "***" + a.substring(at);
    }

    private static JSONObject result(int code, String msg, JSONObject data) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("code", code).put("msg", msg);
            if (data != null) {
                answer.put("data", data);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }

    static byte[] aes(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(API_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(API_IV.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(data);
    }

    static byte[] hmac(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hash(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString().substring(0, 32);
    }

    private AccountServer() {
    }
}
