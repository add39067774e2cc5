/*
 * Runs a small tile-based platform game on a 176 by 208 Nokia full-screen canvas, along with its
 * splash, menu, paged text, setup and high-score screens. paint() switches on screenState; on the
 * game screen (state 1) it both advances per-frame state (energy, trap timers, the level-start
 * camera pan) and draws tiles, player, enemies, trap overlays and the HUD, so the repaint rate
 * sets the speed of those updates. keyPressed and keyReleased only set integer held and latched
 * flags that the game reads, and resetKeys clears most of them. loadLevel must run before state 1
 * is painted, because paint reads player, map and traps, which it fills from a map resource.
 * Images load in two phases: the constructor loads splash and pause images, and loadImages,
 * started from the state-101 paint, drops the logos and loads the game sheets; the highest level
 * reached is kept in a record store.
 */
package Rabbit;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Extends the Nokia FullCanvas so drawing covers the whole display and the soft keys arrive as
 * plain key codes; the drawing code below uses the fixed area 176 by 208 rather than the measured
 * size.
 */
public class RabbitCanvas
        extends FullCanvas {
    boolean started = true;
    /**
     * volatile so a change made on one thread is seen by another. hideNotify sets it, and only a
     * -7 key press clears it; while it is true keyPressed ignores every other key and paint covers
     * the screen with the pause image after drawing the current screen.
     */
    volatile boolean paused = false;

    /**
     * Set by the constructor, so getInstance returns null until a canvas has been built and the
     * most recently built one afterwards.
     */
    private static RabbitCanvas instance = null;

    private int canvasWidth;

    private int canvasHeight;

    /**
     * paint draws -3 and -2 (the two splash logos), 101 (loading, which also loads the game
     * images), -1 (logo), 3 (menu), 8 (paged message), 10 (setup), 11 (high scores) and 1 (the
     * game); any other value shows only the black fill and, if set, the pause image.
     */
    protected int screenState = -3; // current GUI screen state

    int pageCount = 0; // number of pages of the message text

    /**
     * setMessage writes into lines[lineCount] with no bound check, so a message must wrap to at
     * most 50 lines.
     */
    String lines[] = new String[50]; // array of paged displayed lines

    String text = ""; // text to display in message screen

    /**
     * Index of the last line setMessage filled, so a message has lineCount + 1 lines; drawMessage
     * and the page count both rely on that.
     */
    int lineCount = 0; // number of display lines

    int groundY = 88;

    int coins = 0;

    int hits = 0;

    int frameTimer = 0;

    int idleTicks = 0;

    int charIndex = 0; // reset when a new message is set

    Display display; // reference to the MIDP display object

    Rabbit_2 midlet = null; // reference to the MIDlet main class

    int splashTicks = 0; // counter used for animated splash screen

    private Image pauseImage; // image shown when game is paused

    private Image logoImage; // logo shown on screen -1

    private Image monternetLogo; // Monternet logo shown on the first
                                 // splash screen

    private Image mboxLogo; // MBox logo shown on the second splash
                            // screen

    private Image toolOverImage; // overlay drawn on active tool tiles

    private Image menuImage; // background image for menu screen

    private Image bannerImage; // banner strip on the menu screen

    private Image numberImage; // digits 0..9 used for score/level
                               // display

    private Image arrowImage; // soft key arrow image

    private Image titleImage; // heading image on the setup screen

    private Image subtitleImage; // second heading on the setup screen

    private Image fontImage; // label strip on the setup screen

    private Image selectImage; // selection highlight image for
                               // menu items

    private Image volumeImage; // bar graph used to show the volume

    private Image manImage; // player (rabbit hero) sprite image

    private Image badman0Image; // enemy species 0 sprite image

    private Image badman1Image; // enemy species 1 sprite image

    private Image badman2Image; // enemy species 2 sprite image

    private Image floorImage; // floor/terrain tile image

    private Image toolImage; // tool icons / pickup items image

    private Image cloudImage; // cloud sprite

    private Image frameImage; // corner image of the screen border

    private Image boxImage; // HUD panel image

    private Image dieImage; // enemy death animation sprite

    private Image fogImage; // sprite shown over the player when
                            // caught by an enemy

    private Image doorImage; // door sprite image

    private Image flyImage; // player sprite while flying

    private Image arrowSmallImage; // small arrow sprite used in
                                   // menus

    private Image backgroundImage; // background of the game screen

    String menuItems[] = { "new", "intro", "setup", "top10", "exit" }; // menu
                                                                       // item
                                                                       // labels

    protected boolean menuMode = true; // when true, direction and number
                                       // keys are always handled

    protected short menuIndex = 0; // page shown on the message screen

    short charSprites[] = new short[10];

    /**
     * Nothing in this class clears it except resetKeys; while the pan sits in phase 6, paint sets
     * it again on every frame.
     */
    protected int stepFlag = 0; // set on any key press and when the
                                // camera pan ends

    int key1 = 0; // held-state of key '1'

    /**
     * The keyN fields are held states: keyPressed sets them to 1 and keyReleased sets them back to
     * 0, so they are 1 only while the key is down.
     */
    int key2 = 0; // held-state of UP / key '2'

    int key3 = 0; // held-state of key '3'

    int key4 = 0; // held-state of LEFT / key '4'

    int key5 = 0; // held-state of key '5'

    int key6 = 0; // held-state of RIGHT / key '6'

    int key7 = 0; // held-state of key '7'

    int key8 = 0; // held-state of DOWN / key '8'

    int key9 = 0; // held-state of key '9'

    int key0 = 0; // held-state of key '0'

    int softKeyAHeld = 0; // soft key held: left in game, right
                          // elsewhere

    int softKeyAPressed = 0; // latched press of the same soft key

    int softKeyBHeld = 0; // soft key or select held: right in game,
                          // left elsewhere

    int pressedKeyOne = 0; // latched press of key '1'

    /**
     * The pressedKey fields latch a press: keyPressed sets them and keyReleased leaves them alone,
     * so in this class only resetKeys clears the ones it lists; the game logic reads and clears
     * them.
     */
    int pressedKeyTwo = 0; // latched press of UP / key '2'

    int pressedKeyThree = 0; // latched press of key '3'

    int pressedKeyFour = 0; // latched press of LEFT / key '4'

    int pressedKeyFive = 0; // latched press of select in game / key '5'

    int softKeyBPressed = 0; // latched press of the softKeyB keys

    int pressedKeySix = 0; // latched press of RIGHT / key '6'

    int pressedKeySeven = 0; // latched press of key '7'

    int pressedKeyEight = 0; // latched press of DOWN / key '8'

    int pressedKeyNine = 0; // latched press of key '9'

    int pressedKeyZero = 0; // latched press of key '0'

    int pressedKeyStar = 0; // latched press of '*'

    int rightMove = 0;

    int leftMove = 0;

    static int debugCounter = 0;

    int leftHeld = 0;

    int rightHeld = 0;

    int upHeld = 0;

    int downHeld = 0;

    int fireHeld = 0;

    int jumpHeld = 0;

    int moveHeld = 0;

    int moveCount = 0;

    int moveTimer = 0;

    int dieCount = 0;

    int auxState = 0;

    int bonusCount = 0;

    int difficulty = 1;

    int stageBonus = 0;

    int scoreBonus = 0;

    int currentIndex = 0;

    int filterIndex = 0;

    int focusSection = 0;

    int scrollToggle = 0;

    int toolMode = 1; // value shown as a digit on the setup screen

    int volumeLevel = 5; // volume shown as a bar on the setup screen

    int levelRecord = 1; // highest level reached, kept in the record
                         // store

    int parseIndex = 0; // read position while splitting the message
                        // text

    int splashTimer = 0;

    /**
     * setMessage measures line widths with this font and drawMessage draws with it, so wrapping
     * and drawing agree on character widths.
     */
    Font textFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
            Font.SIZE_SMALL); // font used for game messages

    /**
     * Ten score slots that pair by index with the ten entries of bestNames; static, so they are
     * shared by every instance of the canvas.
     */
    static int[] bestScores = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    static String[] bestNames = { "------", "------", "------",
            "------", "------", "------", "------", "------", "------",
            "------" };

    static int rankCursor = 0;

    static int lastRank = 0;

    static int newRecord = 0;

    int lifeCount = 0;

    int flashTicks = 0;

    int scrollDelay = 0; // vertical offset of the banner strip on the
                         // menu screen

    int menuStep = 0; // selected item of the main menu

    int leftCount = 0; // offset of the left menu arrow, reset after
                       // each paint

    int rightCount = 0; // offset of the right menu arrow, reset after
                        // each paint

    int selectedOption = 0; // selected row on the setup screen

    int enemyCol = 200;

    int exitFlag = 0;

    boolean levelDone = false;

    boolean demoMode = false;

    HighScoreStore rankings = new HighScoreStore(); // high score
                                                    // table shown on
                                                    // screen 11

    String storyText = "       \u5e7f\u5bd2\u5bab\u4e2d\uff0c\u5ae6\u5a25\u53e4\u5377\u9752\u706f\uff0c\u5386\u5c3d\u4e86\u5343\u5e74\u5bc2\u5bde\u3002\u5434\u521a\u867d\u591f\u7c97\u58ee\uff0c\u5374\u5acc\u4e0d\u89e3\u98ce\u60c5\u3002\u87fe\u870d\u592a\u4e11\u6076\uff0c\u4ee4\u4eba\u671b\u4e4b\u751f\u538c\u3002\u53ef\u601c\u6708\u5154\u4fbf\u6210\u4e86\u5979\u7684\u76ee\u6807\u3002\u5343\u5e74\u6765\u53d7\u5c3d\u51cc\u8fb1\uff0c\u65e5\u65e5\u591c\u591c\u5bfb\u673a\u9003\u51fa\u5e7f\u5bd2\u7684\u6708\u5154\uff0c\u7ec8\u4e8e\u5728\u5929\u84ec\u5143\u5e05\u732a\u5148\u751f\u9152\u540e\u9020\u8bbf\u90a3\u5929\uff0c\u7b49\u5230\u4e86\u7a0d\u7eb5\u5373\u901d\u7684\u826f\u673a\u2026\n       \u4f7f\u7528\u65b9\u5411\u952e\u79fb\u52a8\u7389\u5154\uff0c\u6309\u201d1\u201d\u3001\u201d3\u201d\u6216\u201d5\u201d\u5439\u6563\u9762\u524d\u7684\u4e91\u5f69\uff0c\u53f3\u529f\u80fd\u952e\u62165\u952e\u9009\u62e9\u548c\u4f7f\u7528\u9053\u5177\u3002\u4f53\u529b\u4e0b\u964d\u540e\uff0c\u8981\u8bb0\u5f97\u5c3d\u5feb\u5403\u841d\u535c\u8865\u5145\u54e6\uff01\n\u9053\u5177\u8bf4\u660e\uff1a\n\u9677\u9631\uff1a\u653e\u5165\u4e91\u4e2d\u9677\u5bb3\u5bf9\u624b\uff1b\n\u7fbd\u8863\uff1a\u7528\u540e\u98de\u884c\uff1b\n\u836f\u81fc\uff1a\u5728\u5730\u4e0a\u5012\u7c98\u6db2\u4f7f\u4eba\u884c\u52a8\u53d8\u6162\uff1b\n\u84ba\u85dc\uff1a\u523a\u4f24\u5bf9\u624b\uff1b\n\u97ad\u70ae\uff1a\u70b8\u4f24\u5bf9\u624b\uff1b\n\u670d\u52a1\u7535\u8bdd\uff1a\n0123-4567890\n013800000000\n\n\u670d\u52a1\u90ae\u7bb1\uff1a\n service@studio.example\n\n";

    int goalColumn = 0; // column of the goal marker tile (map code 32)

    int goalRow = 0; // row of the goal marker tile (map code 32)

    int stage = 1;

    int level = 1; // current level number (1-based)

    int energy = 100; // player stamina (10..100), shown as the bar in
                      // the HUD

    int scrollTick = 0;

    static int score = 0; // shown as four digits in the HUD

    static int frameSkip = 0;

    static int levelCleared = 0; // 1 while the level-clear animation
                               // plays

    static int frameCount = 0; // animation tick counter, reset when a
                               // level loads

    String status = "";

    int moveDelay = 0;

    int hitState = 0; // 1 once the player has failed the level

    int jumpCount = 0;

    int scrollPhase = 0; // step of the level-start camera pan
                         // (0=down, 1=right, 2=up, 3=left, 4-5=back
                         // to the player, 6=done)

    Player player; // single player instance used by
                   // this game

    GameTimer[] traps = new GameTimer[10]; // pool of timed tile
                                           // effects

    int animFrame = 0; // sprite row of the player

    int flipFrame = 0; // extra column offset of the player sprite (2
                       // when movingRight is set)

    int enemyFrame = 0; // sprite row of the enemy being drawn

    int enemyFlip = 0; // extra column offset of the enemy sprite

    int trapCounter = 0;

    /**
     * For example, column 10 with scrollX 100 is drawn at x 180 - 100 = 80, and row 3 with scrollY
     * -18 is drawn at y 36 + 18 = 54.
     */
    int scrollX = 0; // camera offset X: screen_px =
                     // tile_col*18 - scrollX

    int scrollY = 0; // camera offset Y: screen_px =
                     // tile_row*12 - scrollY

    int targetX = 0; // camera X the level-start pan returns to

    int targetY = 0; // camera Y the level-start pan returns to

    /**
     * Also the number of filled slots at the front of enemies; that pool has ten entries, so a map
     * may carry at most ten enemy markers.
     */
    int enemyCount = 0; // total number of enemies on this
                        // level, populated by loadLevel()

    int carrotCount = 0; // carrots (map code 1) counted when the
                       // level loads; the goal marker is drawn at 0

    int panning = 0; // 0 = camera follows the player, otherwise the
                     // level-start camera pan runs

    Chaser[] enemies = new Chaser[10]; // enemy pool, populated by
                                       // loadLevel()

    byte[] header = new byte[8]; // read buffer for the 8-byte
                                 // .map file header (only rows
                                 // and cols are used)

    int mapWidth = 0; // width of current level in 18px tile
                      // columns

    int mapRows = 0; // height of current level in 12px tile
                     // rows; stored map array dimension

    byte[][] map; // 2-D byte array holding the tile/object
                  // map[mapRows][mapWidth]

    int loadStep = 0;

    int rowShift = 0; // flight timer; the HUD icon blinks once it
                      // reaches 8

    int sprintFlag = 0; // 1 while the player flies

    int cursorIndex = 0; // timer of the item shown at the bottom
                         // right; its icon blinks once it reaches 18

    int shieldFlag = 0; // 1 while the item shown at the bottom right
                        // is active

    int[] toolCounts = new int[10]; // count of each of the five
                                    // tools, shown in the HUD

    int newCount = 0; // number of positions recorded for map codes
                      // 27 and 28

    int[] newXs = new int[10]; // column of each recorded position

    int[] newYs = new int[10]; // row of each recorded position

    int effectFrame = 0; // frame of the fail / level-clear
                         // animation

    int hitType = 0; // 1=caught by a cloud, 2=caught by an enemy

    int toolMenuOpen = 0; // 1 while the tool selection is open

    int selectedTool = 0; // highlighted tool slot in the HUD

    int selectedSlot = 0; // offset of the left arrow on the menu
                          // screen, reset after each paint

    int slotOffset = 0; // offset of the right arrow on the menu
                        // screen, reset after each paint

    byte[] stars = new byte[1]; // size of each star

    /**
     * Source of the random star positions drawn on the game screen.
     */
    Random random = new Random();

    /**
     * Reads the saved level record first, registers this canvas as the shared instance, and then
     * loads only the splash and pause images; the game sprite sheets come later from loadImages.
     */
    public RabbitCanvas(Display display, Rabbit_2 midlet) {
        this.canvasWidth = getWidth();
        this.canvasHeight = getHeight();

        // Runs before any image is loaded, so levelRecord is set even if an image load fails.
        loadSavedLevel();

        this.midlet = midlet;
        instance = this;
        this.display = display;

        // The images are read in order; if one throws an IOException, the message is printed and
        // that image and every one after it in this block stay null.
        try {
            logoImage = javax.microedition.lcdui.Image
                    .createImage("/icons/c_logo.png");
            monternetLogo = javax.microedition.lcdui.Image
                    .createImage("/icons/monternet_logo.png");

            mboxLogo = javax.microedition.lcdui.Image
                    .createImage("/icons/mbox_logo.png");
            pauseImage = javax.microedition.lcdui.Image
                    .createImage("/icons/pause.png");

        } catch (IOException e) {
            System.out.print("Open image file error3777!");
        }

        // Every star starts at size 0, and paint draws no shape for size 0, so only the background
        // image shows until the sizes change.
        for (int i = 0; i < stars.length; i++) {
            stars[i] = 0;
        }
    }

    // marks the player as caught when an idle enemy stands close by
    public void checkEnemyHit(int index) {
        // An enemy counts only while both ticksIdle and moveTicks are 0, that is, while it is
        // neither waiting nor going through a door or dying.
        if (enemies[index].ticksIdle == 0 && enemies[index].moveTicks == 0) {
            int dist = Math.abs(enemies[index].posX - player.x);
            int dist2 = Math.abs(enemies[index].posY - player.y);
            // The horizontal limit is inclusive and the vertical one strict, e.g. an enemy at x
            // 108 and a player at x 122 are 14 px apart and count as close.
            if (dist <= 14 && dist2 < 20) {
                // The cell under the enemy must hold a code above -19, so an enemy standing over
                // the trap codes -20 and below does not catch the player; getRow() + 1 must stay
                // inside the map rows.
                if (map[enemies[index].getRow() + 1][enemies[index].getColumn()] > -19)
                {
                    hitState = 1;
                    hitType = 2;
                    // Frame -1 makes paint skip this enemy from now on.
                    enemies[index].frame = -1;

                }

            }
        }
    }

    /**
     * Drops the three splash logos and asks for garbage collection before the roughly two dozen
     * game sheets are loaded, so the memory the logos hold can be reclaimed first. paint calls
     * this from screen 101 while manImage is still null. A failure at any image is printed and
     * leaves it and every later image in the list null, so a non-null manImage does not show that
     * the rest loaded.
     */
    public void loadImages() {

        logoImage = null;
        monternetLogo = null;
        mboxLogo = null;
        System.gc();

        try {
            manImage = Image.createImage("/icons/man.png");
            badman0Image = Image
                    .createImage("/icons/badman0.png");
            badman1Image = Image
                    .createImage("/icons/badman1.png");
            badman2Image = Image
                    .createImage("/icons/badman2.png");
            floorImage = Image.createImage("/icons/floor.png");
            toolImage = Image.createImage("/icons/tool.png");
            cloudImage = Image.createImage("/icons/cloud.png");
            dieImage = Image.createImage("/icons/die.png");
            boxImage = Image.createImage("/icons/kuang2.png");
            fogImage = Image.createImage("/icons/fog.png");
            doorImage = Image.createImage("/icons/door.png");
            toolOverImage = Image
                    .createImage("/icons/toolover.png");
            flyImage = Image.createImage("/icons/fly.png");
            numberImage = Image.createImage("/icons/num.png");
            backgroundImage = Image.createImage("/icons/bbg.png");
            menuImage = Image.createImage("/icons/menu.png");
            frameImage = Image.createImage("/icons/kuang.png");
            bannerImage = Image.createImage("/icons/banner.png");
            numberImage = Image.createImage("/icons/num.png");
            arrowImage = Image.createImage("/icons/arrow1.png");
            titleImage = Image.createImage("/icons/m2.png");
            subtitleImage = Image.createImage("/icons/m4.png");
            fontImage = Image.createImage("/icons/font2.png");
            selectImage = Image.createImage("/icons/select.png");
            volumeImage = Image.createImage("/icons/vol.png");
            arrowSmallImage = Image.createImage("/icons/arr.png");

        } catch (Exception e) {
            System.out.print(e.toString());
        }

    }

    public static RabbitCanvas getInstance() {
        return instance;
    }

    /**
     * Makes this canvas the current screen of the display passed to the constructor.
     */
    public void showCanvas() {
        this.display.setCurrent(this);
    }

    /**
     * Clears the held and latched flags of the four directions, keys 1, 3 and 5, both soft keys,
     * and stepFlag, so a key still down when the screen changes does not act on the next one. The
     * flags of keys 0, 7 and 9 and the latches of 7, 9, 0 and star are left as they are.
     */
    public void resetKeys() {
        key2 = 0;
        key4 = 0;
        key6 = 0;
        key8 = 0;
        key5 = 0;

        softKeyAHeld = 0;
        softKeyAPressed = 0;
        stepFlag = 0;

        softKeyBHeld = 0;
        softKeyBPressed = 0;
        key1 = 0;
        key3 = 0;
        pressedKeyTwo = 0;

        pressedKeyFour = 0;
        pressedKeySix = 0;

        pressedKeyEight = 0;

        pressedKeyFive = 0;
        pressedKeyOne = 0;

        pressedKeyThree = 0;

    }

    /**
     * Splits message into the lines array, wrapping by pixel width in textFont, and counts the
     * pages of linesPerPage lines; the y argument is not read here. drawMessage then draws one
     * page of the result.
     */
    public void setMessage(String message, int width, int y, int linesPerPage) {
        this.charIndex = 0;
        this.text = message;

        // Every slot is emptied first, because lines are built by appending and would otherwise
        // keep text from a longer earlier message.
        for (int i = 0; i < this.lines.length; ++i) {
            this.lines[i] = "";
        }

        System.gc();
        this.lineCount = 0;

        // parseIndex is the read cursor and must be 0 on entry; it is reset to 0 at the end so the
        // next call starts from the first character.
        while (this.parseIndex < this.text.length()) {
            // Character code 10 is a newline: it starts a new line and is not stored. A newline
            // right after a width wrap therefore leaves an empty line.
            if (this.text.charAt(this.parseIndex) == 10) {
                ++this.lineCount;
            } else {
                this.lines[this.lineCount] = this.lines[this.lineCount]
                        + this.text.charAt(this.parseIndex);
                // The width check runs after the character is appended, so the character that
                // crosses width - 10 stays on the current line and the next character starts a new
                // one; with width 150 a line can end just past 140 px.
                if (this.textFont.stringWidth(this.lines[this.lineCount]) > width - 10) {

                    ++this.lineCount;
                }
            }

            ++this.parseIndex;
        }

        // Rounds up to whole pages, e.g. lineCount 22 gives 23 lines; with 11 lines per page that
        // is 23 / 11 = 2 full pages plus a remainder of 1, so 3 pages.
        this.pageCount = (this.lineCount + 1) / linesPerPage;
        if ((this.lineCount + 1) % linesPerPage > 0) {
            ++this.pageCount;
        }

        this.parseIndex = 0;
        System.gc();
    }

    /**
     * Draws page number page of the lines built by setMessage, one line per 15 px, starting at
     * column x.
     */
    void drawMessage(Graphics g, int x, int y, int linesPerPage, int page) {
        g.setClip(0, 0, 176, 208);
        g.setFont(this.textFont);
        // Out-of-range pages are clamped into 0 to pageCount - 1; with pageCount 0 the first step
        // gives -1 and the second lifts it to 0.
        if (page > this.pageCount - 1) {
            page = this.pageCount - 1;
        }

        if (page < 0) {
            page = 0;
        }

        // The last page ends with the line at index lineCount. drawn starts at 1, so the first line
        // sits 15 px below y.
        int end = (page + 1) * linesPerPage;
        if (end > this.lineCount + 1) {
            end = this.lineCount + 1;
        }

        int drawn = 0;

        int line;
        for (line = page * linesPerPage; line < end; ++line) {
            ++drawn;
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so (x, y + drawn * 15) is the top-left
            // corner of the text.
            g.drawString(this.lines[line], x, y + drawn * 15, 20);
        }
    }

    // resets the game state and loads the map of the current level
    public void loadLevel() {
        // Each of the five tools starts a level with a count of 1; the HUD shows these counts as
        // single digits.
        for (int i = 0; i < 5; i++) {
            toolCounts[i] = 1;
        }

        selectedTool = 0;
        rowShift = 0;
        sprintFlag = 0;
        shieldFlag = 0;
        cursorIndex = 0;
        frameCount = 0;
        currentIndex = 1;
        effectFrame = 0;
        hitType = 0;
        newCount = 0;
        hitState = 0;
        levelCleared = 0;
        enemyCount = 0;
        energy = 100;

        moveDelay = 0;
        // A non-zero panning makes paint run the scripted level-start camera pan instead of
        // following the player.
        this.panning = 1;
        jumpCount = 0;
        hitState = 0;
        levelCleared = 0;
        loadStep = 0;
        scrollPhase = 0;
        carrotCount = 0;

        try {

            // The resource name carries the level number, e.g. level 3 reads /map/map3.map. Any
            // exception, including a missing resource, is swallowed, and the code below runs on
            // whatever map then holds.
            InputStream in = getClass().getResourceAsStream("/map/map" + level + ".map");

            in.read(header);
            // Only header bytes 0 (rows) and 3 (columns) are used; they are signed Java bytes, so
            // a size above 127 would read as negative.
            mapRows = header[0];
            mapWidth = header[3];
            map = new byte[mapRows][mapWidth];

            // The rows follow the header back to back, one signed byte per cell and mapWidth bytes
            // per row.
            for (int row = 0; row < mapRows; ++row) {
                in.read(map[row]);
            }

            in.close();
        } catch (Exception e) {
        }

        // fill player objects with due values
        this.player = new Player(this);
        // The player starts with gravity 1 and action 7; action 7 is one of the two actions for
        // which paint refills energy.
        this.player.gravity = 1;
        this.player.action = 7;

        for (int row = 0; row < mapRows; ++row) {
            for (int col = 0; col < mapWidth; ++col) {
                // Code 23 marks the player start; cell (col, row) becomes pixel (col * 18, row *
                // 12), e.g. column 5, row 7 gives x 90, y 84. With several markers the last one
                // scanned wins, and every marker cell is cleared to 0 so drawTile does not draw
                // it.
                if (map[row][col] == 23) {

                    // start point for player
                    this.player.x = col * 18;
                    this.player.y = row * 12;
                    map[row][col] = 0;
                }

                // Codes 25, 24 and 26 each add an enemy of species 0, 1 and 2 at the cell's pixel
                // position, using the next free slot of the ten-entry pool.
                if (map[row][col] == 25) {
                    enemies[enemyCount] = new Chaser(this);

                    enemies[enemyCount].posX = col * 18;
                    enemies[enemyCount].posY = row * 12;
                    enemies[enemyCount].species = 0;
                    enemyCount++;
                    map[row][col] = 0;
                }

                if (map[row][col] == 24) {
                    enemies[enemyCount] = new Chaser(this);

                    enemies[enemyCount].posX = col * 18;
                    enemies[enemyCount].posY = row * 12;
                    enemies[enemyCount].species = 1;
                    enemyCount++;
                    map[row][col] = 0;

                }

                if (map[row][col] == 26) {
                    enemies[enemyCount] = new Chaser(this);

                    enemies[enemyCount].posX = col * 18;
                    enemies[enemyCount].posY = row * 12;
                    enemies[enemyCount].species = 2;
                    enemyCount++;
                    map[row][col] = 0;

                }

                // Codes 28 and 27 are both recorded, in scan order, into newXs and newYs, which
                // hold ten entries.
                if (map[row][col] == 28) {

                    // remember the tile position
                    newYs[newCount] = row;
                    newXs[newCount] = col;
                    newCount++;
                    map[row][col] = 0;

                }

                if (map[row][col] == 27) {

                    // remember the tile position
                    newYs[newCount] = row;
                    newXs[newCount] = col;
                    newCount++;
                    map[row][col] = 0;

                }

                // Code 32 is the goal; only its cell is kept, and paint draws the goal there once
                // carrotCount is 0.
                if (map[row][col] == 32) {
                    this.goalColumn = col;
                    this.goalRow = row;
                    map[row][col] = 0;
                }

                // Carrots stay in the map; they are only counted. The goal marker appears once
                // the count reaches 0.
                if (map[row][col] == 1) {

                    carrotCount++;

                }

            }

        }

        // Every level gets ten fresh trap timers, which drops any timers left from the previous
        // level.
        for (int i = 0; i < 10; ++i) {

            this.traps[i] = new GameTimer();

        }

        // Starting camera X, the same clamp paint uses when following the player. With mapWidth 30
        // (540 px) and player x 300, 300 is below 540 - 97 = 443 and not below 79, so scrollX is
        // 300 - 79 = 221; player x 450 pins it to 540 - 176 = 364, and x 60 pins it to 0.
        if (this.player.x >= this.mapWidth * 18 - 73 - 24) {
            this.scrollX = this.mapWidth * 18 - 176;
        } else if (this.player.x < 79) {
            this.scrollX = 0;
        } else {
            this.scrollX = this.player.x - 55 - 24;
        }

        // Starting camera Y. With mapRows 20 (240 px) and player y 120, 120 is below 240 - 104 =
        // 136 and not below 86, so scrollY is 120 - 95 + 9 - 18 = 16; player y 84 gives -18.
        if (this.player.y >= this.mapRows * 12 - 104) {
            this.scrollY = this.mapRows * 12 - 110 - 80 - 18;
        } else if (this.player.y < 86) {
            this.scrollY = -18;
        } else {
            this.scrollY = this.player.y - 95 + 9 - 18;
        }

        // Stored as the end point of the level-start pan, which phases 4 and 5 in paint return to.
        this.targetY = this.scrollY;
        this.targetX = this.scrollX;
        // saveLevel writes only when this level beats the stored record; resetKeys then drops any
        // key state carried over from the previous screen.
        saveLevel();
        resetKeys();
    }

    /**
     * Raises levelRecord to the current level and writes it to the record store, but only when the
     * level is higher than the record.
     */
    void saveLevel() {
        if (level > levelRecord) {
            levelRecord = level;
            try {
                // Opens, creating it if needed, the same store loadSavedLevel reads; it holds one
                // record of one byte.
                RecordStore recordstore = RecordStore.openRecordStore(
                        "Rabbit60LevelPlayed", true);

                RecordEnumeration enumeration = recordstore.enumerateRecords(
                        null, null, true);
                enumeration.reset();

                // The cast keeps only the low 8 bits, so a level above 127 would read back as
                // negative.
                byte temp[] = new byte[1];
                temp[0] = (byte) levelRecord;
                // The first record is overwritten when it exists, so repeated saves do not add
                // more records.
                if (enumeration.hasNextElement())
                    recordstore.setRecord(enumeration.nextRecordId(), temp, 0,
                            1);
                else
                    recordstore.addRecord(temp, 0, 1);

                // An exception is only printed; levelRecord has already been raised in memory, so
                // the stored value can lag behind it.
                recordstore.closeRecordStore();

            } catch (Exception e) {
                System.out.println("error in storing--" + e.toString());
            }
        }
        System.gc();
    }

    /**
     * Reads the highest level reached from the first byte of the first record; with no store or no
     * record levelRecord stays 0.
     */
    void loadSavedLevel() {
        levelRecord = 0;
        try {
            RecordStore recordstore = RecordStore.openRecordStore(
                    "Rabbit60LevelPlayed", true);

            RecordEnumeration enumeration;

            enumeration = recordstore.enumerateRecords(null, null, true);

            enumeration.reset();

            if (enumeration.hasNextElement()) {
                levelRecord = recordstore.getRecord(enumeration
                        .nextRecordId())[0];
            }
            recordstore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("error in reading--" + e.toString());
        }
        // Lifts an empty store, or a stored byte that reads as zero or negative, to level 1.
        if (levelRecord < 1)
            levelRecord = 1;
        System.gc();
    }

    /**
     * Draws map cell (row, col) at its camera position. Only positive codes are drawn, so 0 and
     * the negative codes used by traps and markers leave the background showing. Each sheet is
     * drawn through a clip one cell in size and shifted left so the wanted frame lands inside it.
     */
    public void drawTile(Graphics g, int row, int col) {
        if (this.map[row][col] > 0) {
            g.setClip(col * 18 - this.scrollX, row * 12 - this.scrollY,
                    18, 12);

            // Code 1 (carrot) shows the first 13 px icon of the tool sheet, 2 px in from the cell
            // edge; its clip is 13 px tall, one more than the cell, and the cell clip is restored
            // afterwards.
            if (this.map[row][col] == 1) {
                g.setClip(col * 18 + 2 - this.scrollX, row * 12
                        - this.scrollY, 13, 13);
                g.drawImage(this.toolImage, col * 18 + 2 - this.scrollX,
                        row * 12 - this.scrollY, 20);
                g.setClip(col * 18 - this.scrollX,
                        row * 12 - this.scrollY, 18, 12);
            } else if (this.map[row][col] > 12 && this.map[row][col] < 22) {
                // Codes 13 to 21 show tool icon code - 12, e.g. code 15 shifts the sheet (15 - 12)
                // * 13 = 39 px left to show icon 3.
                g.setClip(col * 18 + 2 - this.scrollX, row * 12
                        - this.scrollY, 13, 13);
                g.drawImage(this.toolImage, col * 18 + 2
                        - (this.map[row][col] - 12) * 13 - this.scrollX,
                        row * 12 - this.scrollY, 20);
                g.setClip(col * 18 - this.scrollX,
                        row * 12 - this.scrollY, 18, 12);
            } else if (this.map[row][col] == 42) {
                // Code 42 shows floor column 14 (252 / 18), and code 29 below shows column 13 (234
                // / 18).
                g.drawImage(this.floorImage, col * 18 - 252 - this.scrollX,
                        row * 12 - this.scrollY, 20);
            } else if (this.map[row][col] == -20) {
                g.drawImage(this.floorImage, col * 18 - 36 - this.scrollX,
                        row * 12 - this.scrollY, 20);
            } else if (this.map[row][col] == 29) {
                g.drawImage(this.floorImage, col * 18 - 234 - this.scrollX,
                        row * 12 - this.scrollY, 20);
            } else if (this.map[row][col] == 48
                    || this.map[row][col] == 30) {
                // Codes 48 and 30 share floor column 0, and codes 49 and 31 share column 1.
                g.drawImage(this.floorImage, col * 18 - this.scrollX,
                        row * 12 - this.scrollY, 20);
            } else if (this.map[row][col] == 49
                    || this.map[row][col] == 31) {
                g.drawImage(this.floorImage, col * 18 - 18 - this.scrollX,
                        row * 12 - this.scrollY, 20);
            } else {
                // Any other positive code n shows floor column n, e.g. code 7 shifts the floor
                // sheet 126 px left.
                g.drawImage(
                        this.floorImage,
                        col * 18 - this.map[row][col] * 18 - this.scrollX,
                        row * 12 - this.scrollY, 20);
            }
        }

    }

    /**
     * Clears the screen to black and draws a white frame with image corners; screens 8, 10 and 11
     * start with it.
     */
    public void drawFrameBorder(Graphics g) {
        g.setClip(0, 0, 176, 208);
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        // The corner image is one sheet of four 13 by 14 pieces: each screen corner is clipped and
        // the sheet drawn at x 0 or 150 and y 0 or 180, so the matching quarter shows; e.g. the
        // bottom-right corner shows the sheet area from x 13, y 14.
        g.setClip(0, 0, 13, 14);
        g.drawImage(this.frameImage, 0, 0, 20);
        g.setClip(0, 194, 13, 14);
        g.drawImage(this.frameImage, 0, 180, 20);
        g.setClip(163, 0, 13, 14);
        g.drawImage(this.frameImage, 150, 0, 20);
        g.setClip(163, 194, 13, 14);
        g.drawImage(this.frameImage, 150, 180, 20);
        g.setClip(0, 0, 176, 208);
        g.setColor(16777215);
        // White 1 px lines join the corners along the top, bottom, left and right edges.
        g.fillRect(13, 5, 150, 1);
        g.fillRect(13, 203, 150, 1);
        g.fillRect(3, 14, 1, 180);
        g.fillRect(173, 14, 1, 180);
    }

    /**
     * Draws the screen chosen by screenState. On the game screen it first advances energy, trap
     * timers and the camera, then draws tiles, goal, player, enemies, traps, HUD and the fail or
     * clear message in that order, each layer over the one before.
     */
    public void paint(Graphics g) {

        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
                Font.SIZE_SMALL));
        int hudX = 0;
        int hudY = 0;
        // Every screen starts from a black fill of the full 176 by 208 area.
        g.setClip(0, 0, 176, 208);
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        if (this.screenState == -3) {
            g.setColor(16777215);
            g.fillRect(0, 0, 176, 208);
            // The top 55 px of the first logo appear only once frameTimer passes 10.
            g.setClip(0, (208 - monternetLogo.getHeight()) / 2, 176, 55);
            if (frameTimer > 10)
                g.drawImage(monternetLogo,
                        (176 - monternetLogo.getWidth()) / 2,
                        (208 - monternetLogo.getHeight()) / 2, 20);
            // The lower part of the logo is revealed as a wipe 10 px wider per frameTimer step,
            // e.g. frameTimer 5 shows the left 50 px.
            g.setClip((176 - monternetLogo.getWidth()) / 2,
                    (208 - monternetLogo.getHeight()) / 2 + 55,
                    this.frameTimer * 10, 40);
            g.drawImage(monternetLogo,
                    (176 - monternetLogo.getWidth()) / 2,
                    (208 - monternetLogo.getHeight()) / 2, 20);

        } else if (this.screenState == -2) {
            g.setColor(16777215);
            g.fillRect(0, 0, 176, 208);
            g.drawImage(mboxLogo, (176 - mboxLogo.getWidth()) / 2,
                    (208 - mboxLogo.getHeight()) / 2, 20);
        } else if (this.screenState == 101) {
            g.setColor(16777215);
            g.drawString("读取数据...", 64, 95, 20);
            // The game images are loaded inside paint the first time this screen is drawn; the
            // manImage check keeps later paints of this screen from loading them again.
            if (this.manImage == null) loadImages();

        } else if (this.screenState == -1) {
            g.setClip(0, 0, 176, 208);
            g.drawImage(logoImage, 0, 0, 20);
        } else if (this.screenState == 3) {
            // Menu background first; the items are not drawn as text, only as the banner strip
            // below.
            g.drawImage(menuImage, 0, 0, 20);
            g.setClip(9 + this.leftCount, 101, 13, 10);
            g.setClip(113 + this.rightCount, 101, 13, 10);
            this.rightCount = 0;
            this.leftCount = 0;
            g.setClip(64, 162, 49, 15);
            // The banner sheet is shown through a 49 by 15 window and moved up by scrollDelay, so
            // the offset picks which part of the strip is visible.
            g.drawImage(this.bannerImage, 64, 162 - this.scrollDelay, 20);
            // The two small arrows are nudged by selectedSlot and slotOffset; the right one is
            // drawn 10 px left of its clip so the second half of the arrow sheet shows.
            g.setClip(34 + this.selectedSlot, 164, 10, 13);
            g.drawImage(this.arrowSmallImage, 34 + this.selectedSlot, 164,
                    20);
            g.setClip(132 + this.slotOffset, 164, 10, 13);
            g.drawImage(this.arrowSmallImage, 132 + this.slotOffset - 10,
                    164, 20);
            // The nudges are cleared after drawing, so each one shows for a single paint.
            this.selectedSlot = 0;
            this.slotOffset = 0;
        } else if (this.screenState == 8) {
            this.drawFrameBorder(g);
            g.setClip(0, 0, 176, 208);
            g.setColor(16777215);
            // menuIndex is the page number; with y 5 the first line lands at y 20 and 11 lines end
            // by y 170, above the arrow at y 191.
            this.drawMessage(g, 13, 5, 11, this.menuIndex);
            // The arrow sheet holds two 26 px halves: drawing it at x 120 inside a clip at x 146
            // shows the right half in the bottom-right corner, and the screen-10 drawing at x 4
            // shows the left half bottom-left.
            g.setClip(146, 191, 26, 17);
            g.drawImage(this.arrowImage, 120, 191, 20);
        } else if (this.screenState == 10) {
            this.drawFrameBorder(g);
            int offsetX = 20;
            int offsetY = 30;
            g.setClip(42 + offsetX, 40 + offsetY, 43, 17);
            g.drawImage(this.titleImage, 42 + offsetX, 40 + offsetY, 20);
            g.setClip(29 + offsetX, 72 + offsetY + 20, 72, 18);
            g.drawImage(this.subtitleImage, 29 + offsetX, 72 + offsetY + 20, 20);
            // The highlight bar sits at y 26 for row 0 and y 77 for any other row, both shifted
            // down by offsetY.
            int selectY = 26;
            if (this.selectedOption == 1) {
                selectY = 77;
            }

            g.setClip(30 + offsetX, selectY + offsetY, 70, 15);
            g.drawImage(this.selectImage, 30 + offsetX, selectY + offsetY, 20);
            g.setClip(39 + offsetX, 27 + offsetY, 49, 13);
            g.drawImage(this.fontImage, 39 + offsetX, 27 + offsetY, 20);
            g.setClip(60 + offsetX, 44 + offsetY, 5, 7);
            // The number sheet holds the digits 0 to 9 at 5 px each, so toolMode picks its digit,
            // e.g. toolMode 3 draws the sheet at x 80 - 15 = 65 inside a clip at x 80.
            g.drawImage(this.numberImage, 60 + offsetX - this.toolMode * 5, 44
                    + offsetY, 20);
            g.setClip(39 + offsetX, 58 + offsetY + 20, 49, 13);
            g.drawImage(this.fontImage, 39 + offsetX, 58 + offsetY - 13 + 20, 20);
            // The volume bar is revealed 5 px per level, e.g. volumeLevel 5 shows 25 px of the bar
            // image.
            g.setClip(41 + offsetX, 76 + offsetY + 20, this.volumeLevel * 5, 13);
            g.drawImage(this.volumeImage, 41 + offsetX, 76 + offsetY + 20, 20);
            g.setClip(146, 191, 26, 17);
            g.drawImage(this.arrowImage, 120, 191, 20);
            g.setClip(4, 191, 26, 17);
            g.drawImage(this.arrowImage, 4, 191, 20);
        } else if (this.screenState == 11) {
            this.drawFrameBorder(g);
            // This font is only used to measure score widths for centring; the same style is set
            // on g for drawing.
            Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                    Font.SIZE_LARGE);

            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                    Font.SIZE_LARGE));
            g.setColor(16777215);

            // Only the first count entries of the table are shown, 20 px apart. Each score is
            // centred in a 40 px column starting at x 120.
            for (int i = 0; i < this.rankings.count; ++i) {
                g.drawString(this.rankings.labels[i], 20, 30 + i * 20, 20);
                String score = "" + this.rankings.scores[i];
                g.drawString(score, 120 + (40 - font.stringWidth(score))
                        / 2, 30 + i * 20, 20);
            }

            g.setClip(146, 191, 26, 17);
            g.drawImage(this.arrowImage, 120, 191, 20);

        } else if (this.screenState == 1) {
            // While the player is in action 10 or 7 and the tool menu is closed, energy regains 2
            // per paint, capped at 100, e.g. 99 becomes 100.
            if ((this.player.action == 10 || this.player.action == 7)
                    && this.toolMenuOpen == 0) {
                this.energy += 2;
                if (this.energy > 100) {
                    this.energy = 100;
                }
            } else if (frameCount % 1 == 0 && hitState == 0 && levelCleared == 0
                    && sprintFlag == 0 && toolMenuOpen == 0) {
                // Otherwise, while the level is neither failed nor cleared, the player is not
                // flying and the tool menu is closed, energy drops 1 per paint and never falls
                // below 10.
                --this.energy;
                if (this.energy < 10) {
                    this.energy = 10;
                }
            }

            // Existing timers advance before new trap tiles are turned into timers, so a timer
            // created this frame starts counting on the next paint.
            this.updateTraps();
            this.spawnTraps();

            g.setClip(0, 0, 176, 208);
            // A solid colour fill, then the background image is drawn over it inside the star
            // loop.
            g.setColor(267380);
            g.fillRect(0, 0, 176, 208);
            g.setColor(16777215);

            // Each star gets a fresh random position on every paint, so stars twinkle across the
            // screen rather than staying in place.
            for (int i = 0; i < stars.length; i++) {
                int starX = Math.abs(random.nextInt()) % 176;
                int starY = Math.abs(random.nextInt()) % 208;
                g.setClip(0, 0, 176, 208);
                g.drawImage(this.backgroundImage, 0, 0, 20);

                // Sizes 4 to 1 draw a dot, a 2 by 2 square, a small cross and a larger cross; any
                // other size draws nothing.
                if (stars[i] == 4) {
                    g.drawLine(starX + 2, starY + 2, starX + 2, starY + 2);
                } else if (stars[i] == 3) {
                    g.fillRect(starX + 1, starY + 1, 2, 2);

                } else if (stars[i] == 2) {
                    g.drawLine(starX + 1, starY + 2, starX + 3, starY + 2);
                    g.drawLine(starX + 2, starY + 1, starX + 2, starY + 3);

                } else if (stars[i] == 1) {
                    g.drawLine(starX, starY + 2, starX + 4, starY + 2);
                    g.drawLine(starX + 2, starY - 1, starX + 2, starY + 5);

                }

            }

            // With panning 0 the camera follows the player using the same clamping as loadLevel().
            // Otherwise the scripted level-start pan advances one step per frame.
            if (this.panning == 0) {
                if (this.player.x >= this.mapWidth * 18 - 73 - 24) {
                    this.scrollX = this.mapWidth * 18 - 176;
                } else if (this.player.x < 79) {
                    this.scrollX = 0;
                } else {
                    this.scrollX = this.player.x - 55 - 24;
                }

                if (this.player.y >= this.mapRows * 12 - 104) {
                    this.scrollY = this.mapRows * 12 - 110 - 80 - 18;
                } else if (this.player.y < 86) {
                    this.scrollY = -18;
                } else {
                    this.scrollY = this.player.y - 95 + 9 - 18;
                }

            } else {
                // Each pan step moves one row (12 px) or one column (18 px) per paint: down to the
                // bottom, right to the right edge, up to the top, left to the left edge, then down
                // and right back to the start view saved by loadLevel.
                switch (this.scrollPhase) {
                    case 0:
                        // The bottom limit is the map height minus the screen height, e.g. 20 rows
                        // give 240 - 208 = 32; from -18 the fifth step reaches 42 and is clamped
                        // to 32.
                        this.scrollY += 12;
                        if (this.scrollY >= this.mapRows * 12 - 208) {
                            ++this.scrollPhase;
                            this.scrollY = this.mapRows * 12 - 208;
                        }
                        break;
                    case 1:
                        // Steps right until the right edge is reached, then sets scrollX 2 px
                        // short of mapWidth * 18 - 176.
                        this.scrollX += 18;
                        if (this.scrollX >= this.mapWidth * 18 - 176) {
                            ++this.scrollPhase;
                            this.scrollX = this.mapWidth * 18 - 178;
                        }
                        break;
                    case 2:
                        this.scrollY -= 12;
                        // Steps up until scrollY reaches -18, the same top value the follow camera
                        // uses.
                        if (this.scrollY <= -18) {
                            ++this.scrollPhase;
                            this.scrollY = -18;
                        }
                        break;
                    case 3:
                        this.scrollX -= 18;
                        if (this.scrollX <= 0) {
                            ++this.scrollPhase;
                            this.scrollX = 0;
                        }
                        break;
                    case 4: {
                        // Stops at targetY, or at the bottom limit if that comes first, and then
                        // snaps to targetY.
                        this.scrollY += 12;
                        if (this.scrollY >= this.targetY
                                || this.scrollY >= this.mapRows * 12 - 208) {
                            ++this.scrollPhase;
                            this.scrollY = this.targetY;
                        }
                        break;
                    }
                    case 5: {
                        // Stops at targetX, or at the right limit if that comes first, and then
                        // snaps to targetX.
                        this.scrollX += 18;
                        if (this.scrollX >= this.targetX
                                || this.scrollX >= this.mapWidth * 18 - 176) {
                            ++this.scrollPhase;
                            this.scrollX = this.targetX;
                        }
                        break;
                    }
                    // The pan is finished; stepFlag is set on every paint here, and this class
                    // does not reset panning itself.
                    case 6:
                        this.stepFlag = 1;
                        break;
                }
            }

            // Every cell is tested, but only cells whose pixel position falls within one tile of
            // the screen (y from -12 to 208, x from -18 to 176) are drawn.
            for (int row = 0; row < this.mapRows; ++row) {
                for (int col = 0; col < this.mapWidth; ++col) {
                    if (row * 12 - this.scrollY >= -12
                            && row * 12 - this.scrollY <= 208
                            && col * 18 - this.scrollX >= -18
                            && col * 18 - this.scrollX <= 176) {
                        this.drawTile(g, row, col);
                    }
                }
            }

            // The goal marker is drawn from the player sheet only once every carrot (code 1)
            // has been cleared and no level-clear animation is running.
            if (this.levelCleared == 0 && this.carrotCount == 0) {
                // The goal marker is a 17 by 23 frame from the player sheet at column 3 (54 / 18)
                // and 120 px down.
                g.setClip(this.goalColumn * 18 - this.scrollX, this.goalRow * 12
                        - this.scrollY, 17, 23);
                g.drawImage(this.manImage, this.goalColumn * 18 - 54
                        - this.scrollX, this.goalRow * 12 - 120 - this.scrollY,
                        20);
            }

            // The normal player sprite is drawn only while the level is neither failed nor
            // cleared; those states draw their own animation later.
            if (this.hitState == 0 && this.levelCleared == 0) {
                flipFrame = 0;
                // sink pushes the sprite 3 px down when the cell below holds code 5 to 12 or code
                // 2, 3, 30 or 31; the tiles of that row are redrawn afterwards so they cover the
                // feet. getRow() + 1 must stay inside the map.
                int sink = 0;
                if (this.map[this.player.getRow() + 1][this.player.getColumn()] > 4
                        && this.map[this.player.getRow() + 1][this.player
                                .getColumn()] < 13) {

                    sink = 3;

                }

                if (this.map[this.player.getRow() + 1][this.player.getColumn()] == 2
                        || this.map[this.player.getRow() + 1][this.player
                                .getColumn()] == 3
                        || this.map[this.player.getRow() + 1][this.player
                                .getColumn()] == 30
                        || this.map[this.player.getRow() + 1][this.player
                                .getColumn()] == 31) {
                    sink = 3;

                }

                // animFrame picks the 24 px row of the player sheet, flipFrame adds two 18 px
                // columns for right-facing frames, and frame picks the column inside that pair.
                if (this.player.action == 0) {
                    if (this.player.mode == 1
                            && this.player.movingRight == 0) {
                        animFrame = 0;
                    } else if (this.player.mode == 1
                            && this.player.movingRight == 1) {
                        animFrame = 1;
                    } else if (this.player.mode == 10
                            && this.player.movingRight == 0) {
                        animFrame = 12;
                    } else if (this.player.mode == 10
                            && this.player.movingRight == 1) {
                        animFrame = 6;
                    } else if (this.player.mode == 2) {
                        animFrame = 2;
                    } else if (this.player.mode == 3) {
                        animFrame = 4;
                        if (this.player.movingRight == 1) {
                            flipFrame = 2;
                        }
                    } else if (this.player.mode == 5) {
                        animFrame = 2;
                        flipFrame = 2;
                    }
                } else if (this.player.action == 10) {
                    animFrame = 7;
                    if (this.player.movingRight == 1) {
                        flipFrame = 2;
                    }
                } else if (this.player.action == 1) {
                    animFrame = 10;
                    if (this.player.movingRight == 1) {
                        animFrame = 5;
                    }
                } else if (this.player.action == 7) {
                    animFrame = 9;
                } else if (this.player.action == 2) {
                    animFrame = 3;
                    if (this.player.movingRight == 1) {
                        flipFrame = 2;
                    }
                } else if (this.player.action == 3) {
                    animFrame = 8;
                    if (this.player.movingRight == 1) {
                        flipFrame = 2;
                    }
                } else if (this.player.action == 8) {
                    animFrame = 11;
                    if (this.player.movingRight == 1) {
                        flipFrame = 2;
                    }

                } else if (this.player.action == 6) {
                    animFrame = 9;
                    flipFrame = 2;
                }

                // On the bar the player is always drawn with row 4, whatever was chosen above.
                if (this.player.isOnBar()) {
                    animFrame = 4;
                }

                // In action 0 the column comes from player.frame, otherwise from player.animFrame.
                int frame = this.player.frame;
                if (this.player.action != 0) {
                    frame = this.player.animFrame;
                }

                // Walking sprites are 18 by 24; e.g. action 2 facing right with frame 1 gives
                // animFrame 3 and flipFrame 2, so the sheet is drawn (2 + 1) * 18 = 54 px left and
                // 3 * 24 = 72 px up.
                if (this.sprintFlag == 0) {
                    g.setClip(this.player.x - this.scrollX, this.player.y
                            - this.scrollY + sink, 18, 24);
                    g.drawImage(this.manImage, this.player.x - flipFrame
                            * 18 - frame * 18 - this.scrollX, this.player.y
                            - animFrame * 24 - this.scrollY + sink, 20);
                } else {
                    // Flying uses the 24 px wide fly sheet with two frames that alternate on
                    // frameCount parity, and the right-facing pair starts two frames (48 px) in.
                    g.setClip(this.player.x - this.scrollX, this.player.y
                            - this.scrollY, 24, 24);
                    flipFrame = 0;
                    if (this.player.movingRight == 1) {
                        flipFrame = 2;
                    }

                    g.drawImage(this.flyImage, this.player.x - flipFrame
                            * 24 - this.frameCount % 2 * 24 - this.scrollX,
                            this.player.y - this.scrollY, 20);
                }

                // Redraws the cell under the player and its left and right neighbours, staying
                // inside the map columns, so the ground covers the 3 px the sprite was pushed
                // down.
                if (sink > 0) {
                    this.drawTile(g, this.player.getRow() + 1,
                            this.player.getColumn());

                    if (this.player.getColumn() > 0) {
                        this.drawTile(g, this.player.getRow() + 1,
                                this.player.getColumn() - 1);
                    }

                    if (this.player.getColumn() < this.mapWidth - 1) {
                        this.drawTile(g, this.player.getRow() + 1,
                                this.player.getColumn() + 1);
                    }
                }
            }

            // Enemies with moveTicks up to 3 and a frame other than -1 draw their body; those with
            // moveTicks 19 or more draw the death animation, and moveTicks 4 to 18 draw nothing.
            for (int i = 0; i < this.enemyCount; ++i) {
                if (this.enemies[i].moveTicks <= 3
                        && this.enemies[i].frame != -1) {
                    this.enemyFlip = 0;
                    // The same sink rule as for the player: code 5 to 12 or 2, 3, 30 or 31 under
                    // the enemy pushes it down 3 px and the ground is redrawn afterwards.
                    int sink = 0;
                    if (this.map[this.enemies[i].getRow() + 1][this.enemies[i]
                            .getColumn()] > 4
                            && this.map[this.enemies[i].getRow() + 1][this.enemies[i]
                                    .getColumn()] < 13) {

                        sink = 3;

                    }
                    if (this.map[this.enemies[i].getRow() + 1][this.enemies[i]
                            .getColumn()] == 2
                            || this.map[this.enemies[i].getRow() + 1][this.enemies[i]
                                    .getColumn()] == 3
                            || this.map[this.enemies[i].getRow() + 1][this.enemies[i]
                                    .getColumn()] == 30
                            || this.map[this.enemies[i].getRow() + 1][this.enemies[i]
                                    .getColumn()] == 31) {
                        sink = 3;

                    }

                    g.setClip(this.enemies[i].posX - this.scrollX,
                            this.enemies[i].posY - this.scrollY + sink, 18, 24);
                    // Mode 1 uses row 0, mode 2 row 1, mode 5 row 2 facing right, and mode 9 row 3
                    // (row 1 for species 2); direction 1 selects the right-facing columns.
                    if (this.enemies[i].mode == 1) {
                        this.enemyFrame = 0;
                        if (this.enemies[i].direction == 1) {
                            this.enemyFlip = 2;
                        }
                    } else if (this.enemies[i].mode == 2) {
                        this.enemyFrame = 1;
                    } else if (this.enemies[i].mode == 5) {
                        this.enemyFrame = 2;
                        this.enemyFlip = 2;
                    } else if (this.enemies[i].mode == 9) {
                        this.enemyFrame = 3;
                        if (this.enemies[i].species == 2) {
                            this.enemyFrame = 1;
                        }

                        if (this.enemies[i].direction == 1) {
                            this.enemyFlip = 2;
                        }
                    }

                    // Species 0, 1 and 2 select the sprite sheet. Columns are 18 px
                    // (frame plus the 2-column offset for facing), and rows are 24 px
                    // (enemyFrame).
                    if (this.enemies[i].species == 0) {
                        g.drawImage(this.badman0Image,
                                this.enemies[i].posX - this.enemyFlip * 18
                                        - this.enemies[i].frame * 18
                                        - this.scrollX, this.enemies[i].posY
                                        - this.enemyFrame * 24 - this.scrollY
                                        + sink, 20);
                    } else if (this.enemies[i].species == 1) {
                        g.drawImage(this.badman1Image,
                                this.enemies[i].posX - this.enemyFlip * 18
                                        - this.enemies[i].frame * 18
                                        - this.scrollX, this.enemies[i].posY
                                        - this.enemyFrame * 24 - this.scrollY
                                        + sink, 20);
                    } else if (this.enemies[i].species == 2) {
                        g.drawImage(this.badman2Image,
                                this.enemies[i].posX - this.enemyFlip * 18
                                        - this.enemies[i].frame * 18
                                        - this.scrollX, this.enemies[i].posY
                                        - this.enemyFrame * 24 - this.scrollY
                                        + sink, 20);
                    }

                    // At moveTicks 3 a species 2 enemy is moved up one row, so this drawing step
                    // also changes its position.
                    if (this.enemies[i].moveTicks == 3 && this.enemies[i].species == 2) {
                        this.enemies[i].posY = (this.enemies[i].getRow() - 1) * 12;
                    }

                    // While moveTicks is 1 or 2 a door frame is drawn over the enemy: moveTicks 1
                    // shows door column 2 (36 px), 2 shows column 1 and 3 shows column 0.
                    if (this.enemies[i].moveTicks >= 1) {
                        int doorOffset = 0;
                        this.enemyFlip = 0;
                        if (this.enemies[i].moveTicks == 1) {
                            doorOffset = 36;
                        }

                        if (this.enemies[i].moveTicks == 2) {
                            doorOffset = 18;
                        }

                        int doorShiftY = 0;
                        this.enemyFrame = 3;
                        if (this.enemies[i].species == 2) {
                            this.enemyFrame = 1;
                        }
                        if (this.enemies[i].direction == 1) {
                            this.enemyFlip = 2;
                        }

                        g.setClip(this.enemies[i].posX - this.scrollX,
                                this.enemies[i].posY - this.scrollY
                                        + doorShiftY, 18, 24);
                        g.drawImage(this.doorImage,
                                this.enemies[i].posX - this.scrollX - doorOffset,
                                this.enemies[i].posY - this.scrollY
                                        + doorShiftY, 20);
                    }

                    if (sink > 0) {

                        this.drawTile(g, this.enemies[i].getRow() + 1,
                                this.enemies[i].getColumn());
                        if (this.enemies[i].getColumn() > 0) {
                            this.drawTile(g,
                                    this.enemies[i].getRow() + 1,
                                    this.enemies[i].getColumn() - 1);
                        }
                        if (this.enemies[i].getColumn() < this.mapWidth - 1) {
                            this.drawTile(g,
                                    this.enemies[i].getRow() + 1,
                                    this.enemies[i].getColumn() + 1);
                        }
                    }
                } else if (this.enemies[i].moveTicks >= 19) {
                    // The death sheet has 21 px frames: moveTicks 19 shows the second frame and
                    // higher values the first. Species 0 uses row 1 (24 px), species 2 row 2 (48
                    // px) and species 1 row 0.
                    int dieY = 0;
                    int dieX = 0;
                    if (this.enemies[i].moveTicks == 19) {
                        dieX = 21;
                    }

                    if (this.enemies[i].species == 0) {
                        dieY = 24;
                    }

                    if (this.enemies[i].species == 2) {
                        dieY = 48;
                    }

                    g.setClip(this.enemies[i].posX - this.scrollX,
                            this.enemies[i].posY - this.scrollY, 21, 24);
                    g.drawImage(this.dieImage, this.enemies[i].posX
                            - dieX - this.scrollX, this.enemies[i].posY
                            - dieY - this.scrollY, 20);
                }
            }

            // Each trap slot draws at its stored column and row. Which image appears depends
            // on its tick count (ticks) compared with its limit (maxTicks).
            for (int i = 0; i < 10; ++i) {
                // Each slot is clipped to its own cell, even an inactive one; only slots with
                // active 1 draw anything.
                g.setClip(this.traps[i].column * 18 - this.scrollX,
                        this.traps[i].row * 12 - this.scrollY, 18, 12);

                if (this.traps[i].active == 1
                        && (this.traps[i].kind == 1
                                || this.traps[i].kind == 4 || this.traps[i].kind == 5)) {

                    // Kind 4 shows tool icon 4 (52 / 13) in its cell for the whole time the timer
                    // runs.
                    if (this.traps[i].kind == 4) {
                        g.setClip(this.traps[i].column * 18
                                - this.scrollX + 2, this.traps[i].row
                                * 12 - this.scrollY, 13, 13);
                        g.drawImage(this.toolImage, this.traps[i].column
                                * 18 - 52 - this.scrollX + 2, this.traps[i].row
                                * 12 - this.scrollY, 20);
                        g.setClip(this.traps[i].column * 18
                                - this.scrollX, this.traps[i].row * 12
                                - this.scrollY, 18, 12);
                    } else {
                        // Kinds 1 and 5 use the overlay sheet, kind 5 on its second row (13 px
                        // down).
                        int overlayY = 0;

                        if (this.traps[i].kind == 5) {
                            overlayY = 13;
                        }

                        // With maxTicks 100 the overlay shows column 0 while ticks is below 98,
                        // column 1 at 98 and 99, and column 2 at 100.
                        if (this.traps[i].ticks == this.traps[i].maxTicks - 1
                                || this.traps[i].ticks == this.traps[i].maxTicks - 2) {
                            g.drawImage(this.toolOverImage, this.traps[i].column
                                    * 18 - 18 - this.scrollX, this.traps[i].row
                                    * 12 - overlayY - this.scrollY, 20);
                        }

                        if (this.traps[i].ticks == this.traps[i].maxTicks) {
                            g.drawImage(this.toolOverImage, this.traps[i].column
                                    * 18 - 36 - this.scrollX, this.traps[i].row
                                    * 12 - overlayY - this.scrollY, 20);
                        } else if (this.traps[i].ticks < this.traps[i].maxTicks - 2) {
                            g.drawImage(this.toolOverImage, this.traps[i].column
                                    * 18 - this.scrollX, this.traps[i].row
                                    * 12 - overlayY - this.scrollY, 20);
                        }
                    }
                }

                // The cloud closes over the cell at the end of the timer: cloud column 1 at ticks
                // max - 3 and max - 2, column 0 at max - 1 and max; at the start, ticks 0 and 1
                // show column 0 and ticks 2 and 3 column 1.
                if (this.traps[i].active == 1
                        && (this.traps[i].ticks == this.traps[i].maxTicks || this.traps[i].ticks == this.traps[i].maxTicks
                                - 1)) {
                    g.drawImage(this.cloudImage, this.traps[i].column
                            * 18 - this.scrollX, this.traps[i].row * 12
                            - this.scrollY, 20);
                }

                if (this.traps[i].active == 1
                        && (this.traps[i].ticks == this.traps[i].maxTicks - 2 || this.traps[i].ticks == this.traps[i].maxTicks
                                - 3)) {
                    g.drawImage(this.cloudImage, this.traps[i].column
                            * 18 - 18 - this.scrollX, this.traps[i].row
                            * 12 - this.scrollY, 20);
                }

                if (this.traps[i].active == 1
                        && (this.traps[i].ticks == 0 || this.traps[i].ticks == 1)) {
                    g.drawImage(this.cloudImage, this.traps[i].column
                            * 18 - this.scrollX, this.traps[i].row * 12
                            - this.scrollY, 20);
                }

                if (this.traps[i].active == 1
                        && (this.traps[i].ticks == 2 || this.traps[i].ticks == 3)) {
                    g.drawImage(this.cloudImage, this.traps[i].column
                            * 18 - 18 - this.scrollX, this.traps[i].row
                            * 12 - this.scrollY, 20);
                }
            }

            hudX = 0;
            hudY = 0;
            // The HUD panel covers the top-left 106 by 24 px and is drawn after the map so nothing
            // covers it.
            g.setClip(hudX, hudY, 106, 24);
            g.drawImage(this.boxImage, hudX, hudY, 20);
            // While the tool menu is open the selected slot is blacked out on even frames, so it
            // blinks.
            if (this.toolMenuOpen == 1 && this.frameCount % 2 == 0) {
                g.setColor(0);
                g.fillRect(hudX + 24 + 17 * this.selectedTool, hudY + 1,
                        13, 15);
            }

            for (int i = 0; i < 5; ++i) {
                g.setClip(hudX + 24 + 17 * i, hudY + 1, 13, 13);
                // Slot i sits at x 24 + 17 * i and shows tool icon i + 1, e.g. slot 0 draws the
                // sheet 13 px left, skipping icon 0, the carrot.
                g.drawImage(this.toolImage, hudX + 24 + 17 * i - 13 - 13
                        * i, hudY + 1, 20);
                // The count digit for slot i sits 1 px left of its icon; a count above 9 has no
                // digit in the 5 px number sheet.
                g.setClip(hudX + 24 + 17 * i - 1, hudY, 5, 7);
                g.drawImage(this.numberImage, hudX + 24 + 17 * i - 1
                        - this.toolCounts[i] * 5, hudY, 20);
            }

            g.setClip(hudX + 75, hudY + 19, 29, 3);
            g.setColor(63231);
            // The bar width is energy * 29 / 100, e.g. energy 55 gives 15 px and the minimum
            // energy 10 gives 2 px.
            g.fillRect(hudX + 75, hudY + 19, this.energy * 29 / 100, 3);
            int digitX = hudX + 33;
            int digitY = hudY + 17;
            // The level shows as two digits, e.g. level 7 shows 07 and level 123 shows 23.
            int levelTens = this.level / 10 % 10;
            int levelOnes = this.level % 10;
            g.setClip(digitX, digitY, 5, 7);
            g.drawImage(this.numberImage, digitX - levelTens * 5, digitY, 20);
            g.setClip(digitX + 4, digitY, 5, 7);
            g.drawImage(this.numberImage, digitX - levelOnes * 5 + 4, digitY, 20);
            // The score is shown as four digits, 4 px apart. For example, 345 shows as
            // 0345, and values of 10000 or more show only their last four digits.
            int thousands = this.score / 1000 % 10;
            int hundreds = this.score / 100 % 10;
            int tens = this.score / 10 % 10;
            int ones = this.score % 10;
            digitX = hudX + 52 + 3;
            g.setClip(digitX, digitY, 5, 7);
            g.drawImage(this.numberImage, digitX - thousands * 5, digitY, 20);
            g.setClip(digitX + 4, digitY, 5, 7);
            g.drawImage(this.numberImage, digitX - hundreds * 5 + 4, digitY, 20);
            g.setClip(digitX + 8, digitY, 5, 7);
            g.drawImage(this.numberImage, digitX - tens * 5 + 8, digitY, 20);
            g.setClip(digitX + 12, digitY, 5, 7);
            g.drawImage(this.numberImage, digitX - ones * 5 + 12, digitY, 20);
            if (this.toolMenuOpen == 1) {
                g.setClip(59, 90, 128, 40);
                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                        Font.SIZE_SMALL));
                g.setColor(411406);
                g.drawString("请选择道具！", 59, 90, 20);
                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                        Font.SIZE_SMALL));
                g.setColor(16777215);
                g.drawString("请选择道具！", 58, 91, 20);
            }

            // The flying icon (tool icon 2) is shown in the bottom-left corner on every frame
            // while rowShift is below 8, then only on odd frames, so it blinks.
            if (this.sprintFlag == 1
                    && (frameCount % 2 != 0 || this.rowShift < 8)) {
                g.setClip(0, 195, 13, 13);
                g.drawImage(this.toolImage, -26, 195, 20);
            }

            // The bottom-right icon (tool icon 8, 104 / 13) stays steady while cursorIndex is
            // below 18 and blinks after that.
            if (this.shieldFlag == 1
                    && (this.frameCount % 2 != 0 || this.cursorIndex < 18)) {
                g.setClip(163, 195, 13, 13);
                g.drawImage(this.toolImage, 59, 195, 20);
            }

            // A failed level draws its own player animation in place of the normal sprite.
            if (this.hitState == 1) {
                if (this.hitType == 1) {
                    // Caught by a cloud: a frame from row 9 (216 / 24), column 2 of the player
                    // sheet rises 1 px per effectFrame and is shown only while effectFrame is
                    // below 10.
                    if (this.effectFrame < 10) {
                        g.setClip(this.player.x - this.scrollX, this.player.y
                                - this.effectFrame * 1 - this.scrollY, 18, 24);
                        g.drawImage(this.manImage,
                                this.player.x - this.scrollX - 36,
                                this.player.y - 216 - this.effectFrame * 1
                                        - this.scrollY, 20);
                    }
                } else if (this.hitType == 2) {
                    // Caught by an enemy: the 24 px fog sheet cycles through three frames with
                    // effectFrame % 3.
                    g.setClip(this.player.x - this.scrollX, this.player.y
                            - this.scrollY, 24, 24);

                    g.drawImage(this.fogImage, this.player.x
                            - this.effectFrame % 3 * 24 - this.scrollX,
                            this.player.y - this.scrollY, 20);
                }

                // After effectFrame passes 5 the fail message is drawn twice, 1 px apart in two
                // colours, to give it a shadow.
                if (this.effectFrame > 5) {
                    g.setClip(69, 97, 128, 40);
                    g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                            Font.SIZE_MEDIUM));
                    g.setColor(15961087);
                    g.drawString("失败啦！", 69, 97, 20);
                    g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                            Font.SIZE_MEDIUM));
                    g.setColor(16777215);
                    g.drawString("失败啦！", 68, 98, 20);
                }
            } else if (this.levelCleared == 1) {
                // Level cleared: the first four effectFrame steps show columns 0 to 3 of row 11
                // (264 / 24) of the player sheet, then the message replaces the sprite.
                if (this.effectFrame < 4) {
                    g.setClip(this.player.x - this.scrollX, this.player.y
                            - this.scrollY, 18, 24);
                    g.drawImage(this.manImage, this.player.x
                            - this.effectFrame * 18 - this.scrollX,
                            this.player.y - 264 - this.scrollY, 20);
                } else {
                    g.setClip(69, 97, 128, 40);
                    g.setColor(16777215);
                    // Levels below 10 show the level-clear message; from level 10 on a different
                    // message in other colours is shown.
                    if (level < 10) {

                        g.setClip(69, 97, 128, 40);
                        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                                Font.SIZE_MEDIUM));
                        g.setColor(16476778);
                        g.drawString("过关啦！", 69, 97, 20);
                        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                                Font.SIZE_MEDIUM));
                        g.setColor(16775305);
                        g.drawString("过关啦！", 68, 98, 20);
                    } else {
                        g.setClip(69, 97, 128, 40);
                        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                                Font.SIZE_MEDIUM));
                        g.setColor(14968055);
                        g.drawString("通关啦！", 69, 97, 20);
                        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                                Font.SIZE_MEDIUM));
                        g.setColor(7597430);
                        g.drawString("通关啦！", 68, 98, 20);
                    }
                }
            }

        }
        // Drawn last, so the pause image covers whichever screen was painted.
        if (paused) {
            g.setClip(0, 0, 176, 208);
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
            g.drawImage(pauseImage, 17, 67, 20);
        }
    }

    // update all active traps
    public void updateTraps() {
        // Kind 6 comes from tile -20. When its counter passes the limit, the slot is freed and the
        // tile is restored to the stored code (tile). If the player stands on that cell at that
        // moment, the player is caught by a cloud.
        for (int i = 0; i < 10; ++i) {
            // A kind 6 timer runs maxTicks + 1 paints, e.g. 101 with maxTicks 100, before it frees
            // its slot with active -1 and puts the stored tile code back into its cell.
            if (this.traps[i].active == 1
                    && this.traps[i].kind == 6) {
                ++this.traps[i].ticks;
                if (this.traps[i].ticks > this.traps[i].maxTicks) {
                    this.traps[i].ticks = 0;
                    this.traps[i].active = -1;
                    this.map[this.traps[i].row][this.traps[i].column] = (byte) this.traps[i].tile;
                    // The player is caught only if standing on the cell at the moment the tile
                    // comes back, and only when not already failed.
                    if (this.player.getColumn() == this.traps[i].column
                            && this.player.getRow() == this.traps[i].row
                            && this.hitState == 0) {
                        this.hitState = 1;
                        this.hitType = 1;
                        this.traps[i].active = -1;
                    }
                }
            }
        }

        for (int i = 0; i < 10; ++i) {
            // Kinds 1, 4 and 5 count the same way, but they catch the player on any paint while
            // the player stands on their cell.
            if (this.traps[i].active == 1
                    && (this.traps[i].kind == 1
                            || this.traps[i].kind == 4 || this.traps[i].kind == 5)) {
                ++this.traps[i].ticks;
                if (this.traps[i].ticks > this.traps[i].maxTicks) {
                    this.traps[i].ticks = 0;
                    this.traps[i].active = -1;
                    this.map[this.traps[i].row][this.traps[i].column] = (byte) this.traps[i].tile;
                }

                if (this.player.getColumn() == this.traps[i].column
                        && this.player.getRow() == this.traps[i].row
                        && this.hitState == 0) {
                    this.hitState = 1;
                    this.hitType = 1;
                    // Jumping ticks to maxTicks - 2 starts the closing cloud frames at once, e.g.
                    // 98 of 100, and the slot frees itself three paints later.
                    this.traps[i].ticks = this.traps[i].maxTicks - 2;
                }
            }
        }
    }

    // starts a timer for every newly triggered trap tile in the map
    public void spawnTraps() {
        // Scans the whole map on every paint; each trap code found is handed a timer and
        // rewritten, so the same cell does not start a second timer.
        for (int row = 0; row < this.mapRows; ++row) {
            for (int col = 0; col < this.mapWidth; ++col) {
                // Code -20 starts a kind 6 timer, and its cell becomes -5 while the timer runs;
                // updateTraps later restores the stored tile code 2.
                if (this.map[row][col] == -20) {
                    int slot = 0;

                    // The slot is the highest-numbered free one (active -1). If none is free,
                    // slot 0 is used.
                    for (int i = 0; i < 10; ++i) {
                        if (this.traps[i].active == -1) {
                            slot = i;
                        }
                    }

                    // ticks is not set here: slots freed by updateTraps have it at 0, and new
                    // GameTimer objects start with whatever it defaults to.
                    this.traps[slot].tile = 2;
                    this.traps[slot].maxTicks = 100;
                    this.traps[slot].active = 1;
                    this.traps[slot].column = col;
                    this.traps[slot].row = row;
                    this.map[row][col] = -5;
                    this.traps[slot].kind = 6;

                } else if (this.map[row][col] < -20
                        && this.map[row][col] > -30) {
                    // Codes -21 to -29 start a timer of 100 ticks; -21, -24 and -25 select kinds
                    // 1, 4 and 5, and any other code in that range leaves the kind the slot
                    // already had.
                    int slot = 0;

                    for (int i = 0; i < 10; ++i) {
                        if (this.traps[i].active == -1) {
                            slot = i;
                        }
                    }

                    this.traps[slot].tile = 2;
                    this.traps[slot].maxTicks = 100;
                    this.traps[slot].active = 1;
                    this.traps[slot].column = col;
                    this.traps[slot].row = row;
                    if (this.map[row][col] == -21) {
                        this.traps[slot].kind = 1;
                    }

                    if (this.map[row][col] == -24) {
                        this.traps[slot].kind = 4;
                    }
                    if (this.map[row][col] == -25) {
                        this.traps[slot].kind = 5;
                    }

                    // The cell becomes -99, which drawTile does not draw and this scan does not
                    // match again, until the timer restores tile 2.
                    this.map[row][col] = -99;
                }
            }
        }

    }

    /**
     * Turns a key press into held and latched flags; it does not act on the game except for
     * opening the menu from the game screen.
     */
    public void keyPressed(int keyCode) {

        // Every key press sets stepFlag, including keys ignored because the game is paused.
        stepFlag = 1;
        // While paused only key -7, the right soft key, does anything, and it just unpauses.
        if (paused) {
            if (keyCode == -7) {
                paused = false;
            }
            return;
        }

        // The soft keys swap roles by screen: on the game screen -7 feeds softKeyB and -6 feeds
        // softKeyA, while on other screens -7 feeds softKeyA and -6 feeds softKeyB.
        if (keyCode == -7) {
            if (!paused) {
                if (this.screenState == 1) {
                    this.softKeyBHeld = 1;
                    this.softKeyBPressed = 1;
                } else {
                    this.softKeyAHeld = 1;
                    this.softKeyAPressed = 1;
                    if (this.screenState == 1 && this.hitState == 0
                            && this.levelCleared == 0 && this.toolMenuOpen == 0) {

                        this.menuMode = false;
                        this.screenState = 3;
                        resetKeys();

                    }
                }
            } else {
                paused = false;
            }
        } else if (keyCode == -5 && screenState == 1) {
            // On the game screen the select key -5 acts as key 5.
            pressedKeyFive = 1;
            key5 = 1;
        } else if (keyCode == -6) {
            if (!paused) {
                // On the game screen the left soft key leaves for the menu (state 3) when the
                // level is neither failed nor cleared and the tool menu is closed; menuMode
                // becomes false and the keys are reset.
                if (this.screenState == 1) {
                    this.softKeyAHeld = 1;
                    this.softKeyAPressed = 1;
                    if (this.screenState == 1 && this.hitState == 0
                            && this.levelCleared == 0 && this.toolMenuOpen == 0) {

                        this.menuMode = false;
                        this.screenState = 3;
                        resetKeys();

                    }
                } else {
                    this.softKeyBHeld = 1;
                    this.softKeyBPressed = 1;
                }
            }
        } else if (keyCode == -5) {

            // Outside the game screen the select key acts as softKeyB.
            this.softKeyBHeld = 1;
            this.softKeyBPressed = 1;
        } else if (this.menuMode || this.screenState == 3
                || this.screenState >= 8) {

            // Directions and digits are taken only while menuMode is true, on the menu screen, or
            // on screens 8 and up; after leaving the game through the left soft key, menuMode is
            // false, so they are ignored on the game screen until other code sets it again.
            if (keyCode == -1) {
                key2 = 1;
                pressedKeyTwo = 1;
            } else if (keyCode == -2) {
                key8 = 1;
                pressedKeyEight = 1;
            } else if (keyCode == -3) {
                key4 = 1;
                pressedKeyFour = 1;
            } else if (keyCode == -4) {
                key6 = 1;
                pressedKeySix = 1;
            } else if (keyCode >= 0) {
                // Digit keys set both the held and the latched flag; star has only a latch, and
                // other non-negative codes are ignored.
                switch (keyCode) {
                    case KEY_STAR:
                        pressedKeyStar = 1;
                        break;
                    case KEY_NUM0:
                        key0 = 1;
                        pressedKeyZero = 1;
                        break;
                    case KEY_NUM1:
                        key1 = 1;
                        pressedKeyOne = 1;
                        break;
                    case KEY_NUM2:
                        key2 = 1;
                        pressedKeyTwo = 1;
                        break;
                    case KEY_NUM3:
                        key3 = 1;
                        pressedKeyThree = 1;
                        break;
                    case KEY_NUM4:
                        key4 = 1;
                        pressedKeyFour = 1;
                        break;
                    case KEY_NUM5:
                        key5 = 1;
                        pressedKeyFive = 1;
                        break;
                    case KEY_NUM6:
                        key6 = 1;
                        pressedKeySix = 1;
                        break;
                    case KEY_NUM7:
                        key7 = 1;
                        pressedKeySeven = 1;
                        break;
                    case KEY_NUM8:
                        key8 = 1;
                        pressedKeyEight = 1;
                        break;
                    case KEY_NUM9:
                        key9 = 1;
                        pressedKeyNine = 1;
                        break;
                }
            }

        }
    }

    /**
     * Clears only held flags; the latched press flags stay set for the game logic to consume.
     */
    protected void keyReleased(int keyCode) {
        if (keyCode >= 0) {
            switch (keyCode) {
                case KEY_NUM0:
                    this.key0 = 0;
                    break;
                case KEY_NUM1:
                    this.key1 = 0;
                    break;
                case KEY_NUM2:
                    this.key2 = 0;
                    break;
                case KEY_NUM3:
                    this.key3 = 0;
                    break;
                case KEY_NUM4:
                    this.key4 = 0;
                    break;
                case KEY_NUM5:
                    this.key5 = 0;
                    break;
                case KEY_NUM6:
                    this.key6 = 0;
                    break;
                case KEY_NUM7:
                    this.key7 = 0;
                    break;
                case KEY_NUM8:
                    this.key8 = 0;
                    break;
                case KEY_NUM9:
                    this.key9 = 0;
            }
        } else if (keyCode == -1) {
            this.key2 = 0;
        } else if (keyCode == -2) {
            this.key8 = 0;
        } else if (keyCode == -3) {
            this.key4 = 0;
        } else if (keyCode == -4) {
            this.key6 = 0;
        } else if (keyCode == -5) {
            // The select key is released as key 5 on the game screen and as softKeyB elsewhere,
            // matching keyPressed.
            if (this.screenState == 1) {
                this.key5 = 0;
            } else {
                this.softKeyBHeld = 0;
            }
        } else if (keyCode == -6) {
            // The soft key releases mirror the swap in keyPressed: on the game screen -6 clears
            // softKeyA and -7 softKeyB, elsewhere the other way round.
            if (this.screenState == 1) {
                this.softKeyAHeld = 0;
            } else {
                this.softKeyBHeld = 0;
            }
        } else if (keyCode == -7) {
            if (this.screenState == 1) {
                this.softKeyBHeld = 0;
            } else {
                this.softKeyAHeld = 0;
            }
        }

    }

	/**
	 * Called by the platform when the canvas stops being shown; it pauses the game so play does
	 * not continue unseen.
	 */
	public void hideNotify()
	{
		// In demo mode the game is not paused unless the level is done; otherwise it pauses, stops
		// every sound and drops the key flags so no key stays held after the canvas returns.
		if (!demoMode||levelDone)
		{
			paused=true;
            SoundEffects.stopAll();
			resetKeys();
		}
	}
}
