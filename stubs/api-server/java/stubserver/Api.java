// Stand-in of the app's server (stubs/api-server): the answers of
// http://api.ebookhub.example/index.php/manager/data/<path> (and the same paths on
// api.bookportal.example). One handler method per path, listed in the table of the constructor;
// a later path is one more method and one more table line.
//
// Each answer is JSON with "status" (1 ok) and "time" (server time, seconds). Errors are written
// by ApiServer from an ApiError as {"status":code,"errorMessage":{"<field>":code},"time":...}.
// Parameters are those network/RequestParams builds: the common ones (token, appId,
// appIdentifier, companyId, companyIdentifier, marketId, v), the user ones (userId,
// userIdentifier, userType) and each path's own.
package stubserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import stubserver.Store.Device;
import stubserver.Store.Member;
import stubserver.Store.Session;
import stubserver.Store.SmsCode;

final class Api {

    interface Handler {
        Map<String, Object> handle(Req r) throws ApiError;
    }

    /** Books per page of getCategoryBook / getSeriesBook; pages count from 0. */
    static final int PAGE_SIZE = 20;
    /** Expiry of a purchase for good, as the app's buy_record keeps it (seconds). */
    static final long NEVER_EXPIRES = 9999999999L;
    /** Seconds an SMS code stays good. */
    static final long CODE_LIFETIME = 600;

    private static final Pattern PHONE = Pattern.compile("^1[2-9][0-9]{9}$");
    private static final Pattern MAIL = Pattern.compile("^[A-Z0-9a-z._%+-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,4}$");
    private static final Pattern MD5 = Pattern.compile("^[0-9a-fA-F]{32}$");

    final Store store;
    final SmsGateway sms;
    final String fileBase;
    final Map<String, Handler> table = new LinkedHashMap<>();

    Api(Store store, SmsGateway sms, String fileBase) {
        this.store = store;
        this.sms = sms;
        this.fileBase = fileBase;
        // start-up
        table.put("setToken", this::setToken);
        table.put("getGuestUserId", this::getGuestUserId);
        table.put("getAppInfo", this::getAppInfo);
        table.put("getCompanyInfo", this::getCompanyInfo);
        // accounts
        table.put("login", this::login);
        table.put("getUserInfo", this::getUserInfo);
        table.put("logout", this::logout);
        table.put("releaseDevice", this::releaseDevice);
        table.put("getCode", this::getCode);
        table.put("verifyCode", this::verifyCode);
        table.put("regist", this::regist);
        table.put("changePwd", this::changePwd);
        table.put("thirdUserlogin", this::thirdUserlogin);
        table.put("bindPN", this::bindPN);
        table.put("saveUserInfo", this::saveUserInfo);
        // catalogue
        table.put("getPageData", this::getPageData);
        table.put("getCategory", this::getCategory);
        table.put("getCategoryBook", this::getCategoryBook);
        table.put("getSeriesBook", this::getSeriesBook);
        table.put("getBookInfo", this::getBookInfo);
        table.put("getSeriesInfo", this::getSeriesInfo);
        table.put("getBookIdBySeries", this::getBookIdBySeries);
        table.put("getKeyword", this::getKeyword);
        table.put("searchByKeyWord", this::searchByKeyWord);
        table.put("saveNewsLikeCnt", this::saveNewsLikeCnt);
        // member's things
        table.put("getMessage", this::getMessage);
        table.put("readMessage", this::readMessage);
        table.put("consumptionRecord", this::consumptionRecord);
        table.put("getSignedList", this::getSignedList);
        table.put("active", this::active);
        // payment (Alipay)
        table.put("alipay", this::alipay);
        table.put("alipayNotify", this::alipayNotify);
        table.put("alipaySuccess", this::alipaySuccess);
        // book files (download2/BookApi)
        table.put("getBookInfoById", this::getBookInfoById);
        table.put("getUpdatedMediaBook", this::getUpdatedMediaBook);
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 1);
        m.put("time", now());
        return m;
    }

    static Map<String, Object> error(ApiError e) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", e.code);
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put(e.field == null ? "error" : e.field, e.code);
        m.put("errorMessage", msg);
        m.put("message", e.getMessage());
        m.put("time", now());
        return m;
    }

    // ---------------------------------------------------------------- checks

    /** The device of the request's token; appId and the company (under companyKey) must be its app's. */
    private Device device(Req r, String companyKey) throws ApiError {
        String token = r.need("token");
        Device d = store.devices.get(token);
        if (d == null) throw new ApiError(ApiError.UNKNOWN_TOKEN, "token", "token not registered by setToken");
        if (!r.need("appId").equals(String.valueOf(d.app.get("app_id")))) {
            throw new ApiError(ApiError.UNKNOWN_APP, "appId", "appId is not the token's app");
        }
        if (!r.need(companyKey).equals(String.valueOf(d.companyId()))) {
            throw new ApiError(ApiError.UNKNOWN_APP, companyKey, companyKey + " is not the app's company");
        }
        String appIdentifier = r.opt("appIdentifier");
        if (appIdentifier != null && !appIdentifier.equals(String.valueOf(d.app.get("app_identifier")))) {
            throw new ApiError(ApiError.UNKNOWN_APP, "appIdentifier", "appIdentifier is not the token's app");
        }
        String companyIdentifier = r.opt("companyIdentifier");
        if ("companyId".equals(companyKey) && companyIdentifier != null
                && !companyIdentifier.equals(String.valueOf(d.company.get("company_identifier")))) {
            throw new ApiError(ApiError.UNKNOWN_APP, "companyIdentifier", "companyIdentifier is not the app's company");
        }
        return d;
    }

    private Device device(Req r) throws ApiError {
        return device(r, "companyId");
    }

    /**
     * The member of userId (userIdentifier and userType checked when sent). A guest must be this
     * device's guest; any other member must hold a session on this device, else 1215.
     */
    private Member user(Req r, Device d) throws ApiError {
        int userId = r.needInt("userId");
        Member m = store.members.get(userId);
        if (m == null) throw new ApiError(ApiError.UNKNOWN_USER, "userId", "no such user");
        String identifier = r.opt("userIdentifier");
        if (identifier != null && !identifier.equals(m.identifier)) {
            throw new ApiError(ApiError.UNKNOWN_USER, "userIdentifier", "userIdentifier does not match userId");
        }
        String type = r.opt("userType");
        if (type != null && !type.equals(String.valueOf(m.type))) {
            throw new ApiError(ApiError.UNKNOWN_USER, "userType", "userType does not match userId");
        }
        if (m.type == Store.TYPE_GUEST) {
            if (m.guestOf != d) throw new ApiError(ApiError.UNKNOWN_USER, "userId", "guest of another device");
            return m;
        }
        Session s = store.sessions.get(m.id);
        if (s == null || s.device != d) {
            throw new ApiError(ApiError.SESSION_KICKED, "userId", "session ended or taken over by another device");
        }
        return m;
    }

    /** The user when the request names one (the app sends user fields only once it has one). */
    private Member optUser(Req r, Device d) throws ApiError {
        return r.opt("userId") == null ? null : user(r, d);
    }

    private static void checkAccountFormat(String account) throws ApiError {
        if (!PHONE.matcher(account).matches() && !MAIL.matcher(account).matches()) {
            throw new ApiError(ApiError.BAD_ACCOUNT_FORMAT, "account", "account is neither a phone number nor a mail address");
        }
    }

    private static void checkPasswordFormat(String password, String field) throws ApiError {
        if (!MD5.matcher(password).matches()) {
            throw new ApiError(ApiError.BAD_PASSWORD_FORMAT, field, "password must be the md5 hex the app sends");
        }
    }

    /** The verified code last sent to account for action; it is used up by the caller. */
    private SmsCode verifiedCode(String account, int action) throws ApiError {
        SmsCode c = store.codes.get(account);
        if (c == null || !c.verified || c.action != action || c.expires < now()) {
            throw new ApiError(ApiError.WRONG_CODE, "code", "no verified code for this account");
        }
        return c;
    }

    private SmsCode matchingCode(String account, String code) throws ApiError {
        SmsCode c = store.codes.get(account);
        if (c == null || c.expires < now() || !c.code.equals(code)) {
            throw new ApiError(ApiError.WRONG_CODE, "code", "wrong or expired code");
        }
        return c;
    }

    // ---------------------------------------------------------------- JSON of things

    private Map<String, Object> userJson(Member m) {
        Session s = store.sessions.get(m.id);
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("user_id", m.id);
        u.put("user_type", m.type);
        u.put("user_identifier", m.identifier);
        u.put("user_login_token", s == null ? "" : s.token);
        u.put("user_account", m.account);
        u.put("user_nickname", m.nickname);
        u.put("user_pn", m.pn);
        u.put("user_mail", m.mail);
        u.put("user_sex", m.sex);
        u.put("user_birthday", m.birthday);
        u.put("user_province_id", m.provinceId);
        u.put("user_logo_url", m.logoUrl);
        u.put("balance", m.balance);
        return u;
    }

    private String categoryText(int categoryId) {
        for (Map<String, Object> c : Store.list(store.categories.get("category"))) {
            if (Store.intOf(c.get("category_id"), -1) == categoryId) return Store.strOf(c.get("category_text"), "");
            for (Map<String, Object> ch : Store.list(c.get("child"))) {
                if (Store.intOf(ch.get("category_id"), -1) == categoryId) return Store.strOf(ch.get("category_text"), "");
            }
        }
        return "";
    }

    private Map<String, Object> bookJson(Map<String, Object> b, Member m) {
        Map<String, Object> o = new LinkedHashMap<>(b);
        int id = Store.intOf(b.get("book_id"), 0);
        // payed is the app's purchase status: 2 bought, 1 not.
        o.put("payed", m != null && store.owns(m, 1, id, now()) ? 2 : 1);
        o.put("category_text", categoryText(Store.intOf(b.get("category_id"), 0)));
        o.put("visited", Store.intOf(b.get("visited"), 0) + store.visits.getOrDefault(id, 0));
        return o;
    }

    private List<Object> booksJson(List<Map<String, Object>> books, Member m) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : books) out.add(bookJson(b, m));
        return out;
    }

    private List<Map<String, Object>> openBooksOfSeries(Map<String, Object> s) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int id : Store.intList(s.get("book_ids"))) {
            Map<String, Object> b = store.book(id);
            if (b != null && Store.isOpen(b)) out.add(b);
        }
        return out;
    }

    private Map<String, Object> seriesJson(Map<String, Object> s, Member m) {
        Map<String, Object> o = new LinkedHashMap<>(s);
        o.put("payed", m != null && store.owns(m, 2, Store.intOf(s.get("series_id"), 0), now()) ? 2 : 1);
        o.put("book", booksJson(openBooksOfSeries(s), m));
        return o;
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = Math.max(0, page) * PAGE_SIZE;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    // ---------------------------------------------------------------- start-up

    /** Registers the device's tokens (token, and oldToken when sent) and answers the app's settings. */
    private Map<String, Object> setToken(Req r) throws ApiError {
        String token = r.need("token");
        Map<String, Object> app = store.appById(r.need("appId"));
        if (app == null) throw new ApiError(ApiError.UNKNOWN_APP, "appId", "unknown appId");
        Map<String, Object> company = store.companyOfApp(app);
        String old = r.opt("oldToken");
        Device d = store.devices.get(token);
        if (d == null && old != null && !old.isEmpty()) d = store.devices.get(old);
        if (d == null) d = new Device();
        d.app = app;
        d.company = company;
        d.deviceType = Store.strOf(r.opt("deviceType"), "");
        d.deviceModel = Store.strOf(r.opt("deviceModel"), "");
        d.market = Store.strOf(r.opt("market"), "");
        d.tokens.add(token);
        store.devices.put(token, d);
        if (old != null && !old.isEmpty()) {
            d.tokens.add(old);
            store.devices.put(old, d);
        }
        Map<String, Object> a = ok();
        a.put("appType", store.appType(app));
        a.put("pageShowType", Store.intOf(app.get("page_show_type"), 1));
        a.put("companyId", d.companyId());
        a.put("companyIdentifier", company.get("company_identifier"));
        a.put("appIdentifier", app.get("app_identifier"));
        a.put("coinName", Store.strOf(app.get("coin_name"), ""));
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("speedUrl", Store.strOf(app.get("speed_url"), ""));
        config.put("shareUrl", Store.strOf(app.get("share_url"), ""));
        a.put("config", config);
        return a;
    }

    /** The device's guest member, made on the first call. */
    private Map<String, Object> getGuestUserId(Req r) throws ApiError {
        Device d = device(r);
        if (d.guest == null) {
            Member g = store.newMember(Store.TYPE_GUEST, d.companyId());
            g.guestOf = d;
            d.guest = g;
        }
        Map<String, Object> a = ok();
        a.put("user", userJson(d.guest));
        return a;
    }

    private Map<String, Object> getAppInfo(Req r) throws ApiError {
        Device d = device(r);
        user(r, d);
        Map<String, Object> app = d.app;
        Map<String, Object> a = ok();
        a.put("app_type_id", store.appType(app));
        a.put("page_show_type", Store.intOf(app.get("page_show_type"), 1));
        a.put("app_scanning_status", Store.intOf(app.get("app_scanning_status"), 1));
        a.put("app_message_status", Store.intOf(app.get("app_message_status"), 1));
        a.put("app_backcolor", Store.strOf(app.get("app_backcolor"), "#ffffff"));
        a.put("app_login_cover_url", Store.strOf(app.get("app_login_cover_url"), ""));
        a.put("app_login_page_status", Store.intOf(app.get("app_login_page_status"), 0));
        a.put("display_style", Store.intOf(app.get("display_style"), 1));
        a.put("app_force_version", Store.strOf(app.get("app_force_version"), ""));
        a.put("app_advice_version", Store.strOf(app.get("app_advice_version"), ""));
        a.put("app_update_status", Store.intOf(app.get("app_update_status"), 0));
        a.put("and_share_url", Store.strOf(app.get("and_share_url"), ""));
        return a;
    }

    private Map<String, Object> getCompanyInfo(Req r) throws ApiError {
        Device d = device(r);
        user(r, d);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("company_name", Store.strOf(d.company.get("company_name"), ""));
        info.put("company_logo_url", Store.strOf(d.company.get("company_logo_url"), ""));
        info.put("helpdesk_tel", Store.strOf(d.company.get("helpdesk_tel"), ""));
        info.put("helpdesk_mail", Store.strOf(d.company.get("helpdesk_mail"), ""));
        Map<String, Object> a = ok();
        a.put("info", info);
        return a;
    }

    // ---------------------------------------------------------------- accounts

    /**
     * A new session of m on d, with a new session token. When another device held m's session,
     * that device's later requests get 1215 and this answer has status 1216 (user included).
     */
    private Map<String, Object> startSession(Member m, Device d) {
        Session old = store.sessions.get(m.id);
        store.sessions.put(m.id, new Session(m, d, store.randomHex(16), now()));
        Map<String, Object> a = ok();
        if (old != null && old.device != d) a.put("status", ApiError.LOGGED_IN_ELSEWHERE);
        a.put("user", userJson(m));
        return a;
    }

    /**
     * Logs m in on d, unless another device holds m's session: then the answer is 1216 with the
     * user, whose user_login_token is a ticket with which releaseDevice (from d) ends the other
     * session and logs m in here. The session does not change hands without it.
     */
    private Map<String, Object> loginOrOfferRelease(Member m, Device d) {
        Session held = store.sessions.get(m.id);
        if (held == null || held.device == d) return startSession(m, d);
        String ticket = store.randomHex(16);
        store.releaseTickets.put(ticket, new Session(m, d, ticket, now()));
        Map<String, Object> a = ok();
        a.put("status", ApiError.LOGGED_IN_ELSEWHERE);
        Map<String, Object> u = userJson(m);
        u.put("user_login_token", ticket);
        a.put("user", u);
        return a;
    }

    private Member checkLogin(Req r, Device d) throws ApiError {
        String account = r.need("account");
        String password = r.need("password");
        Member m = store.findAccount(account);
        if (m == null || m.passwordMd5 == null || !m.passwordMd5.equalsIgnoreCase(password)
                || (m.companyId != 0 && m.companyId != d.companyId())) {
            throw new ApiError(ApiError.WRONG_LOGIN, "account", "wrong account or password");
        }
        return m;
    }

    private Map<String, Object> login(Req r) throws ApiError {
        Device d = device(r);
        return loginOrOfferRelease(checkLogin(r, d), d);
    }

    private Map<String, Object> getUserInfo(Req r) throws ApiError {
        Device d = device(r);
        Map<String, Object> a = ok();
        a.put("user", userJson(user(r, d)));
        return a;
    }

    private Map<String, Object> logout(Req r) throws ApiError {
        Device d = device(r);
        Member m = user(r, d);
        if (m.type != Store.TYPE_GUEST) store.sessions.remove(m.id);
        return ok();
    }

    /**
     * Ends the member's session on the other device (which then gets 1215) and logs the member in
     * on this one, answering as login does. The member is known by account and password, or,
     * without a password (QQ members), by the ticket of this device's 1216 answer
     * (user_login_token).
     */
    private Map<String, Object> releaseDevice(Req r) throws ApiError {
        Device d = device(r);
        Member m;
        String password = r.opt("password");
        if (password != null && !password.isEmpty()) {
            m = checkLogin(r, d);
        } else {
            Session ticket = store.releaseTickets.get(r.need("user_login_token"));
            if (ticket == null || ticket.device != d) {
                throw new ApiError(ApiError.WRONG_LOGIN, "user_login_token", "no 1216 answer with this ticket on this device");
            }
            m = ticket.member;
        }
        store.releaseTickets.values().removeIf(t -> t.member == m);
        store.sessions.remove(m.id);
        return startSession(m, d);
    }

    /** Sends a code: action 1 register (new account), 2 reset password (known account), 3 bind a phone. */
    private Map<String, Object> getCode(Req r) throws ApiError {
        device(r);
        String account = r.need("account");
        int action = r.needInt("action");
        checkAccountFormat(account);
        if (action == 1) {
            if (store.findAccount(account) != null) throw new ApiError(ApiError.ACCOUNT_EXISTS, "account", "account exists");
        } else if (action == 2) {
            if (store.findAccount(account) == null) throw new ApiError(ApiError.ACCOUNT_NOT_REGISTERED, "account", "account not registered");
        } else if (action == 3) {
            if (!PHONE.matcher(account).matches()) throw new ApiError(ApiError.BAD_ACCOUNT_FORMAT, "account", "not a phone number");
        } else {
            throw new ApiError(ApiError.MISSING_PARAMETER, "action", "action must be 1, 2 or 3");
        }
        String code = String.format("%06d", store.random.nextInt(1000000));
        store.codes.put(account, new SmsCode(code, action, now() + CODE_LIFETIME));
        sms.send(account, "action=" + action + " code=" + code);
        return ok();
    }

    private Map<String, Object> verifyCode(Req r) throws ApiError {
        device(r);
        String account = r.need("account");
        SmsCode c = matchingCode(account, r.need("code"));
        c.verified = true;
        return ok();
    }

    /** Makes an account after verifyCode (action 1) and logs it in on this device. */
    private Map<String, Object> regist(Req r) throws ApiError {
        Device d = device(r);
        String account = r.need("account");
        String password = r.need("password");
        checkAccountFormat(account);
        if (store.findAccount(account) != null) throw new ApiError(ApiError.ACCOUNT_EXISTS, "account", "account exists");
        verifiedCode(account, 1);
        checkPasswordFormat(password, "password");
        Member m = store.newMember(Store.TYPE_ACCOUNT, d.companyId());
        m.account = account;
        if (account.contains("@")) m.mail = account;
        else m.pn = account;
        m.nickname = account;
        m.passwordMd5 = password.toLowerCase(Locale.ROOT);
        store.codes.remove(account);
        return startSession(m, d);
    }

    /**
     * With "old" (the member's own change): checks the session and the old password. Without it
     * (forgotten password): needs a verified code of action 2 for the account.
     */
    private Map<String, Object> changePwd(Req r) throws ApiError {
        Device d = device(r);
        String password = r.need("password");
        if (r.params.containsKey("old")) {
            Member m = user(r, d);
            String old = r.need("old");
            if (m.passwordMd5 == null || !m.passwordMd5.equalsIgnoreCase(old)) {
                throw new ApiError(ApiError.WRONG_OLD_PASSWORD, "old", "wrong old password");
            }
            checkPasswordFormat(password, "password");
            m.passwordMd5 = password.toLowerCase(Locale.ROOT);
            return ok();
        }
        String account = r.need("account");
        Member m = store.findAccount(account);
        if (m == null) throw new ApiError(ApiError.ACCOUNT_NOT_REGISTERED, "account", "account not registered");
        verifiedCode(account, 2);
        checkPasswordFormat(password, "password");
        m.passwordMd5 = password.toLowerCase(Locale.ROOT);
        store.codes.remove(account);
        return ok();
    }

    /** QQ sign-in: the member bound to thirdUserToken logs in; an unknown one must bind a phone first (4013). */
    private Map<String, Object> thirdUserlogin(Req r) throws ApiError {
        Device d = device(r);
        String thirdToken = r.need("thirdUserToken");
        r.needInt("userType");
        Member m = store.findThird(thirdToken);
        if (m == null) throw new ApiError(ApiError.BIND_PHONE_FIRST, "thirdUserToken", "bind a phone number first");
        return loginOrOfferRelease(m, d);
    }

    /** Binds thirdUserToken to the phone pn (code of getCode sent to pn), making the member if new, and logs in. */
    private Map<String, Object> bindPN(Req r) throws ApiError {
        Device d = device(r);
        String thirdToken = r.need("thirdUserToken");
        int userType = r.needInt("userType");
        String pn = r.need("pn");
        matchingCode(pn, r.need("code"));
        Member m = store.findAccount(pn);
        if (m == null) {
            m = store.newMember(userType, d.companyId());
            m.account = pn;
            m.pn = pn;
            m.nickname = Store.strOf(r.opt("nickname"), pn);
            m.sex = r.optInt("sex", 0);
            m.provinceId = r.optInt("province", 0);
        }
        m.thirdToken = thirdToken;
        byte[] logo = r.files.get("logo");
        if (logo != null && logo.length > 0) setAvatar(m, logo);
        store.codes.remove(pn);
        return startSession(m, d);
    }

    private void setAvatar(Member m, byte[] logo) {
        store.avatars.put(m.id, logo);
        m.logoUrl = fileBase + "/avatar/" + m.id + ".png?v=" + now();
    }

    /** One profile field: birthday (seconds), province, sex, nickname or logo (upload). */
    private Map<String, Object> saveUserInfo(Req r) throws ApiError {
        Device d = device(r);
        Member m = user(r, d);
        boolean changed = false;
        if (r.opt("birthday") != null) { m.birthday = r.optLong("birthday", m.birthday); changed = true; }
        if (r.opt("province") != null) { m.provinceId = r.optInt("province", m.provinceId); changed = true; }
        if (r.opt("sex") != null) { m.sex = r.optInt("sex", m.sex); changed = true; }
        if (r.opt("nickname") != null) { m.nickname = r.need("nickname"); changed = true; }
        byte[] logo = r.files.get("logo");
        if (logo != null && logo.length > 0) { setAvatar(m, logo); changed = true; }
        if (!changed) throw new ApiError(ApiError.MISSING_PARAMETER, "field", "no field to save");
        Map<String, Object> a = ok();
        a.put("user", userJson(m));
        return a;
    }

    // ---------------------------------------------------------------- catalogue

    private Map<String, Object> getPageData(Req r) throws ApiError {
        Device d = device(r);
        Member m = optUser(r, d);
        int pageId = r.needInt("pageId");
        List<Object> channels = new ArrayList<>();
        for (Map<String, Object> p : store.pages) {
            if (Store.intOf(p.get("page_id"), -1) != pageId) continue;
            if (Store.intOf(p.get("company_id"), d.companyId()) != d.companyId()) continue;
            for (Map<String, Object> ch : Store.list(p.get("channel"))) {
                Map<String, Object> c = new LinkedHashMap<>(ch);
                List<Object> list = new ArrayList<>();
                for (int sid : Store.intList(ch.get("series_ids"))) {
                    Map<String, Object> s = store.seriesById(sid);
                    if (s != null) list.add(seriesJson(s, m));
                }
                c.remove("series_ids");
                c.put("series", list);
                channels.add(c);
            }
        }
        Map<String, Object> a = ok();
        a.put("channel", channels);
        return a;
    }

    private int[] countBooks(Set<Integer> categoryIds, int companyId) {
        int all = 0;
        int open = 0;
        for (Map<String, Object> b : store.books) {
            if (!categoryIds.contains(Store.intOf(b.get("category_id"), -1))) continue;
            if (Store.intOf(b.get("company_id"), companyId) != companyId) continue;
            all++;
            if (Store.isOpen(b)) open++;
        }
        return new int[]{all, open};
    }

    private Set<Integer> categoryIds(int categoryId, boolean withChildren) {
        Set<Integer> ids = new HashSet<>();
        ids.add(categoryId);
        if (withChildren) {
            for (Map<String, Object> c : Store.list(store.categories.get("category"))) {
                if (Store.intOf(c.get("category_id"), -1) != categoryId) continue;
                for (Map<String, Object> ch : Store.list(c.get("child"))) ids.add(Store.intOf(ch.get("category_id"), -1));
            }
        }
        return ids;
    }

    /** Categories with their children; book_count / open_book_count counted from books.json. */
    private Map<String, Object> getCategory(Req r) throws ApiError {
        Device d = device(r);
        optUser(r, d);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : Store.list(store.categories.get("category"))) {
            int id = Store.intOf(c.get("category_id"), 0);
            Map<String, Object> o = new LinkedHashMap<>(c);
            int[] n = countBooks(categoryIds(id, true), d.companyId());
            o.put("book_count", n[0]);
            o.put("open_book_count", n[1]);
            List<Object> children = new ArrayList<>();
            for (Map<String, Object> ch : Store.list(c.get("child"))) {
                Map<String, Object> co = new LinkedHashMap<>(ch);
                int[] cn = countBooks(categoryIds(Store.intOf(ch.get("category_id"), 0), false), d.companyId());
                co.put("book_count", cn[0]);
                co.put("open_book_count", cn[1]);
                children.add(co);
            }
            o.put("child", children);
            out.add(o);
        }
        Map<String, Object> a = ok();
        a.put("display_style", Store.intOf(store.categories.get("display_style"), 2));
        a.put("category_cover", Store.strOf(store.categories.get("category_cover"), ""));
        a.put("category", out);
        return a;
    }

    /** Open books of categoryId, one page; onlyNode 1 the category alone, 2 with its children. */
    private Map<String, Object> getCategoryBook(Req r) throws ApiError {
        Device d = device(r);
        Member m = optUser(r, d);
        int categoryId = r.needInt("categoryId");
        int page = r.optInt("page", 0);
        Set<Integer> ids = categoryIds(categoryId, r.optInt("onlyNode", 2) != 1);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> b : store.books) {
            if (!Store.isOpen(b) || !ids.contains(Store.intOf(b.get("category_id"), -1))) continue;
            if (Store.intOf(b.get("company_id"), d.companyId()) != d.companyId()) continue;
            found.add(b);
        }
        Map<String, Object> a = ok();
        a.put("book", booksJson(page(found, page), m));
        return a;
    }

    private Map<String, Object> seriesOf(Req r) throws ApiError {
        Map<String, Object> s = store.seriesById(r.needInt("seriesId"));
        String identifier = r.opt("seriesIdentifier");
        if (s == null || (identifier != null && !identifier.isEmpty()
                && !identifier.equals(Store.strOf(s.get("series_identifier"), "")))) {
            throw new ApiError(ApiError.UNKNOWN_ITEM, "seriesId", "no such series");
        }
        return s;
    }

    private Map<String, Object> getSeriesBook(Req r) throws ApiError {
        Device d = device(r);
        Member m = optUser(r, d);
        Map<String, Object> s = seriesOf(r);
        Map<String, Object> a = ok();
        a.put("book", booksJson(page(openBooksOfSeries(s), r.optInt("page", 0)), m));
        return a;
    }

    private Map<String, Object> getSeriesInfo(Req r) throws ApiError {
        Device d = device(r);
        Member m = optUser(r, d);
        Map<String, Object> s = seriesOf(r);
        Map<String, Object> json = seriesJson(s, m);
        Map<String, Object> a = ok();
        a.put("series", json);
        a.put("book", json.get("book"));
        return a;
    }

    /** A book's detail (companyId/companyIdentifier are the book's, appCompanyId the app's); 4012 when gone. */
    private Map<String, Object> getBookInfo(Req r) throws ApiError {
        Device d = device(r, "appCompanyId");
        Member m = optUser(r, d);
        int bookId = r.needInt("bookId");
        Map<String, Object> b = store.book(bookId);
        String identifier = r.opt("bookIdentifier");
        if (b == null || !Store.isOpen(b)
                || (identifier != null && !identifier.isEmpty() && !identifier.equals(Store.strOf(b.get("book_identifier"), "")))) {
            throw new ApiError(ApiError.BOOK_INVALID, "bookId", "book withdrawn or unknown");
        }
        store.visits.merge(bookId, 1, Integer::sum);
        int category = Store.intOf(b.get("category_id"), -1);
        List<Map<String, Object>> relevant = new ArrayList<>();
        for (Map<String, Object> o : store.books) {
            if (o != b && Store.isOpen(o) && Store.intOf(o.get("category_id"), -2) == category && relevant.size() < 6) relevant.add(o);
        }
        Map<String, Object> a = ok();
        a.put("book", bookJson(b, m));
        a.put("relevant", booksJson(relevant, m));
        return a;
    }

    /**
     * The book's reader data for its download (BookDataLoader): the book with its page count,
     * trial pages, page size and display settings and, under book_parse_file_name, the names of
     * its files under files/<company>/<kind>/<book>/ (big PDF, auth file, their page maps, fonts,
     * media package). Asked for without a session: the bookId, its identifier and the company's
     * identifier must agree, else 4012.
     */
    private Map<String, Object> getBookInfoById(Req r) throws ApiError {
        int bookId = r.needInt("bookId");
        Map<String, Object> b = store.book(bookId);
        String identifier = r.opt("bookIdentifier");
        String company = r.opt("companyIdentifier");
        if (b == null || !Store.isOpen(b)
                || (identifier != null && !identifier.equals(Store.strOf(b.get("book_identifier"), "")))
                || (company != null && !company.equals(Store.strOf(b.get("company_identifier"), "")))
                || !(b.get("book_parse_file_name") instanceof Map)) {
            throw new ApiError(ApiError.BOOK_INVALID, "bookId", "book withdrawn, unknown or without files");
        }
        Map<String, Object> a = ok();
        a.put("book", new LinkedHashMap<>(b));
        return a;
    }

    /**
     * For "list" = [{"bookId","time",...}]: the listed books whose media package changed after
     * the time given (book_bgm_update_time), as {"book":[{"book_id":..}]}.
     */
    private Map<String, Object> getUpdatedMediaBook(Req r) throws ApiError {
        Object asked;
        try {
            asked = Json.parse(r.need("list"));
        } catch (RuntimeException e) {
            throw new ApiError(ApiError.MISSING_PARAMETER, "list", "list is not a JSON array");
        }
        if (!(asked instanceof List)) throw new ApiError(ApiError.MISSING_PARAMETER, "list", "list is not a JSON array");
        List<Object> changed = new ArrayList<>();
        for (Object part : (List<?>) asked) {
            if (!(part instanceof Map)) continue;
            Map<?, ?> p = (Map<?, ?>) part;
            Map<String, Object> b = store.book(Store.intOf(p.get("bookId"), -1));
            if (b == null || !Store.isOpen(b)) continue;
            if (Store.longOf(b.get("book_bgm_update_time"), 0) > Store.longOf(p.get("time"), 0)) {
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("book_id", b.get("book_id"));
                o.put("book_bgm_update_time", b.get("book_bgm_update_time"));
                changed.add(o);
            }
        }
        Map<String, Object> a = ok();
        a.put("book", changed);
        return a;
    }

    /**
     * For "series" = the shelf's series as the app sends them, a JSON array of
     * {"seriesId","seriesIdentifier"}: each series' thumbnail and open book ids.
     */
    private Map<String, Object> getBookIdBySeries(Req r) throws ApiError {
        Device d = device(r);
        optUser(r, d);
        Object asked;
        try {
            asked = Json.parse(r.need("series"));
        } catch (RuntimeException e) {
            throw new ApiError(ApiError.MISSING_PARAMETER, "series", "series is not a JSON array");
        }
        if (!(asked instanceof List)) throw new ApiError(ApiError.MISSING_PARAMETER, "series", "series is not a JSON array");
        List<Object> result = new ArrayList<>();
        for (Object part : (List<?>) asked) {
            if (!(part instanceof Map)) continue;
            Map<String, Object> s = store.seriesById(Store.intOf(((Map<?, ?>) part).get("seriesId"), -1));
            if (s == null) continue;
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("series_id", s.get("series_id"));
            o.put("thumbnail", Store.strOf(s.get("series_thumhmail_url"), ""));
            List<Object> ids = new ArrayList<>();
            for (Map<String, Object> b : openBooksOfSeries(s)) ids.add(String.valueOf(b.get("book_id")));
            o.put("book_ids", ids);
            result.add(o);
        }
        Map<String, Object> a = ok();
        a.put("result", result);
        return a;
    }

    private Map<String, Object> getKeyword(Req r) throws ApiError {
        Device d = device(r);
        optUser(r, d);
        List<Object> out = new ArrayList<>();
        for (Object k : store.keywords) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("keyword_text", String.valueOf(k));
            out.add(o);
        }
        Map<String, Object> a = ok();
        a.put("keyword", out);
        return a;
    }

    /** Open books whose name, author, label or introduction holds the keyword (any case). */
    private Map<String, Object> searchByKeyWord(Req r) throws ApiError {
        Device d = device(r);
        Member m = optUser(r, d);
        String key = r.need("keyword").trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> b : store.books) {
            if (!Store.isOpen(b) || Store.intOf(b.get("company_id"), d.companyId()) != d.companyId()) continue;
            for (String f : new String[]{"book_name", "book_author", "book_label", "book_intr"}) {
                if (Store.strOf(b.get(f), "").toLowerCase(Locale.ROOT).contains(key)) {
                    found.add(b);
                    break;
                }
            }
        }
        Map<String, Object> a = ok();
        a.put("book", booksJson(found, m));
        return a;
    }

    /** One more like on a series' web entry (newsId = its id). */
    private Map<String, Object> saveNewsLikeCnt(Req r) throws ApiError {
        Device d = device(r);
        optUser(r, d);
        int newsId = r.needInt("newsId");
        for (Map<String, Object> s : store.series) {
            for (Map<String, Object> w : Store.list(s.get("web"))) {
                if (Store.intOf(w.get("id"), -1) != newsId) continue;
                int likes = Store.intOf(w.get("web_likes_cnt"), 0) + 1;
                w.put("web_likes_cnt", likes);
                Map<String, Object> a = ok();
                a.put("web_likes_cnt", likes);
                return a;
            }
        }
        throw new ApiError(ApiError.UNKNOWN_ITEM, "newsId", "no such web entry");
    }

    // ---------------------------------------------------------------- member's things

    private Map<String, Object> messageJson(Map<String, Object> msg, Member m) {
        Map<String, Object> o = new LinkedHashMap<>();
        int type = Store.intOf(msg.get("accessory_type_id"), 0);
        int itemId = Store.intOf(msg.get("accessory_id"), 0);
        o.put("message_id", msg.get("message_id"));
        o.put("message_title", Store.strOf(msg.get("message_title"), ""));
        o.put("message_content", Store.strOf(msg.get("message_content"), ""));
        o.put("send_time", Store.longOf(msg.get("send_time"), 0));
        o.put("accessory_type_id", type);
        o.put("accessory_content", Store.strOf(msg.get("accessory_content"), ""));
        o.put("has_bookshelf", Store.intOf(msg.get("has_bookshelf"), 0));
        o.put("code_str", Store.strOf(msg.get("code_str"), ""));
        o.put("is_read", m.readMessages.contains(Store.intOf(msg.get("message_id"), 0)) ? 1 : 0);
        int pay = 0;
        if (type == 1) {
            Map<String, Object> b = store.book(itemId);
            if (b != null) o.put("book", bookJson(b, m));
            // item_pay is the app's purchase status of the item: 2 bought, 1 not.
            pay = store.owns(m, 1, itemId, now()) ? 2 : 1;
        } else if (type == 2) {
            Map<String, Object> s = store.seriesById(itemId);
            if (s != null) o.put("series", seriesJson(s, m));
            pay = store.owns(m, 2, itemId, now()) ? 2 : 1;
        } else if (type == 3) {
            Map<String, Object> sv = store.service(itemId);
            Map<String, Object> so = new LinkedHashMap<>();
            so.put("service_type", Store.strOf(msg.get("service_type"), sv == null ? "" : Store.strOf(sv.get("service_type"), "")));
            so.put("accessory_url", Store.strOf(msg.get("accessory_url"), sv == null ? "" : Store.strOf(sv.get("url"), "")));
            o.put("service", so);
        }
        o.put("item_pay", pay);
        return o;
    }

    /** Messages to this member (user_id 0 = everyone) of the app's company sent after "time". */
    private Map<String, Object> getMessage(Req r) throws ApiError {
        Device d = device(r);
        Member m = user(r, d);
        long since = r.optLong("time", 0);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> msg : store.messages) {
            int to = Store.intOf(msg.get("user_id"), 0);
            if (to != 0 && to != m.id) continue;
            if (Store.intOf(msg.get("company_id"), d.companyId()) != d.companyId()) continue;
            if (Store.longOf(msg.get("send_time"), 0) <= since) continue;
            out.add(messageJson(msg, m));
        }
        Map<String, Object> a = ok();
        a.put("message", out);
        return a;
    }

    private Map<String, Object> readMessage(Req r) throws ApiError {
        Device d = device(r);
        Member m = user(r, d);
        int id = r.needInt("message_id");
        for (Map<String, Object> msg : store.messages) {
            if (Store.intOf(msg.get("message_id"), -1) == id) {
                m.readMessages.add(id);
                return ok();
            }
        }
        throw new ApiError(ApiError.UNKNOWN_ITEM, "message_id", "no such message");
    }

    /** The member's purchases (purchases.json and those made here), as "record". */
    private Map<String, Object> consumptionRecord(Req r) throws ApiError {
        Device d = device(r);
        Member m = user(r, d);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : store.purchases) {
            if (Store.intOf(p.get("user_id"), -1) != m.id) continue;
            int type = Store.intOf(p.get("item_type"), 0);
            int id = Store.intOf(p.get("item_id"), 0);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("item_id", id);
            o.put("item_type", type);
            o.put("item_buy_company_id", Store.intOf(p.get("company_id"), d.companyId()));
            o.put("item_buy_time", Store.longOf(p.get("buy_time"), 0));
            // The app stores item_buy_period as the purchase's expiry (seconds, checked against
            // the device clock); a purchase for good has the app's own "never" value.
            long period = Store.longOf(p.get("buy_period"), 0);
            o.put("item_buy_period", period > 0 ? Store.longOf(p.get("buy_time"), 0) + period : NEVER_EXPIRES);
            if (type == 2) {
                Map<String, Object> s = store.seriesById(id);
                if (s == null) continue;
                o.put("item_identifier", s.get("series_identifier"));
                o.put("item_company_id", s.get("company_id"));
                o.put("item_company_identifier", s.get("company_identifier"));
                o.put("item_name", s.get("series_name"));
                o.put("item_cover", Store.strOf(s.get("series_thumhmail_url"), ""));
                o.put("item_author", "");
                o.put("item_category", "");
                o.put("item_book_type", 0);
                o.put("item_valid_period", Store.longOf(s.get("series_use_period"), 0));
            } else {
                Map<String, Object> b = store.book(id);
                if (b == null) continue;
                o.put("item_identifier", b.get("book_identifier"));
                o.put("item_company_id", b.get("company_id"));
                o.put("item_company_identifier", b.get("company_identifier"));
                o.put("item_name", b.get("book_name"));
                o.put("item_cover", Store.strOf(b.get("book_cover_url"), ""));
                o.put("item_author", Store.strOf(b.get("book_author"), ""));
                o.put("item_category", categoryText(Store.intOf(b.get("category_id"), 0)));
                o.put("item_book_type", Store.intOf(b.get("book_type"), 0));
                o.put("item_valid_period", Store.longOf(b.get("book_use_period"), 0));
            }
            out.add(o);
        }
        Map<String, Object> a = ok();
        a.put("record", out);
        return a;
    }

    /** The services the member signed up to (members.json "signed"), with their texts from services.json. */
    private Map<String, Object> getSignedList(Req r) throws ApiError {
        Device d = device(r);
        Member m = user(r, d);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : m.signed) {
            Map<String, Object> sv = store.service(Store.intOf(s.get("service_id"), -1));
            if (sv == null) continue;
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("service_id", sv.get("service_id"));
            o.put("signed_time", Store.longOf(s.get("signed_time"), 0));
            o.put("title", Store.strOf(sv.get("title"), ""));
            o.put("description", Store.strOf(sv.get("description"), ""));
            o.put("url", Store.strOf(sv.get("url"), ""));
            o.put("service_type", Store.intOf(sv.get("service_type"), 0));
            out.add(o);
        }
        Map<String, Object> a = ok();
        a.put("list", out);
        return a;
    }

    /** Redeems an activation code (each good once) into a purchase; 5002 bad or used code, 4005 already owned. */
    private Map<String, Object> active(Req r) throws ApiError {
        Device d = device(r);
        Member m = user(r, d);
        String code = r.need("code").trim();
        Map<String, Object> entry = null;
        for (Map<String, Object> c : store.activationCodes) {
            if (code.equalsIgnoreCase(Store.strOf(c.get("code"), ""))) entry = c;
        }
        if (entry == null || store.usedActivationCodes.contains(code.toUpperCase(Locale.ROOT))) {
            throw new ApiError(ApiError.BAD_ACTIVATION_CODE, "code", "unknown or used activation code");
        }
        int type = Store.intOf(entry.get("item_type"), 1);
        int id = Store.intOf(entry.get("item_id"), 0);
        if (store.owns(m, type, id, now())) throw new ApiError(ApiError.ALREADY_OWNED, "code", "item already owned");
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("user_id", m.id);
        p.put("item_type", type);
        p.put("item_id", id);
        p.put("buy_time", now());
        p.put("buy_period", Store.longOf(entry.get("buy_period"), 0));
        p.put("company_id", d.companyId());
        store.purchases.add(p);
        store.usedActivationCodes.add(code.toUpperCase(Locale.ROOT));
        Map<String, Object> a = ok();
        a.put("item_type", type);
        a.put("item_id", id);
        return a;
    }

    // ---------------------------------------------------------------- payment (Alipay)

    /** The price a book sells at now: its discount price inside the discount's time, else its real price. */
    private static double bookPrice(Map<String, Object> b, long now) {
        long start = Store.longOf(b.get("book_discount_start"), 0);
        long end = Store.longOf(b.get("book_discount_end"), 0);
        double discount = Store.doubleOf(b.get("book_discount_price"), 0);
        if (start != 0 && end != 0 && discount != 0 && now > start && now < end) return discount;
        return Store.doubleOf(b.get("book_real_price"), 0);
    }

    private static String fee(double price) {
        return String.format(Locale.US, "%.2f", price);
    }

    /**
     * Places an Alipay order for the member's item (itemType 1 book, 2 series; userId, itemId,
     * itemType as network/RequestParams.buildItemParams sends them) and answers it as
     * ApiResponseParser.parseOrder reads it, with the order's own RSA key (PKCS#8, Base64) that
     * the app signs the order string with. What can be bought: a book of charge type 3 (anyone)
     * or 2 (members, not guests), a series of series_use 2; else 4015. An item the member already
     * owns is answered with payed 2 and no order.
     */
    private Map<String, Object> alipay(Req r) throws ApiError {
        Device d = device(r);
        Member m = user(r, d);
        int type = r.needInt("itemType");
        int id = r.needInt("itemId");
        long now = now();
        Map<String, Object> a = ok();
        if (store.owns(m, type, id, now)) {
            a.put("payed", 2);
            return a;
        }
        String name;
        String intro;
        String author = "";
        String category = "";
        double price;
        long usePeriod;
        if (type == 1) {
            Map<String, Object> b = store.book(id);
            if (b == null || !Store.isOpen(b)) throw new ApiError(ApiError.BOOK_INVALID, "itemId", "book withdrawn or unknown");
            int charge = Store.intOf(b.get("book_charge"), 1);
            if (charge != 3 && (charge != 2 || m.type == Store.TYPE_GUEST)) {
                throw new ApiError(ApiError.NOT_FOR_SALE, "itemId", "the book is not sold to this member");
            }
            name = Store.strOf(b.get("book_name"), "");
            intro = Store.strOf(b.get("book_intr"), "");
            author = Store.strOf(b.get("book_author"), "");
            category = categoryText(Store.intOf(b.get("category_id"), 0));
            price = bookPrice(b, now);
            usePeriod = Store.longOf(b.get("book_use_period"), 0);
        } else if (type == 2) {
            Map<String, Object> s = store.seriesById(id);
            if (s == null) throw new ApiError(ApiError.UNKNOWN_ITEM, "itemId", "no such series");
            if (Store.intOf(s.get("series_use"), 1) != 2) {
                throw new ApiError(ApiError.NOT_FOR_SALE, "itemId", "the series is not sold");
            }
            name = Store.strOf(s.get("series_name"), "");
            intro = Store.strOf(s.get("series_intr"), "");
            price = Store.doubleOf(s.get("series_real_price"), 0);
            usePeriod = Store.longOf(s.get("series_use_period"), 0);
        } else {
            throw new ApiError(ApiError.UNKNOWN_ITEM, "itemType", "itemType is 1 (book) or 2 (series)");
        }
        java.security.KeyPair keys;
        try {
            java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
            g.initialize(1024, store.random);
            keys = g.generateKeyPair();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        Store.Order o = new Store.Order();
        o.orderNo = "A" + now + store.randomHex(6);
        o.memberId = m.id;
        o.itemType = type;
        o.itemId = id;
        o.companyId = d.companyId();
        o.price = price;
        o.buyPeriod = usePeriod > 0 ? usePeriod * 86400L : 0;
        o.partner = Store.strOf(d.company.get("alipay_partner_id"), "");
        o.publicKey = keys.getPublic();
        store.orders.put(o.orderNo, o);

        a.put("payed", 1);
        a.put("orderNo", o.orderNo);
        a.put("file_key_pkcs8", java.util.Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
        a.put("alipay_partner_id", o.partner);
        a.put("alipay_account", Store.strOf(d.company.get("alipay_account"), ""));
        a.put("notify", "http://api.ebookhub.example/index.php/manager/data/alipayNotify");
        a.put("price", price);
        a.put("name", name);
        a.put("intr", intro);
        a.put("author", author);
        a.put("category_text", category);
        a.put("buy_time", now);
        a.put("buy_period", usePeriod);
        return a;
    }

    private static String orderField(String orderInfo, String name) {
        java.util.regex.Matcher mt = Pattern.compile("(?:^|&)" + name + "=\"([^\"]*)\"").matcher(orderInfo);
        return mt.find() ? mt.group(1) : null;
    }

    /**
     * Alipay's notice that an order is paid (sent by Alipay, not by the app): trade_status
     * TRADE_SUCCESS, out_trade_no, total_fee, order_info (the order string the app signed) and
     * sign. The order counts as paid only when it is one placed here, the fee and the order
     * string's partner, number and fee are the order's, and sign is the order string's
     * SHA1withRSA signature under the order's key.
     */
    private Map<String, Object> alipayNotify(Req r) throws ApiError {
        Store.Order o = store.orders.get(r.need("out_trade_no"));
        if (o == null) throw new ApiError(ApiError.UNKNOWN_ITEM, "out_trade_no", "no such order");
        String orderInfo = r.need("order_info");
        if (!"TRADE_SUCCESS".equals(r.need("trade_status"))
                || !fee(o.price).equals(r.need("total_fee"))
                || !o.orderNo.equals(orderField(orderInfo, "out_trade_no"))
                || !o.partner.equals(orderField(orderInfo, "partner"))
                || !fee(o.price).equals(orderField(orderInfo, "total_fee"))) {
            throw new ApiError(ApiError.ORDER_NOT_PAID, "out_trade_no", "the notice does not match the order");
        }
        boolean signed;
        try {
            java.security.Signature v = java.security.Signature.getInstance("SHA1withRSA");
            v.initVerify(o.publicKey);
            v.update(orderInfo.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            signed = v.verify(java.util.Base64.getDecoder().decode(r.need("sign")));
        } catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
            signed = false;
        }
        if (!signed) throw new ApiError(ApiError.ORDER_NOT_PAID, "sign", "the order string is not signed with the order's key");
        o.paid = true;
        return ok();
    }

    /**
     * The app's word that the order (orderNo) is paid: records the purchase when Alipay's notice
     * for it came (else 4016); the member must be the order's. Answers orderNo; a second call for
     * a recorded order answers the same without a second purchase; 4005 when the member already
     * owns the item through another purchase.
     */
    private Map<String, Object> alipaySuccess(Req r) throws ApiError {
        Device d = device(r);
        Member m = user(r, d);
        Store.Order o = store.orders.get(r.need("orderNo"));
        if (o == null || o.memberId != m.id) throw new ApiError(ApiError.UNKNOWN_ITEM, "orderNo", "no such order of this member");
        if (!o.paid) throw new ApiError(ApiError.ORDER_NOT_PAID, "orderNo", "Alipay has not confirmed this order");
        if (!o.recorded) {
            if (store.owns(m, o.itemType, o.itemId, now())) throw new ApiError(ApiError.ALREADY_OWNED, "orderNo", "item already owned");
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("user_id", m.id);
            p.put("item_type", o.itemType);
            p.put("item_id", o.itemId);
            p.put("buy_time", now());
            p.put("buy_period", o.buyPeriod);
            p.put("company_id", o.companyId);
            store.purchases.add(p);
            o.recorded = true;
        }
        Map<String, Object> a = ok();
        a.put("orderNo", o.orderNo);
        return a;
    }
}
