package app.core;

/**
 * Immutable key and value pair
 */
public final class KeyValue
{
    public final String key;

    public final String value;

    public KeyValue(String key, String value)
    {
        this.key = key;
        this.value = value;
    }
}
