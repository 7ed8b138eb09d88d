package app.playback;

public class StepCounter {

    public int step;
    public int index;

    public boolean paused;

    public boolean completed;

    public boolean skipped;

    public StepCounter() {
        reset(0);
    }

    public void advance() {
        reset(index + 1);
    }

    /**
     * Final because the constructor calls it. step starts at -1, and all flags clear.
     */
    public final void reset(int index) {
        this.index = index;
        step = -1;
        completed = false;
        skipped = false;
        paused = false;
    }
}
