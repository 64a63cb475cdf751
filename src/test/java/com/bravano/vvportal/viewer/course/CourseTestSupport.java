package com.bravano.vvportal.viewer.course;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.network.ApiResponseParser;
import com.bravano.vvportal.viewer.ViewerTestSupport;
import com.bravano.vvportal.viewer.activity.ViewerLoadingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * What the course tests share: the server's course books (201 audio with two trial lessons of
 * three, 202 video, 203 multimedia), opened from the shelf as the app opens them, the host's media
 * player told how long the lesson files play, and the viewers' player services started by the host
 * when the viewers bind them.
 */
public final class CourseTestSupport {

    public static final int AUDIO_COURSE = 201;
    public static final int VIDEO_COURSE = 202;
    public static final int MULTIMEDIA_COURSE = 203;
    /** Every lesson file of the server's courses plays 4 seconds. */
    public static final int LESSON_MS = 4000;

    private CourseTestSupport() {
    }

    /** The member signed in (ViewerTestSupport) with the course books stored as the store stores them. */
    public static void signIn() throws Exception {
        ViewerTestSupport.signIn();
        JSONArray books = new JSONArray(new String(Files.readAllBytes(new File(TestServer.dataDir(), "books.json").toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < books.length(); i++) {
            JSONObject b = books.getJSONObject(i);
            int type = b.getInt("book_type");
            if (type >= 2 && type <= 4 && b.has("lesson")) {
                BookDao.getInstance().saveBook(ApiResponseParser.parseBook(b));
            }
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(LESSON_MS, 0));
    }

    /** Opens the course from the shelf and returns the viewer intent the loading screen starts. */
    public static Intent openFromShelf(int bookId) throws Exception {
        ActivityController<ViewerLoadingActivity> loading = ViewerTestSupport.openFromShelf(bookId);
        Intent[] viewer = new Intent[1];
        ViewerTestSupport.runUntil(() -> (viewer[0] = shadowOf(loading.get()).getNextStartedActivity()) != null);
        return viewer[0];
    }

    /** Has the host create the service and hand its binder to whoever binds it. */
    public static <T extends Service> ServiceController<T> hostService(Class<T> serviceClass) {
        ServiceController<T> controller = Robolectric.buildService(serviceClass).create();
        IBinder binder = controller.get().onBind(new Intent());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass), binder);
        return controller;
    }
}
