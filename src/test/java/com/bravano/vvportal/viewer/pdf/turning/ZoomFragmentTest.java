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

    @Test
    public void pinchZoomsInMovesWithinThePageAndZoomsBackToPageTurning() throws Exception {
        BookActivity reader = BookActivityTest.openReader(ViewerTestSupport.BOUGHT_PDF).get();
        View pager = reader.findViewById(R.id.vp_viewer_book);
        // the gesture view's pinch
        reader.onScaleBegin(200, 300);
        reader.onScale(2f, 200, 300);
        ShadowLooper.idleMainLooper();
        ZoomFragment zoom = (ZoomFragment) reader.getFragmentManager().findFragmentByTag("tag_frag_viewer_zoom");
        assertTrue(reader.bookState.isZoomMode);
        assertEquals(2f, reader.bookState.zoomScale, 0.001f);
        assertTrue(zoom.isVisible());
        assertFalse(pager.isEnabled());
        View page = zoom.getView().findViewById(R.id.rl_page_images);
        assertEquals(2f, page.getScaleX(), 0.001f);

        // a long drag stops at the page's edge: the page's right edge meets the screen's
        reader.onScroll(100000, 0);
        int screen = reader.getResources().getDisplayMetrics().widthPixels;
        float right = page.getLeft() + page.getTranslationX() + page.getWidth() * 2f;
        assertEquals(screen, right, 1f);

        // flung back to the right, the page goes on moving after the finger has left it
        float before = reader.bookState.zoomX;
        reader.onFling(3000, 0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(reader.bookState.zoomX < before - 100);

        // pinched back to the page's size and let go: page turning again
        reader.onScale(0.3f, 200, 300);
        reader.onTouchUp();
        ShadowLooper.idleMainLooper();
        assertFalse(reader.bookState.isZoomMode);
        assertEquals(1f, reader.bookState.zoomScale, 0.001f);
        assertTrue(zoom.isHidden());
        assertTrue(pager.isEnabled());
    }
}
