package app.core;

import app.handlers.PriceInfo;
import app.handlers.SaleLine;

import java.util.ArrayList;

public final class ItemRegistry
{
    /** Registered product entries */
    public static final ArrayList<SaleLine> items = new ArrayList<>();

    /** Registered price entries */
    public static final ArrayList<PriceInfo> pending = new ArrayList<>();


    /**
     * Adds an item, numbering it if it has no number yet
     * @param infoItem item to add
     */
    public static void add(SaleLine infoItem)
    {
        /** An item with number 0 gets the highest number in use plus one */
        if (infoItem.lineId == 0)
        {
            int k = 1;

            if (items != null && !items.isEmpty())
            {
                int max = 0;
                for (SaleLine item : items)
                {
                    if (item.lineId > max)
                        max = item.lineId;
                }
                k = max + 1;
            }
            infoItem.lineId = k;
        }

        /** Insert the product data into the collection */
        items.add(infoItem);
    }

    /**
     * Method to clean items of the product register
     */
    public static void clear()
    {
        if (items != null)
            items.clear();

        /** Clear the pending items */
        if (pending != null)
            pending.clear();
    }
}
