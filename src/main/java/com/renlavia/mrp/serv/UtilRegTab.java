/*
 * Static helpers shared by activities: starting the stream service and the play screen for a
 * station, opening search, reading the saved theme, checking connectivity, binding and unbinding
 * the stream service, copying a stored row into a Station, and finding a station by id in a list.
 * Process-wide state lives in the static color and uid fields behind plain getters and setters.
 * Bind state is not kept here: callers pass their bound flag in and must store the returned value,
 * calling doUnbindService only after doBindService with the same connection.
 */
package com.renlavia.mrp.serv;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.renlavia.mrp.ActivityPlay;
import com.renlavia.mrp.ActivitySearch;
import com.renlavia.mrp.R;
import com.renlavia.mrp.Station;
import com.renlavia.mrp.StreamService;
import com.renlavia.mrp.realm.StatRealm;

import java.util.List;
import java.util.UUID;

public class UtilRegTab {
    public static final String APP_PREFF = "setts";
    public static final String THEME = "theme";
    /**
     * Shared by every caller in the process; stays 0 until setColor runs.
     */
    private static int color = 0;

    public static UUID getId() {
        return uid;
    }

    public static void setId(UUID id) {
        uid = id;
    }

    //uid
    private static UUID uid;

    public static int getColor() {
        return color;
    }

    public static void setColor(int color) {
        UtilRegTab.color = color;
    }

    /**
     * Returns false only on Android M or later when the app is not exempt from battery
     * optimizations; then the doze dialog is shown and neither the service nor the activity
     * starts. If PowerManager is null nothing starts but true is returned. Before M the activity
     * starts before the service; on M and later the service starts first. For the dialog branch
     * the context must be an AppCompatActivity, or the cast throws ClassCastException.
     */
    public static boolean startStreamSAndPlayAct(Context context, Station station) {
        boolean batteryOk = true;
        boolean ignoring = true;
        Intent intent = new Intent(context, ActivityPlay.class);
        intent.putExtra(Conss.STATION_ID, station.getId().toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = context.getPackageName();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                ignoring = pm.isIgnoringBatteryOptimizations(packageName);
                if (ignoring) {
                    Log.e("Util", "ignoring");
                    startStreamS(context, station);
                    context.startActivity(intent);
                } else {
                    DialogDozeFragment dozeFragment = DialogDozeFragment.newInstance();
                    FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
                    dozeFragment.show(fm, "Doze");
                    batteryOk=false;
                    Log.e("Util", "not ignoring");
                }
            }
        } else {
            context.startActivity(intent);
            startStreamS(context, station);
        }
        return batteryOk;
    }

    /**
     * Sends the PLAY action with the station url, the text from toString, the id as a string and
     * the image id as extras; startService also delivers it to a service that is already running.
     */
    public static void startStreamS(Context context, Station station) {
        Intent intentS = new Intent(context, StreamService.class);
        intentS.setAction(Conss.PLAY);
        intentS.putExtra(Conss.URL_STATION, station.getUrl());
        intentS.putExtra(Conss.STATION_NAME,  station.toString());
        intentS.putExtra(Conss.STATION_ID,  station.getId().toString());
        intentS.putExtra(Conss.STATION_LABEL,  station.getImageId());
        context.startService(intentS);
    }

    public static void startSearchActivity(Context context) {
        Intent intent = new Intent(context, ActivitySearch.class);
        // FLAG_ACTIVITY_NO_HISTORY keeps the search screen off the back stack once the user leaves
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }
    public static void startSearchActivityNotShowUp(Context context) {
        Intent intent = new Intent(context, ActivitySearch.class);
        // Same as startSearchActivity, but adds the NOT_SHOW_UP extra set to true for
        // ActivitySearch to read.
        intent.putExtra(Conss.NOT_SHOW_UP, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }

    /**
     * Only LIGHT_THEME swaps in the black icon; any other value leaves the menu's default icon.
     */
    public static void setBlackSearchIc(int theme, Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (theme == Conss.LIGHT_THEME)
            searchItem.setIcon(R.drawable.ic_search_black);
    }

    //    check for internet connection
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = getConnectivityManager(context);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network and it reports connected; no active network
        // gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    //    checks last theme and change it if light
    public static int changeThemeOnCreateIfLight(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(APP_PREFF, Context.MODE_PRIVATE);
        int mTheme = Conss.DARK_THEME;
        // With no saved value the theme stays DARK_THEME; a saved value is used as is, so 2 gives
        // AppLight and anything else, including 0, keeps the default style. setTheme only takes
        // effect if this runs before the activity inflates its views.
        if (mSharedPreferences.contains(THEME)) {
            mTheme = mSharedPreferences.getInt(THEME, 0);
        }
        if (mTheme == Conss.LIGHT_THEME) {
            context.setTheme(R.style.AppLight);
        }
        return mTheme;
    }

    /**
     * Copies each column of the stored row into a new Station keyed by the parsed id;
     * UUID.fromString throws IllegalArgumentException if the stored id is not a valid UUID string.
     */
    public static Station statRealminStat(StatRealm realmTableRow) {
        Station station = new Station(UUID.fromString(realmTableRow.getId()));
        station.setImageId(realmTableRow.getImageId());
        station.setOwn(realmTableRow.isOwn());
        station.setUrl(realmTableRow.getUrl());
        station.setName(realmTableRow.getName());
        station.setFavorite(realmTableRow.isFavorite());
        station.setCity(realmTableRow.getCity());
        station.setDistrict(realmTableRow.getDistrict());
        station.setRegion(realmTableRow.getRegion());
        station.setIslastListened(realmTableRow.isLastListened());
        station.setSortLastId(realmTableRow.getSortLastId());
        station.setSortId(realmTableRow.getSortId());
        station.setsImageId(realmTableRow.getSImageId());
        return station;
    }

    /**
     * Java passes the flag by value, so callers must assign the result back; if already bound
     * nothing happens and true is returned.
     */
    public static boolean doBindService(Context context, boolean mIsBound, ServiceConnection mConnection) {
        if (!mIsBound) {
            context.bindService(new Intent(context, StreamService.class), mConnection, Context.BIND_AUTO_CREATE);
            mIsBound = true;
        }
        return mIsBound;
    }

    /**
     * Sends MSG_UNREGISTER_CLIENT with whichAct as arg1, -1 as arg2 and replyTo set to this
     * client's Messenger, first while the binding still holds, then unbinds. Returns false after
     * unbinding, or the passed flag unchanged when not bound.
     */
    public static boolean doUnbindService(Context context, boolean mIsBound, ServiceConnection mConnection, Messenger mService, Messenger mMessenger, int whichAct) {
        if (mIsBound) {
            // If we have received the service, and hence registered with it, then now is the time to unregister.
            if (mService != null) {
                try {
                    Message msg = Message.obtain(null,
                            Conss.MSG_UNREGISTER_CLIENT, whichAct, -1);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                    e.printStackTrace();
                }
            }
            // Detach our existing connection.
            context.unbindService(mConnection);
            mIsBound = false;
        }
        return mIsBound;
    }

    private static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Linear scan that compares UUIDs with equals and stops at the first match, so with duplicate
     * ids the earliest index wins; an empty list or no match gives -1. Example: ids [A, B, B] and
     * a station with id B give 1.
     */
    public static int indexOfInOldList(List<Station> oldList, Station station) {
        int index = -1;
        UUID uuid = station.getId();
        int size = oldList.size();
        for (int i = 0; i < size; i++) {
            if (oldList.get(i).getId().equals(uuid)) {
                index = i;
                break;
            }
        }
        return index;
    }
}
