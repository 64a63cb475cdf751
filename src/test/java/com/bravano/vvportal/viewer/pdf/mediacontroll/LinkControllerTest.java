/*
 * Exercises the PDF reader's media links on the stub server's book. Each test opens the bought PDF
 * through BookActivityTest, takes the controller from MediaControllerFactory and polls until the
 * link views it needs exist. It then taps them and checks the outcome: a started media service and
 * highlight for audio, an inline VideoView for the clip, fragments for picture and text, a view
 * intent for the web address, a page turn for the jump, a video activity with subtitles, and
 * background music with its toggle. Playback runs on Robolectric's shadow players, so the tests
 * fire the prepared callbacks themselves.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.viewer.ViewerTestSupport;
import com.bravano.vvportal.viewer.activity.BookActivity;
import com.bravano.vvportal.viewer.activity.BookActivityTest;
import com.bravano.vvportal.viewer.activity.PDFVideoActivity;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.LinkController;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.MediaControllerFactory;
import com.bravano.vvportal.viewer.pdf.mediacontroll.link.ImageFragment;
import com.bravano.vvportal.viewer.pdf.mediacontroll.link.LinkItemView;
import com.bravano.vvportal.viewer.pdf.mediacontroll.link.TextFragment;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.AudioPlaybackManager;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.MediaPlayerService;
import com.zjupress.aHsBsV1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import stubserver.ApiServer;

/**
 * The links of book 107 (its media package): on page 1 an audio link, an inline video and a jump to
 * page 3; on page 2 a full-screen video with subtitles, a picture, a text and a web address; page 4
 * has background music.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkControllerTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        ViewerTestSupport.signIn();
        // the host player takes any data source as a 1-second track
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Finds a link view by the id stored in its entity's pageId, and the first match wins. It
     * returns null until the controller has built that view, which is why callers poll it with
     * runUntil.
     */
    private static LinkItemView link(LinkController controller, int linkId) {
        for (LinkItemView view : controller.getLinkViews()) {
            if (view.entity.pageId == linkId) return view;
        }
        return null;
    }

    @Test
    public void tappingTheAudioLinkPlaysItsToneAndMarksIt() throws Exception {
        BookActivity reader = BookActivityTest.openReader(ViewerTestSupport.BOUGHT_PDF).get();
        LinkController controller = MediaControllerFactory.getController();
        // Link views appear only after the page's links are loaded, so the test pumps until link 1
        // exists.
        ViewerTestSupport.runUntil(() -> link(controller, 1) != null);
        LinkItemView audio = link(controller, 1);
        // the link stands where link.txt puts it (fractions of the page): a tenth from the left, 0.3 wide
        assertEquals(reader.bookState.pageLeft + 0.1f * reader.bookState.pageWidth, audio.left, 1f);
        // Both checks allow a tolerance of 1 pixel.
        assertEquals(0.3f * reader.bookState.pageWidth, audio.width, 1f);
        // Guards against a zero page width, which would let both checks above pass trivially.
        assertTrue(audio.width > 0);

        audio.performClick();
        // the system starts the media service the tap asked for
        Intent start = shadowOf(MyApplication.instance).getNextStartedService();
        assertEquals(MediaPlayerService.class.getName(), start.getComponent().getClassName());
        // Robolectric records the start request but does not run the service, so the service is
        // built from the captured intent and taken through create and startCommand by hand.
        Service service = Robolectric.buildService(MediaPlayerService.class, start).create().startCommand(0, 1).get();
        ViewerTestSupport.runUntil(() -> AudioPlaybackManager.getInstance().isPlaying());
        assertEquals(1, controller.currentEntity.pageId);
        assertEquals(3, controller.mediaState);
        // the segment playing is marked over its link
        android.graphics.RectF mark = ((com.bravano.vvportal.viewer.view.LinkHighlightView) reader.findViewById(R.id.link_highlight_view)).getBox();
        assertEquals(audio.left, mark.left, 1f);
        assertEquals(audio.top, mark.top, 1f);
        // The service was built outside any lifecycle that tearDown handles, so it is destroyed
        // here.
        service.onDestroy();
    }

    @Test
    public void tappingTheInlineVideoPlaysTheDownloadedClip() throws Exception {
        BookActivity reader = BookActivityTest.openReader(ViewerTestSupport.BOUGHT_PDF).get();
        LinkController controller = MediaControllerFactory.getController();
        ViewerTestSupport.runUntil(() -> link(controller, 2) != null);
        LinkItemView video = link(controller, 2);
        // the clip comes down with the book
        ViewerTestSupport.runUntil(() -> new File(video.entity.title).exists());

        // The tap goes to the play button inside the link, not to the link view itself.
        video.findViewById(R.id.vi_video_center_play).performClick();
        // Runs the work the tap posted to the main looper before the assertions read controller
        // state.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(2, controller.currentMedia.pageId);
        VideoView view = findVideo(video);
        // The video path is set only after posted work runs, so the test polls for it.
        ViewerTestSupport.runUntil(() -> shadowOf(view).getVideoPath() != null);
        // the host's player has the clip ready
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        assertTrue(view.isPlaying());
    }

    /**
     * Searches a view tree depth-first and returns the first VideoView, or null if there is none.
     */
    private static VideoView findVideo(android.view.View v) {
        if (v instanceof VideoView) return (VideoView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                VideoView found = findVideo(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Turns to page 2 and waits for its links and their downloaded files. */
    private static LinkController pageTwo(BookActivity reader) throws Exception {
        LinkController controller = MediaControllerFactory.getController();
        reader.nextPage();
        // Waits for view links 4 and 7 and for the files behind links 5 and 6 at their coverUrl
        // paths, so the picture and text have their content on disk before they are tapped.
        ViewerTestSupport.runUntil(() -> link(controller, 4) != null && link(controller, 7) != null
                && new File(link(controller, 5).entity.coverUrl).exists() && new File(link(controller, 6).entity.coverUrl).exists());
        return controller;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the host decodes the picture's real pixels, as the start command does
    public void linksShowTheirPictureOrTextOpenTheirAddressOrTurnToTheirPage() throws Exception {
        BookActivity reader = BookActivityTest.openReader(ViewerTestSupport.BOUGHT_PDF).get();
        LinkController controller = pageTwo(reader);

        link(controller, 5).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Full-screen link content goes into container_fullscreen_link, and the fragment's type
        // shows which kind of link opened it.
        android.app.Fragment shown = reader.getFragmentManager().findFragmentById(R.id.container_fullscreen_link);
        assertTrue(shown instanceof ImageFragment);
        android.view.ViewGroup picture = (android.view.ViewGroup) shown.getView().findViewById(R.id.rl_fullscreen_image_view);
        ViewerTestSupport.runUntil(() -> picture.getChildCount() > 0);
        // the picture decoded from the downloaded file is shown
        assertTrue(((android.widget.ImageView) picture.getChildAt(0)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        // Tapping the picture closes it and leaves the container empty.
        picture.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(null, reader.getFragmentManager().findFragmentById(R.id.container_fullscreen_link));

        link(controller, 6).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.app.Fragment text = reader.getFragmentManager().findFragmentById(R.id.container_fullscreen_link);
        assertTrue(text instanceof TextFragment);
        TextView words = (TextView) text.getView().findViewById(R.id.aa_lcy_fullscreen_text_textview);
        ViewerTestSupport.runUntil(() -> words.getText().toString().startsWith("The lamp was lit at dusk."));

        link(controller, 7).performClick();
        // The web link leaves the reader through an ACTION_VIEW intent, which Robolectric records
        // instead of launching.
        Intent web = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.example.com/", web.getDataString());

        // Goes back to page 1, where link 3 jumps to page 3.
        reader.previousPage();
        ViewerTestSupport.runUntil(() -> link(controller, 3) != null);
        link(controller, 3).performClick();
        // The page counter reads current/total, so "3/5" confirms the jump.
        ViewerTestSupport.runUntil(() -> BookActivityTest.pageText(reader).equals("3/5"));
    }

    @Test
    public void theFullScreenVideoPlaysWithItsSubtitles() throws Exception {
        BookActivity reader = BookActivityTest.openReader(ViewerTestSupport.BOUGHT_PDF).get();
        LinkController controller = pageTwo(reader);
        LinkItemView film = link(controller, 4);
        ViewerTestSupport.runUntil(() -> new File(film.entity.coverUrl).exists());

        film.performClick();
        Intent[] started = new Intent[1];
        // The activity start happens later, so the test polls for it. The one-slot array carries
        // the intent out of the lambda, which can only capture effectively final locals.
        ViewerTestSupport.runUntil(() -> (started[0] = shadowOf(reader).getNextStartedActivity()) != null);
        assertEquals(PDFVideoActivity.class.getName(), started[0].getComponent().getClassName());
        PDFVideoActivity video = Robolectric.buildActivity(PDFVideoActivity.class, started[0]).setup().get();
        // The video view comes from the application's pendingVideoView, not from the activity's
        // layout.
        VideoView view = (VideoView) MyApplication.instance.pendingVideoView;
        // the downloaded film plays, not the server's copy
        assertEquals(film.entity.coverUrl, shadowOf(view).getVideoPath());
        // Gives the shadow video a 2-second length before it reports prepared.
        shadowOf(view).setDuration(2000);
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        video.onWindowFocusChanged(true);
        assertTrue(view.isPlaying());
        TextView subtitle = (TextView) video.findViewById(R.id.tv_video_subtitle);
        ViewerTestSupport.runUntil(() -> "The keeper climbs the stairs.".equals(subtitle.getText().toString()));
    }

    @Test
    public void pageFourPlaysItsBackgroundMusicUntilItIsSwitchedOff() throws Exception {
        BookActivity reader = BookActivityTest.openReader(ViewerTestSupport.BOUGHT_PDF).get();
        // Three turns from page 1 reach page 4.
        for (int i = 0; i < 3; i++) reader.nextPage();
        ViewerTestSupport.runUntil(() -> AudioPlaybackManager.getInstance().audioParam != null
                && AudioPlaybackManager.getInstance().audioParam.type == 9);
        // A pageIndex of 4 ties the playing audio to page 4.
        assertEquals(4, AudioPlaybackManager.getInstance().audioParam.pageIndex);
        android.view.View music = reader.findViewById(R.id.btn_page_bgm);
        assertEquals(android.view.View.VISIBLE, music.getVisibility());
        // The button's selected state shows that the music is on, and the click below must clear
        // it.
        assertTrue(music.isSelected());
        // The music's start request went to the same media service that the audio link uses.
        Intent start = shadowOf(MyApplication.instance).getNextStartedService();
        assertEquals(MediaPlayerService.class.getName(), start.getComponent().getClassName());

        music.performClick();
        assertFalse(music.isSelected());
    }
}
