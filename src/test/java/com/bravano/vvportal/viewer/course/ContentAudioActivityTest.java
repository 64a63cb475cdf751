/*
 * Exercises the audio course viewer together with its lesson player service, under Robolectric
 * against the stub server. open() goes through the shelf and loading screen to get the viewer
 * intent and registers a created LessonAudioPlayService as the binder handed to whoever binds it.
 * It then builds and sets up the activity, and tearDown destroys that service unless a test
 * already has. Tests poll with runUntil until the player, the lesson number in courseData or the
 * lyric highlight reach the expected state. They cover lyric sync and tap-to-seek, the next
 * lesson, headset pause and resume, the trial cut-off, the saved position and an on-demand lesson
 * download.
 */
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
    /**
     * Held in a field so tearDown can destroy it. A test that destroys it itself sets it to null
     * so it is not destroyed twice.
     */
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

    /**
     * The service is hosted before setup() so that a bind made while the activity starts receives
     * this service's binder.
     */
    private ActivityController<ContentAudioActivity> open() throws Exception {
        Intent viewer = CourseTestSupport.openFromShelf(CourseTestSupport.AUDIO_COURSE);
        // Confirms the loading screen chose the audio viewer for this course.
        assertEquals(ContentAudioActivity.class.getName(), viewer.getComponent().getClassName());
        service = CourseTestSupport.hostService(LessonAudioPlayService.class);
        return Robolectric.buildActivity(ContentAudioActivity.class, viewer).setup();
    }

    /**
     * Returns the index of the first lyric line marked selected, or -1 when no lyrics are loaded
     * or none is selected. For example, about one second into the lesson, line index 1 is
     * selected.
     */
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
        // Without a measure and layout pass the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null.
        lyrics.layout(0, 0, 480, 800);
        // With a line a second, the line at index 3 starts at 3000 ms, which is the position the
        // player must reach.
        lyrics.findViewHolderForAdapterPosition(3).itemView.performClick();
        ViewerTestSupport.runUntil(() -> player.getPosition() >= 3000);

        audio.findViewById(R.id.btn_audio_next).performClick();
        ViewerTestSupport.runUntil(() -> audio.courseData.lastLessonNo == 2 && player.isPlaying());
        assertTrue(((android.widget.TextView) audio.findViewById(R.id.tv_audio_cur_track)).getText().toString().contains("lesson 2"));
    }

    @Test
    public void headsetButtonPausesAndResumes() throws Exception {
        open();
        LessonAudioPlayService player = service.get();
        ViewerTestSupport.runUntil(player::isPlaying);
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Each value is the playing state expected after one press: the first press pauses and the
        // second resumes.
        for (boolean playingAfter : new boolean[]{false, true}) {
            Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                    .putExtra(Intent.EXTRA_KEY_EVENT, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_HEADSETHOOK));
            // The media button intent is sent as an ordered broadcast, and setPackage keeps it to
            // this app's receivers.
            app.sendOrderedBroadcast(button, null);
            ViewerTestSupport.runUntil(() -> player.isPlaying() == playingAfter);
        }
    }

    @Test
    public void trialCourseStopsAtItsTrialLessons() throws Exception {
        ContentAudioActivity audio = open().get();
        LessonAudioPlayService player = service.get();
        ViewerTestSupport.runUntil(player::isPlaying);
        // The first press moves to lesson 2, the last of the two trial lessons.
        audio.findViewById(R.id.btn_audio_next).performClick();
        ViewerTestSupport.runUntil(() -> audio.courseData.lastLessonNo == 2 && player.isPlaying());
        // lesson 3 is not among the two trial lessons: the purchase is offered instead
        audio.findViewById(R.id.btn_audio_next).performClick();
        ViewerTestSupport.runUntil(() -> !player.isPlaying());
        // The lesson number stays at 2: pressing next did not advance into lesson 3.
        assertEquals(2, audio.courseData.lastLessonNo);
        // The toast uses a custom view, so its text is read from the tv_toast view inside it.
        android.widget.TextView toast = (android.widget.TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
        assertEquals(audio.getString(R.string.course_trial_end), toast.getText().toString());
        // lesson 3 was never downloaded either
        assertTrue(!com.bravano.vvportal.helper.FileCacheHelper.getHashedBookFile(CourseTestSupport.AUDIO_COURSE,
                ((com.bravano.vvportal.viewer.course.model.CourseItem2) audio.courseData.lessons.get(2)).fileUrl).exists());
    }

    @Test
    public void reopensAtTheSavedLessonAndPosition() throws Exception {
        ActivityController<ContentAudioActivity> first = open();
        LessonAudioPlayService player = service.get();
        ViewerTestSupport.runUntil(player::isPlaying);
        first.get().findViewById(R.id.btn_audio_next).performClick();
        // Waiting for at least 1500 ms into lesson 2 makes the saved position something other than
        // the lesson start.
        ViewerTestSupport.runUntil(() -> first.get().courseData.lastLessonNo == 2 && player.getPosition() >= 1500);
        // The play button toggles, so pressing it here pauses playback.
        first.get().findViewById(R.id.btn_audio_play).performClick();
        ViewerTestSupport.runUntil(() -> !player.isPlaying());
        // Index 1 of lessons is lesson 2. Its position is what the record should bring back.
        int saved = ((com.bravano.vvportal.viewer.course.model.CourseItem2) first.get().courseData.lessons.get(1)).position;
        assertTrue(saved >= 1500);
        // Finishing the activity and destroying it and then the service follows a real exit, which
        // is when the position is stored. Setting the field to null keeps tearDown from destroying
        // the service again.
        first.get().finish();
        first.pause().stop().destroy();
        service.destroy();
        service = null;
        // the record is written off the main thread
        Thread.sleep(500);

        // Reopening goes through the loading screen again, whose viewer intent carries the
        // CourseInfo built from the stored record.
        Intent again = CourseTestSupport.openFromShelf(CourseTestSupport.AUDIO_COURSE);
        com.bravano.vvportal.viewer.course.data.CourseInfo course =
                (com.bravano.vvportal.viewer.course.data.CourseInfo) again.getSerializableExtra("KEY_COURSE_DATA");
        assertEquals(2, course.lastLessonNo);
        assertEquals(saved, ((com.bravano.vvportal.viewer.course.model.CourseItem2) course.lessons.get(1)).position);
    }

    @Test
    public void aLessonNotYetDownloadedDownloadsOnItsOwnWithItsProgress() throws Exception {
        ContentAudioActivity audio = open().get();
        LessonAudioPlayService player = service.get();
        ViewerTestSupport.runUntil(player::isPlaying);
        // lesson 2 as it is before its download: no file, waiting
        com.bravano.vvportal.viewer.course.model.CourseItem2 second =
                (com.bravano.vvportal.viewer.course.model.CourseItem2) audio.courseData.lessons.get(1);
        // Deleting the cached file and setting status 4 in both the DAO and the in-memory item
        // puts lesson 2 back in its waiting state. The download later moves it to status 3 with
        // progress 100.
        assertTrue(com.bravano.vvportal.helper.FileCacheHelper.getHashedBookFile(CourseTestSupport.AUDIO_COURSE, second.fileUrl).delete());
        com.bravano.vvportal.dao.BookDownloadDao.getInstance().updateLessonStatus(4, CourseTestSupport.AUDIO_COURSE, 2);
        second.fileStatus = 4;
        second.downloadProgress = 0;

        audio.findViewById(R.id.btn_audio_playlist).performClick();
        android.app.FragmentManager fragments = audio.getFragmentManager();
        // The fragment is added by a transaction that commits later, so polling continues until
        // both the fragment and its view exist.
        ViewerTestSupport.runUntil(() -> fragments.findFragmentByTag("frag_audio_playlist") != null
                && fragments.findFragmentByTag("frag_audio_playlist").getView() != null);
        RecyclerView playlist = (RecyclerView) fragments.findFragmentByTag("frag_audio_playlist").getView().findViewById(R.id.rv_audio_playlist);
        playlist.measure(0, 0);
        playlist.layout(0, 0, 480, 800);
        // Tapping playlist row 1 selects lesson 2, which has to download before it can play.
        playlist.findViewHolderForAdapterPosition(1).itemView.performClick();

        ViewerTestSupport.runUntil(() -> audio.courseData.lastLessonNo == 2 && player.isPlaying());
        assertEquals(3, second.fileStatus);
        assertEquals(100, second.downloadProgress);
    }
}
