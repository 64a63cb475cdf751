// Start driver (stubs/host): the host's part of starting the app as a user does, under
// Robolectric, which is the Android host here. It starts the server replacement
// (stubs/api-server), launches the activity that the manifest names MAIN/LAUNCHER, starts each
// activity that the app asks for (as the system would), idles the main looper while the start-up
// runs, then prints the texts on screen and writes a screenshot to target/screenshots/store.png.
// Run it from the project root: see the README's start command. Not a test: normal test runs
// leave it out.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MyApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /** How long the screen may go on changing before the driver stops waiting. */
    private static final long MAX_WAIT_MS = 30000;
    /** The screen counts as settled when its texts stayed the same this long. */
    private static final long SETTLED_MS = 3000;

    @Test
    public void start() throws Exception {
        // The device: its external storage is mounted (the app keeps its device token there).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ApiServer server = ApiServer.start(80, dataDir());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
            launch.setClassName(app.getPackageName(), launcher.activityInfo.name);
            Activity top = startActivity(launch);

            long end = System.currentTimeMillis() + MAX_WAIT_MS;
            String last = null;
            long lastChange = System.currentTimeMillis();
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(top).getNextStartedActivity();
                if (next != null) {
                    top = startActivity(next);
                    lastChange = System.currentTimeMillis();
                }
                String texts = String.join("\n", texts(top));
                if (!texts.equals(last)) {
                    last = texts;
                    lastChange = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - lastChange > SETTLED_MS) {
                    break;
                }
                Thread.sleep(50);
            }

            System.out.println("=== Screen: " + top.getClass().getName());
            for (String text : texts(top)) {
                System.out.println(text);
            }
            File png = new File("target/screenshots/store.png").getAbsoluteFile();
            screenshot(top, png);
            System.out.println("=== Screenshot: " + png.getPath());
        } finally {
            server.stop();
        }
    }

    private static Activity startActivity(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static void screenshot(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The server's data: stubs/api-server/data of the project (the working folder under Maven). */
    private static File dataDir() {
        String set = System.getProperty("apiserver.dataDir");
        if (set != null) return new File(set);
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File data = new File(dir, "stubs/api-server/data");
            if (data.isDirectory()) return data;
        }
        return new File("stubs/api-server/data");
    }
}
