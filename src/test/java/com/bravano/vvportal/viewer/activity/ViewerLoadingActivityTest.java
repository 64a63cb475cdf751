package com.bravano.vvportal.viewer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.viewer.ViewerTestSupport;
import com.bravano.vvportal.viewer.pdf.model.BookInfo;
import com.zjupress.aHsBsV1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashSet;
import java.util.Set;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ViewerLoadingActivityTest {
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
    public void boughtPdfDownloadsWithProgressAndOpensTheReader() throws Exception {
        ViewerLoadingActivity loading = ViewerTestSupport.openFromShelf(ViewerTestSupport.BOUGHT_PDF);
        TextView progress = (TextView) loading.findViewById(R.id.tv_progress);
        Set<String> shown = new LinkedHashSet<>();
        Intent[] reader = new Intent[1];
        TestServer.waitFor(() -> {
            shown.add(progress.getText().toString());
            return (reader[0] = shadowOf(loading).getNextStartedActivity()) != null;
        });
        assertEquals(BookActivity.class.getName(), reader[0].getComponent().getClassName());
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> !s.equals("0%") && !s.equals("100%")));
        assertEquals("100%", progress.getText().toString());
        BookInfo state = (BookInfo) reader[0].getSerializableExtra("KEY_PDF_STATE_DATA");
        assertEquals(5, state.pageCount);
        assertEquals(5, state.readablePageCount);
        assertTrue(state.purchased);
    }
}
