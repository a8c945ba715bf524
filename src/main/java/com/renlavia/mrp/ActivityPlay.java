/*
 * Shows the player screen for one station: name, artwork, stream metadata, a play/pause button, a
 * favorite button and an Appodeal banner. It binds to the stream service in onCreate, registers
 * once connected, sends play and pause commands, and redraws from the replies the service sends
 * into IncomingHandler. isPlay and isStop follow what the service last reported and survive
 * recreation through onSaveInstanceState. drawPlayButton and drawFavButton redraw from them. The
 * station id comes from the launching intent, a MSG_STATION reply can replace it, and onPause
 * records it as last listened.
 */
package com.renlavia.mrp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.renlavia.mrp.realm.StatLabRealm;
import com.renlavia.mrp.serv.Conss;
import com.renlavia.mrp.serv.PictureUtils;
import com.renlavia.mrp.serv.UtilRegTab;

import java.lang.ref.WeakReference;

public class ActivityPlay extends AppCompatActivity{
    private static final String TAG = "ActivityPlay";
    /**
     * Bundle keys under which onSaveInstanceState stores isStop and isPlay.
     */
    private final static String IS_STOP = "isStop";
    private final static String IS_PLAY = "isPlay";
    /**
     * Loaded from StatLabRealm by id in onCreate and loaded again when the service sends
     * MSG_STATION.
     */
    private Station station;
    private TextView metaTextView;
    private TextView nameTextView;
    private ImageButton playButton;
    private ImageButton favButton;
    private String id;
    /**
     * Starts true unless the intent carries NOT_PLAYING as true. Play/pause clicks and
     * MSG_IS_PLAYING replies overwrite it.
     */
    private boolean isPlay;
    private boolean mIsBound;
    /**
     * Set when the service reports playback problems (13) and cleared when it reports playing (5).
     * If it is saved as true, the next onCreate starts the stream service again for this station.
     */
    private boolean isStop;
    private Messenger mService = null;
    private int theme;

    /**
     * Sent as replyTo with every message, so the service can answer this handler.
     */
    private final Messenger mMessenger = new Messenger(new IncomingHandler(this));
    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            try {
                // Registration follows straight after mService is set, so the service learns this
                // client before any play or pause command.
                sendMessageReg();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        theme = UtilRegTab.changeThemeOnCreateIfLight(this);

        id = getIntent().getStringExtra(Conss.STATION_ID);
        // Without a STATION_ID extra, onCreate sets up no layout, binding or listeners.
        if (id != null) {
            station = StatLabRealm.get().getStation(id);
            String nameStat = station.getName();

            // Example: NOT_PLAYING true gives isPlay false, so the first drawPlayButton shows the
            // play icon.
            isPlay = !getIntent().getBooleanExtra(Conss.NOT_PLAYING, false);

            setContentView(R.layout.play_activity);

            // The banner view id and the disabled networks are set before Appodeal.initialize is
            // called with the BANNER type. onResume then shows the banner.
            Appodeal.setBannerViewId(R.id.appodealBannerView);
            Appodeal.disableLocationPermissionCheck();
            Appodeal.disableWriteExternalStoragePermissionCheck();
            String appKey = "YOUR_APPODEAL_APP_KEY";
            Appodeal.disableNetwork(this, "adcolony");
            Appodeal.disableNetwork(this, "avocarrot");
            Appodeal.disableNetwork(this, "chartboost");
            Appodeal.disableNetwork(this, "flurry");
            Appodeal.disableNetwork(this, "ironsource");
            Appodeal.disableNetwork(this, "ogury");
            Appodeal.disableNetwork(this, "pubnative");
            Appodeal.disableNetwork(this, "tapjoy");
            Appodeal.disableNetwork(this, "unity_ads");
            Appodeal.disableNetwork(this, "vungle");
            Appodeal.initialize(this, appKey, Appodeal.BANNER);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            playButton = findViewById(R.id.play_button);
            metaTextView = findViewById(R.id.meta_tv);
            nameTextView = findViewById(R.id.stationtv);

            nameTextView.setText(nameStat);

            // Bound once per creation here, and unbound in onDestroy.
            mIsBound = UtilRegTab.doBindService(this, mIsBound, mConnection);

            playButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Example: isPlay false sends MSG_PLAY and then sets isPlay true. If the send
                    // throws, also when not connected, isPlay keeps its old value because the
                    // assignment comes after the send, and the button is still redrawn.
                    if (!isPlay) {
                        try {
                            // start playback
                            sendMessage(Conss.MSG_PLAY);
                            isPlay = true;
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            // stop playback
                            sendMessage(Conss.MSG_PAUSE);
                            isPlay = false;
                            // Metadata is cleared on pause because MSG_SET_VALUE replies are
                            // ignored while not playing.
                            metaTextView.setText("");
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    drawPlayButton();
                }
            });

            favButton = findViewById(R.id.favButton);
            final ImageView iconView = findViewById(R.id.iconStat);

            if (station != null) {
                if (station.getImageId() != 0) {
                    // The listener waits for layout so the measured size is known. It removes
                    // itself first, so the bitmap is decoded only once.
                    ViewTreeObserver viewTreeObserver = iconView.getViewTreeObserver();
                    if (viewTreeObserver.isAlive()) {
                        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                                                                       @Override
                                                                       public void onGlobalLayout() {
                                                                           iconView.getViewTreeObserver()
                                                                                   .removeOnGlobalLayoutListener(this);
                                                                           int iconViewWidth = iconView.getMeasuredWidth();
                                                                           int iconViewHeight = iconView.getMeasuredHeight();

                                                                           // Scaled to the ImageView's measured width and
                                                                           // height so the bitmap matches the view size.
                                                                           Bitmap bitMap = PictureUtils.getScaledBitmap(ActivityPlay.this.getResources(),
                                                                                   station.getsImageId(), iconViewWidth, iconViewHeight);
                                                                           iconView.setImageBitmap(bitMap);
                                                                       }
                                                                   });
                    }
                }
                drawFavButton(station.isFavorite());
            }

            favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only this screen's button and the stored favorite flag change here.
                    boolean isFavorite = station.isFavorite();
                    station.setFavorite(!isFavorite);
                    drawFavButton(!isFavorite);
                    StatLabRealm.get().updateFavorite(station);
                }
            });

            // Saved flags replace the isPlay that was taken from the intent.
            if (savedInstanceState != null){
                isStop = savedInstanceState.getBoolean(IS_STOP);
                isPlay = savedInstanceState.getBoolean(IS_PLAY);
            }

            drawPlayButton();

            // isStop saved as true means the last state received was a stream error, so the stream
            // service is started again for this station.
            if (isStop){
                UtilRegTab.startStreamS(this, station);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "DESTROY");
        // ACT_PLAY matches the arg1 sent by sendMessageReg.
        mIsBound = UtilRegTab.doUnbindService(this, mIsBound, mConnection, mService, mMessenger,
                Conss.ACT_PLAY);
    }

    /**
     * The light theme uses black icons and any other value uses white ones.
     */
    private void drawPlayButton() {
        if (theme == Conss.LIGHT_THEME) {
            if (!isPlay) {
                playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            } else {
                playButton.setImageResource(R.drawable.ic_pause_black_24dp);
            }
        } else {
            if (!isPlay) {
                playButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            } else {
                playButton.setImageResource(R.drawable.ic_pause_white_24dp);
            }
        }
    }

    /**
     * false shows the outline icon and true shows the filled red one.
     */
    private void drawFavButton(boolean isFavorite){
        if (!isFavorite) {
            favButton.setImageResource(R.drawable.favorite_border);
        } else {
            favButton.setImageResource(R.drawable.favorite_red);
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
                UtilRegTab.startSearchActivityNotShowUp(ActivityPlay.this);
                // This screen finishes right after search opens, so it is not left under the
                // search screen.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shown on every resume, after initialize has run in onCreate.
        Appodeal.show(this, Appodeal.BANNER_VIEW);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // id may be the one taken from MSG_STATION and not the one from the intent.
        StatLabRealm.get().addtoLastListened(id);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both flags are written before super, and onCreate reads them back under the same keys.
        outState.putBoolean(IS_STOP, isStop);
        outState.putBoolean(IS_PLAY, isPlay);
        super.onSaveInstanceState(outState);
    }

    /**
     * Without a connected service (mService null) it throws RemoteException, as a failed send does.
     * replyTo lets the service answer this screen.
     */
    private void sendMessage(int what) throws RemoteException {
        if (mService == null) {
            throw new RemoteException("not connected");
        }
        Message msg = Message.obtain(null, what);
        msg.replyTo = mMessenger;
        mService.send(msg);
    }

    /**
     * Sends arg1 ACT_PLAY and arg2 -1. It is called from onServiceConnected right after mService
     * is set, and onDestroy unbinds with the same ACT_PLAY.
     */
    private void sendMessageReg() throws RemoteException {
        // register this client with the service
        Message msg = Message.obtain(null, Conss.MSG_REGISTER_CLIENT, Conss.ACT_PLAY, -1);
        msg.replyTo = mMessenger;
        mService.send(msg);
    }

    private static class IncomingHandler extends Handler {

        private final WeakReference<ActivityPlay> mReference;

        IncomingHandler(ActivityPlay activty) {
            mReference = new WeakReference<ActivityPlay>(activty);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityPlay activity =
                    mReference.get();
            if (activity != null) {
                switch (msg.what) {
                    // playback problems
                    case Conss.MSG_ERROR_STREAM:
                        // The play button and metadata reset, and isStop is set so that a saved
                        // state leads to a restart in onCreate.
                        activity.isPlay = false;
                        activity.drawPlayButton();
                        activity.metaTextView.setText("");
                        activity.isStop = true;
                        break;
                    // stream metadata changed
                    case Conss.MSG_SET_VALUE:
                        // Metadata is shown only while playing and only for a non-null obj, which
                        // is converted with String.valueOf.
                        if (activity.isPlay && msg.obj != null) {
                            activity.metaTextView.setText(String.valueOf(msg.obj));
                        }
                        break;
                    // clear metadata
                    case Conss.MSG_ERROR_NET:
                        activity.metaTextView.setText("");
                        break;
                    // stream state changed
                    case Conss.MSG_IS_PLAYING:
                        // arg1 1 means playing. Example: arg1 1 and arg2 0 keeps the current
                        // metadata, arg1 1 with any other arg2 clears it, and any other arg1 marks
                        // the stream paused and clears it. isStop is cleared only in the playing
                        // case.
                        activity.isPlay = msg.arg1 == 1;
                        if (msg.arg1 != 1) {
                            activity.metaTextView.setText("");
                        } else {
                            activity.isStop = false;
                            if (msg.arg2 != 0) {
                                activity.metaTextView.setText("");
                            }
                        }
                        activity.drawPlayButton();
                        break;
                    // station id from the service
                    case Conss.MSG_STATION:
                        // A non-null obj replaces id. A null obj keeps the current id, reloads
                        // that station and starts the stream service for it.
                        if (msg.obj != null) {
                            activity.id = String.valueOf(msg.obj);
                        }
                        activity.station = StatLabRealm.get().getStation(activity.id);
                        activity.drawFavButton(activity.station.isFavorite());
                        if (msg.obj == null) {
                            UtilRegTab.startStreamS(activity, activity.station);
                        }
                        break;
                    // service stopped itself
                    case Conss.MSG_UNBIND:
                        // Finishes first, then unbinds as the player's client.
                        activity.finish();
                        activity.mIsBound = UtilRegTab.doUnbindService(activity, activity.mIsBound,
                                activity.mConnection, activity.mService, activity.mMessenger,
                                Conss.ACT_PLAY);
                        break;
                    // station name
                    case Conss.MSG_ST_NAME:
                        if (msg.obj != null) {
                            // A null obj leaves the name that was set from the realm in onCreate.
                            activity.nameTextView.setText(String.valueOf(msg.obj));
                        }
                        break;
                    default:
                        // Message types not listed above go to the default Handler handling.
                        super.handleMessage(msg);
                }
            }
        }
    }
}
