/*
 * Drives the whole user interface of the program as one full-screen GameCanvas. A thread started
 * by startGame runs a loop of about 20 ms that ticks key timers, lets the handler chosen by
 * screenState read and clear the key mask written by keyPressed, and redraws a 240 by 320 area,
 * centred by offsetX, through the shared BitmapFont. Navigation uses a stack of screen states plus
 * three slots stacked down the screen, each described by one column of slotData. Slot 0 is the
 * main carousel, and updateSlotChoices rebuilds the slots below whenever the item above them
 * changes. Tables, menus, the text editor, the calendar and popups all share the layout arrays,
 * menuItems and helpBox held here, and the draw methods record where the next view opens.
 * loadAssets has to finish before startGame, because rendering and the table layouts call
 * fontRenderer.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;

import ru.belnotra.logbook.Logbook;

/**
 * Two threads touch this object: it is the Runnable of gameThread, while keyPressed, keyReleased
 * and commandAction arrive on the platform's event thread and leave flags that the game thread
 * picks up on its next frame.
 */
public final class GameScreen extends GameCanvas implements Runnable, CommandListener {

    /**
     * Read once in the constructor after full-screen mode is on, and used only to derive offsetX.
     */
    private int screenWidth;
    // Horizontal offset that centres the 240 px layout on wider screens.
    private int offsetX;
    /**
     * Set by requestRepaint from any handler and cleared by render, so run skips drawing on frames
     * where nothing asked for it.
     */
    private boolean redraw = false;

    // Frame time tracking
    private long frameTime = 0;
    /**
     * Pause for the current frame, computed in run from frameTime and never below 5 ms.
     */
    private int sleepMillis;

    /**
     * Raised in steps of 5 while loadAssets runs and set to 100 at its end; a step whose image
     * fails to load is not counted, but the final value is 100 either way.
     */
    public int loadProgress = 0;

    // Keyboard bindings
    private int keyLeft;
    private int keyRight;
    private int keyUp;
    private int keyDown;
    private int keyFire;
    /**
     * keyAltA maps to mask 512 and keyAltB to mask 32 in keyPressed; both are fixed in initScreen.
     */
    private int keyAltA;
    private int keyAltB;
    /**
     * Each soft key has two code fields, and in keyPressed the star key joins the left soft key
     * (mask 128) while the pound key joins the right one (mask 256).
     */
    private int keySoftLeftA;
    private int keySoftLeftB;
    private int keyStar;
    private int keySoftRightA;
    private int keySoftRightB;
    private int keyPound;

    // Input state
    private int pressedMask = 0;
    /**
     * Direction mask that key repeat copies back into pressedMask while a key stays down.
     * keyPressed sets it only for the four directions and sets it to 0 for every other key, so
     * only directions repeat. The pressedMask field above holds the single mask of the last press
     * until a handler clears it.
     */
    private int heldMask = 0;

    /**
     * True from keyPressed until keyReleased, or until isKeyPressed is called with a soft-key
     * mask; run repeats keys only while it is set.
     */
    private boolean keyHeld = false;
    /**
     * Raw key code, kept only while the editor (state 6) is open; insertChar turns it into a
     * character and resets it to 0.
     */
    private int lastChar;

    // Hold-timer handling
    private int[] holdTimers = new int[9];

    /**
     * Time of the last hold-timer tick; run ticks again once more than 50 ms have passed since
     * this value.
     */
    private long lastTick;

    /**
     * Selects the handler run calls each frame: 1 handleMainInput, 2 product, 3 menu, 4
     * calculator, 5 diary, 6 editor, 7 dialog, 8 settings, 9 report, 10 info, 11 calendar and 12
     * popup. Changed only through pushState and popState.
     */
    private int screenState;

    // Element 0 is the stack depth, the rest are saved screen states.
    private int[] stateStack = new int[5];

    /**
     * Cleared by suspend and set by wake; run blocks at the end of each frame while it is false.
     */
    private boolean wakePending;
    /**
     * Set by exitGame to end the run loop after the current frame; startGame clears it before
     * starting the thread.
     */
    private boolean quitRequested;

    /**
     * Obtained in initScreen; used to show the comment form and to switch back to this canvas.
     */
    private Display display;

    private Thread gameThread;
    // Calendar (diary + time + calendar data).
    public DiaryCalendar party = new DiaryCalendar(this);
    // Settings state.
    public TrialState settings = new TrialState(this);
    // Product base.
    public ProgressStore productBase = new ProgressStore(this);
    // XE calculator.
    public ScoreTable calculator = new ScoreTable(this);
    /**
     * One ItemList shared by the info text, the settings list and the message view.
     * configureInfoSlot and configureSettingsSlot refill it, and drawInfoText, drawMessageBox and
     * drawSettings all paint this same instance.
     */
    public ItemList helpBox;
    // Save store wrapper.
    private RecordStorage saveStore;
    // Main graphics context for drawing.
    public Graphics graphics;
    // Bitmap font renderer.
    public BitmapFont fontRenderer;
    /**
     * Created in loadAssets, given data by setUpGraph, and drawn by drawReport when the graph item
     * is chosen.
     */
    public GraphPanel graph;
    // Language/locale string.
    private StringBuffer locale;
    // App version string.
    private String appVersion;
    // Dynamic text list.
    public Vector strings;
    // List of text entries (help/about/etc).
    public Vector entries;
    // Input buffer for text editing; element 0 holds the length.
    private char[] inputBuffer;
    // Flags for editing mode.
    private boolean editing;
    /**
     * Flipped every 5 ticks by handleEditorInput, which makes the editor cursor blink.
     */
    private boolean cursorVisible;
    /**
     * True while the input holds a comma; maxInputIndex then allows one extra character, so the
     * comma does not use up a digit.
     */
    private boolean decimalMode;
    /**
     * Set while a diary time is edited; the cursor then skips ':' and deleteChar refuses to remove
     * it.
     */
    private boolean timeMode;
    // Cursor and input highlight state.
    private int cursorPos;
    /**
     * Screen box of the focused table cell. The table draw methods rewrite it each frame, and
     * drawTextEditor uses it as the editing box.
     */
    private int highlightX;
    private int highlightY;
    private int highlightW;
    private int highlightH;
    /**
     * Character limit set by setInputText; a requested limit of 30 or more is ignored and the
     * previous limit stays.
     */
    private int maxLength;
    /**
     * Mode 5 lets insertChar accept the comma and turns on decimalMode; the other mode used here
     * (2) accepts digits and maps '*' and '#' to fixed characters.
     */
    private int inputMode;
    // Command/text entry state.
    private TextField commentField;
    /**
     * A new Form and TextField are built each time a diary comment is edited; commentField is read
     * back once commandPending is set.
     */
    private Form commentForm;
    /**
     * A single instance is created in the constructor, and commandAction compares the incoming
     * command against it by identity.
     */
    private Command okCommand;
    /**
     * Written by commandAction on the event thread and consumed by handleDiaryInput on the game
     * thread, which copies commentField into the diary.
     */
    private boolean commandPending;
    /**
     * Calendar panel and cell sizes; prepareCalendar sets them from the anchor of the focused
     * slot.
     */
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    private int cellW;
    private int cellH;
    /**
     * Set when the calendar is confirmed; on its next frame handleMainInput applies the date
     * through selectDateSlot and clears the flag.
     */
    private boolean refreshNeeded;
    /**
     * Geometry and string id of the centred popup, filled by computePopupFor or computePopup and
     * drawn by drawPopup and drawPopupFrame.
     */
    private int popupX;
    private int popupY;
    private int popupW;
    private int popupH;
    private int popupTextId;
    /**
     * Slide direction of the focused carousel; startScroll sets exactly one of the two, and while
     * either is set updateScroll blocks all other main-screen input.
     */
    private boolean scrollingLeft;
    private boolean scrollingRight;
    /**
     * First visible row of the current table or report, also used to place the scroll bar thumb.
     * All tables share it, so each table set-up resets it.
     */
    private int scrollOffset;
    /**
     * Index of the focused slot, 0 to 2; selectPrev and selectNext keep it in that range.
     */
    private int selectedSlot;
    /**
     * String ids of the left, middle and right soft-key labels, -1 for none; drawFooter draws only
     * entries 0 and 2.
     */
    private short[] softKeyLabels;
    /**
     * Indexed [field][slot] for three slots. Fields 0 to 7 hold item string ids (field 0 is -1
     * when itemNames supplies the texts), 8 the item or row count, 9 the column count, 10 the
     * slide offset and 11 the parent slot's index at set-up time. Fields 12 and 13 hold the arrow
     * bounce offset and step, 14 the current item or row, 15 the current column, 16 and 17 the y
     * and x menu anchor, and 18 the slot type.
     */
    private short[][] slotData;
    /**
     * Symbol per item of slot 0, drawn at the top-left corner; configureSlot sets seven entries
     * for the main carousel.
     */
    private byte[] slotIcons;
    /**
     * Length-prefixed character rows (element 0 holds the length), used when slotData[0][slot] is
     * -1. Only one array is held, so the last slot configured with names decides what any
     * name-based carousel shows.
     */
    private char[][] itemNames;
    /**
     * Menu state. Entries 0 to 9 hold item string ids, 10 the item count, 12 the selected item and
     * 13 the owner type (0 when closed). Entries 14 and 15 hold width and height, 16 and 17 top
     * and left. In entry 18, bit 1 marks a chosen item that waits for its owner and bit 2 adds a
     * check-mark column.
     */
    private short[] menuItems;
    /**
     * Check mark per menu item; configureMenu clears all ten before filling a menu.
     */
    private boolean[] menuChecked;
    // Table layout arrays
    public short[] columnWidths;
    /**
     * Heights of up to six table rows; setRowLayout sets rows beyond the configured count to 0.
     */
    public short[] rowHeights;
    public short[] columnX;
    public short[] rowY;
    /**
     * Per-column value copied into fontRenderer.scale before drawing. Index 0 is the name line and
     * 1 upward are the value columns; highlighted cells get 1.
     */
    public int[] columnFlags;
    /**
     * 1 marks layout columns that sit on the lower half of each row. layoutCells starts the
     * remaining columns again from the left edge, on the upper half.
     */
    private short[] columnMerged;
    /**
     * Line drawn under each row by drawTableLines: 0 none, 1 single, 2 double.
     */
    private byte[] rowStyles;
    /**
     * Entry 0 holds the total width of marked columns, 1 the total row height, 2 the column count
     * and 3 the row count. Entry 4 is the frame style, 5 the number of marked columns, and 6 the
     * diary band (0 lower, 1 upper).
     */
    private int[] tableMeta;

    /**
     * Only appVersion is kept, for the about text; the three other strings are not used.
     */
    public GameScreen(String appVersion, String ignoredFirst, String ignoredSecond, String ignoredThird) {
        // Passing false keeps key events flowing to keyPressed and keyReleased; the input code
        // never polls getKeyStates.
        super(false);

        // Holds every message loaded from /ru_mess.xml; getString searches it by id.
        this.strings = new Vector(100);
        this.entries = new Vector();
        // Element 0 holds the length and characters start at index 1; insertChar never writes at
        // index 29 or above.
        this.inputBuffer = new char[30];
        this.editing = false;
        this.cursorVisible = true;
        this.decimalMode = false;
        this.timeMode = false;
        this.cursorPos = 0;
        this.highlightX = 0;
        this.highlightY = 0;
        this.highlightW = 0;
        this.highlightH = 0;

        this.okCommand = new Command("Ok", Command.BACK, 1);
        this.commandPending = false;
        this.refreshNeeded = false;

        this.scrollingLeft = false;
        this.scrollingRight = false;
        this.selectedSlot = 0;
        // -1 means no label; updateSoftKeys refills these on every handled frame.
        this.softKeyLabels = new short[]{-1, -1, -1};
        // 19 fields for each of 3 slots; the layout is described at slotData.
        this.slotData = new short[19][3];
        this.slotIcons = new byte[8];
        this.menuItems = new short[19];
        this.menuChecked = new boolean[10];

        this.columnWidths = new short[8];
        this.rowHeights = new short[6];
        this.columnX = new short[8];
        this.rowY = new short[6];
        this.columnFlags = new int[9];
        this.columnMerged = new short[8];
        this.rowStyles = new byte[6];
        this.tableMeta = new int[7];

        this.initScreen();
        // Taken after initScreen: switching to full-screen mode gives the canvas a new buffer.
        this.graphics = this.getGraphics();
        // Example: a 320 px wide screen gives offsetX (320 - 240) / 2 = 40, and a screen 240 px
        // wide or narrower gives 0.
        this.screenWidth = getWidth();
        this.offsetX = 0;
        if (this.screenWidth > 240) {
            this.offsetX = (this.screenWidth - 240) / 2;
        }

        // Keeps only the first two characters of the platform locale, so "ru-RU" becomes "ru"; the
        // comment form chooses its title by comparing against "ru".
        this.locale = new StringBuffer(System.getProperty("microedition.locale"));
        this.locale.delete(2, this.locale.length());

        this.appVersion = appVersion;
        // Init hold timers
        int i = 0;
        // -1 marks an idle timer: isHoldPending reports it as true, and consumeHold does not fire
        // on it.
        while (i < this.holdTimers.length) {
            this.holdTimers[i] = -1;
            i = i + 1;
        }
    }

    /**
     * Enters full-screen mode, fetches the Display of the application's MIDlet and fills the
     * key-code table that keyPressed compares against.
     */
    private void initScreen() {
        this.setFullScreenMode(true);
        this.display = Display.getDisplay(Logbook.midlet);

        // The two soft-left fields share one code, as do the two soft-right fields; keyStar and
        // keyPound hold the character codes of '*' and '#'.
        this.keySoftLeftA = -6;
        this.keySoftLeftB = -6;
        this.keyStar = 42;
        this.keySoftRightA = -7;
        this.keySoftRightB = -7;
        this.keyPound = 35;
        this.keyUp = -1;
        this.keyDown = -2;
        this.keyLeft = -3;
        this.keyRight = -4;
        this.keyFire = -5;
        this.keyAltA = 65535;
        this.keyAltB = -8;

    }

    // Load image assets and text resources.
    public final void loadAssets() {
        // Image failures are swallowed: a failed image stays null, its progress step is skipped,
        // and BitmapFont receives whatever was loaded.
        Image fontImage = null;
        Image symbolImage = null;

        try {
            fontImage = Image.createImage("/font.png");
            this.loadProgress += 5;
            symbolImage = Image.createImage("/sym_menu.png");
            this.loadProgress += 5;
        } catch (IOException e) {
        }


        // readShortArray searches forward through this one stream, so the coorSymMenu block must
        // come after coorFont in /sys.dat; otherwise its search runs past the end and returns
        // null.
        DataInputStream dataIn = this.openResource("/sys.dat");

        short[] glyphCoords;
        short[] symbolCoords;
        glyphCoords = readShortArray(dataIn, "coorFont", null);
        symbolCoords = readShortArray(dataIn, "coorSymMenu", null);
        try {
            dataIn.close();
        } catch (IOException e) {
        }
        this.loadProgress += 5;

        // Has to precede every getString call, because all drawn string ids resolve against this
        // list.
        loadXmlStrings("/ru_mess.xml", strings, false);
        this.loadProgress += 5;

        loadProductBase();
        this.loadProgress += 5;

        loadSettingsAndDiary();
        this.loadProgress += 5;

        // The font must exist before loadColorScheme fills its colors. Settings are already
        // loaded at this point, because the color key depends on settings.valueAt(0).
        this.fontRenderer = new BitmapFont(this.graphics, 240, 320, fontImage, glyphCoords);
        // Fills fontRenderer.colors in place from the colour block that settings value 0 selects.
        this.loadColorScheme();
        this.fontRenderer.setSymbolImage(symbolImage, symbolCoords);

        this.graph = new GraphPanel(this.fontRenderer, 240, 320);
        this.helpBox = new ItemList("2");
        // Set to 100 regardless of any failed step above.
        this.loadProgress = 100;
    }

    /**
     * Opens the record store, loads the settings and, when loadSettings rejects what is stored,
     * writes defaults straight back; the diary data is refreshed afterwards.
     */
    private void loadSettingsAndDiary() {
        this.saveStore = new RecordStorage("diaSoft_1");
        this.loadProgress += 5;

        if (!this.loadSettings()) {
            this.settings.initDefaults();
            this.saveSettings();
        }

        this.loadProgress += 5;
        this.party.refreshToday();
        this.party.loadPlan();
    }

    private void loadProductBase() {
        this.productBase.reload();
    }

    // Parses a text XML resource into the given list.
    private void loadXmlStrings(String filePath, Vector target, boolean clear) {
        // With clear false, new entries are appended; the startup load of messages uses false,
        // while the help, about and report loads use true.
        if (clear) {
            target.removeAllElements();
        }

        // Opens a fresh resource stream on each call. Parse and I/O errors end the load silently,
        // and the finally block closes the stream on every path, including the early returns.
        DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(filePath));
        try {
            DataSource.create().createReader().parse(in, new StringXmlHandler(target));
            return;
        } catch (ParseException e) {
            return;
        } catch (ParseException2 e) {
            return;
        } catch (IOException e) {
            return;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Wraps a classpath resource; the caller closes the stream.
     */
    private DataInputStream openResource(String resName) {
        return new DataInputStream(this.getClass().getResourceAsStream(resName));
    }

    // Reads the named block of shorts from a stream of (name, byte length, data) entries.
    private static short[] readShortArray(DataInputStream stream, String key, short[] values) {
        // Reads from the stream's current position and skips each non-matching block by its byte
        // length. When the key is never found, the read past the end throws and the values
        // argument (null at both call sites) comes back unchanged.
        try {
            String name = DataInputStream.readUTF(stream);
            int size = stream.readInt();

            while (!key.equals(name)) {
                stream.skipBytes(size);
                name = DataInputStream.readUTF(stream);
                size = stream.readInt();
            }

            // Block lengths are in bytes, so a block of 40 bytes yields 20 shorts.
            int count = size / 2;
            values = new short[count];

            for (int i = 0; i < count; ++i) {
                values[i] = stream.readShort();
            }
        } catch (IOException e) {

        }
        return values;
    }

    // Reads the named block of ints. With create a new array is allocated; otherwise the
    // given array is filled and, if strict, must have the block's size.
    private static int[] readIntArray(DataInputStream stream, String key, int[] values, boolean create, boolean strict) {
        // Searches the same way as readShortArray, starting from the stream's current position.
        try {
            String name = DataInputStream.readUTF(stream);
            int size = stream.readInt();

            while (!key.equals(name)) {
                stream.skipBytes(size);
                name = DataInputStream.readUTF(stream);
                size = stream.readInt();
            }

            // Four bytes per int, so a 64-byte block yields 16 values.
            int count = size / 4;
            if (!create) {
                // With create false the target is filled in place. A strict length mismatch or a
                // null target returns null before any value is read, which leaves the target
                // untouched.
                boolean isMismatch = strict && values != null && count != values.length;

                if (isMismatch || values == null) {
                    return null;
                }
            }

            if (create) {
                values = new int[count];
            }

            for (int i = 0; i < count; ++i) {
                values[i] = stream.readInt();
            }
        } catch (IOException ioException) {

        }
        return values;
    }

    /**
     * Sets up one slot's items, counts, table layout and item source from a type code; types 4, 5,
     * 8, 22, 201, 204, 205 and 206 go to the configure helpers. Slot indices outside the three
     * slots are ignored.
     */
    private void configureSlot(int slot, int type) {
        if (slot < 0 || slot >= this.slotData[0].length) {
            return;
        }

        // Drops the chosen-item and check-column flags of any open menu before the slot changes.
        this.menuItems[18] = 0;
        // Main carousel: seven items whose string ids also serve as the choice codes that
        // updateSlotChoices and handleMainInput compare, for example 6, 7 and 2. Each item gets
        // its own corner icon, and the arrow bounce starts at 0 with step +1.
        if (type == 100) {
            this.slotData[14][slot] = 0;
            this.slotData[18][slot] = (short) type;
            this.slotData[10][slot] = 0;
            this.slotData[12][slot] = 0;
            this.slotData[13][slot] = 1;
            this.slotData[11][slot] = 0;
            this.slotData[8][slot] = 7;
            this.slotData[0][slot] = 8;
            this.slotData[1][slot] = 22;
            this.slotData[2][slot] = 7;
            this.slotData[3][slot] = 6;
            this.slotData[4][slot] = 5;
            this.slotData[5][slot] = 4;
            this.slotData[6][slot] = 2;
            this.slotIcons[0] = 32;
            this.slotIcons[1] = 40;
            this.slotIcons[2] = 36;
            this.slotIcons[3] = 28;
            this.slotIcons[4] = 16;
            this.slotIcons[5] = 20;
            this.slotIcons[6] = 24;
        } else if (type == 5 || type == 201) {
            this.configureSettingsSlot(slot, type);
        } else if (type == 6) {
            this.scrollOffset = 0;
            this.slotData[14][slot] = 0;
            this.slotData[18][slot] = (short) type;
            this.slotData[10][slot] = 0;
            this.slotData[12][slot] = 0;
            this.slotData[13][slot] = 1;
            if (slot - 1 >= 0) {
                this.slotData[11][slot] = this.slotData[14][slot - 1];
            }

            this.slotData[8][slot] = (short) this.productBase.categoryCount;
            this.slotData[0][slot] = -1;
            this.itemNames = this.productBase.categoryNames;
        } else if (type == 202) {
            this.scrollOffset = 0;
            this.slotData[14][slot] = 0;
            this.slotData[15][slot] = 0;
            this.slotData[18][slot] = (short) type;
            this.slotData[10][slot] = 0;
            this.slotData[12][slot] = 0;
            this.slotData[13][slot] = 1;
            this.slotData[11][slot] = this.slotData[14][slot - 1];
            this.slotData[8][slot] = (short) this.productBase.countByType(this.slotData[14][slot - 1]);
            this.slotData[9][slot] = 5;
            this.slotData[0][slot] = -1;
            // These calls must run in this order: setTableGeometry reads columnMerged from
            // setGeometry, and layoutCells reads the counts and heights set before it. Example at
            // line height 14: six rows of 32 px starting at y 97, so the last row starts at y 257.
            this.setGeometry(1, 1, 1, 1, 1, 1, 0, 0);
            this.setTableGeometry(51, 80, 51, 50, 0, 0, 0, 0, 4);
            this.setRowLayout(this.fontRenderer.lineHeight() * 2 + 4, 6);
            this.layoutCells(0, 97);
            this.setBorderStyle(2);
            this.setBorders(1, 1, 1, 1, 1, 1);
        } else if (type == 7) {
            this.slotData[14][slot] = 0;
            this.slotData[15][slot] = 0;
            this.slotData[18][slot] = (short) type;
            this.slotData[11][slot] = this.slotData[14][slot - 1];
            this.slotData[8][slot] = (short) ScoreTable.SLOT_COUNT;
            this.slotData[9][slot] = 4;
            this.slotData[0][slot] = -1;
            this.itemNames = null;
            this.setGeometry(1, 1, 1, 0, 0, 0, 0, 0);
            // Widths 79 + 81 + 79 give tableMeta[0] = 239 across three marked columns.
            this.setTableGeometry(79, 81, 79, 0, 0, 0, 0, 0, 3);
            this.setRowLayout(this.fontRenderer.lineHeight() * 2 + 3, 4);
            this.layoutCells(0, 62);
            this.setBorderStyle(2);
            this.setBorders(1, 1, 2, 0, 0, 0);
        } else if (type != 4 && type != 204) {
            if (type == 8 || type == 205) {
                this.configureDiarySlot(slot, type);
            } else if (type == 22 || type == 206) {
                this.configureReportSlot(slot, type);
            } else if (type == 32) {
                return;
            } else {
                // Slot 0 keeps its main carousel even when asked to empty.
                if (type == 0 && slot != 0) {
                    this.slotData[18][slot] = 0;
                }
            }
        } else {
            this.configureInfoSlot(slot, type);
        }

    }

    /**
     * Fills menuItems with the menu that an owner type opens, then sizes and places it through
     * layoutMenu at that slot's anchor. Types without a menu close it by zeroing the owner and
     * clearing the chosen flag.
     */
    private void configureMenu(int slot, int type) {
        short column = this.slotData[15][slot];
        short row = this.slotData[14][slot];
        short group = this.slotData[11][slot];
        int i = 0;
        // Check marks left from an earlier menu are cleared first.
        while (i < 10) {
            this.menuChecked[i] = false;
            ++i;
        }

        if (type == 202) {
            // Value columns 1 to 4 get three items; the name column 0 gets two items plus a check
            // column. Other columns leave menuItems as they were.
            if (column > 0 && column <= 4) {
                this.menuItems[18] = 0;
                this.menuItems[13] = (short) type;
                this.menuItems[12] = 0;
                this.menuItems[11] = 0;
                this.menuItems[10] = 3;
                this.menuItems[0] = 23;
                this.menuItems[1] = 24;
                this.menuItems[2] = 25;
                this.layoutMenu(slot);
            } else if (column == 0) {
                this.menuItems[18] = 0;
                this.menuItems[18] |= 2;
                this.menuItems[13] = (short) type;
                this.menuItems[12] = 0;
                this.menuItems[11] = 0;
                this.menuItems[10] = 2;
                this.menuItems[0] = 26;
                this.menuItems[1] = 25;
                // The check mark shows when product flag 4 is not set.
                if (this.productBase.isFlagSet(group, row, 4)) {
                    this.menuChecked[0] = false;
                } else {
                    this.menuChecked[0] = true;
                }

                this.layoutMenu(slot);
            }

        } else if (type == 203) {
            this.menuItems[18] = 0;
            this.menuItems[13] = (short) type;
            this.menuItems[12] = 0;
            this.menuItems[11] = 0;
            // Item 31, which inserts a comma, is offered only in mode 5 while no comma is present;
            // item 30 deletes.
            if (this.inputMode == 5 && !this.decimalMode) {
                this.menuItems[10] = 2;
                this.menuItems[0] = 31;
                this.menuItems[1] = 30;
            } else {
                this.menuItems[10] = 1;
                this.menuItems[0] = 30;
            }

            this.layoutMenu(slot);
        } else if (type == 8) {
            this.menuItems[18] = 0;
            this.menuItems[13] = (short) type;
            this.menuItems[12] = 0;
            this.menuItems[11] = 0;
            this.menuItems[10] = 2;
            this.menuItems[0] = 55;
            this.menuItems[1] = 25;
            this.layoutMenu(slot);
        } else if (type == 205) {
            // All eight title keys are offered. The item whose index equals the row's stored
            // column-7 value is checked, and the chosen index is what handleDiaryInput later
            // stores.
            if (column == 7) {
                this.menuItems[18] = 0;
                this.menuItems[18] |= 2;
                this.menuItems[13] = (short) type;
                this.menuItems[12] = 0;
                this.menuItems[11] = 0;
                this.menuItems[10] = 8;
                this.menuItems[0] = this.party.titleKeys[0];
                this.menuItems[1] = this.party.titleKeys[1];
                this.menuItems[2] = this.party.titleKeys[2];
                this.menuItems[3] = this.party.titleKeys[3];
                this.menuItems[4] = this.party.titleKeys[4];
                this.menuItems[5] = this.party.titleKeys[5];
                this.menuItems[6] = this.party.titleKeys[6];
                this.menuItems[7] = this.party.titleKeys[7];

                for (i = 0; i < this.menuItems[10]; ++i) {
                    if (i == this.party.getSlotValue(group, row, 7)) {
                        this.menuChecked[i] = true;
                    } else {
                        this.menuChecked[i] = false;
                    }
                }

                this.layoutMenu(slot);
            } else if (column == 6) {
                return;
            }
        } else if (type == 22) {
            this.configureReportMenu(type);
            this.layoutMenu(slot);
        } else {
            // Closing path: owner 0 and no pending choice, so no handler reacts to a stale
            // selection.
            this.menuItems[13] = 0;
            this.menuItems[18] &= ~1;
        }

    }

    /**
     * Derives width, height and position from the items' text widths and the slot's anchor (fields
     * 16 and 17), keeping the box inside the 240 by 320 area.
     */
    private void layoutMenu(int slot) {
        this.menuItems[14] = 0;

        int stringWidth;
        for (int item = 0; item < this.menuItems[10]; ++item) {
            stringWidth = this.measureString(this.menuItems[item]);
            if (stringWidth > this.menuItems[14]) {
                this.menuItems[14] = (short) stringWidth;
            }
        }

        // Text width is capped at the full 240 px before the padding is added.
        if (this.menuItems[14] > 240) {
            this.menuItems[14] = 240;
        }

        // The check column adds room for a symbol and a space. Example: widest item 100 and line
        // height 16 without a check column give a width of 116.
        if ((this.menuItems[18] & 2) > 0) {
            this.menuItems[14] += this.fontRenderer.lineHeight() + this.fontRenderer.charWidth('0') + this.fontRenderer.charWidth(' ');
        } else {
            this.menuItems[14] += this.fontRenderer.lineHeight();
        }

        // Example: an anchor at x 150 with offsetX 0 and width 116 would end at 266, beyond 240,
        // so the menu moves left to x 124.
        if (this.menuItems[14] + this.slotData[17][slot] > 240 + this.offsetX) {
            this.menuItems[17] = (short) (240 + this.offsetX - this.menuItems[14]);
        } else {
            this.menuItems[17] = this.slotData[17][slot];
        }

        // One extra line of height provides the half-line padding that drawMenu puts above
        // and below the items. Example: 3 items at line height 16 give 64, and an anchor at y 280
        // moves up to 256.
        this.menuItems[15] = (short) ((this.menuItems[10] + 1) * this.fontRenderer.lineHeight());
        if (this.menuItems[15] + this.slotData[16][slot] > 320) {
            this.menuItems[16] = (short) (320 - this.menuItems[15]);
        } else {
            this.menuItems[16] = this.slotData[16][slot];
        }

    }

    /**
     * Fills the report menu; the caller runs layoutMenu afterwards.
     */
    private void configureReportMenu(int type) {
        this.menuItems[18] = 0;
        this.menuItems[18] |= 2;
        this.menuItems[13] = (short) type;
        this.menuItems[12] = 0;
        this.menuItems[11] = 0;
        this.menuItems[10] = 3;
        this.menuItems[0] = 91;
        this.menuItems[1] = 92;
        this.menuItems[2] = 25;
        // Items 91 and 92 carry check marks that mirror settings flags 1 and 2.
        this.menuChecked[0] = this.settings.hasFlag(1);
        this.menuChecked[1] = this.settings.hasFlag(2);
    }

    /**
     * Sizes a popup around one string: the widest line plus two '0' widths, and the text height
     * plus one line, centred in the 240 by 320 area.
     */
    private void computePopupFor(int textId) {
        popupTextId = textId;
        // Example: a box of 100 by 60 lands at x 70 + offsetX and y 130.
        popupW = fontRenderer.maxLineWidth(this.getString(popupTextId), 0, 6) + fontRenderer.charWidth('0') * 2;
        popupH = fontRenderer.totalHeight(this.getString(popupTextId), 0, 6) + fontRenderer.lineHeight();
        popupX = (240 - popupW) / 2 + offsetX;
        popupY = (320 - popupH) / 2;
    }

    /**
     * Type 4 builds a two-item carousel (33 and 3). Type 204 puts into helpBox the last entry of
     * the help or about resource, depending on which of those two the parent slot shows. Any other
     * type marks the slot empty.
     */
    private void configureInfoSlot(int slot, int type) {
        short parentChoice = 0;
        if (type == 4) {
            this.scrollOffset = 0;
            this.slotData[14][slot] = 0;
            this.slotData[18][slot] = (short) type;
            this.slotData[10][slot] = 0;
            this.slotData[12][slot] = 0;
            this.slotData[13][slot] = 1;
            if (slot - 1 >= 0) {
                this.slotData[11][slot] = this.slotData[14][slot - 1];
            }

            this.slotData[8][slot] = 2;
            this.slotData[0][slot] = 33;
            this.slotData[1][slot] = 3;
        } else if (type == 204) {
            this.scrollOffset = 0;
            this.slotData[14][slot] = 0;
            this.slotData[18][slot] = (short) type;
            if (slot - 1 >= 0) {
                short parentIndex = this.slotData[14][slot - 1];
                // parentChoice is the string id the previous slot shows; for slot 0 it stays 0,
                // which matches neither branch.
                parentChoice = this.slotData[parentIndex][slot - 1];
                this.slotData[11][slot] = parentIndex;
            }

            if (parentChoice == 33) {
                loadXmlStrings("/ru_help.xml", this.entries, true);
                // Only the last parsed entry is shown, in a box from y 70 down to the footer at
                // 304.
                if (this.entries != null && this.entries.lastElement() != null) {
                    TextEntry entry = (TextEntry) this.entries.lastElement();
                    this.helpBox.setBounds(this.offsetX, 70, 240, 234);
                    this.helpBox.clear();
                    this.helpBox.addText(entry.text);
                }
            } else if (parentChoice == 3) {
                loadXmlStrings("/ru_about.xml", this.entries, true);
                if (this.entries != null && this.entries.lastElement() != null) {
                    TextEntry entry = (TextEntry) this.entries.lastElement();
                    StringBuffer buffer = new StringBuffer(entry.text);
                    // The first "1." marker of the about text is overwritten in place by
                    // appVersion.
                    replacePlaceholder(buffer, this.appVersion, '1', '.');
                    entry.text = buffer.toString();
                    this.helpBox.setBounds(this.offsetX, 70, 240, 234);
                    this.helpBox.clear();
                    this.helpBox.addText(entry.text);
                }
            }
        } else {
            this.slotData[18][slot] = 0;
        }

    }

    /**
     * Type 8 builds a day carousel from party.rowTexts; type 205 builds the diary table under it.
     */
    private void configureDiarySlot(int slot, int type) {
        if (type == 8) {
            this.scrollOffset = 0;
            this.slotData[18][slot] = (short) type;
            this.slotData[10][slot] = 0;
            this.slotData[12][slot] = 0;
            this.slotData[13][slot] = 1;
            if (slot - 1 >= 0) {
                this.slotData[11][slot] = this.slotData[14][slot - 1];
            }

            this.slotData[8][slot] = 7;
            // The carousel opens at the index that buildRows returns.
            this.slotData[14][slot] = (short) this.party.buildRows();
            this.slotData[0][slot] = -1;
            this.itemNames = this.party.rowTexts;
        } else if (type == 205) {
            this.scrollOffset = 0;
            this.slotData[14][slot] = 0;
            this.slotData[15][slot] = 0;
            this.slotData[18][slot] = (short) type;
            this.slotData[10][slot] = 0;
            this.slotData[12][slot] = 0;
            this.slotData[13][slot] = 1;
            this.slotData[11][slot] = this.slotData[14][slot - 1];
            this.slotData[8][slot] = 12;
            this.slotData[9][slot] = 8;
            this.slotData[0][slot] = -1;
            this.setGeometry(1, 1, 1, 1, 1, 0, 0, 0);
            // With offsetX 0 the layout columns start at x 0, 55, 110, 164 and 218, then at 0 and
            // 55 again for the upper band; tableMeta[0] is 232.
            this.setTableGeometry(55, 55, 54, 54, 14, 55, 178, 0, 7);
            this.setRowLayout(this.fontRenderer.lineHeight() * 2 + 4, 6);
            this.layoutCells(0, 97);
            this.setBorderStyle(2);
            this.setBorders(1, 1, 1, 1, 1, 1);
        }

    }

    /**
     * Type 22 is a two-item carousel (21 and 88); type 206 prepares the graph or the statistics
     * text for the item the previous slot shows.
     */
    private void configureReportSlot(int slot, int type) {
        short parentChoice = 0;
        int lineCount = 0;

        if (type == 22) {
            this.scrollOffset = 0;
            this.slotData[14][slot] = 0;
            this.slotData[18][slot] = (short) type;
            this.slotData[10][slot] = 0;
            this.slotData[12][slot] = 0;
            this.slotData[13][slot] = 1;
            if (slot - 1 >= 0) {
                this.slotData[11][slot] = this.slotData[14][slot - 1];
            }

            this.slotData[8][slot] = 2;
            this.slotData[0][slot] = 21;
            this.slotData[1][slot] = 88;
        } else if (type == 206) {
            this.scrollOffset = 0;
            this.slotData[14][slot] = 0;
            this.slotData[18][slot] = (short) type;
            if (slot - 1 >= 0) {
                short parentIndex = this.slotData[14][slot - 1];
                parentChoice = this.slotData[parentIndex][slot - 1];
                this.slotData[11][slot] = parentIndex;
            }

            // The graph sets field 8 to 0, so the main screen never enters the report view for it.
            if (parentChoice == 21) {
                this.setUpGraph();
                this.slotData[8][slot] = 0;
            } else if (parentChoice == 88) {
                loadXmlStrings("/ru_report.xml", this.entries, true);
                if (this.entries != null) {
                    // The caption names the period: flag 1 gives the day's date, flag 2 the head
                    // and tail dates of the week.
                    if (this.settings.hasFlag(1)) {
                        this.fontRenderer.caption = this.party.getDateString();
                    } else if (this.settings.hasFlag(2)) {
                        this.fontRenderer.caption = (new StringBuffer()).append(this.party.getHeadDate()).append(" - ").append(this.party.getTailDate()).toString();
                    }

                    // entries is rebuilt below as two entries: all labels joined by newlines (id
                    // 5) and the formatted values (id 6), which drawReport draws as the left and
                    // right columns.
                    StringBuffer statNames = new StringBuffer();
                    StringBuffer statValues = new StringBuffer();
                    // Statistics are computed for the same period that the caption shows.
                    if (this.settings.hasFlag(1)) {
                        this.party.calcDayStats();
                    } else if (this.settings.hasFlag(2)) {
                        this.party.calcWeekStats();
                    }

                    for (int i = 0; i < this.entries.size(); ++i) {
                        TextEntry entry = (TextEntry) this.entries.elementAt(i);
                        statNames.append(entry.text);
                        statNames.append('\n');
                        // Each label's strId selects both its statistic and its divisor.
                        statValues.append(NumberText.format(this.party.getStatistic(entry.strId), this.party.getStatDivisor(entry.strId)));
                        statValues.append('\n');
                    }

                    // The parsed label entries are discarded once their text has been copied.
                    this.entries.removeAllElements();
                    this.entries.addElement(new TextEntry(5, statNames.toString()));
                    this.entries.addElement(new TextEntry(6, statValues.toString()));
                }

                // lineCount is taken from the values text; every value ends with a newline, so it
                // equals the number of labels.
                if (this.entries != null && this.entries.lastElement() != null) {
                    TextEntry entry = (TextEntry) this.entries.lastElement();
                    lineCount = countLines(entry.text);
                }

                // Field 8 stays 0 when everything fits the 12 visible lines, and handleMainInput
                // enters the report view only above 0. Example: 14 labels give 14 lines, so the
                // first visible line can run from 0 to 2.
                if (lineCount > 12) {
                    this.slotData[8][slot] = (short) lineCount;
                } else {
                    this.slotData[8][slot] = 0;
                }
            }
        } else {
            this.slotData[18][slot] = 0;
        }

    }

    /**
     * Type 5 is a one-item carousel (9); type 201 fills helpBox from the settings.
     */
    private void configureSettingsSlot(int slot, int type) {
        if (type == 5) {
            this.slotData[14][slot] = 0;
            this.slotData[18][slot] = (short) type;
            this.slotData[10][slot] = 0;
            this.slotData[12][slot] = 0;
            this.slotData[13][slot] = 1;
            if (slot - 1 >= 0) {
                this.slotData[11][slot] = this.slotData[14][slot - 1];
            }

            this.slotData[8][slot] = 1;
            this.slotData[0][slot] = 9;
        } else if (type == 201) {
            this.slotData[18][slot] = (short) type;
            if (slot - 1 >= 0) {
                this.slotData[11][slot] = this.slotData[14][slot - 1];
            }

            this.settings.populate(this.helpBox);
            // The list covers y 70 down to the footer at 304, under both carousel bands.
            this.helpBox.setBounds(this.offsetX, 70, 240, 234);
        }

    }

    /**
     * Settings values 2 and 3 are passed as the low and high limits.
     */
    private void setUpGraph() {
        int lowLimit = this.settings.valueAt(2);
        int highLimit = this.settings.valueAt(3);
        this.graph.setBounds(this.offsetX, 70, 240, 234);
        // Flag 1 selects the day graph and flag 2 the week graph; with neither set, the day graph
        // is used.
        if (this.settings.hasFlag(1)) {
            this.graph.setData(this.party.getDayGraph(), lowLimit, highLimit);
            this.graph.setTitles((new StringBuffer()).append(this.getString(90)).append(this.party.getDateString()).toString(), null, null, this.getString(15));
        } else if (this.settings.hasFlag(2)) {
            this.graph.setData(this.party.getWeekGraph(), lowLimit, highLimit);
            this.graph.setTitles(this.getString(90), this.party.getHeadDate(), this.party.getTailDate(), this.getString(15));
        } else {
            this.graph.setData(this.party.getDayGraph(), lowLimit, highLimit);
            this.graph.setTitles((new StringBuffer()).append(this.getString(90)).append(this.party.getDateString()).toString(), null, null, this.getString(15));
        }

        this.graph.setStatLabels(this.getString(94), this.getString(95), this.getString(96));
    }

    /**
     * Loads the editor buffer with initial text, or empties it for null, and puts the cursor after
     * the last character.
     */
    private void setInputText(String text, int max, int mode) {
        this.inputMode = mode;
        this.decimalMode = false;
        // A limit of 30 or more would not fit the buffer, so the previous limit is kept.
        if (max < this.inputBuffer.length) {
            this.maxLength = max;
        }

        if (text != null) {
            this.inputBuffer[0] = (char) text.length();
            this.cursorPos = this.inputBuffer[0];
            // The text is copied as is, so it must fit in 29 characters; in mode 5 a comma already
            // present turns decimalMode on, so maxInputIndex allows for it.
            System.arraycopy(text.toCharArray(), 0, this.inputBuffer, 1, this.inputBuffer[0]);
            if (mode == 5) {
                for (int i = 1; i < this.inputBuffer[0] + 1; ++i) {
                    if (this.inputBuffer[i] == ',') {
                        this.decimalMode = true;
                        break;
                    }
                }
            }
        } else {
            this.inputBuffer[0] = 0;
            this.cursorPos = 0;
        }

        // editing stays false until the editor is confirmed; highlightW is rewritten by the next
        // table draw.
        this.editing = false;
        this.highlightW = 0;
    }

    // Prepares the calendar panel at the selected slot's position.
    private void prepareCalendar() {
        // Resets the calendar to today before it opens.
        this.party.resetToToday();
        // The panel opens at the anchor that the last render stored for the focused slot.
        this.panelX = this.slotData[17][this.selectedSlot];
        this.panelY = this.slotData[16][this.selectedSlot];
        // 22 '0' widths hold seven day columns three widths apart plus the first column's offset;
        // 8 lines hold the title, the weekday header and day rows from the third line on.
        this.panelW = this.fontRenderer.charWidth('0') * 22;
        this.panelH = this.fontRenderer.lineHeight() * 8;
        this.cellW = this.fontRenderer.charWidth('0') * 2;
        this.cellH = this.fontRenderer.lineHeight();
        this.refreshNeeded = false;
    }

    /**
     * Picks the popup text for a menu owner: 82 for type 8, 97 for type 22, and 85 or 86 for type
     * 202 depending on whether column 0 is focused. It sizes the popup like computePopupFor; other
     * types clear the popup.
     */
    private void computePopup(int slot, int type) {
        short column = this.slotData[15][slot];
        boolean hasPopup = false;
        if (type == 8) {
            this.popupTextId = 82;
            hasPopup = true;
        } else if (type == 22) {
            this.popupTextId = 97;
            hasPopup = true;
        } else if (type == 202) {
            if (column == 0) {
                this.popupTextId = 85;
            } else {
                this.popupTextId = 86;
            }

            hasPopup = true;
        }

        // The geometry must match the text id, because drawPopup relies on these fields while the
        // menu's item 25 shows the popup.
        if (hasPopup) {
            this.popupW = this.fontRenderer.maxLineWidth(this.getString(this.popupTextId), 0, 6) + this.fontRenderer.charWidth('0') * 2;
            this.popupH = this.fontRenderer.totalHeight(this.getString(this.popupTextId), 0, 6) + this.fontRenderer.lineHeight();
            this.popupX = (240 - this.popupW) / 2 + this.offsetX;
            this.popupY = (320 - this.popupH) / 2;
        } else {
            this.popupX = 0;
            this.popupY = 0;
            this.popupW = 0;
            this.popupH = 0;
            this.popupTextId = 0;
        }
    }

    /**
     * Also returns the table's column cursor to the first band.
     */
    private void setGeometry(int c0, int c1, int c2, int c3, int c4, int c5, int c6, int c7) {
        this.columnMerged[0] = (short) c0;
        this.columnMerged[1] = (short) c1;
        this.columnMerged[2] = (short) c2;
        this.columnMerged[3] = (short) c3;
        this.columnMerged[4] = (short) c4;
        this.columnMerged[5] = (short) c5;
        this.columnMerged[6] = (short) c6;
        this.columnMerged[7] = (short) c7;
        this.tableMeta[6] = 0;
    }

    /**
     * Stores the column count and widths, and sums the widths of marked columns into tableMeta[0]
     * with their count in tableMeta[5]; setGeometry has to run first.
     */
    private void setTableGeometry(int w0, int w1, int w2, int w3, int w4, int w5, int w6, int w7, int columnCount) {
        this.tableMeta[2] = columnCount;
        this.tableMeta[0] = 0;
        this.tableMeta[5] = 0;
        this.columnWidths[0] = (short) w0;
        this.columnWidths[1] = (short) w1;
        this.columnWidths[2] = (short) w2;
        this.columnWidths[3] = (short) w3;
        this.columnWidths[4] = (short) w4;
        this.columnWidths[5] = (short) w5;
        this.columnWidths[6] = (short) w6;
        this.columnWidths[7] = (short) w7;

        // Example for the product table: four marked columns of 51, 80, 51 and 50 give 232.
        for (int i = 0; i < columnCount; ++i) {
            if (this.columnMerged[i] == 1) {
                this.tableMeta[5]++;
                this.tableMeta[0] += this.columnWidths[i];
            }
        }

    }

    /**
     * Example: height 36 and count 6 give a total of 216 in tableMeta[1].
     */
    private void setRowLayout(int rowHeight, int rowCount) {
        this.tableMeta[3] = rowCount;
        this.tableMeta[1] = 0;

        for (int i = 0; i < this.rowHeights.length; ++i) {
            if (i < rowCount) {
                this.tableMeta[1] += rowHeight;
                this.rowHeights[i] = (short) rowHeight;
            } else {
                this.rowHeights[i] = 0;
            }
        }

    }

    /**
     * Turns widths and heights into screen positions for the draw methods and drawTableLines.
     */
    private void layoutCells(int left, int top) {
        for (int i = 0; i < this.tableMeta[2]; ++i) {
            // The first unmarked column restarts at the left edge. In the diary table this is
            // column index 5, so that column and the one after it form a second band.
            if (i == 0 || i == this.tableMeta[5]) {
                this.columnX[i] = (short) (this.offsetX + left);
            } else {
                this.columnX[i] = (short) (this.columnX[i - 1] + this.columnWidths[i - 1]);
            }
        }

        // Row positions accumulate over all six rows, including zero-height ones, so unused rows
        // share the y position where the used rows end.
        for (int i = 0; i < this.rowHeights.length; ++i) {
            if (i == 0) {
                this.rowY[i] = (short) top;
            } else {
                this.rowY[i] = (short) (this.rowY[i - 1] + this.rowHeights[i - 1]);
            }
        }

    }

    /**
     * One line style per row for drawTableLines.
     */
    private void setBorders(int r0, int r1, int r2, int r3, int r4, int r5) {
        this.rowStyles[0] = (byte) r0;
        this.rowStyles[1] = (byte) r1;
        this.rowStyles[2] = (byte) r2;
        this.rowStyles[3] = (byte) r3;
        this.rowStyles[4] = (byte) r4;
        this.rowStyles[5] = (byte) r5;
    }

    /**
     * Frame style for drawTableLines: 1 single, 2 double.
     */
    private void setBorderStyle(int style) {
        this.tableMeta[4] = style;
    }

    /**
     * Saves the diary plan, the settings and the product base, closes the store, then stops the
     * game loop and exits. Only the product save's IOException is caught.
     */
    private void exitGame() {
        // setCurrent(null) asks the device to move the application to the background before the
        // saves run.
        Display.getDisplay(Logbook.midlet).setCurrent(null);
        this.party.savePlan();
        this.saveSettings();

        try {
            this.productBase.save();
        } catch (IOException e) {
            System.out.println(e);
            e.printStackTrace();
        }
        this.saveStore.close();
        // Ends run after the current frame, since exitGame is called from a handler on the game
        // thread.
        this.quitRequested = true;
        Logbook.exitMidlet();
    }

    // Persist settings via RecordStorage.
    private void saveSettings() {
        // Writes the whole settings.values array under the key "setlist", which loadSettings reads
        // back.
        this.saveStore.writeShorts("setlist", this.settings.values);
    }

    // Load settings via RecordStorage; false if missing or of another size.
    private boolean loadSettings() {
        // Returns true only when a stored array of the expected length was found.
        short[] saved;
        boolean exists = true;
        if ((saved = this.saveStore.readShorts("setlist")) == null) {
            exists = false;
        } else if (saved.length != this.settings.values.length) {
            exists = false;
        } else {
            // On success the stored array replaces settings.values itself.
            this.settings.values = saved;
        }
        return exists;
    }

    /**
     * Setting 0 picks the block: 1 gives cPS1, 2 gives cPS2, and any other value gives cPS3.
     */
    private void loadColorScheme() {
        DataInputStream stream = this.openResource("/sys.dat");
        String key;
        int scheme;
        if ((scheme = this.settings.valueAt(0)) == 1) {
            key = "cPS1";
        } else if (scheme == 2) {
            key = "cPS2";
        } else {
            key = "cPS3";
        }

        // Fills fontRenderer.colors in place with strict length checking, so a block of another
        // length leaves the colours unchanged; the return value is not needed.
        readIntArray(stream, key, this.fontRenderer.colors, false, true);
        try {
            stream.close();
        } catch (IOException e) {
        }
    }

    /**
     * Must follow loadAssets, since rendering and the table layouts use fontRenderer.
     */
    public final void startGame() {
        // Settings are written back only when checkDate returns true.
        if (this.settings.checkDate()) {
            this.saveSettings();
        }

        // Slot 0 becomes the main carousel, and pushState(1) resets the stack before the thread
        // starts reading it.
        this.configureSlot(0, 100);
        pushState(1);
        this.quitRequested = false;
        this.gameThread = new Thread(this);
        this.gameThread.start();
        // wake sets wakePending, so the loop does not block after its first frame.
        this.wake();
    }

    /**
     * May be called from any thread; notifyAll releases run from its wait at the end of a frame.
     */
    public final synchronized void wake() {
        this.wakePending = true;
        this.notifyAll();
    }

    /**
     * Does not interrupt the current frame; run blocks only once that frame ends.
     */
    public final synchronized void suspend() {
        this.wakePending = false;
    }

    /**
     * Each frame ticks the timers, applies key repeat, runs the handler of the current
     * screenState, renders if asked, and sleeps to about 20 ms per frame.
     */
    public final void run() {
        while (!this.quitRequested) {
            frameTime = System.currentTimeMillis();
            // At most one tick per frame, and only once more than 50 ms have passed; with 20 ms
            // frames a tick lands about every 60 ms.
            if (this.lastTick < frameTime - 50L) {
                this.lastTick = frameTime;
                tickHoldTimers();
            }

            // Key repeat: timer 5, set to 12 ticks by keyPressed, fires the first repeat. Once
            // consumed it reads -1, so timer 6 then fires every 4 ticks. Each repeat copies
            // heldMask into pressedMask, which is 0 for non-direction keys.
            if (this.keyHeld) {
                if (this.consumeHold(5)) {
                    setHoldTimer(6, 4);
                    this.pressedMask = this.heldMask;
                }

                if (this.isHoldPending(5) && this.consumeHold(6)) {
                    setHoldTimer(6, 4);
                    this.pressedMask = this.heldMask;
                }
            }

            // Exactly one handler runs per frame, and each one clears pressedMask before
            // returning, so a press that its handler ignores is dropped.
            if (this.screenState == 1) {
                this.handleMainInput();
            } else if (this.screenState == 5) {
                this.handleDiaryInput();
            } else if (this.screenState == 9) {
                this.handleReportInput();
            } else if (this.screenState == 4) {
                this.handleCalculatorInput();
            } else if (this.screenState == 2) {
                this.handleProductInput();
            } else if (this.screenState == 10) {
                this.handleInfoInput();
            } else if (this.screenState == 8) {
                this.handleSettingsInput();
            } else if (this.screenState == 3) {
                this.handleMenuInput();
            } else if (this.screenState == 7) {
                this.handleDialogInput();
            } else if (this.screenState == 6) {
                this.handleEditorInput();
            } else if (this.screenState == 11) {
                this.handleCalendarInput();
            } else if (this.screenState == 12) {
                this.handlePopupInput();
            }

            // Drawing happens on the game thread only, after input has been handled.
            if (this.redraw) {
                this.render();
            }

            // Example: an 8 ms frame sleeps 12 ms, and a 30 ms frame still sleeps the minimum 5
            // ms.
            this.sleepMillis = 20 - (int) (System.currentTimeMillis() - frameTime);
            if (this.sleepMillis < 5) {
                this.sleepMillis = 5;
            }

            try {
                Thread.sleep(this.sleepMillis);
                // The wait sits inside the try, so an interrupt simply starts the next frame.
                synchronized (this) {
                    while (!this.wakePending) {
                        this.wait();
                    }
                }
            } catch (InterruptedException e) {
            }
        }

    }

    /**
     * Runs on the event thread. It maps a key code to one bit: 1 left, 2 right, 4 up, 8 down, 16
     * fire, 32 and 512 the two extra keys, 128 left soft key or star, 256 right soft key or pound.
     * It then starts the repeat delay.
     */
    public final void keyPressed(int keyCode) {
        int mask;
        // Outside the editor the digits 4, 6, 2, 8 and 5 also act as left, right, up, down and
        // fire, and lastChar is cleared.
        if (screenState != 6) {
            lastChar = 0;
            if (keyCode == keyLeft || keyCode == '4') {
                mask = 1;
            } else if (keyCode == keyRight || keyCode == '6') {
                mask = 2;
            } else if (keyCode == keyUp || keyCode == '2') {
                mask = 4;
            } else if (keyCode == keyDown || keyCode == '8') {
                mask = 8;
            } else if (keyCode == keyFire || keyCode == '5') {
                mask = 16;
            } else if (keyCode == keySoftLeftA || keyCode == keySoftLeftB || keyCode == keyStar) {
                mask = 128;
            } else if (keyCode == keySoftRightA || keyCode == keySoftRightB || keyCode == keyPound) {
                mask = 256;
            } else if (keyCode == keyAltA) {
                mask = 512;
            } else if (keyCode == keyAltB) {
                mask = 32;
            } else {
                mask = 0;
            }
        } else {
            // In the editor digits are not mapped to directions; the raw code goes to lastChar,
            // and handleEditorInput passes it to insertChar when no mask matched.
            lastChar = keyCode;
            if (keyCode == keyLeft) {
                mask = 1;
            } else if (keyCode == keyRight) {
                mask = 2;
            } else if (keyCode == keyUp) {
                mask = 4;
            } else if (keyCode == keyDown) {
                mask = 8;
            } else if (keyCode == keyFire) {
                mask = 16;
            } else if (keyCode == keySoftLeftA || keyCode == keySoftLeftB || keyCode == keyStar) {
                mask = 128;
            } else if (keyCode == keySoftRightA || keyCode == keySoftRightB || keyCode == keyPound) {
                mask = 256;
            } else if (keyCode == keyAltA) {
                mask = 512;
            } else if (keyCode == keyAltB) {
                mask = 32;
            } else {
                mask = 0;
            }
        }

        this.pressedMask = mask;
        // Only direction keys keep a heldMask, so only they repeat.
        if (mask != 1 && mask != 2 && mask != 4 && mask != 8) {
            this.heldMask = 0;
        } else {
            this.heldMask = mask;
        }

        this.keyHeld = true;
        // 12 ticks before the first repeat, roughly 700 ms at the tick rate of run.
        this.setHoldTimer(5, 12);
        this.requestRepaint();
    }

    /**
     * Any release stops repeat, whichever key was released.
     */
    public final void keyReleased(int keyCode) {
        this.keyHeld = false;
        this.heldMask = 0;
    }

    /**
     * True when pressedMask shares a bit with mask, and the press is consumed by clearing
     * pressedMask. Handlers combine keys: 640 means soft-left or key 512, 656 adds fire, 272 means
     * fire or soft-right.
     */
    private boolean isKeyPressed(int mask) {
        if ((mask & this.pressedMask) > 0) {
            // When the tested mask includes a soft-key bit (128 or 256), a match also stops key
            // repeat.
            if ((mask & 128) <= 0 && (mask & 256) <= 0) {
                this.pressedMask = 0;
                return true;
            } else {
                this.keyHeld = false;
                this.pressedMask = 0;
                this.heldMask = 0;
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Redraws the whole area each time, with each draw method checking its own state. The call
     * order sets the layering: carousels and footer first, then content views, then the editor,
     * menu, calendar and popup on top.
     */
    private void render() {
        this.graphics.setClip(this.offsetX, 0, 240, 320);
        this.graphics.setColor(16777215);
        this.graphics.fillRect(this.offsetX, 0, 240, 320);
        drawTopBar();
        drawInfoText();
        drawSettings();
        drawProductTable();
        drawCalculatorTable();
        drawDiaryTable();
        drawReport();
        drawMessageBox();
        drawTextEditor();
        drawMenu();
        drawCalendar();
        drawPopup();
        this.redraw = false;
        // Several draw methods narrow the clip, so it is restored before flushGraphics.
        this.graphics.setClip(this.offsetX, 0, 240, 320);
        this.flushGraphics();
    }

    /**
     * Draws the slot 0 band (y 0 to 35) and, when slot 1 has a type and something to show, the
     * slot 1 band (y 35 to 70); the footer is drawn last.
     */
    private void drawTopBar() {
        fontRenderer.drawBevelBox(0 + offsetX, 0, 240, 35, 3);
        // A focused band is filled and stores its lower-left corner as the anchor where menus and
        // the calendar open.
        if (selectedSlot == 0) {
            fontRenderer.fillBackground(0 + offsetX, 0, 240, 35);
            slotData[17][0] = (short) (0 + offsetX);
            slotData[16][0] = 35;
        }
        drawSlotRow(135 + offsetX, 10, 0);

        // Slot 1 needs item ids (field 0 above 0) or itemNames to get a band, which keeps the
        // calculator table from drawing one.
        if (slotData[18][1] != 0 && (slotData[0][1] > 0 || itemNames != null)) {
            fontRenderer.drawBevelBox(0 + offsetX, 35, 240, 35, 3);
            if (selectedSlot == 1) {
                fontRenderer.fillBackground(0 + offsetX, 35, 240, 35);
                slotData[17][1] = (short) (0 + offsetX);
                slotData[16][1] = 70;
            }
            drawSlotRow(120 + offsetX, 45, 1);
        }
        drawFooter();
    }

    /**
     * The info, message and settings views all paint the same helpBox, each under its own state or
     * slot-type condition.
     */
    private void drawInfoText() {
        if (screenState == 10 || hasSlotType(204)) {
            helpBox.paint(fontRenderer);
        }
    }

    private void drawMessageBox() {
        if (screenState == 7 || hasSlotType(32)) {
            helpBox.paint(fontRenderer);
        }

    }

    private void drawSettings() {
        if (screenState == 8 || isSlotSet(2, 201)) {
            helpBox.paint(fontRenderer);
        }

    }

    /**
     * Draws up to six products from scrollOffset, with the name on the upper line of each row and
     * the values on the lower line. The focused row or cell is filled, and its position is stored
     * both as the menu anchor and as the editor box.
     */
    private void drawProductTable() {
        if (screenState == 2 || hasSlotType(202)) {
            int slot = findSlotIndex(202);
            short column = slotData[15][slot];
            short row = slotData[14][slot];

            int headerX = this.columnX[0] + this.columnWidths[0] / 2;
            // Headers sit one line above the first row.
            int headerY = this.rowY[0] - (this.fontRenderer.lineHeight() + 1);

            this.fontRenderer.scale = 0;
            this.drawStringId(headerX, headerY, 16, 2);
            this.drawStringId(this.columnX[1] + this.columnWidths[1] / 2, headerY, 19, 2);
            this.drawStringId(this.columnX[2] + this.columnWidths[2] / 2, headerY, 18, 2);
            this.drawStringId(this.columnX[3] + this.columnWidths[2] / 2, headerY, 20, 2);

            // selectItem positions productBase at the first visible product of the category in
            // field 11, and nextIndex steps on; getValue and hasFlag are called with no item index
            // between them.
            int item = this.productBase.selectItem(this.slotData[11][slot], this.scrollOffset);

            short rows;
            // At most six rows are drawn, however many products the category has.
            if (this.slotData[8][slot] < 6) {
                rows = this.slotData[8][slot];
            } else {
                rows = 6;
            }

            for (int line = 0; line < rows; ++line) {
                // While flag 4 is set for the current product, the whole row is drawn with scale
                // value 2.
                if (this.productBase.hasFlag(4)) {
                    fillColumnFlags(2);
                } else {
                    fillColumnFlags(0);
                }

                boolean selected;
                // The selection is not drawn while the menu (state 3) is open.
                if (slot == this.selectedSlot && line + this.scrollOffset == row && this.screenState != 3) {
                    selected = true;
                    short x;
                    int y;
                    int w;
                    int h;
                    // A focused value column highlights only its cell on the lower half, while
                    // column 0 highlights the whole row across tableMeta[0].
                    if (column > 0) {
                        x = this.columnX[column - 1];
                        if (this.columnMerged[column - 1] == 1) {
                            y = this.rowY[line] + (this.rowHeights[line] / 2 + 1);
                        } else {
                            y = this.rowY[line];
                        }

                        w = this.columnWidths[column - 1];
                        h = this.rowHeights[line] / 2;
                        this.columnFlags[column] = 1;
                    } else {
                        x = this.columnX[0];
                        y = this.rowY[line];
                        w = this.tableMeta[0];
                        h = this.rowHeights[line];
                        fillColumnFlags(1);
                    }

                    this.slotData[17][slot] = x;
                    this.slotData[16][slot] = (short) y;
                    this.fontRenderer.fillBackground(x, y, w, h);
                } else {
                    selected = false;
                }

                this.fontRenderer.scale = this.columnFlags[0];
                int textY = this.rowY[line] + 3;
                int textX = this.columnX[0] + 3;
                this.fontRenderer.drawChars(textX, textY, this.productBase.productNames[item], 1, this.productBase.productNames[item][0], 1, 0);

                int valueY = textY + this.fontRenderer.lineHeight();

                // Columns run 1 to field 9 (5); the editor box is recorded for the focused cell.
                for (int col = 1; col <= this.slotData[9][slot]; ++col) {
                    if (selected && col == column) {
                        this.highlightX = this.columnX[col - 1];
                        this.highlightY = this.rowY[line] + (this.rowHeights[line] / 2 + 1);
                        this.highlightW = this.columnWidths[col - 1];
                        this.highlightH = this.rowHeights[line] / 2;
                    }

                    this.fontRenderer.scale = this.columnFlags[col];
                    int value;
                    // A value of 0 is left blank except in column 4.
                    if ((value = this.productBase.getValue(col)) > 0 || col == 4) {
                        // Column 2 draws its number with factor 100 followed by the product's
                        // measure name, both centred together in the cell.
                        if (col == 2) {
                            int startX = this.columnX[col - 1] + this.columnWidths[col - 1] / 2
                                    - (this.fontRenderer.numberWidth(value, 100) + this.fontRenderer.measureChars(this.productBase.measureNames[item], 1, this.productBase.measureNames[item][0])) / 2;
                            int codeX = startX + this.fontRenderer.drawNumber(startX, valueY, value, 100, 1);
                            this.fontRenderer.drawChars(codeX, valueY, this.productBase.measureNames[item], 1, this.productBase.measureNames[item][0], 1, 0);
                        } else {
                            int centerX = this.columnX[col - 1] + this.columnWidths[col - 1] / 2;
                            this.fontRenderer.drawNumber(centerX, valueY, value, this.productBase.getUnitFactor(col), 2);
                        }
                    }
                }

                // Advances to the next product for the next row.
                item = this.productBase.nextIndex();
            }

            drawTableLines();
            // The bar spans 12 lines plus 15 px, with 6 rows visible.
            int barHeight = 12 * (this.fontRenderer.lineHeight() + 1) + 15;
            drawScrollBar(this.rowY[0], barHeight, slot, 6);
        }

    }

    /**
     * Draws one row per calculator entry, labelled with string 28 plus the row number, with its
     * values in columns 1 to 3 and a totals line in the fourth table row.
     */
    private void drawCalculatorTable() {
        if (this.screenState == 4 || this.hasSlotType(7)) {
            int slot = this.findSlotIndex(7);
            short column = this.slotData[15][slot];
            short row = this.slotData[14][slot];

            int headerX = this.columnX[0] + this.columnWidths[0] / 2;
            int headerY = this.rowY[0] - (this.fontRenderer.lineHeight() + 1);
            StringBuffer label = new StringBuffer();
            this.fontRenderer.scale = 0;
            this.drawStringId(headerX, headerY, 16, 2);
            this.drawStringId(this.columnX[1] + this.columnWidths[1] / 2, headerY, 20, 2);
            this.drawStringId(this.columnX[2] + this.columnWidths[2] / 2, headerY, 27, 2);

            // No scrolling here: the line number is the entry index itself.
            for (int line = 0; line < ScoreTable.SLOT_COUNT; ++line) {
                this.columnFlags[0] = this.columnFlags[1] = this.columnFlags[2] = this.columnFlags[3] = 0;
                boolean selected;
                // Same highlight rules as the product table, except that value cells always sit on
                // the lower half.
                if (slot == this.selectedSlot && line == row && this.screenState != 3) {
                    selected = true;
                    short x;
                    int y;
                    int w;
                    int h;
                    if (column > 0) {
                        x = this.columnX[column - 1];
                        y = this.rowY[line] + (this.rowHeights[line] / 2 + 1);
                        w = this.columnWidths[column - 1];
                        h = this.rowHeights[line] / 2;
                        this.columnFlags[column] = 1;
                    } else {
                        x = this.columnX[0];
                        y = this.rowY[line];
                        w = this.tableMeta[0];
                        h = this.rowHeights[line];
                        this.columnFlags[0] = this.columnFlags[1] = this.columnFlags[2] = this.columnFlags[3] = 1;
                    }

                    this.slotData[17][slot] = x;
                    this.slotData[16][slot] = (short) y;
                    this.fontRenderer.fillBackground(x, y, w, h);
                } else {
                    selected = false;
                }

                this.fontRenderer.scale = this.columnFlags[0];
                int textY = this.rowY[line] + 3;
                label.delete(0, label.length());
                label.append(this.getString(28));
                label.append(line + 1);
                this.fontRenderer.drawString(label.toString(), 120 + this.offsetX, textY, 2);
                int valueY = textY + this.fontRenderer.lineHeight();

                // Columns run 1 to 3, since field 9 is 4.
                for (int col = 1; col < this.slotData[9][slot]; ++col) {
                    if (selected && col == column) {
                        this.highlightX = this.columnX[col - 1];
                        this.highlightY = this.rowY[line] + (this.rowHeights[line] / 2 + 1);
                        this.highlightW = this.columnWidths[col - 1];
                        this.highlightH = this.rowHeights[line] / 2;
                    }

                    this.fontRenderer.scale = this.columnFlags[col];
                    int centerX = this.columnX[col - 1] + this.columnWidths[col - 1] / 2;
                    this.fontRenderer.drawNumber(centerX, valueY, this.calculator.getValue(line, col), this.calculator.getBase(col), 2);
                }
            }

            this.fontRenderer.scale = 0;
            // The totals go in the fourth table row, below the entries.
            int totalY = this.rowY[3] + 3;
            this.drawStringId(120 + this.offsetX, totalY, 29, 2);
            int valueY = totalY + this.fontRenderer.lineHeight();
            int centerX = this.columnX[0] + this.columnWidths[0] / 2;
            this.fontRenderer.drawNumber(centerX, valueY, this.calculator.totalWeight(), 0, 2);
            centerX = this.columnX[1] + this.columnWidths[1] / 2;
            this.fontRenderer.drawNumber(centerX, valueY, this.calculator.totalXe(), this.calculator.xeBase, 2);
            this.drawTableLines();
        }

    }

    /**
     * Draws six visible diary rows from scrollOffset: layout columns marked in columnMerged go on
     * the lower line and the others on the upper line.
     */
    private void drawDiaryTable() {
        if (this.screenState == 5 || this.hasSlotType(205)) {
            int slot = this.findSlotIndex(205);
            short column = this.slotData[15][slot];
            short row = this.slotData[14][slot];
            short group = this.slotData[11][slot];
            int headerX = this.columnX[0] + this.columnWidths[0] / 2;
            int headerY = this.rowY[0] - (this.fontRenderer.lineHeight() + 1);
            this.fontRenderer.scale = 0;
            this.drawStringId(headerX, headerY, 41, 2);
            this.drawStringId(this.columnX[1] + this.columnWidths[1] / 2, headerY, 20, 2);
            this.drawStringId(this.columnX[2] + this.columnWidths[2] / 2, headerY, 43, 2);
            this.drawStringId(this.columnX[3] + this.columnWidths[2] / 2, headerY, 42, 2);

            short rows;
            // At most six of the twelve rows are visible.
            if (this.slotData[8][slot] < 6) {
                rows = this.slotData[8][slot];
            } else {
                rows = 6;
            }

            for (int line = 0; line < rows; ++line) {
                this.fillColumnFlags(0);
                boolean selected;
                if (slot == this.selectedSlot && line + this.scrollOffset == row && this.screenState != 3) {
                    selected = true;
                    short x;
                    int y;
                    int w;
                    int h;
                    if (column > 0) {
                        x = this.columnX[column - 1];
                        if (this.columnMerged[column - 1] == 1) {
                            y = this.rowY[line] + (this.rowHeights[line] / 2 + 1);
                        } else {
                            y = this.rowY[line];
                        }

                        w = this.columnWidths[column - 1];
                        h = this.rowHeights[line] / 2;
                        this.columnFlags[column] = 1;
                    } else {
                        x = this.columnX[0];
                        y = this.rowY[line];
                        w = this.tableMeta[0];
                        h = this.rowHeights[line];
                        this.fillColumnFlags(1);
                    }

                    this.slotData[17][slot] = x;
                    this.slotData[16][slot] = (short) y;
                    this.fontRenderer.fillBackground(x, y, w, h);
                } else {
                    selected = false;
                }

                // Columns run 1 to 7, and the editor box is recorded for the focused cell, on the
                // half its band occupies.
                for (int col = 1; col < this.slotData[9][slot]; ++col) {
                    if (selected && col == column) {
                        this.highlightX = this.columnX[col - 1];
                        if (this.columnMerged[col - 1] == 1) {
                            this.highlightY = this.rowY[line] + (this.rowHeights[line] / 2 + 1);
                        } else {
                            this.highlightY = this.rowY[line];
                        }

                        this.highlightW = this.columnWidths[col - 1];
                        this.highlightH = this.rowHeights[line] / 2;
                    }

                    this.fontRenderer.scale = this.columnFlags[col];
                    int centerX = this.columnX[col - 1] + this.columnWidths[col - 1] / 2;
                    int y;
                    // Text y follows the band: the lower line for marked columns, the upper line
                    // for the rest.
                    if (this.columnMerged[col - 1] == 1) {
                        y = this.rowY[line] + 3 + this.fontRenderer.lineHeight();
                    } else {
                        y = this.rowY[line] + 3;
                    }

                    // Columns 1 to 4 show numbers scaled by their divisor and stay blank at 0;
                    // column 5 shows string 76 when the row has a comment.
                    if (col > 0 && col < 5) {
                        int value;
                        if ((value = this.party.getSlotValue(group, line + this.scrollOffset, col)) > 0) {
                            this.fontRenderer.drawNumber(centerX, y, value, this.party.getDivisor(col), 2);
                        }
                    } else if (col == 5) {
                        if (this.party.hasSlotText(group, line + this.scrollOffset)) {
                            this.drawStringId(centerX, y, 76, 2);
                        }
                    } else if (col == 6) {
                        // Column 6 text is drawn only when the value at index 12 + row of the
                        // group is below 24.
                        if (this.party.slotData[group][12 + (line + this.scrollOffset)] < 24) {
                            this.party.getTimeString(group, line + this.scrollOffset);
                            this.fontRenderer.drawChars(centerX, y, this.party.timeText, 1, this.party.timeText[0], 2, 0);
                        }
                    } else {
                        // Column 7 shows the title key picked by the stored index, unless that key
                        // is 54.
                        byte titleId;
                        if (col == 7 && (titleId = this.party.titleKeys[this.party.getSlotValue(group, line + this.scrollOffset, col)]) != 54) {
                            this.drawStringId(centerX, y, titleId, 2);
                        }
                    }
                }
            }

            this.drawTableLines();
            int barHeight = 12 * (this.fontRenderer.lineHeight() + 1) + 15;
            this.drawScrollBar(this.rowY[0], barHeight, slot, 6);
        }

    }

    /**
     * Shows either the graph or the two-column statistics, depending on the item focused in the
     * report chooser.
     */
    private void drawReport() {
        if (this.screenState == 9 || this.hasSlotType(206)) {
            // The chooser is the slot of type 22, and its current item id decides what is drawn.
            int choiceSlot = this.findSlotIndex(22);
            short choiceIndex = this.slotData[14][choiceSlot];
            short choice = this.slotData[choiceIndex][choiceSlot];
            int spaceWidth = this.fontRenderer.charWidth(' ');
            int lineHeight = this.fontRenderer.lineHeight();
            if (choice == 21) {
                this.graph.draw();
                return;
            }

            if (choice == 88) {
                int reportSlot = this.findSlotIndex(206);
                short firstLine = this.slotData[14][reportSlot];
                String title = this.fontRenderer.caption;
                // The text area is 7 px narrower when there are more than 12 lines, leaving room
                // for the scroll bar at x 233.
                int width = this.slotData[8][reportSlot] > 12 ? 233 : 240;
                int titleX = this.offsetX + width / 2;
                this.fontRenderer.scale = 0;
                this.fontRenderer.drawString(title, titleX, 71, 2);
                int leftX = this.offsetX + spaceWidth;
                int linesY = 71 + (lineHeight + 1);
                // Labels are drawn left-aligned and values right-aligned, both starting at
                // firstLine for 12 lines, so each value stays on its label's line.
                this.fontRenderer.drawLines(leftX, linesY, this.getListEntry(false), firstLine, 12, 1);
                int rightX = this.offsetX + width - spaceWidth;
                this.fontRenderer.drawLines(rightX, linesY, this.getListEntry(true), firstLine, 12, 4);
                this.drawScrollBar(linesY, 12 * (this.fontRenderer.lineHeight() + 1), reportSlot, 12);
            }
        }
    }

    /**
     * Also drawn under a popup that was opened from the menu, that is when the state saved on top
     * of the stack is 3.
     */
    private void drawMenu() {
        if (this.screenState == 3 || this.screenState == 12 && this.stateStack[this.stateStack[0]] == 3) {
            short width = this.menuItems[14];
            short height = this.menuItems[15];
            short left = this.menuItems[17];
            short top = this.menuItems[16];
            int checkX = left;
            this.fontRenderer.drawBevelBox(left, top, width, height, 3);
            int textX;
            // With a check column the text moves right by a symbol and a space, and the marks go
            // half a line in.
            if ((this.menuItems[18] & 2) > 0) {
                checkX += this.fontRenderer.lineHeight() / 2;
                textX = left + (this.fontRenderer.lineHeight() / 2 + this.fontRenderer.charWidth('0') + this.fontRenderer.charWidth(' '));
            } else {
                textX = left + this.fontRenderer.lineHeight() / 2;
            }

            int itemY = top + this.fontRenderer.lineHeight() / 2;

            for (int i = 0; i < this.menuItems[10]; ++i) {
                int highlight;
                // Only the selected item is filled, and its text uses scale value 1.
                if (i == this.menuItems[12]) {
                    this.fontRenderer.fillBackground(this.menuItems[17], itemY, width, this.fontRenderer.lineHeight());
                    highlight = 1;
                } else {
                    highlight = 0;
                }

                if (this.menuChecked[i]) {
                    this.fontRenderer.drawSymbol(checkX, itemY + 1, 48, 1);
                }

                this.fontRenderer.scale = highlight;
                this.drawStringId(textX, itemY, this.menuItems[i], 1);
                itemY += this.fontRenderer.lineHeight();
            }

        }
    }

    /**
     * Uses the cell box recorded by the table drawn earlier in the same render. startX is centerX
     * minus half of drawChars' return value, and the cursor line sits measureChars of cursorPos
     * characters to the right of it.
     */
    private void drawTextEditor() {
        if (this.screenState == 6) {
            int centerX = this.highlightX + this.highlightW / 2;
            this.graphics.setClip(this.offsetX, 0, 240, 320);
            this.graphics.setColor(16777215);
            this.graphics.fillRect(this.highlightX, this.highlightY, this.highlightW, this.highlightH);
            this.graphics.setColor(0);
            this.graphics.drawRect(this.highlightX, this.highlightY, this.highlightW, this.highlightH);
            int textY = this.highlightY + (this.highlightH - this.fontRenderer.lineHeight()) / 2 + 1;
            this.fontRenderer.scale = this.fontRenderer.getColor(1);
            // Element 0 holds the length, so the text starts at index 1.
            int startX = centerX - this.fontRenderer.drawChars(this.highlightX + this.highlightW / 2, textY, this.inputBuffer, 1, this.inputBuffer[0], 2, 0) / 2;
            int cursorX = startX + this.fontRenderer.measureChars(this.inputBuffer, 1, this.cursorPos);
            if (this.cursorVisible) {
                this.graphics.setClip(this.offsetX, 0, 240, 320);
                this.graphics.drawLine(cursorX, textY, cursorX, textY + this.fontRenderer.lineHeight());
            }
        }
    }

    /**
     * Draws a month grid: a title with the month name and the year from cursor[3], a shaded
     * weekday header, then day numbers. Cells with day 0 stay empty; the cell in cursor[5] is
     * filled and the one in cursor[4] framed.
     */
    private void drawCalendar() {
        if (this.screenState == 11) {
            this.fontRenderer.drawBevelBox(this.panelX, this.panelY, this.panelW, this.panelH, 3);
            // Columns are three '0' widths apart and numbers are right-aligned at cellX.
            int columnStep = this.fontRenderer.charWidth('0') * 3;
            int rowStep = this.fontRenderer.lineHeight();
            this.fontRenderer.scale = 0;
            StringBuffer title = new StringBuffer();
            int titleX = this.panelX + this.panelW / 2;
            int titleY = this.panelY;
            title.append(this.getString(this.party.getMonthTitle()));
            title.append(" ");
            title.append(this.party.cursor[3]);
            this.fontRenderer.drawString(title.toString(), titleX, titleY, 2);

            int headerY = titleY + this.fontRenderer.lineHeight();
            this.graphics.setColor(this.fontRenderer.getColor(3));
            this.graphics.setClip(this.panelX + 1, headerY, this.panelW - 2, this.fontRenderer.lineHeight());
            this.graphics.fillRect(this.panelX + 1, headerY, this.panelW - 2, this.fontRenderer.lineHeight());

            for (int i = 0; i < this.party.dayHeaderKeys.length; ++i) {
                this.drawStringId(columnStep * (i % 7) + this.panelX + columnStep, headerY, this.party.dayHeaderKeys[i], 4);
            }

            int framedCell = this.party.cursor[4];
            int selectedCell = this.party.cursor[5];

            // Example: cell 9 lands in column 2 of the second row, so x is panelX + 3 steps and y
            // is panelY + 3 lines.
            for (int i = 0; i < this.party.calendarCells.length; ++i) {
                byte day = this.party.calendarCells[i];
                int cellX = columnStep * (i % 7) + this.panelX + columnStep;
                int cellY = rowStep * (i / 7) + this.panelY + this.fontRenderer.lineHeight() * 2;
                if (day > 0) {
                    // The fill and frame start two '0' widths plus 1 left of cellX, because the
                    // number ends at cellX.
                    int shift = this.fontRenderer.charWidth('0') * 2 + 1;
                    this.fontRenderer.scale = 0;
                    if (selectedCell == i) {
                        this.fontRenderer.fillBackground(cellX - shift, cellY, this.cellW + 1, this.cellH);
                        this.fontRenderer.scale = 1;
                    }

                    if (framedCell > -1 && framedCell == i) {
                        this.graphics.setColor(this.fontRenderer.getColor(1));
                        this.graphics.setClip(this.offsetX, 0, 240, 320);
                        this.graphics.drawRect(cellX - shift - 1, cellY - 1, this.cellW + 2, this.cellH);
                    }

                    this.fontRenderer.drawNumber(cellX, cellY, day, 1, 4);
                }
            }

        }
    }

    /**
     * Drawn only in state 12; the text may span several lines.
     */
    private void drawPopup() {
        if (this.screenState == 12) {
            this.fontRenderer.drawBevelBox(this.popupX, this.popupY, this.popupW, this.popupH, 3);
            int centerX = this.popupX + this.popupW / 2;
            int textY = this.popupY + this.fontRenderer.lineHeight() / 2;
            this.fontRenderer.scale = 0;
            this.fontRenderer.drawLines(centerX, textY, this.getString(this.popupTextId), 0, 6, 2);
        }
    }

    /**
     * The left label is left-aligned at x 5 and the right label right-aligned at x 237, matching
     * anchors 1 and 4; the middle label is never drawn.
     */
    private void drawFooter() {
        this.fontRenderer.drawBevelBox(0 + this.offsetX, 304, 240, 16, 3);
        this.fontRenderer.scale = 0;
        if (this.softKeyLabels[0] > -1) {
            this.drawStringId(5 + this.offsetX, 305, this.softKeyLabels[0], 1);
        }

        if (this.softKeyLabels[2] > -1) {
            this.drawStringId(237 + this.offsetX, 305, this.softKeyLabels[2], 4);
        }

    }

    // Draws a carousel row; during a scroll the neighbouring item is drawn too.
    private void drawSlotRow(int centerX, int y, int slot) {
        // A slot with no items draws nothing.
        if (this.slotData[8][slot] != 0) {
            int width;
            // Slot 0 uses a 180 px window centred at x 135, and slot 1 a 210 px window centred at
            // x 120.
            if (slot == 0) {
                width = 180;
            } else {
                width = 210;
            }
            int clipLeft = centerX - width / 2;
            int clipRight = centerX + width / 2;
            int highlight;
            if (slot == this.selectedSlot) {
                highlight = 1;
            } else {
                highlight = 0;
            }
            int item = this.slotData[14][slot];

            // Pass 0 draws the current item, shifted by width * offset / 100. Pass 1 runs only
            // during a slide and draws the neighbour one full width away with the same shift,
            // wrapping at both ends. Example: slot 0 at offset -60 shifts by -108 px, and the next
            // item enters from x + 180.
            for (int pass = 0; pass < 2; ++pass) {
                if (pass == 1) {
                    if (this.slotData[10][slot] == 0) {
                        break;
                    }

                    if (this.slotData[10][slot] > 0) {
                        --item;
                        if (item < 0) {
                            item = this.slotData[8][slot] - 1;
                        }

                        centerX -= width;
                    } else if (this.slotData[10][slot] < 0) {
                        ++item;
                        if (item >= this.slotData[8][slot]) {
                            item = 0;
                        }

                        centerX += width;
                    }
                }

                this.fontRenderer.setClipRect(clipLeft, 0, clipRight, 320);
                if (this.slotData[0][slot] >= 0) {
                    int textX = centerX - this.measureString(this.slotData[item][slot]) / 2 + width * this.slotData[10][slot] / 100;
                    this.fontRenderer.scale = highlight;
                    this.drawStringId(textX, y, this.slotData[item][slot], 1);
                } else if (this.itemNames != null) {
                    int textX = centerX - this.fontRenderer.measureChars(this.itemNames[item], 1, this.itemNames[item][0]) / 2 + width * this.slotData[10][slot] / 100;
                    this.fontRenderer.scale = highlight;
                    this.fontRenderer.drawChars(textX, y, this.itemNames[item], 1, this.itemNames[item][0], 1, 0);
                }

                this.fontRenderer.setOffsetX(this.offsetX);
            }

            if (slot == this.selectedSlot) {
                int arrowX;
                int dotsCenter;
                if (slot == 0) {
                    arrowX = 35 + this.offsetX;
                    dotsCenter = 135 + this.offsetX;
                } else {
                    arrowX = 4 + this.offsetX;
                    dotsCenter = 120 + this.offsetX;
                }

                // The side arrows are drawn only on the main screen, moved outward by the bounce
                // offset in field 12.
                if (this.screenState == 1) {
                    this.fontRenderer.drawSymbol(arrowX - this.slotData[12][slot], y + 2, 0, 1);
                    this.fontRenderer.drawSymbol(230 + this.offsetX + this.slotData[12][slot], y + 2, 4, 1);
                }

                // The dots are centred on the window. Example: 7 dots 6 px wide start 21 px left
                // of the centre.
                int dotX = dotsCenter - this.fontRenderer.getSymbolWidth(8) * this.slotData[8][slot] / 2;

                for (int i = 0; i < this.slotData[8][slot]; ++i) {
                    int symbol;
                    // The current item gets symbol 12 only while no slide is running.
                    if (this.slotData[10][slot] == 0 && i == this.slotData[14][slot]) {
                        symbol = 12;
                    } else {
                        symbol = 8;
                    }

                    this.fontRenderer.drawSymbol(dotX, y + 16, symbol, 1);
                    dotX += this.fontRenderer.getSymbolWidth(symbol);
                }
            }

            // The corner icon of slot 0 follows the current item and is hidden during a slide or
            // when its value is negative.
            if (slot == 0) {
                byte icon = this.slotIcons[this.slotData[14][slot]];
                if (this.slotData[10][slot] == 0 && icon > -1) {
                    this.fontRenderer.drawSymbol(0 + this.offsetX + 2, 1, icon, 1);
                }
            }

        }
    }

    /**
     * Drawn only when more rows exist than fit; the track is 7 px wide at x offsetX + 233.
     */
    private void drawScrollBar(int top, int height, int slot, int visibleRows) {
        if (this.slotData[8][slot] > visibleRows) {
            int hiddenRows = this.slotData[8][slot] - visibleRows;
            short totalRows = this.slotData[8][slot];
            this.fontRenderer.drawBevelBox(this.offsetX + 233, top, 7, height, 9);
            // The thumb is scaled by 1,000,000 so the step keeps its fraction in integer maths.
            // Example: height 200, 6 of 12 rows visible give a 100 px thumb and, at scrollOffset
            // 3, a top 49 px down.
            int thumbHeight = height * visibleRows / totalRows;
            this.fontRenderer.drawBevelBox(this.offsetX + 233, top + this.scrollOffset * ((height - thumbHeight) * 1000000 / hiddenRows) / 1000000, 7, thumbHeight, 6);
        }

    }

    /**
     * Draws table lines in colour 4 for tableMeta[3] rows.
     */
    private void drawTableLines() {
        this.graphics.setColor(this.fontRenderer.getColor(4));
        this.graphics.setClip(this.offsetX, 0, 240, 320);
        int lineY = this.rowY[0];
        int mergedCount = this.tableMeta[5];
        int rowCount = this.tableMeta[3];

        for (int row = 0; row < rowCount; ++row) {
            // Short ticks, one third of the row height, rise from each row's bottom edge between
            // marked columns.
            int tickHeight = this.rowHeights[row] / 3;
            lineY += this.rowHeights[row];
            int lineX = this.columnX[0];

            for (int col = 0; col < mergedCount - 1; ++col) {
                lineX += this.columnWidths[col];
                this.graphics.drawLine(lineX, lineY, lineX, lineY - tickHeight);
            }

            // Row lines span from the first column to the end of the last marked column.
            if (this.rowStyles[row] == 1) {
                this.graphics.drawLine(this.columnX[0], lineY, lineX + this.columnWidths[mergedCount - 1] - 1, lineY);
            } else if (this.rowStyles[row] == 2) {
                this.graphics.drawLine(this.columnX[0], lineY, lineX + this.columnWidths[mergedCount - 1] - 1, lineY);
                this.graphics.drawLine(this.columnX[0], lineY + 1, lineX + this.columnWidths[mergedCount - 1] - 1, lineY + 1);
            }
        }

        // The outer frame covers tableMeta[0] by tableMeta[1]; style 2 adds an inner frame 1 px
        // in.
        if (this.tableMeta[4] == 1) {
            this.graphics.drawRect(this.columnX[0], this.rowY[0], this.tableMeta[0], this.tableMeta[1]);
        } else if (this.tableMeta[4] == 2) {
            this.graphics.drawRect(this.columnX[0], this.rowY[0], this.tableMeta[0], this.tableMeta[1]);
            this.graphics.drawRect(this.columnX[0] + 1, this.rowY[0] + 1, this.tableMeta[0] - 2, this.tableMeta[1] - 2);
        }

    }

    private void fillColumnFlags(int value) {
        for (int i = 0; i < this.columnFlags.length; ++i) {
            this.columnFlags[i] = value;
        }

    }

    private void drawStringId(int x, int y, int stringId, int anchor) {
        fontRenderer.drawString(this.getString(stringId), x, y, anchor);
    }

    private int measureString(int stringId) {
        return this.fontRenderer.measureString(this.getString(stringId));
    }

    /**
     * Linear search of the loaded messages by id; returns null when no entry has it.
     */
    public final String getString(int stringId) {
        for (int i = 0; i < this.strings.size(); ++i) {
            TextEntry entry;
            if ((entry = (TextEntry) this.strings.elementAt(i)) != null && entry.strId == stringId) {
                return entry.text;
            }
        }

        return null;
    }

    /**
     * Returns the first or last entry's text, or null when entries is empty.
     */
    private String getListEntry(boolean last) {
        String text = null;
        if (this.entries != null && this.entries.size() > 0) {
            if (last) {
                text = ((TextEntry) this.entries.lastElement()).text;
            } else {
                text = ((TextEntry) this.entries.firstElement()).text;
            }
        }

        return text;
    }

    /**
     * A slot counts as set only for the given type and only while its stored parent index equals
     * the previous slot's current index. Changing the parent item therefore makes it stale. slot
     * must be at least 1.
     */
    private boolean isSlotSet(int slot, int type) {
        return this.slotData[18][slot] == type && this.slotData[11][slot] == this.slotData[14][slot - 1];
    }

    /**
     * The type test comes first, so the previous-slot check is evaluated only for a slot whose
     * type matches; the callers pass types that slot 0 never holds.
     */
    private boolean hasSlotType(int type) {
        for (int i = 0; i < this.slotData[18].length; ++i) {
            if (this.slotData[18][i] == type && this.slotData[11][i] == this.slotData[14][i - 1]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs every main-screen frame. It rebuilds slot 1 when the slot 0 choice no longer matches
     * it, and slot 2 when slot 1's item has changed. Before building slot 2 content, the popup for
     * text 0 is drawn and flushed at once, since no render happens until this frame's work is
     * done.
     */
    private void updateSlotChoices() {
        short index = this.slotData[14][0];
        short choice;
        if ((choice = this.slotData[index][0]) == 4 && !this.isSlotSet(1, 4)) {
            this.configureSlot(1, 4);
        } else if (choice == 5 && !this.isSlotSet(1, 5)) {
            this.configureSlot(1, 5);
        } else if (choice == 6 && !this.isSlotSet(1, 6)) {
            this.configureSlot(1, 6);
        } else if (choice == 7 && !this.isSlotSet(1, 7)) {
            this.configureSlot(1, 7);
            this.configureSlot(2, 0);
        } else if (choice == 8 && !this.isSlotSet(1, 8)) {
            this.configureSlot(1, 8);
        } else if (choice == 22 && !this.isSlotSet(1, 22)) {
            this.configureSlot(1, 22);
        } else if (choice == 32 && !this.isSlotSet(1, 32)) {
            this.configureSlot(1, 32);
            this.configureSlot(2, 0);
        } else if (choice == 2) {
            this.configureSlot(1, 0);
            this.configureSlot(2, 0);
        }

        // Slot 2 follows slot 1: the settings list, product table, info text, diary table or
        // report.
        if (this.isSlotSet(1, 5)) {
            if (!this.isSlotSet(2, 201)) {
                this.configureSlot(2, 201);
            }
        } else if (this.isSlotSet(1, 6)) {
            // Example: moving slot 1 to another category changes slotData[14][1], so the product
            // table is rebuilt for that category.
            if (!this.isSlotSet(2, 202)) {
                this.computePopupFor(0);
                this.drawPopupFrame();
                this.configureSlot(2, 202);
            }
        } else if (this.isSlotSet(1, 4)) {
            if (!this.isSlotSet(2, 204)) {
                this.computePopupFor(0);
                this.drawPopupFrame();
                this.configureSlot(2, 204);
            }
        } else if (this.isSlotSet(1, 8)) {
            if (!this.isSlotSet(2, 205)) {
                this.computePopupFor(0);
                this.drawPopupFrame();
                this.configureSlot(2, 205);
            }
        } else if (this.isSlotSet(1, 22) && !this.isSlotSet(2, 206)) {
            this.computePopupFor(0);
            this.drawPopupFrame();
            this.configureSlot(2, 206);
        }

    }

    /**
     * String id of the focused item, or 0 when the slot shows names; handleMainInput compares
     * these ids to pick an action.
     */
    private int getSelectedSlotValue() {
        if (this.slotData[0][this.selectedSlot] >= 0) {
            short index = this.slotData[14][this.selectedSlot];
            return this.slotData[index][this.selectedSlot];
        } else {
            return 0;
        }
    }

    /**
     * Returns the first slot holding the type, or -1 when none does.
     */
    private int findSlotIndex(int type) {
        for (int i = 0; i < this.slotData[0].length; ++i) {
            if (type == this.slotData[18][i]) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Focus moves up at most to slot 0, and selectNext stops at slot 2.
     */
    private void selectPrev() {
        if (this.selectedSlot - 1 >= 0) {
            --this.selectedSlot;
        }

    }

    private void selectNext() {
        if (this.selectedSlot + 1 < this.slotData[0].length) {
            ++this.selectedSlot;
        }

    }

    /**
     * Main screen: moves focus between the stacked slots, slides carousels, opens menus, and
     * pushes the view that belongs to the focused choice.
     */
    private void handleMainInput() {
        // Arrow bounce: every 2 ticks field 12 steps by field 13, which flips sign past 2 or below
        // 0, so the offset runs from -1 to 3.
        if (this.consumeHold(8) || this.isHoldPending(8)) {
            this.setHoldTimer(8, 2);
            this.slotData[12][this.selectedSlot] += this.slotData[13][this.selectedSlot];
            if (this.slotData[12][this.selectedSlot] > 2 || this.slotData[12][this.selectedSlot] < 0) {
                this.slotData[13][this.selectedSlot] *= -1;
            }

            this.requestRepaint();
        }

        // While a slide runs nothing else is handled, and any press is dropped by the clear at the
        // end.
        if (!this.updateScroll()) {
            this.updateSlotChoices();
            // A menu choice waiting from state 3 is applied first, and the menu is then closed.
            if ((this.menuItems[18] & 1) > 0) {
                this.activateMenuItem();
                this.pressedMask = 0;
                this.configureMenu(0, 0);
                this.requestRepaint();
                return;
            }

            // Applies a date confirmed in the calendar on the previous frame.
            if (this.refreshNeeded) {
                this.selectDateSlot();
                this.refreshNeeded = false;
            }

            // Sets the soft-key labels from the focused item id.
            this.updateSoftKeys(this.getSelectedSlotValue());
            // Up or back moves focus to the previous slot. Left passes false and right passes true
            // to startScroll.
            if (this.pressedMask != 4 && !this.isKeyPressed(640)) {
                if (this.pressedMask == 1) {
                    this.startScroll(false);
                } else if (this.pressedMask == 2) {
                    this.startScroll(true);
                } else if (this.isKeyPressed(256)) {
                    if (this.slotData[18][this.selectedSlot] == 8) {
                        this.configureMenu(this.selectedSlot, 8);
                        this.computePopup(0, 8);
                    } else if (this.slotData[18][this.selectedSlot] == 22) {
                        this.configureMenu(this.selectedSlot, 22);
                        this.computePopup(0, 22);
                    }

                    // menuItems[13] is nonzero only when configureMenu built a menu.
                    if (this.menuItems[13] > 0) {
                        pushState(3);
                    }
                } else if (this.isKeyPressed(16) || this.pressedMask == 8) {
                    int choice = this.getSelectedSlotValue();
                    // On slot 0 most choices move focus to slot 1, setting it up if
                    // updateSlotChoices has not yet done so.
                    if (this.selectedSlot == 0) {
                        // Choice 6 only moves focus, because slot 1 is already set up.
                        if (choice == 6) {
                            this.selectNext();
                        } else if (choice == 7 && this.isSlotSet(1, 7)) {
                            this.selectNext();
                            pushState(4);
                        } else if (choice == 5) {
                            this.selectNext();
                            if (!this.isSlotSet(this.selectedSlot, 5)) {
                                this.configureSlot(this.selectedSlot, 5);
                            }
                        } else if (choice == 8) {
                            this.selectNext();
                            if (!this.isSlotSet(this.selectedSlot, 8)) {
                                this.configureSlot(this.selectedSlot, 8);
                            }
                        } else if (choice == 22) {
                            this.selectNext();
                            if (!this.isSlotSet(this.selectedSlot, 22)) {
                                this.configureSlot(this.selectedSlot, 22);
                            }
                        } else if (choice == 32) {
                            this.selectNext();
                            if (!this.isSlotSet(this.selectedSlot, 32)) {
                                this.configureSlot(this.selectedSlot, 32);
                            }

                            // The message view opens on top and helpBox shows no cursor.
                            pushState(7);
                            this.helpBox.cursorEnabled = false;
                        } else if (choice == 4) {
                            this.selectNext();
                            if (!this.isSlotSet(this.selectedSlot, 4)) {
                                this.configureSlot(this.selectedSlot, 4);
                            }
                        } else if (choice == 2) {
                            this.computePopupFor(1);
                            this.drawPopupFrame();
                            this.exitGame();
                        }
                    } else if (this.selectedSlot == 1) {
                        if (this.isSlotSet(2, 201)) {
                            this.selectNext();
                            pushState(8);
                            this.helpBox.cursorEnabled = true;
                        } else if (this.isSlotSet(2, 202)) {
                            this.selectNext();
                            pushState(2);
                        } else if (this.isSlotSet(2, 204)) {
                            this.selectNext();
                            pushState(10);
                            this.helpBox.cursorEnabled = false;
                        } else if (this.isSlotSet(2, 205)) {
                            this.selectNext();
                            pushState(5);
                        } else if (this.isSlotSet(2, 206) && this.slotData[8][2] > 0) {
                            this.selectNext();
                            pushState(9);
                        }
                    }

                    this.requestRepaint();
                }
            } else {
                this.selectPrev();
            }
        }

        // Clears any key this frame did not consume.
        this.pressedMask = 0;
    }

    // Apply the option chosen in the popup menu and open the calendar panel.
    private void activateMenuItem() {
        // String id of the chosen item, read through the menu's selection index.
        short choice = this.menuItems[this.menuItems[12]];
        if (this.menuItems[13] == 8) {
            if (choice == 55) {
                this.prepareCalendar();
                pushState(11);
                return;
            }
        } else if (this.menuItems[13] == 22) {
            // Items 91 and 92 set the period flags so that exactly one is on, then open the
            // calendar.
            if (choice == 91) {
                this.settings.setFlag(1, true);
                this.settings.setFlag(2, false);
                this.prepareCalendar();
                pushState(11);
                return;
            }

            if (choice == 92) {
                this.settings.setFlag(2, true);
                this.settings.setFlag(1, false);
                this.prepareCalendar();
                pushState(11);
            }
        }

    }

    /**
     * Applies the day picked in the calendar to the focused slot.
     */
    private void selectDateSlot() {
        // For the day carousel the index becomes setDay's result minus one.
        if (this.slotData[18][this.selectedSlot] == 8) {
            // setDay's result minus one becomes the carousel index.
            this.slotData[14][this.selectedSlot] = (short) (this.party.setDay() - 1);
        } else if (this.slotData[18][this.selectedSlot] == 22) {
            // For the report chooser the report in slot 2 is rebuilt for the new date.
            this.party.setDay();
            this.computePopupFor(0);
            this.drawPopupFrame();
            this.configureSlot(2, 206);
        }

    }

    /**
     * Up scrolls helpBox and leaves the view when movePrevious returns true; down scrolls.
     */
    private void handleInfoInput() {
        this.updateSoftKeys(0);
        if (this.pressedMask == 4) {
            // Leaving means popState plus selectPrev, which returns focus to slot 1 on the main
            // screen.
            if (this.helpBox.movePrevious()) {
                popState();
                this.selectPrev();
                this.helpBox.cursorEnabled = false;
                this.settings.readBack(this.helpBox);
            }

            this.requestRepaint();
        } else if (this.pressedMask == 8) {
            this.helpBox.moveNext();
            this.requestRepaint();
        } else if (this.isKeyPressed(656)) {
            popState();
            this.selectPrev();
            this.helpBox.cursorEnabled = false;
        }

        this.pressedMask = 0;
    }

    /**
     * Left and right adjust the focused slider, and fire toggles a choice and copies helpBox back
     * into the settings.
     */
    private void handleSettingsInput() {
        this.updateSoftKeys(0);
        if (this.pressedMask == 4) {
            if (this.helpBox.movePrevious()) {
                popState();
                this.selectPrev();
                this.helpBox.cursorEnabled = false;
                this.settings.readBack(this.helpBox);
            }

            this.requestRepaint();
        } else if (this.pressedMask == 8) {
            this.helpBox.moveNext();
            this.requestRepaint();
        } else if (this.pressedMask == 1) {
            this.helpBox.decreaseSlider();
            this.requestRepaint();
        } else if (this.pressedMask == 2) {
            this.helpBox.increaseSlider();
            this.requestRepaint();
        } else if (this.isKeyPressed(16)) {
            this.helpBox.toggleChoice();
            this.settings.readBack(this.helpBox);
            // A change to setting 0 reloads the colours at once.
            if (this.settings.isChanged(0)) {
                this.loadColorScheme();
            }

            this.requestRepaint();
        } else if (this.isKeyPressed(640)) {
            popState();
            this.selectPrev();
            this.helpBox.cursorEnabled = false;
            this.settings.readBack(this.helpBox);
        }

        this.pressedMask = 0;
    }

    /**
     * Product table: column 0 moves between rows, columns 1 to 4 step their value with up and
     * down, and fire edits. Editor and menu results return through editing and bit 1 of
     * menuItems[18].
     */
    private void handleProductInput() {
        int column = this.slotData[15][this.selectedSlot];
        int row = this.slotData[14][this.selectedSlot];
        short group = this.slotData[11][this.selectedSlot];
        int openEditor = 0;
        // Menu result: items 24 and 23 set or clear flag 2 and open the editor, and item 26 shows
        // a popup while the item reloads.
        if ((this.menuItems[18] & 1) > 0) {
            short choice;
            if ((choice = this.menuItems[this.menuItems[12]]) == 24) {
                this.productBase.setFlag(group, row, 2, true);
                openEditor = 1;
            } else if (choice == 23) {
                this.productBase.setFlag(group, row, 2, false);
                openEditor = 1;
            } else if (choice == 26) {
                this.computePopupFor(0);
                this.drawPopupFrame();
                this.productBase.reloadItem(group, row);
            }

            this.menuItems[18] &= ~1;
            this.requestRepaint();
        }

        // Runs on the first frame after the editor closes with text, and scales the typed amount
        // by the column's unit factor.
        if (this.editing) {
            if (column > 0 && column < 5) {
                // With flag 2 set the amount is stored raw and the flag is cleared.
                if (this.productBase.isFlagSet(group, row, 2)) {
                    this.productBase.setRawValue(group, row, column, this.parseAmount(this.productBase.getUnitFactor(column)));
                    this.productBase.setFlag(group, row, 2, false);
                } else {
                    this.productBase.setValue(group, row, column, this.parseAmount(this.productBase.getUnitFactor(column)));
                }
            }

            this.clearInput();
            this.requestRepaint();
        }

        // The focused column decides the soft-key labels.
        this.updateSoftKeys(column);
        if (this.pressedMask == 4) {
            if (column == 0) {
                if (row - 1 >= 0) {
                    --row;
                    this.slotData[14][this.selectedSlot] = (short) row;
                    // Keeps one row above the selection in view. Example: scrollOffset 3 and a
                    // move up to row 3 scroll to 2.
                    if (row - this.scrollOffset < 1 && this.scrollOffset > 0) {
                        --this.scrollOffset;
                    }
                } else {
                    popState();
                    this.selectPrev();
                }
            } else if (column == 1) {
                // Up adds 10 in column 1 and 50 in columns 2 to 4; down subtracts the same.
                this.productBase.addToValue(group, row, 1, 10);
            } else if (column == 2) {
                this.productBase.addToValue(group, row, 2, 50);
            } else if (column == 3) {
                this.productBase.addToValue(group, row, 3, 50);
            } else if (column == 4) {
                this.productBase.addToValue(group, row, 4, 50);
            }

            this.requestRepaint();
        } else if (this.pressedMask == 8) {
            if (column == 0) {
                if (row + 1 < this.slotData[8][this.selectedSlot]) {
                    ++row;
                    this.slotData[14][this.selectedSlot] = (short) (byte) row;
                    // Scrolls once the selection passes the fifth visible row. Example with 12
                    // products: moving to row 5 at offset 0 gives offset 1; the offset stops at 6.
                    if (row - this.scrollOffset > 4 && this.scrollOffset < this.slotData[8][this.selectedSlot] - 6) {
                        ++this.scrollOffset;
                    }
                } else {
                    // Down from the last row wraps to row 0 and the top of the list.
                    row = 0;
                    this.slotData[14][this.selectedSlot] = 0;
                    this.scrollOffset = 0;
                }
            } else if (column == 1) {
                this.productBase.subtractFromValue(group, row, 1, 10);
            } else if (column == 2) {
                this.productBase.subtractFromValue(group, row, 2, 50);
            } else if (column == 3) {
                this.productBase.subtractFromValue(group, row, 3, 50);
            } else if (column == 4) {
                this.productBase.subtractFromValue(group, row, 4, 50);
            }

            this.requestRepaint();
        } else if (this.pressedMask == 1) {
            if (column - 1 >= 0) {
                --column;
                this.slotData[15][this.selectedSlot] = (short) (byte) column;
            } else {
                // Left from column 0 wraps to column 4.
                column = this.slotData[9][this.selectedSlot] - 1;
                this.slotData[15][this.selectedSlot] = (short) column;
            }

            // Moving to column 0 clears flag 2.
            if (column == 0 && this.productBase.isFlagSet(group, row, 2)) {
                this.productBase.toggleFlag(group, row, 2);
            }
        } else if (this.pressedMask == 2) {
            if (column + 1 < this.slotData[9][this.selectedSlot]) {
                ++column;
                this.slotData[15][this.selectedSlot] = (short) (byte) column;
            } else {
                column = 0;
                this.slotData[15][this.selectedSlot] = 0;
            }

            if (column == 0 && this.productBase.isFlagSet(group, row, 2)) {
                this.productBase.toggleFlag(group, row, 2);
            }
        } else if (isKeyPressed(16)) {
            // Fire on column 0 toggles flag 1, and on columns 1 to 4 opens the editor.
            if (column == 0) {
                this.productBase.toggleFlag(group, row, 1);
            }

            if (column > 0 && column < 5) {
                openEditor = 1;
            }
        } else if (isKeyPressed(256)) {
            // The menu opens at the anchor that the last render stored for the focused cell.
            this.configureMenu(this.selectedSlot, 202);
            this.computePopup(this.selectedSlot, 202);
            if (this.menuItems[13] > 0) {
                pushState(3);
            }
        } else if (this.isKeyPressed(640)) {
            popState();
            this.selectPrev();
        }

        // Opens the editor with three characters and comma input. Example: 150 with unit factor
        // 100 is shown as "1,50".
        if (openEditor != 0) {
            int value = this.productBase.computeValue(group, row, column);
            String text = formatFraction(value, this.productBase.getUnitFactor(column));
            // A zero value opens an empty editor.
            if (value > 0) {
                this.setInputText(text, 3, 5);
            } else {
                this.setInputText(null, 3, 5);
            }

            pushState(6);
        }

        this.pressedMask = 0;
    }

    /**
     * Calculator table: up and down move rows only in column 0, left and right wrap over columns 0
     * to 3, fire edits, and key 32 clears.
     */
    private void handleCalculatorInput() {
        int column = this.slotData[15][this.selectedSlot];
        int row = this.slotData[14][this.selectedSlot];

        this.updateSoftKeys(0);
        // Applies the amount confirmed in the editor, scaled by the column's base.
        if (this.editing) {
            this.calculator.setValue(row, column, this.parseAmount(this.calculator.getBase(column)));
            this.clearInput();
            this.requestRepaint();
        }

        if ((this.menuItems[18] & 1) > 0) {
            this.menuItems[18] &= ~1;
            this.requestRepaint();
        }

        if (this.pressedMask == 4) {
            // Up in column 0 leaves the table from the first row.
            if (column == 0) {
                if (row - 1 >= 0) {
                    --row;
                    this.slotData[14][this.selectedSlot] = (short) (byte) row;
                } else {
                    popState();
                    this.selectPrev();
                }
            }

            this.requestRepaint();
        } else if (this.pressedMask == 8) {
            if (column == 0) {
                if (row + 1 < this.slotData[8][this.selectedSlot]) {
                    ++row;
                    this.slotData[14][this.selectedSlot] = (short) ((byte) row);
                } else {
                    this.slotData[14][this.selectedSlot] = 0;
                }
            }
        } else if (this.pressedMask == 1) {
            // Left from column 0 wraps to the last column (3).
            if (column - 1 >= 0) {
                --column;
                this.slotData[15][this.selectedSlot] = (short) ((byte) column);
            } else {
                int lastColumn = this.slotData[9][this.selectedSlot] - 1;
                this.slotData[15][this.selectedSlot] = (short) lastColumn;
            }
        } else if (this.pressedMask == 2) {
            if (column + 1 < this.slotData[9][this.selectedSlot]) {
                ++column;
                this.slotData[15][this.selectedSlot] = (short) ((byte) column);
            } else {
                this.slotData[15][this.selectedSlot] = 0;
            }
        } else if (this.isKeyPressed(16)) {
            if (column > 0) {
                // The weight column takes plain digits (mode 2) and the other columns a decimal
                // (mode 5); both open empty.
                if (column == ScoreTable.TYPE_WEIGHT) {
                    this.setInputText(null, 3, 2);
                } else {
                    this.setInputText(null, 3, 5);
                }

                pushState(6);
            }

            this.requestRepaint();
        } else if (this.isKeyPressed(32)) {
            // In column 0, key 32 clears the carbs and XE of the row; otherwise it clears the
            // focused cell.
            if (column == 0) {
                this.calculator.setValue(row, ScoreTable.TYPE_CARBS, 0);
                this.calculator.setValue(row, ScoreTable.TYPE_XE, 0);
            } else {
                this.calculator.setValue(row, column, 0);
            }
        } else if (!this.isKeyPressed(256)) {
            if (this.isKeyPressed(640)) {
                // Back leaves from column 0; from a value column it returns to column 0.
                if (column == 0) {
                    popState();
                    this.selectPrev();
                } else {
                    this.slotData[15][this.selectedSlot] = 0;
                }
            }
        }

        this.pressedMask = 0;
    }

    /**
     * Diary table: up and down move rows in column 0 or switch bands in other columns, left and
     * right move within the current band, and leaving a band re-sorts the rows.
     */
    private void handleDiaryInput() {
        int column = this.slotData[15][this.selectedSlot];
        int row = this.slotData[14][this.selectedSlot];
        short group = this.slotData[11][this.selectedSlot];

        this.updateSoftKeys(column);
        if (this.editing) {
            if (column > 0 && column < 5) {
                // In time mode the digits before the colon go to setHour and those after it to
                // setMinute.
                this.party.setSlot(group, row, column, this.parseAmount(this.party.getDivisor(column)));
            } else if (column == 6) {
                // Example: "07:30" gives minute 30 and hour 7.
                this.party.setMinute(group, row, this.parseMinutePart());
                this.party.setHour(group, row, this.parseHourPart());
            }

            this.clearInput();
            this.requestRepaint();
        }

        // The comment text from the form reaches the diary on the game thread.
        if (this.commandPending) {
            if (this.commentField != null) {
                this.party.setSlotText(group, row, this.commentField);
            }

            this.commandPending = false;
            this.requestRepaint();
        }

        if ((this.menuItems[18] & 1) > 0) {
            // Column 7 stores the chosen title index.
            if (column == 7) {
                this.party.setSlot(group, row, 7, this.menuItems[12]);
            }

            this.menuItems[18] &= ~1;
            this.requestRepaint();
        }

        if (this.pressedMask == 4) {
            if (column == 0) {
                // Moving rows always returns to the lower band.
                this.tableMeta[6] = 0;
                if (row - 1 >= 0) {
                    --row;
                    this.slotData[14][this.selectedSlot] = (short) row;
                    if (row - this.scrollOffset < 1 && this.scrollOffset > 0) {
                        --this.scrollOffset;
                    }
                } else {
                    popState();
                    this.selectPrev();
                }
            } else if (this.tableMeta[6] == 0) {
                this.tableMeta[6]++;
                this.slotData[15][this.selectedSlot] = (short) ((byte) (this.tableMeta[5] + 1));
            }

            this.requestRepaint();
        } else if (this.pressedMask == 8) {
            if (column == 0) {
                // Same scrolling rules as the product table.
                this.tableMeta[6] = 0;
                if (row + 1 < this.slotData[8][this.selectedSlot]) {
                    ++row;
                    this.slotData[14][this.selectedSlot] = (short) ((byte) row);
                    if (row - this.scrollOffset > 4 && this.scrollOffset < this.slotData[8][this.selectedSlot] - 6) {
                        ++this.scrollOffset;
                    }
                } else {
                    this.slotData[14][this.selectedSlot] = 0;
                    this.scrollOffset = 0;
                }
            } else if (this.tableMeta[6] == 1) {
                this.tableMeta[6]--;
                this.slotData[15][this.selectedSlot] = 1;
            }

            this.requestRepaint();
        } else {
            int lastColumn;
            int firstColumn;
            if (this.pressedMask == 1) {
                // The lower band covers columns 1 to 5, the upper band columns 6 to 7.
                if (this.tableMeta[6] == 0) {
                    lastColumn = this.tableMeta[5];
                    firstColumn = 1;
                } else {
                    lastColumn = this.slotData[9][this.selectedSlot] - 1;
                    firstColumn = this.tableMeta[5] + 1;
                }

                if (column - 1 >= firstColumn) {
                    --column;
                    this.slotData[15][this.selectedSlot] = (short) ((byte) column);
                } else if (column == firstColumn) {
                    this.slotData[15][this.selectedSlot] = 0;
                    this.party.clearObsolete(group, row);
                    int newRow = this.party.sortSlots(group, row);
                    this.slotData[14][this.selectedSlot] = (short) newRow;
                    // Example: a sorted row at 9 with scrollOffset 2 lies beyond the six visible
                    // rows, so the offset becomes 4; a row above the view gets one row of context.
                    if (newRow < this.scrollOffset) {
                        if (newRow - 1 >= 0) {
                            this.scrollOffset = newRow - 1;
                        } else {
                            this.scrollOffset = newRow;
                        }
                    } else if (newRow >= this.scrollOffset + 6) {
                        this.scrollOffset = newRow - 6 + 1;
                    }
                } else {
                    // Left from column 0 goes to the last column of the current band.
                    this.slotData[15][this.selectedSlot] = (short) lastColumn;
                }

                this.requestRepaint();
            } else if (this.pressedMask == 2) {
                if (this.tableMeta[6] == 0) {
                    lastColumn = this.tableMeta[5];
                    firstColumn = 1;
                } else {
                    lastColumn = this.slotData[9][this.selectedSlot] - 1;
                    firstColumn = this.tableMeta[5] + 1;
                }

                // Right from column 0 goes to the first column of the band.
                if (column + 1 <= lastColumn && column > 0) {
                    ++column;
                    this.slotData[15][this.selectedSlot] = (short) ((byte) column);
                } else if (column == lastColumn) {
                    this.slotData[15][this.selectedSlot] = 0;
                    this.party.clearObsolete(group, row);
                    int newRow = this.party.sortSlots(group, row);
                    this.slotData[14][this.selectedSlot] = (short) newRow;
                    if (newRow < this.scrollOffset) {
                        if (newRow - 1 >= 0) {
                            this.scrollOffset = newRow - 1;
                        } else {
                            this.scrollOffset = newRow;
                        }
                    } else if (newRow >= this.scrollOffset + 6) {
                        this.scrollOffset = newRow - 6 + 1;
                    }
                } else {
                    // Reached only from column 0.
                    this.slotData[15][this.selectedSlot] = (short) firstColumn;
                }

                this.requestRepaint();
            } else if (this.isKeyPressed(16)) {
                if (column > 0 && column < 5) {
                    int value = this.party.getSlotValue(group, row, column);
                    String text = formatFraction(value, this.party.getDivisor(column));
                    if (value > 0) {
                        this.setInputText(text, 3, 5);
                    } else {
                        this.setInputText(null, 3, 5);
                    }

                    pushState(6);
                } else if (column == 5) {
                    // The comment's capacity is what the group has left plus the current comment's
                    // length; with no room left, popup 77 is shown.
                    String comment = this.party.getSlotText(group, row);
                    int capacity = this.party.getRemaining(group);
                    if (comment != null) {
                        capacity += comment.length();
                    }

                    if (capacity > 0) {
                        this.commentField = new TextField(null, comment, capacity, TextField.ANY);
                        // The title comes from string 75 only for a Russian locale.
                        if ("ru".equals(this.locale.toString())) {
                            this.commentForm = new Form(this.getString(75));
                        } else {
                            this.commentForm = new Form("Commentary");
                        }

                        this.commentForm.append(this.commentField);
                        this.commentForm.setCommandListener(this);
                        this.commentForm.addCommand(this.okCommand);
                        this.display.setCurrent(this.commentForm);
                    } else {
                        // With no room left, popup 77 replaces the form.
                        this.computePopupFor(77);
                        pushState(12);
                    }
                } else if (column == 6) {
                    // Column 6 starts from the row's time, or from the time returned by
                    // getTimeString() when the stored value is 24 or more; five characters, digits
                    // only.
                    if (this.party.slotData[group][12 + row] < 24) {
                        this.party.getTimeString(group, row);
                    } else {
                        this.party.getTimeString();
                    }

                    // timeText is length-prefixed, so the characters start at index 1.
                    this.setInputText(String.valueOf(this.party.timeText, 1, this.party.timeText[0]), 5, 2);
                    this.timeMode = true;
                    pushState(6);
                } else if (column == 7) {
                    this.configureMenu(this.selectedSlot, 205);
                    if (this.menuItems[13] > 0) {
                        pushState(3);
                    }
                }

                this.requestRepaint();
            } else if (this.isKeyPressed(256)) {
                if (column == 7) {
                    this.configureMenu(this.selectedSlot, 205);
                    if (this.menuItems[13] > 0) {
                        pushState(3);
                    }
                }
            } else if (this.isKeyPressed(640)) {
                if (column == 0) {
                    popState();
                    this.selectPrev();
                } else {
                    this.slotData[15][this.selectedSlot] = 0;
                }
            }
        }

        this.pressedMask = 0;
    }

    /**
     * Report view: up and down move the first visible line, wrapping to the top at the end.
     */
    private void handleReportInput() {
        short top = this.slotData[14][this.selectedSlot];

        this.updateSoftKeys(0);
        if (this.pressedMask == 4) {
            if (top - 1 >= 0) {
                int newTop = top - 1;
                --this.slotData[14][this.selectedSlot];
                this.scrollOffset = newTop;
            } else {
                this.slotData[14][this.selectedSlot] = 0;
                popState();
                this.selectPrev();
            }

            this.requestRepaint();
        } else if (this.pressedMask == 8) {
            // The top line stops at count - 12. Example: 14 lines allow tops 0 to 2, and down from
            // 2 wraps to 0.
            if (top + 1 <= this.slotData[8][this.selectedSlot] - 12) {
                int newTop = top + 1;
                ++this.slotData[14][this.selectedSlot];
                this.scrollOffset = newTop;
            } else {
                this.slotData[14][this.selectedSlot] = 0;
                this.scrollOffset = 0;
            }

            this.requestRepaint();
        } else if (this.isKeyPressed(640)) {
            popState();
            this.selectPrev();
        }

        this.pressedMask = 0;
    }

    /**
     * Up scrolls and leaves when movePrevious returns true; soft-right or back also leave.
     */
    private void handleDialogInput() {
        this.updateSoftKeys(0);
        if (this.pressedMask == 4) {
            if (this.helpBox.movePrevious()) {
                popState();
                this.selectPrev();
                this.helpBox.cursorEnabled = false;
                this.settings.readBack(this.helpBox);
            }

            this.requestRepaint();
        } else if (this.pressedMask == 8) {
            this.helpBox.moveNext();
            this.requestRepaint();
        } else if (this.isKeyPressed(256)) {
            popState();
            this.selectPrev();
        } else if (this.isKeyPressed(640)) {
            popState();
            this.selectPrev();
        }

        this.pressedMask = 0;
        // Clears lastChar, so a digit typed here never reaches a later editor.
        this.lastChar = 0;
    }

    /**
     * Menu: up and down move the selection, fire or soft-right chooses, back closes without
     * choosing.
     */
    private void handleMenuInput() {
        int selection = this.menuItems[12];

        this.updateSoftKeys(0);
        if (this.pressedMask == 4) {
            // Up from the first item closes the menu with no choice.
            if (selection - 1 >= 0) {
                --selection;
                this.menuItems[12] = (short) selection;
            } else {
                popState();
                configureMenu(0, 0);
            }

            this.requestRepaint();
        } else if (this.pressedMask == 8) {
            // Down from the last item wraps to the first.
            if (selection + 1 < this.menuItems[10]) {
                ++selection;
                this.menuItems[12] = (short) selection;
            } else {
                this.menuItems[12] = 0;
            }

            this.requestRepaint();
        } else if (this.isKeyPressed(272)) {
            // Item 25 puts the popup (state 12) on top of the menu instead of closing it.
            // handlePopupInput pops back from it.
            if (this.menuItems[this.menuItems[12]] == 25) {
                pushState(12);
            } else {
                this.menuItems[18] |= 1;
                popState();
            }

            this.requestRepaint();
        } else if (this.isKeyPressed(640)) {
            popState();
            this.requestRepaint();
        }

        this.pressedMask = 0;
        this.lastChar = 0;
    }

    /**
     * Editor: applies editor menu picks, moves the cursor, deletes with key 32, confirms with
     * fire, soft-left or key 512, and otherwise tries to insert the pressed character.
     */
    private void handleEditorInput() {
        this.updateSoftKeys(0);
        // Item 31 inserts a comma by feeding it through lastChar, and item 30 deletes.
        if ((this.menuItems[18] & 1) > 0) {
            short choice;
            this.menuItems[18] &= ~1;
            if ((choice = this.menuItems[this.menuItems[12]]) == 31) {
                this.lastChar = ',';
                this.insertChar();
                this.lastChar = 0;
            } else if (choice == 30) {
                this.deleteChar();
            }

            this.requestRepaint();
        }

        // Left never moves below 0.
        if (this.pressedMask == 1) {
            if (this.cursorPos - 1 >= 0) {
                --this.cursorPos;
            }

            // In time mode the cursor skips the colon. Example: "07:30" with the cursor after '3'
            // (position 4) moves left to 3, sees ':' and lands at 2.
            if (this.timeMode && this.inputBuffer[this.cursorPos] == ':' && this.cursorPos - 1 >= 0) {
                --this.cursorPos;
            }

            this.requestRepaint();
        } else if (this.pressedMask == 2) {
            // Right is limited by both the length and maxInputIndex.
            if (this.cursorPos + 1 <= this.maxInputIndex() && this.cursorPos + 1 <= this.inputBuffer[0]) {
                ++this.cursorPos;
            }

            if (this.timeMode && this.inputBuffer[this.cursorPos] == ':' && this.cursorPos + 1 <= this.inputBuffer[0]) {
                ++this.cursorPos;
            }

            this.requestRepaint();
        } else if (this.isKeyPressed(256)) {
            this.configureMenu(this.selectedSlot, 203);
            if (this.menuItems[13] > 0) {
                pushState(3);
            }

            this.requestRepaint();
        } else if (this.isKeyPressed(32)) {
            this.deleteChar();
            this.requestRepaint();
        } else if (this.isKeyPressed(656)) {
            popState();
            // The owner handler applies the text on its next frame and calls clearInput.
            if (this.inputBuffer[0] > 0) {
                this.editing = true;
            }

            this.requestRepaint();
        } else {
            this.insertChar();
        }

        // Blink every 5 ticks; the pending check starts the timer the first time.
        if (this.consumeHold(4) || this.isHoldPending(4)) {
            this.setHoldTimer(4, 5);
            this.cursorVisible = !this.cursorVisible;
            this.requestRepaint();
        }

        this.pressedMask = 0;
    }

    /**
     * Up and down move a week, left and right a day; fire or soft-right confirms, back cancels.
     */
    private void handleCalendarInput() {
        this.updateSoftKeys(0);
        if (this.pressedMask == 4) {
            this.party.prevWeek();
        } else if (this.pressedMask == 8) {
            this.party.nextWeek();
        } else if (this.pressedMask == 1) {
            this.party.prevDay();
        } else if (this.pressedMask == 2) {
            this.party.nextDay();
        } else if (this.isKeyPressed(272)) {
            this.refreshNeeded = true;
            popState();
        } else if (this.isKeyPressed(640)) {
            popState();
        }

        this.pressedMask = 0;
    }

    /**
     * Only fire, soft-left or key 512 close the popup.
     */
    private void handlePopupInput() {
        this.updateSoftKeys(0);
        if (this.isKeyPressed(656)) {
            popState();
        }

        this.pressedMask = 0;
    }

    /**
     * Runs on the event thread when the comment form's Ok is pressed; it returns to this canvas
     * and restores full-screen mode.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            this.commandPending = true;
            this.display.setCurrent(this);
            // The mode is set again after switching back, since the canvas was replaced by the
            // form.
            this.setFullScreenMode(true);
        }

    }

    /**
     * Inserts the character for lastChar at the cursor, either appending or shifting the tail
     * right, as long as the text stays within maxInputIndex and below index 29. Example: maxLength
     * 3 and "12" with the cursor at the end accept '3' and then refuse a fourth digit.
     */
    private void insertChar() {
        if (this.lastChar != 0) {
            char ch = 0;
            // Mode 5 accepts digits and the comma, which turns decimalMode on.
            if (this.inputMode == 5) {
                if (this.lastChar == '1') {
                    ch = 49;
                } else if (this.lastChar == '2') {
                    ch = 50;
                } else if (this.lastChar == '3') {
                    ch = 51;
                } else if (this.lastChar == '4') {
                    ch = 52;
                } else if (this.lastChar == '5') {
                    ch = 53;
                } else if (this.lastChar == '6') {
                    ch = 54;
                } else if (this.lastChar == '7') {
                    ch = 55;
                } else if (this.lastChar == '8') {
                    ch = 56;
                } else if (this.lastChar == '9') {
                    ch = 57;
                } else if (this.lastChar == '0') {
                    ch = 48;
                } else if (this.lastChar == ',') {
                    ch = (char) this.lastChar;
                    this.decimalMode = true;
                }
            } else if (this.lastChar == '1') {
                ch = 49;
            } else if (this.lastChar == '2') {
                ch = 50;
            } else if (this.lastChar == '3') {
                ch = 51;
            } else if (this.lastChar == '4') {
                ch = 52;
            } else if (this.lastChar == '5') {
                ch = 53;
            } else if (this.lastChar == '6') {
                ch = 54;
            } else if (this.lastChar == '7') {
                ch = 55;
            } else if (this.lastChar == '8') {
                ch = 56;
            } else if (this.lastChar == '9') {
                ch = 57;
            } else if (this.lastChar == '0') {
                ch = 48;
            } else if (this.lastChar == '*') {
                ch = 60;
            } else if (this.lastChar == '#') {
                ch = 66;
            }

            // ch stays 0 for unknown keys, which are ignored.
            if (ch > 0) {
                int next = this.cursorPos + 1;
                int limit = this.maxInputIndex();
                // Appending writes at cursor + 1, and the length only grows when that passes the
                // end.
                if (this.inputBuffer[0] == this.cursorPos) {
                    if (next < this.inputBuffer.length - 1 && this.inputBuffer[0] <= limit && next <= limit) {
                        this.inputBuffer[next] = ch;
                        if (next > this.inputBuffer[0]) {
                            this.inputBuffer[0] = (char) next;
                        }

                        this.cursorPos = next;
                    }
                } else if (next < this.inputBuffer.length - 1 && this.inputBuffer[0] + 1 <= limit && next <= limit) {
                    // Shifts characters from the cursor to the end one place right before writing
                    // ch.
                    for (int i = this.inputBuffer[0] + 1; i > next; --i) {
                        this.inputBuffer[i] = this.inputBuffer[i - 1];
                    }

                    this.inputBuffer[next] = ch;
                    this.inputBuffer[0]++;
                    this.cursorPos = next;
                }
            }

            this.lastChar = 0;
        }
    }

    // Parses the decimal input (comma separator) scaled by the given factor.
    private int parseAmount(int factor) {
        // Example: "1,5" with factor 100 gives digits 15 and divisor 10, so 1 * 100 + 5 * 100 / 10
        // = 150.
        int value = 0;
        int fractionPart = 0;
        boolean hasFraction = false;
        int divisor = 1;

        for (int i = 1; i < this.inputBuffer[0] + 1; ++i) {
            if (this.inputBuffer[i] == ',') {
                hasFraction = true;
            } else {
                if (hasFraction) {
                    divisor *= 10;
                }

                value *= 10;
                value += this.inputBuffer[i] - '0';
            }
        }

        // Extra decimals are truncated. Example: "2,25" with factor 10 gives 20 + 25 * 10 / 100 =
        // 22.
        if (hasFraction) {
            fractionPart = value % divisor * factor / divisor;
            value = value / divisor * factor;
            value += fractionPart;
        } else {
            value *= factor;
        }

        return value;
    }

    /**
     * Resets the buffer after the owner has read it.
     */
    private void clearInput() {
        this.editing = false;
        this.inputBuffer[0] = 0;
        this.timeMode = false;
    }

    /**
     * Digits after the first ':'; input with no colon gives 0.
     */
    private int parseMinutePart() {
        int value = 0;
        boolean afterColon = false;

        for (int i = 1; i < this.inputBuffer[0] + 1; ++i) {
            if (this.inputBuffer[i] == ':') {
                afterColon = true;
            } else if (afterColon) {
                value *= 10;
                value += this.inputBuffer[i] - '0';
            }
        }

        return value;
    }

    /**
     * Digits before the first ':', or all digits when there is no colon.
     */
    private int parseHourPart() {
        int value = 0;

        for (int i = 1; i < this.inputBuffer[0] + 1; ++i) {
            if (this.inputBuffer[i] == ':') {
                break;
            }

            value *= 10;
            value += this.inputBuffer[i] - '0';
        }

        return value;
    }

    /**
     * The comma takes one place, so decimal input may be one character longer.
     */
    private int maxInputIndex() {
        return this.decimalMode ? this.maxLength + 1 : this.maxLength;
    }

    /**
     * Removes the character before the cursor. Example: "123" with the cursor at 2 becomes "13"
     * with the cursor at 1.
     */
    private void deleteChar() {
        // Nothing happens on empty input, and in time mode the colon cannot be deleted.
        if (this.inputBuffer[0] > 0 && (!this.timeMode || this.inputBuffer[this.cursorPos] != ':')) {
            if (this.inputMode == 5 && this.inputBuffer[this.cursorPos] == ',') {
                this.decimalMode = false;
            }

            // In the middle the cursor must be above 0, otherwise nothing changes.
            if (this.inputBuffer[0] != this.cursorPos) {
                if (this.inputBuffer[0] <= this.cursorPos || this.cursorPos <= 0) {
                    return;
                }

                for (int i = this.cursorPos; i < this.inputBuffer[0]; ++i) {
                    this.inputBuffer[i] = this.inputBuffer[i + 1];
                }
            }

            this.inputBuffer[0]--;
            --this.cursorPos;
        }
    }

    /**
     * No comma is written when the remainder is 0. Examples: 125 with factor 100 gives "1,25", 105
     * gives "1,05", and 200 gives "2".
     */
    private static String formatFraction(int value, int factor) {
        // Trailing zeros stay: 150 with factor 100 gives "1,50".
        StringBuffer buffer = new StringBuffer(6);
        buffer.append(value / factor);
        if (value % factor > 0) {
            buffer.append(',');
            // Pads with zeros until the remainder fills the places the factor implies.
            for (int place = factor / 10; value % factor < place; place /= 10) {
                buffer.append('0');
            }
            buffer.append(value % factor);
        }

        return buffer.toString();
    }

    /**
     * Recomputes the labels from screenState on every frame and requests a repaint only when one
     * changed; in the diary, the currentSlot argument is the focused column.
     */
    private void updateSoftKeys(int currentSlot) {
        short oldA = this.softKeyLabels[0];
        short oldB = this.softKeyLabels[1];
        short oldC = this.softKeyLabels[2];

        this.softKeyLabels[0] = -1;
        this.softKeyLabels[1] = -1;
        this.softKeyLabels[2] = -1;

        if (screenState == 5) {
            softKeyLabels[0] = 11;
            if (currentSlot == 7) softKeyLabels[2] = 78;
        } else if (screenState == 2) {
            softKeyLabels[0] = 11;
            softKeyLabels[2] = 78;
        } else if (screenState == 1) {
            // The right label appears on the main screen when the focus is on the slot whose type
            // is the slot 0 choice and that choice is 8 or 22, the types on which handleMainInput
            // opens a menu.
            short crumb = slotData[14][0];
            short crumbTargetSlot = slotData[crumb][0];
            int reportViewSlot = findSlotIndex(crumbTargetSlot);

            if (selectedSlot != 0) {
                softKeyLabels[0] = 11;
            }

            if (selectedSlot == reportViewSlot) {
                if (crumbTargetSlot == 8) {
                    softKeyLabels[2] = 78;
                } else if (crumbTargetSlot == 22) {
                    softKeyLabels[2] = 78;
                }
            }
        } else if (screenState == 7) {
            softKeyLabels[0] = 11;
            softKeyLabels[2] = 87;
        } else if (screenState == 10) {
            softKeyLabels[0] = 11;
        } else if (screenState == 4) {
            softKeyLabels[0] = 11;
        } else if (screenState == 3) {
            softKeyLabels[0] = 11;
        } else if (screenState == 6) {
            softKeyLabels[0] = 11;
            softKeyLabels[2] = 78;
        } else if (screenState == 11) {
            softKeyLabels[0] = 11;
        } else if (screenState == 12) {
            softKeyLabels[0] = 11;
        } else if (screenState == 8) {
            softKeyLabels[0] = 11;
        } else if (screenState == 9) {
            softKeyLabels[0] = 11;
        }

        // Avoids a full redraw on frames where the labels did not change.
        if (oldA != softKeyLabels[0] || oldB != softKeyLabels[1] || oldC != softKeyLabels[2]) {
            requestRepaint();
        }
    }

    // Key timer tick (every 50 ms).
    private void tickHoldTimers() {
        // Counts down each timer that is above 0. Timers at 0 (expired, not yet consumed) and -1
        // (idle) stay, so an expiry waits for the next frame's check.
        synchronized (this.holdTimers) {
            for (int i = 0; i < this.holdTimers.length; ++i) {
                if (this.holdTimers[i] > 0) {
                    --this.holdTimers[i];
                }
            }

        }
    }

    /**
     * Starts the first slide step after 2 ticks.
     */
    private void startScroll(boolean left) {
        this.setHoldTimer(7, 2);
        this.scrollingLeft = left;
        this.scrollingRight = !left;
    }

    /**
     * Returns true while a slide runs. Each step of 2 ticks moves 20. Example for slot 0: 0, -20,
     * -40, -60, -80, -100; the next frame, seeing -100 at or below -90, resets the offset and
     * advances the index.
     */
    private boolean updateScroll() {
        int width;
        if (this.scrollingLeft) {
            width = this.selectedSlot == 0 ? 180 : 210;
            // The index wraps to 0 after the last item.
            if (this.slotData[10][this.selectedSlot] <= -(width / 2)) {
                this.scrollingLeft = false;
                this.slotData[10][this.selectedSlot] = 0;
                this.slotData[14][this.selectedSlot]++;
                if (this.slotData[14][this.selectedSlot] == this.slotData[8][this.selectedSlot]) {
                    this.slotData[14][this.selectedSlot] = 0;
                }
            } else if (this.consumeHold(7)) {
                this.slotData[10][this.selectedSlot] -= 20;
                this.setHoldTimer(7, 2);
            }

            this.requestRepaint();
            return true;
        }

        if (this.scrollingRight) {
            width = this.selectedSlot == 0 ? 180 : 210;
            // The index wraps to the last item below 0.
            if (this.slotData[10][this.selectedSlot] >= width / 2) {
                this.scrollingRight = false;
                this.slotData[10][this.selectedSlot] = 0;
                this.slotData[14][this.selectedSlot]--;
                if (this.slotData[14][this.selectedSlot] < 0) {
                    this.slotData[14][this.selectedSlot] = (short) (byte) (this.slotData[8][this.selectedSlot] - 1);
                }
            } else if (this.consumeHold(7)) {
                this.slotData[10][this.selectedSlot] += 20;
                this.setHoldTimer(7, 2);
            }

            this.requestRepaint();
            return true;
        }

        return false;
    }

    /**
     * Locked because keyPressed sets timer 5 on the event thread while the game thread reads the
     * timers.
     */
    private void setHoldTimer(int id, int ticks) {
        synchronized (this.holdTimers) {
            this.holdTimers[id] = ticks;
        }
    }

    /**
     * Reports an expiry once: 0 becomes -1.
     */
    private boolean consumeHold(int id) {
        synchronized (this.holdTimers) {
            if (this.holdTimers[id] == 0) {
                this.holdTimers[id] = -1;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * True for idle timers (-1), including ones never started or just consumed; callers use it to
     * start self-rearming timers such as the arrow bounce and cursor blink.
     */
    private boolean isHoldPending(int id) {
        synchronized (this.holdTimers) {
            if (this.holdTimers[id] == -1) {
                return true;
            }

            return false;
        }
    }

    /**
     * Saves the current state on the stack and switches to nextState; state 1 resets the stack.
     * Example: 1, then 2, 3 and 12 fill saved states 1 to 4, the full capacity.
     */
    private void pushState(int nextState) {
        if (nextState == 1) {
            this.stateStack[0] = 1;
            this.screenState = nextState;
        } else {
            this.stateStack[0]++;
        }

        this.stateStack[this.stateStack[0]] = this.screenState;
        this.screenState = nextState;
        this.requestRepaint();
    }

    /**
     * Returns to the state saved on top of the stack.
     */
    private void popState() {
        this.screenState = this.stateStack[this.stateStack[0]];
        this.stateStack[0]--;
        this.requestRepaint();
    }

    /**
     * Rendering happens later in run, not here.
     */
    private void requestRepaint() {
        this.redraw = true;
    }

    /**
     * Draws the popup and flushes at once, outside render, so it is on screen before the call that
     * follows; the text is drawn as one line.
     */
    private void drawPopupFrame() {
        this.fontRenderer.drawBevelBox(this.popupX, this.popupY, this.popupW, this.popupH, 3);
        int centerX = this.popupX + this.popupW / 2;
        int textY = this.popupY + this.fontRenderer.lineHeight() / 2;
        this.fontRenderer.scale = 0;
        this.drawStringId(centerX, textY, this.popupTextId, 2);
        this.graphics.setClip(this.offsetX, 0, 240, 320);
        this.flushGraphics();
    }

    // Overwrites the first "<first><second>" marker in the buffer with the given text.
    private static void replacePlaceholder(StringBuffer buffer, String text, char first, char second) throws NullPointerException {
        // Example: "v1.x" with text "2.0" becomes "v2.0". Text that reaches past the end is cut
        // off, and a buffer without the marker is left unchanged.
        if (buffer != null && text != null) {
            for (int i = 0; i < buffer.length(); ++i) {
                if (buffer.charAt(i) == first && i + 1 < buffer.length() && buffer.charAt(i + 1) == second) {
                    for (int j = 0; j < text.length(); ++j) {
                        if (i + j < buffer.length()) {
                            buffer.setCharAt(i + j, text.charAt(j));
                        }
                    }

                    return;
                }
            }

        } else {
            throw new NullPointerException("replaceStrBuff");
        }
    }

    /**
     * Counts newline characters, plus one when the text does not end with one. Example: "a\nb" and
     * "a\nb\n" both give 2.
     */
    private static int countLines(String text) throws NullPointerException {
        int count = 0;
        if (text == null) {
            throw new NullPointerException("getVolString");
        } else {
            for (int i = 0; i < text.length(); ++i) {
                if (text.charAt(i) == '\n') {
                    ++count;
                }
            }

            // The text must be non-empty, since its last character is read.
            if (text.charAt(text.length() - 1) != '\n') {
                ++count;
            }

            return count;
        }
    }
}
