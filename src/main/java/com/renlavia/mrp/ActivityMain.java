/*
 * Runs the main tabbed screen: a ViewPager filled by ViewPagerAdapter, a navigation drawer that
 * opens other screens, switches theme or exits, and a Messenger link to the stream service.
 * Fragments call back through the TextImageLongListener and RegionListener methods. Those
 * callbacks change favorites or own stations in StatLabRealm, then tell the fragments at adapter
 * positions 0 (FragmentWithOwn) and 1 (FragmentWithoutOwn) which rows changed. Binding happens in
 * onResume and unbinding in onDestroy, both through UtilRegTab, with mIsBound carried between the
 * calls. A deleted own station is kept in stationsForDel so the snackbar action can put it back.
 */
package com.renlavia.mrp;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.renlavia.mrp.interfaces.RegionListener;
import com.renlavia.mrp.interfaces.TextImageLongListener;
import com.renlavia.mrp.realm.StatLabRealm;
import com.renlavia.mrp.serv.Conss;
import com.renlavia.mrp.serv.UtilRegTab;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityMain extends AppCompatActivity
        implements TextImageLongListener, RegionListener {

    /**
     * Extra key for ActivityFromNav, sent with 1 for nav_last, 2 for nav_added_list and 3 for
     * nav_about.
     */
    public static final String CHOOSE_DRAWER = "com.renlavia.mainactivity.choosedraw";
    /**
     * Bind state returned by UtilRegTab.doBindService and doUnbindService and passed back into the
     * next call, so each helper gets the state the previous one left.
     */
    private boolean mIsBound;
    /**
     * Holds the value returned by changeThemeOnCreateIfLight and is compared with
     * Conss.LIGHT_THEME. The drawer theme item flips it, and onPause writes it to preferences.
     */
    private int theme;
    /**
     * Built once in onCreate and shown again after every delete of an own station.
     */
    private Snackbar mSnackbar;

    private ViewPagerAdapter viewPagerAdapter;

    /**
     * Null until onServiceConnected and again after onServiceDisconnected, so the drawer exit
     * checks it before sending.
     */
    private Messenger mService = null;

    /**
     * Holds at most one station, because a delete clears the list before adding. The snackbar
     * action restores its last element.
     */
    private List<Station> stationsForDel;

    /**
     * On connect, the binder is wrapped in a Messenger and a registration message is sent (arg1
     * ACT_MAIN, arg2 -1) with replyTo set to mMessenger, so the service can answer into
     * IncomingHandler. ActivityPlay sends the same message with arg1 ACT_PLAY.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            mService = new Messenger(service);
            try {
                // register this client with the service
                Message msg = Message.obtain(null, Conss.MSG_REGISTER_CLIENT, Conss.ACT_MAIN, -1);
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };
    /**
     * The handler keeps only a weak reference to this activity, so replies that arrive after the
     * activity is collected are ignored instead of touching it.
     */
    private final Messenger mMessenger = new Messenger(new IncomingHandler(this));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before setContentView. The returned theme value is also passed to
        // ViewPagerAdapter and used when the search icon is set up.
        theme = UtilRegTab.changeThemeOnCreateIfLight(this);
        setTitle("");
        setContentView(R.layout.drawer_main);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        TabLayout tabLayout = findViewById(R.id.tabs_main);
        ViewPager viewPager = findViewById(R.id.viewPager);

        final CoordinatorLayout container = findViewById(R.id.coord_ll_main);

        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), theme);
        viewPager.setAdapter(viewPagerAdapter);

        // The tabs take their pages, and so their count, from the adapter set just above.
        tabLayout.setupWithViewPager(viewPager);

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open,  R.string.drawer_close);

        drawerLayout.addDrawerListener(toggle);
        // syncState makes the toolbar drawer icon match whether the drawer is currently open.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(new NavigationView
                .OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.nav_last:
                        Intent listen = new Intent(ActivityMain.this, ActivityFromNav.class);
                        listen.putExtra(CHOOSE_DRAWER, 1);
                        startActivity(listen);
                        break;
                    case R.id.nav_added_list:
                        Intent added = new Intent(ActivityMain.this, ActivityFromNav.class);
                        added.putExtra(CHOOSE_DRAWER, 2);
                        startActivity(added);
                        break;
                    case R.id.nav_about:
                        Intent about = new Intent(ActivityMain.this, ActivityFromNav.class);
                        about.putExtra(CHOOSE_DRAWER, 3);
                        startActivity(about);
                        break;
                    case R.id.nav_addstream:
                        Intent add = new Intent(ActivityMain.this, ActivityAddOwn.class);
                        startActivity(add);
                        break;
                    case R.id.nav_change_theme:
                        // Flips between dark (AppTheme) and light (AppLight), then recreates the
                        // screen by restarting its own intent. The onPause that runs on finish
                        // stores the new value in the "setts" preferences.
                        final int newTheme;
                        if (theme == Conss.LIGHT_THEME) {
                            theme = Conss.DARK_THEME;
                            newTheme = R.style.AppTheme;
                            setTheme(newTheme);
                        } else {
                            theme = Conss.LIGHT_THEME;
                            newTheme = R.style.AppLight;
                            setTheme(newTheme);
                        }
                        // The same intent, extras included, starts the new instance while this one
                        // finishes.
                        Intent intent = getIntent();
                        finish();
                        startActivity(intent);
                        break;
                    case R.id.nav_exit:
                        // The exit message is sent only while connected. Without a service the
                        // activity just finishes.
                        if (mService != null) {
                            // ask the service to exit
                            Message msg = Message.obtain(null, Conss.MSG_EXIT);
                            try {
                                mService.send(msg);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        finish();
                        break;
                }
                // Runs after every handled item, including those that have just called finish().
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
        });

        stationsForDel = new ArrayList<>();
        mSnackbar = Snackbar.make(container, R.string.deleted, Snackbar.LENGTH_LONG)
                .setAction("Отмена", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list is empty only before the first delete on this screen, and then
                        // the action does nothing.
                        if (!stationsForDel.isEmpty()) {
                            Station station = stationsForDel.get(stationsForDel.size() - 1);
                            StatLabRealm.get().addFromDel(station);
                            FragmentWithOwn fragmentFav = (FragmentWithOwn) viewPagerAdapter
                                    .getRegisteredFragment(0);
                            // The favorites list is read again after the re-add, so the tab gets
                            // the list that now includes the restored station. The empty-list text
                            // is then hidden.
                            fragmentFav.notifyAdapterItemInserted(StatLabRealm.get().getFavorite());
                            if (fragmentFav.isVisibleEmpty()) {
                                fragmentFav.setVisibleEmptyTv(View.GONE);
                            }
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        UtilRegTab.setBlackSearchIc(theme, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                UtilRegTab.startSearchActivity(ActivityMain.this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStationSelected(Station station) {
        // UtilRegTab starts the stream service and the player screen for this station.
        UtilRegTab.startStreamSAndPlayAct(ActivityMain.this, station);
    }

    @Override
    public void onIsFavorite(Station station, int pos) {
        // isFavorite keeps the old value. Example: a station that was a favorite (true) becomes
        // false and is removed from the favorites tab. One that was not (false) becomes true and
        // is inserted.
        boolean isFavorite = station.isFavorite();
        station.setFavorite(!isFavorite);
        StatLabRealm.get().updateFavorite(station);
        FragmentWithoutOwn fragmentNet = (FragmentWithoutOwn) viewPagerAdapter
                .getRegisteredFragment(1);
        FragmentWithOwn fragmentFav = (FragmentWithOwn) viewPagerAdapter
                .getRegisteredFragment(0);
        // Each fragment is null-checked before it is told about the change.
        if (fragmentNet != null) {
            fragmentNet.notifyAdapterItemChanged(StatLabRealm.get().getNetStats(), station);
        }
        if (fragmentFav != null) {
            List<Station> items = StatLabRealm.get().getFavorite();
            if (isFavorite) {
                fragmentFav.notifyAdapterItemRemoved(items, station);
            } else {
                fragmentFav.notifyAdapterItemInserted(items, station);
            }
            // Runs after the insert or remove so the empty-list text matches the new list size.
            fragmentFav.setVisibilityEmpty();
        }
    }

    @Override
    public void onRegionSelected(Station station) {
        Intent intent = new Intent(this, ActivityRegion.class);
        intent.putExtra(Conss.REGION, station.getRegion());
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. The helper gets the current mIsBound, and its result replaces it.
        mIsBound = UtilRegTab.doBindService(this, mIsBound, mConnection);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved under UtilRegTab.APP_PREFF and THEME. This also runs on the finish() from the
        // theme item, so the flipped value is stored before the screen restarts.
        SharedPreferences.Editor ed = getSharedPreferences(UtilRegTab.APP_PREFF, MODE_PRIVATE).edit();
        ed.putInt(UtilRegTab.THEME, theme);
        ed.apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The last argument matches the arg1 sent at registration. ActivityPlay uses ACT_PLAY in
        // both places.
        mIsBound = UtilRegTab.doUnbindService(this, mIsBound, mConnection, mService,
                mMessenger, Conss.ACT_MAIN);
    }

    @Override
    public void onLongClick(final Station station, View anchor, final int pos) {
        // Only own stations get a popup. A long click on any other station does nothing.
        if (station.isOwn()) {
            final FragmentWithOwn fragmentFav = (FragmentWithOwn) viewPagerAdapter
                    .getRegisteredFragment(0);
            PopupMenu popupMenu = new PopupMenu(ActivityMain.this, anchor);
            popupMenu.inflate(R.menu.popup_own_menu);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.edit:
                            Intent intent = new Intent(ActivityMain.this, ActivityAddOwn.class);
                            // The id is passed as a string, together with IS_EDIT_OWN set to true.
                            intent.putExtra(Conss.STATION_ID, station.getId().toString());
                            intent.putExtra(Conss.IS_EDIT_OWN, true);
                            startActivity(intent);
                            break;
                        case R.id.delete:
                            // The realm delete happens first, so the favorites list read below no
                            // longer contains the station. Clearing stationsForDel means undo can
                            // bring back only this latest delete.
                            StatLabRealm.get().deleteOwn(station.getId().toString());
                            stationsForDel.clear();
                            stationsForDel.add(station);
                            List<Station> items = StatLabRealm.get().getFavorite();
                            // pos is the adapter position from the long click. With no items left,
                            // the empty-list text is shown before the snackbar offers undo.
                            fragmentFav.notifyAdapterItemRemoved(items, pos);
                            if (items.size() < 1) {
                                fragmentFav.setVisibleEmptyTv(View.VISIBLE);
                            }
                            mSnackbar.show();
                            break;
                    }
                    return true;
                }
            });
            popupMenu.show();
        }
    }

    /**
     * Static with a weak reference, so a message still queued for this handler does not keep the
     * activity alive.
     */
    private static class IncomingHandler extends Handler {

        private final WeakReference<ActivityMain> mReference;

        IncomingHandler(ActivityMain activty) {
            mReference = new WeakReference<ActivityMain>(activty);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityMain activity =
                    mReference.get();
            if (activity != null) {
                switch (msg.what) {
                    // service stopped, had problems or failed to open the stream
                    case Conss.MSG_UNBIND:
                    case Conss.MSG_ERROR_STREAM:
                    case Conss.MSG_ERROR_MAL:
                        // The result goes back into mIsBound, so the later unbind in onDestroy
                        // gets the updated state.
                        activity.mIsBound = UtilRegTab.doUnbindService(activity, activity.mIsBound,
                                activity.mConnection, activity.mService, activity.mMessenger,
                                Conss.ACT_MAIN);
                        break;
                    default:
                        // Any other message goes to the default Handler handling.
                        super.handleMessage(msg);
                }
            }
        }
    }
}
