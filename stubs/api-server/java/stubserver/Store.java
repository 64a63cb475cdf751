// Stand-in of the app's server (stubs/api-server): its data and state.
// Data (read once from the JSON files of the data dir): companies and their apps, members,
// categories, books, series, pages of channels, keywords, messages, services, purchases and
// activation codes. State (in memory only, lost on stop): devices registered by setToken, guest
// members, login sessions, SMS codes, used activation codes, new purchases, read messages,
// uploaded avatars and counters. Nothing is written back to the data files.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Store {

    static final int TYPE_ACCOUNT = 1;
    static final int TYPE_GUEST = 2;
    static final int TYPE_QQ = 3;

    /** A member: an account from members.json, a guest made by getGuestUserId, or a new one. */
    static final class Member {
        int id;
        int type;
        int companyId;
        String identifier = "";
        String account = "";
        String passwordMd5;
        String nickname = "";
        String pn = "";
        String mail = "";
        int sex;
        long birthday;
        int provinceId;
        String logoUrl = "";
        double balance;
        String thirdToken;
        Device guestOf;
        final List<Map<String, Object>> signed = new ArrayList<>();
        final Set<Integer> readMessages = new HashSet<>();
    }

    /** A device, known by the tokens setToken registered for it. */
    static final class Device {
        final Set<String> tokens = new HashSet<>();
        Map<String, Object> company;
        Map<String, Object> app;
        String deviceType = "";
        String deviceModel = "";
        String market = "";
        Member guest;

        int companyId() {
            return intOf(company.get("company_id"), 0);
        }
    }

    /** A login session: one per member, held by one device. */
    static final class Session {
        final Member member;
        final Device device;
        final String token;
        final long loginTime;

        Session(Member member, Device device, String token, long loginTime) {
            this.member = member;
            this.device = device;
            this.token = token;
            this.loginTime = loginTime;
        }
    }

    /**
     * An Alipay order placed by "alipay": its signing key pair (the app gets the private key),
     * paid once Alipay's notice for it checked out, recorded once "alipaySuccess" made it a
     * purchase.
     */
    static final class Order {
        String orderNo;
        int memberId;
        int itemType;
        int itemId;
        int companyId;
        double price;
        long buyPeriod;
        String partner;
        java.security.PublicKey publicKey;
        boolean paid;
        boolean recorded;
    }

    /** The last code sent to an account. */
    static final class SmsCode {
        final String code;
        final int action;
        final long expires;
        boolean verified;

        SmsCode(String code, int action, long expires) {
            this.code = code;
            this.action = action;
            this.expires = expires;
        }
    }

    final File dataDir;
    final SecureRandom random = new SecureRandom();

    // data
    final List<Map<String, Object>> companies;
    final Map<Integer, Member> members = new LinkedHashMap<>();
    final Map<String, Object> categories;
    final List<Map<String, Object>> books;
    final List<Map<String, Object>> series;
    final List<Map<String, Object>> pages;
    final List<Object> keywords;
    final List<Map<String, Object>> messages;
    final List<Map<String, Object>> services;
    final List<Map<String, Object>> purchases;
    final List<Map<String, Object>> activationCodes;

    // state
    final Map<String, Device> devices = new HashMap<>();
    final Map<Integer, Session> sessions = new HashMap<>();
    /** Tickets of 1216 answers (user_login_token): the member and the device that may take the session. */
    final Map<String, Session> releaseTickets = new HashMap<>();
    final Map<String, SmsCode> codes = new HashMap<>();
    final Set<String> usedActivationCodes = new HashSet<>();
    final Map<Integer, byte[]> avatars = new ConcurrentHashMap<>();
    final Map<Integer, Integer> visits = new HashMap<>();
    /** Alipay orders by order number. */
    final Map<String, Order> orders = new HashMap<>();
    Integer appTypeOverride;
    int nextUserId = 1;

    Store(File dataDir) throws IOException {
        this.dataDir = dataDir;
        companies = list(read("companies.json", "[]"));
        categories = map(read("categories.json", "{}"));
        books = list(read("books.json", "[]"));
        series = list(read("series.json", "[]"));
        pages = list(read("pages.json", "[]"));
        keywords = plainList(read("keywords.json", "[]"));
        messages = list(read("messages.json", "[]"));
        services = list(read("services.json", "[]"));
        purchases = list(read("purchases.json", "[]"));
        activationCodes = list(read("activation_codes.json", "[]"));
        for (Map<String, Object> m : list(read("members.json", "[]"))) {
            Member member = memberOf(m);
            members.put(member.id, member);
            nextUserId = Math.max(nextUserId, member.id + 1);
        }
        String appType = System.getProperty("apiserver.appType");
        if (appType != null && !appType.isEmpty()) appTypeOverride = Integer.valueOf(appType.trim());
    }

    private Object read(String name, String empty) throws IOException {
        File f = new File(dataDir, name);
        if (!f.isFile()) return Json.parse(empty);
        return Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    private Member memberOf(Map<String, Object> m) {
        Member member = new Member();
        member.id = intOf(m.get("user_id"), 0);
        member.type = intOf(m.get("user_type"), TYPE_ACCOUNT);
        member.companyId = intOf(m.get("company_id"), 0);
        member.identifier = strOf(m.get("user_identifier"), "u" + member.id);
        member.account = strOf(m.get("user_account"), "");
        String plain = strOf(m.get("password"), null);
        member.passwordMd5 = plain == null ? null : md5(plain);
        member.nickname = strOf(m.get("user_nickname"), member.account);
        member.pn = strOf(m.get("user_pn"), "");
        member.mail = strOf(m.get("user_mail"), "");
        member.sex = intOf(m.get("user_sex"), 0);
        member.birthday = longOf(m.get("user_birthday"), 0);
        member.provinceId = intOf(m.get("user_province_id"), 0);
        member.logoUrl = strOf(m.get("user_logo_url"), "");
        member.balance = doubleOf(m.get("balance"), 0);
        member.thirdToken = strOf(m.get("third_token"), null);
        for (Map<String, Object> s : list(m.get("signed"))) member.signed.add(new LinkedHashMap<>(s));
        return member;
    }

    // ---- lookups ----

    Map<String, Object> appById(String appId) {
        for (Map<String, Object> c : companies) {
            for (Map<String, Object> a : list(c.get("apps"))) {
                if (String.valueOf(a.get("app_id")).equals(appId)) return a;
            }
        }
        return null;
    }

    Map<String, Object> companyOfApp(Map<String, Object> app) {
        for (Map<String, Object> c : companies) {
            if (list(c.get("apps")).contains(app)) return c;
        }
        return null;
    }

    int appType(Map<String, Object> app) {
        return appTypeOverride != null ? appTypeOverride : intOf(app.get("app_type_id"), 3);
    }

    /** An account by its account name, phone number or mail address. */
    Member findAccount(String account) {
        for (Member m : members.values()) {
            if (m.type == TYPE_GUEST) continue;
            if (account.equals(m.account) || account.equals(m.pn) || account.equalsIgnoreCase(m.mail)) return m;
        }
        return null;
    }

    Member findThird(String thirdToken) {
        for (Member m : members.values()) {
            if (m.thirdToken != null && m.thirdToken.equals(thirdToken)) return m;
        }
        return null;
    }

    Member newMember(int type, int companyId) {
        Member m = new Member();
        m.id = nextUserId++;
        m.type = type;
        m.companyId = companyId;
        m.identifier = randomHex(16);
        members.put(m.id, m);
        return m;
    }

    Map<String, Object> book(int id) {
        for (Map<String, Object> b : books) if (intOf(b.get("book_id"), -1) == id) return b;
        return null;
    }

    Map<String, Object> seriesById(int id) {
        for (Map<String, Object> s : series) if (intOf(s.get("series_id"), -1) == id) return s;
        return null;
    }

    Map<String, Object> service(int id) {
        for (Map<String, Object> s : services) if (intOf(s.get("service_id"), -1) == id) return s;
        return null;
    }

    /** A book is listed and sold while its book_status is not 0. */
    static boolean isOpen(Map<String, Object> book) {
        return intOf(book.get("book_status"), 1) != 0;
    }

    /** Purchases of the member, item_type 1 book, 2 series; buy_period 0 means for good. */
    boolean owns(Member m, int itemType, int itemId, long now) {
        for (Map<String, Object> p : purchases) {
            if (intOf(p.get("user_id"), -1) != m.id) continue;
            long period = longOf(p.get("buy_period"), 0);
            if (period > 0 && longOf(p.get("buy_time"), 0) + period < now) continue;
            int type = intOf(p.get("item_type"), 0);
            int id = intOf(p.get("item_id"), 0);
            if (type == itemType && id == itemId) return true;
            if (itemType == 1 && type == 2) {
                Map<String, Object> s = seriesById(id);
                if (s != null && intList(s.get("book_ids")).contains(itemId)) return true;
            }
        }
        return false;
    }

    // ---- helpers ----

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object o) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (o instanceof List) {
            for (Object e : (List<Object>) o) if (e instanceof Map) out.add((Map<String, Object>) e);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static List<Object> plainList(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    static List<Integer> intList(Object o) {
        List<Integer> out = new ArrayList<>();
        for (Object e : plainList(o)) out.add(intOf(e, 0));
        return out;
    }

    static int intOf(Object o, int def) {
        if (o instanceof Number) return ((Number) o).intValue();
        if (o instanceof String) {
            try {
                return Integer.parseInt(((String) o).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    static long longOf(Object o, long def) {
        if (o instanceof Number) return ((Number) o).longValue();
        if (o instanceof String) {
            try {
                return Long.parseLong(((String) o).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    static double doubleOf(Object o, double def) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        if (o instanceof String) {
            try {
                return Double.parseDouble(((String) o).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    static String strOf(Object o, String def) {
        return o == null ? def : String.valueOf(o);
    }
}
