/*
 * Opens the video course from the shelf and builds the video viewer from the intent the loading
 * screen started. It drives the viewer's FullScreenVideoView through ShadowVideoView: the test
 * sets the duration, fires the prepared and completion listeners itself, seeks, and polls until
 * the subtitle text and the video path change. The checks are that the first lesson's cached file
 * is played, subtitles follow the position, and completion moves on to lesson 2 and keeps playing.
 */
package com.bravano.vvportal.viewer.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.viewer.ViewerTestSupport;
import com.bravano.vvportal.viewer.activity.ContentVideoActivity;
import com.bravano.vvportal.viewer.course.model.CourseItem2;
import com.bravano.vvportal.viewer.video.view.FullScreenVideoView;
import com.zjupress.aHsBsV1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import stubserver.ApiServer;

/** The video course (202: two lessons with subtitles, a cue a second). */
@RunWith(RobolectricTestRunner.class)
public class ContentVideoActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        CourseTestSupport.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void subtitlesFollowThePlaybackAndTheNextLessonPlaysOn() throws Exception {
        Intent viewer = CourseTestSupport.openFromShelf(CourseTestSupport.VIDEO_COURSE);
        assertEquals(ContentVideoActivity.class.getName(), viewer.getComponent().getClassName());
        ContentVideoActivity video = Robolectric.buildActivity(ContentVideoActivity.class, viewer).setup().get();
        FullScreenVideoView view = (FullScreenVideoView) video.findViewById(R.id.vv_content_video);
        ShadowVideoView player = shadowOf(view);
        // Both lessons are read from the intent's CourseInfo only for their fileUrl, which locates
        // each cached lesson file.
        CourseItem2 first = (CourseItem2) ((com.bravano.vvportal.viewer.course.data.CourseInfo) viewer.getSerializableExtra("KEY_COURSE_DATA")).lessons.get(0);
        CourseItem2 second = (CourseItem2) ((com.bravano.vvportal.viewer.course.data.CourseInfo) viewer.getSerializableExtra("KEY_COURSE_DATA")).lessons.get(1);
        // the downloaded lesson file plays
        assertEquals(FileCacheHelper.getHashedBookFile(CourseTestSupport.VIDEO_COURSE, first.fileUrl).getAbsolutePath(), player.getVideoPath());
        // The shadow has no real media, so the test sets the 4-second lesson length and calls
        // onPrepared as playback would once the file is ready.
        player.setDuration(CourseTestSupport.LESSON_MS);
        player.getOnPreparedListener().onPrepared(null);

        TextView subtitle = (TextView) video.findViewById(R.id.tv_video_subtitle);
        ViewerTestSupport.runUntil(() -> "Sketching lesson 1, line 1".equals(subtitle.getText().toString()));
        // With a cue a second, 2500 ms falls in the third second, so the third line shows.
        view.seekTo(2500);
        ViewerTestSupport.runUntil(() -> "Sketching lesson 1, line 3".equals(subtitle.getText().toString()));

        // Firing completion by hand ends lesson 1, which should load lesson 2's cached file.
        player.getOnCompletionListener().onCompletion(null);
        ViewerTestSupport.runUntil(() -> FileCacheHelper.getHashedBookFile(CourseTestSupport.VIDEO_COURSE, second.fileUrl)
                .getAbsolutePath().equals(player.getVideoPath()));
        TextView title = (TextView) video.findViewById(R.id.tv_content_video_title);
        assertEquals("Sketching lesson 2", title.getText().toString());
        assertTrue(view.isPlaying());
    }
}
