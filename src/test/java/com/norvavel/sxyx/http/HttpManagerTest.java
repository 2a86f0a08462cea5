package com.norvavel.sxyx.http;

import static org.junit.Assert.assertEquals;

import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.JobResponse;

import org.junit.Test;
import testsupport.BackendTestBase;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest extends BackendTestBase {

    /** Runs the main looper until the callback has written its result. */
    static <T> T await(List<T> result) throws InterruptedException {
        // Sleeps before idling so the reply has time to come back from the HTTP thread; 500 rounds
        // give about five seconds.
        for (int i = 0; i < 500 && result.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Exactly one entry shows that a single callback fired, not none and not two.
        assertEquals(1, result.size());
        return result.get(0);
    }

    @Test
    public void savedJobComesBackAsBeanAndAsWrappedData() throws Exception {
        final List<Object> saved = new ArrayList<>();
        HttpManager.post().url(WebAPI.GETUSERINFO).addParams("type", "2")
                .addParams("position", "经理").addParams("introduction", "十年外贸")
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    public void onSuccess(BaseResponse response) { saved.add(response.code); }
                    public void onError(String msg) { saved.add(msg); }
                    public void onFail() { saved.add("fail"); }
                });
        // The save must come first: the two reads below expect the position and introduction it
        // stored.
        assertEquals(200, await(saved));

        final List<Object> bean = new ArrayList<>();
        HttpManager.post().url(WebAPI.GETUSERINFO).addParams("type", "1")
                .execute(new HttpManager.ResponseCallback<JobResponse>() {
                    // execute hands over the whole JobResponse, so the job is reached through its
                    // data list.
                    public void onSuccess(JobResponse response) { bean.add(response.data.get(0).position); }
                    public void onError(String msg) { bean.add(msg); }
                    public void onFail() { bean.add("fail"); }
                });
        assertEquals("经理", await(bean));

        final List<Object> data = new ArrayList<>();
        HttpManager.post().url(WebAPI.GETUSERINFO).addParams("type", "1")
                .exec(new HttpManager.ResponseCallbackWrapper<List<JobResponse.JobInfo>>() {
                    // exec with ResponseCallbackWrapper hands over only the data part, here the
                    // list of jobs.
                    public void onSuccess(List<JobResponse.JobInfo> jobs) { data.add(jobs.get(0).introduction); }
                    public void onError(int code, String msg) { data.add(msg); }
                    public void onFail() { data.add("fail"); }
                });
        assertEquals("十年外贸", await(data));
    }

    @Test
    public void errorCodeReachesOnErrorWithServerMessage() throws Exception {
        final List<Object> whole = new ArrayList<>();
        // An empty position gives code 201 with the server's message, passed to the two-argument
        // onError of SimpleResponseCallback.
        HttpManager.post().url(WebAPI.GETUSERINFO).addParams("type", "2").addParams("position", "")
                .execute(new HttpManager.SimpleResponseCallback<BaseResponse>() {
                    public void onSuccess(BaseResponse response) { whole.add("success"); }
                    public void onError(int code, String msg) { whole.add(code + " " + msg); }
                    public void onFail() { whole.add("fail"); }
                });
        assertEquals("201 职位不能为空", await(whole));

        final List<Object> wrapped = new ArrayList<>();
        // Leaving position out gives the same 201 reply as sending it empty.
        HttpManager.post().url(WebAPI.GETUSERINFO).addParams("type", "2")
                .exec(new HttpManager.ResponseCallbackWrapper<Object>() {
                    public void onSuccess(Object data) { wrapped.add("success"); }
                    public void onError(int code, String msg) { wrapped.add(code + " " + msg); }
                    public void onFail() { wrapped.add("fail"); }
                });
        assertEquals("201 职位不能为空", await(wrapped));
    }

    @Test
    public void refusedConnectionReachesOnFail() throws Exception {
        int port;
        // Binding port 0 gets a free port; closing the socket at once leaves nothing listening
        // there, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String backendUrl = System.getProperty("sxyx.backend");
        // Points the app at the closed port; the finally block restores the old address so later
        // tests of the class reach the backend again.
        System.setProperty("sxyx.backend", "http://127.0.0.1:" + port);
        try {
            final List<Object> result = new ArrayList<>();
            HttpManager.getInstance().get(WebAPI.GETUSERINFO, new HttpManager.ResponseCallback<JobResponse>() {
                public void onSuccess(JobResponse response) { result.add("success"); }
                public void onError(String msg) { result.add(msg); }
                public void onFail() { result.add("fail"); }
            });
            assertEquals("fail", await(result));
        } finally {
            System.setProperty("sxyx.backend", backendUrl);
        }
    }
}
