/*
 * Exercises BaseService answers as they reach a Handler on the main looper. Each answer is copied
 * into a list, and the test sends a call, runs the looper until one copy arrives and takes it. It
 * covers a session call with no session, a session the server rejects, and a server that cannot be
 * reached or answers with something that is not JSON.
 */
package com.talvizo.waterbear.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talvizo.waterbear.BaseApplication;
import com.talvizo.waterbear.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseServiceTest extends TestSupport {
    /**
     * Read and written only on the main thread, in handleMessage and in the waitFor condition,
     * both of which run there.
     */
    private final List<Message> answers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles a Message after handleMessage returns, so a copy is kept instead
            // of the original.
            answers.add(Message.obtain(msg));
        }
    };

    /** Sends the call and waits for the one answer its handler gets. */
    private Message answer(BaseService service) {
        service.get();
        TestSupport.waitFor(() -> !answers.isEmpty());
        // Removing the answer keeps the list empty for the next call, so each wait sees only its
        // own answer.
        return answers.remove(0);
    }

    @Test
    public void sessionCallsWithoutOrWithADeadSession() {
        BaseApplication app = BaseApplication.instance();
        // With no session the service answers UNLOGGED and attaches no result.
        Message msg = answer(WBService.getFavoriteInfoService(app, handler));
        assertEquals(BaseConfig.MsgWhat.UNLOGGED, msg.what);
        assertNull(msg.obj);
        // a session the server no longer knows: 4101 clears it in the app and its storage
        app.setSessionid("ended");
        // Any non-empty session counts as authorized on the app side, even one the server has
        // dropped.
        assertTrue(app.isAuthorized());
        msg = answer(WBService.getFavoriteDirectoryInfoService(app, handler).addParam("dirid", "D1101"));
        assertEquals(BaseConfig.MsgWhat.NOK, msg.what);
        assertEquals(BaseConfig.ErrorCode.SESSION_INVALID, ((BaseService.ResponseResult) msg.obj).getErrcode());
        assertFalse(app.isAuthorized());
        assertEquals("", SPStorage.instance().getSessionid());
    }

    @Test
    public void unreachableServerOrNonJsonAnswerReportsUnconnectServer() throws Exception {
        int port;
        // Binding to port 0 gets a free port, and closing the socket leaves nothing listening
        // there, so the first URL is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        for (String url : new String[]{"http://127.0.0.1:" + port + "/home/data",
                TestSupport.server().baseUrl() + "/page/index.html"}) {
            Message msg = answer(new WBService.Service(RuntimeEnvironment.getApplication(), url, handler, false));
            assertEquals(BaseConfig.MsgWhat.NOK, msg.what);
            assertEquals(BaseConfig.ErrorCode.UNCONNECT_SERVER, ((BaseService.ResponseResult) msg.obj).getErrcode());
        }
    }
}
