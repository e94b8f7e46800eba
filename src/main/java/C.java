/*
 * Runs a billiards game and its menus on one full-screen 128x128 canvas, which exists as the
 * single static instance. Key presses and releases are routed by screen to handlers that change
 * menu indices, game flags or pendingScreen. Repaint threads started by the constructor call
 * repaint about every 50 ms. Each paint first lets changeScreen load or free images and commit
 * pendingScreen, then draws the current screen. On the game screen, gameState steps through
 * cue-ball placement, pocket and ball choice, aiming, spin, pulling and striking the cue, and the
 * result message, with StupidAi taking player 1's turns when aiEnabled is set. Settings, high
 * scores and tournament progress are kept in one-record RMS stores that are replaced by deleting
 * and re-adding them.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Fonts, sounds and ballColors are used below without qualification but are not declared in this
 * body, so they come through the extended and implemented types.
 */
public class C extends FullCanvas implements Runnable, DATA
{
    // Created before the static fields below are initialised, so their initial values are applied after the constructor has run.
    public static C instance = new C();
    /**
     * Forces one full table repaint in game state 5, where drawGame otherwise repaints only the
     * patch around the cue ball; drawGame clears it after that repaint.
     */
    public static boolean redraw = true;
    public boolean spareFlag5 = false;
    public volatile boolean ready = false;
    /**
     * The constructor runs from the initialiser of instance, before this line. So the name and
     * skill level that loadSettings read there are reset to "" and 1 here. Later resetGame calls
     * read them again.
     */
    public static String playerName = "";
    /**
     * Level picked in the level menu, stored as that list's index 0 to 2 and saved with the
     * settings.
     */
    public static int skillLevel = 1;
    /**
     * Time at which nextTurn entered state 10; updateCueState waits 1000 ms from it before the
     * computer player shoots.
     */
    public static long shotStartTime = 0L;
    /**
     * Raised by updateCueState once the struck cue is back at baseY in state 4, and lowered again
     * when the player releases a new shot.
     */
    public static volatile boolean shotReady = false;
    /**
     * When set, player index 1 is the computer: nextTurn hands its turns to StupidAi and state 10.
     */
    public static boolean aiEnabled = false;
    /**
     * Chooses the upper limit for moving the cue ball up in state 5: 10624 while set, 384 when
     * clear. resetGame clears it only for game mode 10.
     */
    public static boolean allowTopPocket = true;
    /**
     * Start time of the result message in state 8; after 1500 ms drawGame applies the result and
     * puts this back to Long.MIN_VALUE.
     */
    public static long messageTime = Long.MIN_VALUE;
    /**
     * Start of state 5; after 500 ms drawGame lets a computer turn continue through nextTurn.
     */
    public static long animStartTime = Long.MIN_VALUE;
    public static boolean tournamentMode = false;
    /**
     * Round of the current tournament and also the index of the opponent in playerNames; a win in
     * round 8 ends the tournament.
     */
    public static int tournamentRound = -1;
    public static boolean practiceMode = false;
    public static boolean showBallNumbers = false;
    /**
     * Scores of the two players, printed in the side panel in every mode but 11, which shows ball
     * groups instead; resetGame zeroes both.
     */
    public static int scoreA = 0;
    public static int scoreB = 0;
    /**
     * Win and lose dialogs of state 8. The right soft key on either leaves for the main menu; fire
     * does too, except on a tournament win, where it starts the next round.
     */
    public static boolean showWinDialog = false;
    public static boolean showLoseDialog = false;
    /**
     * Set after the last tournament round is won; drawGame then shows only the closing message.
     */
    public static boolean tournamentOver = false;
    /**
     * Shows strings[110] in a dialog during state 8; resetGame clears it.
     */
    public static boolean showNotice = false;
    /**
     * Balls per rack as used by the aim vector: 7 in modes 3 to 7, 15 otherwise, with the vector's
     * length argument being 10 * rackSize.
     */
    public static int rackSize = 15;
    /**
     * Makes state 10 show the called pocket and the ball cursor while the computer aims; nextTurn
     * sets it for the modes that call a pocket.
     */
    public static boolean showCueCursor = false;
    /**
     * Foul counters, each shown as one quarter-width frame of counterImage: a foul steps the
     * shooter's counter 0, 1, 2 and back to 0, and a shot without a foul resets it to 0.
     */
    public static int indicatorA = 0;
    public static int indicatorB = 0;
    /**
     * Ball and pocket confirmed for the current shot by the player or picked by StupidAi; -1 until
     * a choice is made.
     */
    public static int savedBall = -1;
    public static int savedPocket = -1;
    /**
     * Shows the dry-run paths from the star key; keyPressed clears it on the next key.
     */
    public static boolean showTrajectory = false;
    /**
     * Shooter, 0 or 1; flipped after a shot when RulesAn.switchTurn is set.
     */
    public static int currentPlayer = 0;
    /**
     * Phase of play: 0 redraws the balls at their current positions each frame, 1 aiming, 2 spin,
     * 3 pulling the cue, 4 striking, 5 placing the cue ball, 6 choosing a pocket, 7 choosing a
     * ball, 8 result message, 9 pause, 10 computer delay, -1 after the computer's shot.
     */
    public volatile int gameState = 1;
    /**
     * State to return to when the pause is left with fire.
     */
    public int resumeState = 1;
    /**
     * Snapshot of every ball's position taken just before a shot or the dry run; the dry run
     * restores the balls from it.
     */
    public static int[][] savedPositions = new int[16][2];
    public boolean spareFlag4 = false;
    public boolean splashFirst = true;
    /**
     * Cue sprite position in the side panel; cueY grows while the cue is pulled and shotPower
     * becomes cueY - baseY.
     */
    public int cueY;
    public int cueX;
    /**
     * Rest position of the cue, computed by changeScreen from the table and image sizes each time
     * the game screen opens.
     */
    public int baseY;
    public int baseX;
    public boolean spareFlag3 = false;
    public boolean ballsMoving = false;
    /**
     * Aim direction in the steps taken by Utils.angleToMicroRadians; held aim keys change it on
     * every paint.
     */
    public int aimAngle = 0;
    /**
     * Shot direction from Utils.projectAngle with length argument 10 * rackSize; startShot scales
     * it by shotPower into the cue ball's velocity, and nextTurn fills it from StupidAi for
     * computer shots.
     */
    public long aimY;
    public long aimX;
    public long simTime = 0L;
    /**
     * Time of the last aim key press, also reused by the splash and logo screens as the start of
     * their 3 s display.
     */
    public long actionTime = 0L;
    /**
     * Pixels the cue was pulled back, or 118 - baseY for a computer shot.
     */
    public int shotPower = 0;
    public Thread thread;
    /**
     * Makes state 0 draw the whole table once before it starts restoring only the patches under
     * the balls.
     */
    public boolean needsRedraw = true;
    /**
     * Positions at which each ball was last drawn in states 0 and 5, so that exactly that patch of
     * table can be restored on the next frame.
     */
    public int[][] prevPositions = new int[16][2];
    /**
     * Only changeScreen sets screen, from pendingScreen, except when handleMessageKey returns
     * straight to the game.
     */
    public int screen = 0;
    public Image logoImage;
    public Image dialogBg;
    public Image gameLogo;
    public Image menuArrow;
    public Image menuHeader;
    public Image menuBadge;
    public Image menuBand;
    public Image menuBottom;
    public Image boardTop;
    public Image boardBottom;
    public Image shadowImage;
    /**
     * Raised each time a shot is started with startShot.
     */
    public volatile boolean shotLaunched = false;
    public static Image menuArrows;
    public static Image table;
    public static Image tableText;
    public static Image cursorImage;
    public static Image counterImage;
    public static Image numberImage;
    public Image ballImage;
    public Image cueBallImage;
    public Image ballMatrix;
    public Image cueImage;
    /**
     * The 16 balls; index 0 is the ball the aim line, shot velocity and placement moves act on,
     * and 1 to 15 are the object balls.
     */
    public Ball[] balls = new Ball[16];
    /**
     * Spin chosen in state 2, each -1, 0 or 1; lrRotation shifts the cue 2 px sideways per step
     * and fbRotation moves the marker on the cue ball image 2 px up or down.
     */
    public int fbRotation = 0;
    public int lrRotation = 0;
    /**
     * Aim keys held in state 1; drawGame keeps turning aimAngle on each paint while they are set.
     */
    public boolean aimFastUp = false;
    public boolean aimFastDown = false;
    public boolean aimLeft = false;
    public boolean aimRight = false;
    /**
     * Nine opponent names copied from strings[101] to strings[109]; a tournament meets them in
     * order, one per round.
     */
    public String[] playerNames = new String[9];
    /**
     * Names of the ten high score entries, read from the HIGHSCORE store or filled with defaults.
     */
    public String[] highNames = new String[10];
    /**
     * High score slot into which the entry displaced by a new score is moved; 9 unless another
     * value was stored.
     */
    public int newEntryIndex = 9;
    /**
     * Step in pixels that a cue-ball move starts from; cueStep grows from it while a direction key
     * is held and is set back to it after each move.
     */
    public int baseStep = 1;
    public int cueStep = baseStep;
    /**
     * Scratch flags of the cue-ball move loop in updateCueState: pathBlocked marks a target that
     * overlaps a ball, and clearing canMove ends the loop after one move.
     */
    public boolean pathBlocked = false;
    public boolean canMove = true;
    /**
     * Direction keys held while placing the cue ball in state 5.
     */
    public boolean cueLeft = false;
    public boolean cueRight = false;
    public boolean cueUp = false;
    public boolean cueDown = false;
    /**
     * Press time of the current cue-ball move key; the step grows after 1000 ms and again after
     * 1500 ms.
     */
    public long moveStartTime = Long.MIN_VALUE;
    /**
     * Set when the help text was opened from the game with the star key, so the left soft key can
     * go back to the table.
     */
    public static boolean helpFromGame = false;
    /**
     * Working values of placeCueBall and placeRackBalls: spotFree for the spot being tried,
     * placeDone once a ball is set, placeStep for how many 3 px steps the search has moved along
     * its line.
     */
    public boolean hasPlacements = true;
    public boolean spotFree = true;
    public boolean placeDone = false;
    public int placeStep = 0;
    /**
     * Makes drawNameInput repaint the whole screen; otherwise it redraws only the two grid cells
     * that changed.
     */
    public boolean redrawRequired = true;
    /**
     * Full-screen clip passed to Utils.setClip and Utils.drawText.
     */
    public static final int[] clipRect = {
        0, 0, 128, 128
    };
    // Three key codes per action: left, right, up, down, fire, left soft key, right soft key.
    public static final byte[] keyMap = {
        -3, 52, 0, -4, 54, 0, -1, 50, 0, -2, 56,
        0, -5, 53, 0, -6, 0, 0, -7, 0,
        0
    };
    /**
     * One-shot move requests set by key handlers and consumed by the next draw, so each press
     * moves a selection or page at most once.
     */
    public static boolean scrollUp = false;
    public static boolean scrollDown = false;
    public static boolean scrollLeft = false;
    public static boolean scrollRight = false;
    /**
     * Selected entry of each menu list, each an index into that menu's item array.
     */
    public static int mainMenuIndex = 0;
    public static int spareInt1 = 0;
    public static int optionsIndex = 0;
    public static int levelIndex = 1;
    public static int soundIndex = 0;
    public static int newGameIndex = 0;
    public static int quickGameIndex = 0;
    public static int gameTypeIndex = 0;
    public static int pyramidIndex = 0;
    public static int poolIndex = 0;
    public static int helpIndex = 0;
    /**
     * Rules and rack in use: 0 and 2 come from the quick game list, 3 to 7 from the first game
     * type list, 8 to 15 from the second, and 16 is practice.
     */
    public static int gameMode = 0;
    public static int spareInt2 = -1;
    /**
     * Called pocket, 0 to 5: 0, 1 and 2 run down the left column and 3, 4 and 5 down the right, as
     * the marker offsets in drawGame show.
     */
    public static int pocketIndex = 0;
    /**
     * Object ball picked in state 7, and the target of the ball cursor in states 7 and 10.
     */
    public static int selectedBall = 1;
    public int spareInt3 = 1;
    public int spareInt4 = -1;
    public static boolean lowerKeyReleased = false;
    public static boolean upperKeyReleased = false;
    /**
     * String tables loaded by the constructor; the menu arrays below hold indices into strings.
     */
    public static String[] strings;
    public static String[] extraStrings;
    /**
     * strings has no initialiser, so the array the constructor loaded is kept while the static
     * initialisers run, and these two reads already see it.
     */
    public static String player1Name = strings[67];
    public static String player2Name = strings[68];
    /**
     * Main menu list with the extra first entry for continuing a tournament, used only while a
     * TOURNAMENT store exists; the entry numbers in handleMainMenuKey shift by one between the two
     * lists.
     */
    public static byte[] mainMenuAll = {
        0, 1, 2, 3, 4, 5, 6
    };
    public static byte[] mainMenuItems = {
        1, 2, 3, 4, 5, 6
    };
    public static byte[] optionsItems = {
        7, 8, 9
    };
    public static byte[] levelItems = {
        10, 11, 12
    };
    public static byte[] soundItems = {
        13, 14
    };
    public static String spareText = "";
    public static byte[] helpItems = {
        15, 16, 17, 18, 19
    };
    public static int menuBranch = 0;
    /**
     * Layout from Utils.layoutText for the current help text; index 7 is read and written as the
     * scroll offset and index 8 as its upper bound.
     */
    public short[] textLayout;
    /**
     * Lines of help text per page: the screen height minus the title and footer font heights, in
     * lines, less one. With heights of 14 and 11 that is (128 - 14 - 11) / 11 - 1 = 8.
     */
    public static final int lineHeight = plainSmallFontC.getHeight();
    public static final int visibleLines = ((128 - boldMediumFont.getHeight()) - plainSmallFontC.getHeight()) / lineHeight - 1;
    /**
     * Help text ids, indexed by game mode 0 to 16 and by 17 for the first help menu entry.
     */
    public static byte[] textIds = {
        20, 21, 22, 23, 24, 25, 26, 27, 28, 29,
        30, 31, 32, 33, 34, 35, 36, 37
    };
    public static byte[] aboutTextIds = {
        38, 39, 40, 41, 42, 43
    };
    public static byte[] newGameItems = {
        44, 45, 46, 47, 48
    };
    public static byte[] quickGameItems = {
        49, 51
    };
    public static byte[] gameTypeItems = {
        52, 53
    };
    public static byte[] pyramidItems = {
        54, 55, 56, 57, 58
    };
    public static byte[] poolItems = {
        59, 60, 61, 62, 63, 64, 65, 66
    };
    /**
     * First high score entry shown; the table shows seven of the ten entries from here.
     */
    public static int highScoreOffset = 0;
    /**
     * Scores in hundredths, printed as whole part, a dot and two digits, so 386 appears as 3.86.
     */
    public static int[] highScores = {
        386, 232, 201, 120, 87, 20, 8, 7, 3, 0
    };
    public static int[] highRanks = {
        1, 2, 3, 4, 5, 6, 7, 8, 9, 10
    };
    /**
     * Score that saveHighScore inserts under newPlayerName.
     */
    public static int currentScore = 0;
    public static String newPlayerName = "-";
    /**
     * Screen requested by handlers and applied by changeScreen at the next paint; -1 means no
     * change is pending. pendingArg travels with it and becomes screenArg, the help text index.
     */
    public int pendingScreen = 0;
    public int pendingArg = 0;
    public int screenArg = 0;
    /**
     * Previous and current cell of the 7 by 5 character grid on the name screen; the previous cell
     * is repainted without the highlight.
     */
    public static int prevCol = 0;
    public static int prevRow = 0;
    public static int selCol = 0;
    public static int selRow = 0;
    /**
     * Vertical bounds of the menu body: below the title font with 3 px margins, and above the
     * footer font.
     */
    public static final int titleBottom = 3 + boldMediumFont.getHeight() + 3;
    public static final int footerTop = 128 - boldSmallFont.getHeight() - 1;
    public boolean spareFlag1 = true;
    public boolean spareFlag2 = false;
    public int spareInt5 = 0;
    public int spareInt6 = 4;
    public long computeTime = Long.MIN_VALUE;
    /**
     * Whether a saved tournament can be continued; refreshed each time the main menu opens.
     */
    public static boolean hasTournament = false;
    /**
     * Lets hitSound play only on the first opening of the main menu.
     */
    public boolean menuSoundPending = true;
    public static boolean skipUpdate = false;

    public static final long now()
    {
        return System.currentTimeMillis();
    }

    public static final long scaledTime()
    {
        return System.currentTimeMillis() * 8L;
    }

    /**
     * Loads both string tables, the opponent names and the two images the splash and intro screens
     * need, starts the repaint threads and builds a first rack with resetGame.
     */
    public C()
    {
        try
        {
            try
            {
                // Loaded first because playerNames below, resetGame and most drawing read from it;
                // a failure is only printed.
                strings = Utils.loadStrings(this, "/Resource.str");
            }
            catch(IOException ioexception1)
            {
                ioexception1.printStackTrace();
            }
            try
            {
                extraStrings = Utils.loadStrings(this, "/Resource2.str");
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
            // Copies strings 101 to 109 into the nine opponent slots.
            for(int i = 0; i <= 8; i++)
                playerNames[i] = strings[101 + i];

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        try
        {
            // Only the splash logo and the dialog background are loaded here; menu and table
            // images are loaded and freed by changeScreen as screens change.
            logoImage = Image.createImage("/logo.png");
            dialogBg = Image.createImage("/kusok.png");
        }
        catch(IOException ioexception)
        {
            System.out.println("C: Error loading images..");
        }
        thread = new Thread(this);
        thread.start();
        thread = new Thread(this);
        thread.start();
        // resetGame reads the saved settings and fills balls, which the drawing and key code index
        // without null checks.
        resetGame();
    }

    /**
     * Prepares every ball for the simulation and launches the cue ball. Each ball's first history
     * entry becomes its position with zero velocity and time 0, and finished is cleared; the cue
     * ball then gets aimX and aimY scaled by shotPower over 10 * (128 - baseY). aimX, aimY,
     * shotPower and baseY must be set before the call.
     */
    public final void startShot()
    {
        for(int i = 0; i < 16; i++)
        {
            balls[i].history[0].x = balls[i].posX;
            balls[i].history[0].y = balls[i].posY;
            balls[i].history[0].vx = 0;
            balls[i].history[0].vy = 0;
            balls[i].velX = 0;
            balls[i].velY = 0;
            balls[i].finished = false;
            balls[i].history[0].time = 0;
        }

        // With baseY 48, aimX 100 and shotPower 40 give (100 << 7) * 40 / (10 * 80) = 512000 / 800
        // = 640, so speed grows in direct proportion to how far the cue was pulled.
        balls[0].velX = (int)((aimX << 7) * shotPower / (10 * (128 - baseY)));
        balls[0].velY = (int)((aimY << 7) * shotPower / (10 * (128 - baseY)));
        balls[0].history[0].x = balls[0].posX;
        balls[0].history[0].y = balls[0].posY;
        balls[0].history[0].vx = balls[0].velX;
        balls[0].history[0].vy = balls[0].velY;
        // While set, drawGame skips its full repaint of the table and balls.
        ballsMoving = true;
    }

    /**
     * Requests a repaint about every 50 ms until M.exitRequested is set. All game progress happens
     * inside paint, so the per-frame steps and the hold accelerations follow this rate.
     */
    public void run()
    {
        for(; !M.exitRequested; Thread.yield())
        {
            repaint();
            try
            {
                Thread.sleep(50L);
            }
            catch(InterruptedException interruptedexception)
            {
                interruptedexception.printStackTrace();
            }
        }

    }

    protected void showNotify()
    {
        super.showNotify();
    }

    protected void hideNotify()
    {
        super.hideNotify();
    }

    /**
     * Reads record 1 of HIGHSCORE as ten groups of rank int, UTF name and score int followed by
     * newEntryIndex, the layout saveHighScore writes. A read that fails part way keeps what was
     * read so far. Without the store, the names become the nine opponent names and "-", and the
     * scores keep their current values.
     */
    public final void loadHighScores()
    {
        if(Utils.recordStoreExists("HIGHSCORE"))
        {
            RecordStore recordstore = null;
            try
            {
                recordstore = RecordStore.openRecordStore("HIGHSCORE", false);
                DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(recordstore.getRecord(1)));
                for(int i = 0; i < 10; i++)
                {
                    highRanks[i] = datainputstream.readInt();
                    highNames[i] = datainputstream.readUTF();
                    highScores[i] = datainputstream.readInt();
                }

                newEntryIndex = datainputstream.readInt();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            // Closing sits in its own try so it runs whether or not the read failed.
            try
            {
                if(recordstore != null)
                    recordstore.closeRecordStore();
            }
            catch(RecordStoreException recordstoreexception)
            {
                recordstoreexception.printStackTrace();
            }
        } else
        {
            for(int j = 0; j < 9; j++)
                highNames[j] = playerNames[j];

            highNames[9] = "-";
        }
    }

    /**
     * Puts currentScore under newPlayerName into the table and rewrites the store. The target slot
     * is the first one whose score currentScore beats, or 9 if it beats none, and the entry found
     * there is moved into slot newEntryIndex rather than the rest being shifted down.
     */
    public final void saveHighScore()
    {
        if(Utils.recordStoreExists("HIGHSCORE"))
            loadHighScores();
        // With the default table and newEntryIndex 9, a score of 150 first beats 120 at slot 3, so
        // 150 goes to slot 3 and 120 moves to slot 9, replacing the 0. A score of 0 beats nothing
        // and lands in slot 9.
        int i = 9;
        for(int j = 0; j < highScores.length; j++)
            if(currentScore > highScores[j])
            {
                i = j;
                break;
            }

        if(i != newEntryIndex)
        {
            highNames[newEntryIndex] = highNames[i];
            highScores[newEntryIndex] = highScores[i];
            highNames[i] = newPlayerName;
            highScores[i] = currentScore;
        } else
        {
            highNames[newEntryIndex] = newPlayerName;
            highScores[newEntryIndex] = currentScore;
        }
        try
        {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            for(int k = 0; k < 10; k++)
            {
                dataoutputstream.writeInt(highRanks[k]);
                dataoutputstream.writeUTF(highNames[k]);
                dataoutputstream.writeInt(highScores[k]);
            }

            dataoutputstream.writeInt(newEntryIndex);
            // The store is deleted and created again so the new data is its only record and gets
            // id 1, the id loadHighScores reads.
            Utils.deleteRecordStore("HIGHSCORE");
            RecordStore recordstore = null;
            try
            {
                recordstore = RecordStore.openRecordStore("HIGHSCORE", true);
                recordstore.addRecord(bytearrayoutputstream.toByteArray(), 0, bytearrayoutputstream.size());
            }
            catch(RecordStoreException recordstoreexception)
            {
                recordstoreexception.printStackTrace();
            }
            try
            {
                if(recordstore != null)
                    recordstore.closeRecordStore();
            }
            catch(RecordStoreException recordstoreexception1)
            {
                recordstoreexception1.printStackTrace();
            }
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    /**
     * Stores gameMode and tournamentRound as two ints in a fresh TOURNAMENT store; loadTournament
     * reads them in the same order, and the store's existence is what shows the continue entry in
     * the main menu.
     */
    public static void saveTournament()
    {
        try
        {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeInt(gameMode);
            dataoutputstream.writeInt(tournamentRound);
            Utils.deleteRecordStore("TOURNAMENT");
            RecordStore recordstore = null;
            try
            {
                recordstore = RecordStore.openRecordStore("TOURNAMENT", true);
                recordstore.addRecord(bytearrayoutputstream.toByteArray(), 0, bytearrayoutputstream.size());
            }
            catch(RecordStoreException recordstoreexception)
            {
                recordstoreexception.printStackTrace();
            }
            try
            {
                if(recordstore != null)
                    recordstore.closeRecordStore();
            }
            catch(RecordStoreException recordstoreexception1)
            {
                recordstoreexception1.printStackTrace();
            }
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    /**
     * Restores gameMode and tournamentRound from record 1 of TOURNAMENT if the store exists;
     * otherwise both stay unchanged.
     */
    public static void loadTournament()
    {
        if(Utils.recordStoreExists("TOURNAMENT"))
        {
            RecordStore recordstore = null;
            try
            {
                recordstore = RecordStore.openRecordStore("TOURNAMENT", false);
                DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(recordstore.getRecord(1)));
                gameMode = datainputstream.readInt();
                tournamentRound = datainputstream.readInt();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            try
            {
                if(recordstore != null)
                    recordstore.closeRecordStore();
            }
            catch(RecordStoreException recordstoreexception)
            {
                recordstoreexception.printStackTrace();
            }
        }
    }

    /**
     * Reads the sound flag, player name and skill level from SETTINGS when the store exists;
     * without it, or after a read error, the current values stay. The sound setting goes through
     * Snd.setEnabled only when it differs from Snd.enabled.
     */
    public final void loadSettings()
    {
        if(Utils.recordStoreExists("SETTINGS"))
        {
            RecordStore recordstore = null;
            try
            {
                recordstore = RecordStore.openRecordStore("SETTINGS", false);
                DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(recordstore.getRecord(1)));
                // The fields are read in the order saveSettings writes them: sound flag, name,
                // skillLevel.
                boolean soundOn = datainputstream.readBoolean();
                if(Snd.enabled != soundOn)
                    Snd.setEnabled(soundOn);
                playerName = datainputstream.readUTF();
                skillLevel = datainputstream.readInt();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            try
            {
                if(recordstore != null)
                    recordstore.closeRecordStore();
            }
            catch(RecordStoreException recordstoreexception)
            {
                recordstoreexception.printStackTrace();
            }
        }
    }

    /**
     * Writes Snd.enabled, playerName and skillLevel in that order into a fresh SETTINGS store,
     * replacing the old record.
     */
    public final void saveSettings()
    {
        try
        {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeBoolean(Snd.enabled);
            dataoutputstream.writeUTF(playerName);
            dataoutputstream.writeInt(skillLevel);
            Utils.deleteRecordStore("SETTINGS");
            RecordStore recordstore = null;
            try
            {
                recordstore = RecordStore.openRecordStore("SETTINGS", true);
                recordstore.addRecord(bytearrayoutputstream.toByteArray(), 0, bytearrayoutputstream.size());
            }
            catch(RecordStoreException recordstoreexception)
            {
                recordstoreexception.printStackTrace();
            }
            try
            {
                if(recordstore != null)
                    recordstore.closeRecordStore();
            }
            catch(RecordStoreException recordstoreexception1)
            {
                recordstoreexception1.printStackTrace();
            }
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    /**
     * Applies a key press on the game screen according to gameState. Action numbers follow keyMap:
     * 0 to 3 are left, right, up and down, 4 is fire, 5 the left soft key and 6 the right soft
     * key. Each action is tested in its own if, so one key is checked against every block in turn.
     */
    protected void handleGameKey(int i)
    {
        if(isKeyOf(i, 4) || isKeyOf(i, 5))
            showBallNumbers = false;
        if(isKeyOf(i, 2))
        {
            if(gameState == 5)
            {
                cueUp = true;
                moveStartTime = now();
            }
            if(gameState == 7)
                try
                {
                    // Up in state 7 moves selectedBall to the next active ball: from 3, with 4
                    // inactive and 5 active, j ends at 2 and 5 is chosen. Passing 15 wraps the
                    // search to ball 1, or to 0 in mode 7.
                    int j = 1;
                    while(!balls[selectedBall + j].active || selectedBall + j == 16)
                    {
                        j++;
                        if(selectedBall + j <= 15)
                            continue;
                        selectedBall = gameMode != 7 ? 1 : 0;
                        j = 0;
                    }
                    selectedBall += j;
                }
                catch(Exception exception)
                {
                    // From ball 15 the first probe reads index 16 and throws; this catch then
                    // takes the lowest active ball from the first selectable index.
                    int k;
                    for(k = gameMode != 7 ? 1 : 0; !balls[k].active; k++);
                    selectedBall = k;
                }
            // Up moves one place toward the top of the same pocket column, so 0 and 3 stay put.
            if(gameState == 6 && (pocketIndex == 1 || pocketIndex == 2 || pocketIndex == 4 || pocketIndex == 5))
                pocketIndex--;
            if(gameState == 1)
            {
                // Only the flag is raised; drawGame turns the aim by 6 per paint, or 12 once the
                // key has been held for a second.
                aimFastUp = true;
                actionTime = now();
            } else
            if(gameState == 2)
            {
                // Up cycles the top-spin setting 0, -1, 1, 0; down cycles it the other way, 0, 1,
                // -1, 0.
                if(fbRotation == 0)
                    fbRotation = -1;
                else
                if(fbRotation == -1)
                    fbRotation = 1;
                else
                if(fbRotation == 1)
                    fbRotation = 0;
                System.out.println("fb rotation: " + fbRotation);
            }
        }
        if(isKeyOf(i, 3))
        {
            if(gameState == 5)
            {
                cueDown = true;
                moveStartTime = now();
            }
            if(gameState == 7)
                try
                {
                    // Down in state 7 picks the previous active ball and wraps from the first
                    // selectable index to 15. In mode 7 from ball 0 the read at index -1 throws,
                    // and the catch takes the highest active ball.
                    int l = 1;
                    while(!balls[selectedBall - l].active || selectedBall - l < (gameMode != 7 ? 1 : 0))
                    {
                        l++;
                        if(selectedBall - l >= (gameMode != 7 ? 1 : 0))
                            continue;
                        selectedBall = 15;
                        l = 0;
                    }
                    selectedBall -= l;
                }
                catch(Exception exception1)
                {
                    exception1.printStackTrace();
                    int i1;
                    for(i1 = 15; !balls[i1].active; i1--);
                    selectedBall = i1;
                }
            // Down moves toward the bottom of the column, so 2 and 5 stay put.
            if(gameState == 6 && (pocketIndex == 0 || pocketIndex == 1 || pocketIndex == 3 || pocketIndex == 4))
                pocketIndex++;
            if(gameState == 1)
            {
                aimFastDown = true;
                actionTime = now();
            } else
            if(gameState == 2)
            {
                if(fbRotation == 0)
                    fbRotation = 1;
                else
                if(fbRotation == -1)
                    fbRotation = 0;
                else
                if(fbRotation == 1)
                    fbRotation = -1;
                System.out.println("fb rotation: " + fbRotation);
            }
        }
        if(isKeyOf(i, 0))
        {
            if(gameState == 5)
            {
                cueLeft = true;
                moveStartTime = now();
            }
            if(gameState == 6)
            {
                // Left moves to the same row of the left pocket column.
                if(pocketIndex == 3)
                    pocketIndex = 0;
                if(pocketIndex == 4)
                    pocketIndex = 1;
                if(pocketIndex == 5)
                    pocketIndex = 2;
            }
            if(gameState == 1)
            {
                // The press turns the aim by one step at once, and the flag keeps turning it while
                // the key is held.
                aimAngle--;
                aimLeft = true;
                actionTime = now();
            }
            if(gameState == 2)
            {
                if(lrRotation == 0)
                    lrRotation = -1;
                else
                if(lrRotation == -1)
                    lrRotation = 1;
                else
                if(lrRotation == 1)
                    lrRotation = 0;
                System.out.println("lr rotation: " + lrRotation);
                // The cue sprite shows sideways spin as a 2 px shift from baseX.
                cueX = baseX + lrRotation * 2;
            }
        }
        if(isKeyOf(i, 1))
        {
            if(gameState == 5)
            {
                cueRight = true;
                moveStartTime = now();
            }
            if(gameState == 6)
            {
                // Right moves to the same row of the right pocket column.
                if(pocketIndex == 0)
                    pocketIndex = 3;
                if(pocketIndex == 1)
                    pocketIndex = 4;
                if(pocketIndex == 2)
                    pocketIndex = 5;
            }
            if(gameState == 1)
            {
                aimAngle++;
                aimRight = true;
                actionTime = now();
            }
            if(gameState == 2)
            {
                if(lrRotation == 0)
                    lrRotation = 1;
                else
                if(lrRotation == -1)
                    lrRotation = 0;
                else
                if(lrRotation == 1)
                    lrRotation = -1;
                System.out.println("lr rotation: " + lrRotation);
                cueX = baseX + lrRotation * 2;
            }
        }
        // Fire and the left soft key confirm the current step of the turn.
        if(isKeyOf(i, 5) || isKeyOf(i, 4))
            switch(gameState)
            {
            default:
                break;

            case 1:
                aimFastUp = false;
                aimFastDown = false;
                aimLeft = false;
                aimRight = false;
                // The cue starts from its rest position before state 3 pulls it back.
                cueY = baseY;
                // A skillLevel of 0 skips the spin step (state 2) and goes straight to pulling the
                // cue back.
                if(skillLevel > 0)
                    gameState = 2;
                else
                    gameState = 3;
                break;

            case 2:
                gameState = 3;
                break;

            case 5:
                // Confirms the cue ball's spot and moves on to the next phase of the turn.
                nextTurn();
                break;

            case 6:
                // Stores the called pocket; mode 11 goes straight to aiming and other modes to
                // ball choice, starting at the lowest active object ball. With no active object
                // ball the state stays 6.
                savedPocket = pocketIndex;
                if(gameMode == 11)
                {
                    gameState = 1;
                    break;
                }
                for(int j1 = 1; j1 <= 15; j1++)
                if(balls[j1].active)
                {
                    selectedBall = j1;
                    gameState = 7;
                    return;
                }

                break;

            case 7:
                // In mode 7 the chosen ball and the cue ball swap positions and sprites: if the
                // cue ball stood at A and ball 5 at B, the cue ball now stands at B and ball 5 at
                // A, so the shot is played from where the chosen ball stood.
                if(gameMode == 7)
                {
                    savedBall = selectedBall;
                    int x = balls[RulesAn.cueBallIndex].posX;
                    int y = balls[RulesAn.cueBallIndex].posY;
                    int sprite = balls[RulesAn.cueBallIndex].spriteIndex;
                    balls[RulesAn.cueBallIndex].posX = balls[savedBall].posX;
                    balls[RulesAn.cueBallIndex].posY = balls[savedBall].posY;
                    balls[RulesAn.cueBallIndex].spriteIndex = instance.balls[savedBall].spriteIndex;
                    balls[savedBall].posX = x;
                    balls[savedBall].posY = y;
                    balls[savedBall].spriteIndex = sprite;
                    gameState = 1;
                } else
                {
                    savedBall = selectedBall;
                    gameState = 1;
                }
                break;

            case 8:
                // Fire on a result dialog. A tournament win moves to the next opponent, saves the
                // round, rebuilds the rack and returns to cue-ball placement; winning round 8, the
                // last index of playerNames, ends the tournament and deletes its store.
                if(showWinDialog)
                {
                    if(tournamentMode)
                    {
                        if(tournamentRound < playerNames.length - 1)
                        {
                            tournamentRound++;
                            saveTournament();
                            resetGame();
                            redraw = true;
                            gameState = 5;
                            animStartTime = System.currentTimeMillis();
                        } else
                        {
                            tournamentOver = true;
                            Utils.deleteRecordStore("TOURNAMENT");
                        }
                        return;
                    }
                    showWinDialog = false;
                    pendingScreen = 1;
                }
                if(showLoseDialog)
                {
                    showWinDialog = false;
                    pendingScreen = 1;
                }
                // Fire applies the shot result at once instead of waiting for drawGame's 1500 ms
                // timeout, with the same steps: foul counter, cue-ball respot, turn switch with
                // returned balls, then state 5 or nextTurn.
                if(RulesAn.foul)
                {
                    if(currentPlayer == 0)
                    {
                        if(indicatorA < 2)
                            indicatorA++;
                        else
                            indicatorA = 0;
                    } else
                    if(indicatorB < 2)
                        indicatorB++;
                    else
                        indicatorB = 0;
                } else
                if(currentPlayer == 0)
                    indicatorA = 0;
                else
                    indicatorB = 0;
                if(RulesAn.respotCueBall)
                {
                    System.out.println("place bitok 1");
                    redraw = true;
                    placeCueBall();
                }
                if(RulesAn.switchTurn)
                {
                    currentPlayer = currentPlayer != 0 ? 0 : 1;
                    System.out.println("update place balls");
                    // Modes 7, 10 and 11 leave pocketed balls off the table.
                    if(gameMode != 7 && gameMode != 10 && gameMode != 11)
                        placeRackBalls();
                }
                // A respotted cue ball gives the incoming player state 5 to move it before the
                // turn continues.
                if(RulesAn.respotCueBall)
                {
                    placeCueBall();
                    redraw = true;
                    gameState = 5;
                    animStartTime = System.currentTimeMillis();
                } else
                {
                    nextTurn();
                }
                break;

            case 9:
                redraw = true;
                // Fire leaves the pause and returns to the saved state.
                gameState = resumeState;
                break;
            }
        // Right soft key: leaves a win or lose dialog for the main menu; in the pause it requests
        // the main menu after saving a tournament; in any other state but 0 it opens the pause and
        // remembers the state.
        if(isKeyOf(i, 6))
        {
            if(gameState == 8 && (showWinDialog || showLoseDialog))
            {
                pendingScreen = 1;
                showWinDialog = false;
                showLoseDialog = false;
                return;
            }
            if(gameState == 9)
            {
                if(tournamentMode)
                    saveTournament();
                pendingScreen = 1;
            }
            if(gameState != 0 && gameState != 9)
            {
                resumeState = gameState;
                gameState = 9;
            }
        }
        // Ball numbers show while 0 is held, and releasing it clears them.
        if(i == KEY_NUM0 && gameState != 0 && gameState != 5 && gameState != 10 && gameState != 8)
            showBallNumbers = true;
        // In mode 16 while aiming, the star key runs the shot through Update.simulate without
        // power scaling and then puts every ball back. The histories left by that run are drawn as
        // the preview.
        if(i == KEY_STAR && gameMode == 16 && gameState == 1)
        {
            // Every ball's history starts at its position at rest, as in startShot, so the dry run
            // records a fresh path for each ball.
            for(int i2 = 0; i2 < 16; i2++)
            {
                balls[i2].history[0].x = balls[i2].posX;
                balls[i2].history[0].y = balls[i2].posY;
                balls[i2].history[0].vx = 0;
                balls[i2].history[0].vy = 0;
                balls[i2].history[0].vx = 0;
                balls[i2].velY = 0;
                balls[i2].velX = 0;
                balls[i2].history[0].time = 0;
                balls[i2].finished = false;
            }

            // Velocity here is aimX * 128 / 10 without shotPower, so an aimX of 150 gives 19200 /
            // 10 = 1920.
            balls[0].velX = (int)(aimX << 7) / 10;
            balls[0].velY = (int)(aimY << 7) / 10;
            balls[0].history[0].x = balls[0].posX;
            balls[0].history[0].y = balls[0].posY;
            balls[0].history[0].vx = balls[0].velX;
            balls[0].history[0].vy = balls[0].velY;
            ballsMoving = true;
            // The snapshot is taken before any position changes, so the restore below puts every
            // ball back where it stood.
            for(int j2 = 0; j2 < 16; j2++)
            {
                savedPositions[j2][0] = balls[j2].posX;
                savedPositions[j2][1] = balls[j2].posY;
            }

            // Update.simulate runs the whole shot at once on the shared balls and leaves their
            // history entries filled for drawing.
            Update.simulate(instance.balls);
            for(int k2 = 0; k2 < 16; k2++)
            {
                balls[k2].posX = savedPositions[k2][0];
                balls[k2].posY = savedPositions[k2][1];
                // After the dry run, active balls get pocket -1 back.
                if(balls[k2].active)
                    balls[k2].pocket = -1;
            }

            ballsMoving = false;
            showTrajectory = true;
        }
        // Elsewhere, star opens the help text for the current mode, using gameMode as the index
        // into textIds. helpFromGame lets the left soft key return to the game.
        if(i == KEY_STAR && gameState != 0 && gameMode != 16)
        {
            helpFromGame = true;
            pendingScreen = 17;
            pendingArg = gameMode;
        }
    }

    /**
     * Puts the cue ball back on the first free spot of a vertical line. A spot is taken when any
     * active ball lies within 768 of (3584, y) on both axes. y starts at 83 << 7, since - binds
     * tighter than <<, and each failed try moves 3 px down; once 104 is also taken, the search
     * restarts upward from 80. The ball is made active with pocket -1 at x 3648 and the found y.
     */
    public void placeCueBall()
    {
        placeDone = false;
        placeStep = 0;
        for(int i = 1; !placeDone;)
        {
            for(int j = 0; j <= balls.length - 1; j++)
                if(balls[j].active)
                {
                    // For example, placeStep -2 tests y = (83 + 6) << 7 = 11392; a ball at y 11000
                    // is 392 away and blocks that spot.
                    if(Math.abs(balls[j].posX - 3584) < 768 && Math.abs(balls[j].posY - (83 - 3 * placeStep << 7)) < 768)
                        spotFree = false;
                }

            if(spotFree)
            {
                balls[RulesAn.cueBallIndex].active = true;
                balls[RulesAn.cueBallIndex].pocket = -1;
                balls[RulesAn.cueBallIndex].posX = 3648;
                balls[RulesAn.cueBallIndex].posY = 83 - 3 * placeStep << 7;
                placeDone = true;
            } else
            {
                // placeStep -7 is y 104; when it is taken the direction flips, and the spots tried
                // next are 80, 77 and so on.
                if(placeStep == -7)
                {
                    placeStep = 0;
                    i = -1;
                }
                placeStep -= i;
                // Reset so the next spot is judged on its own.
                spotFree = true;
            }
        }

    }

    /**
     * Puts back each ball i from 1 up whose Update.pocketedIn entry is not -1, while hasPlacements
     * is set. Each ball searches a vertical line from y 27, moving 3 px up per failed try until y
     * 6, then restarts downward from 30. The occupancy test is the same 768-unit box as in
     * placeCueBall, and balls placed earlier in this loop count as occupied for later ones.
     */
    public void placeRackBalls()
    {
        placeStep = 0;
        for(int i = 1; i <= Update.pocketedIn.length - 1; i++)
        {
            spotFree = true;
            placeStep = 0;
            placeDone = false;
            // The inner loop places at most one ball: the pass after placeDone is set clears it
            // and breaks to the next index.
            for(int j = 1; Update.pocketedIn[i] != -1 && hasPlacements;)
            {
                if(!placeDone)
                {
                    for(int k = 0; k <= balls.length - 1; k++)
                        if(balls[k].active)
                        {
                            if(Math.abs(balls[k].posX - 3584) < 768 && Math.abs(balls[k].posY - (27 - 3 * placeStep << 7)) < 768)
                                spotFree = false;
                        }

                    if(spotFree)
                    {
                        balls[i].active = true;
                        balls[i].pocket = -1;
                        balls[i].posX = 3648;
                        balls[i].posY = 27 - 3 * placeStep << 7;
                        placeDone = true;
                    } else
                    {
                        // placeStep 7 is y 6; when it is taken the direction flips to -1, giving y
                        // 30, 33 and so on.
                        if(placeStep == 7)
                        {
                            placeStep = 0;
                            j = -1;
                        }
                        placeStep += j;
                        spotFree = true;
                    }
                    continue;
                }
                placeDone = false;
                break;
            }

        }

    }

    /**
     * Clears the held-key flags set by handleGameKey, and fires the shot when fire or the left
     * soft key is released while the cue is being pulled.
     */
    protected void handleGameRelease(int i)
    {
        if(isKeyOf(i, 4) || isKeyOf(i, 5))
            showBallNumbers = false;
        if(isKeyOf(i, 1))
        {
            if(gameState == 1)
                aimRight = false;
            if(gameState == 5)
                cueRight = false;
        }
        if(isKeyOf(i, 0))
        {
            if(gameState == 1)
                aimLeft = false;
            if(gameState == 5)
                cueLeft = false;
        }
        if(isKeyOf(i, 2))
        {
            if(gameState == 1)
                aimFastUp = false;
            if(gameState == 5)
                cueUp = false;
        }
        if(isKeyOf(i, 3))
        {
            if(gameState == 1)
                aimFastDown = false;
            if(gameState == 5)
                cueDown = false;
        }
        if((isKeyOf(i, 5) || isKeyOf(i, 4)) && gameState == 3)
        {
            // Power is how far the cue was pulled: with baseY 48 and cueY 88, shotPower is 40.
            // Positions are saved before startShot, and state 4 then plays the cue moving forward.
            gameState = 4;
            shotPower = cueY - baseY;
            System.out.println("speed =  " + shotPower);
            for(int j = 0; j < 16; j++)
            {
                savedPositions[j][0] = balls[j].posX;
                savedPositions[j][1] = balls[j].posY;
            }

            startShot();
            shotLaunched = true;
            shotReady = false;
        }
        if(i == KEY_NUM0)
            showBallNumbers = false;
    }

    /**
     * Routes a key press by screen after the key sound, which is left out on the game screen. Any
     * press hides the dry-run preview, so it stays visible only until the next key.
     */
    protected void keyPressed(int i)
    {
        if(screen != 2)
            Snd.playCueSound();
        super.keyPressed(i);
        showTrajectory = false;
        switch(screen)
        {
        case 1:
            handleMainMenuKey(i);
            break;

        case 7:
            handleAboutKey(i);
            break;

        case 2:
            handleGameKey(i);
            break;

        case 8:
            handleNameKey(i);
            break;

        case 4:
            handleHighScoreKey(i);
            break;

        case 11:
            handleNewGameKey(i);
            break;

        case 5:
            handleOptionsKey(i);
            break;

        case 6:
            handleHelpKey(i);
            break;

        case 13:
            handleQuickGameKey(i);
            break;

        case 16:
            handlePoolKey(i);
            break;

        case 15:
            handlePyramidKey(i);
            break;

        case 9:
            handleLevelKey(i);
            break;

        case 10:
            handleSoundKey(i);
            break;

        case 14:
            handleGameTypeKey(i);
            break;

        case 17:
            handleMessageKey(i);
            break;

        default:
            break;
        }
    }

    protected void keyReleased(int i)
    {
        // Only the main menu, game and message screens react to key releases.
        super.keyReleased(i);
        switch(screen)
        {
        case 1:
            handleMainMenuRelease(i);
            break;

        case 2:
            handleGameRelease(i);
            break;

        case 17:
            handleMessageRelease(i);
            break;

        default:
            break;
        }
    }

    protected void keyRepeated(int i)
    {
        super.keyRepeated(i);
    }

    /**
     * Draws the game screen for the current gameState and runs the timed parts of the turn. The
     * table and balls are repainted in full unless the balls are moving, the state is 0, or the
     * state is 5 without redraw; each state then adds its own layer, and ball numbers are drawn
     * last.
     */
    public final synchronized void drawGame(Graphics g)
    {
        String s = strings[84];
        String s1 = strings[85];
        if(!ballsMoving && gameState != 0 && (gameState != 5 || redraw))
        {
            // States 2 to 4 leave out the side panel because the cue ball and cue images are drawn
            // there.
            if(gameState == 2 || gameState == 3 || gameState == 4)
                drawTable(g, true);
            else
                drawTable(g, false);
            // State 1 draws the balls itself after updating the aim, so they are skipped here.
            if(gameState != 1 && !ballsMoving)
            {
                for(int k = 0; k < 16; k++)
                    if(balls[k].active)
                        balls[k].drawShadow(g);

                for(int l = 0; l < 16; l++)
                    if(balls[l].active)
                        balls[l].draw(g);

            }
            if(showTrajectory)
            {
                g.setClip(0, 0, 128, 128);
                for(int i1 = 0; i1 < 16; i1++)
                {
                    // Each ball's recorded path is drawn as up to 11 segments between consecutive
                    // history points; positions carry 7 fractional bits, and (8, 3) is where the
                    // table starts on screen.
                    for(int k1 = 0; k1 < balls[i1].historyCount && k1 <= 10; k1++)
                        if(balls[i1].active)
                        {
                            if(!balls[i1].striped)
                                g.setColor(ballColors[balls[i1].spriteIndex]);
                            else
                                g.setColor(ballColors[balls[i1].spriteIndex + 9]);
                            g.drawLine((balls[i1].history[k1].x >> 7) + 8, (balls[i1].history[k1].y >> 7) + 3, (balls[i1].history[k1 + 1].x >> 7) + 8, (balls[i1].history[k1 + 1].y >> 7) + 3);
                        }

                }

            }
        }
        int j;
        int i;
        // i and j become the pixel offset of the marked pocket in states 6 and 10.
        i = j = 0;
        switch(gameState)
        {
        case 0:
            // In state 0 each frame restores a 6 by 7 px patch of table at every ball's previous
            // spot before any ball is drawn, so no patch erases a ball drawn in the same frame.
            // The new positions are recorded as they are used.
            if(needsRedraw)
            {
                needsRedraw = false;
                drawTable(g, false);
            }
            for(int l1 = 0; l1 < 16; l1++)
            {
                g.setClip((prevPositions[l1][0] >> 7) - 3 + 8, (prevPositions[l1][1] >> 7) - 3 + 3, 6, 7);
                g.drawImage(table, 0, 0, 0);
                prevPositions[l1][0] = balls[l1].posX;
                prevPositions[l1][1] = balls[l1].posY;
            }

            for(int i2 = 0; i2 < 16; i2++)
                if(balls[i2].active)
                {
                    balls[i2].drawShadow(prevPositions[i2][0], prevPositions[i2][1], g);
                    balls[i2].draw(prevPositions[i2][0], prevPositions[i2][1], g);
                }

            break;

        case 1:
            // aim state
            drawFooter(g, s, s1);
            // Held keys turn the aim once per paint: side keys by 1, or 4 after a second, and up
            // or down by 6, or 12 after a second. At 50 ms per paint a side key held for two
            // seconds turns about 20 + 80 = 100 steps.
            if(aimRight)
                if(now() - actionTime <= 1000L)
                    aimAngle++;
                else
                    aimAngle += 4;
            if(aimLeft)
                if(now() - actionTime <= 1000L)
                    aimAngle--;
                else
                    aimAngle -= 4;
            if(aimFastUp)
                if(now() - actionTime <= 1000L)
                    aimAngle += 6;
                else
                    aimAngle += 12;
            if(aimFastDown)
                if(now() - actionTime <= 1000L)
                    aimAngle -= 6;
                else
                    aimAngle -= 12;
            // The aim vector comes from Utils.projectAngle with length argument 10 * rackSize and
            // two fixed angle offsets, with y negated.
            aimY = -Utils.projectAngle(Utils.angleToMicroRadians(aimAngle) + 1570796L, 10 * rackSize);
            aimX = Utils.projectAngle(Utils.angleToMicroRadians(aimAngle) + 3141592L, 10 * rackSize);
            // Scaling by 15 / rackSize makes the guide length independent of the rack: an aimX of
            // 70 with rackSize 7 and of 150 with rackSize 15 both give 150.
            long guideX = aimX * 15 / rackSize;
            long guideY = aimY * 15 / rackSize;
            if(!ballsMoving)
            {
                for(int j3 = 0; j3 < 16; j3++)
                    if(balls[j3].active)
                        balls[j3].drawShadow(g);

                for(int k3 = 0; k3 < 16; k3++)
                    if(balls[k3].active)
                        balls[k3].draw(g);

            }
            g.setClip(0, 0, getWidth(), getHeight());
            // Black guide on the tables of modes 3 to 7, white on all others.
            if(gameMode >= 3 && gameMode <= 7)
                g.setColor(0);
            else
                g.setColor(0xffffff);
            g.setClip(8, 3, 57, 111);
            // The guide is 39 dots placed at dot/40 of the vector from the cue ball. The clip limits
            // them to the playing surface.
            for(int dot = 1; dot < 40; dot++)
                g.drawLine((balls[0].posX >> 7) + 8 + (int)(dot * guideX / 40), (balls[0].posY >> 7) + 3 + (int)(dot * guideY / 40), (balls[0].posX >> 7) + 8 + (int)(dot * guideX / 40), (balls[0].posY >> 7) + 3 + (int)(dot * guideY / 40));

            break;

        case 2:
        case 3:
        case 4:
            // Spin and cue states show the cue ball image in the panel, a 1 px marker offset by
            // the spin settings, and the cue at cueX, cueY.
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(0);
            g.drawImage(cueBallImage, (table.getWidth() + (128 - table.getWidth()) / 2) - cueBallImage.getWidth() / 2, 34 - cueBallImage.getHeight() / 2, 0);
            g.drawRoundRect((cueX + cueImage.getWidth() / 2) - 1, (34 + 2 * fbRotation) - 1, 1, 1, 1, 1);
            g.drawImage(cueImage, cueX, cueY, 0);
            break;

        case 5:
        {
            redraw = false;
            // After 500 ms in state 5 a computer turn skips placement and continues through
            // nextTurn.
            if(System.currentTimeMillis() - animStartTime > 500L)
            {
                if(currentPlayer == 1 && aiEnabled)
                    nextTurn();
                animStartTime = Long.MIN_VALUE;
            }
            drawFooter(g, s, s1);
            // Only the cue ball is redrawn in this state, over a patch of table at its previous
            // spot, so moving it costs one small repaint per frame.
            g.setClip((prevPositions[0][0] >> 7) - 3 + 8, (prevPositions[0][1] >> 7) - 3 + 3, 6, 7);
            g.drawImage(table, 0, 0, 0);
            balls[0].drawShadow(g);
            balls[0].draw(g);
            prevPositions[0][0] = balls[0].posX;
            prevPositions[0][1] = balls[0].posY;
            g.setClip(0, 0, 128, 128);
            g.setColor(6224973);
            g.setFont(plainSmallFontC);
            // the prompt is split at its first space into two centred lines
            String prompt = strings[69].trim() + " ";
            int split = prompt.indexOf(" ", 0);
            String line1 = prompt.substring(0, split);
            String line2 = prompt.substring(split + 1, prompt.length());
            g.drawString(line1, table.getWidth() / 2 - plainSmallFontC.stringWidth(line1) / 2, table.getHeight() / 2 + 10, 0);
            g.drawString(line2, table.getWidth() / 2 - plainSmallFontC.stringWidth(line2) / 2, table.getHeight() / 2 + 10 + plainSmallFontC.getHeight(), 0);
            break;
        }

        case 10:
            // Computer aiming: the guide uses the aimX and aimY set by nextTurn without the 15 /
            // rackSize scaling, and when a pocket is called the pocket marker and ball cursor are
            // added. updateCueState launches the shot after a second.
            g.setClip(8, 3, 57, 111);
            if(gameMode >= 3 && gameMode <= 7)
                g.setColor(0);
            else
                g.setColor(0xffffff);
            for(int dot = 1; dot < 40; dot++)
                g.drawLine((balls[0].posX >> 7) + 8 + (int)(dot * aimX / 40), (balls[0].posY >> 7) + 3 + (int)(dot * aimY / 40), (balls[0].posX >> 7) + 8 + (int)(dot * aimX / 40), (balls[0].posY >> 7) + 3 + (int)(dot * aimY / 40));

            if(showCueCursor)
            {
                // Pixel offsets of the six pockets from the table origin, left column first, top
                // to bottom.
                switch(pocketIndex)
                {
                case 0:
                    i = -3;
                    j = -3;
                    break;

                case 1:
                    i = -5;
                    j = 52;
                    break;

                case 2:
                    i = -3;
                    j = 108;
                    break;

                case 3:
                    i = 54;
                    j = -3;
                    break;

                case 4:
                    i = 56;
                    j = 52;
                    break;

                case 5:
                    i = 54;
                    j = 108;
                    break;
                }
                g.setClip(i + 8, j + 3, 6, 6);
                g.drawImage(instance.ballImage, i + 8, j + 3, 0);
                int k5 = (balls[selectedBall].posX >> 7) + 8 - 3;
                int l5 = (balls[selectedBall].posY >> 7) + 8 - 3;
                g.setClip(k5 - 2, l5 - 2 - 5, cursorImage.getWidth(), cursorImage.getHeight());
                g.drawImage(cursorImage, k5 - 2, l5 - 2 - 5, 0);
            }
            break;

        case 6:
            // Pocket choice: prompt strings[70] and the marker on the current pocket.
            drawFooter(g, s, s1);
            g.setClip(0, 0, 128, 128);
            g.setFont(plainSmallFontC);
            g.setColor(6224973);
            String s3 = strings[70];
            g.drawString(s3, table.getWidth() / 2 - plainSmallFontC.stringWidth(s3) / 2, 74, 0);
            switch(pocketIndex)
            {
            case 0:
                i = -3;
                j = -3;
                break;

            case 1:
                i = -5;
                j = 52;
                break;

            case 2:
                i = -3;
                j = 108;
                break;

            case 3:
                i = 54;
                j = -3;
                break;

            case 4:
                i = 56;
                j = 52;
                break;

            case 5:
                i = 54;
                j = 108;
                break;
            }
            g.setClip(i + 8, j + 3, 6, 6);
            g.drawImage(instance.ballImage, i + 8, j + 3, 0);
            break;

        case 7:
            // Ball choice: prompt strings[71] and the cursor above the selected ball.
            drawFooter(g, s, s1);
            g.setClip(0, 0, 128, 128);
            g.setFont(plainSmallFontC);
            g.setColor(6224973);
            String s2 = strings[71];
            g.drawString(s2, table.getWidth() / 2 - plainSmallFontC.stringWidth(s2) / 2, 74, 0);
            int l = (balls[selectedBall].posX >> 7) + 8 - 3;
            int j5 = (balls[selectedBall].posY >> 7) + 8 - 3;
            g.setClip(l - 2, j5 - 2 - 5, cursorImage.getWidth(), cursorImage.getHeight());
            g.drawImage(cursorImage, l - 2, j5 - 2 - 5, 0);
            break;

        case 8:
            // Result of a shot. The closing message, the win dialog and the lose dialog each
            // return early; otherwise one dialog is picked in the order foul, turn switch and
            // pocketed count, the last not in modes 0, 10 and 11.
            drawFooter(g, s, s1);
            g.setFont(plainSmallFontC);
            if(showNotice)
            {
                String s4 = strings[110];
                g.setClip(0, 0, 128, 128);
                g.drawImage(dialogBg, 0, table.getHeight() / 2 - plainSmallFontC.getHeight(), 0);
                g.setColor(0xffffff);
                g.drawString(s4, table.getWidth() / 2 - plainSmallFontC.stringWidth(s4) / 2, table.getHeight() / 2, 0);
            }
            if(tournamentOver)
            {
                String s5 = strings[72];
                String s12 = strings[73];
                g.setClip(0, 0, 128, 128);
                g.drawImage(dialogBg, 0, table.getHeight() / 2 - plainSmallFontC.getHeight(), 0);
                g.setColor(0xffffff);
                g.drawString(s5, table.getWidth() / 2 - plainSmallFontC.stringWidth(s5) / 2, table.getHeight() / 2, 0);
                g.drawString(s12, table.getWidth() / 2 - plainSmallFontC.stringWidth(s12) / 2, table.getHeight() / 2 + plainSmallFontC.getHeight(), 0);
                return;
            }
            if(showWinDialog)
            {
                g.setClip(0, 0, 128, 128);
                g.drawImage(dialogBg, 0, (table.getHeight() / 2 - plainSmallFontC.getHeight()) + (tournamentMode ? plainSmallFontC.getHeight() / 2 : 0), 0);
                g.setColor(0xffffff);
                g.drawString(player1Name, table.getWidth() / 2 - plainSmallFontC.stringWidth(player1Name) / 2, table.getHeight() / 2, 0);
                String s6 = strings[74];
                g.drawString(s6, table.getWidth() / 2 - plainSmallFontC.stringWidth(s6) / 2, table.getHeight() / 2 + plainSmallFontC.getHeight(), 0);
                if(tournamentMode)
                {
                    g.setClip(6, table.getHeight() / 2 - 2 + 2 * plainSmallFontC.getHeight(), 61, plainSmallFontC.getHeight() + 4);
                    g.setColor(0xffffff);
                    if(tournamentRound == 0)
                        g.drawString(extraStrings[2] + " 1", table.getWidth() / 2 - plainSmallFontC.stringWidth(extraStrings[2] + " 1") / 2, table.getHeight() / 2 + 2 * plainSmallFontC.getHeight(), 0);
                    else
                    if(tournamentRound == 1)
                    {
                        g.drawString(extraStrings[2] + " 2", table.getWidth() / 2 - plainSmallFontC.stringWidth(extraStrings[2] + " 2") / 2, table.getHeight() / 2 + 2 * plainSmallFontC.getHeight(), 0);
                    } else
                    {
                        // From round 2 the label is 1 over 2 to the power 8 - round: round 5 shows
                        // 1/8, and round 8, where the power is 0, shows extraStrings[0] instead.
                        int l9 = 1;
                        for(int i10 = 1; i10 <= playerNames.length - tournamentRound - 1; i10++)
                            l9 *= 2;

                        if(l9 == 1)
                            g.drawString(extraStrings[0], table.getWidth() / 2 - plainSmallFontC.stringWidth(extraStrings[0]) / 2, table.getHeight() / 2 + 2 * plainSmallFontC.getHeight(), 0);
                        else
                            g.drawString("1/" + l9 + " " + extraStrings[1], table.getWidth() / 2 - plainSmallFontC.stringWidth("1/" + l9 + " " + extraStrings[1]) / 2, table.getHeight() / 2 + 2 * plainSmallFontC.getHeight(), 0);
                    }
                }
                return;
            }
            if(showLoseDialog)
            {
                g.setClip(0, 0, 128, 128);
                g.drawImage(dialogBg, 0, (table.getHeight() / 2 - plainSmallFontC.getHeight()) + (tournamentMode ? plainSmallFontC.getHeight() / 2 : 0), 0);
                g.setColor(0xffffff);
                g.drawString(player2Name, table.getWidth() / 2 - plainSmallFontC.stringWidth(player2Name) / 2, table.getHeight() / 2, 0);
                String s7 = strings[74];
                g.drawString(s7, table.getWidth() / 2 - plainSmallFontC.stringWidth(s7) / 2, table.getHeight() / 2 + plainSmallFontC.getHeight(), 0);
                if(tournamentMode)
                {
                    g.setClip(0, 0, 128, 128);
                    g.setColor(0xffffff);
                    if(tournamentRound == 0)
                        g.drawString(extraStrings[2] + " 1", table.getWidth() / 2 - plainSmallFontC.stringWidth(s7) / 2, table.getHeight() / 2 + 2 * plainSmallFontC.getHeight(), 0);
                    else
                    if(tournamentRound == 1)
                    {
                        g.drawString(extraStrings[2] + " 2", table.getWidth() / 2 - plainSmallFontC.stringWidth(s7) / 2, table.getHeight() / 2 + 2 * plainSmallFontC.getHeight(), 0);
                    } else
                    {
                        int j10 = 1;
                        for(int k10 = 1; k10 <= playerNames.length - tournamentRound - 1; k10++)
                            j10 *= 2;

                        if(j10 == 1)
                            g.drawString(extraStrings[0], table.getWidth() / 2 - plainSmallFontC.stringWidth(s7) / 2, table.getHeight() / 2 + 2 * plainSmallFontC.getHeight(), 0);
                        else
                            g.drawString("1/" + j10 + " " + extraStrings[1], table.getWidth() / 2 - plainSmallFontC.stringWidth(s7) / 2, table.getHeight() / 2 + 2 * plainSmallFontC.getHeight(), 0);
                    }
                }
                return;
            }
            String s8 = strings[75];
            String s10 = strings[76];
            String s13 = strings[77];
            String s14 = "";
            // Word for the pocketed count: strings[78] for 1 and 21, strings[79] for 2 to 4,
            // strings[80] otherwise.
            if(RulesAn.pocketedCount == 1 || RulesAn.pocketedCount == 21)
                s14 = RulesAn.pocketedCount + " " + strings[78];
            else
            if(RulesAn.pocketedCount > 1 && RulesAn.pocketedCount <= 4)
                s14 = RulesAn.pocketedCount + " " + strings[79];
            else
                s14 = RulesAn.pocketedCount + " " + strings[80];
            if(RulesAn.foul)
            {
                g.setClip(0, 0, 128, 128);
                g.drawImage(dialogBg, 0, table.getHeight() / 2 - dialogBg.getHeight() / 2, 0);
                g.setColor(0xffffff);
                g.drawString(s8, table.getWidth() / 2 - plainSmallFontC.stringWidth(s8) / 2, table.getHeight() / 2, 0);
            } else
            if(RulesAn.switchTurn)
            {
                g.setClip(0, 0, 128, 128);
                g.drawImage(dialogBg, 0, table.getHeight() / 2 - plainSmallFontC.getHeight(), 0);
                g.setColor(0xffffff);
                g.drawString(s10, table.getWidth() / 2 - plainSmallFontC.stringWidth(s10) / 2, table.getHeight() / 2, 0);
                g.drawString(s13, table.getWidth() / 2 - plainSmallFontC.stringWidth(s13) / 2, table.getHeight() / 2 + plainSmallFontC.getHeight(), 0);
            } else
            if(gameMode != 10 && gameMode != 11 && gameMode != 0)
            {
                g.setClip(0, 0, 128, 128);
                g.drawImage(dialogBg, 0, table.getHeight() / 2 - dialogBg.getHeight() / 2, 0);
                g.setColor(0xffffff);
                g.drawString(s14, table.getWidth() / 2 - plainSmallFontC.stringWidth(s14) / 2, table.getHeight() / 2, 0);
            }
            // After the message has shown for 1500 ms the result is applied, as when fire is
            // pressed on it.
            if(System.currentTimeMillis() - messageTime > 1500L)
            {
                if(RulesAn.foul)
                {
                    if(currentPlayer == 0)
                    {
                        if(indicatorA < 2)
                            indicatorA++;
                        else
                            indicatorA = 0;
                    } else
                    if(indicatorB < 2)
                        indicatorB++;
                    else
                        indicatorB = 0;
                } else
                if(currentPlayer == 0)
                    indicatorA = 0;
                else
                    indicatorB = 0;
                if(RulesAn.respotCueBall)
                {
                    redraw = true;
                    System.out.println("place bitok 2");
                    placeCueBall();
                }
                if(RulesAn.switchTurn)
                {
                    currentPlayer = currentPlayer != 0 ? 0 : 1;
                    if(gameMode != 7 && gameMode != 10 && gameMode != 11)
                        placeRackBalls();
                }
                if(RulesAn.respotCueBall)
                {
                    redraw = true;
                    placeCueBall();
                    gameState = 5;
                    animStartTime = System.currentTimeMillis();
                } else
                {
                    nextTurn();
                }
                messageTime = Long.MIN_VALUE;
            }
            break;

        case 9:
            g.setClip(0, 0, 128, 128);
            g.setColor(0);
            String s9 = strings[81];
            int l1 = 20;
            for(int k9 = 0; k9 <= plainSmallFontC.getHeight() * 2; k9 += 2)
                g.drawLine(l1, 64 - plainSmallFontC.getHeight() + k9, 128 - l1, 64 - plainSmallFontC.getHeight() + k9);

            for(int l9 = 0; l9 <= 128 - 2 * l1; l9 += 2)
                g.drawLine(l1 + l9, 64 - plainSmallFontC.getHeight(), l1 + l9, 64 + plainSmallFontC.getHeight());

            g.setColor(0xffffff);
            g.setFont(plainSmallFontC);
            g.drawString(s9, 64 - plainSmallFontC.stringWidth(s9) / 2, 64 - plainSmallFontC.getHeight() / 2, 0);
            g.setClip(0, 118, 128, 10);
            g.setColor(0);
            g.fillRect(0, 118, 128, 10);
            String mainMenuStr = strings[82];
            drawFooter(g, strings[83], mainMenuStr);
            break;
        }
        byte digitWidth = 3;
        byte digitHeight = 7;
        if(showBallNumbers)
        {
            for(int n = 1; n <= balls.length - 1; n++)
                if(balls[n].active)
                {
                    g.setColor(0xffffff);
                    g.setFont(plainSmallFontC);
                    // Digits in numberImage are 3 px wide. Digit d is shown by shifting the image
                    // 3 * d left under a narrow clip. Balls 10-15 draw a 1 and then the digit n -
                    // 10; for ball 12 the second copy is shifted 6 px.
                    if(10 - n <= 0)
                    {
                        g.setClip((balls[n].posX >> 7) + 8 - digitWidth, (balls[n].posY >> 7) + 3 - digitHeight / 2, digitWidth, digitHeight);
                        g.drawImage(numberImage, (balls[n].posX >> 7) + 8 - digitWidth * 2, (balls[n].posY >> 7) + 3 - digitHeight / 2, 0);
                        g.setClip((balls[n].posX >> 7) + 8, (balls[n].posY >> 7) + 3 - digitHeight / 2, digitWidth + 1, digitHeight);
                        g.drawImage(numberImage, (balls[n].posX >> 7) + 8 - digitWidth * (n - 10), (balls[n].posY >> 7) + 3 - digitHeight / 2, 0);
                    } else
                    {
                        // Balls 1 to 9 show one digit, cut from numberImage by shifting it 3 * n +
                        // 1 px left under a 4 px clip.
                        g.setClip((balls[n].posX >> 7) + 8 - digitWidth / 2 - 1, (balls[n].posY >> 7) + 3 - digitHeight / 2, digitWidth + 1, digitHeight);
                        g.drawImage(numberImage, ((balls[n].posX >> 7) + 8 - digitWidth / 2) - digitWidth * n - 1, (balls[n].posY >> 7) + 3 - digitHeight / 2, 0);
                    }
                }

        }
    }

    /**
     * Shows extraStrings[3] on the dialog background and at once requests the game screen, so the
     * message stays up while the next paint's changeScreen loads the table images and resets the
     * game.
     */
    public final synchronized void drawIntro(Graphics g)
    {
        g.setClip(0, 0, 128, 128);
        g.drawImage(dialogBg, 64 - dialogBg.getWidth() / 2, 64 - dialogBg.getHeight() / 2, 0);
        String s = extraStrings[3];
        g.setColor(0xffffff);
        g.setFont(plainSmallFontC);
        g.drawString(s, 64 - plainSmallFontC.stringWidth(s) / 2, 64 - plainSmallFontC.getHeight() / 2, 0);
        pendingScreen = 2;
    }

    /**
     * Shows the logo for 3 s counted from its first paint, then requests screen -2, drops the logo
     * and loads the game logo. splashFirst is set again so drawGameLogo starts its own timer.
     */
    public final synchronized void drawSplash(Graphics g)
    {
        g.setClip(0, 0, getWidth(), getHeight());
        g.drawImage(logoImage, 0, 0, 0);
        if(splashFirst)
        {
            splashFirst = false;
            actionTime = now();
        } else
        if(now() - actionTime >= 3000L)
        {
            pendingScreen = -2;
            splashFirst = true;
            logoImage = null;
            System.gc();
            try
            {
                gameLogo = Image.createImage("/logo_Game.png");
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
        }
    }

    /**
     * Shows the game logo for 3 s, playing hitSound on its first paint, then requests the main
     * menu and drops the image.
     */
    public final synchronized void drawGameLogo(Graphics g)
    {
        g.setClip(0, 0, getWidth(), getHeight());
        g.drawImage(gameLogo, 0, 0, 0);
        if(splashFirst)
        {
            splashFirst = false;
            actionTime = now();
            hitSound.play();
        } else
        if(now() - actionTime >= 3000L)
        {
            pendingScreen = 1;
            gameLogo = null;
            System.gc();
        }
    }

    /**
     * Applies any pending screen change, then draws that screen. Exceptions from either step are
     * caught and dropped, so a failing frame is skipped and the next repaint tries again.
     */
    protected void paint(Graphics g)
    {
        try
        {
            // skipUpdate is set when handleMessageKey has already switched the screen itself. One
            // paint then skips changeScreen, and helpFromGame is cleared.
            if(!skipUpdate)
            {
                changeScreen();
            } else
            {
                skipUpdate = false;
                helpFromGame = false;
            }
            String s = strings[84];
            String s1 = strings[85];
            switch(screen)
            {
            case 0:
                drawSplash(g);
                break;

            case -2:
                drawGameLogo(g);
                break;

            case 2:
                // Cue motion and the computer-shot timer advance once per paint, before drawing.
                updateCueState();
                drawGame(g);
                break;

            case 100:
                drawIntro(g);
                break;

            case 1:
                // With a saved tournament the list includes its continue entry.
                if(hasTournament)
                    drawMenu(g, strings[89], s, "", mainMenuAll, mainMenuIndex, 0);
                else
                    drawMenu(g, strings[89], s, "", mainMenuItems, mainMenuIndex, 0);
                break;

            case 5:
                drawMenu(g, strings[90], s, s1, optionsItems, optionsIndex, 0);
                break;

            case 9:
                drawMenu(g, strings[91], s, s1, levelItems, levelIndex, 0);
                break;

            case 10:
                drawMenu(g, strings[92], s, s1, soundItems, soundIndex, 1);
                break;

            case 11:
                drawMenu(g, strings[88], s, s1, newGameItems, newGameIndex, 0);
                break;

            case 14:
                drawMenu(g, strings[94], s, s1, gameTypeItems, gameTypeIndex, 1);
                break;

            case 17:
                // Page moves requested by keys are applied before the text is drawn.
                scrollTextStep();
                drawMessage(g, strings[textIds[screenArg]]);
                break;

            case 6:
                drawMenu(g, strings[93], s, s1, helpItems, helpIndex, 0);
                break;

            case 7:
                drawAbout(g);
                break;

            case 16:
                drawMenu(g, strings[97], s, s1, poolItems, poolIndex, 0);
                break;

            case 15:
                drawMenu(g, strings[96], s, s1, pyramidItems, pyramidIndex, 0);
                break;

            case 13:
                drawMenu(g, strings[95], s, s1, quickGameItems, quickGameIndex, 1);
                break;

            case 4:
                drawHighScores(g);
                break;

            case 8:
                drawNameInput(g);
                break;

            default:
                break;
            }
        }
        catch(Exception exception) { }
    }

    /**
     * Action a owns keyMap[3a] to keyMap[3a + 2]. For example, action 4 checks -5, 53 and 0.
     * Unused slots hold 0, so a key code of 0 would match them.
     */
    public static final boolean isKeyOf(int keyCode, int action)
    {
        action *= 3;
        if(keyMap[action] == keyCode)
            return true;
        if(keyMap[action + 1] == keyCode || keyMap[action + 2] == keyCode)
            return true;
        else
            return false;
    }

    /**
     * Title right-aligned 3 px from the right edge, clipped to the top 20 rows.
     */
    public static void drawTitle(Graphics g, String s)
    {
        g.setColor(0xffffff);
        g.setClip(0, 0, 128, 20);
        g.setFont(boldMediumFont);
        g.drawString(s, 128 - boldMediumFont.stringWidth(s) - 3, 1, 0);
    }

    /**
     * Paints the menu background: a body colour between header and footer bars as tall as the
     * title font, a band image at the top of the body and a bottom image above the footer.
     */
    public void drawMenuFrame(Graphics g, int style, int selected)
    {
        g.setClip(0, 0, 128, 128);
        g.setColor(151553);
        g.fillRect(0, boldMediumFont.getHeight(), 128, 128 - 2 * boldMediumFont.getHeight());
        g.setColor(1541899);
        g.fillRect(0, 0, 128, boldMediumFont.getHeight());
        g.fillRect(0, 128 - boldMediumFont.getHeight(), 128, boldMediumFont.getHeight());
        g.drawImage(menuBand, 0, boldMediumFont.getHeight(), 0);
        g.drawImage(menuBottom, 0, (128 - boldMediumFont.getHeight()) - menuBottom.getHeight() + 3, 0);
        // Style 2 has no header. Style 0 adds the framed box and style 1 adds the board images,
        // with selected choosing which of the two rows is marked.
        if(style != 2)
            g.drawImage(menuHeader, 3, 0, 0);
        if(style == 0)
        {
            g.drawImage(menuBadge, 124 - menuBadge.getWidth(), (1 + menuHeader.getHeight() + 2) - menuBadge.getHeight(), 0);
            g.setColor(1548567);
            g.fillRect(4, 1 + menuHeader.getHeight() + 1, 120, 127 - menuHeader.getHeight() - 1 - plainSmallFontC.getHeight() - menuBottom.getHeight() - 5);
            g.setColor(0);
            g.drawLine(4, 1 + menuHeader.getHeight() + 1, 124 - menuBadge.getWidth(), 1 + menuHeader.getHeight() + 1);
            g.drawLine(4, 1 + menuHeader.getHeight() + 1, 4, 128 - plainSmallFontC.getHeight() - menuBottom.getHeight() - 5);
            g.drawLine(4, 128 - plainSmallFontC.getHeight() - menuBottom.getHeight() - 5, 124, 128 - plainSmallFontC.getHeight() - menuBottom.getHeight() - 5);
            g.drawLine(123, 1 + menuHeader.getHeight() + 1, 123, 128 - plainSmallFontC.getHeight() - menuBottom.getHeight() - 5);
        }
        if(style == 1)
        {
            // For two-entry lists, two board images mark the rows at the spacing drawOptionWheel
            // uses; boardBottom sits under the upper row for selected 0 and under the lower row
            // otherwise.
            int i1 = boldSmallFontC.getHeight() + 5;
            int l1 = 64 + i1 / 4;
            g.drawImage(boardTop, 128 - boardTop.getWidth(), l1, 0);
            g.drawImage(boardTop, 128 - boardTop.getWidth(), l1 - i1, 0);
            int i2;
            if(selected == 0)
                i2 = l1 - i1;
            else
                i2 = l1;
            g.drawImage(boardBottom, 0, i2 - 2, 0);
        }
    }

    /**
     * Paints the table, the side panel and the black 10 px footer bar. With the panel shown, two
     * tableText blocks are spaced evenly in the 118 px above the footer: blocks 40 px high leave
     * gaps of (118 - 80) / 3 = 12, so they start at 12 and 64. The shooter's block is framed, and
     * each block shows a name, a score or ball group, and the foul counter.
     */
    protected final void drawTable(Graphics g, boolean skipPanel)
    {
        try
        {
            g.setClip(0, 0, 128, 128);
            g.drawImage(table, 0, 0, 0);
            g.setColor(1476106);
            g.fillRect(table.getWidth(), 0, 128 - table.getWidth(), 128);
            g.setColor(0);
            g.fillRect(0, 128 - 10, 128, 10);
            if(!skipPanel)
            {
                g.setClip(table.getWidth(), 0, 128 - table.getWidth(), 128 - 10);
                g.setColor(1476106);
                g.fillRect(table.getWidth(), 0, 128 - table.getWidth(), 128 - 10);
                int i = ((128 - 10) - tableText.getHeight() * 2) / 3;
                g.drawImage(tableText, table.getWidth(), i, 0);
                g.drawImage(tableText, table.getWidth(), 2 * i + tableText.getHeight(), 0);
                if(currentPlayer == 0)
                    drawSelectionBox(g, table.getWidth(), i);
                else
                    drawSelectionBox(g, table.getWidth(), 2 * i + tableText.getHeight());
                g.setClip(0, 0, 128, 128);
                g.setColor(0xffffff);
                g.drawLine(table.getWidth() + 45, 2 * i + tableText.getHeight(), table.getWidth() + 45, 2 * i + tableText.getHeight() + 4);
                g.setFont(plainSmallFontC);
                int j = 9;
                int k = 28;
                int i1 = 42;
                g.drawString(player1Name, (table.getWidth() + (128 - table.getWidth()) / 2) - plainSmallFontC.stringWidth(player1Name) / 2, i + j + 1, 0);
                g.drawString(player2Name, (table.getWidth() + (128 - table.getWidth()) / 2) - plainSmallFontC.stringWidth(player2Name) / 2, (2 * i + tableText.getHeight()) + j + 1, 0);
                String s = "";
                String s1 = "";
                if(gameMode == 11)
                {
                    // Mode 11 shows ball groups: groupOwner 0 gives player 1 "1-7" and player 2
                    // "9-15", 1 gives the reverse, and -1 leaves both blank.
                    if(RulesAn.groupOwner == 0)
                    {
                        s = "1-7";
                        s1 = "9-15";
                    }
                    if(RulesAn.groupOwner == 1)
                    {
                        s1 = "1-7";
                        s = "9-15";
                    }
                } else
                {
                    s = "" + scoreA;
                    s1 = "" + scoreB;
                }
                g.drawString(s, (table.getWidth() + 20) - plainSmallFontC.stringWidth(s) / 2, i + k, 0);
                g.drawString(s1, (table.getWidth() + 20) - plainSmallFontC.stringWidth(s1) / 2, (2 * i + tableText.getHeight()) + k, 0);
                // counterImage holds four frames side by side; the clip shows one quarter and the
                // offset picks frame indicatorA.
                g.setClip(table.getWidth() + 33, i + i1, counterImage.getWidth() / 4, counterImage.getHeight());
                g.drawImage(counterImage, (table.getWidth() + 33) - indicatorA * (counterImage.getWidth() / 4), i + i1, 0);
                g.setClip(table.getWidth() + 33, (2 * i + tableText.getHeight()) + i1, counterImage.getWidth() / 4, counterImage.getHeight());
                g.drawImage(counterImage, (table.getWidth() + 33) - indicatorB * (counterImage.getWidth() / 4), (2 * i + tableText.getHeight()) + i1, 0);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Left label at x 3 and right label right-aligned to x 125 on the bottom line.
     */
    public static void drawFooter(Graphics g, String s, String s1)
    {
        g.setColor(0xffffff);
        g.setClip(0, 108, 128, 20);
        g.setFont(boldSmallFont);
        g.drawString(s, 3, (128 - boldSmallFont.getHeight()) + 2, 0);
        g.drawString(s1, 125 - boldSmallFont.stringWidth(s1), (128 - boldSmallFont.getHeight()) + 2, 0);
    }

    /**
     * Frame, title, footer labels and item list, drawn in that order so later layers sit on top.
     */
    protected final void drawMenu(Graphics g, String title, String leftLabel, String rightLabel, byte items[], int selected, int style)
    {
        drawMenuFrame(g, style, selected);
        drawTitle(g, title);
        drawFooter(g, leftLabel, rightLabel);
        drawOptionWheel(g, items, selected);
    }

    /**
     * Draws a vertical list around the selected item. Two-entry lists always show entry 0 above
     * and entry 1 below, and the frame's board image marks the selection. Longer lists put the
     * selection on a band at the centre with up to i1 - 1 neighbours above and below, wrapped by
     * Utils.wrapIndex: with 5 items i1 is 3 if space allows, so two above and two below show all
     * five.
     */
    protected final void drawOptionWheel(Graphics g, byte abyte0[], int i)
    {
        int j = i;
        Font font = boldSmallFontC;
        int k = font.getHeight() + 5;
        int l = abyte0.length;
        int i1 = Math.min((l + 1) / 2, (footerTop - titleBottom) / 2 / k);
        int j1 = 64 + k / 4;
        if(l == 2)
        {
            if(j == 0)
            {
                Utils.drawText(g, strings[abyte0[j]], 64, j1 - k / 2 + 3, 3, clipRect, font, 14737663, 0);
                Utils.drawText(g, strings[abyte0[j + 1]], 64, j1 + k / 2 + 3, 3, clipRect, font, 14737663, 0);
            } else
            if(j == 1)
            {
                Utils.drawText(g, strings[abyte0[j]], 64, j1 + k / 2 + 3, 3, clipRect, font, 14737663, 0);
                Utils.drawText(g, strings[abyte0[j - 1]], 64, j1 - k / 2 + 3, 3, clipRect, font, 14737663, 0);
            }
        } else
        {
            g.setColor(0x4d00);
            int k1 = j1 - k / 2;
            Utils.setClip(g, clipRect);
            g.fillRect(6, k1 - 2, 116, k);
            Utils.drawText(g, strings[abyte0[j]], 64, j1, 3, clipRect, font, 14737663, 0);
            for(int i2 = 1; i2 < i1; i2++)
            {
                Utils.drawText(g, strings[abyte0[Utils.wrapIndex(j - i2, l)]], 64, j1 - k * i2, 3, clipRect, font, Utils.blendColor(0x63ec63, 0x63ec63, i2, i1), Utils.blendColor(0, 0, i2, i1));
                Utils.drawText(g, strings[abyte0[Utils.wrapIndex(j + i2, l)]], 64, j1 + k * i2, 3, clipRect, font, Utils.blendColor(0x63ec63, 0x63ec63, i2, i1), Utils.blendColor(0, 0, i2, i1));
            }

        }
    }

    /**
     * Builds the rack layout named by i: 15 is a five-row triangle and also replaces the cue ball,
     * 14 fills the lower four rows, 9 a diamond of nine, and 6 a three-row triangle with the rest
     * inactive and pocket 0. flag picks coloured sprites, or sprite 8 for every object ball of
     * layout 15. Columns are 384 apart and row r sits at y (27 - 6r + 5) << 7, since + binds
     * tighter than <<: row 2 is (27 - 12 + 5) << 7 = 2560.
     */
    public void setupRack(int i, boolean flag)
    {
        int byte0 = 6;
        int byte5 = 5;
        if(i == 15)
        {
            balls[0] = new Ball(3648, 10624, 0, 0, flag ? 8 : 7);
            balls[1] = new Ball(3648, 27 + byte5 << 7, 0, 0, flag ? 3 : 8);
            balls[2] = new Ball(2112, 27 - 4 * byte0 + byte5 << 7, 0, 0, flag ? 1 : 8);
            balls[3] = new Ball(5184, 27 - 4 * byte0 + byte5 << 7, 0, 0, flag ? 2 : 8);
            balls[4] = new Ball(2880, 27 - 4 * byte0 + byte5 << 7, 0, 0, flag ? 0 : 8);
            balls[5] = new Ball(3264, 27 - byte0 + byte5 << 7, 0, 0, flag ? 4 : 8);
            balls[6] = new Ball(4032, 27 - byte0 + byte5 << 7, 0, 0, flag ? 5 : 8);
            balls[7] = new Ball(2880, 27 - 2 * byte0 + byte5 << 7, 0, 0, flag ? 6 : 8);
            balls[8] = new Ball(4416, 27 - 2 * byte0 + byte5 << 7, 0, 0, flag ? 7 : 8);
            balls[9] = new Ball(2496, 27 - 3 * byte0 + byte5 << 7, 0, 0, flag ? 1 : 8);
            balls[10] = new Ball(4800, 27 - 3 * byte0 + byte5 << 7, 0, 0, flag ? 2 : 8);
            balls[11] = new Ball(4416, 27 - 4 * byte0 + byte5 << 7, 0, 0, flag ? 3 : 8);
            balls[12] = new Ball(3648, 27 - 4 * byte0 + byte5 << 7, 0, 0, flag ? 4 : 8);
            balls[13] = new Ball(4032, 27 - 3 * byte0 + byte5 << 7, 0, 0, flag ? 5 : 8);
            balls[14] = new Ball(3264, 27 - 3 * byte0 + byte5 << 7, 0, 0, flag ? 6 : 8);
            balls[15] = new Ball(3648, 27 - 2 * byte0 + byte5 << 7, 0, 0, flag ? 0 : 8);
            // prevPositions starts at the rack positions so the first frame of state 0 restores
            // the right patches.
            for(int j = 0; j < 16; j++)
            {
                prevPositions[j][0] = balls[j].posX;
                prevPositions[j][1] = balls[j].posY;
            }

            // Outside modes 3-7, balls 9-15 are flagged striped. When trajectories are drawn,
            // this selects their second colour set.
            if(gameMode < 3 || gameMode > 7)
            {
                balls[9].striped = true;
                balls[10].striped = true;
                balls[11].striped = true;
                balls[12].striped = true;
                balls[13].striped = true;
                balls[14].striped = true;
                balls[15].striped = true;
            }
        } else
        if(i == 14)
        {
            balls[2] = new Ball(3264, 27 - byte0 + byte5 << 7, 0, 0, 1);
            balls[3] = new Ball(4032, 27 - byte0 + byte5 << 7, 0, 0, 2);
            balls[4] = new Ball(2880, 27 - 2 * byte0 + byte5 << 7, 0, 0, 3);
            balls[5] = new Ball(3648, 27 - 2 * byte0 + byte5 << 7, 0, 0, 4);
            balls[6] = new Ball(4416, 27 - 2 * byte0 + byte5 << 7, 0, 0, 5);
            balls[7] = new Ball(2496, 27 - 3 * byte0 + byte5 << 7, 0, 0, 6);
            balls[8] = new Ball(3264, 27 - 3 * byte0 + byte5 << 7, 0, 0, 7);
            balls[9] = new Ball(4032, 27 - 3 * byte0 + byte5 << 7, 0, 0, 1);
            balls[10] = new Ball(4800, 27 - 3 * byte0 + byte5 << 7, 0, 0, 2);
            balls[11] = new Ball(2112, 27 - 4 * byte0 + byte5 << 7, 0, 0, 3);
            balls[12] = new Ball(2880, 27 - 4 * byte0 + byte5 << 7, 0, 0, 4);
            balls[13] = new Ball(3648, 27 - 4 * byte0 + byte5 << 7, 0, 0, 5);
            balls[14] = new Ball(4416, 27 - 4 * byte0 + byte5 << 7, 0, 0, 6);
            balls[15] = new Ball(5184, 27 - 4 * byte0 + byte5 << 7, 0, 0, 0);
            for(int k = 0; k < 16; k++)
            {
                prevPositions[k][0] = balls[k].posX;
                prevPositions[k][1] = balls[k].posY;
            }

            if(gameMode < 3 || gameMode > 7)
            {
                balls[9].striped = true;
                balls[10].striped = true;
                balls[11].striped = true;
                balls[12].striped = true;
                balls[13].striped = true;
                balls[14].striped = true;
                balls[15].striped = true;
            }
        } else
        if(i == 9)
        {
            balls[1] = new Ball(3648, 27 + byte5 << 7, 0, 0, 0);
            balls[2] = new Ball(3264, 27 - byte0 + byte5 << 7, 0, 0, 1);
            balls[3] = new Ball(4032, 27 - byte0 + byte5 << 7, 0, 0, 2);
            balls[4] = new Ball(2880, 27 - 2 * byte0 + byte5 << 7, 0, 0, 3);
            balls[5] = new Ball(4032, 27 - 3 * byte0 + byte5 << 7, 0, 0, 4);
            balls[6] = new Ball(4416, 27 - 2 * byte0 + byte5 << 7, 0, 0, 5);
            balls[7] = new Ball(3648, 27 - 4 * byte0 + byte5 << 7, 0, 0, 6);
            balls[8] = new Ball(3264, 27 - 3 * byte0 + byte5 << 7, 0, 0, 7);
            balls[9] = new Ball(3648, 27 - 2 * byte0 + byte5 << 7, 0, 0, 4);
            balls[10] = new Ball(4800, 27 - 3 * byte0 + byte5 << 7, 0, 0, 2);
            balls[11] = new Ball(2112, 27 - 4 * byte0 + byte5 << 7, 0, 0, 3);
            balls[12] = new Ball(2880, 27 - 4 * byte0 + byte5 << 7, 0, 0, 4);
            balls[13] = new Ball(2496, 27 - 3 * byte0 + byte5 << 7, 0, 0, 6);
            balls[14] = new Ball(4416, 27 - 4 * byte0 + byte5 << 7, 0, 0, 6);
            balls[15] = new Ball(5184, 27 - 4 * byte0 + byte5 << 7, 0, 0, 0);
            for(int l = 0; l < 16; l++)
            {
                prevPositions[l][0] = balls[l].posX;
                prevPositions[l][1] = balls[l].posY;
            }

            // The active balls 1-9 form rows of 1, 2, 3, 2 and 1. The other six are made inactive
            // with pocket 0.
            balls[13].active = false;
            balls[13].pocket = 0;
            balls[11].active = false;
            balls[11].pocket = 0;
            balls[12].active = false;
            balls[12].pocket = 0;
            balls[14].active = false;
            balls[14].pocket = 0;
            balls[15].active = false;
            balls[15].pocket = 0;
            balls[10].active = false;
            balls[10].pocket = 0;
            balls[9].striped = true;
        } else
        if(i == 6)
        {
            balls[1] = new Ball(3648, 27 + byte5 << 7, 0, 0, 0);
            balls[2] = new Ball(3264, 27 - byte0 + byte5 << 7, 0, 0, 1);
            balls[3] = new Ball(4032, 27 - byte0 + byte5 << 7, 0, 0, 2);
            balls[4] = new Ball(2880, 27 - 2 * byte0 + byte5 << 7, 0, 0, 3);
            balls[5] = new Ball(4416, 27 - 2 * byte0 + byte5 << 7, 0, 0, 5);
            balls[6] = new Ball(3648, 27 - 2 * byte0 + byte5 << 7, 0, 0, 4);
            balls[7] = new Ball(2496, 27 - 3 * byte0 + byte5 << 7, 0, 0, 6);
            balls[8] = new Ball(3264, 27 - 3 * byte0 + byte5 << 7, 0, 0, 7);
            balls[9] = new Ball(4032, 27 - 3 * byte0 + byte5 << 7, 0, 0, 1);
            balls[10] = new Ball(4800, 27 - 3 * byte0 + byte5 << 7, 0, 0, 2);
            balls[11] = new Ball(2112, 27 - 4 * byte0 + byte5 << 7, 0, 0, 3);
            balls[12] = new Ball(2880, 27 - 4 * byte0 + byte5 << 7, 0, 0, 4);
            balls[13] = new Ball(3648, 27 - 4 * byte0 + byte5 << 7, 0, 0, 5);
            balls[14] = new Ball(4416, 27 - 4 * byte0 + byte5 << 7, 0, 0, 6);
            balls[15] = new Ball(5184, 27 - 4 * byte0 + byte5 << 7, 0, 0, 0);
            for(int i1 = 0; i1 < 16; i1++)
            {
                prevPositions[i1][0] = balls[i1].posX;
                prevPositions[i1][1] = balls[i1].posY;
            }

            // Balls 7 to 15 take no part in the six-ball rack.
            for(int j1 = 7; j1 < 16; j1++)
            {
                balls[j1].active = false;
                balls[j1].pocket = 0;
            }

        }
    }

    /**
     * Prepares a new game for gameMode: rack size, dialogs, scores and counters are cleared, the
     * first shooter is drawn at random, names come from the saved settings and the opponent list,
     * RulesAn's per-game flags are reset and the rack is built. Modes 3 to 7 use the 15-ball
     * layout with plain sprites, 10 the diamond, 0 the six-ball triangle, and every other mode the
     * coloured 15-ball rack.
     */
    protected void resetGame()
    {
        if(gameMode >= 3 && gameMode <= 7)
            rackSize = 7;
        else
            rackSize = 15;
        aimAngle = 0;
        if(gameMode == 7)
            RulesAn.skipBallSelect = true;
        showWinDialog = false;
        showLoseDialog = false;
        tournamentOver = false;
        showNotice = false;
        scoreA = 0;
        scoreB = 0;
        indicatorA = 0;
        indicatorB = 0;
        currentPlayer = Utils.randomInt(1);
        loadSettings();
        // loadSettings just above makes the saved name player 1's.
        player1Name = playerName;
        if(tournamentMode)
        {
            // The round is loaded first so the opponent matches the saved progress.
            loadTournament();
            player2Name = playerNames[tournamentRound];
        } else
        {
            player2Name = playerNames[Utils.randomInt(playerNames.length - 1)];
        }
        // practiceMode blanks the opponent's name.
        if(practiceMode)
            player2Name = "";
        RulesAn.groupOwner = -1;
        RulesAn.targetBall = -1;
        RulesAn.breakShot = true;
        RulesAn.callPocket = false;
        // Cue ball at (3648, 10624) with sprite 8; layout 15 replaces it, the other layouts keep
        // this one.
        balls[0] = new Ball(3648, 10624, 0, 0, 8);
        if(gameMode >= 3 && gameMode <= 7)
            setupRack(15, false);
        else
        if(gameMode == 10)
            setupRack(9, true);
        else
        if(gameMode == 0)
            setupRack(6, true);
        else
            setupRack(15, true);
        // Clearing the flag in mode 10 lets the cue ball be moved up as far as 384 in state 5
        // instead of only to 10624.
        if(gameMode != 10)
            allowTopPocket = true;
        else
            allowTopPocket = false;
    }

    /**
     * Moves a list index back for up or left and forward for down or right, wrapping at both ends:
     * with 5 items up from 0 gives 4 and down from 4 gives 0. Other keys return it unchanged.
     */
    protected int moveIndex(int keyCode, int index, byte items[])
    {
        if(isKeyOf(keyCode, 2) || isKeyOf(keyCode, 0))
        {
            if(index > 0)
                index--;
            else
                index = items.length - 1;
        } else
        if(isKeyOf(keyCode, 3) || isKeyOf(keyCode, 1))
            if(index < items.length - 1)
                index++;
            else
                index = 0;
        return index;
    }

    /**
     * Picks the phase that starts the next shot. Practice goes straight to aiming. On the
     * computer's turn StupidAi picks ball, pocket and shot, and every later assignment keeps
     * gameState at 10; a human goes to pocket choice in modes 2, 3, 4, 5, 8, 9 and 11, to ball
     * choice in mode 7 unless RulesAn.skipBallSelect is set, and to aiming otherwise.
     */
    protected void nextTurn()
    {
        if(practiceMode)
        {
            gameState = 1;
            return;
        }
        if(aiEnabled && currentPlayer == 1)
        {
            StupidAi.fakeStupidAi(balls);
            selectedBall = StupidAi.cur_ball;
            savedBall = selectedBall;
            System.out.println("Ai: ball = " + selectedBall);
            pocketIndex = StupidAi.optPocketNum;
            savedPocket = pocketIndex;
            System.out.println("Ai: lose = " + pocketIndex);
            // The computer's shot vector is enlarged by 10%: a shotdx of 200 gives aimX 220.
            aimX = (StupidAi.shotdx * 110L) / 100L;
            aimY = (StupidAi.shotdz * 110L) / 100L;
            gameState = 10;
        }
        if(gameMode == 2 || gameMode == 3 || gameMode == 4 || gameMode == 5 || gameMode == 8 || gameMode == 9 || gameMode == 11)
        {
            showCueCursor = true;
            // Mode 4 on the break and mode 11 before a pocket has to be called both skip pocket
            // choice.
            if(gameMode == 4 && RulesAn.breakShot)
            {
                showCueCursor = false;
                gameState = aiEnabled && currentPlayer == 1 ? 10 : 1;
                return;
            }
            if(gameMode == 11 && !RulesAn.callPocket)
            {
                RulesAn.callPocket = false;
                showCueCursor = false;
                gameState = aiEnabled && currentPlayer == 1 ? 10 : 1;
                return;
            }
            gameState = aiEnabled && currentPlayer == 1 ? 10 : 6;
        } else
        {
            showCueCursor = false;
            if(gameMode == 7)
                if(!RulesAn.skipBallSelect)
                {
                    // Scanning down from 15 and overwriting i leaves the lowest active object
                    // ball, or -1 when none is active: with 4 and 9 active, i ends at 4.
                    int i = -1;
                    for(int j = 15; j >= 1; j--)
                        if(instance.balls[j].active)
                            i = j;

                    selectedBall = i;
                    System.out.println("game_num_sel_ball : " + selectedBall);
                    gameState = aiEnabled && currentPlayer == 1 ? 10 : 7;
                } else
                {
                    gameState = aiEnabled && currentPlayer == 1 ? 10 : 1;
                }
            else
                gameState = aiEnabled && currentPlayer == 1 ? 10 : 1;
        }
        // State 10 starts the one-second delay that updateCueState waits before the computer
        // shoots.
        if(gameState == 10)
            shotStartTime = System.currentTimeMillis();
    }

    /**
     * Advances the per-frame motion of the current state; paint calls it before drawGame on the
     * game screen.
     */
    protected void updateCueState()
    {
        switch(gameState)
        {
        default:
            break;

        case 3:
            // Pulling back: 5 px per paint while cueY is below 118.
            if(cueY < 118)
                cueY += 5;
            break;

        case 4:
            // Striking: the cue moves back 40 px per paint and snaps to baseY; from 118 with baseY
            // 48 it goes to 78, then 48, and the next paint raises shotReady.
            if(cueY > baseY)
            {
                if(cueY - baseY > 40)
                    cueY -= 40;
                else
                    cueY = baseY;
            } else
            {
                shotReady = true;
            }
            break;

        case 5:
            // Each held direction moves the cue ball once per paint. The step is baseStep + 1 px
            // in the first second, baseStep + 3 until 1500 ms and baseStep + 5 after. A target
            // within 768 of an object ball on both axes makes the step grow again and the test
            // repeat, so the ball jumps past the blocker; the first clear target ends the loop,
            // and a target out of bounds leaves the ball in place for that paint.
            if(cueLeft)
            {
                do
                {
                    if(!canMove)
                        break;
                    if(now() - moveStartTime <= 1000L)
                        cueStep++;
                    else
                    if(now() - moveStartTime <= 1500L)
                        cueStep += 3;
                    else
                        cueStep += 5;
                    for(int i = 1; i <= 15; i++)
                        if(balls[0].posX - (cueStep << 7) < balls[i].posX + 768 && balls[0].posX - (cueStep << 7) > balls[i].posX - 768 && balls[0].posY > balls[i].posY - 768 && balls[0].posY < balls[i].posY + 768)
                            pathBlocked = true;

                    if(!pathBlocked)
                    {
                        canMove = false;
                        // x stays at 384 or more here, and the right move keeps it at 6912 or
                        // less.
                        if(balls[0].posX - (cueStep << 7) >= 384)
                            balls[0].posX -= cueStep << 7;
                        continue;
                    }
                    pathBlocked = false;
                } while(true);
                canMove = true;
                cueStep = baseStep;
            }
            if(cueRight)
            {
                do
                {
                    if(!canMove)
                        break;
                    if(now() - moveStartTime <= 1000L)
                        cueStep++;
                    else
                    if(now() - moveStartTime <= 1500L)
                        cueStep += 3;
                    else
                        cueStep += 5;
                    for(int j = 1; j <= 15; j++)
                        if(balls[0].posX + (cueStep << 7) < balls[j].posX + 768 && balls[0].posX + (cueStep << 7) > balls[j].posX - 768 && balls[0].posY > balls[j].posY - 768 && balls[0].posY < balls[j].posY + 768)
                            pathBlocked = true;

                    if(!pathBlocked)
                    {
                        canMove = false;
                        if(balls[0].posX + (cueStep << 7) <= 6912)
                            balls[0].posX += cueStep << 7;
                        continue;
                    }
                    pathBlocked = false;
                } while(true);
                canMove = true;
                cueStep = baseStep;
            }
            if(cueUp)
            {
                do
                {
                    if(!canMove)
                        break;
                    if(now() - moveStartTime <= 1000L)
                        cueStep++;
                    else
                    if(now() - moveStartTime <= 1500L)
                        cueStep += 3;
                    else
                        cueStep += 5;
                    for(int k = 1; k <= 15; k++)
                        if(balls[0].posY - (cueStep << 7) > balls[k].posY - 768 && balls[0].posY - (cueStep << 7) < balls[k].posY + 768 && balls[0].posX - 768 < balls[k].posX && balls[0].posX + 768 > balls[k].posX)
                            pathBlocked = true;

                    if(!pathBlocked)
                    {
                        canMove = false;
                        // The upper limit depends on allowTopPocket; downward moves stop at 13824.
                        if(balls[0].posY - (cueStep << 7) >= (allowTopPocket ? 10624 : 384))
                            balls[0].posY -= cueStep << 7;
                        continue;
                    }
                    pathBlocked = false;
                } while(true);
                canMove = true;
                cueStep = baseStep;
            }
            if(cueDown)
            {
                do
                {
                    if(!canMove)
                        break;
                    if(now() - moveStartTime <= 1000L)
                        cueStep++;
                    else
                    if(now() - moveStartTime <= 1500L)
                        cueStep += 3;
                    else
                        cueStep += 5;
                    for(int l = 1; l <= 15; l++)
                        if(balls[0].posY + (cueStep << 7) > balls[l].posY - 768 && balls[0].posY + (cueStep << 7) < balls[l].posY + 768 && balls[0].posX - 768 < balls[l].posX && balls[0].posX + 768 > balls[l].posX)
                            pathBlocked = true;

                    if(!pathBlocked)
                    {
                        canMove = false;
                        if(balls[0].posY + (cueStep << 7) <= 13824)
                            balls[0].posY += cueStep << 7;
                        continue;
                    }
                    pathBlocked = false;
                } while(true);
                canMove = true;
                cueStep = baseStep;
            }
            break;

        case 10:
            // Computer shot: after a second it uses full power 118 - baseY, takes a position
            // snapshot and calls startShot; state -1 keeps this from running again.
            if(System.currentTimeMillis() - shotStartTime >= 1000L)
            {
                shotPower = 118 - baseY;
                for(int i1 = 0; i1 < 16; i1++)
                {
                    savedPositions[i1][0] = balls[i1].posX;
                    savedPositions[i1][1] = balls[i1].posY;
                }

                startShot();
                shotLaunched = true;
                gameState = -1;
            }
            break;
        }
    }

    /**
     * Runs the RulesAn judge method numbered like gameMode; values outside 0 to 16 do nothing.
     */
    public static void runGameRules()
    {
        switch(gameMode)
        {
        case 0:
            RulesAn.judgeMode0();
            break;

        case 1:
            RulesAn.judgeMode1();
            break;

        case 2:
            RulesAn.judgeMode2();
            break;

        case 3:
            RulesAn.judgeMode3();
            break;

        case 4:
            RulesAn.judgeMode4();
            break;

        case 5:
            RulesAn.judgeMode5();
            break;

        case 6:
            RulesAn.judgeMode6();
            break;

        case 7:
            RulesAn.judgeMode7();
            break;

        case 8:
            RulesAn.judgeMode8();
            break;

        case 9:
            RulesAn.judgeMode9();
            break;

        case 10:
            RulesAn.judgeMode10();
            break;

        case 11:
            RulesAn.judgeMode11();
            break;

        case 12:
            RulesAn.judgeMode12();
            break;

        case 13:
            RulesAn.judgeMode13();
            break;

        case 14:
            RulesAn.judgeMode14();
            break;

        case 15:
            RulesAn.judgeMode15();
            break;

        case 16:
            RulesAn.judgeMode16();
            break;
        }
    }

    /**
     * Moves the help text by one page, lineHeight * visibleLines, per request and clamps the
     * offset to 0 and textLayout[8]; with 11 px lines and 8 lines a page is 88. Both flags are
     * cleared so one key press moves one page.
     */
    protected final void scrollTextStep()
    {
        if(scrollUp && textLayout[7] > 0)
            textLayout[7] = (short)Math.max(0, textLayout[7] - lineHeight * visibleLines);
        if(scrollDown && textLayout[7] < textLayout[8] + lineHeight)
            textLayout[7] = (short)Math.min(textLayout[8], textLayout[7] + lineHeight * visibleLines);
        scrollUp = false;
        scrollDown = false;
    }

    /**
     * Draws the four 1 px edges of a frame around a panel block, each under its own clip: rows 45
     * px wide at j + 7 and j + 21, columns 13 px high at i + 4 and i + 50.
     */
    protected void drawSelectionBox(Graphics g, int i, int j)
    {
        g.setColor(16774912);
        g.setClip(i + 5, j + 7, 45, 1);
        g.fillRect(i + 5, j + 7, 45, 1);
        g.setClip(i + 4, j + 8, 1, 13);
        g.fillRect(i + 4, j + 8, 1, 13);
        g.setClip(i + 5, j + 21, 45, 1);
        g.fillRect(i + 5, j + 21, 45, 1);
        g.setClip(i + 50, j + 8, 1, 13);
        g.fillRect(i + 50, j + 8, 1, 13);
    }

    /**
     * Places the six about lines around the middle j of the body at -9/4, -5/4, -2/4, 1, 15/8 and
     * 11/4 line heights; each product is taken before dividing, so with i = 12 the first line sits
     * 27 px above j.
     */
    protected final void drawAbout(Graphics g)
    {
        drawMenuFrame(g, 2, 0);
        String s = strings[85];
        drawTitle(g, strings[93]);
        drawFooter(g, "", s);
        Font font = boldSmallFontD;
        int i = font.getHeight() + 1;
        int j = (titleBottom + footerTop - i) / 2;
        Utils.drawText(g, strings[aboutTextIds[0]], 64, j - i * 9 / 4, 3, clipRect, font, 0xffffff, 0);
        Utils.drawText(g, strings[aboutTextIds[1]], 64, j - i * 5 / 4, 3, clipRect, font, 0xffffff, 0);
        Utils.drawText(g, strings[aboutTextIds[2]], 64, j - i * 2 / 4, 3, clipRect, font, 0xffffff, 0);
        Utils.drawText(g, strings[aboutTextIds[3]], 64, j + i * 4 / 4, 3, clipRect, font, 0xffffff, 0);
        Utils.drawText(g, strings[aboutTextIds[4]], 64, j + i * 15 / 8, 3, clipRect, font, 0xffffff, 0);
        Utils.drawText(g, strings[aboutTextIds[5]], 64, j + i * 11 / 4, 3, clipRect, font, 0xffffff, 0);
    }

    /**
     * Draws the frame and the laid-out text s with Utils.drawTextBlock at the scroll offset held
     * in textLayout. The scroll flags are cleared here too, so a request is used at most once.
     */
    protected final void drawMessage(Graphics g, String s)
    {
        drawMenuFrame(g, 2, 0);
        String s1 = strings[85];
        String s2 = strings[87];
        drawTitle(g, strings[93]);
        // With helpFromGame the left label is strings[87]; its key, -6, returns to the game.
        if(helpFromGame)
            drawFooter(g, s2, s1);
        else
            drawFooter(g, "", s1);
        try
        {
            Utils.drawTextBlock(g, (textLayout[5] - textLayout[3] - textLayout[2]) / 2, 0, s, textLayout, 0xffffff, 0);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        scrollUp = false;
        scrollDown = false;
    }

    /**
     * Draws the name screen: the current name and a 7 by 5 grid of the 35 characters of
     * strings[100] in row order, with the selected cell in yellow and a "<" on the last cell. Move
     * requests change the selection with wrap-around before drawing. The whole screen is painted
     * only when redrawRequired is set; otherwise the previous cell is redrawn in white and the new
     * one in yellow.
     */
    protected final void drawNameInput(Graphics g)
    {
        if(scrollLeft)
        {
            prevCol = selCol;
            prevRow = selRow;
            if(selCol > 0)
                selCol--;
            else
                selCol = 6;
            scrollLeft = false;
        } else
        if(scrollRight)
        {
            prevCol = selCol;
            prevRow = selRow;
            if(selCol < 6)
                selCol++;
            else
                selCol = 0;
            scrollRight = false;
        } else
        if(scrollUp)
        {
            prevRow = selRow;
            prevCol = selCol;
            if(selRow > 0)
                selRow--;
            else
                selRow = 4;
            scrollUp = false;
        } else
        if(scrollDown)
        {
            prevRow = selRow;
            prevCol = selCol;
            if(selRow < 4)
                selRow++;
            else
                selRow = 0;
            scrollDown = false;
        }
        String s = strings[100];
        int i = (titleBottom - 1) + 25;
        if(redrawRequired)
        {
            drawMenuFrame(g, 2, 0);
            String s1 = strings[86];
            String s2 = strings[84];
            drawTitle(g, strings[98]);
            drawFooter(g, s1, s2);
            g.setClip(0, 0, 128, 128);
            g.setColor(0);
            g.fillRect(10, titleBottom + 2, 108, plainSmallFontC.getHeight());
            Utils.drawText(g, playerName, 64, titleBottom + 10, 3, clipRect, plainSmallFontC, 0xffffff, 2105408);
            int k = 0;
            for(int j = 0; j < 5; j++)
            {
                for(int k1 = 0; k1 < 7; k1++)
                {
                    String s3 = "" + s.charAt(k++);
                    g.setClip(0, 0, 128, 128);
                    // Columns sit at 8 + 112 * (col + 1) / 8: x 22 for column 0 and 106 for column
                    // 6.
                    int l = 8 + (112 * (k1 + 1)) / 8;
                    if(k1 == selCol && j == selRow)
                        Utils.drawText(g, s3, l, i, 3, clipRect, plainSmallFontC, 0xffff00, 0);
                    else
                        Utils.drawText(g, s3, l, i, 3, clipRect, plainSmallFontC, 0xffffff, 0);
                }

                i += boldSmallFontG.getHeight() + 3;
            }

            Utils.drawText(g, "<", 103, i - (boldSmallFontG.getHeight() + 3), 3, clipRect, plainSmallFontC, 0xffffff, 0);
            redrawRequired = false;
        } else
        {
            int l1 = i + (boldSmallFontG.getHeight() + 3) * prevRow;
            int i2 = 8 + (112 * (prevCol + 1)) / 8;
            Utils.drawText(g, "" + s.charAt(prevRow * 7 + prevCol), i2, l1, 3, clipRect, plainSmallFontC, 0xffffff, 0);
            int j2 = i + (boldSmallFontG.getHeight() + 3) * selRow;
            int k2 = 8 + (112 * (selCol + 1)) / 8;
            Utils.drawText(g, "" + s.charAt(selRow * 7 + selCol), k2, j2, 3, clipRect, plainSmallFontC, 0xffff00, 0);
            // The "<" is yellow only when the selection is column 6 of row 4, the cell at x 106.
            if(106 == 8 + (112 * (selCol + 1)) / 8 && i + (boldSmallFontG.getHeight() + 3) * 4 == i + (boldSmallFontG.getHeight() + 3) * selRow)
                Utils.drawText(g, "<", 103, i + (boldSmallFontG.getHeight() + 3) * 4, 3, clipRect, plainSmallFontC, 0xffff00, 0);
            else
                Utils.drawText(g, "<", 103, i + (boldSmallFontG.getHeight() + 3) * 4, 3, clipRect, plainSmallFontC, 0xffffff, 0);
        }
    }

    /**
     * Shows seven high score rows from highScoreOffset with a line under each. Half of menuArrows
     * appears above the list while the offset is above 0 and the other half below it while the
     * offset is under 3. A row without a name shows "-" as its score, and a negative rank shows
     * "-".
     */
    protected final void drawHighScores(Graphics g)
    {
        drawMenuFrame(g, 2, 0);
        String s = strings[85];
        drawTitle(g, strings[99]);
        drawFooter(g, "", s);
        int i = titleBottom + 10;
        Font font = plainSmallFontB;
        int j = font.getHeight() - 2;
        int l = menuArrows.getWidth();
        int j1 = menuArrows.getHeight() / 2;
        if(highScoreOffset > 0)
        {
            g.setClip(5, i - j1 - 2, l, j1);
            g.drawImage(menuArrows, 5, i - j1 - 2, 0);
        }
        if(highScoreOffset < 3)
        {
            // The clip starts j1 below where the image is drawn, so the lower half of menuArrows
            // shows here while the top arrow shows its upper half.
            g.setClip(5, 9 * j + j1 + 2 + 3, l, j1);
            g.drawImage(menuArrows, 5, 9 * j + 2 + 3, 0);
        }
        for(int i1 = 0; i1 < 7; i1++)
        {
            g.setClip(0, 0, 128, 128);
            g.setColor(6653970);
            g.drawLine(0, (i + j) - 1, 128, (i + j) - 1);
            boolean named = highNames[i1 + highScoreOffset] != null;
            String s1;
            if(highRanks[i1 + highScoreOffset] >= 0)
                s1 = "" + highRanks[i1 + highScoreOffset];
            else
                s1 = "-";
            Utils.drawText(g, s1, 8, i, 4, clipRect, font, 2945302, 0);
            Utils.drawText(g, highNames[i1 + highScoreOffset], 64, i, 1, clipRect, font, 0xffffff, 0);
            String s2;
            if(named)
                s2 = "" + highScores[i1 + highScoreOffset] / 100 + "." + Utils.padNumber(highScores[i1 + highScoreOffset] % 100, 2);
            else
                s2 = "-";
            Utils.drawText(g, s2, 120, i, 8, clipRect, font, 2945302, 0);
            i += j;
        }

    }

    /**
     * Applies pendingScreen: first the work the target needs, such as freeing one image set and
     * loading another, reading settings or laying out text, then the new screen and argument are
     * committed and pendingScreen becomes -1. -1 returns at once, and -3 ends the program without
     * committing.
     */
    protected final void changeScreen()
    {
        switch(pendingScreen)
        {
        case -3:
            M.exitRequested = true;
            M.instance.destroyApp(true);
            return;

        case -1:
            return;

        case 1:
            if(menuSoundPending)
            {
                hitSound.play();
                menuSoundPending = false;
            }
            hasTournament = Utils.recordStoreExists("TOURNAMENT");
            try
            {
                // Game images are dropped before the menu images are loaded, so the two sets are
                // not held together here.
                table = null;
                ballImage = null;
                ballMatrix = null;
                cueImage = null;
                cueBallImage = null;
                tableText = null;
                cursorImage = null;
                counterImage = null;
                numberImage = null;
                shadowImage = null;
                System.gc();
                // Loading is skipped only while both gameLogo and menuBottom are still set.
                if(gameLogo != null && menuBottom != null)
                    break;
                menuArrow = Image.createImage("/strelka_menu.png");
                menuArrows = Image.createImage("/menu_arrows.png");
                menuHeader = Image.createImage("/menu0.png");
                menuBadge = Image.createImage("/menu1.png");
                menuBand = Image.createImage("/menu2.png");
                menuBottom = Image.createImage("/menu3.png");
                boardTop = Image.createImage("/menu_board_1.png");
                boardBottom = Image.createImage("/menu_board_2.png");
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
            break;

        case 2:
            redraw = true;
            try
            {
                menuArrow = null;
                menuArrows = null;
                menuHeader = null;
                menuBadge = null;
                menuBand = null;
                menuBottom = null;
                boardTop = null;
                boardBottom = null;
                System.gc();
                // Game images are loaded only when table or cueBallImage is missing.
                if(table == null || cueBallImage == null)
                {
                    table = Image.createImage("/game_table.png");
                    tableText = Image.createImage("/game_gr_txt.png");
                    cursorImage = Image.createImage("/cursor.png");
                    counterImage = Image.createImage("/0_3.png");
                    numberImage = Image.createImage("/0_9_2.png");
                    ballImage = Image.createImage("/boll.png");
                    ballMatrix = Image.createImage("/balls_matrix.png");
                    cueImage = Image.createImage("/kiy.png");
                    cueBallImage = Image.createImage("/boll2.png");
                    shadowImage = Image.createImage("/shodou_boll.png");
                }
                // Cue rest position from image sizes: below the cue ball image drawn at y 34, and
                // centred in the panel right of the table. With a 14 px cue ball image baseY is 34
                // + 14 + 3 = 51.
                baseY = 34 + cueBallImage.getHeight() + 3;
                baseX = (table.getWidth() + (128 - table.getWidth()) / 2) - cueImage.getWidth() / 2;
                cueX = baseX;
                cueY = baseY;
                // Each entry through this case rebuilds the game and starts with placing the cue
                // ball.
                resetGame();
                redraw = true;
                gameState = 5;
                animStartTime = System.currentTimeMillis();
            }
            catch(IOException ioexception1)
            {
                ioexception1.printStackTrace();
            }
            break;

        case 4:
            // The first visit creates the store from default names plus the player's name with
            // score 0, which lands in slot 9.
            if(!Utils.recordStoreExists("HIGHSCORE"))
            {
                loadSettings();
                newPlayerName = playerName;
                currentScore = 0;
                for(int i = 0; i <= 8; i++)
                    highNames[i] = strings[101 + i];

                highNames[9] = "-";
                saveHighScore();
                break;
            }
            loadHighScores();
            break;

        case 8:
            loadSettings();
            break;

        case 9:
            loadSettings();
            // levelIndex is set to skillLevel itself, so the level list order must match levels 0-2.
            levelIndex = skillLevel;
            break;

        case 10:
            loadSettings();
            // Sound list order is on, then off.
            soundIndex = Snd.enabled ? 0 : 1;
            break;

        case 17:
            // From the game, the table images are freed and the menu images the message frame
            // needs are loaded.
            if(helpFromGame)
                try
                {
                    table = null;
                    ballImage = null;
                    ballMatrix = null;
                    cueImage = null;
                    cueBallImage = null;
                    tableText = null;
                    cursorImage = null;
                    counterImage = null;
                    numberImage = null;
                    System.gc();
                    if(gameLogo == null || menuBottom == null)
                    {
                        menuArrow = Image.createImage("/strelka_menu.png");
                        menuArrows = Image.createImage("/menu_arrows.png");
                        menuHeader = Image.createImage("/menu0.png");
                        menuBadge = Image.createImage("/menu1.png");
                        menuBand = Image.createImage("/menu2.png");
                        menuBottom = Image.createImage("/menu3.png");
                        boardTop = Image.createImage("/menu_board_1.png");
                        boardBottom = Image.createImage("/menu_board_2.png");
                    }
                }
                catch(IOException ioexception2)
                {
                    ioexception2.printStackTrace();
                }
            // Lays out the help text picked by pendingArg in a box under the title that is
            // visibleLines lines tall.
            textLayout = Utils.layoutText(strings[textIds[pendingArg]], plainSmallFontC, Utils.makeRect(15, titleBottom + 1, 116, titleBottom + 1 + lineHeight * visibleLines));
            System.gc();
            break;

        default:
            break;
        }
        screen = pendingScreen;
        screenArg = pendingArg;
        pendingScreen = -1;
        redrawRequired = true;
    }

    /**
     * Moves the selection and acts on fire or the left soft key. With a saved tournament, entry 0
     * restores it against the computer and the other entries match the plain list one place lower:
     * screens 11, 4, 5, 6 and 7, then exit.
     */
    protected void handleMainMenuKey(int i)
    {
        if(hasTournament)
            mainMenuIndex = moveIndex(i, mainMenuIndex, mainMenuAll);
        else
            mainMenuIndex = moveIndex(i, mainMenuIndex, mainMenuItems);
        // The non-short-circuit | tests both keys, and either one confirms.
        if(isKeyOf(i, 4) | isKeyOf(i, 5))
            if(hasTournament)
                switch(mainMenuIndex)
                {
                case 0:
                    loadTournament();
                    tournamentMode = true;
                    aiEnabled = true;
                    pendingScreen = 100;
                    break;

                case 1:
                    Snd.stop();
                    tournamentMode = false;
                    pendingScreen = 11;
                    break;

                case 2:
                    Snd.stop();
                    loadSettings();
                    pendingScreen = 4;
                    break;

                case 3:
                    Snd.stop();
                    pendingScreen = 5;
                    break;

                case 4:
                    Snd.stop();
                    pendingScreen = 6;
                    break;

                case 5:
                    Snd.stop();
                    pendingScreen = 7;
                    break;

                case 6:
                    M.exitRequested = true;
                    M.instance.destroyApp(true);
                    break;

                default:
                    break;
                }
            else
                switch(mainMenuIndex)
                {
                case 0:
                    Snd.stop();
                    tournamentMode = false;
                    pendingScreen = 11;
                    break;

                case 1:
                    Snd.stop();
                    loadSettings();
                    pendingScreen = 4;
                    break;

                case 2:
                    Snd.stop();
                    pendingScreen = 5;
                    break;

                case 3:
                    Snd.stop();
                    pendingScreen = 6;
                    break;

                case 4:
                    Snd.stop();
                    pendingScreen = 7;
                    break;

                case 5:
                    M.exitRequested = true;
                    M.instance.destroyApp(true);
                    break;

                default:
                    break;
                }
    }

    /**
     * Every key first clears aiEnabled, and entries 3 and 4 set it again. Entry 0 starts practice
     * in mode 16, 1 opens the quick game list, 2 to 4 the game type list, with 4 also starting a
     * tournament at round 0. The right soft key returns to the main menu.
     */
    protected void handleNewGameKey(int i)
    {
        aiEnabled = false;
        newGameIndex = moveIndex(i, newGameIndex, newGameItems);
        if(isKeyOf(i, 4) | isKeyOf(i, 5))
        {
            // menuBranch 0 makes the following menus start games. The help menu sets it to 1 so
            // they show help texts instead, and back returns to the menu of that branch.
            menuBranch = 0;
            tournamentMode = false;
            switch(newGameIndex)
            {
            case 0:
                practiceMode = true;
                gameMode = 16;
                pendingScreen = 100;
                break;

            case 1:
                pendingScreen = 13;
                break;

            case 2:
                pendingScreen = 14;
                break;

            case 3:
                aiEnabled = true;
                pendingScreen = 14;
                break;

            case 4:
                aiEnabled = true;
                tournamentMode = true;
                tournamentRound = 0;
                tournamentOver = false;
                pendingScreen = 14;
                break;

            default:
                break;
            }
        }
        if(i == -7)
            pendingScreen = 1;
    }

    /**
     * Entry 0 opens the list of modes 3 to 7 and entry 1 the list of modes 8 to 15; every key
     * clears practiceMode.
     */
    protected void handleGameTypeKey(int i)
    {
        gameTypeIndex = moveIndex(i, gameTypeIndex, gameTypeItems);
        practiceMode = false;
        if(isKeyOf(i, 4) | isKeyOf(i, 5))
            switch(gameTypeIndex)
            {
            case 0:
                pendingScreen = 15;
                break;

            case 1:
                pendingScreen = 16;
                break;

            default:
                break;
            }
        if(i == -7)
            pendingScreen = 1;
    }

    /**
     * In the game branch entry 0 starts mode 0 and entry 1 mode 2 through the intro screen; in the
     * help branch they open help texts 0 and 2. Back returns to the menu of the current branch.
     */
    protected void handleQuickGameKey(int i)
    {
        quickGameIndex = moveIndex(i, quickGameIndex, quickGameItems);
        practiceMode = false;
        if(isKeyOf(i, 4) | isKeyOf(i, 5))
            if(menuBranch == 0)
            {
                if(quickGameIndex == 0)
                    gameMode = 0;
                else
                    gameMode = 2;
                pendingScreen = 100;
            } else
            {
                if(quickGameIndex == 0)
                    pendingArg = 0;
                else
                    pendingArg = 2;
                pendingScreen = 17;
            }
        if(i == -7)
            if(menuBranch == 0)
                pendingScreen = 11;
            else
                pendingScreen = 6;
    }

    /**
     * Maps entries 0 to 4 to modes 3 to 7. A tournament saves round 0 at once, so the continue
     * entry exists from its first game.
     */
    protected void handlePyramidKey(int i)
    {
        pyramidIndex = moveIndex(i, pyramidIndex, pyramidItems);
        if(isKeyOf(i, 4) | isKeyOf(i, 5))
            if(menuBranch == 0)
            {
                gameMode = pyramidIndex + 3;
                if(tournamentMode)
                {
                    tournamentRound = 0;
                    saveTournament();
                }
                pendingScreen = 100;
            } else
            {
                pendingScreen = 17;
                pendingArg = pyramidIndex + 3;
            }
        if(i == -7)
            if(menuBranch == 0)
                pendingScreen = 11;
            else
                pendingScreen = 6;
    }

    /**
     * Maps entries 0 to 7 to modes 8 to 15; in the help branch the same numbers pick the help
     * text.
     */
    protected void handlePoolKey(int i)
    {
        poolIndex = moveIndex(i, poolIndex, poolItems);
        if(isKeyOf(i, 4) | isKeyOf(i, 5))
            if(menuBranch == 0)
            {
                gameMode = poolIndex + 3 + 5;
                if(tournamentMode)
                {
                    tournamentRound = 0;
                    saveTournament();
                }
                pendingScreen = 100;
            } else
            {
                pendingScreen = 17;
                pendingArg = poolIndex + 8;
            }
        if(i == -7)
            if(menuBranch == 0)
                pendingScreen = 11;
            else
                pendingScreen = 6;
    }

    /**
     * Entries open screens 8, 9 and 10; the right soft key goes back to the main menu.
     */
    protected void handleOptionsKey(int i)
    {
        optionsIndex = moveIndex(i, optionsIndex, optionsItems);
        if(isKeyOf(i, 4) | isKeyOf(i, 5))
            switch(optionsIndex)
            {
            case 0:
                pendingScreen = 8;
                break;

            case 1:
                pendingScreen = 9;
                break;

            case 2:
                pendingScreen = 10;
                break;

            default:
                break;
            }
        else
        if(isKeyOf(i, 6))
            pendingScreen = 1;
    }

    /**
     * Scrolls the level list; the right soft key goes back to options without saving.
     */
    protected void handleLevelKey(int i)
    {
        levelIndex = moveIndex(i, levelIndex, levelItems);
        // -6 is the left soft key. Saving stores the current list index as skillLevel.
        if(i == -6)
        {
            skillLevel = levelIndex;
            saveSettings();
        }
        if(i == -7)
            pendingScreen = 5;
    }

    /**
     * The left soft key, or key code 4, saves the choice, index 0 turning sound on and 1 off; the
     * right soft key returns to options.
     */
    protected void handleSoundKey(int i)
    {
        soundIndex = moveIndex(i, soundIndex, soundItems);
        if(i == -6 || i == 4)
        {
            Snd.enabled = soundIndex == 0;
            saveSettings();
        }
        if(i == -7)
            pendingScreen = 5;
    }

    /**
     * The right soft key saves the name, enters it in the high score table with currentScore and
     * returns to options. Arrows move the grid selection, fire appends the selected character up
     * to 5 characters, and key code -8 deletes the last one.
     */
    protected void handleNameKey(int i)
    {
        if(isKeyOf(i, 6))
        {
            saveSettings();
            loadHighScores();
            newPlayerName = playerName;
            saveHighScore();
            pendingScreen = 5;
        }
        if(isKeyOf(i, 0))
            scrollLeft = true;
        else
        if(isKeyOf(i, 1))
            scrollRight = true;
        else
        if(isKeyOf(i, 2))
            scrollUp = true;
        else
        if(isKeyOf(i, 3))
            scrollDown = true;
        else
        if(isKeyOf(i, 4) | isKeyOf(i, 5))
        {
            String s = strings[100];
            // Cells are numbered in row order, 7 per row: row 2, column 3 is 17.
            int j = selCol + selRow * 7;
            // the last cell of the character grid deletes a character
            if(j == 34)
            {
                if(playerName.length() > 0)
                {
                    redrawRequired = true;
                    playerName = playerName.substring(0, playerName.length() - 1);
                }
            } else
            if(playerName.length() < 5)
            {
                redrawRequired = true;
                playerName = playerName + s.charAt(j);
            }
        }
        if(i == -8 && playerName.length() > 0)
        {
            redrawRequired = true;
            playerName = playerName.substring(0, playerName.length() - 1);
        }
    }

    /**
     * The right soft key returns to the main menu; up or left and down or right move the visible
     * window by one entry.
     */
    protected void handleHighScoreKey(int i)
    {
        if(isKeyOf(i, 6))
            pendingScreen = 1;
        if(isKeyOf(i, 2) | isKeyOf(i, 0) && highScoreOffset > 0)
            highScoreOffset--;
        if(isKeyOf(i, 3) | isKeyOf(i, 1) && highScoreOffset < 3)
            highScoreOffset++;
    }

    /**
     * Switches the following lists to help mode. Entries 0 and 1 open help texts 17 and 16
     * directly; entries 2 to 4 open the quick game list and the two game type lists, whose entries
     * then open the text of that mode.
     */
    protected void handleHelpKey(int i)
    {
        helpIndex = moveIndex(i, helpIndex, helpItems);
        if(isKeyOf(i, 4) | isKeyOf(i, 5))
        {
            menuBranch = 1;
            if(helpIndex == 0)
                pendingArg = 17;
            else
                pendingArg = 16;
            switch(helpIndex)
            {
            case 0:
            case 1:
                pendingScreen = 17;
                break;

            case 2:
                pendingScreen = 13;
                break;

            case 3:
                pendingScreen = 15;
                break;

            case 4:
                pendingScreen = 16;
                break;

            default:
                break;
            }
        }
        if(i == -7)
            pendingScreen = 1;
    }

    /**
     * Arrows request page moves, and the right soft key goes back to the help menu. With
     * helpFromGame, the left soft key returns to the table directly: screen is set here and
     * skipUpdate makes the next paint skip changeScreen, so the game case there does not reset the
     * game in progress. Menu images are freed and missing table images reloaded first.
     */
    protected void handleMessageKey(int i)
    {
        if(isKeyOf(i, 2))
            scrollUp = true;
        if(isKeyOf(i, 3))
            scrollDown = true;
        if(i == -7)
        {
            pendingScreen = 6;
            helpFromGame = false;
        }
        if(i == -6 && helpFromGame)
        {
            // redraw makes a game in state 5 repaint the whole table once; the other states
            // repaint it anyway.
            redraw = true;
            screen = 2;
            try
            {
                menuArrow = null;
                menuArrows = null;
                menuHeader = null;
                menuBadge = null;
                menuBand = null;
                menuBottom = null;
                boardTop = null;
                boardBottom = null;
                System.gc();
                if(table == null || cueBallImage == null)
                {
                    table = Image.createImage("/game_table.png");
                    tableText = Image.createImage("/game_gr_txt.png");
                    cursorImage = Image.createImage("/cursor.png");
                    counterImage = Image.createImage("/0_3.png");
                    numberImage = Image.createImage("/0_9_2.png");
                    ballImage = Image.createImage("/boll.png");
                    ballMatrix = Image.createImage("/balls_matrix.png");
                    cueImage = Image.createImage("/kiy.png");
                    cueBallImage = Image.createImage("/boll2.png");
                }
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
            skipUpdate = true;
        }
    }

    /**
     * The right soft key returns to the main menu.
     */
    protected void handleAboutKey(int i)
    {
        if(i == -7)
            pendingScreen = 1;
    }

    protected void handleMessageRelease(int i)
    {
    }

    /**
     * Releasing up or left clears upperKeyReleased; releasing down or right clears
     * lowerKeyReleased.
     */
    protected void handleMainMenuRelease(int i)
    {
        if(!isKeyOf(i, 2) && !isKeyOf(i, 0))
        {
            if(isKeyOf(i, 3) || isKeyOf(i, 1))
                lowerKeyReleased = false;
        } else
        {
            upperKeyReleased = false;
        }
    }
}
