package unnamed;

/**
 * Base for list entries. ItemList draws text as the entry's title row.
 */
public abstract class Item {

  // item caption
  public String text;

}
