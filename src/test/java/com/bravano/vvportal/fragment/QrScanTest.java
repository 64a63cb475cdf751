/*
 * Drives the Recommend title bar's scan entry through a Robolectric ScanActivity and checks what
 * the store does with the link it gets back. scan starts the scanner from the intent the store
 * launched for a result, types the link and presses use. It then hands the scanner's result back
 * to the store as if that activity had finished. One test expects a book link to open that book's
 * detail page. The other expects a link naming no item to give a toast and no detail page.
 */
package com.bravano.vvportal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.scan.ScanActivity;
import com.zjupress.aHsBsV1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** Job 9: the scan entry of the Recommend title bar reads a store QR link and opens its item. */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the scan entry, lets the scanner read link and hands its result to the store. */
    static void scan(BookStoreActivity store, String link) throws Exception {
        ProfileFragment rec = ChannelTestSupport.waitTop(store.getFragmentManager(), ProfileFragment.class);
        View scanEntry = SeriesChannelTest.findByText(rec.getView().findViewById(R.id.stb_rec), store.getString(R.string.title_bar_scan));
        scanEntry.performClick();
        // The intent the store started for a result; this same intent is passed back with the
        // result below so the store can match it to its request.
        ShadowActivity.IntentForResult started = shadowOf(store).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), started.intent.getComponent().getClassName());

        // The scanner is built from the store's own intent and taken through its full setup before
        // the link is typed into it.
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, started.intent).setup().get();
        ((EditText) scanner.findViewById(R.id.et_scan_link)).setText(link);
        scanner.findViewById(R.id.btn_scan_use).performClick();
        ShadowActivity scanned = shadowOf(scanner);
        assertEquals(Activity.RESULT_OK, scanned.getResultCode());
        // Delivers the scanner's result code and intent to the store, which is where the link is
        // acted on.
        shadowOf(store).receiveResult(started.intent, scanned.getResultCode(), scanned.getResultIntent());
    }

    @Test
    public void scannedBookLinkOpensTheBooksDetail() throws Exception {
        BookStoreActivity store = ChannelTestSupport.launch(BookStoreActivity.class);
        // The link's parameters are separated by '?' and give itemid 102, which must become the
        // detail page's id argument.
        scan(store, "http://api.ebookhub.example/qr?itemid=102?itemtype=1?itemidentifier=b102?compyid=1?compyidentifier=ebookhub?opentype=1");
        BookDetailFragment detail = ChannelTestSupport.waitTop(store.getFragmentManager(), BookDetailFragment.class);
        assertEquals(102, detail.getArguments().getInt("id"));
    }

    @Test
    public void linkNamingNoItemIsRefused() throws Exception {
        BookStoreActivity store = ChannelTestSupport.launch(BookStoreActivity.class);
        // scan has already asserted RESULT_OK for this link, so the refusal comes from the store
        // and not from the scanner.
        scan(store, "http://www.example.org/about?lang=en");
        assertEquals(store.getString(R.string.scan_invalid), ShadowToast.getTextOfLatestToast());
        assertNull(ChannelTestSupport.top(store.getFragmentManager(), BookDetailFragment.class));
    }
}
