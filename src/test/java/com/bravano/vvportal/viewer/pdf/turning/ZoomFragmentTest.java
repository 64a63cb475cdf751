package com.bravano.vvportal.viewer.pdf.turning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.viewer.ViewerTestSupport;
import com.bravano.vvportal.viewer.activity.BookActivity;
import com.bravano.vvportal.viewer.activity.BookActivityTest;
import com.zjupress.aHsBsV1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ZoomFragmentTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        ViewerTestSupport.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Two fingers one above the other at the screen's middle (clear of its buttons), from d1 to d2 apart, in ten steps. */
    private static void pinch(BookActivity reader, float d1, float d2) {
        float cx = reader.getResources().getDisplayMetrics().widthPixels / 2f;
        float cy = reader.getResources().getDisplayMetrics().heightPixels / 2f;
        float[][] steps = new float[11][];
        for (int i = 0; i <= 10; i++) {
            float d = (d1 + (d2 - d1) * i / 10) / 2;
            steps[i] = new float[] {cx, cy - d, cx, cy + d};
        }
        BookActivityTest.touch(reader, steps);
    }

    @Test
    public void pinchZoomsInMovesWithinThePageAndZoomsBackToPageTurning() throws Exception {
        BookActivity reader = BookActivityTest.openReader(ViewerTestSupport.BOUGHT_PDF).get();
        View pager = reader.findViewById(R.id.vp_viewer_book);
        int screen = reader.getResources().getDisplayMetrics().widthPixels;
        // fingers on the window: pinched out, the page zooms and page turning stops
        pinch(reader, 200, 380);
        ShadowLooper.idleMainLooper();
        ZoomFragment zoom = (ZoomFragment) reader.getFragmentManager().findFragmentByTag("tag_frag_viewer_zoom");
        assertTrue(reader.bookState.isZoomMode);
        assertTrue(reader.bookState.zoomScale > 1.4f);
        assertTrue(zoom.isVisible());
        assertFalse(pager.isEnabled());
        View page = zoom.getView().findViewById(R.id.rl_page_images);
        float scale = page.getScaleX();
        assertEquals(reader.bookState.zoomScale, scale, 0.001f);

        // a long drag to the left moves the page and stops at its edge: its right edge meets the screen's
        for (int i = 0; i < 4; i++) BookActivityTest.swipe(reader, screen * 0.9f, screen * 0.1f);
        float right = page.getLeft() + page.getTranslationX() + page.getWidth() * scale;
        assertEquals(screen, right, 1f);

        // flung back to the right, the page goes on moving after the finger has left it
        float before = reader.bookState.zoomX;
        BookActivityTest.swipe(reader, screen * 0.2f, screen * 0.5f);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(reader.bookState.zoomX < before - screen * 0.3f - 10);

        // pinched back to the page's size and let go: page turning again
        pinch(reader, 380, 180);
        ShadowLooper.idleMainLooper();
        assertFalse(reader.bookState.isZoomMode);
        assertEquals(1f, reader.bookState.zoomScale, 0.001f);
        assertTrue(zoom.isHidden());
        assertTrue(pager.isEnabled());
        BookActivityTest.swipe(reader, screen * 0.8f, screen * 0.1f);
        ViewerTestSupport.runUntil(() -> BookActivityTest.pageText(reader).equals("2/5"));
    }
}
