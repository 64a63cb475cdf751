package com.bravano.vvportal.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.async.LoginWorker;
import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.customview.pullrefreshlayout.PullRefreshRecyclerView;
import com.bravano.vvportal.helper.Md5Util;
import com.bravano.vvportal.network.ApiClient;
import com.zjupress.aHsBsV1.R;

import org.robolectric.shadows.ShadowEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubserver.ApiServer;

/** What the personal centre's tests share: the store, a member's login, the tab and its pages. */
final class PersonalTestSupport {

    private PersonalTestSupport() {
    }

    /** Starts the app as a user does and, once in the store, logs the member in through ApiClient. */
    static BookStoreActivity storeAsMember(String account, String password) throws Exception {
        mountStorage();
        BookStoreActivity store = ShelfTestSupport.startStore();
        ApiClient.login(null, account, Md5Util.md5Hex(password), new ResultListener() {
            @Override
            public void onSuccess() {
                throw new AssertionError("login request failed");
            }

            @Override
            public void onFailure(String answer) {
                LoginWorker.loginAsync(answer, account, password);
            }
        });
        TestServer.waitFor(() -> MyApplication.instance.user != null && account.equals(MyApplication.instance.user.account));
        return store;
    }

    /** The device has its external storage mounted, where the app keeps its files. */
    static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Chooses the Personal tab and returns its fragment once its view is up. */
    static PersonalFragment openPersonal(BookStoreActivity store) throws InterruptedException {
        store.findViewById(R.id.tv_tab_personal).performClick();
        PersonalFragment[] personal = new PersonalFragment[1];
        TestServer.waitFor(() -> {
            store.getFragmentManager().executePendingTransactions();
            personal[0] = (PersonalFragment) store.getFragmentManager().findFragmentByTag("frag_tab_personal");
            return personal[0] != null && personal[0].getView() != null;
        });
        return personal[0];
    }

    /** Taps a view of the personal centre (or of a page); taps come a second apart, as fast taps are ignored. */
    static void tap(View root, int id) throws InterruptedException {
        long end = System.currentTimeMillis() + 1100;
        TestServer.waitFor(() -> System.currentTimeMillis() > end);
        root.findViewById(id).performClick();
    }

    /** The page under tag in the personal centre's container, once its view is up. */
    static <T extends Fragment> T page(PersonalFragment personal, String tag) throws InterruptedException {
        Object[] page = new Object[1];
        TestServer.waitFor(() -> {
            FragmentManager fm = personal.getChildFragmentManager();
            fm.executePendingTransactions();
            page[0] = fm.findFragmentByTag(tag);
            return page[0] != null && ((Fragment) page[0]).getView() != null;
        });
        @SuppressWarnings("unchecked") T t = (T) page[0];
        return t;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list inside a page's pull-to-refresh view. */
    static RecyclerView list(View root, int id) {
        return (RecyclerView) ((PullRefreshRecyclerView) root.findViewById(id)).getRefreshView();
    }

    /** The list's row at position, after laying the list out tall enough to hold it. */
    static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        return ShelfTestSupport.holder(list, position);
    }

    /** Lets the main looper and the workers run for half a second (for what must not happen). */
    static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        TestServer.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The list's row whose view id shows text, once there is one. */
    static View row(RecyclerView list, int id, String text) throws InterruptedException {
        View[] row = new View[1];
        TestServer.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                View v = holder(list, i).itemView;
                TextView t = (TextView) v.findViewById(id);
                if (t != null && text.equals(t.getText().toString())) {
                    row[0] = v;
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    /** Runs the call, turning what it throws into an AssertionError (for conditions of waitFor). */
    static <T> T call(Callable<T> c) {
        try {
            return c.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The paths the server has answered so far, from its access log. */
    static String accessLog(ApiServer server) throws Exception {
        java.io.File log = new java.io.File(server.logDir(), "access.log");
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }
}
