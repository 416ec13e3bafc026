package app.core;

import androidx.activity.j_2;

import app.model.Payload;

/**
 * Represents a data pair
 */
public final class Pair
{
    public Object first = "";
    public Object second;

    public Pair(String header, Double value)
    {
        this.first = header;
        this.second = value;
    }
    public Pair(Payload payment)
    {
        j_2.r(payment);
        this.first = payment;
    }

}
