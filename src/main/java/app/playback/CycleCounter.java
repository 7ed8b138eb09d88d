package app.playback;

public class CycleCounter {

    public int index;
    public boolean showingResult;

    public CycleCounter() {
        reset(0);
    }

    public void advance() {
        reset(index + 1);
    }

    /**
     * Final because the constructor calls it; every reset clears showingResult.
     */
    public final void reset(int index) {
        this.index = index;
        this.showingResult = false;
    }
}
