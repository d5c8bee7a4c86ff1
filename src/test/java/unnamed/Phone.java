package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import ru.belnotra.logbook.Logbook;

/**
 * Test helper: starts the real Logbook MIDlet in MicroEmulator's headless mode inside the test JVM
 * and presses its keys. Each test JVM keeps MicroEmulator's file record stores in a fresh home
 * folder, so a second start finds what the first one saved.
 */
public final class Phone {
  public static final int UP = -1;
  public static final int DOWN = -2;
  public static final int LEFT = -3;
  public static final int RIGHT = -4;
  public static final int FIRE = -5;
  public static final int BACK = -6;
  public static final int MENU = -7;

  private static File jad;

  public final Logbook midlet;
  public final GameScreen screen;

  private Phone(Logbook midlet) {
    this.midlet = midlet;
    this.screen = midlet.mainScreen;
  }

  public static Phone start() throws Exception {
    if (jad == null) {
      File home = File.createTempFile("logbook-home", "");
      home.delete();
      home.mkdirs();
      System.setProperty("user.home", home.getPath());
      System.setProperty("microedition.locale", "ru-RU");
      // The descriptor the phone would read: the manifest's attributes.
      jad = new File(home, "Logbook.jad");
      FileWriter out = new FileWriter(jad);
      out.write("MIDlet-1: Logbook,,ru.belnotra.logbook.Logbook\nMIDlet-Name: Logbook\nMIDlet-Vendor: Belnotra\n"
          + "MIDlet-Version: " + System.getProperty("logbook.version") + "\n");
      out.close();
    }
    Object before = Logbook.midlet;
    Headless.main(new String[] {"--rms", "file", "--device", "org/microemu/device/large/device.xml",
        "--appclassloader", "system", "ru.belnotra.logbook.Logbook", "--propertiesjad", jad.getPath()});
    long end = System.currentTimeMillis() + 20000;
    while (Logbook.midlet == before || ((Logbook) Logbook.midlet).mainScreen == null
        || ((Logbook) Logbook.midlet).mainScreen.loadProgress < 100) {
      check(end);
    }
    Phone phone = new Phone((Logbook) Logbook.midlet);
    while (phone.state() != 1 || phone.current() != phone.screen) {
      check(end);
    }
    Thread.sleep(100);
    return phone;
  }

  private static void check(long end) throws InterruptedException {
    if (System.currentTimeMillis() > end) {
      throw new IllegalStateException("the MIDlet did not get there in time");
    }
    Thread.sleep(20);
  }

  /** Presses and releases a key once the game loop has taken the press in. */
  public void press(int key) throws Exception {
    screen.keyPressed(key);
    long end = System.currentTimeMillis() + 5000;
    // In the editor (state 6) a digit arrives as lastChar, which insertChar clears.
    while (num("pressedMask") != 0 || (state() == 6 && num("lastChar") != 0)) {
      check(end);
    }
    screen.keyReleased(key);
    Thread.sleep(60);
    while (((Boolean) field("scrollingLeft")).booleanValue() || ((Boolean) field("scrollingRight")).booleanValue()) {
      check(end);
    }
    Thread.sleep(60);
  }

  public void press(int key, int times) throws Exception {
    for (int i = 0; i < times; i++) {
      press(key);
    }
  }

  /** Types digits in the value editor; the comma comes from the editor's menu. */
  public void type(String text) throws Exception {
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == ',') {
        press(MENU);
        press(FIRE);
      } else {
        press(text.charAt(i));
      }
    }
  }

  /** Opens the editor on the current cell, types the text and confirms it. */
  public void enter(String text) throws Exception {
    press(FIRE);
    type(text);
    press(FIRE);
  }

  /** Replaces the time in the diary's time column (col 6) with hh:mm. */
  public void enterTime(String time) throws Exception {
    press(FIRE);
    // The editor starts with the stored or current time, cursor at the end: delete the minutes,
    // step over the colon, delete the hours, then type the new ones.
    for (int i = 0; i < 4; i++) {
      if (i == 2) {
        press(LEFT);
      }
      press(MENU);
      press(FIRE);
    }
    type(time.substring(0, 2));
    press(RIGHT);
    type(time.substring(3));
    press(FIRE);
  }

  /** Chooses an item of the main menu: 0 Diary, 1 Report, 2 XE, 3 Base, 4 Settings, 5 Info, 6 Exit. */
  public void menu(int item) throws Exception {
    while (((short[][]) field("slotData"))[14][0] != item) {
      press(RIGHT);
    }
  }

  /** Exits through the main menu and waits until the host has dropped the destroyed MIDlet. */
  public void exit() throws Exception {
    while (num("selectedSlot") > 0 || state() != 1) {
      press(BACK);
    }
    menu(6);
    screen.keyPressed(FIRE);
    long end = System.currentTimeMillis() + 5000;
    while (MIDletBridge.getMIDletContext(midlet) != null) {
      check(end);
    }
  }

  public int state() throws Exception {
    return num("screenState");
  }

  public short[][] slots() throws Exception {
    return (short[][]) field("slotData");
  }

  public Displayable current() {
    return Display.getDisplay(midlet).getCurrent();
  }

  /** The screen as last drawn, one RGB value a pixel. */
  public int[] pixels() throws Exception {
    Field buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
    buffer.setAccessible(true);
    Image image = (Image) buffer.get(screen);
    int[] rgb = new int[240 * 320];
    image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
    return rgb;
  }

  public Object field(String name) throws Exception {
    Field field = GameScreen.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(screen);
  }

  private int num(String name) throws Exception {
    return ((Number) field(name)).intValue();
  }
}
