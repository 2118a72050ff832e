package com.talvizo.waterbear;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talvizo.waterbear.base.SPStorage;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/**
 * Shared by the tests: the API server replacement (started before the app reads BaseConfig),
 * waiting for answers that arrive on the main looper, and a fresh SPStorage for the next test.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static ApiServer server() {
        return ApiServer.start();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** SPStorage keeps its first instance; each test's application must get its own. */
    public static void resetStorage() {
        try {
            Field field = SPStorage.class.getDeclaredField("mInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
