/*
 * Checks that choosing Exit destroys the MIDlet so that the emulator no longer holds a context for
 * it.
 */
package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitJobTest {

  @Test
  public void exitEndsTheMidlet() throws Exception {
    Phone phone = Phone.start();
    assertNotNull(MIDletBridge.getMIDletContext(phone.midlet));
    phone.exit();
    assertNull("the host has dropped the destroyed MIDlet", MIDletBridge.getMIDletContext(phone.midlet));
  }
}
