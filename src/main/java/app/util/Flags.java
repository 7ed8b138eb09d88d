/*
 * Keeps one lazily created shared instance whose int field collects bits through addFlags, using
 * values such as flagOne and flagTwo.
 */
package app.util;

public class Flags {

    public static Flags instance;
    public static int flagOne = 1;
    public static int flagTwo = 2;

    public int flags = 0;

    public static Flags getInstance() {
        if (instance == null) {
            instance = new Flags();
        }
        return instance;
    }

    public void addFlags(int flag) {
        // Bitwise OR: adding 1 and then 2 gives 3, and adding a bit that is already set changes
        // nothing.
        this.flags |= flag;
    }
}
