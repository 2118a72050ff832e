/*
 * Drives the real activities under Robolectric with native graphics, at a 960 by 540 landscape
 * mdpi screen. The splash screen is launched and granted storage, and the intent it starts is fed
 * into MainActivity. The test then waits until the home rows are filled from the API server
 * replacement, prints every visible non-empty text as an indented tree, and draws the decor view
 * into a bitmap saved as PNG.
 */
package com.talvizo.waterbear;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvizo.waterbear.view.MainActivity;
import com.talvizo.waterbear.view.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs the app under Robolectric against the API server replacement, from the launcher
 * activity to the home screen, prints what the home screen shows and writes target/home.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class StartApp {

    /**
     * StartApp does not extend TestSupport, so it starts the server itself before any activity
     * reads the server address.
     */
    @BeforeClass
    public static void startServer() {
        System.out.println("API server replacement at " + TestSupport.server().baseUrl());
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the launcher activity through create, start and resume, so it has already
        // asked for the permission answered below.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // the user grants the storage permission on the dialog
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result callback is called directly, with the same arrays a granting dialog would
        // deliver.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs what the grant posted on the main looper within one simulated second, so the splash
        // screen has started its next activity.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The intent the splash screen started; if it started none this is null and the next line
        // fails.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashActivity opened " + next.getComponent().getShortClassName());

        // MainActivity is built from that same intent, so it sees whatever extras the splash
        // screen added.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final ViewGroup lastRow = main.findViewById(R.id.video_type_list_view1);
        final ViewGroup head = main.findViewById(R.id.head_view);
        // The head and the last row get children only after the server's answers reach the main
        // looper; waiting for both means the whole page has been filled.
        TestSupport.waitFor(() -> head.getChildCount() > 0 && lastRow.getChildCount() > 0);
        // Lets work posted over the next half second finish before the screen is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        System.out.println("Home screen:");
        print(main.getWindow().getDecorView(), "");
        View root = main.getWindow().getDecorView();
        // At mdpi the density is 1, so the 960dp by 540dp qualifiers give exactly these 960 by 540
        // pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 960, 540);
        Bitmap bitmap = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which under Maven is the module root.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }

    /**
     * Prints a subtree depth-first. An invisible view is skipped along with all its children, and
     * indentation grows by two spaces only below groups that have an id.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // A group with no id passes the same indent to its children, so wrappers with no
                // id add no depth: a text under two unnamed layouts inside one named view is
                // indented two spaces.
                print(group.getChildAt(i), indent + (view.getId() != View.NO_ID ? "  " : ""));
            }
        }
    }
}
