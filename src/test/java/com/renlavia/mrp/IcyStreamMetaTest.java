/*
 * Checks IcyStreamMeta against servers on this machine. Each test points a new instance at a URL,
 * calls refreshMeta, then reads getStreamTitle or isError. Host.icyServer and Host.serve provide
 * the streams, and Host.end in tearDown shuts those servers down after each test. One test runs
 * its own raw socket server to see whether the app closes the connection once it knows the stream
 * has no title.
 */
package com.renlavia.mrp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The ICY track title.
 */
@RunWith(RobolectricTestRunner.class)
public class IcyStreamMetaTest {

    @After
    public void tearDown() throws Exception {
        Host.end();
    }

    /**
     * setStreamUrl must come before refreshMeta, which fetches from that URL.
     */
    private static IcyStreamMeta refresh(String url) throws Exception {
        IcyStreamMeta meta = new IcyStreamMeta();
        meta.setStreamUrl(new URL(url));
        meta.refreshMeta();
        return meta;
    }

    private static String title(String title, boolean headersInBody) throws Exception {
        IcyStreamMeta meta = refresh(Host.icyServer(title, headersInBody).url("/").toString());
        assertFalse(meta.isError());
        return meta.getStreamTitle();
    }

    @Test
    public void titleFromTheIcyMetaintHeader() throws Exception {
        assertEquals("Artist - Song", title("Artist - Song", false));
    }

    @Test
    public void aTitleThatFillsItsWholeBlockIsReadToTheEnd() throws Exception {
        // "StreamTitle='" + 17 characters + "';" is 32 bytes: two blocks with no padding.
        assertEquals("Exactly seventeen", title("Exactly seventeen", false));
    }

    @Test
    public void titleFromIcyHeadersInsideTheBody() throws Exception {
        assertEquals("Artist - Song", title("Artist - Song", true));
    }

    @Test
    public void noMetadataGivesAnEmptyTitle() throws Exception {
        // plain audio carries no icy-metaint header and no headers inside the body, so the title
        // comes back as the empty string, not null; isError is not checked here.
        assertEquals("", refresh(Host.serve(new Buffer().writeUtf8("plain audio")).url("/").toString()).getStreamTitle());
    }

    @Test
    public void aStreamWithNoTitleIsClosedOnceRead() throws Exception {
        // Port 0 picks a free port. A backlog of 1 on the loopback address is enough for the
        // single connection.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // An array so the anonymous thread can write the result; serving.join() below makes that
        // write visible to the test thread.
        final boolean[] closedByTheApp = new boolean[1];
        Thread serving = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = server.accept()) {
                    // a long MP3 stream with no ICY headers, of which 6000 bytes have come
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000000\r\n\r\n".getBytes("US-ASCII"));
                    // Content-Length promises far more than is sent, so the client can only finish
                    // by closing the connection itself.
                    socket.getOutputStream().write(new byte[6000]);
                    // If the app keeps the connection open, read times out after 10 s with an
                    // IOException and the flag stays false.
                    socket.setSoTimeout(10000);
                    InputStream in = socket.getInputStream();
                    while (in.read() != -1) {
                        // the request, then the end when the app closes the connection
                    }
                    closedByTheApp[0] = true;
                } catch (IOException e) {
                    // still open after 10 s
                }
            }
        });
        serving.start();
        try {
            assertEquals("", refresh("http://127.0.0.1:" + server.getLocalPort() + "/").getStreamTitle());
            serving.join();
            assertTrue(closedByTheApp[0]);
        } finally {
            // Closes the listening socket even when an assertion above fails.
            server.close();
        }
    }

    @Test
    public void anUnreachableAddressSetsIsError() throws Exception {
        // deadUrl's port was released, so the connection is refused; the test expects refreshMeta
        // to return normally and report the failure through isError.
        assertTrue(refresh(Host.deadUrl()).isError());
    }
}
