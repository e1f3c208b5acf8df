/*
 * Checks NetManager.send against a FrontServer started on port 18091. A valid QueryRequest comes
 * back through the callback as a QueryResponse echoing the request. One whose validate fails only
 * shows a toast. After the server stops, the callback gets an error string. Responses and error
 * messages land in one shared list in arrival order, so each send waits for the list to reach a
 * count and reads that entry.
 */
package com.chinaums.mpos.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.chinaums.mpos.ResponseCallback;
import com.chinaums.mpos.front.FrontServer;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.BaseResponse;
import com.elvazo.Harness;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetManagerTest {
    /**
     * validate passes whenever orderNo is non-null, and the function code is fixed at "QUERY",
     * which the front echoes back.
     */
    public static class QueryRequest extends BaseRequest {
        String orderNo = "O1";

        @Override
        public String getFunctionCode() {
            return "QUERY";
        }

        @Override
        public boolean validate() {
            return orderNo != null;
        }
    }

    /**
     * Filled from the front's answer; the first assertion expects errCode "00", funcode "QUERY"
     * and the request echoed with its orderNo.
     */
    public static class QueryResponse extends BaseResponse {
        String errCode, funcode;
        QueryRequest echo;
    }

    /**
     * Shared by every send in a test; onSuccess adds the response and onError adds the message.
     */
    private final List<Object> got = new ArrayList<>();
    private final ResponseCallback callback = new ResponseCallback() {
        @Override
        public void onSuccess(BaseResponse response) {
            got.add(response);
        }

        @Override
        public void onError(String errorMsg) {
            got.add(errorMsg);
        }
    };

    /**
     * answers is the 1-based count the list must reach, e.g. the third send passes 3 and returns
     * got.get(2); Harness.idleUntil fails after 10 s if no answer arrives.
     */
    private Object send(QueryRequest req, int answers) {
        NetManager.send(RuntimeEnvironment.getApplication(), req, TIMEOUT.SHORT, QueryResponse.class, callback);
        Harness.idleUntil(() -> got.size() >= answers);
        return got.get(answers - 1);
    }

    @Test
    public void sendsToFront() throws Exception {
        FrontServer front = new FrontServer();
        front.start(18091);
        try {
            QueryResponse first = (QueryResponse) send(new QueryRequest(), 1);
            assertEquals("00 QUERY O1", first.errCode + " " + first.funcode + " " + first.echo.orderNo);
            QueryRequest bad = new QueryRequest();
            bad.orderNo = null;
            NetManager.send(RuntimeEnvironment.getApplication(), bad, TIMEOUT.SHORT, QueryResponse.class, callback);
            assertEquals("请求报文参数有错误，请检查报文", ShadowToast.getTextOfLatestToast());
            // Reading index 1 here holds only if the rejected request added nothing to the list.
            assertEquals("O1", ((QueryResponse) send(new QueryRequest(), 2)).echo.orderNo);
        } finally {
            front.stop();
        }
        // The front is stopped by now, so the third answer is expected to be an error message, not
        // a response.
        assertTrue(send(new QueryRequest(), 3) instanceof String);
    }
}
