/*
 * Drives ActivityMain, ActivityPlay and StreamService under Robolectric through Host. setUp resets
 * Host and starts an ICY server whose title is a known string. Each test starts playback through
 * UtilRegTab.startStreamS, a service intent or a click, then calls Host.run or Host.await so
 * started intents reach the service and the main looper drains. It then checks the notification
 * text, button drawables, message codes a registered client receives, toasts, and whether the
 * service stopped itself. Host.end in tearDown destroys the service and shuts the servers down.
 */
package com.renlavia.mrp;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavia.mrp.serv.Conss;
import com.renlavia.mrp.serv.DialogDozeFragment;
import com.renlavia.mrp.serv.UtilRegTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playing a station, the streaming service and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Each test method gets a new instance, so server is fresh per test; the dead-address tests
     * leave it unused.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        server = Host.icyServer("Исполнитель - Песня", false);
    }

    @After
    public void tearDown() throws Exception {
        Host.end();
    }

    /**
     * A station named Тестовая at url, built by StoreTest.own; the tests pass its id to
     * ActivityPlay as Conss.STATION_ID.
     */
    private static Station station(String url) {
        return StoreTest.own("Тестовая", url);
    }

    private int resId(ImageView view) {
        // The shadow reports the resource id a drawable was created from, so icons are compared by
        // id instead of by pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private String notificationText() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads notification id 11; if nothing was posted under that id, getNotification gives
        // null and the next line throws NullPointerException.
        Notification notification = shadowOf(manager).getNotification(11);
        // contentView is RemoteViews, so it is inflated into a throwaway FrameLayout to read
        // notif_textView's text.
        return ((TextView) notification.contentView.apply(app, new FrameLayout(app))
                .findViewById(R.id.notif_textView)).getText().toString();
    }

    /**
     * A client registered with the service in a screen's slot, as the screens register: the
     * messages it gets.
     */
    private static List<Integer> client(int slot) throws Exception {
        final List<Integer> replies = new ArrayList<>();
        // what is 1, arg1 carries the slot and arg2 is -1; the service replies through replyTo.
        Message register = Message.obtain(null, 1, slot, -1);
        // The handler runs on the main looper, so replies are added only when Host.run or
        // Host.await idles that looper.
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.what);
            }
        });
        // Sends straight to the service's binder, so no ServiceConnection or bindService is
        // involved.
        new Messenger(Host.service().onBind(null)).send(register);
        return replies;
    }

    /**
     * Polled by Host.await; contains stays true once the code has arrived, so await calls in a row
     * need not match the order of events.
     */
    private static Callable<Boolean> received(final List<Integer> replies, final int what) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return replies.contains(what);
            }
        };
    }

    private Callable<Boolean> toastShown(final int text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares against the resolved string, so it matches the toast text whatever the
                // resource's wording.
                return ShadowToast.showedToast(app.getString(text));
            }
        };
    }

    @Test
    public void tappingAStationAsksForTheExemptionThenPlaysAndOpensThePlayerWithItsAd() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Host.run();
        ViewPager pager = main.findViewById(R.id.viewPager);
        RecyclerView list = ((ViewPagerAdapter) pager.getAdapter()).getRegisteredFragment(1).getView()
                .findViewById(R.id.recycler_view);
        // Lays the list out so its first row exists as child 0 before the click.
        Host.rows(list);
        list.getChildAt(0).findViewById(R.id.list_item).performClick();
        Host.run();
        // The first tap finds battery optimisation not ignored for the package, so the Doze dialog
        // appears instead of playback.
        DialogDozeFragment dialog = (DialogDozeFragment) main.getSupportFragmentManager().findFragmentByTag("Doze");
        assertNotNull(dialog);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:com.renlavia.mrp", request.getDataString());
        // peek does not consume: nothing was started while the exemption was missing.
        assertEquals(null, shadowOf(app).peekNextStartedService());

        // With the exemption granted, the same tap below starts playback.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        list.getChildAt(0).findViewById(R.id.list_item).performClick();
        // peek leaves the PLAY intent undelivered, since no Host.run follows; the test checks only
        // what was requested, not playback.
        Intent play = shadowOf(app).peekNextStartedService();
        assertEquals(Conss.PLAY, play.getAction());
        assertEquals("http://ic2.101.ru:8000/v1_1", play.getStringExtra(Conss.URL_STATION));
        assertEquals("Маяк", play.getStringExtra(Conss.STATION_NAME));
        assertEquals(StartTest.MAYAK, play.getStringExtra(Conss.STATION_ID));

        // The tap also opens ActivityPlay; building it from that very intent checks that the
        // station id it carries resolves to Маяк.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityPlay.class.getName(), open.getComponent().getClassName());
        ActivityPlay player = Robolectric.buildActivity(ActivityPlay.class, open).setup().get();
        assertEquals("Маяк", ((TextView) player.findViewById(R.id.stationtv)).getText().toString());
        // favorite_border is the icon shown for a station that is not a favourite.
        assertEquals(R.drawable.favorite_border, resId((ImageView) player.findViewById(R.id.favButton)));
        assertNotNull(((ImageView) player.findViewById(R.id.iconStat)).getDrawable());
    }

    @Test
    public void playReachesReadyAndTheTitleShowsInTheNotificationAndThePlayer() throws Exception {
        final Station station = station(server.url("/live").toString());
        // Registers before starting the stream so that message 14 cannot be sent before the client
        // is known.
        List<Integer> replies = client(2);
        UtilRegTab.startStreamS(app, station);
        Host.run();
        // Before any title arrives, the notification shows the station name.
        assertEquals("Тестовая", notificationText());
        Host.await(received(replies, 14));

        Intent intent = new Intent(app, ActivityPlay.class).putExtra(Conss.STATION_ID, station.getId().toString());
        final ActivityPlay player = Robolectric.buildActivity(ActivityPlay.class, intent).setup().get();
        final TextView meta = player.findViewById(R.id.meta_tv);
        // The title comes from the server's StreamTitle block after the player reaches ready, so
        // this polls for up to 10 s.
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return meta.getText().toString().equals("Исполнитель - Песня");
            }
        });
        assertEquals("Исполнитель - Песня", notificationText());

        ImageButton button = player.findViewById(R.id.play_button);
        // The pause icon shows while playing; one click pauses, which shows the play icon and
        // clears the title, and a second click resumes.
        assertEquals(R.drawable.ic_pause_white_24dp, resId(button));
        button.performClick();
        Host.run();
        assertEquals(R.drawable.ic_play_arrow_white_24dp, resId(button));
        assertEquals("", meta.getText().toString());
        button.performClick();
        Host.run();
        assertEquals(R.drawable.ic_pause_white_24dp, resId(button));
    }

    @Test
    public void thePlayButtonWithTheServiceDisconnectedLeavesThePlayerAsItWas() throws Exception {
        Station station = station(server.url("/live").toString());
        Intent intent = new Intent(app, ActivityPlay.class).putExtra(Conss.STATION_ID, station.getId().toString());
        ActivityPlay player = Robolectric.buildActivity(ActivityPlay.class, intent).setup().get();
        Host.run();
        // Simulates the system dropping the first bound connection; afterwards the click must not
        // change the button.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(new ComponentName(app, StreamService.class));
        ImageButton button = player.findViewById(R.id.play_button);
        button.performClick();
        // No Host.run follows the click, so this checks the button immediately after the click.
        assertEquals(R.drawable.ic_pause_white_24dp, resId(button));
    }

    @Test
    public void notificationActionsPausePlayAndStop() throws Exception {
        Station station = station(server.url("/live").toString());
        UtilRegTab.startStreamS(app, station);
        Host.run();
        Intent intent = new Intent(app, ActivityPlay.class).putExtra(Conss.STATION_ID, station.getId().toString());
        ActivityController<ActivityPlay> player = Robolectric.buildActivity(ActivityPlay.class, intent).setup();
        Host.run();
        ImageButton button = player.get().findViewById(R.id.play_button);

        // PAUSE, PLAY and STOP arrive as started intents, as a notification's actions would send
        // them; Host.run delivers each one to the service.
        app.startService(new Intent(app, StreamService.class).setAction(Conss.PAUSE));
        Host.run();
        assertEquals(R.drawable.ic_play_arrow_white_24dp, resId(button));
        app.startService(new Intent(app, StreamService.class).setAction(Conss.PLAY));
        Host.run();
        assertEquals(R.drawable.ic_pause_white_24dp, resId(button));

        // Held before STOP because Host.run replaces a service that stopped itself when the next
        // intent arrives, and Host.service() would then return the new one.
        StreamService service = Host.service();
        app.startService(new Intent(app, StreamService.class).setAction(Conss.STOP));
        Host.run();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(player.get().isFinishing());
    }

    @Test
    public void audioFocusLossStopsPlayback() {
        Station station = station(server.url("/live").toString());
        UtilRegTab.startStreamS(app, station);
        Host.run();
        Intent intent = new Intent(app, ActivityPlay.class).putExtra(Conss.STATION_ID, station.getId().toString());
        ActivityPlay player = Robolectric.buildActivity(ActivityPlay.class, intent).setup().get();
        Host.run();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener comes from the last focus request, so playback must have requested audio
        // focus first or this throws NullPointerException.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        Host.run();
        assertEquals(R.drawable.ic_play_arrow_white_24dp, resId((ImageView) player.findViewById(R.id.play_button)));
    }

    @Test
    public void aStreamThatCannotPlayGivesItsToastAndMessage13() throws Exception {
        // Nothing listens at this address, so the player cannot open the stream.
        Station station = station(Host.deadUrl());
        List<Integer> replies = client(0);
        UtilRegTab.startStreamS(app, station);
        Host.run();
        Intent intent = new Intent(app, ActivityPlay.class).putExtra(Conss.STATION_ID, station.getId().toString());
        final ActivityPlay player = Robolectric.buildActivity(ActivityPlay.class, intent).setup().get();
        // Each await polls for up to 10 s; the toast, message 13 and the play icon all must appear
        // before the service is checked.
        Host.await(toastShown(R.string.player_cant_play_this));
        Host.await(received(replies, 13));
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return resId((ImageView) player.findViewById(R.id.play_button)) == R.drawable.ic_play_arrow_white_24dp;
            }
        });
        assertTrue(shadowOf(Host.service()).isStoppedBySelf());
    }

    @Test
    public void withNoNetworkAFailedTitleFetchGivesMessage10AndAsksToCheckTheConnection() throws Exception {
        // With no active network, a failed fetch gives check_connect and message 10 instead of the
        // cannot-play path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        List<Integer> replies = client(0);
        // No Host.run here: await calls Host.run before each check of its condition.
        UtilRegTab.startStreamS(app, station(Host.deadUrl()));
        Host.await(toastShown(R.string.check_connect));
        Host.await(received(replies, 10));
    }

    @Test
    public void exitFromTheDrawerStopsTheServiceAndFinishes() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Host.run();
        StreamService service = Host.service();
        NavigationView navigation = main.findViewById(R.id.nav_view);
        // Triggers the drawer's exit item as if it were tapped; Host.run then delivers whatever it
        // started before the service and the activity are checked.
        navigation.getMenu().performIdentifierAction(R.id.nav_exit, 0);
        Host.run();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(main.isFinishing());
    }
}
