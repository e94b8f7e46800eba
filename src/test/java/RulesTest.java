/*
 * Sets C's game fields by hand and calls C.runGameRules, with no physics or key input involved,
 * then checks the flags in RulesAn and the scores in C. The fixture lays 16 balls in a row and
 * clears the scores, dialogs and break state. shot then writes what a finished shot would leave:
 * the shooter, the cue ball's first contact, and each pocketed ball's pocket in both
 * Update.pocketedIn and the ball itself. Assertions within one test build on each other, because
 * scores and table state carry from one shot to the next.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of each family, judged by C.runGameRules from a shot result as Update and M leave it.
 */
public class RulesTest {

    Ball[] table;

    @Before
    public void freshTable() throws Exception {
        Host.toMainMenu();
        table = new Ball[16];
        for (int i = 0; i < 16; i++) {
            // The balls stand 400 apart on y = 7000, from x = 400 to 6400, with colours i % 9.
            table[i] = new Ball(400 + 400 * i, 7000, 0, 0, i % 9);
        }
        C.instance.balls = table;
        C.scoreA = 0;
        C.scoreB = 0;
        C.showWinDialog = false;
        C.showLoseDialog = false;
        C.showNotice = false;
        // -1 means no group is held yet. The eight-ball test expects the first pocket to set it.
        RulesAn.groupOwner = -1;
        RulesAn.breakShot = true;
        C.currentScore = 0;
    }

    // the shooter's cue ball first touched hit; pocketed holds ball, pocket pairs
    void shot(int mode, int shooter, int hit, int... pocketed) {
        C.gameMode = mode;
        C.currentPlayer = shooter;
        // Clears every slot, so pockets from an earlier shot in the same test are not counted
        // again.
        for (int i = 0; i < 16; i++) {
            Update.pocketedIn[i] = -1;
        }
        table[0].hitBall = hit;
        // The arguments come in pairs. For example, 3, 0, 5, 4 puts ball 3 in pocket 0 and ball 5
        // in pocket 4, and takes both off the table.
        for (int k = 0; k < pocketed.length; k += 2) {
            Update.pocketedIn[pocketed[k]] = pocketed[k + 1];
            table[pocketed[k]].pocket = pocketed[k + 1];
            table[pocketed[k]].active = false;
        }
        C.runGameRules();
    }

    void offTable(int from, int to) {
        for (int i = from; i <= to; i++) {
            table[i].active = false;
        }
    }

    @Test
    public void anyBallScoresKeepsTheTurnAndWinsAtTheTarget() {
        shot(1, 0, 3, 3, 0, 5, 4);
        assertFalse(RulesAn.foul);
        assertFalse(RulesAn.switchTurn);
        assertEquals(2, RulesAn.pocketedCount);
        assertEquals(2, C.scoreA);
        assertEquals(2, C.currentScore);
        // With no ball pocketed, the turn passes without a foul.
        shot(1, 0, 2);
        assertTrue(RulesAn.switchTurn);
        assertFalse(RulesAn.foul);
        // Player 1 pockets five balls and reaches 5. The dialog shown is the loss from player 0's
        // side, and currentScore keeps player 0's 2.
        shot(1, 1, 2, 2, 1, 6, 1, 7, 1, 8, 1, 9, 2);
        assertEquals(5, C.scoreB);
        assertTrue(C.showLoseDialog);
        assertEquals(2, C.currentScore);
        // a ball scores its number
        shot(12, 0, 10, 10, 5);
        assertEquals(12, C.scoreA);
    }

    @Test
    public void foulPassesTheTurnScoresNothingAndMayCostAPoint() {
        // Pocketing the cue ball, 0, is a foul. The cue ball is respotted, the turn passes, and
        // ball 4 scores nothing.
        shot(6, 0, 4, 4, 1, 0, 2);
        assertTrue(RulesAn.foul);
        assertTrue(RulesAn.respotCueBall);
        assertTrue(RulesAn.switchTurn);
        assertEquals(0, C.scoreA);
        // A hit of -1 means no ball was touched. That is a foul, but without a respot.
        shot(6, 0, -1);
        assertTrue(RulesAn.foul);
        assertFalse(RulesAn.respotCueBall);
        C.scoreB = 3;
        // In mode 14 a foul takes a point off: 3 becomes 2. In mode 5, the score of 0 stays 0.
        shot(14, 1, -1);
        assertEquals(2, C.scoreB);
        shot(5, 0, -1);
        assertEquals(0, C.scoreA);
    }

    @Test
    public void calledBallInTheCalledPocketScoresEverythingElseNothing() {
        C.savedBall = 4;
        C.savedPocket = 2;
        RulesAn.breakShot = false;
        // Ball 4 goes into the called pocket 2, so both pocketed balls count: 2.
        shot(3, 0, 4, 4, 2, 6, 5);
        assertEquals(2, C.scoreA);
        assertFalse(RulesAn.switchTurn);
        // An uncalled ball scores nothing. The turn passes, but this is not a foul.
        shot(3, 0, 1, 1, 2);
        assertEquals(2, C.scoreA);
        assertTrue(RulesAn.switchTurn);
        assertFalse(RulesAn.foul);
        // Moscow pyramid: any ball scores on the break
        RulesAn.breakShot = true;
        shot(4, 1, 5, 5, 0);
        assertEquals(1, C.scoreB);
        assertFalse(RulesAn.breakShot);
        // The break has been used, so ball 7, which was not called, no longer scores.
        shot(4, 1, 7, 7, 0);
        assertEquals(1, C.scoreB);
        // Call 61: the called ball scores its number and so do the others
        C.savedBall = 9;
        C.savedPocket = 3;
        // 9 plus 11 is added to the earlier 2, giving 22.
        shot(9, 0, 9, 9, 3, 11, 1);
        assertEquals(22, C.scoreA);
    }

    @Test
    public void lowestBallMustBeHitFirst() {
        // With ball 1 gone, the lowest ball on the table is 2, so hitting 3 first is a foul.
        offTable(1, 1);
        shot(13, 0, 3, 3, 0);
        assertTrue(RulesAn.foul);
        assertEquals(2, RulesAn.targetBall);
        assertEquals(0, C.scoreA);
        // The legal hit on 2 scores the numbers of both balls: 2 plus 5 is 7.
        shot(13, 0, 2, 2, 0, 5, 3);
        assertEquals(7, C.scoreA);
        // six-ball: the 6 pocketed legally wins
        offTable(7, 15);
        // Balls 4 and 6 are the only ones left. The expected score is the earlier 7, plus 2 for
        // the two balls, plus 100 for the win.
        shot(0, 0, 4, 4, 1, 6, 2);
        assertTrue(C.showWinDialog);
        assertEquals(7 + 2 + 100, C.currentScore);
    }

    @Test
    public void nineBallGivesBallInHandOnAFoulAndTheNineDecides() {
        offTable(10, 15);
        // Hitting 2 while 1 is lowest gives ball in hand, and pocketing 1 on the foul does not end
        // the game.
        shot(10, 0, 2, 1, 0);
        assertTrue(RulesAn.foul);
        assertTrue(RulesAn.respotCueBall);
        assertFalse(C.showWinDialog || C.showLoseDialog);
        // The 9 pocketed on a foul, since 2 is now lowest and 3 was hit, loses for player 0.
        shot(10, 0, 3, 9, 1);
        assertTrue(C.showLoseDialog);
        C.showLoseDialog = false;
        table[9].active = true;
        // This time the 9 falls on player 1's legal shot, and the result is again a loss shown
        // from player 0's side.
        shot(10, 1, 2, 9, 1);
        assertTrue(C.showLoseDialog);
        assertFalse(RulesAn.foul);
    }

    @Test
    public void eightBallGroupsAndTheCalledEight() throws Exception {
        // Player 1 takes the group of the first ball pocketed, 3, and keeps the turn.
        shot(11, 1, 2, 3, 0);
        assertEquals(1, RulesAn.groupOwner);
        assertEquals(1, RulesAn.pocketedCount);
        assertFalse(RulesAn.switchTurn);
        // player 0 holds 9-15: a low ball first is a foul
        shot(11, 0, 4, 12, 0);
        assertTrue(RulesAn.foul);
        assertEquals(0, C.scoreA);
        // player 1 clears 1-7 and must call the 8
        offTable(1, 6);
        shot(11, 1, 7, 7, 5);
        assertTrue(RulesAn.callPocket);
        assertTrue(C.showNotice);
        C.savedPocket = 2;
        // The 8 goes into pocket 4 instead of the called pocket 2, so player 0 wins.
        shot(11, 1, 8, 8, 4);
        assertTrue(C.showWinDialog);
        C.showWinDialog = false;
        // The 8 is put back on the table and out of its pocket before it is shot again.
        table[8].active = true;
        table[8].pocket = -1;
        shot(11, 1, 8, 8, 2);
        assertTrue(C.showLoseDialog);
        // a game left at the 8 asks for no pocket before the next game's break
        RulesAn.callPocket = true;
        GameTest.startGame(2, 1, 3);
        Host.press(Host.FIRE);
        assertEquals(1, C.instance.gameState);
        MenuTest.leaveGame();
    }

    @Test
    public void onePocketScoresForThePocketsOwner() {
        // Only ball 1 in pocket 3 counts, for player 1, and the turn passes. Ball 3 in pocket 0
        // then scores for player 0, who keeps the turn.
        shot(15, 0, 1, 1, 3, 2, 1);
        assertEquals(0, C.scoreA);
        assertEquals(1, C.scoreB);
        assertTrue(RulesAn.switchTurn);
        shot(15, 0, 3, 3, 0);
        assertEquals(1, C.scoreA);
        assertFalse(RulesAn.switchTurn);
    }

    @Test
    public void clearedTableWinsByTheHigherScore() {
        offTable(3, 15);
        C.scoreB = 4;
        // Pocketing 1 and 2 clears the table with player 0 at 2 against 4, so player 0 loses.
        shot(1, 0, 1, 1, 0, 2, 0);
        assertTrue(C.showLoseDialog);
        // practice: one player, no fouls, clearing the table wins
        C.showLoseDialog = false;
        table[1].active = true;
        // In practice mode, with player 1 shooting and no contact, pocketing the cue ball is still
        // not a foul. The cue ball is respotted and play returns to player 0.
        shot(16, 1, -1, 0, 2, 1, 4);
        assertFalse(RulesAn.foul);
        assertFalse(RulesAn.switchTurn);
        assertTrue(RulesAn.respotCueBall);
        assertEquals(0, C.currentPlayer);
        assertTrue(C.showWinDialog);
    }
}
