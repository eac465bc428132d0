/*
 * An immutable pair of resource ids for one bundled tone: both are set once in the constructor and
 * only read back through the getters.
 */
package unnamed;

/**
 * A bundled tone: the string resource of its title and the raw resource of its sound.
 */
public class RingtoneSource {
    private final int titleResId;
    private final int rawResId;

    public RingtoneSource(int titleResId, int rawResId) {
        this.titleResId = titleResId;
        this.rawResId = rawResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getRawResId() {
        return rawResId;
    }
}
