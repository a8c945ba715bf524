/*
 * Plays an internet radio stream with ExoPlayer inside a foreground service, driven both by start
 * intents (the notification's play, pause and stop buttons carry only an action) and by Messenger
 * messages from bound screens, which are kept in a four-slot client array. Each start command
 * rebuilds a custom RemoteViews notification and calls startForeground, and later state changes
 * repost it through notifyManager under the same id. While playing, a handler-posted runnable
 * launches an AsyncTask that refreshes stream metadata off the main thread; getMetas then updates
 * the notification text, reports the title or an error to clients, and schedules the next poll at
 * least 2 s later. Player errors, failed metadata reads and lost network are reported to the
 * registered clients, and a stream error stops the service. The flags isPlaying, isError, wasError
 * and isShowedToast carry state between these intent, message, timer and player-callback paths.
 */
package com.renlavia.mrp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renlavia.mrp.serv.Conss;
import com.renlavia.mrp.serv.UtilRegTab;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Acts as its own audio focus listener, so focus changes from either focus request end up in
 * onAudioFocusChange.
 */
public class StreamService extends Service implements AudioManager.OnAudioFocusChangeListener {
    private static final String TAG = "Service";
    private ExoPlayer mExoPlayer;
    private IcyStreamMeta streamMeta;
    private Handler mainHandler;
    private ExtractorMediaSource source;
    private AudioFocusRequest mAudioFocus;
    private AudioManager mAudioManager;
    private NotificationManager notificationManager;
    private RemoteViews remote;
    private NotificationCompat.Builder builder;
    private String nameOfStat;
    private WifiManager.WifiLock wifiLock;
    /**
     * True while playback is meant to be running; startPlay may set it back to false when audio
     * focus is refused.
     */
    private boolean isPlaying;
    private PendingIntent playPIntent, pausePIntent;
    /**
     * meta holds the last decoded stream title, and the empty string means no title is known. The
     * station name is shown instead when it is empty.
     */
    private String id, meta = "", url;
    /**
     * isInteractState is the last screen check result; isErrorMal marks an unparsable url; isError
     * marks the current player or metadata error; isShowedToast limits the no-network toast to
     * once per outage; wasError marks a network loss so playback is restarted when metadata works
     * again.
     */
    private boolean isInteractState, isErrorMal, isError, isShowedToast, wasError;

    /**
     * Drawable id for the notification label; 0 selects the default icon.
     */
    private int labelId;

    /**
     * Runs the one-second screen checks started by checkStateTask; it is replaced on each call and
     * shut down by play, exit and destroy.
     */
    private ScheduledThreadPoolExecutor scheduledThreadPoolExecutor;

    /**
     * Time in milliseconds of the latest getMetas call, used by callAsynchronousTask to space out
     * metadata polls.
     */
    private long timepost;

    /**
     * Client messengers indexed by the Conss.ACT_* constants, plus slot 3, which takes a second
     * client when the requested slot is already taken. A slot is set to null when a send to it
     * fails, so every send checks for null first.
     */
    private final Messenger[] mClientsArray = new Messenger[4];
    /**
     * Every bound client gets this one binder, and incoming messages are handled by
     * IncomingHandler on the thread that created the service.
     */
    private final Messenger mMessenger = new Messenger(new IncomingHandler(this));

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Create");
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // mAudioFocus is built only on API 26 and later and stays null on older versions, where
        // startPlay uses the listener-based request instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes mAudioAttr = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            mAudioFocus = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(mAudioAttr)
                    .setOnAudioFocusChangeListener(this)
                    .build();
        }

        // Created on the main thread and handed to the media source for its event callbacks.
        mainHandler = new Handler();
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(
                new DefaultRenderersFactory(getApplicationContext()),
                new DefaultTrackSelector(),
                new DefaultLoadControl());

        mExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.d(TAG, "playbackState = " + playbackState);
                // Tells the add screen's client that the player has buffered and is ready.
                if (playbackState == Player.STATE_READY && mClientsArray[Conss.ACT_ADD] != null) {

                    sendMessageIsError(mClientsArray[Conss.ACT_ADD], Conss.MSG_EXO_PLAY, Conss.ACT_ADD);
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // The isError guard makes a burst of player errors show one toast and stop the
                // service once. getMetas clears isError after a successful metadata read.
                if (!isError) {
                    isError = true;
                    remoteSetText(nameOfStat);
                    sendMessIsError(Conss.MSG_ERROR_STREAM);
                    Toast.makeText(getApplicationContext(), R.string.player_cant_play_this, Toast.LENGTH_SHORT).show();
                    // The button is switched back to play only if it was showing pause;
                    // setIARBuild needs the builder that sendNotif creates.
                    if (isPlaying) {
                        setIARBuild(R.drawable.ic_play, playPIntent);
                    }
                    isPlaying = false;
                    stopSelf();
                }
            }

            @Override
            public void onPositionDiscontinuity() {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }
        });

        // The full wifi lock is taken once per service lifetime and released in onDestroy.
        WifiManager wifiService = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiService != null) {
            wifiLock = wifiService.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
            wifiLock.acquire();
        }

        streamMeta = new IcyStreamMeta();
        setInteractStateTrue();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(TAG, "Start");
        String action;
        remote = new RemoteViews(getPackageName(), R.layout.notif_layout);

        // Button intents carry no extras, so these are null for them and the stored station fields
        // below are kept.
        String idTemp = intent.getStringExtra(Conss.STATION_ID);
        String urlTemp = intent.getStringExtra(Conss.URL_STATION);
        String temp = intent.getStringExtra(Conss.STATION_NAME);
        int mLabelId = intent.getIntExtra(Conss.STATION_LABEL, 0);
        action = intent.getAction();

        // A station name marks a new station: the old title is cleared and the label is replaced,
        // even with 0, which selects the default icon.
        if (temp != null) {
            nameOfStat = temp;
            meta = "";
            labelId = mLabelId;
        }

        // The url and id are kept from earlier intents when absent, so the notification's play and
        // pause intents reuse the current station.
        if (urlTemp != null) {
            url = urlTemp;
        }
        if (idTemp != null) {
            id = idTemp;
        }

        // Until some intent has supplied a url, a start command neither plays nor builds a
        // notification.
        if (url != null) {
            isErrorMal = false;
            try {
                streamMeta.setStreamUrl(new URL(url));
            } catch (MalformedURLException e) {
                e.printStackTrace();
                isErrorMal = true;
                stopSelf();
            }

            // A new media source is built on every start command with a url, so the next startPlay
            // prepares whatever url is now stored.
            Uri radioUri = Uri.parse(url);
            source = new ExtractorMediaSource(
                    radioUri,
                    new OkHttpDataSourceFactory(new OkHttpClient(), Util.getUserAgent(this, "mrp"), null),
                    new DefaultExtractorsFactory(),
                    mainHandler,
                    null);


            // A start intent with no action only refreshes the notification below.
            if (action != null) {
                switch (action) {
                    case Conss.PAUSE:
                        Log.d(TAG, "PAUSE");
                        if (mExoPlayer != null) {
                            mExoPlayer.stop();
                            isPlaying = false;
                        }
                       // After a pause the screen is watched so that sendNotif can tell whether
                       // the screen has gone off.
                       checkStateTask();
                        break;
                    case Conss.PLAY:
                        // isPlaying must be true before callAsynchronousTask, which returns at
                        // once when it is false. streamMeta.isError then reflects the previous
                        // metadata refresh, and with the network up it is treated as a stream
                        // error.
                        isPlaying = true;
                        callAsynchronousTask();
                        startPlay();
                        if (streamMeta.isError()) {
                            if (!UtilRegTab.isNetworkAvailable(getApplicationContext())) {
                                Toast.makeText(getApplicationContext(), R.string.check_connect, Toast.LENGTH_SHORT).show();
                            } else {
                                isPlaying = false;
                                ifStreamError();
                            }
                        }
                        // Stops the screen watch started by a pause, and resets the toast flag so
                        // the next network loss shows its toast again.
                        shutThreadPoolExec();
                        isShowedToast = false;
                        break;
                    case Conss.STOP:
                        if (mExoPlayer != null) {
                            mExoPlayer.stop();
                        }
                        isPlaying = false;
                        // Each client gets play state 0 and then the unbind message before the
                        // client list is emptied.
                        for (Messenger m : mClientsArray) {
                            if (m != null) {
                                try {
                                    m.send(Message.obtain(null, Conss.MSG_IS_PLAYING, 0, 0));
                                    m.send(Message.obtain(null, Conss.MSG_UNBIND));
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Clearing every slot means no later message reaches a client that was
                        // told to unbind.
                        for (int i = 0; i < mClientsArray.length; i++) {
                            mClientsArray[i] = null;
                        }
                        stopSelf();
                        break;
                }
            }

            // Runs for every action, so the notification buttons and text match the new isPlaying.
            sendNotif();
            setInteractStateTrue();

        }

        // If the process is killed, the system restarts the service and delivers the last intent
        // again.
        return START_REDELIVER_INTENT;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mExoPlayer != null) {
            mExoPlayer.release();
            mExoPlayer = null;
        }
        isPlaying = false;
        if (wifiLock != null) {
            wifiLock.release();
        }
        // Uses the listener form of abandon, which matches the pre-API 26 request in startPlay.
        mAudioManager.abandonAudioFocus(this);
        shutThreadPoolExec();
        // Removes a pending metadata poll, so none is launched after the service is gone.
        timerHandler.removeCallbacks(myRun);


        Log.d(TAG, "Destroy");
    }

    private void sendNotif() {

        Intent pauseIntent, stopIntent, playIntent;
        PendingIntent resultPendingIntent, stopPIntent;


        notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Context context = getApplicationContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on each call; creating a channel whose id already exists does
            // not change its importance.
            NotificationChannel mChannel = new NotificationChannel(Conss.CHANNEL_ID, "net_fm", NotificationManager.IMPORTANCE_LOW);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            notificationManager.createNotificationChannel(mChannel);

        }

        // The content intent opens ActivityPlay for the current station, and NOT_PLAYING is the
        // inverse of isPlaying.
        Intent notificationIntent = new Intent(context, ActivityPlay.class);
        notificationIntent.putExtra(Conss.STATION_ID, id);
        notificationIntent.putExtra(Conss.NOT_PLAYING, !isPlaying);


        // The back stack comes from ActivityPlay's declared parents, and FLAG_UPDATE_CURRENT
        // replaces the extras of an existing pending intent with the new station id and state.
        resultPendingIntent = TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(notificationIntent)
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        pauseIntent = new Intent(this, StreamService.class);
        pauseIntent.setAction(Conss.PAUSE);
        // The three service intents share request code 0 but differ by action, so each is a
        // distinct PendingIntent. With flags 0, an existing matching one is reused.
        pausePIntent = PendingIntent.getService(this, 0, pauseIntent, 0);

        playIntent = new Intent(this, StreamService.class);
        playIntent.setAction(Conss.PLAY);
        playPIntent = PendingIntent.getService(this, 0, playIntent, 0);


        stopIntent = new Intent(this, StreamService.class);
        stopIntent.setAction(Conss.STOP);
        stopPIntent = PendingIntent.getService(this, 0, stopIntent, 0);

        if (isPlaying) {

            // A known title is shown and also pushed to the play screen client; otherwise the
            // station name is shown.
            if (!meta.equals("")) {
                remoteSetText(meta);
                if (mClientsArray[Conss.ACT_PLAY] != null) {
                    try {
                        mClientsArray[Conss.ACT_PLAY].send(Message.obtain(null, Conss.MSG_SET_VALUE, meta));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                remoteSetText(nameOfStat);
            }
            setImageAndIntentRemote(R.id.notif_playbtn, R.drawable.ic_pause, pausePIntent);

            // The player screen is opened only when the network is down and the last screen check
            // found the screen off. For example, with no network and isInteractState false, the
            // content intent fires once and the flag is set back to true, so later calls do not
            // reopen it until a new screen check.
            boolean openPlayer = !UtilRegTab.isNetworkAvailable(getApplicationContext());
            openPlayer &= !isInteractState;//screen is off
            if (openPlayer) {
                Log.d(TAG, "isNotConnected in sendNotif = true!; isplaying = " + isPlaying + ", ");
                if (resultPendingIntent != null) {
                    try {
                        resultPendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
                setInteractStateTrue();
            }
        } else {
            if (nameOfStat != null) {
                remoteSetText(nameOfStat);
            }
            setImageAndIntentRemote(R.id.notif_playbtn, R.drawable.ic_play, playPIntent);
        }
        // labelId 0 means no station label was given, so the status icon is used.
        if (labelId!=0) {
            remote.setImageViewResource(R.id.notify_label, labelId);
        }else {
            remote.setImageViewResource(R.id.notify_label, R.drawable.ic_stat_name);

        }
        setImageAndIntentRemote(R.id.notif_stopbtn, R.drawable.ic_close, stopPIntent);


        builder = new NotificationCompat.Builder(context, Conss.CHANNEL_ID)
                .setContentIntent(resultPendingIntent)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContent(remote);


        // The play screen client gets the current play state as arg1, 1 or 0.
        sendMessageToListIsPlay();

        Notification notification = builder.build();
        // The id must match notifyManager, so that later updates replace this foreground
        // notification.
        startForeground(Conss.SERVICE_ID, notification);


    }


    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus losses are negative constants and gains are positive, so any loss stops playback,
        // while regaining focus does not resume it. A non-null playPIntent means sendNotif has
        // already run, so the builder needed there exists.
        if (focusChange <= 0) {
            if (playPIntent != null) {
                mExoPlayer.stop();
                isPlaying = false;
                sendNotif();
            }
        }
    }


    /**
     * Created with the main looper, so myRun and the AsyncTask launch it performs both start on
     * the main thread.
     */
    private final Handler timerHandler = new Handler();

    /**
     * Builds a new MetadataTask on each run, because an AsyncTask instance can be executed only
     * once.
     */
    private final Runnable myRun = new Runnable() {
        @Override
        public void run() {

            try {
                MetadataTask metadataTask = new MetadataTask(StreamService.this);
                metadataTask.execute(streamMeta);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Holds the service weakly, so a metadata refresh still running does not keep a destroyed
     * service alive; onPostExecute skips getMetas once the service has been collected.
     */
    private static class MetadataTask extends AsyncTask<IcyStreamMeta, Void, Void> {
        private final WeakReference<StreamService> mReference;

        MetadataTask(StreamService service) {
            mReference = new WeakReference<>(service);
        }

        @Override
        protected Void doInBackground(IcyStreamMeta... params) {
            // params[0] is always streamMeta, as passed by myRun.
            params[0].refreshMeta();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            StreamService service = mReference.get();
            if (service != null) {
                service.getMetas();
            }
        }
    }

    /**
     * Runs on the main thread after each refresh and chooses among three cases: a metadata error
     * with no network, a metadata error with network, or success. The no-network and success cases
     * keep polling while playing; the stream-error case stops the service.
     */
    private void getMetas() {
        try {
            int mess = 0, isplay;
            // Set first, so callAsynchronousTask below sees under 2000 ms elapsed and delays by
            // 2000 ms. For example, a call at 10000 ms schedules the next poll for about 12000 ms.
            timepost = System.currentTimeMillis();
            if (streamMeta.isError()) {
                Log.d(TAG, "error " + UtilRegTab.isNetworkAvailable(getApplicationContext()));
                remoteSetText(nameOfStat);

                // With no network, polling continues while playing so recovery can be detected.
                // The play client gets the play state as arg1 and 1 as arg2, the title is cleared,
                // and wasError is set so playback restarts on recovery.
                if (!UtilRegTab.isNetworkAvailable(getApplicationContext())) {
                    if (isPlaying) {
                        notifyManager();
                        callAsynchronousTask();
                    }
                    isplay = (isPlaying) ? 1 : 0;
                    mess = Conss.MSG_ERROR_NET;
                    if (mClientsArray[Conss.ACT_PLAY] != null) {
                        mClientsArray[Conss.ACT_PLAY].send(Message.obtain(null, Conss.MSG_IS_PLAYING, isplay, 1));
                    }
                    meta = "";
                    wasError = true;
                    if (!isShowedToast) {
                        Toast.makeText(getApplicationContext(), R.string.check_connect, Toast.LENGTH_SHORT).show();
                        isShowedToast = true;
                    }
                } else {
                    // With the network up, a metadata error counts as an unplayable stream: the
                    // button returns to play and the service stops.
                    mess = Conss.MSG_ERROR_STREAM;
                    Toast.makeText(getApplicationContext(), R.string.player_cant_play_this, Toast.LENGTH_SHORT).show();
                    if (isPlaying) {
                        setIARBuild(R.drawable.ic_play, playPIntent);
                    }
                    stopSelf();
                    isPlaying = false;
                }
                sendMessIsError(mess);
                isError = true;
            } else {
                isError = false;
                if (isPlaying) {
                    callAsynchronousTask();
                    isShowedToast = false;
                    // The title bytes are taken as ISO-8859-1 and decoded again with the platform
                    // default charset, which is UTF-8 on Android. For example, a title read as
                    // "Ã©" becomes "é".
                    String old = streamMeta.getStreamTitle();
                    String now = new String(old.getBytes("ISO-8859-1"));
                    if (!now.equals("")) {
                        remoteSetText(now);
                    } else {
                        remoteSetText(nameOfStat);
                    }
                    notifyManager();
                    if (mClientsArray[Conss.ACT_PLAY] != null) {
                        mClientsArray[Conss.ACT_PLAY].send(Message.obtain(null, Conss.MSG_SET_VALUE, now));
                    }
                    meta = now;

                    // After a network loss, the player is prepared again on the current source,
                    // the play client is told the new state, and the button switches back to
                    // pause.
                    if (wasError) {
                        startPlay();
                        sendMessageToListIsPlay();
                        setIARBuild(R.drawable.ic_pause, pausePIntent);
                        wasError = false;
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "getMetas: " + e.getMessage());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the service weakly so the binder's handler does not keep it alive.
     */
    private static class IncomingHandler extends Handler {
        private final WeakReference<StreamService> mReference;

        IncomingHandler(StreamService service) {
            mReference = new WeakReference<>(service);
        }

        /**
         * Messages are handled only while the service is still reachable; after it is collected
         * they are dropped.
         */
        @Override
        public void handleMessage(Message msg) {
            StreamService service = mReference.get();
            if (service != null) {
                switch (msg.what) {
                    case Conss.MSG_REGISTER_CLIENT:

                        int mess, isplay;
                        // arg1 is the sender's slot index and must be 0 to 3. If that slot is
                        // taken, the new client goes to slot 3 and replaces any client already
                        // there.
                        if (service.mClientsArray[msg.arg1] == null) {
                            service.mClientsArray[msg.arg1] = msg.replyTo;
                        } else {
                            service.mClientsArray[3] = msg.replyTo;
                        }

                        // A newly registered client is told about the current error: no network,
                        // or a stream that can't play if the network is up.
                        if (service.isError) {
                            isplay = (service.isPlaying) ? 1 : 0;
                            mess = Conss.MSG_ERROR_NET;
                            if (UtilRegTab.isNetworkAvailable(service.getApplicationContext())) {
                                mess = Conss.MSG_ERROR_STREAM;
                            }
                            service.sendMessIsError(mess, isplay);
                        } else {
                            service.sendMessageNotErrToPlay();

                            // MSG_ERROR_MAL reports that the stored url could not be parsed for
                            // metadata.
                            if (service.isErrorMal) {
                                if (service.mClientsArray[Conss.ACT_ADD] != null) {
                                    service.sendMessageIsError(service.mClientsArray[Conss.ACT_ADD], Conss.MSG_ERROR_MAL, Conss.ACT_ADD);
                                }
                                if (service.mClientsArray[Conss.ACT_MAIN] != null) {
                                    service.sendMessageIsError(service.mClientsArray[Conss.ACT_MAIN], Conss.MSG_ERROR_MAL, Conss.ACT_MAIN);
                                }
                            }
                        }
                        break;
                    case Conss.MSG_UNREGISTER_CLIENT:
                        // When slot 3 is filled, its client moves into the ACT_PLAY slot and arg1
                        // is ignored; otherwise the slot named by arg1 is cleared.
                        if (service.mClientsArray[3] != null) {
                            service.mClientsArray[Conss.ACT_PLAY] = service.mClientsArray[3];
                            service.mClientsArray[3] = null;
                        } else {
                            service.mClientsArray[msg.arg1] = null;
                        }
                        break;
                    case Conss.MSG_PAUSE:
                        // Acts only while playing, so a repeated pause neither reposts the
                        // notification nor restarts the screen watch.
                        if (service.isPlaying && service.mExoPlayer != null) {
                            service.mExoPlayer.stop();
                            service.isPlaying = false;
                            service.sendNotif();
                            service.checkStateTask();
                        }
                        break;
                    case Conss.MSG_PLAY:
                        // When already playing, the player is not prepared again. Either way the
                        // toast flag resets and any screen watch stops.
                        if (!service.isPlaying) {
                            service.startPlay();
                            service.sendNotif();
                            service.callAsynchronousTask();
                        }
                        service.isShowedToast = false;
                        service.shutThreadPoolExec();
                        break;
                    case Conss.MSG_EXIT:
                        // Stops the screen watch before the service stops; onDestroy then releases
                        // the player and removes the pending poll.
                        service.shutThreadPoolExec();
                        service.stopSelf();
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        }
    }

    private void callAsynchronousTask() {
        // Polling ends here, because a paused or stopped service never schedules the next metadata
        // read.
        if (!isPlaying) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // wait at least 2 s after the last metadata request
                long delayTime = 0;
                if ((System.currentTimeMillis() - timepost) < 2000)
                    delayTime = 2000;
                // Drops any pending run as it posts, so overlapping calls never queue more than one
                // metadata poll.
                synchronized (timerHandler) {
                    timerHandler.removeCallbacks(myRun);
                    timerHandler.postDelayed(myRun, delayTime);
                }
            }
        }).start();
    }

    private void checkStateTask(){
        setInteractStateTrue();
        final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A new single-thread executor is created on each call, after the previous one is shut down.
        // It checks the screen every second, starting immediately, and shuts itself down the first
        // time the screen is not interactive.
        shutThreadPoolExec();
        scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
        // isInteractive exists from API 20; older versions use isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            scheduledThreadPoolExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
                public void run() {
                    // Written on the executor thread and read on the main thread by sendNotif.
                    isInteractState = powerManager != null && powerManager.isInteractive();
                    Log.d(TAG, "checkStateTask isInteract?"+isInteractState);
                    if (!isInteractState) {
                        scheduledThreadPoolExecutor.shutdown();
                        Log.d(TAG, "shoutCheckState");

                    }
                }
            }, 0, 1, TimeUnit.SECONDS);
        } else {
            scheduledThreadPoolExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    isInteractState = powerManager != null && powerManager.isScreenOn();
                    if (!isInteractState) {
                        scheduledThreadPoolExecutor.shutdown();
                    }
                }
            }, 0, 1, TimeUnit.SECONDS);
        }
    }


    /**
     * Sends only to the play screen slot; other clients learn the play state through the error or
     * stop messages.
     */
    private void sendMessageToListIsPlay() {
        int isplay = isPlaying ? 1 : 0;
        if (mClientsArray[Conss.ACT_PLAY] != null) {
            sendMessageIsPlayToPlay(isplay);
        }
    }

    private void startPlay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later, playback starts only if focus is granted. Otherwise isPlaying
            // is false. Before API 26, the request result is ignored.
            int res = mAudioManager.requestAudioFocus(mAudioFocus);
            if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mExoPlayer.prepare(source);
                mExoPlayer.setPlayWhenReady(true);
                isPlaying = true;
            } else {
                isPlaying = false;
            }


        } else {
            // Before API 26 the listener-based request is used and playback starts whatever the
            // result.
            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            mExoPlayer.prepare(source);
            mExoPlayer.setPlayWhenReady(true);
            isPlaying = true;

        }
    }

    /**
     * Sets both the icon and the click action, so a button always matches the intent it fires.
     */
    private void setImageAndIntentRemote(int btn, int draw, PendingIntent pendingIntent) {
        remote.setImageViewResource(btn, draw);
        remote.setOnClickPendingIntent(btn, pendingIntent);
    }

    /**
     * Changes the play button and reposts at once. It needs sendNotif to have run first, so that
     * remote, builder and notificationManager exist.
     */
    private void setIARBuild(int draw, PendingIntent pendingIntent) {
        setImageAndIntentRemote(R.id.notif_playbtn, draw, pendingIntent);
        notifyManager();
    }

    /**
     * Uses the same id as startForeground, so the foreground notification is replaced rather than
     * duplicated.
     */
    private void notifyManager() {
        builder.setContent(remote);
        notificationManager.notify(Conss.SERVICE_ID, builder.build());

    }

    private void remoteSetText(String s) {
        remote.setTextViewText(R.id.notif_textView, s);
    }

    /**
     * Reports the error and resets the button but leaves the service running, while the
     * player-error and getMetas paths call stopSelf.
     */
    private void ifStreamError() {
        Toast.makeText(getApplicationContext(), R.string.player_cant_play_this, Toast.LENGTH_SHORT).show();
        sendMessIsError(Conss.MSG_ERROR_STREAM);
        setIARBuild(R.drawable.ic_play, playPIntent);
    }

    /**
     * Sends the bare message to the three named slots; a client in slot 3 is not told.
     */
    private void sendMessIsError(int mess) {
        if (mClientsArray[Conss.ACT_PLAY] != null) {
            sendMessageIsError(mClientsArray[Conss.ACT_PLAY], mess, Conss.ACT_PLAY);
        }
        if (mClientsArray[Conss.ACT_ADD] != null) {
            sendMessageIsError(mClientsArray[Conss.ACT_ADD], mess, Conss.ACT_ADD);
        }
        if (mClientsArray[Conss.ACT_MAIN] != null) {
            sendMessageIsError(mClientsArray[Conss.ACT_MAIN], mess, Conss.ACT_MAIN);
        }
    }

    /**
     * Slots 1 and 2 also get the station name. Slot 1 gets the play state only for MSG_ERROR_NET,
     * meaning no network.
     */
    private void sendMessIsError(int mess, int isplay) {
        if (mClientsArray[Conss.ACT_PLAY] != null) {
            sendMessageIsErrorAndStName(mClientsArray[Conss.ACT_PLAY], mess, Conss.ACT_PLAY);
            if (mess == Conss.MSG_ERROR_NET) {
                sendMessageIsPlayToPlay(isplay);
            }
        }
        if (mClientsArray[Conss.ACT_ADD] != null) {
            sendMessageIsErrorAndStName(mClientsArray[Conss.ACT_ADD], mess, Conss.ACT_ADD);
        }
        if (mClientsArray[Conss.ACT_MAIN] != null) {
            sendMessageIsError(mClientsArray[Conss.ACT_MAIN], mess, Conss.ACT_MAIN);
        }
    }

    /**
     * A failed send drops that client slot, so later broadcasts skip a dead client.
     */
    private void sendMessageIsError(Messenger messenger, int mess, int index) {
        try {
            messenger.send(Message.obtain(null, mess));
        } catch (RemoteException e) {
            mClientsArray[index] = null;
        }

    }

    /**
     * If the error message fails, the station name is not sent and the slot is cleared.
     */
    private void sendMessageIsErrorAndStName(Messenger messenger, int mess, int index) {
        try {
            messenger.send(Message.obtain(null, mess));
            messenger.send(Message.obtain(null, Conss.MSG_ST_NAME, nameOfStat));
        } catch (RemoteException e) {
            mClientsArray[index] = null;
        }

    }


    /**
     * Callers must check that the ACT_PLAY slot is non-null; arg1 is 1 while playing and 0
     * otherwise.
     */
    private void sendMessageIsPlayToPlay(int isplay) {
        try {
            mClientsArray[Conss.ACT_PLAY].send(Message.obtain(null, Conss.MSG_IS_PLAYING, isplay, 0));
        } catch (RemoteException e) {
            mClientsArray[Conss.ACT_PLAY] = null;
        }

    }

    /**
     * Sends the title, station name and station id in that order; a failure drops the play client
     * and the rest are not sent.
     */
    private void sendMessageNotErrToPlay() {
        if (mClientsArray[Conss.ACT_PLAY] != null) {
            Messenger m = mClientsArray[Conss.ACT_PLAY];
            try {
                m.send(Message.obtain(null, Conss.MSG_SET_VALUE, meta));
                m.send(Message.obtain(null, Conss.MSG_ST_NAME, nameOfStat));
                m.send(Message.obtain(null, Conss.MSG_STATION, id));
            } catch (RemoteException e) {
                mClientsArray[Conss.ACT_PLAY] = null;
            }
        }
    }

    private void setInteractStateTrue() {
        isInteractState = true;
    }

    /**
     * Shutting down lets a running check finish but starts no further ones, and the isShutdown
     * test skips an executor that is already stopped.
     */
    private void shutThreadPoolExec() {
        if (scheduledThreadPoolExecutor != null && !scheduledThreadPoolExecutor.isShutdown())

            scheduledThreadPoolExecutor.shutdown();

    }
}
