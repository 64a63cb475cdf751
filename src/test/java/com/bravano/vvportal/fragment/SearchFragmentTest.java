/*
 * Exercises the search pages opened from the Discover tab's title bar against the stub server and
 * the local search-record store. setUp leaves the search fragment open with its primary child page
 * showing and keeps its input field. searchFor fires the keyboard's search action on that field,
 * which puts a result page on top. Hot words and results are compared with the server's data.
 * History is checked both on screen and in BookDao, since it is stored off the main thread.
 */
package com.bravano.vvportal.fragment;

import static com.bravano.vvportal.fragment.CatalogueTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.dao.BookDao;
import com.zjupress.aHsBsV1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubserver.ApiServer;

/** Search: hot words (getKeyword), search history, and results (searchByKeyWord). */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    private ApiServer server;
    private DiscoverFragment discover;
    private SearchFragment search;
    private SearchPrimaryFragment primary;
    private EditText input;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        discover = openDiscover(openStore());
        barButton(discover.getView().findViewById(R.id.stb_dis), R.string.title_bar_search).performClick();
        search = waitTop(discover, SearchFragment.class);
        primary = waitTop(search, SearchPrimaryFragment.class);
        input = (EditText) search.getView().findViewById(R.id.et_search_search);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Types the word and then sends the keyboard's search action, which is what starts the search.
     */
    private void searchFor(String word) {
        input.setText(word);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private List<String> history() {
        return texts(primary.getView(), R.id.tv_search_record);
    }

    /**
     * Reads the stored records straight from the DAO; a SQLException fails the test, so the method
     * can serve as a waitFor condition.
     */
    private static List stored() {
        try {
            return BookDao.getInstance().loadSearchRecords();
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void hotWordsAndAKeywordFindTheBooksWhoseNamesHoldIt() throws Exception {
        waitFor(() -> texts(primary.getView(), R.id.tv_search_keyword).size() == 4);
        assertEquals(Arrays.asList("river", "poetry", "physics", "cells"), texts(primary.getView(), R.id.tv_search_keyword));

        searchFor("Sampler 1");
        SearchResultFragment result = waitTop(search, SearchResultFragment.class);
        // The expected names are the server books whose names contain the word in any case; the
        // result rows must list exactly those, in the order serverNames returns them.
        List<String> named = serverNames(b -> b.optString("book_name").toLowerCase(Locale.ROOT).contains("sampler 1"));
        assertEquals(10, named.size());
        waitFor(() -> result.adapter.getItemCount() == named.size());
        assertEquals(named, rowTexts((RecyclerView) result.getView().findViewById(R.id.rv_search_result), R.id.tv_more_book_name));
        assertEquals("10 books found", result.countText.getText().toString());
    }

    @Test
    public void anEmptyKeywordIsRefused() throws Exception {
        // A keyword of only spaces counts as empty: it gives a toast, opens no result page and
        // clears the input.
        searchFor("   ");
        settle();
        assertEquals(search.getString(R.string.sts_19004), ShadowToast.getTextOfLatestToast());
        assertNull(top(search, SearchResultFragment.class));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void historyListsEachWordOnceLatestFirstAndClears() throws Exception {
        for (String word : new String[]{"orchard", "river", "orchard"}) {
            searchFor(word);
            SearchResultFragment result = waitTop(search, SearchResultFragment.class);
            waitFor(() -> result.adapter.getItemCount() > 0);
            // A short pause after each search keeps the three searches apart in time before the
            // latest-first order is checked.
            Thread.sleep(5);
        }
        // The history is stored off the main thread; once it is, erasing the input goes back to
        // the first page, which reads it again.
        waitFor(() -> stored().equals(Arrays.asList("orchard", "river")));
        input.setText("");
        waitFor(() -> history().equals(Arrays.asList("orchard", "river")));

        primary.getView().findViewById(R.id.tv_search_clear).performClick();
        // The clear empties the visible list at once, while the stored records are waited for
        // separately.
        assertTrue(history().isEmpty());
        waitFor(() -> stored().isEmpty());
        // Reloading the records after the clear shows that the empty list comes from storage, not
        // just from the cleared views.
        primary.requestRecords();
        settle();
        assertEquals(Collections.emptyList(), history());
    }
}
