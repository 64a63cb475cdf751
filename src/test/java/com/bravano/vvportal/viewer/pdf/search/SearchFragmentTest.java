/*
 * Robolectric tests of searching inside a bought PDF. Each test starts the API server with
 * TestServer and signs in, then opens the book in BookActivity and taps the search button. It
 * types "Lighthouse" into the field of the fragment tagged "tag_frag_viewer_search", presses Enter
 * and polls with runUntil until the count view reads "2 results". The first test then checks the
 * hit list, the letter boxes kept for page 2, and that choosing a hit turns to its page. The
 * second stops the activity while the search runs and expects the count once it resumes. tearDown
 * stops the server each test started.
 */
package com.bravano.vvportal.viewer.pdf.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.viewer.ViewerTestSupport;
import com.bravano.vvportal.viewer.activity.BookActivity;
import com.bravano.vvportal.viewer.activity.BookActivityTest;
import com.bravano.vvportal.viewer.pdf.search.result.PdfSearchResult;
import com.zjupress.aHsBsV1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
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
    public void aWordOnTwoPagesIsFoundOnBothAndMarkedOnThePage() throws Exception {
        BookActivity reader = BookActivityTest.openReader(ViewerTestSupport.BOUGHT_PDF).get();
        BookActivityTest.tap(reader, R.id.btn_search);
        // The fragment is found by its tag string, so the tag used where the fragment is added
        // must stay the same.
        SearchFragment search = (SearchFragment) reader.getFragmentManager().findFragmentByTag("tag_frag_viewer_search");
        CustomSearchView field = (CustomSearchView) search.getView().findViewById(R.id.search_text_field);
        field.setText("Lighthouse");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TextView count = (TextView) search.getView().findViewById(R.id.viewer_tv_search_count);
        // The wait ends only on the exact text "2 results". The list checks below rely on the
        // adapter being filled by then.
        ViewerTestSupport.runUntil(() -> count.getText().toString().equals("2 results"));

        ListView list = (ListView) search.getView().findViewById(R.id.search_list_view);
        // Hits are expected in page order: the hit on page 2 is item 0 and the hit on page 4 is
        // item 1.
        assertEquals(2, ((PdfSearchResult) list.getAdapter().getItem(0)).getPage());
        assertEquals(4, ((PdfSearchResult) list.getAdapter().getItem(1)).getPage());

        // the hit's letters have their boxes on its line of the page (page units, from the top)
        HashMap boxes = reader.getViewerDataFragment().getPageSearchMaps().get(2) == null ? null
                : (HashMap) reader.getViewerDataFragment().getPageSearchMaps().get(2);
        // The page's outline under the same key, 2. Each letter box is checked below to lie inside
        // it.
        RectF pageBox = (RectF) reader.getViewerDataFragment().getPageRects().get(2);
        // Ten entries are expected, one per letter of "Lighthouse" (L-i-g-h-t-h-o-u-s-e).
        assertEquals(10, boxes.size());
        for (Object o : boxes.entrySet()) {
            RectF box = (RectF) ((Map.Entry) o).getValue();
            assertTrue(box.toString(), pageBox.contains(box));
            // the line stands 148 units above the bottom of the 595-unit page
            assertEquals(595 - 148, box.bottom, 2f);
        }

        // choosing the second hit opens its page and marks the word there
        list.performItemClick(list.getChildAt(1), 1, 0);
        // Both conditions must hold in the same poll: the page label reads "4/5" (page 4 of 5) and
        // the iv_search_left view is shown.
        ViewerTestSupport.runUntil(() -> BookActivityTest.pageText(reader).equals("4/5")
                && reader.findViewById(R.id.iv_search_left).getVisibility() == View.VISIBLE);
        assertEquals(4, reader.getViewerDataFragment().getPdfSearchResult().getPage());
        ArrayList marked = reader.getViewerDataFragment().getPdfSearchResult().getRects();
        // The chosen hit again carries ten rects, one per letter of the word.
        assertEquals(10, marked.size());
    }

    @Test
    public void aSearchStillRunningWhenTheReaderGoesToTheBackgroundEndsWhenItComesBack() throws Exception {
        ActivityController<BookActivity> controller = BookActivityTest.openReader(ViewerTestSupport.BOUGHT_PDF);
        BookActivity reader = controller.get();
        BookActivityTest.tap(reader, R.id.btn_search);
        SearchFragment search = (SearchFragment) reader.getFragmentManager().findFragmentByTag("tag_frag_viewer_search");
        CustomSearchView field = (CustomSearchView) search.getView().findViewById(R.id.search_text_field);
        field.setText("Lighthouse");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Home is pressed before the result is back; the view is kept
        controller.pause().saveInstanceState(new Bundle()).stop();
        // This lets a second of real time pass while the activity is stopped, so the search can
        // end before the activity comes back.
        Thread.sleep(1000);
        controller.restart().start().resume();
        // The view is looked up through the same fragment object taken before the pause, which
        // expects the fragment and its view to survive the stop and restart.
        TextView count = (TextView) search.getView().findViewById(R.id.viewer_tv_search_count);
        ViewerTestSupport.runUntil(() -> count.getText().toString().equals("2 results"));
    }
}
