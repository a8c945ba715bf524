package com.renlavia.mrp;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renlavia.mrp.realm.StatLabRealm;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as Android does it: an activity's startService reaches a real StreamService and
 * its bindService reaches that service's binder.
 */
final class Host {
    private static ServiceController<StreamService> controller;
    private static int startId;

    /**
     * Starts each app afresh: Robolectric keeps static fields between tests of one JVM.
     */
    static void reset() throws Exception {
        Field field = StatLabRealm.class.getDeclaredField("sStatLab");
        field.setAccessible(true);
        field.set(null, null);
        controller = null;
        service();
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
     * Runs the main looper and hands each intent started since to the service; a service that
     * stopped itself is destroyed first and a new one created, as Android would.
     */
    static void run() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (shadowOf(service()).isStoppedBySelf()) {
                controller.destroy();
                controller = null;
            }
            service().onStartCommand(intent, 0, ++startId);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The texts of the rows a list shows.
     */
    static List<String> rows(View root) {
        RecyclerView list = root.findViewById(R.id.recycler_view);
        if (list.getWidth() == 0) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 2000);
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.list_item)).getText().toString());
        }
        return rows;
    }
}
