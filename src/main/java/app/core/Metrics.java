package app.core;

public final class Metrics
{
    public Integer count;

    public double x;

    public double y;

    public double width;

    public double height;
}
