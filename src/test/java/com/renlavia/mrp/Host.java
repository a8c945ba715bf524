package com.renlavia.mrp;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renlavia.mrp.realm.StatLabRealm;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as Android does it: an activity's startService reaches a real StreamService and
 * its bindService reaches that service's binder.
 */
final class Host {
    private static ServiceController<StreamService> controller;
    private static int startId;
    private static ExecutorService tasks;
    private static final List<MockWebServer> servers = new ArrayList<>();

    /**
     * Starts each app afresh: Robolectric keeps static fields between tests of one JVM.
     */
    static void reset() throws Exception {
        Field field = StatLabRealm.class.getDeclaredField("sStatLab");
        field.setAccessible(true);
        field.set(null, null);
        controller = null;
        service();
        tasks = Executors.newCachedThreadPool();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    /**
     * Ends what the test started, as Android ends it: the service is destroyed, which releases its
     * player; the work it had under way (the player's loader, the title poll) runs out within the
     * test, and then the test's servers shut down.
     */
    static void end() throws Exception {
        if (controller != null) {
            controller.destroy();
            controller = null;
        }
        // the app's and the player's own threads are the unnamed ones
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-")) {
                thread.join(10000);
                assertFalse(thread.isAlive());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (tasks != null) {
            tasks.shutdown();
            assertTrue(tasks.awaitTermination(10, TimeUnit.SECONDS));
            tasks = null;
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (MockWebServer server : servers) {
            server.shutdown();
        }
        servers.clear();
    }

    /**
     * A new process of the same app: the store is read again from its file.
     */
    static void restart() throws Exception {
        end();
        reset();
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * Runs the host until the condition holds, for at most 10 s.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            run();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * An ICY stream on 127.0.0.1: every request gets an MP3 frame header, a StreamTitle block and
     * more audio, with icy-metaint as an HTTP header, or with the ICY headers inside the body.
     */
    static MockWebServer icyServer(String title, boolean headersInBody) throws IOException {
        byte[] meta = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = (meta.length + 15) / 16;
        byte[] frame = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64, 0, 0, 0, 0};
        Buffer body = new Buffer();
        if (headersInBody) {
            body.writeUtf8("ICY 200 OK\r\nicy-metaint: 8\r\n\r\n");
        }
        body.write(frame).writeByte(blocks).write(meta).write(new byte[blocks * 16 - meta.length]).write(frame);
        return headersInBody ? serve(body) : serve(body, "icy-metaint: 8");
    }

    /**
     * A server on 127.0.0.1 that answers every request with the body and header lines, the headers
     * after 300 ms as a network gives them; end() shuts it down.
     */
    static MockWebServer serve(final Buffer body, final String... headers) throws IOException {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.SEVERE);
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse response = new MockResponse().setBody(body.clone()).setHeadersDelay(300, TimeUnit.MILLISECONDS);
                for (String header : headers) {
                    response.addHeader(header);
                }
                return response;
            }
        });
        server.start();
        servers.add(server);
        return server;
    }

    /**
     * An address on this machine where nothing listens.
     */
    static String deadUrl() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    static StreamService service() {
        if (controller == null) {
            Application app = RuntimeEnvironment.getApplication();
            controller = Robolectric.buildService(StreamService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, StreamService.class), controller.get().onBind(null));
        }
        return controller.get();
    }

    /**
     * Hands each intent started since to the service, before the main looper runs what was posted
     * (a connection among it), as Android starts a service it was asked for first; a service that
     * stopped itself is destroyed first and a new one created.
     */
    static void run() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
            // Robolectric lists bindService's intents here too; the app starts this service only
            // with an action.
            if (intent != null && intent.getAction() != null) {
                if (shadowOf(service()).isStoppedBySelf()) {
                    controller.destroy();
                    controller = null;
                }
                service().onStartCommand(intent, 0, ++startId);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (intent != null);
    }

    /**
     * The texts of all the rows a list holds, laid out at once; the list keeps its size.
     */
    static List<String> rows(View root) {
        RecyclerView list = root.findViewById(R.id.recycler_view);
        list.setItemAnimator(null);
        int width = list.getWidth() > 0 ? list.getWidth() : 480;
        int height = list.getHeight();
        layout(list, width, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.list_item)).getText().toString());
        }
        if (height > 0) {
            layout(list, width, height);
        }
        return rows;
    }

    private static void layout(View list, int width, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + height);
    }

    /**
     * The view of row i of a list.
     */
    static View row(View root, int i) {
        rows(root);
        return ((RecyclerView) root.findViewById(R.id.recycler_view)).getChildAt(i);
    }

    /**
     * Chooses an item of the popup menu that shows.
     */
    static void choose(int position) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        run();
    }
}
