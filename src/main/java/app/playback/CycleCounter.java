package app.playback;

public class CycleCounter {

    public int count;
    public boolean wrapped;

    public CycleCounter() {
        reset(0);
    }

    public void advance() {
        reset(count + 1);
    }

    /**
     * Final because the constructor calls it; every reset clears wrapped.
     */
    public final void reset(int count) {
        this.count = count;
        this.wrapped = false;
    }
}
