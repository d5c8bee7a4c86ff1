/*
 * Starts the application and checks that it is fully loaded into the main menu. It then pauses,
 * sends a key while paused and resumes, checking that the key waits until the resume and that the
 * same screen object stays shown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartJobTest {

  @Test
  public void loadsIntoTheMainMenuAndResumesTheSameScreenAfterAPause() throws Exception {
    Phone phone = Phone.start();
    assertEquals(100, phone.screen.loadProgress);
    assertSame(phone.screen, phone.current());
    short[][] slots = phone.slots();
    short[] items = {8, 22, 7, 6, 5, 4, 2};
    // Row 8 holds the item count, and rows 0 to 6 hold the menu items' string ids in order.
    assertEquals(items.length, slots[8][0]);
    for (int i = 0; i < items.length; i++) {
      assertEquals(phone.screen.getString(items[i]), items[i], slots[i][0]);
    }

    phone.midlet.pauseApp();
    Thread.sleep(100);
    phone.screen.keyPressed(Phone.RIGHT);
    phone.screen.keyReleased(Phone.RIGHT);
    // The sleeps give the screen's own thread time to act; after the resume the loop polls for up
    // to three seconds.
    Thread.sleep(600);
    assertEquals("a paused screen takes no key", 0, slots[14][0]);

    phone.midlet.startApp();
    long end = System.currentTimeMillis() + 3000;
    while (slots[14][0] == 0 && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
    assertEquals("the resumed screen takes the waiting key", 1, slots[14][0]);
    assertSame(phone.screen, phone.midlet.mainScreen);
    assertSame(phone.screen, phone.current());
  }
}
