package com.bravano.vvportal.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.async.BookTaskManager;
import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.download.DownloadQueueManager;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.viewer.ViewerTestSupport;
import com.bravano.vvportal.viewer.pdf.cache.PageMath;
import com.zjupress.aHsBsV1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import stubserver.ApiServer;

/**
 * The manifest's ConnectivityReceiver and the download queue: a network loss parks the book being
 * downloaded in the waiting list, and wifi coming back starts it again.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {
    private static final int BOOK = ViewerTestSupport.BOUGHT_PDF;
    private static final int PAGES = 5;

    private ApiServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        ViewerTestSupport.signIn();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sets the active network (null: none) and sends the system's connectivity broadcast. */
    private void network(NetworkInfo active) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static NetworkInfo wifi() {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    }

    private static int readyPages() {
        int n = 0;
        for (int page = 1; page <= PAGES; page++) if (PageMath.isReady(BOOK, page)) n++;
        return n;
    }

    /** Waits, without running the main looper, until the condition holds and the queue's lock is free. */
    private static void waitOffLooper(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
        synchronized (DownloadQueueManager.getInstance()) {
            // the queue's work that made the condition true (downloadNow, FlushPagesTask) is over
        }
    }

    @Test
    public void networkLossParksTheDownloadAndWifiResumesIt() throws Exception {
        DownloadQueueManager queue = DownloadQueueManager.getInstance();
        Set<String> answered = Collections.synchronizedSet(new HashSet<>());
        MyApplication.instance.requestQueue.addRequestFinishedListener(request -> answered.add(request.getUrl()));
        // the app starts on wifi
        network(wifi());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, MyApplication.instance.networkType);

        // The book is opened while the queue's lock is held: its download (downloadNow on the
        // executor) queues the task and sends its first request only after the loss of the
        // network (and of the server) is on the main looper, so the loss is handled first.
        synchronized (queue) {
            ViewerTestSupport.openFromShelf(BOOK);
            network(null);
            server.stop();
        }
        waitOffLooper(() -> queue.findPendingTask(BOOK) != null);
        // runs the main looper's tasks up to the broadcast, not the request's answer behind it
        for (int i = 0; i < 100 && MyApplication.instance.networkType != 0 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(0, MyApplication.instance.networkType);
        assertEquals(app.getString(R.string.sts_14022), ShadowToast.getTextOfLatestToast());
        assertFalse(MyApplication.instance.autoResume);

        // FlushPagesTask moves the task to the waiting list; no worker runs
        waitOffLooper(() -> queue.findWaitingTask(BOOK) != null);
        assertNull(queue.findPendingTask(BOOK));
        assertFalse(queue.isWorkerAlive());

        // the failed answer of the request sent before the loss leaves the book parked
        ViewerTestSupport.runUntil(() -> answered.stream().anyMatch(url -> url.endsWith("/getUpdatedMediaBook")));
        assertNotNull(queue.findWaitingTask(BOOK));
        assertNull(queue.findPendingTask(BOOK));
        assertFalse(queue.isWorkerAlive());
        assertEquals(0, readyPages());

        // wifi is back: the waiting task is the head again and the whole book comes down
        server = TestServer.start();
        network(wifi());
        ViewerTestSupport.runUntil(() -> readyPages() == PAGES && !queue.isWorkerAlive());
        assertEquals(2, MyApplication.instance.networkType);
        assertNull(queue.findWaitingTask(BOOK));
        assertTrue(PageMath.isReady(BOOK, PAGES));
    }

    @Test
    public void aTransferCutMidAnswerGoesOnWhenWifiIsBack() throws Exception {
        DownloadQueueManager queue = DownloadQueueManager.getInstance();
        network(wifi());
        shadowOf(Looper.getMainLooper()).idle();
        // the answer of the book's page map stops after 100 bytes
        server.breakFile("pdf_map.json", 100);
        // the shelf's download button
        BookTaskManager.getInstance().syncResource(new ShelfItem(1, 0, 0, BookDao.getInstance().loadBookById(BOOK), false));
        ViewerTestSupport.runUntil(() -> server.heldAnswers() == 1);

        // the network is lost: the socket closes mid-answer before the system's broadcast comes
        network(null);
        server.breakFile(null, 0);
        waitOffLooper(() -> queue.findWaitingTask(BOOK) != null);
        ViewerTestSupport.runUntil(() -> MyApplication.instance.networkType == 0);
        assertEquals(0, readyPages());

        // wifi is back: the book comes down whole
        network(wifi());
        ViewerTestSupport.runUntil(() -> readyPages() == PAGES && !queue.isWorkerAlive());
        assertNull(queue.findWaitingTask(BOOK));
    }
}
