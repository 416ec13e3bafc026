package app.core;

/**
 * One entry of the home menu tree (MenuRepository.createDefaultMenu), with the fields Menu.xml
 * stores: its id, the id of its parent entry (0 at the top), its place among its siblings, a
 * language number, its caption and the name of its drawable icon.
 */
public final class ItemRow {
    public final Integer id;
    public final Integer masterId;
    public final Integer orderNr;
    public final Integer langNr;
    public final String explain;
    public final String imageResource;

    public ItemRow(Integer id, Integer masterId, Integer orderNr, Integer langNr, String explain, String imageResource) {
        this.id = id;
        this.masterId = masterId;
        this.orderNr = orderNr;
        this.langNr = langNr;
        this.explain = explain;
        this.imageResource = imageResource;
    }

    public final int getItemId() {
        return this.id;
    }
}
