/*
 * Plays the table through key presses sent by Host and checks the game's static state after each
 * step. startGame walks from the main menu to the table for a chosen mode and game, and each test
 * then drives one part of the shot cycle and asserts on C's fields, gameState and RulesAn's
 * verdicts. The tests share one running game, so most end with MenuTest.leaveGame, which lets the
 * next test start again from the menu. The last one instead leaves through the right soft key once
 * its tournament is over.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The shot cycle on the table, as a player and the computer play it with the keys.
 */
public class GameTest {

    // New game, then the items given, down to the table with the cue ball in hand
    static void startGame(int mode, int sub, int game) throws Exception {
        Host.toMainMenu();
        Host.mainMenu(0, 11);
        // Modes 0 and 1 take short menu paths. Any other mode also picks a game type, and sub 0 or
        // any other value chooses between the pyramid list and the pool list.
        if (mode == 0) {
            Host.choose(() -> C.newGameIndex, 0, 2);
        } else if (mode == 1) {
            Host.choose(() -> C.newGameIndex, 1, 13);
            Host.choose(() -> C.quickGameIndex, game, 2);
        } else {
            Host.choose(() -> C.newGameIndex, mode, 14);
            Host.choose(() -> C.gameTypeIndex, sub, sub == 0 ? 15 : 16);
            Host.choose(sub == 0 ? () -> C.pyramidIndex : () -> C.poolIndex, game, 2);
        }
        // The table is ready once gameState reaches 5; the wait gives up after 2000.
        Host.waitState(5, 2000);
    }

    @Test
    public void shotPlayedWithTheKeysEndsInTheMessageAndTheNextTurn() throws Exception {
        startGame(1, 0, 0);
        // Quick game 0 must run game mode 0.
        assertEquals(0, C.gameMode);
        int x = C.instance.balls[0].posX;
        Host.hold(Host.RIGHT, 100);
        // In state 5 a held right key shifts the cue ball's x before fire places it.
        assertTrue(C.instance.balls[0].posX > x);
        Host.press(Host.FIRE);
        assertEquals(1, C.instance.gameState);
        // frames come at the canvas thread's pace, so a held key turns the aim steadily
        Host.hold(Host.LEFT, 200);
        assertTrue(C.instance.aimAngle < 0 && C.instance.aimAngle > -20);
        Host.press(Host.FIRE);
        // The spin state 2 comes only when skillLevel is above 0. Up sets fbRotation to -1, the
        // follow that Update applies to the cue ball at its first contact.
        if (C.skillLevel > 0) {
            assertEquals(2, C.instance.gameState);
            Host.press(Host.UP);
            assertEquals(-1, C.instance.fbRotation);
            Host.press(Host.DOWN);
            C.instance.keyPressed(Host.FIRE);
        }
        assertEquals(3, C.instance.gameState);
        int shooter = C.currentPlayer;
        Host.hold(Host.FIRE, 200);
        // Power must rise during the hold but stay below its top, 118 - baseY, which the computer
        // test expects a full shot to reach.
        assertTrue(C.instance.shotPower > 0 && C.instance.shotPower < 118 - C.instance.baseY);
        Host.waitState(0, 3000);
        Host.waitState(8, 20000);
        // The simulator wrote velocity changes into the cue ball's history, so the replay had more
        // than one record to play.
        assertTrue(C.instance.balls[0].historyCount > 1);
        Host.waitFor(() -> C.instance.gameState == 1 || C.instance.gameState == 5, 3000);
        // RulesAn.switchTurn names the next shooter: a foul, or a shot that scored nothing, passes
        // the turn.
        assertEquals(RulesAn.switchTurn ? 1 - shooter : shooter, C.currentPlayer);
        MenuTest.leaveGame();
    }

    @Test
    public void computerAimsAndShootsAfterOneSecond() throws Exception {
        startGame(3, 0, 0);
        // Setting player 1 hands the shot to the computer.
        C.currentPlayer = 1;
        Host.waitState(10, 2000);
        long aimed = System.currentTimeMillis();
        assertTrue(C.instance.aimX != 0 || C.instance.aimY != 0);
        Host.waitFor(() -> C.instance.gameState == -1 || C.instance.gameState == 0, 3000);
        // At least 900 after aiming checks the one-second delay, with slack for timing.
        assertTrue(System.currentTimeMillis() - aimed >= 900);
        assertEquals(118 - C.instance.baseY, C.instance.shotPower);
        Host.waitState(8, 20000);
        MenuTest.leaveGame();
        // one pocket with ball 1 down: no ball can be sunk at the break, so the computer takes a
        // ball still on the table
        startGame(3, 1, 7);
        assertEquals(15, C.gameMode);
        C.instance.balls[1].active = false;
        C.currentPlayer = 1;
        Host.waitState(10, 2000);
        // selectedBall must index a ball that is still active.
        assertTrue(C.instance.balls[C.selectedBall].active);
        MenuTest.leaveGame();
    }

    @Test
    public void practiceStarDrawsThePathsAndZeroShowsTheNumbers() throws Exception {
        startGame(0, 0, 0);
        Host.press(Host.FIRE);
        assertEquals(1, C.instance.gameState);
        int y = C.instance.balls[0].posY;
        Host.press(42);
        assertTrue(C.showTrajectory);
        assertTrue(C.instance.balls[0].historyCount > 0);
        // Star (key 42) shows the paths by simulating the shot without playing it. The cue ball
        // gets history records but keeps its place, and ball 1 stays on the table.
        assertEquals(y, C.instance.balls[0].posY);
        assertTrue(C.instance.balls[1].active);
        // Key 48 is '0'. The numbers show only while it is held.
        C.instance.keyPressed(48);
        Thread.sleep(100);
        assertTrue(C.showBallNumbers);
        C.instance.keyReleased(48);
        assertFalse(C.showBallNumbers);
        assertEquals(1, C.instance.gameState);
        MenuTest.leaveGame();
    }

    @Test
    public void starOpensTheRulesAndPauseResumes() throws Exception {
        startGame(1, 0, 1);
        Host.press(Host.FIRE);
        assertEquals(6, C.instance.gameState);
        Host.press(42);
        // In state 6, star opens screen 17 with argument 2. The left soft key returns to screen 2
        // with state 6 kept.
        Host.waitScreen(17);
        assertEquals(2, C.instance.screenArg);
        Host.press(Host.LEFT_SOFT);
        Host.waitScreen(2);
        assertEquals(6, C.instance.gameState);
        // The right soft key pauses into state 9, and fire resumes state 6.
        Host.press(Host.RIGHT_SOFT);
        assertEquals(9, C.instance.gameState);
        Host.press(Host.FIRE);
        assertEquals(6, C.instance.gameState);
        MenuTest.leaveGame();
    }

    @Test
    public void callStatesChooseThePocketAndTheBallThatScore() throws Exception {
        startGame(1, 0, 1);
        Host.press(Host.FIRE);
        assertEquals(6, C.instance.gameState);
        // From pocket 0, right then down reaches pocket 4, the middle-right pocket in Update's
        // numbering that pocketedIn uses.
        C.pocketIndex = 0;
        Host.press(Host.RIGHT);
        Host.press(Host.DOWN);
        assertEquals(4, C.pocketIndex);
        Host.press(Host.FIRE);
        assertEquals(7, C.instance.gameState);
        assertEquals(1, C.selectedBall);
        Host.press(Host.UP);
        Host.press(Host.FIRE);
        assertEquals(1, C.instance.gameState);
        assertEquals(4, C.savedPocket);
        int called = C.savedBall;
        assertTrue(called > 1);
        MenuTest.leaveGame();
        // the called ball in the called pocket scores
        for (int i = 0; i < 16; i++) {
            // Only the called ball drops, into the called pocket, after the cue ball hit it first,
            // so the call check in RulesAn.judge lets it score 1.
            Update.pocketedIn[i] = -1;
        }
        Update.pocketedIn[called] = 4;
        C.instance.balls[0].hitBall = called;
        C.scoreA = 0;
        C.currentPlayer = 0;
        C.runGameRules();
        assertEquals(1, C.scoreA);
    }

    @Test
    public void americanPyramidStrikesTheBallThePlayerPicks() throws Exception {
        startGame(2, 0, 4);
        // Mode 7 starts with skipBallSelect set, so the break strikes the cue ball straight away.
        assertTrue(RulesAn.skipBallSelect);
        Host.press(Host.FIRE);
        assertEquals(1, C.instance.gameState);
        // after the break the shooter picks the ball, the cue ball included
        RulesAn.skipBallSelect = false;
        // With the flag cleared, state 5 and fire lead into ball selection (state 7).
        C.instance.gameState = 5;
        Host.press(Host.FIRE);
        assertEquals(7, C.instance.gameState);
        Host.press(Host.UP);
        int picked = C.selectedBall;
        int x = C.instance.balls[picked].posX;
        int y = C.instance.balls[picked].posY;
        Host.press(Host.FIRE);
        assertEquals(1, C.instance.gameState);
        // The cue ball takes the picked ball's place.
        assertEquals(x, C.instance.balls[0].posX);
        assertEquals(y, C.instance.balls[0].posY);
        MenuTest.leaveGame();
    }

    @Test
    public void wonTournamentGameMovesToTheNextRoundAndTheLastWinsIt() throws Exception {
        startGame(4, 1, 0);
        // Tournament game 0 runs mode 8.
        assertEquals(8, C.gameMode);
        C.instance.gameState = 8;
        C.showWinDialog = true;
        // Fire on a win dialog in state 8 advances tournamentRound and takes the next opponent
        // from playerNames.
        Host.press(Host.FIRE);
        assertEquals(1, C.tournamentRound);
        assertEquals(C.instance.playerNames[1], C.player2Name);
        assertEquals(5, C.instance.gameState);
        // A saved round 8 makes the next win the last: the tournament ends and its record store is
        // deleted.
        C.tournamentRound = 8;
        C.saveTournament();
        C.instance.gameState = 8;
        C.showWinDialog = true;
        Host.press(Host.FIRE);
        assertTrue(C.tournamentOver);
        assertFalse(Utils.recordStoreExists("TOURNAMENT"));
        Host.press(Host.RIGHT_SOFT);
        Host.waitScreen(1);
    }
}
