/*
 * Checks the lesson limits and starting lesson that the loading screen puts in the course viewer
 * intent, under "KEY_MEDIA_STATE_DATA" and "KEY_COURSE_DATA". Each test runs against the stub
 * server with the course books stored and opens the audio course from the shelf. One test first
 * saves a record at lesson 3 for the unbought course. The other first stores a purchase of that
 * course through ApiResponseParser.saveItemList.
 */
package com.bravano.vvportal.viewer.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.async.BookTaskManager;
import com.bravano.vvportal.network.ApiResponseParser;
import com.bravano.vvportal.viewer.ViewerTestSupport;
import com.bravano.vvportal.viewer.course.data.CourseInfo;
import com.bravano.vvportal.viewer.course.state.CourseBook;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

/** Which lessons a course opens with: its trial lessons unless bought, and the saved lesson within them. */
@RunWith(RobolectricTestRunner.class)
public class CourseLimitsTest {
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

    /**
     * Reads the CourseBook limits the loading screen placed in the viewer intent.
     */
    private static CourseBook limits(Intent viewer) {
        return (CourseBook) viewer.getSerializableExtra("KEY_MEDIA_STATE_DATA");
    }

    @Test
    public void anUnboughtCourseOpensWithItsTrialLessonsOnlyAndASavedLessonBeyondThemStartsOver() throws Exception {
        // lesson 3 was the last one heard, but only lessons 1 and 2 are open before buying
        BookTaskManager.getInstance().updateBookRecord(CourseTestSupport.AUDIO_COURSE, ViewerTestSupport.MEMBER_ID, 3, 1200,
                System.currentTimeMillis(), 3);
        // The pause lets the record be in place before the loading screen reads it.
        Thread.sleep(300);
        Intent viewer = CourseTestSupport.openFromShelf(CourseTestSupport.AUDIO_COURSE);
        assertTrue(limits(viewer).limited);
        // A limit of 2 leaves the saved lesson 3 outside the open lessons, so the course starts
        // again at lesson 1.
        assertEquals(2, limits(viewer).lessonLimit);
        assertEquals(1, ((CourseInfo) viewer.getSerializableExtra("KEY_COURSE_DATA")).lastLessonNo);
    }

    @Test
    public void aBoughtCourseOpensWithAllItsLessons() throws Exception {
        // One purchased item for the audio course, in the shape of an entry of the item list.
        JSONArray items = new JSONArray().put(new JSONObject()
                .put("item_buy_company_id", 1).put("item_id", CourseTestSupport.AUDIO_COURSE).put("item_identifier", "c201")
                .put("item_company_id", 1).put("item_company_identifier", "ebookhub").put("item_type", 1)
                .put("item_name", "Birdsong Listening Course").put("item_buy_time", 1700000000L)
                .put("item_book_type", 2).put("item_buy_period", 9999999999L));
        // Stored for the signed-in member, so the shelf treats the course as bought.
        ApiResponseParser.saveItemList(items, ViewerTestSupport.MEMBER_ID);
        Intent viewer = CourseTestSupport.openFromShelf(CourseTestSupport.AUDIO_COURSE);
        assertFalse(limits(viewer).limited);
        // The limit equals the course's three lessons.
        assertEquals(3, limits(viewer).lessonLimit);
    }
}
