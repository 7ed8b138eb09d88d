/*
 * Wraps one MediaPlayer that is prepared synchronously from a file-descriptor range or a path, and
 * reports playback progress to a PlayerListener. start registers a completion callback and queues
 * message 0 to PlayerHandler. PlayerHandler calls reportProgress and re-queues itself every 250 ms
 * while the player is playing. pause and stop remove pending message 0, so polling halts. On
 * completion, work is posted through the Handler made at construction: stop releases the
 * MediaPlayer, then the listener's onComplete runs. Once stopped, mediaPlayer is null, every
 * method becomes a no-op and the instance cannot play again.
 */
package app.audio.lesson;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class AudioPlayer {
    /**
     * Null after stop or after a failed constructor; each method checks it before use.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Built with new Handler() on the constructing thread, so that thread needs a Looper;
     * completion work is posted here instead of running inside the MediaPlayer callback.
     */
    public Handler handler;
    public PlayerHandler progressHandler;

    public interface PlayerListener {
        void onProgress(float fraction);
        void onProgress(int position, int duration);
        void onComplete();
    }

    public PlayerListener listener;

    public static class PlayerHandler extends Handler {
        /**
         * Held weakly, so queued messages do not keep the player reachable; a collected player
         * makes handleMessage return at once.
         */
        public final WeakReference<AudioPlayer> playerRef;

        public PlayerHandler(AudioPlayer player) {
            playerRef = new WeakReference<AudioPlayer>(player);
        }

        @Override
        public void handleMessage(Message message) {
            AudioPlayer player = playerRef.get();
            if (player == null)
                return;
            if (message.what == 0) {
                player.reportProgress();
                if (player.isPlaying()) {
                    // Re-queues only while playing, so after a pause or completion the loop ends
                    // after one last report; start and resume begin a new loop by sending message
                    // 0.
                    sendMessageDelayed(obtainMessage(0), 250 /* millis */);
                }
            }
        }
    }

    // Initialize and return a player if the playback is successful.
    // On error, return null.
    public static AudioPlayer create(FileDescriptor fd, long offset, long length, PlayerListener listener) {
        // If start returns false, the prepared player is stopped and released before null is
        // returned; any exception from the constructor, such as IOException from prepare, also
        // yields null.
        try {
            AudioPlayer mp = new AudioPlayer(fd, offset, length, listener);
            if (mp.start()) {
                return mp;
            }
            mp.stop();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Same as the descriptor variant, but the source is a path given to setDataSource.
     */
    public static AudioPlayer create(String path, PlayerListener listener) {
        try {
            AudioPlayer mp = new AudioPlayer(path, listener);
            if (mp.start()) {
                return mp;
            }
            mp.stop();
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * prepare() is synchronous, so this blocks until the data is ready. On IOException the player
     * is released, every field cleared and the exception rethrown.
     */
    public AudioPlayer(FileDescriptor fd, long offset, long length, PlayerListener listener)
            throws IOException {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(fd, offset, length);
            mediaPlayer.prepare();

            handler = new Handler();
            progressHandler = new PlayerHandler(this);
            this.listener = listener;

        } catch (IOException e) {
            mediaPlayer.release();
            mediaPlayer = null;
            handler = null;
            progressHandler = null;
            this.listener = null;
            throw e;
        }
    }

    /**
     * Path counterpart of the constructor above, with the same release-and-rethrow on IOException.
     */
    public AudioPlayer(String path, PlayerListener listener)
            throws IOException {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();

            handler = new Handler();
            progressHandler = new PlayerHandler(this);
            this.listener = listener;

        } catch (IOException e) {
            mediaPlayer.release();
            mediaPlayer = null;
            handler = null;
            progressHandler = null;
            this.listener = null;
            throw e;
        }
    }

    /**
     * Null-tolerant shortcut for stop, which releases the MediaPlayer.
     */
    public static void release(AudioPlayer mp) {
        if (mp != null) {
            mp.stop();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public final void pauseInternal(boolean notify) {
        // Pending progress messages are removed before pausing, so no report is queued while
        // paused.
        if (mediaPlayer != null && progressHandler != null) {
            progressHandler.removeMessages(0);
            mediaPlayer.pause();
        }
    }

    public void pause() {
        pauseInternal(true);
    }

    public boolean start() {
        if (mediaPlayer != null && handler != null) {
            // Registered anew on each start and replaces any earlier completion listener.
            mediaPlayer.setOnCompletionListener(
                    new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // The callback only posts; stop and onComplete run later on the
                            // handler's thread, so the listener sees isPlaying as false.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    stop();
                                    if (listener != null) {
                                        listener.onComplete();
                                    }
                                }
                            });
                        }
                    });

            // Queued before playback begins; the first report is handled once this thread's queue
            // runs.
            progressHandler.sendEmptyMessage(0);
            mediaPlayer.start();
            return true;
        }
        return false;
    }

    public void resume() {
        resumeInternal();
    }

    public final void resumeInternal() {
        // Does nothing once stopped or while already playing, so repeated calls do not start a
        // second polling loop.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            progressHandler.sendEmptyMessage(0);
            mediaPlayer.start();
        }
    }

    public void stop() {
        stopInternal();
    }

    public final void stopInternal() {
        if (mediaPlayer != null) {
            // Polling is cancelled first so handleMessage never queries a released player; nulling
            // the field makes later stop calls no-ops.
            progressHandler.removeMessages(0);
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * With no player it reports 0 through the fraction overload; otherwise it passes position and
     * duration in milliseconds, as MediaPlayer returns them.
     */
    public final void reportProgress() {
        if (mediaPlayer == null) {
            if (listener != null) {
                listener.onProgress(0);
            }
        } else {
            int duration = mediaPlayer.getDuration();
            int position = mediaPlayer.getCurrentPosition();
            if (listener != null) {
                listener.onProgress(position, duration);
            }
        }
    }
}
