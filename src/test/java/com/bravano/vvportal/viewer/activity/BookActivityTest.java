/*
 * Drives the PDF reader through Robolectric against the local test server. Each test signs the
 * member in, opens the bought book through the shelf and the loading screen, turns pages by method
 * calls, taps or synthesized swipes, and checks the page-number label. openReader waits for the
 * loading screen to start the reader and finish, destroys it, builds BookActivity from the
 * captured intent and waits for the label to show text, so callers get a reader with its pages
 * counted. touch and send build multi-pointer MotionEvents, dispatch them to the decor view and
 * advance the looper clock 16 ms per event.
 */
package com.bravano.vvportal.viewer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.viewer.ViewerTestSupport;
import com.zjupress.aHsBsV1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
/**
 * The PDF reader opened as the loading chain opens it (the shelf, the loading screen, its intent).
 */
public class BookActivityTest {
    /**
     * Started fresh in setUp and stopped in tearDown for each test.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Stores the member, the two PDF book rows and the member's purchases, so the shelf can
        // open the bought book.
        ViewerTestSupport.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the book as the loading chain opens it and returns its reader once the page number shows. */
    public static ActivityController<BookActivity> openReader(int bookId) throws Exception {
        // Chains openFromShelf with the overload below; the shelf activity itself is left as it
        // is.
        return openReader(ViewerTestSupport.openFromShelf(bookId));
    }

    /** The reader that the loading screen opens, once its page number shows. */
    public static ActivityController<BookActivity> openReader(ActivityController<ViewerLoadingActivity> loading) throws Exception {
        // One-element array because the lambda can only capture effectively final locals; the poll
        // both fetches and keeps the started intent.
        Intent[] reader = new Intent[1];
        // getNextStartedActivity hands each started intent out once, so it is stored on the same
        // poll that reads it; the wait also needs the loading screen to have called finish.
        ViewerTestSupport.runUntil(() -> (reader[0] = shadowOf(loading.get()).getNextStartedActivity()) != null && loading.get().isFinishing());
        // The loading screen is taken through pause, stop and destroy, as the system does after
        // finish.
        loading.pause().stop().destroy();
        // Built from the exact intent the loading screen sent, so the reader gets whatever extras
        // the chain put in.
        ActivityController<BookActivity> book = Robolectric.buildActivity(BookActivity.class, reader[0]).setup();
        // setup returns before the pages are counted; a non-empty label such as "1/5" marks a
        // usable reader.
        ViewerTestSupport.runUntil(() -> pageText(book.get()).length() > 0);
        return book;
    }

    public static int lastPage(int bookId) {
        try {
            // Reads the saved reading position from the book row; a SQLException becomes an
            // AssertionError, so runUntil lambdas can call this without declaring it.
            return BookDao.getInstance().loadBook(bookId, true, 1, "", false, true).lastPage;
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    public static String pageText(BookActivity activity) {
        TextView page = (TextView) activity.findViewById(R.id.pageNumber);
        // A missing label counts as an empty string, so callers can poll length() > 0 without a
        // null check.
        return page == null ? "" : page.getText().toString();
    }

    /** Taps a toolbar button as a reader does: after the toolbar's double-tap guard has passed. */
    public static void tap(android.app.Activity reader, int id) throws InterruptedException {
        // Sleeps in real time, clickInterval plus a 20 ms margin, before the click, so the
        // toolbar's double-tap guard lets it through.
        Thread.sleep(com.bravano.vvportal.MyApplication.instance.clickInterval + 20);
        reader.findViewById(id).performClick();
        // Runs the tasks the click posted to the main looper before returning.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /**
     * A finger through the window, as the device sends it: each array is one step of the gesture,
     * the points (x, y, x, y ...) of the fingers down at that moment; fingers are put down one at a
     * time at the first step and lifted one at a time at the last, 16 ms apart.
     */
    public static void touch(android.app.Activity activity, float[]... steps) {
        // Every event of the gesture shares one down time; only the event time advances.
        long down = android.os.SystemClock.uptimeMillis();
        float[] first = steps[0];
        float[] last = steps[steps.length - 1];
        for (int n = 1; n <= first.length / 2; n++) {
            // Pointer n goes down with index n-1 shifted into the action. For example, points
            // {x0,y0,x1,y1} send ACTION_DOWN with count 1, then ACTION_POINTER_DOWN | 1 << 8 with
            // count 2.
            send(activity, down, n == 1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN | (n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT, first, n);
        }
        // The steps after the first are moves. A one-step gesture sends no move, only its downs
        // and ups.
        for (int i = 1; i < steps.length; i++) {
            send(activity, down, MotionEvent.ACTION_MOVE, steps[i], steps[i].length / 2);
        }
        // Fingers are lifted from the highest index down, each event still carrying the fingers
        // not yet up; the final event is ACTION_UP with one pointer.
        for (int n = last.length / 2; n >= 1; n--) {
            send(activity, down, n == 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_POINTER_UP | (n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT, last, n);
        }
    }

    private static void send(android.app.Activity activity, long down, int action, float[] points, int count) {
        // Pointer ids equal their indices 0..count-1, matching the index encoded in the
        // POINTER_DOWN and POINTER_UP actions. points must hold at least 2 * count values.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[2 * i];
            coords[i].y = points[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The trailing arguments are metaState, buttonState, xPrecision, yPrecision, deviceId,
        // edgeFlags, source and flags. The source is the touchscreen, so views see finger input.
        MotionEvent event = MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, count, props, coords,
                0, 0, 1, 1, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
        // Dispatched from the decor view, so the whole window hierarchy can take it; the event is
        // recycled once dispatch returns.
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        // Advances the looper clock 16 ms per event, so gesture timing sees realistic intervals
        // between events.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
    }

    /** A one-finger swipe across the middle of the screen, from x1 to x2 in ten steps. */
    public static void swipe(android.app.Activity activity, float x1, float x2) {
        // The swipe runs along half the screen height. x moves in tenths: 800 to 100 gives 800,
        // 730, ..., 100, which is one down, ten moves and an up at the end point.
        float y = activity.getResources().getDisplayMetrics().heightPixels / 2f;
        float[][] steps = new float[11][];
        for (int i = 0; i <= 10; i++) steps[i] = new float[] {x1 + (x2 - x1) * i / 10, y};
        touch(activity, steps);
    }

    @Test
    public void turnsForwardAndBackAndReopensAtTheLastPage() throws Exception {
        ActivityController<BookActivity> book = openReader(ViewerTestSupport.BOUGHT_PDF);
        BookActivity reader = book.get();
        // A freshly opened book starts on page 1 of its 5 pages.
        assertEquals("1/5", pageText(reader));
        reader.nextPage();
        ViewerTestSupport.runUntil(() -> pageText(reader).equals("2/5"));
        reader.nextPage();
        ViewerTestSupport.runUntil(() -> pageText(reader).equals("3/5"));
        reader.previousPage();
        ViewerTestSupport.runUntil(() -> pageText(reader).equals("2/5"));
        // the page shown is saved as the reading position
        ViewerTestSupport.runUntil(() -> lastPage(ViewerTestSupport.BOUGHT_PDF) == 2);
        // Full teardown before reopening, so the second reader can only get page 2 from the saved
        // position.
        book.pause().stop().destroy();

        BookActivity again = openReader(ViewerTestSupport.BOUGHT_PDF).get();
        assertEquals("2/5", pageText(again));
    }

    @Test
    public void aTapInTheMiddleTogglesTheToolbarsAndOneAtTheRightTurnsThePage() throws Exception {
        BookActivity reader = openReader(ViewerTestSupport.BOUGHT_PDF).get();
        float width = reader.getResources().getDisplayMetrics().widthPixels;
        float y = reader.getResources().getDisplayMetrics().heightPixels / 2f;
        // Records the starting state, so the check holds whether the toolbar begins shown or
        // hidden.
        boolean shown = reader.bookState.toolbarShown;
        touch(reader, new float[] {width / 2, y});
        // Lets 400 ms of looper time pass, so tap handling delayed within that window runs before
        // the check.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertEquals(!shown, reader.bookState.toolbarShown);
        // A tap at 90% of the width falls in the right-hand area that turns forward.
        touch(reader, new float[] {width * 0.9f, y});
        ViewerTestSupport.runUntil(() -> pageText(reader).equals("2/5"));
    }

    @Test
    public void keepsThePageReadWhenTheDeviceTurns() throws Exception {
        ActivityController<BookActivity> book = openReader(ViewerTestSupport.BOUGHT_PDF);
        int width = book.get().getResources().getDisplayMetrics().widthPixels;
        // A right-to-left swipe from 80% to 10% of the width turns forward one page.
        swipe(book.get(), width * 0.8f, width * 0.1f);
        ViewerTestSupport.runUntil(() -> pageText(book.get()).equals("2/5"));
        swipe(book.get(), width * 0.8f, width * 0.1f);
        ViewerTestSupport.runUntil(() -> pageText(book.get()).equals("3/5"));

        // Adds the landscape qualifier; recreate then rebuilds the activity in the new
        // configuration, as a rotation does.
        org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        book.recreate();
        ViewerTestSupport.runUntil(() -> pageText(book.get()).length() > 0);
        BookActivity land = book.get();
        // A landscape spread shows two pages, so page 3 may sit on either side; the message
        // reports both.
        assertTrue(land.bookState.leftPage + "-" + land.bookState.rightPage,
                land.bookState.leftPage == 3 || land.bookState.rightPage == 3);

        org.robolectric.RuntimeEnvironment.setQualifiers("+port");
        book.recreate();
        ViewerTestSupport.runUntil(() -> pageText(book.get()).length() > 0);
        // Back in portrait, the single page shown is the one read before turning.
        assertEquals("3/5", pageText(book.get()));
    }
}
