package app.core;

public final class Measurement
{
    public final float weight;

    public final String unit;

    public final String label;

    public Measurement(String label, float weight, String unit)
    {
        this.weight = weight;
        this.unit = unit;
        this.label = label;

    }
}
