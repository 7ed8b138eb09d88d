package app.playback;

/**
 * Defaults describe an idle, paused display with a placeholder time text.
 */
public class PlaybackDisplay {

    public boolean loaded = false;
    public boolean paused = true;
    public String timeText = "--:--/--:--";
    public int position = 0;
    public float progress = 0;
    public boolean finished = false;
}
