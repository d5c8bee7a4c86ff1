/*
 * Lays out a vertical, scrollable list of choice groups, sliders and text blocks inside a view
 * rectangle and draws it with a BitmapFont, optionally with a highlighted cursor row. Items are
 * split into selectable rows: one per choice option, one per slider and one per text line, while
 * titles are extra rows that cannot be selected. paint resets its counters and asks each item's
 * paint helper to draw rows until one reports that the view is full. moveNext and movePrevious
 * then use the counts left by that paint to decide when to scroll. The slider and choice actions
 * find the item that owns the selected row by walking the items in order.
 */
package unnamed;

import java.util.Vector;

public final class ItemList {

  /**
   * View rectangle set by setBounds; rows are laid out from viewY downward and stop before viewY +
   * viewHeight, and the scroll bar sits at viewX + viewWidth.
   */
  private int viewX;
  private int viewY;
  private int viewWidth;
  private int viewHeight;
  /**
   * Vertical pen position during paint, advanced by each paint helper as it draws.
   */
  private int drawY;
  /**
   * Number of rows hidden above the view; a row is drawn only once the running rowCount has
   * reached it.
   */
  private int scrollOffset;
  /**
   * Index of the selected row, counted over selectable rows only, so titles never take an index.
   */
  private int selected;
  /**
   * When false no row is highlighted, and moveNext/movePrevious scroll the view instead of moving
   * a selection.
   */
  public boolean cursorEnabled;
  
  // count drawn rows and items
  private int rowCount = 0;
  /**
   * During paint, itemIndex counts selectable rows from the top of the list while rowCount also
   * counts title rows; both include rows hidden above scrollOffset. The moves read the itemIndex
   * left by the last paint, so it is 0 until the list has been painted once.
   */
  private int itemIndex = 0;
  /**
   * Total selectable rows, recomputed by countRows after each add; it bounds selected in moveNext.
   */
  private int totalRows;
  public Vector items = new Vector();
  /**
   * Font of the last paint call; the paint helpers and drawCursor read it instead of taking a
   * parameter.
   */
  public BitmapFont font;

  /**
   * Starts with a 128 by 128 view at the origin, scrolled to the top, with the cursor off.
   */
  public ItemList(String text) {
    // default vars setup
    setBounds(0, 0, 128, 128);
    scrollOffset = 0;
    selected = 0;
    totalRows = 0;
    cursorEnabled = false;
  }

  // add an item to the list
  public final int addItem(Item item) throws IllegalStateException, NullPointerException {
    if (item == null) {
      new NullPointerException();
    } else if (!(item instanceof Item)) {
      new IllegalStateException();
    } else {
      // Items are kept in insertion order, which is also display order and the order the row walks
      // use.
      items.addElement(item);
      items.trimToSize();
      // check total rows count
      totalRows = countRows();
    }
    return items.size()-1;
  }
  
  // add a text block to the list
  public final int addText(String text) throws NullPointerException {
    if (text == null) {
      new NullPointerException();
    } else {
      items.addElement(new TextBlock(null, text));
      items.trimToSize();
      // check total rows count
      totalRows = countRows();
    }
    return items.size() - 1;
  }
  
  // get item count
  public final int getItemCount() {
    return items.size();
  }
  
  // select next element
  public final boolean moveNext() {
    boolean restarted;
    if (cursorEnabled) {
      // Same figure paint passes to the scroll bar as the visible row count: rows reached by the
      // last paint minus the hidden ones.
      int rowsLeft = itemIndex - scrollOffset;
      if (selected + 1 < totalRows) {
        selected++;
        restarted = false;
        // check if paging moved
        if ((itemIndex > 0) && ((scrollOffset + rowsLeft / 3) < selected) && (itemIndex < totalRows)) {
          scrollOffset++;
        }
      } else {
        // Past the last row the selection wraps to the top, and true reports the wrap.
        selected = 0;
        scrollOffset = 0;
        restarted = true;
      }
    } else {
      // Without a cursor the view scrolls while the last paint did not reach the final row, then
      // jumps back to the top.
      if (itemIndex < totalRows) {
        scrollOffset++;
        restarted = false;
      } else {
        scrollOffset = 0;
        restarted = true;
      }
    }
    return restarted;
  }
  
  // select previous element
  public final boolean movePrevious() {
    boolean restarted;
    if (cursorEnabled) {
      int rowsLeft = itemIndex - scrollOffset;
      // Unlike moveNext there is no wrap: at row 0 the selection stays put and true is returned.
      if (selected - 1 > -1) {
        selected--;
        restarted = false;
        // check if paging moved
        if ((itemIndex > 0) && ((scrollOffset + rowsLeft / 3) > selected) && (scrollOffset > 0)) {
          scrollOffset--;
        }
      } else {
        restarted = true;
      }
    } else {
      // Without a cursor, scrolls up one row at a time and returns true once already at the top.
      if (scrollOffset > 0) {
        scrollOffset--;
        restarted = false;
      } else {
        restarted = true;
      }
    }
    return restarted;
  }
  
  // decrease the value of the selected slider
  public final void decreaseSlider() {
    if (!cursorEnabled) { return; }
    // index tracks the first selectable row of each item: choice groups take count rows, sliders
    // one and text blocks lineCount, the same model countRows uses.
    int index = 0;
    for (int i = 0; i < items.size(); i++) {
      if (items.elementAt(i) instanceof ChoiceGroup) {
        ChoiceGroup choice = (ChoiceGroup) items.elementAt(i);
        // A selected choice option is not a slider, so nothing changes.
        if (selected >= index && selected < index + choice.count) {
          return;
        } else {
          index += choice.count;
        }
      } else if (items.elementAt(i) instanceof ItemSlot) {
        if (selected == index) {
          ItemSlot slider = (ItemSlot) items.elementAt(i);
          // value never drops below min.
          if ((slider.value - 1) >= slider.min) {
            slider.value--;
            return;
          } else {
            return;
          }
        } else {
          index++;
        }
      } else if (items.elementAt(i) instanceof TextBlock) {
        // Each text line is a selectable row too.
        index += ((TextBlock) items.elementAt(i)).lineCount;
      }
    }
  }
  
  // increase the value of the selected slider
  public final void increaseSlider() {
    if (!cursorEnabled) { return; }
    // Same row walk as decreaseSlider, raising the value instead.
    int index = 0;
    for (int i = 0; i < items.size(); i++) {
      if (items.elementAt(i) instanceof ChoiceGroup) {
        ChoiceGroup choice = (ChoiceGroup) items.elementAt(i);
        if (selected >= index && selected < index + choice.count) {
          return;
        } else {
          index += choice.count;
        }
      } else if (items.elementAt(i) instanceof ItemSlot) {
        if (selected == index) {
          ItemSlot slider = (ItemSlot) items.elementAt(i);
          // value never rises above max.
          if ((slider.value + 1) <= slider.max) {
            slider.value++;
            return;
          } else {
            return;
          }
        } else {
          index++;
        }
      } else if (items.elementAt(i) instanceof TextBlock) {
        index += ((TextBlock) items.elementAt(i)).lineCount;
      }
    }
  }
  
  // toggle the selected choice option
  public final void toggleChoice() {
    // Same row walk as the slider methods, but this one runs even when cursorEnabled is false.
    int index = 0;
    for (int i = 0; i < items.size(); i++) {
      if (items.elementAt(i) instanceof ChoiceGroup) {
        ChoiceGroup choice = (ChoiceGroup) items.elementAt(i);
        if (selected >= index && selected < index + choice.count) {
          // selected - index is the option's position in the group; e.g. a group whose rows start
          // at 4 with selected 6 toggles option 2.
          boolean state = choice.isSelected(selected - index);
          choice.setSelected(selected - index, !state);
          return;
        } else {
          index += choice.count;
        }
      } else if (items.elementAt(i) instanceof ItemSlot) {
        // A selected slider ignores the toggle.
        if (selected == index) {
          return;
        } else {
          index++;
        }
      } else if (items.elementAt(i) instanceof TextBlock) {
        index += ((TextBlock) items.elementAt(i)).lineCount;
      }
    }
  }

  // get an item from the list
  public final Item getItem(int num) throws IndexOutOfBoundsException {
    Item item = null;
    // check if num is in bounds
    if (num < 0 || num >= items.size()) {
      new IndexOutOfBoundsException("get");
    } else {
      item = (Item) items.elementAt(num);
    }
    return item;
  }

  // change the view bounds
  public final void setBounds(int x, int y, int width, int height) {
    viewX = x;
    viewY = y;
    viewWidth = width;
    viewHeight = height;
  }
  
  public final void clear() {
    items.removeAllElements();
    // Resetting the counters keeps selected and scrollOffset at the top of the now empty list.
    totalRows = 0;
    scrollOffset = 0;
    selected = 0;
  }

  // draw the list items
  public final void paint(BitmapFont font) throws NullPointerException {
    if (font == null) {
      new NullPointerException();
      return;
    }
    int headheight = font.lineHeight() + 1;
    // Stored so the paint helpers and drawCursor can reach it without a font argument.
    this.font = font;
    // Counters restart on every paint; the values left at the end are what moveNext and
    // movePrevious read.
    drawY = viewY;
    rowCount = 0;
    itemIndex = 0;
    // Each helper returns true once the view is full, which skips all remaining items.
    for (int j = 0; j < items.size(); j++) {
      Object obj = items.elementAt(j);
      if (obj instanceof ChoiceGroup) {
        if (paintChoice((ChoiceGroup) obj)) {
          break;
        }
      } else if (obj instanceof ItemSlot) {
        if (paintSlider((ItemSlot) obj)) {
          break;
        } 
      } else if (obj instanceof TextBlock) {
        if (paintText((TextBlock) obj)) {
          break;
        } 
      }
    }
    // The scroll bar starts half a row below the top and ends where the last row was drawn; it
    // gets the hidden row count, the total rows and the visible count.
    int scrollY = viewY + headheight / 2;
    int scrollHeight = drawY - scrollY;
    font.drawScrollBar(
        viewX + viewWidth, scrollY, scrollHeight, 
        scrollOffset, totalRows, (itemIndex - scrollOffset), 4);
  }

  /**
   * Draws the group title, then one row per option with a state symbol and its label, skipping
   * rows above scrollOffset; returns true when there is no room for more.
   */
  private boolean paintChoice(ChoiceGroup choice) {
    BitmapFont f = font;
    int indentX = f.charWidth(' ');
    int headheight = f.lineHeight() + 1;
    int textx = viewX + indentX;
    // Half a row of spacing precedes each item.
    drawY += headheight / 2;
    // end of viewport?
    if (drawY + headheight >= viewY + viewHeight) {
      return true;
    } else {
      // draw item title
      if (rowCount >= scrollOffset) {
        f.scale = 2;
        f.drawString(choice.text, textx, drawY, 1);
        drawY += headheight;
        // end of viewport?
        if (drawY + headheight > viewY + viewHeight) {
          return true;
        }
      }
      rowCount++;
      // options
      for (int k = 0; k < choice.count; k++) {
        int cursorWidth = 0;
        if (rowCount >= scrollOffset) {
          // drawCursor must run before itemIndex is advanced, since it compares this row's index
          // with selected; the cursor row is drawn at scale 1, other rows at 0.
          if (drawCursor(drawY - 1)) {
            f.scale = 1;
          } else {
            f.scale = 0;
          }
          // The symbol differs between selected and unselected options; drawSymbol returns its
          // width, which places the label after it.
          int symbol = choice.isSelected(k) ? 56 : 52;
          int cursorx = viewX + indentX;
          cursorWidth += f.drawSymbol(cursorx, drawY + headheight / 2, symbol, 0x9);
          textx = cursorx + cursorWidth + indentX;
          f.drawString(choice.getLabel(k), textx, drawY, 1);
          drawY += headheight;
          // end of viewport?
          if (drawY + headheight > viewY + viewHeight) {
            // The row just drawn is counted before stopping, so itemIndex includes the last
            // visible row.
            itemIndex++;
            return true;
          }
        }
        // Rows hidden above scrollOffset still advance both counters, so indices match positions
        // in the full list.
        rowCount++;
        itemIndex++;
      }
    }
    return false;
  }

  /**
   * Draws a title row, then a value row with the slider's value formatted by drawNumber. Extra
   * symbols appear around the value only on the cursor row.
   */
  private boolean paintSlider(ItemSlot slider) {
    BitmapFont f = font;
    int indentX = f.charWidth(' ');
    int headheight = f.lineHeight() + 1;
    int textx = viewX + indentX;
    drawY += headheight / 2;
    // end of viewport?
    if (drawY + headheight < viewY + viewHeight) {
      // draw item title
      if (rowCount >= scrollOffset) {
        f.scale = 2;
        f.drawString(slider.text, textx, drawY, 1);
        drawY += headheight;
        // end of viewport?
        if (drawY + headheight > viewY + viewHeight) {
          return true;
        } 
      }
      // The title counts as one row; the value row that follows is the slider's only selectable
      // row.
      rowCount++;
      // value row
      if (rowCount >= scrollOffset) {
        boolean cursor = drawCursor(drawY - 1);
        if (cursor) {
          f.scale = 1;
        } else {
          f.scale = 0;
        }
        // On the cursor row a leading symbol is drawn and its width shifts the number right;
        // drawNumber likewise returns the width it used.
        int arrowX = viewX + indentX + (cursor ? f.drawSymbol(viewX + indentX, drawY + headheight / 2, 0, 0x9) : 0);
        int numX = f.drawNumber(arrowX, drawY, slider.value, slider.divisor, 1);
        arrowX += numX;
        if (cursor) {
          // One pixel of space before the trailing cursor symbol.
          arrowX++;
          int narrowWidth = f.drawSymbol(arrowX, drawY + headheight / 2, 4, 0x9);
          arrowX += narrowWidth;
        }
        textx = arrowX + indentX;
        f.drawString(slider.label, textx, drawY, 1);
        drawY += headheight;
        // end of viewport?
        if (drawY + headheight > viewY + viewHeight) {
          // Counts the value row before stopping, as paintChoice does for options.
          itemIndex++;
          return true;
        }
      }
      rowCount++;
      itemIndex++;
    } else {
      return true;
    }
    return false;
  }
  
  /**
   * The header row appears only when block.text is non-null. Each line of body is one selectable
   * row.
   */
  private boolean paintText(TextBlock block) {
    BitmapFont f = font;
    int indentX = f.charWidth(' ');
    int headheight = f.lineHeight() + 1;
    // draw item text
    String text = block.body;
    int textx = viewX + indentX;
    drawY += headheight / 2;
    // end of viewport?
    if (drawY + headheight < viewY + viewHeight) {
      if (block.text != null) {
        // draw block header text
        if (rowCount >= scrollOffset) {
          f.scale = 2;
          f.drawString(block.text, textx, drawY, 1);
          drawY += headheight;
          // end of viewport?
          if (drawY + headheight > viewY + viewHeight) {
            return true;
          }
        }
        // Counted only when a header was drawn or hidden, so blocks without one add no title row.
        rowCount++;
      }
      // draw item strings
      for (int k = 0; k < block.lineCount; k++) {
        if (rowCount >= scrollOffset) {
          if (drawCursor(drawY - 1)) {
            f.scale = 1;
          } else {
            f.scale = 0;
          }
          // Each row draws only line k of the body, located by counting newlines in drawLines.
          drawLines(text, k, viewX + indentX, drawY, 1);
          drawY += headheight;
          // end of viewport?
          if (drawY + headheight > viewY + viewHeight) {
            itemIndex++;
            return true;
          }
        }
        rowCount++;
        itemIndex++;
      }
    } else {
      return true;
    }
    return false;
  }

  // draw selector cursor
  private boolean drawCursor(int y) {
    // Highlights the full view width less one pixel on each side, one row high, for the row being
    // drawn when it is the selected one; callers use the result to pick the font scale.
    boolean result = false;
    if (cursorEnabled && itemIndex == selected) {
      font.fillBackground(
        viewX + 1, 
        y, 
        viewWidth - 2, 
        font.lineHeight() + 1);
      result = true;
    }
    return result;
  }

  // count rows
  private int countRows() {
    // Titles are not counted. Example: a three-option group, a slider and a two-line text block
    // give 3 + 1 + 2 = 6.
    int count = 0;
    for (int i = 0; i < items.size(); i++) {
      Object obj = items.elementAt(i);
      if (obj instanceof ChoiceGroup) {
        ChoiceGroup choice = (ChoiceGroup) obj;
        count += choice.count;
      } else if (obj instanceof TextBlock) {
        TextBlock block = (TextBlock) obj;
        count += block.lineCount;
      } else {
        count++;
      }
    }
    return count;
  }

  // draw a string substring by newline number
  private void drawLines(String text, int index, int x, int y, int anchor) {
    // pos moves past index newlines, then endpos runs to the next newline or the end. Example:
    // "ab\ncd\nef" with index 1 gives pos 3 and endpos 5, drawing "cd"; an index past the last
    // line draws an empty substring.
    if (text != null) {
      // count pos and endpos
      int pos = 0;
      int endpos = 0;
      int linecount = 0;
      while (pos < text.length() && index != linecount) {
        if (text.charAt(pos) == '\n') {
          linecount++;
        }
        pos++;
      }
      endpos = pos;
      while (endpos < text.length() && text.charAt(endpos) != '\n') {
        endpos++;
      }
      // draw text substring
      font.drawSubstring(text, pos, endpos - pos, x, y, anchor);
    }
  }

}
