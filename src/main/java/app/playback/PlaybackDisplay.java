package app.playback;

/**
 * Defaults describe an idle, ready display with a placeholder time text.
 */
public class PlaybackDisplay {

    public boolean playing = false;
    public boolean ready = true;
    public String timeText = "--:--/--:--";
    public int position = 0;
    public float progress = 0;
    public boolean looping = false;
}
