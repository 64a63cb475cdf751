package com.bravano.vvportal.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.activity.LaunchActivity;
import com.bravano.vvportal.model.BookItem;
import com.zjupress.aHsBsV1.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Opens the store as the app does (launcher, then store), finds the catalogue's pages in it and
 * reads the server replacement's data for the expected answers.
 */
public final class CatalogueTestSupport {

    private CatalogueTestSupport() {
    }

    static BookStoreActivity openStore() throws InterruptedException {
        // The device has its external storage mounted, where the app keeps its device token.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        TestServer.waitFor(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(BookStoreActivity.class, next[0]).setup().get();
    }

    /** Taps the Discover tab and waits for its page. */
    public static DiscoverFragment openDiscover(BookStoreActivity store) throws InterruptedException {
        store.findViewById(R.id.tv_tab_discover).performClick();
        final DiscoverFragment[] found = new DiscoverFragment[1];
        waitFor(() -> (found[0] = (DiscoverFragment) store.getFragmentManager().findFragmentByTag("frag_tab_discover")) != null
                && found[0].getView() != null);
        return found[0];
    }

    /**
     * Idles the main looper until the condition holds, letting the clock run so that layout
     * passes (frames) happen too; fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** Lets queued work and a few frames run. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The newest page of the given class shown inside the tab, or null. */
    static <T extends Fragment> T top(Fragment tab, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(tab.getChildFragmentManager(), type, out);
        return out.isEmpty() ? null : out.get(out.size() - 1);
    }

    private static <T extends Fragment> void collect(FragmentManager fm, Class<T> type, List<T> out) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null && !f.isRemoving()) out.add(type.cast(f));
            collect(f.getChildFragmentManager(), type, out);
        }
    }

    public static <T extends Fragment> T waitTop(Fragment tab, Class<T> type) throws InterruptedException {
        final Object[] found = new Object[1];
        waitFor(() -> (found[0] = top(tab, type)) != null);
        return type.cast(found[0]);
    }

    /** The view of the list row at position, once the list has laid it out. */
    static View row(RecyclerView list, int position) throws InterruptedException {
        final RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        waitFor(() -> (holder[0] = list.findViewHolderForAdapterPosition(position)) != null);
        return holder[0].itemView;
    }

    /** Scrolls the list to its last row and drags it further up, as a finger does at the end. */
    static void dragToEnd(RecyclerView list) throws InterruptedException {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() * 0.8f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - 40 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 200, 0));
    }

    /** The title bar's button with the given label (the bar builds its buttons in code). */
    static View barButton(View bar, int labelId) {
        String label = bar.getResources().getString(labelId);
        return find(bar, v -> v instanceof TextView && label.contentEquals(((TextView) v).getText()));
    }

    static View find(View root, Predicate<View> which) {
        if (which.test(root)) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), which);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Texts of the TextViews with the given id under root, in layout order. */
    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        collectTexts(root, id, out);
        return out;
    }

    private static void collectTexts(View v, int id, List<String> out) {
        if (v.getId() == id && v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), id, out);
        }
    }

    static List<Integer> ids(List<?> books) {
        List<Integer> out = new ArrayList<>();
        for (Object b : books) out.add(((BookItem) b).id);
        return out;
    }

    /** The server's books (books.json, in its order) that are open and pass the filter. */
    static List<Integer> serverBooks(Predicate<JSONObject> which) throws Exception {
        File file = new File(TestServer.dataDir(), "books.json");
        JSONArray books = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < books.length(); i++) {
            JSONObject b = books.getJSONObject(i);
            if (b.optInt("book_status", 1) != 0 && which.test(b)) out.add(b.getInt("book_id"));
        }
        return out;
    }

    /** Names of the server's open books that pass the filter, in books.json's order. */
    static List<String> serverNames(Predicate<JSONObject> which) throws Exception {
        File file = new File(TestServer.dataDir(), "books.json");
        JSONArray books = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < books.length(); i++) {
            JSONObject b = books.getJSONObject(i);
            if (b.optInt("book_status", 1) != 0 && which.test(b)) out.add(b.getString("book_name"));
        }
        return out;
    }

    /** What each row of the list shows in its TextView textId, bound row by row as the list binds them. */
    static List<String> rowTexts(RecyclerView list, int textId) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView text = (TextView) holder.itemView.findViewById(textId);
            if (text != null) out.add(text.getText().toString());
        }
        return out;
    }

    static List<Integer> inCategories(Set<Integer> categoryIds) throws Exception {
        return serverBooks(b -> categoryIds.contains(b.optInt("category_id")));
    }
}
