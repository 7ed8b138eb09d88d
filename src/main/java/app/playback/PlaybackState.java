package app.playback;

public class PlaybackState {

    public int index;
    public int step;
    public boolean active;

    public int count;
    public float startTime;
    public float endTime;

    public PlaybackState() {
        setIndex(0);
        this.active = false;
    }

    public void advance() {
        setIndex(index + 1);
    }

    /**
     * Moving to any index restarts step and count at 0; active and the times are kept.
     */
    public void setIndex(int index) {
        this.index = index;
        step = 0;
        count = 0;
    }
}
