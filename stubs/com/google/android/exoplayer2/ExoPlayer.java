/*
 * Stand-in for ExoPlayer 2.5's player, which no registry here serves. It has no sound output but
 * does the player's network work through okhttp: prepare opens the source's address on a thread of
 * its own and reads and discards the stream until stop or release. Listeners hear, on the thread
 * that created the player, BUFFERING then READY when the first bytes are audio that ExoPlayer 2.5's
 * default extractors take (MP3, with or without an ID3 tag first; AAC in ADTS; Ogg), ENDED at the
 * stream's end, and onPlayerError for a failed connection, an HTTP error status, a stream that
 * starts with anything else (a web page, say) or a read error.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class ExoPlayer {
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private Loader loader;

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        stop();
        loader = new Loader((ExtractorMediaSource) mediaSource);
        loader.start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    /**
     * Closes the connection; nothing more is heard of it.
     */
    public void stop() {
        if (loader != null) {
            loader.cancel();
            loader = null;
        }
    }

    public void release() {
        stop();
        listeners.clear();
    }

    private class Loader extends Thread {
        private final ExtractorMediaSource source;
        private volatile Call call;

        Loader(ExtractorMediaSource source) {
            this.source = source;
        }

        void cancel() {
            interrupt();
            if (call != null) {
                call.cancel();
            }
        }

        @Override
        public void run() {
            try {
                call = source.dataSourceFactory.client.newCall(new Request.Builder()
                        .url(source.uri.toString())
                        .header("User-Agent", source.dataSourceFactory.userAgent).build());
            } catch (IllegalArgumentException e) {
                post(null, new ExoPlaybackException(e));
                return;
            }
            if (isInterrupted()) {
                return;
            }
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                InputStream stream = response.body().byteStream();
                if (!isAudio(new DataInputStream(stream))) {
                    throw new IOException("none of the default extractors takes this stream");
                }
                state(Player.STATE_BUFFERING);
                state(Player.STATE_READY);
                byte[] buffer = new byte[4096];
                while (stream.read(buffer) != -1) {
                    // no sound output: the bytes are read and dropped
                }
                state(Player.STATE_ENDED);
            } catch (IOException e) {
                post(null, new ExoPlaybackException(e));
            }
        }

        /**
         * Whether the stream starts, after an ID3 tag if one is there, with an MPEG audio frame
         * header, an ADTS header or an Ogg page; a stream that ends first is none of them.
         */
        private boolean isAudio(DataInputStream in) throws IOException {
            byte[] head = new byte[4];
            in.readFully(head);
            if (head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
                // revision, flags and the tag's size in four 7-bit bytes; the tag is skipped
                byte[] rest = new byte[6];
                in.readFully(rest);
                in.readFully(new byte[(rest[2] & 0x7F) << 21 | (rest[3] & 0x7F) << 14
                        | (rest[4] & 0x7F) << 7 | rest[5] & 0x7F]);
                in.readFully(head);
            }
            int b1 = head[1] & 0xFF;
            int b2 = head[2] & 0xFF;
            boolean sync = (head[0] & 0xFF) == 0xFF && (b1 & 0xE0) == 0xE0;
            boolean adts = sync && (b1 & 0xF6) == 0xF0;
            // version and layer not reserved, bit rate neither free nor bad, sample rate not reserved
            boolean mpeg = sync && (b1 & 0x18) != 0x08 && (b1 & 0x06) != 0
                    && (b2 & 0xF0) != 0 && (b2 & 0xF0) != 0xF0 && (b2 & 0x0C) != 0x0C;
            return adts || mpeg || new String(head, "US-ASCII").equals("OggS");
        }

        private void state(int state) {
            post(state, null);
        }

        private void post(final Integer state, final ExoPlaybackException error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (loader != Loader.this) {
                        return;
                    }
                    for (Player.EventListener listener : listeners) {
                        if (error != null) {
                            listener.onPlayerError(error);
                        } else {
                            listener.onPlayerStateChanged(playWhenReady, state);
                        }
                    }
                }
            });
        }
    }
}
