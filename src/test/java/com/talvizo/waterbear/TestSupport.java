package com.talvizo.waterbear;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvizo.waterbear.base.SPStorage;

import org.junit.After;
import org.junit.BeforeClass;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/**
 * The tests' base: the API server replacement (started before the app reads BaseConfig), a fresh
 * SPStorage after each test, waiting for answers that arrive on the main looper, the server asked
 * as the phone would, a live session, a dialog's confirmation and a view's text.
 */
public abstract class TestSupport {

    /**
     * Runs before any test of a subclass, so the server is up before the application reads
     * BaseConfig.
     */
    @BeforeClass
    public static void startServer() {
        server();
    }

    @After
    public void tearDown() {
        resetStorage();
    }

    public static ApiServer server() {
        return ApiServer.start();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        // A wall-clock deadline of ten seconds. The looper is idled every round, so answers posted
        // to it are delivered.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                // Runs whatever the background threads have posted to the main looper before the
                // condition is checked.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // A short pause lets background requests progress between idles.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition, or an interrupt, fails the test at once instead of
            // retrying.
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** SPStorage keeps its first instance; each test's application must get its own. */
    public static void resetStorage() {
        try {
            // Reflection on the private static field by name; renaming mInstance makes every test
            // fail in tearDown.
            Field field = SPStorage.class.getDeclaredField("mInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The API server's answer to the path, asked as the phone or the tv would. */
    public static JSONObject call(String path) throws IOException {
        try (Scanner in = new Scanner(new URL(server().baseUrl() + path).openStream(), "UTF-8")) {
            // With "\\A" as the delimiter, next() returns the whole body as one token. An empty
            // body makes next() throw.
            return JSON.parseObject(in.useDelimiter("\\A").next());
        }
    }

    /** A live session: this tv's token, confirmed by the phone, logged in; stored with the app's setter. */
    public static String login() throws IOException {
        // The steps follow the protocol order: go yields a tv id, a token is issued for it, auth
        // is the phone's confirmation, and only then does login give a session.
        String tvid = call("/tv/go?peerid=test").getJSONObject("data").getString("tvid");
        String token = call("/tv/token?tvid=" + tvid).getJSONObject("data").getString("token");
        call("/tv/auth?token=" + token);
        String session = call("/tv/login?token=" + token).getJSONObject("data").getString("sessionid");
        BaseApplication.instance().setSessionid(session);
        return session;
    }

    /** Clicks the dialog's positive button and lets what it posts run. */
    public static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click posts its handling; idling runs it, so the dialog's effect is visible when
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
