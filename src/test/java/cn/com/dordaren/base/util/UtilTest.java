/*
 * Exercises the network, log and exception helpers under Robolectric. Success and error listeners
 * all append to the shared got list, and next() waits for one more item and returns it, so results
 * are checked in the order they arrive. Further tests cover GsonRequest charset decoding,
 * error-only log output, the message chosen for each exception type, and passing uncaught
 * exceptions on to the handler installed before AppException.
 */
package cn.com.dordaren.base.util;

import static cn.com.dordaren.base.util.AppException.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDiskIOException;
import android.os.Environment;
import android.widget.ImageView;

import cn.com.dordaren.base.app.BaseApp;

import com.android.volley.*;
import com.elvazo.Harness;
import com.google.gson.JsonSyntaxException;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;

import org.apache.http.conn.ConnectTimeoutException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    final List<Object> got = new ArrayList<>();
    final Response.ErrorListener err = got::add;

    /**
     * Records the size before waiting, so it returns the first item added after the call rather
     * than an older one.
     */
    Object next() {
        int n = got.size();
        Harness.idleUntil(() -> got.size() > n);
        return got.get(n);
    }

    @Test
    public void volleyRequests() throws Exception {
        String s = Harness.serve("/t1/s", "ok"), j = Harness.serve("/t1/j", "{\"n\":\"张三\"}");
        VolleyUtils.get(s + "?x=1", Map.of("city", "Gdańsk"), (Response.Listener<String>) got::add, err);
        assertEquals("ok", next());
        // The query already in the URL is kept, and the new parameter is appended with its
        // non-ASCII letter as UTF-8 percent bytes.
        assertEquals("x=1&city=Gda%C5%84sk", Harness.QUERIES.get("/t1/s"));
        VolleyUtils.post(s, Map.of("a", "1"), (Response.Listener<String>) got::add, err);
        assertEquals("ok", next());
        // A form body ends with a trailing &, unlike the query string.
        assertEquals("a=1&", Harness.BODIES.get("/t1/s"));
        VolleyUtils.get(j, Map.of("b", "1"), Map.class, got::add, err);
        assertEquals("张三", ((Map<?, ?>) next()).get("n"));
        assertEquals("b=1", Harness.QUERIES.get("/t1/j"));
        VolleyUtils.post(j, Map.of("b", "2"), Map.class, got::add, err);
        assertEquals("张三", ((Map<?, ?>) next()).get("n"));
        assertEquals("b=2&", Harness.BODIES.get("/t1/j"));
        VolleyUtils.postJson(j, "{\"q\":1}", Map.class, got::add, err);
        assertEquals("张三", ((Map<?, ?>) next()).get("n"));
        assertEquals("{\"q\":1}", Harness.BODIES.get("/t1/j"));
        VolleyUtils.get(Harness.serve("/t1/bad", "{"), null, Map.class, got::add, err);
        // The served body is not valid JSON, so the failure reaches the error listener as a
        // ParseError.
        Exception e = (Exception) next();
        assertTrue(e instanceof ParseError);
        assertEquals(ERR_TYPE_JSON_SYNTAX_ERROR, getInstance().dealException(e));
        String c = Harness.serve("/t1/c", "{\"n\":1}");
        VolleyUtils.postJson(c, "{}", Map.class, got::add, err, true);
        // Gson reads untyped JSON numbers into a Map as Double, which is why the value is 1.0.
        assertEquals(1.0, ((Map<?, ?>) next()).get("n"));
        // After the served body changes to n=2, the call with the extra true argument must still
        // return 1.0, so the earlier reply is reused.
        Harness.serve("/t1/c", "{\"n\":2}");
        VolleyUtils.postJson(c, "{}", Map.class, got::add, err, true);
        assertEquals(1.0, ((Map<?, ?>) next()).get("n"));
        ImageView iv = new ImageView(BaseApp.getInstance());
        VolleyUtils.display(iv, Harness.serve("/t1/png", Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==")));
        // Passes once the image request has finished and a drawable is set on the view.
        Harness.idleUntil(() -> iv.getDrawable() != null);
    }

    @Test
    public void gsonRequestCharset() throws Exception {
        GsonRequest<Map<?, ?>> r = new GsonRequest<>(Request.Method.GET, "u", Map.class, null, null);
        // The bytes are GBK-encoded and the header names GBK, so decoding with any other charset
        // would garble the Chinese text.
        Response<Map<?, ?>> res = r.parseNetworkResponse(new NetworkResponse("{\"n\":\"张三\"}".getBytes("GBK"),
                Map.of("Content-Type", "application/json; charset=GBK")));
        assertEquals("张三", res.result.get("n"));
        // The parsed response must carry a cache entry that does not yet call for a refresh.
        assertFalse(res.cacheEntry.refreshNeeded());
    }

    @Test
    public void logFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clears the static flag left by earlier tests, so this run starts with LogUtil
        // uninitialized.
        LogUtil.initialized = false;
        LogUtil.d("t1", "debug-only");
        LogUtil.e("t1", "failed-x");
        String log = new String(Files.readAllBytes(Paths.get(BaseApp.getInstance().getLogFileName())));
        // The file must hold the error line with its level and tag markers, but not the debug
        // line.
        assertTrue(log, log.contains("][E][") && log.contains("t1]failed-x") && !log.contains("debug-only"));
    }

    @Test
    public void exceptionMessages() {
        // The two SQLite column and table cases match on the message text of a plain Exception,
        // and AuthFailureError falls through to the unknown message.
        Object[][] cases = {{new NullPointerException(), ERR_TYPE_NULL_POINT},
            {new FileNotFoundException(), ERR_TYPE_FILT_NOT_FOUND}, {new SocketTimeoutException(), ERR_TYPE_SOCKET_TIMEOUT},
            {new ConnectTimeoutException(), ERR_TYPE_SOCKET_TIMEOUT}, {new TimeoutError(), ERR_TYPE_SOCKET_TIMEOUT},
            {new IllegalStateException(), ERR_TYPE_ILLEGAL_STATE}, {new ConnectException(), ERR_TYPE_CONNECT},
            {new UnknownHostException(), ERR_TYPE_CONNECT}, {new ServerError(), ERR_TYPE_CONNECT},
            {new NetworkError(), ERR_TYPE_CONNECT}, {new NoConnectionError(), ERR_TYPE_CONNECT},
            {new SocketException(), ERR_TYPE_SOCKET_ECONNRESET}, {new EOFException(), ERR_TYPE_IO_EOF},
            {new IOException(), ERR_TYPE_IO}, {new IndexOutOfBoundsException(), ERR_TYPE_INDEX_OUT_OF_BOUNDS},
            {new SQLiteDiskIOException(), ERR_TYPE_SQLITE_DISK_IO}, {new Exception("no such column: a"), ERR_TYPE_SQLITE_NO_SUCH_COLUMN},
            {new Exception("no such table: b"), ERR_TYPE_SQLITE_NO_SUCH_TABLE},
            {new ParseError(new JsonSyntaxException("x")), ERR_TYPE_JSON_SYNTAX_ERROR}, {new AuthFailureError(), ERR_TYPE_UNKNOWN}};
        // The exception's toString is the assertion message, so a failure names its case.
        for (Object[] c : cases) {
            assertEquals(c[0].toString(), c[1], getInstance().dealException((Exception) c[0]));
        }
    }

    @Test
    public void uncaughtExceptionGoesOnToTheHandlerBefore() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> got.add(e));
        // The recording handler is installed first, so the exception reaches got only if
        // AppException passes it on.
        getInstance().init(null);
        Thread t = new Thread(() -> { throw new IllegalStateException(); });
        t.start();
        // The uncaught handler runs on the dying thread, so join ensures it has run before the
        // check.
        t.join();
        // Restores the handler before asserting, so a failed assertion does not leave the test
        // handler installed.
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertTrue(got.get(0) instanceof IllegalStateException);
    }
}
