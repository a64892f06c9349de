/*
 * Drives UrlCache.getNetData against its own StubServer, which is started on a free port for each
 * test and stopped after it. /count answers with a running count and the st parameter, and /broken
 * counts the request and answers 500. get() issues one request and idles the main looper until the
 * Answer records a body or an error. Comparing hits with the number of calls shows which answers
 * came from the cache.
 */
package com.synero.fjfxt_v2.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;
import com.synero.fjfxt_v2.sp.LocalData;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Reply;
import stubserver.Req;
import stubserver.StubServer;

/**
 * The read-through cache every list screen fetches with. A private StubServer instance carries a
 * counting endpoint, so the test sees how often a request really reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlCacheTest {
    private StubServer server;
    /**
     * Both endpoints share this counter, so it counts every request that reached the server within
     * one test.
     */
    private final AtomicInteger hits = new AtomicInteger();

    /** One answer, recorded with whether it came on the main thread. */
    private static final class Answer implements IResponseCallBack {
        String body;
        String error;
        boolean onMain;

        @Override
        public void onResponse(String response) {
            body = response;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onError(String error) {
            this.error = error;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        /**
         * Either callback marks the answer done; body and error both start null.
         */
        boolean done() {
            return body != null || error != null;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, which baseUrl() then reports.
        server = StubServer.start(0);
        server.on("/count", new StubServer.Handler() {
            @Override
            public Reply handle(Req req) {
                return Reply.text("hit " + hits.incrementAndGet() + " st=" + req.q("st"));
            }
        });
        server.on("/broken", new StubServer.Handler() {
            @Override
            public Reply handle(Req req) {
                hits.incrementAndGet();
                return Reply.status(500, "server broke");
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Answer get(final String url, Integer cacheTime) throws Exception {
        final Answer answer = new Answer();
        // A null time picks the overload that takes no cache time.
        if (cacheTime == null) {
            UrlCache.getNetData(url, answer);
        } else {
            UrlCache.getNetData(url, cacheTime, answer);
        }
        // The URL is the failure message when no answer arrives within ten seconds.
        assertTrue(url, TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer.done();
            }
        }));
        return answer;
    }

    @Test
    public void answerComesOnTheMainThreadAndARepeatWithinItsTimeComesFromTheCache() throws Exception {
        // the times the screens put in their URLs carry a space; it reaches the server intact
        final String url = server.baseUrl() + "/count?st=2024-06-01 08:00";
        Answer first = get(url, null);
        assertEquals("hit 1 st=2024-06-01 08:00", first.body);
        assertTrue(first.onMain);

        // The second call waits until the first answer is stored under the validated URL, so it
        // can find that entry.
        assertTrue(TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UrlCache.getInitial().getAsString(UrlCache.validateUrl(url)) != null;
            }
        }));
        Answer second = get(url, null);
        assertEquals("hit 1 st=2024-06-01 08:00", second.body);
        assertTrue(second.onMain);
        // One hit for two calls shows that the second answer came from the cache.
        assertEquals(1, hits.get());
    }

    @Test
    public void httpErrorAndMissingNetworkReachOnErrorAndAreNotCached() throws Exception {
        String url = server.baseUrl() + "/broken";
        Answer failed = get(url, 60);
        assertEquals("server broke", failed.error);
        assertTrue(failed.onMain);
        assertEquals("server broke", get(url, 60).error);
        // Both failures reached the server, so the 500 reply was not cached.
        assertEquals(2, hits.get());

        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the request is refused locally: the count stays at 2 and the
        // error is the nonetwork string.
        shadowOf(cm).setActiveNetworkInfo(null);
        Answer offline = get(server.baseUrl() + "/count", 60);
        assertEquals(context.getString(R.string.nonetwork), offline.error);
        assertEquals(2, hits.get());
    }

    @Test
    public void anotherUserLoggedInDoesNotGetThePreviousUsersCachedAnswer() throws Exception {
        final String url = server.baseUrl() + "/count?st=2024-06-01 08:00";
        LocalData data = new LocalData(RuntimeEnvironment.getApplication());
        data.setLoginName("zhang");
        assertEquals("hit 1 st=2024-06-01 08:00", get(url, null).body);
        assertTrue(TestServer.waitFor(() -> UrlCache.getInitial().getAsString(UrlCache.validateUrl(url)) != null));
        // After the login name changes, the same URL reaches the server again and gets hit 2.
        data.setLoginName("li");
        assertEquals("hit 2 st=2024-06-01 08:00", get(url, null).body);
    }
}
