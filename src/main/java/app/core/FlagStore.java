package app.core;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shared store of named boolean flags
 */
public final class FlagStore
{
    /** One shot instance */
    public static FlagStore instance = null;

    /** Flag collection */
    public final HashMap flags = new HashMap();

    /**
     * Enables the named flag, creating the shared instance if needed
     * @param name flag name
     * @return instance
     */
    public static FlagStore enable(String name)
    {
        if (instance == null) instance = new FlagStore();

        AtomicBoolean flag = new AtomicBoolean();
        flag.set(true);
        instance.flags.put(name, flag);

        return instance;
    }

    /**
     * Set a property flag
     * @param name property name
     * @param state value
     */
    public void setFlag(String name, boolean state)
    {
        AtomicBoolean atomicFlag = (AtomicBoolean)flags.get(name);

        if (atomicFlag == null)
            this.flags.put(name, new AtomicBoolean(state));
        else {
            atomicFlag.set(state);
            this.flags.put(name, atomicFlag);
        }
    }

    /**
     * Getter for a property flag
     * @param name flag name
     * @return the flag state, false if the flag is unknown
     */
    public boolean getFlag(String name)
    {
        boolean state = flags.get(name)!=null && ((AtomicBoolean)flags.get(name)).get();
        return state;
    }
}
