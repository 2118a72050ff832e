package com.talvizo.waterbear.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talvizo.waterbear.BaseApplication;
import com.talvizo.waterbear.R;
import com.talvizo.waterbear.TestSupport;
import com.talvizo.waterbear.base.BaseService;
import com.talvizo.waterbear.base.SPStorage;
import com.talvizo.waterbear.base.WBService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest extends TestSupport {
    private AuthActivity auth;
    private View refresh;

    @After
    public void restoreTokenLifetime() {
        // The server object is shared by all tests, so the 5-minute lifetime is restored after any
        // test that changed it.
        TestSupport.server().tokenLifetime = 5 * 60 * 1000;
    }

    /** The tv gets its id as the splash screen does, then the login screen shows its QR code. */
    private void open() {
        // A null handler is passed because only the side effect is needed: the app stores the tv
        // id, as the splash screen would.
        WBService.getTvGoService(RuntimeEnvironment.getApplication(), null).get();
        TestSupport.waitFor(() -> !BaseApplication.instance().getTvid().isEmpty());
        auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        refresh = auth.findViewById(R.id.qrcode_refresh);
        // The token request is asynchronous, and the image is set only when its answer arrives.
        TestSupport.waitFor(() -> ((ImageView) auth.findViewById(R.id.qrcode_image)).getDrawable() != null);
    }

    /** Reads the token from the QR image as the phone's camera would. */
    private String scan() throws Exception {
        Bitmap qr = ((BitmapDrawable) ((ImageView) auth.findViewById(R.id.qrcode_image)).getDrawable()).getBitmap();
        int w = qr.getWidth();
        // The QR bitmap is square, so its width also serves as the height.
        int[] px = new int[w * w];
        qr.getPixels(px, 0, w, 0, 0, w, w);
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, w, px))), Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
        // Split gives "http:", "", the host and then the path segments, so index 8 is the sixth
        // path segment. A shorter URL makes this throw.
        return url.split("/")[8];
    }

    /** Presses refresh and waits for the QR code of the new token. */
    private void refreshToken() throws Exception {
        String old = scan();
        refresh.performClick();
        // Waits for a different token, not just any redraw of the image.
        TestSupport.waitFor(() -> !scan().equals(old));
    }

    /** Login answers the screen has had. */
    private static long polls() {
        // Counts log lines ending in "/tv/login" under the AuthActivity tag, one per login answer.
        return ShadowLog.getLogsForTag("AuthActivity").stream().filter(l -> l.msg.endsWith("/tv/login")).count();
    }

    /** Sends the next poll and waits for its answer. */
    private static void poll() {
        long n = polls() + 1;
        // Advancing 3 s lets the next scheduled poll go out.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Waits for exactly one more answer, so polls are never skipped or counted twice.
        TestSupport.waitFor(() -> polls() == n);
    }

    /** The phone confirms the QR code's token; the next poll logs in and the screen closes. */
    private void confirmAndLogin(String token) throws Exception {
        // The test confirms as the phone would, by asking /tv/auth directly.
        new URL(TestSupport.server().baseUrl() + "/tv/auth?token=" + token).openStream().close();
        poll();
        assertTrue(auth.isFinishing());
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        assertEquals(BaseApplication.instance().getSessionid(), SPStorage.instance().getSessionid());
        assertTrue(BaseApplication.instance().isAuthorized());
    }

    @Test
    public void phoneConfirmsTheQrCodeAndTheSessionIsStored() throws Exception {
        open();
        String token = scan();
        poll();
        assertFalse(auth.isFinishing());
        assertFalse(BaseApplication.instance().isAuthorized());
        confirmAndLogin(token);
    }

    @Test
    public void pollLimitAndExpiryShowRefreshAndANewTokenIsPolled() throws Exception {
        ApiServer server = TestSupport.server();
        open();
        // 100 unconfirmed polls, about the token's 5 minutes, then refresh
        for (int i = 0; i < 100; i++) {
            assertEquals(View.GONE, refresh.getVisibility());
            poll();
        }
        assertEquals(View.VISIBLE, refresh.getVisibility());
        // a token that expired before the phone confirmed it: the poll answers 4007
        server.tokenLifetime = 0;
        refreshToken();
        poll();
        assertEquals(View.VISIBLE, refresh.getVisibility());
        // With a minute-long token the new QR code polls normally and refresh hides again.
        server.tokenLifetime = 60000;
        refreshToken();
        assertEquals(View.GONE, refresh.getVisibility());
        // a poll that never reached the server stops polling and shows refresh as well
        BaseService login = ReflectionHelpers.getField(auth, "mLoginService");
        // A result built from null is handed to the login service, as when no answer came back.
        login.onSuccessHandle(login.new ResponseResult(null));
        // The handling is posted; idling runs it before the visibility check.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, refresh.getVisibility());
        refreshToken();
        confirmAndLogin(scan());
    }

    @Test
    public void failedTokenRequestShowsRefreshWhichSendsAgain() {
        // no go request: the server knows no tv id, so the token request fails
        auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        refresh = auth.findViewById(R.id.qrcode_refresh);
        // Without a go request the server knows no tv id, so the token request fails and refresh
        // appears.
        TestSupport.waitFor(() -> refresh.getVisibility() == View.VISIBLE);
        refresh.performClick();
        // Two log lines: the first, failed token request and the one that refresh sends.
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("AuthActivity").size() == 2);
    }
}
