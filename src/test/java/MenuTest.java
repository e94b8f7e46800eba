/*
 * Each test drives the one MIDlet that Host keeps for the whole JVM: it presses keys through the
 * host's event queue, waits until C reports the expected screen number, then checks C's static and
 * instance fields. Every test starts from Host.toMainMenu, which forces pendingScreen to 1, so no
 * test depends on which screen the last one left. Stored state does carry over. The tournament
 * record is deleted at the end of b. c rebuilds the records store that d writes a name into. d
 * saves its settings again after checking them.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Every menu screen as a player reaches it with the keys. The methods run in name order: the
 * records table is seeded before a name is saved, and Exit comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @Test
    public void a_startShowsSplashLogoAndMainMenu() throws Exception {
        Host.start();
        // Host.start polls every 5 ms and appends each screen value it has not seen yet. The list
        // is therefore the distinct screens in first-seen order, ending at the main menu, 1.
        assertEquals("[0, -2, 1]", Host.startScreens.toString());
        // The records test later reads strings[101] to strings[109], so the table must hold at
        // least 110 entries.
        assertEquals(111, C.strings.length);
        assertEquals(4, C.extraStrings.length);
        assertNotNull(C.instance.menuHeader);
    }

    @Test
    public void b_newGameStartsEveryKindOfGame() throws Exception {
        Host.toMainMenu();
        // Item 0 of the main menu opens screen 11. Each later block in this test takes a different
        // path from it to the game screen, 2.
        Host.mainMenu(0, 11);
        Host.choose(() -> C.newGameIndex, 0, 2);
        assertEquals(16, C.gameMode);
        assertTrue(C.practiceMode);
        assertEquals(5, C.instance.gameState);
        leaveGame();

        Host.mainMenu(0, 11);
        // Item 1 passes through screen 13, where quickGameIndex picks the game.
        Host.choose(() -> C.newGameIndex, 1, 13);
        Host.choose(() -> C.quickGameIndex, 1, 2);
        assertEquals(2, C.gameMode);
        assertFalse(C.aiEnabled);
        leaveGame();

        Host.mainMenu(0, 11);
        // Items 2, 3 and 4 all lead to screen 14. There gameTypeIndex 0 opens the list on screen
        // 15, and 1 opens the list on screen 16.
        Host.choose(() -> C.newGameIndex, 2, 14);
        Host.choose(() -> C.gameTypeIndex, 0, 15);
        Host.choose(() -> C.pyramidIndex, 4, 2);
        assertEquals(7, C.gameMode);
        assertEquals(7, C.rackSize);
        leaveGame();

        Host.mainMenu(0, 11);
        Host.choose(() -> C.newGameIndex, 3, 14);
        Host.choose(() -> C.gameTypeIndex, 1, 16);
        Host.choose(() -> C.poolIndex, 3, 2);
        assertEquals(11, C.gameMode);
        assertTrue(C.aiEnabled);
        assertFalse(C.tournamentMode);
        leaveGame();

        // Same path as the block above, but item 4 with pool item 2 starts a tournament at round 0
        // instead of a single game against the computer.
        Host.mainMenu(0, 11);
        Host.choose(() -> C.newGameIndex, 4, 14);
        Host.choose(() -> C.gameTypeIndex, 1, 16);
        Host.choose(() -> C.poolIndex, 2, 2);
        assertEquals(10, C.gameMode);
        assertTrue(C.tournamentMode);
        assertEquals(0, C.tournamentRound);
        assertEquals(C.instance.playerNames[0], C.player2Name);
        leaveGame();
        // the saved tournament adds Continue, which resumes it
        assertTrue(C.hasTournament);
        // gameMode is cleared first, so the 10 asserted next must come from resuming the saved
        // tournament.
        C.gameMode = 0;
        // Uses the raw mainMenuIndex, because while hasTournament holds, Continue is item 0 and
        // Host.mainMenu would skip it.
        Host.choose(() -> C.mainMenuIndex, 0, 2);
        assertEquals(10, C.gameMode);
        assertTrue(C.tournamentMode);
        leaveGame();
        // Removes the saved tournament so that it does not follow into later tests.
        Utils.deleteRecordStore("TOURNAMENT");
    }

    // the right soft key pauses, and from the pause goes to the menu
    static void leaveGame() throws Exception {
        Host.press(Host.RIGHT_SOFT);
        // The first press puts the game in state 9 and leaves the screen unchanged. The second
        // press returns to screen 1.
        assertEquals(9, C.instance.gameState);
        Host.press(Host.RIGHT_SOFT);
        Host.waitScreen(1);
    }

    @Test
    public void c_recordsAreSeededAndScroll() throws Exception {
        Host.toMainMenu();
        // The store is deleted before the records screen opens. The screen must then create it
        // again and fill the first nine names from strings[101] on.
        Utils.deleteRecordStore("HIGHSCORE");
        Host.mainMenu(1, 4);
        assertTrue(Utils.recordStoreExists("HIGHSCORE"));
        for (int i = 0; i < 9; i++) {
            assertEquals(C.strings[101 + i], C.instance.highNames[i]);
        }
        for (int i = 0; i < 5; i++) {
            Host.press(Host.DOWN);
        }
        // Five presses leave the offset at 3, not 5, so scrolling stops at a bound. One UP then
        // takes it back to 2.
        assertEquals(3, C.highScoreOffset);
        Host.press(Host.UP);
        assertEquals(2, C.highScoreOffset);
        Host.press(Host.RIGHT_SOFT);
        Host.waitScreen(1);
    }

    @Test
    public void d_optionsAreSavedInRecordStores() throws Exception {
        Host.toMainMenu();
        Host.mainMenu(2, 5);
        Host.choose(() -> C.optionsIndex, 0, 8);
        // Each press of key code -8 must shorten the name, or this loop never ends.
        while (C.playerName.length() > 0) {
            Host.press(-8);
        }
        // A at row 0, column 0, then B to its right, up to the 5-character cap
        C.selCol = 0;
        C.selRow = 0;
        Host.press(Host.FIRE);
        Host.press(Host.RIGHT);
        // Five FIREs on B add only four letters: "ABBBB" has five characters, so the fifth press
        // falls on the cap.
        for (int i = 0; i < 5; i++) {
            Host.press(Host.FIRE);
        }
        assertEquals("ABBBB", C.playerName);
        // the last cell deletes
        Host.press(Host.UP);
        Host.press(Host.LEFT);
        Host.press(Host.LEFT);
        // The cursor wraps. UP from row 0 lands on row 4, and LEFT twice from column 1 goes 1 to 0
        // to 6.
        assertEquals(4, C.selRow);
        assertEquals(6, C.selCol);
        Host.press(Host.FIRE);
        assertEquals("ABBB", C.playerName);
        Host.press(Host.RIGHT_SOFT);
        Host.waitScreen(5);
        // the score of the games won so far stands in the records under the saved name
        boolean recorded = false;
        // Searches the first ten slots, because the saved name may sit at any rank.
        for (int i = 0; i < 10; i++) {
            recorded |= "ABBB".equals(C.instance.highNames[i]) && C.highScores[i] == C.currentScore;
        }
        assertTrue(recorded);

        Host.choose(() -> C.optionsIndex, 1, 9);
        // The next level modulo 3 always differs from the current one, for example 2 becomes 0. So
        // a saved value cannot pass by chance.
        int level = (C.skillLevel + 1) % 3;
        while (C.levelIndex != level) {
            Host.press(Host.DOWN);
        }
        Host.press(Host.LEFT_SOFT);
        Host.press(Host.RIGHT_SOFT);
        Host.waitScreen(5);

        Host.choose(() -> C.optionsIndex, 2, 10);
        // One DOWN and then LEFT_SOFT must flip the sound flag, whichever value it had before.
        boolean sound = !Snd.enabled;
        Host.press(Host.DOWN);
        Host.press(Host.LEFT_SOFT);
        assertEquals(sound, Snd.enabled);
        Host.press(Host.RIGHT_SOFT);
        Host.waitScreen(5);

        // a restart reads them back from the record store
        C.playerName = "";
        // Each field is set away from its saved value, so loadSettings has to overwrite all three.
        C.skillLevel = -1;
        Snd.setEnabled(!sound);
        C.instance.loadSettings();
        assertEquals("ABBB", C.playerName);
        assertEquals(level, C.skillLevel);
        assertEquals(sound, Snd.enabled);
        // Sound is left on and saved again, which is the state the following tests start from.
        Snd.setEnabled(true);
        C.instance.saveSettings();
    }

    @Test
    public void e_helpShowsEveryTextAndPages() throws Exception {
        Host.toMainMenu();
        Host.mainMenu(3, 6);
        Host.choose(() -> C.helpIndex, 0, 17);
        // The first help item shows text 17, and DOWN and UP move textLayout[7] off 0 and back.
        assertEquals(17, C.instance.screenArg);
        Host.press(Host.DOWN);
        assertTrue(C.instance.textLayout[7] > 0);
        Host.press(Host.UP);
        assertEquals(0, C.instance.textLayout[7]);
        Host.press(Host.RIGHT_SOFT);
        Host.waitScreen(6);
        Host.choose(() -> C.helpIndex, 1, 17);
        assertEquals(16, C.instance.screenArg);
        Host.press(Host.RIGHT_SOFT);
        Host.waitScreen(6);
        for (int mode = 0; mode < 16; mode++) {
            if (mode == 1) {
                continue;
            }
            // Mode 1 is skipped. Modes 0 and 2 map to help item 2 and quick-game items 0 and 1.
            // Modes 3 to 7 map to help item 3 and pyramid items 0 to 4. Modes 8 to 15 map to help
            // item 4 and pool items 0 to 7. For example, mode 10 gives pool item 2, the same item
            // that started mode 10 in b.
            int item = mode < 3 ? mode / 2 : mode < 8 ? mode - 3 : mode - 8;
            Host.choose(() -> C.helpIndex, mode < 3 ? 2 : mode < 8 ? 3 : 4, mode < 3 ? 13 : mode < 8 ? 15 : 16);
            Host.choose(mode < 3 ? () -> C.quickGameIndex : mode < 8 ? () -> C.pyramidIndex : () -> C.poolIndex, item, 17);
            assertEquals(mode, C.instance.screenArg);
            assertTrue(C.instance.textLayout[9] > 0);
            Host.press(Host.RIGHT_SOFT);
            Host.waitScreen(6);
        }
    }

    @Test
    public void f_aboutShowsAndGoesBack() throws Exception {
        Host.toMainMenu();
        Host.mainMenu(4, 7);
        Host.press(Host.RIGHT_SOFT);
        Host.waitScreen(1);
    }

    @Test
    public void z_exitClosesTheMidlet() throws Exception {
        Host.toMainMenu();
        // Item 5 leaves the screen at 1, so the test waits on M.exitRequested instead of a screen
        // change.
        Host.mainMenu(5, 1);
        Host.waitFor(() -> M.exitRequested, 2000);
    }
}
