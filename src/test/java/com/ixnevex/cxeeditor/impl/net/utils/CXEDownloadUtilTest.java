package com.ixnevex.cxeeditor.impl.net.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixnevex.cxeeditor.iface.CXECheckedMediaModel;
import com.ixnevex.cxeutility.source.CXEPath;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CXEDownloadUtilTest {
    private static final byte[] CLIP = "a short clip".getBytes(StandardCharsets.UTF_8);

    private HttpServer server;
    private String base;
    private String infoStatus = "success";
    private final List<String> infoBodies = new ArrayList<>();
    private final List<String> infoTokens = new ArrayList<>();
    private final List<String> fileCookies = new ArrayList<>();

    private final List<CXEDownloadUtil.DownFileInfo> results = new ArrayList<>();
    private int total = -1;

    @Before
    public void setUp() throws Exception {
        CXEPath.builder(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/info", exchange -> {
            infoBodies.add(read(exchange.getRequestBody()));
            infoTokens.add(exchange.getRequestHeaders().getFirst("token"));
            reply(exchange, ("{\"MAM_sid\":\"s1\",\"ResponseMessage\":{\"status\":\"" + infoStatus + "\"},"
                    + "\"cookList\":{\"sid\":\"abc\",\"node\":\"n2\"},"
                    + "\"data\":[{\"groupName\":\"high\",\"fileItems\":["
                    + "{\"entityName\":\"clip.txt\",\"downLoadPath\":\"" + base + "/file/clip.txt\"},"
                    + "{\"entityName\":\"clip.mp4\",\"downLoadPath\":\"" + base + "/file/clip.mp4\"}]}]}")
                    .getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/file", exchange -> {
            fileCookies.add(exchange.getRequestHeaders().getFirst("Cookie"));
            reply(exchange, CLIP);
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, byte[] body) throws java.io.IOException {
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private void download(String... ids) throws Exception {
        CXECheckedMediaModel media = new CXECheckedMediaModel(ids, base + "/info", "tk", "site", "east");
        CXEDownloadUtil.getInstance().downloadMedia(media, new CXEDownloadUtil.DownLoadCallback() {
            @Override
            public void showToask(String text) {
            }

            @Override
            public void putInfo(CXEDownloadUtil.DownFileInfo info) {
                results.add(info);
            }

            @Override
            public void setMediaTotal(int count) {
                total = count;
            }
        });
        // the answers come back on the main thread
        long end = System.currentTimeMillis() + 10000;
        while (results.size() < ids.length && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(ids.length, results.size());
    }

    @Test
    public void postsTheIdsFetchesTheListedFileWithTheCookiesAndSavesIt() throws Exception {
        download("c1");

        assertEquals(1, total);
        assertEquals("{\"contentIds\":[\"c1\"]}", infoBodies.get(0));
        assertEquals("tk", infoTokens.get(0));
        // the first file with a media suffix, fetched once with the returned cookies
        assertEquals(1, fileCookies.size());
        assertEquals("sid=abc;node=n2", fileCookies.get(0));

        CXEDownloadUtil.DownFileInfo info = results.get(0);
        assertTrue(info.isSuccess());
        assertEquals("c1", info.getId());
        assertEquals("clip.mp4", info.getFileName());
        File saved = new File(info.getFilePath());
        assertEquals(new File(CXEPath.getInstance().downloadMediaFile(), "clip.mp4"), saved);
        assertArrayEquals(CLIP, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aFailedStatusIsReportedAsAFailure() throws Exception {
        infoStatus = "failed";
        download("c2");

        CXEDownloadUtil.DownFileInfo info = results.get(0);
        assertFalse(info.isSuccess());
        assertEquals("c2", info.getId());
        assertEquals(0, info.getErrStep());
        assertNotNull(info.getErrMessage());
        assertTrue(fileCookies.isEmpty());
    }
}
