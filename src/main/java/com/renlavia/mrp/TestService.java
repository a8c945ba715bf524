/*
 * Tests a list of station stream URLs one after another through a single ExoPlayer and collects
 * the ones that fail. checkNets takes audio focus, builds the player and its listener, then
 * prepares the station at stationIndex. Reaching READY counts as a success: the player is stopped
 * and checkNext prepares the next station. A playback error first records the current station and
 * its district in errors, then also calls checkNext. Control therefore chains through the listener
 * callbacks, with stationIndex as shared state. After the last station the player is released and
 * focus is abandoned; results are only logged.
 */
package com.renlavia.mrp;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

class TestService implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Created in checkNets and used by checkNetsCore and the listener, so checkNetsCore must not
     * run before checkNets.
     */
    private ExoPlayer mExoPlayer;
    /**
     * Built with no looper argument, so it binds to the constructing thread's looper; each media
     * source delivers its events through it.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Gets one "station; district" entry per station that raised a player error, and is never
     * cleared.
     */
    private final List<String> errors = new ArrayList<>();
    /**
     * Index in stations of the stream under test; 0 on a new instance and advanced only by
     * checkNext.
     */
    private int stationIndex;

    public void checkNets(final Context context, final List<Station> stations) {
        // Get AudioManager and request Audio Focus
        AudioManager mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            // The focus result is not checked, and the run proceeds either way.
            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        TrackSelector trackSelector = new DefaultTrackSelector();
        LoadControl loadControl = new DefaultLoadControl();
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(
                new DefaultRenderersFactory(context.getApplicationContext()), trackSelector, loadControl);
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

                // READY means the stream loaded enough to play, so playback is stopped before the
                // next station is prepared; the log below runs for every state, including after
                // checkNext.
                if (playbackState == Player.STATE_READY) {
                    mExoPlayer.stop();
                    checkNext();
                }
                Log.e("Test", "playbackState = " + playbackState);
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // stationIndex still points at the failing station here, because checkNext
                // increments it only afterwards.
                Station st = stations.get(stationIndex);
                errors.add(st + "; " + st.getDistrict());
                Log.e("Test", "errors = " + errors);
                checkNext();
            }

            /**
             * Prepares the next station. Past the last one nothing is prepared, and the run ends:
             * the player is released and the audio focus given back.
             */
            private void checkNext() {
                // With 3 stations the index goes 0, 1, 2, preparing each in turn; the third result
                // moves it to 3, which ends the run.
                stationIndex++;
                if (stationIndex < stations.size()) {
                    checkNetsCore(context, Uri.parse(stations.get(stationIndex).getUrl()));
                } else {
                    // Once released, this player is not prepared again; a new checkNets call
                    // creates a fresh one.
                    mExoPlayer.release();
                    if (mAudioManager != null) {
                        mAudioManager.abandonAudioFocus(TestService.this);
                    }
                }
            }

            @Override
            public void onPositionDiscontinuity() {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }
        });
        // The first station is read without a size check, so stations must not be empty; later
        // stations are prepared by checkNext from the listener.
        String url = stations.get(stationIndex).getUrl();
        Uri radioUri = Uri.parse(url);

        checkNetsCore(context, radioUri);
    }

    private void checkNetsCore(Context context, Uri radioUri) {
        // Streams over a new OkHttpClient with a user agent built from the app and "mrp"; prepare
        // plus playWhenReady starts loading, so either a READY or an error callback follows.
        MediaSource audioSource = new ExtractorMediaSource(radioUri,
                new OkHttpDataSourceFactory(new OkHttpClient(), Util.getUserAgent(context, "mrp"), null),
                new DefaultExtractorsFactory(), mainHandler, null);
        mExoPlayer.prepare(audioSource);
        mExoPlayer.setPlayWhenReady(true);
    }

    /**
     * Focus changes are ignored, and the check keeps running regardless.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

    }
}
