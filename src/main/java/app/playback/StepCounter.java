package app.playback;

public class StepCounter {

    public int selected;
    public int index;

    public boolean finished;

    public boolean checked;

    public boolean correct;

    public StepCounter() {
        reset(0);
    }

    public void advance() {
        reset(index + 1);
    }

    /**
     * Final because the constructor calls it. selected starts at -1, and all flags clear.
     */
    public final void reset(int index) {
        this.index = index;
        selected = -1;
        checked = false;
        correct = false;
        finished = false;
    }
}
