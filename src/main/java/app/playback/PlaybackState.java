package app.playback;

public class PlaybackState {

    public int index;
    public int step;
    public boolean finished;

    public int count;
    public float listenProgress;
    public float compareProgress;

    public PlaybackState() {
        setIndex(0);
        this.finished = false;
    }

    public void advance() {
        setIndex(index + 1);
    }

    /**
     * Moving to any index restarts step and count at 0; finished and the progress values are kept.
     */
    public void setIndex(int index) {
        this.index = index;
        step = 0;
        count = 0;
    }
}
