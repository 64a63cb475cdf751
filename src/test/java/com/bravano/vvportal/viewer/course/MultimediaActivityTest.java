/*
 * Drives the multimedia viewer end to end against a stub API server. It signs in, opens the
 * multimedia course from the shelf and hosts the player service. It then checks that the audio
 * lesson plays first with its parsed lyrics, and that picking the video lesson from the playlist
 * switches playback and shows the video fragment. Setup starts the server before signing in, and
 * teardown destroys any hosted service before it stops the server.
 */
package com.bravano.vvportal.viewer.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.viewer.ViewerTestSupport;
import com.bravano.vvportal.viewer.activity.MultimediaActivity;
import com.bravano.vvportal.viewer.multimedia.MultimediaService;
import com.zjupress.aHsBsV1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubserver.ApiServer;

/** The multimedia course (203: a folder holding an audio lesson with lyrics and a video lesson). */
@RunWith(RobolectricTestRunner.class)
public class MultimediaActivityTest {
    private ApiServer server;
    /**
     * Assigned only once the test hosts the player service, so it stays null if the test fails
     * before that point.
     */
    private ServiceController<MultimediaService> service;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        CourseTestSupport.signIn();
    }

    @After
    public void tearDown() {
        // The null check covers a test that failed before the service was hosted.
        if (service != null) service.destroy();
        server.stop();
    }

    @Test
    public void playsTheLessonsOfItsMenuTree() throws Exception {
        Intent viewer = CourseTestSupport.openFromShelf(CourseTestSupport.MULTIMEDIA_COURSE);
        assertEquals(MultimediaActivity.class.getName(), viewer.getComponent().getClassName());
        // The service is hosted before the activity is built, so the player already exists when
        // the activity's setup runs, and service.get() below returns that same instance.
        service = CourseTestSupport.hostService(MultimediaService.class);
        MultimediaActivity activity = Robolectric.buildActivity(MultimediaActivity.class, viewer).setup().get();
        MultimediaService player = service.get();

        // the audio lesson plays first, with its lyrics
        ViewerTestSupport.runUntil(() -> player.currentLesson != null && player.isPlaying());
        // Lesson 1 is the audio lesson. The video lesson, lesson 2, is opened later from the menu.
        assertEquals(1, player.currentLesson.lessonNo);
        ViewerTestSupport.runUntil(() -> activity.lrcInfo != null);
        assertEquals(4, activity.lrcInfo.lrcList.size());

        // the menu: the folder, then its two lessons; the video lesson is opened from it
        activity.findViewById(R.id.btn_multimedia_play_list).performClick();
        ViewerTestSupport.runUntil(() -> activity.findViewById(R.id.rv_multimedia_playlist) != null);
        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.rv_multimedia_playlist);
        // Robolectric gives the list no real layout pass, so it is measured and laid out by hand
        // at 480 by 800. Without this, no view holders exist and findViewHolderForAdapterPosition
        // returns null.
        menu.measure(0, 0);
        menu.layout(0, 0, 480, 800);
        // The rows are position 0 for the folder, 1 for the audio lesson and 2 for the video
        // lesson.
        assertEquals(3, menu.getAdapter().getItemCount());
        TextView folder = (TextView) menu.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_multimedia_playlist_level_one);
        assertEquals("Part one: the garden", folder.getText().toString());
        RecyclerView.ViewHolder video = menu.findViewHolderForAdapterPosition(2);
        assertNotNull(video);
        // The tap goes to the lesson row's inner layout, not to the holder's root view.
        video.itemView.findViewById(R.id.rl_multimedia_playlist_lesson).performClick();

        // Polls until the service has moved to lesson 2 and playback has started again.
        ViewerTestSupport.runUntil(() -> player.currentLesson.lessonNo == 2 && player.isPlaying());
        assertTrue(activity.isVideoLesson());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("frag_multimedia_video"));
    }
}
