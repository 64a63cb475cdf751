package com.bravano.vvportal.dialog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.activity.LaunchActivity;
import com.bravano.vvportal.helper.Md5Util;
import com.zjupress.aHsBsV1.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.ApiServer;

/** What the account tests share: the start into the store, the login dialog's pages, the SMS log. */
final class AccountTestSupport {

    private AccountTestSupport() {
    }

    /** Starts the app as a user does (launcher, start-up against the server) and opens the store. */
    static BookStoreActivity startStore() throws Exception {
        // The device has its external storage mounted, where the app keeps its device token.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent[] next = new Intent[1];
        TestServer.waitFor(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(BookStoreActivity.class, next[0]).setup().get();
    }

    /** Opens the login dialog where a member does: the Personal tab's login button. */
    static void openLogin(BookStoreActivity store) throws InterruptedException {
        store.findViewById(R.id.tv_tab_personal).performClick();
        View[] button = new View[1];
        TestServer.waitFor(() -> (button[0] = store.findViewById(R.id.btn_personal_login)) != null
                && button[0].isShown());
        Thread.sleep(600);
        button[0].performClick();
    }

    /** The login dialog's first page, then its account choice: the account login page. */
    static Fragment openAccountLogin(BookStoreActivity store) throws InterruptedException {
        openLogin(store);
        Fragment main = page(store, "frag_tag_main_login");
        // QQ is configured (its button comes first), so account login is the second choice.
        tap(main, R.id.btn_third_login_2);
        return page(store, "frag_tag_login");
    }

    /** Logs in on the account login page and waits until the dialog has closed. */
    static void logIn(BookStoreActivity store, Fragment login, String account, String password) throws InterruptedException {
        type(login, R.id.et_login_account, account);
        type(login, R.id.et_login_password, password);
        tap(login, R.id.btn_login_login);
        TestServer.waitFor(() -> loginDialog(store) == null);
    }

    static LoginDialog loginDialog(Activity host) {
        return (LoginDialog) host.getFragmentManager().findFragmentByTag(HostLoginCallback.TAG_LOGIN_DIALOG);
    }

    /** The page of the open login dialog under tag, once it is shown. */
    static Fragment page(Activity host, String tag) throws InterruptedException {
        Fragment[] page = new Fragment[1];
        TestServer.waitFor(() -> {
            LoginDialog dialog = loginDialog(host);
            if (dialog == null) return false;
            FragmentManager fm = dialog.getChildFragmentManager();
            fm.executePendingTransactions();
            page[0] = fm.findFragmentByTag(tag);
            return page[0] != null && page[0].isResumed() && page[0].getView() != null;
        });
        return page[0];
    }

    static void type(Fragment page, int id, String text) {
        ((EditText) page.getView().findViewById(id)).setText(text);
    }

    /** Taps the view; taps come apart, as the pages ignore taps that come too fast. */
    static void tap(Fragment page, int id) throws InterruptedException {
        Thread.sleep(600);
        page.getView().findViewById(id).performClick();
    }

    static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    static boolean shown(Fragment page, int id) {
        return page.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The code of the last text the server's SMS gateway sent to account, read as from the phone. */
    static String smsCode(ApiServer server, String account) throws Exception {
        String[] code = new String[1];
        Pattern p = Pattern.compile(" to=" + Pattern.quote(account) + " .*code=(\\d+)");
        TestServer.waitFor(() -> {
            try {
                if (!server.smsLog().exists()) return false;
                List<String> lines = Files.readAllLines(server.smsLog().toPath(), StandardCharsets.UTF_8);
                for (String line : lines) {
                    Matcher m = p.matcher(line);
                    if (m.find()) code[0] = m.group(1);
                }
                return code[0] != null;
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
        return code[0];
    }

    /** Another device of the same app, talking to the server directly (a second phone). */
    static final class OtherDevice {
        final String token = "other-device-" + System.nanoTime();

        OtherDevice() throws Exception {
            post("setToken", "token", token, "appId", "1470294223", "os", "2");
        }

        JSONObject login(String account, String password) throws Exception {
            return post("login", "token", token, "appId", "1470294223", "companyId", "1",
                    "account", account, "password", Md5Util.md5Hex(password));
        }

        JSONObject releaseDevice(String account, String password) throws Exception {
            return post("releaseDevice", "token", token, "appId", "1470294223", "companyId", "1",
                    "account", account, "password", Md5Util.md5Hex(password), "user_type", "1");
        }

        JSONObject getUserInfo(int userId) throws Exception {
            return post("getUserInfo", "token", token, "appId", "1470294223", "companyId", "1",
                    "userId", String.valueOf(userId));
        }

        private static JSONObject post(String path, String... namesAndValues) throws Exception {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
                if (body.length() > 0) body.append('&');
                body.append(namesAndValues[i]).append('=').append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.ebookhub.example/index.php/manager/data/" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) answer.write(buf, 0, n);
            }
            return new JSONObject(answer.toString("UTF-8"));
        }
    }
}
