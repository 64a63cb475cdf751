package com.bravano.vvportal.viewer.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.viewer.ViewerTestSupport;
import com.bravano.vvportal.viewer.activity.ContentAudioActivity;
import com.bravano.vvportal.viewer.lrc.LrcLine;
import com.zjupress.aHsBsV1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import stubserver.ApiServer;

/** The audio course (201: three lessons, the first two playable before buying, lyrics on both). */
@RunWith(RobolectricTestRunner.class)
public class ContentAudioActivityTest {
    private ApiServer server;
    private ServiceController<LessonAudioPlayService> service;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        CourseTestSupport.signIn();
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        server.stop();
    }

    private ActivityController<ContentAudioActivity> open() throws Exception {
        Intent viewer = CourseTestSupport.openFromShelf(CourseTestSupport.AUDIO_COURSE);
        assertEquals(ContentAudioActivity.class.getName(), viewer.getComponent().getClassName());
        service = CourseTestSupport.hostService(LessonAudioPlayService.class);
        return Robolectric.buildActivity(ContentAudioActivity.class, viewer).setup();
    }

    private static int highlighted(ContentAudioActivity a) {
        if (a.lrcInfo == null) return -1;
        for (int i = 0; i < a.lrcInfo.lrcList.size(); i++) {
            if (((LrcLine) a.lrcInfo.lrcList.get(i)).selected) return i;
        }
        return -1;
    }

    @Test
    public void playsTheLessonWithItsLyricsAndMovesOn() throws Exception {
        ContentAudioActivity audio = open().get();
        LessonAudioPlayService player = service.get();
        ViewerTestSupport.runUntil(player::isPlaying);
        assertEquals(1, audio.courseData.lastLessonNo);
        RecyclerView lyrics = (RecyclerView) audio.findViewById(R.id.rv_lrc);
        ViewerTestSupport.runUntil(() -> lyrics.getAdapter().getItemCount() == 4);
        // the line being sung follows the playback: a line a second
        ViewerTestSupport.runUntil(() -> highlighted(audio) == 1);

        // a tapped line plays from its time
        lyrics.measure(0, 0);
        lyrics.layout(0, 0, 480, 800);
        lyrics.findViewHolderForAdapterPosition(3).itemView.performClick();
        ViewerTestSupport.runUntil(() -> player.getPosition() >= 3000);

        audio.findViewById(R.id.btn_audio_next).performClick();
        ViewerTestSupport.runUntil(() -> audio.courseData.lastLessonNo == 2 && player.isPlaying());
        assertTrue(((android.widget.TextView) audio.findViewById(R.id.tv_audio_cur_track)).getText().toString().contains("lesson 2"));
    }
}
