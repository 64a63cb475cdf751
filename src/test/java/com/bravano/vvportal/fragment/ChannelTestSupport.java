package com.bravano.vvportal.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.activity.LaunchActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as a user does (the launcher, then the activity it opens) and reads its pages. */
final class ChannelTestSupport {

    private ChannelTestSupport() {
    }

    /** Runs the launcher and starts the activity it opens (the store or the book set). */
    static <T extends Activity> T launch(Class<T> type) throws InterruptedException {
        // The device has its external storage mounted, where the app keeps its device token.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        TestServer.waitFor(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** The topmost shown fragment of the given class among fm's fragments and their children. */
    static <T extends Fragment> T top(FragmentManager fm, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(fm, type, out);
        return out.isEmpty() ? null : out.get(out.size() - 1);
    }

    private static <T extends Fragment> void collect(FragmentManager fm, Class<T> type, List<T> out) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null && !f.isHidden()) out.add(type.cast(f));
            collect(f.getChildFragmentManager(), type, out);
        }
    }

    static <T extends Fragment> T waitTop(FragmentManager fm, Class<T> type) throws InterruptedException {
        final Object[] found = new Object[1];
        TestServer.waitFor(() -> (found[0] = top(fm, type)) != null);
        return type.cast(found[0]);
    }

    /** Lays the list out with row position in view and returns that row's view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Every text shown under view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collectTexts(view, out);
        return out;
    }

    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            if (!text.isEmpty()) out.add(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), out);
        }
    }
}
