/*
 * Drives ZTHttpService's builder chain (get, post or postBody, then url, options and enqueue or
 * execute) against a local MockWebServer. One shared callback records every outcome in answers and
 * releases the answered latch. Each test starts the server and reinitialises the client with the
 * Robolectric application. Asynchronous results are read only after awaiting the latch, because
 * onFailure and onSuccess may run on a thread other than the test's.
 */
package com.quadania.mobileappsdk.http.httpservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;

import com.quadania.mobileappsdk.http.httpservice.callback.ZTAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.interceptor.ZTEventListener;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ZTHttpServiceTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Holds outcomes in arrival order: the IOException from onFailure, the thread that ran
     * onSuccess, or the throwable from onNetFailure. Tests take entries from index 0.
     */
    private final List<Object> answers = new ArrayList<>();
    /**
     * The count is one, so only the first onFailure or onSuccess releases a waiter. Later answers
     * still land in answers, but await returns at once.
     */
    private final CountDownLatch answered = new CountDownLatch(1);
    private final ZTAsynCallback callback = new ZTDefaultAsynCallback<ZTHttpBaseBean>() {
        @Override
        public void onFailure(Call call, IOException e) {
            answers.add(e);
            answered.countDown();
        }

        @Override
        public void onSuccess(ZTHttpBaseBean bean) {
            // Storing the thread rather than the bean lets a test tell which thread delivered the
            // result.
            answers.add(Thread.currentThread());
            answered.countDown();
        }

        @Override
        public void onNetFailure(Throwable e) {
            // This does not count the latch down, so the offline case at 91 reads answers straight
            // after enqueue; the callback must therefore have run inside that enqueue.
            answers.add(e);
        }
    };

    @Before
    public void setUp() throws Exception {
        server.start();
        // Runs before every test so each one gets a client bound to the Robolectric application.
        // The first argument is passed as null.
        ZTHttpService.initZtHttpClient(null, RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void cancelByTagCancelsTheTaggedCall() throws Exception {
        ZTHttpService.get().url(server.url("/slow").toString()).tag("t1").enqueue(callback);   // nothing answers
        // No response is queued for /slow, so the call could only end within the five-second wait
        // through this cancel, which is expected to arrive at onFailure as an IOException.
        ZTHttpService.cancelByTag("t1");
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        assertTrue(answers.get(0) instanceof IOException);
    }

    @Test
    public void getKeepsTheMainThreadOptionAndStopsWhenItCannotSend() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        ZTHttpService.get().url(server.url("/a").toString()).setMainDo(false).enqueue(callback);
        assertTrue(answered.await(5, TimeUnit.SECONDS));   // answered on the call's own thread
        // setMainDo(false) is checked by comparing the delivering thread with the JUnit thread.
        assertNotSame(Thread.currentThread(), answers.remove(0));

        ZTHttpService.get().url("").enqueue(callback);
        Application app = RuntimeEnvironment.getApplication();
        // With no active network the SDK is expected to report a ConnectException through
        // onNetFailure instead of sending the /b request.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ZTHttpService.get().url(server.url("/b").toString()).enqueue(callback);
        assertTrue(answers.remove(0) instanceof ConnectException);
        // Only the /a request reached the server: neither the empty url nor the offline call sent
        // anything.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void executeFollowsUseHttps() throws Exception {
        // The url is taken before shutdown so it names a port on which nothing listens.
        String url = server.url("/c").toString();
        server.shutdown();   // refused: only the address the call took is looked at
        try {
            // execute is synchronous and throws because the connection is refused. The address
            // that ZTEventListener logged shows whether useHttps(1) switched the scheme.
            ZTHttpService.post().url(url).useHttps(1).execute();
            fail();
        } catch (IOException expected) {
            // The log is also passed as the assertion message, so a failure shows the address
            // actually used.
            assertTrue(ZTEventListener.getCallLog(), ZTEventListener.getCallLog().startsWith("https://"));
        }
        try {
            // Repeats the check for the postBody builder, so both builders honour useHttps.
            ZTHttpService.postBody().url(url).addPostBody("{}").useHttps(1).execute();
            fail();
        } catch (IOException expected) {
            assertTrue(ZTEventListener.getCallLog(), ZTEventListener.getCallLog().startsWith("https://"));
        }
    }
}
