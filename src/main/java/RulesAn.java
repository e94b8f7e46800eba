/**
 * The rules. After each replay C.runGameRules calls judgeModeN for the game mode; it reads what
 * the shot did from Update.pocketedIn and the cue ball's hitBall, and leaves its verdict here and
 * in C's scores and dialogs. C does the rest: messages, cue ball in hand, turns, re-spotting.
 */
public class RulesAn implements DATA
{
    public static int cueBallIndex = 0;
    public static boolean foul = false;
    public static boolean respotCueBall = false;
    public static boolean switchTurn = false;
    // balls scored by the last shot
    public static int pocketedCount = 0;
    // mode 11: the player holding balls 1-7, -1 while the table is open
    public static int groupOwner = -1;
    // the ball to hit first, -1 for any
    public static int targetBall = -1;
    public static boolean breakShot = true;
    // mode 7: the first shot strikes the cue ball, later ones a ball the shooter picks
    public static boolean skipBallSelect = false;
    // mode 11: the next shooter has cleared his group and calls the 8's pocket
    public static boolean callPocket = false;

    // no score wins these modes: the last ball decides, not a cleared table
    static final int NO_TARGET = Integer.MAX_VALUE;

    /**
     * The common foul: the cue ball pocketed, no ball touched or, with lowestFirst, another ball
     * than the lowest touched first. A pocketed cue ball comes back in hand. Returns the shooter.
     */
    static int judgeFoul(boolean lowestFirst)
    {
        targetBall = -1;
        if(lowestFirst)
            for(int i = 15; i >= 1; i--)
                if(C.instance.balls[i].active || Update.pocketedIn[i] != -1)
                    targetBall = i;
        respotCueBall = Update.pocketedIn[cueBallIndex] != -1;
        int hit = C.instance.balls[cueBallIndex].hitBall;
        foul = respotCueBall || hit == -1 || targetBall != -1 && hit != targetBall;
        return C.currentPlayer;
    }

    /**
     * The common rules. A foul scores nothing. With call only the called ball in the called pocket
     * lets the shot score. A ball scores 1, or its number with byNumber. With foulCost a foul costs
     * the fouler a point. target is the score that wins.
     */
    static void judge(int target, boolean lowestFirst, boolean call, boolean byNumber, boolean foulCost)
    {
        int shooter = judgeFoul(lowestFirst);
        boolean scores = !foul && (!call || C.savedBall > 0 && C.savedBall < 16 && Update.pocketedIn[C.savedBall] == C.savedPocket);
        pocketedCount = 0;
        int points = 0;
        for(int i = 1; i < 16; i++)
            if(scores && Update.pocketedIn[i] != -1)
            {
                pocketedCount++;
                points += byNumber ? i : 1;
            }
        score(shooter, points);
        if(foul && foulCost)
            score(shooter, -1);
        endShot(shooter, target);
    }

    // A shot that scores keeps the turn. Reaching target wins, and so may a cleared table.
    static void endShot(int shooter, int target)
    {
        switchTurn = foul || pocketedCount == 0;
        breakShot = false;
        if(C.scoreA >= target || C.scoreB >= target)
            win((shooter == 0 ? C.scoreA : C.scoreB) >= target ? shooter : 1 - shooter);
        else
        if(target != NO_TARGET)
            winIfCleared(shooter);
    }

    static void score(int player, int points)
    {
        if(player == 0)
        {
            C.scoreA = Math.max(0, C.scoreA + points);
            // each of player 0's points is a hundredth in the records
            if(points > 0)
                C.currentScore += points;
        } else
        {
            C.scoreB = Math.max(0, C.scoreB + points);
        }
    }

    static void win(int player)
    {
        if(player == 0)
        {
            C.showWinDialog = true;
            C.currentScore += 100;
        } else
        {
            C.showLoseDialog = true;
        }
        callPocket = false;
    }

    // With no object ball left the higher score wins; a tie goes to the shooter.
    static void winIfCleared(int shooter)
    {
        if(tableCleared())
            win(C.scoreA == C.scoreB ? shooter : C.scoreA > C.scoreB ? 0 : 1);
    }

    // no object ball on the table, nor one to be put back
    static boolean tableCleared()
    {
        for(int i = 1; i < 16; i++)
            if(C.instance.balls[i].active || switchTurn && Update.pocketedIn[i] != -1 && C.gameMode != 7 && C.gameMode != 10 && C.gameMode != 11)
                return false;
        return true;
    }

    // Six-ball: lowest ball first, the 6 pocketed legally wins.
    public static void judgeMode0()
    {
        judge(NO_TARGET, true, false, false, false);
        if(!foul && Update.pocketedIn[6] != -1)
            win(C.currentPlayer);
    }

    // Open fifteen: any ball, first to 5.
    public static void judgeMode1()
    {
        judge(5, false, false, false, false);
    }

    // Call shot: first to 5.
    public static void judgeMode2()
    {
        judge(5, false, true, false, false);
    }

    // Classic pyramid: call, first to 8.
    public static void judgeMode3()
    {
        judge(8, false, true, false, false);
    }

    // Moscow pyramid: the break needs no call.
    public static void judgeMode4()
    {
        judge(8, false, !breakShot, false, false);
    }

    // Nevsky pyramid: a foul costs a point.
    public static void judgeMode5()
    {
        judge(8, false, true, false, true);
    }

    // Free pyramid: any ball, first to 8.
    public static void judgeMode6()
    {
        judge(8, false, false, false, false);
    }

    // American pyramid: after the break the shooter picks the ball to strike.
    public static void judgeMode7()
    {
        judge(8, false, false, false, false);
        skipBallSelect = false;
    }

    // Straight pool: call, first to 8.
    public static void judgeMode8()
    {
        judge(8, false, true, false, false);
    }

    // Call 61: call, a ball scores its number.
    public static void judgeMode9()
    {
        judge(61, false, true, true, false);
    }

    // Nine-ball: lowest ball first, every foul gives ball in hand, the 9 wins or, on a foul, loses.
    public static void judgeMode10()
    {
        judge(NO_TARGET, true, false, false, false);
        respotCueBall = foul;
        if(Update.pocketedIn[9] != -1)
            win(foul ? 1 - C.currentPlayer : C.currentPlayer);
    }

    // Eight-ball: groups, the 8 last into the called pocket.
    public static void judgeMode11()
    {
        boolean cleared = groupOwner != -1 && groupCleared(C.currentPlayer, false);
        int shooter = judgeFoul(false);
        int hit = C.instance.balls[cueBallIndex].hitBall;
        // the own group first, the 8 once it is cleared
        if(cleared)
            foul |= hit != 8;
        else
        if(groupOwner != -1 && hit != -1)
            foul |= hit == 8 || (hit < 8) != (groupOwner == shooter);
        // the first legal ball, not the 8, gives the shooter its group
        for(int i = 1; i < 16 && !foul && groupOwner == -1; i++)
            if(i != 8 && Update.pocketedIn[i] != -1)
                groupOwner = i < 8 ? shooter : 1 - shooter;
        pocketedCount = 0;
        for(int i = 1; i < 16; i++)
            if(!foul && i != 8 && Update.pocketedIn[i] != -1 && groupOwner != -1 && (i < 8) == (groupOwner == shooter))
                pocketedCount++;
        score(shooter, pocketedCount);
        switchTurn = foul || pocketedCount == 0;
        breakShot = false;
        int next = switchTurn ? 1 - shooter : shooter;
        callPocket = groupOwner != -1 && groupCleared(next, true);
        C.showNotice = callPocket;
        if(Update.pocketedIn[8] != -1)
            win(!foul && cleared && Update.pocketedIn[8] == C.savedPocket ? shooter : 1 - shooter);
    }

    // Whether the player's group is off the table: before the last shot, or with it.
    static boolean groupCleared(int player, boolean withShot)
    {
        int first = groupOwner == player ? 1 : 9;
        for(int i = first; i < first + 7; i++)
            if(C.instance.balls[i].active || !withShot && Update.pocketedIn[i] != -1)
                return false;
        return true;
    }

    // Fifteen-ball: any ball, a ball scores its number.
    public static void judgeMode12()
    {
        judge(61, false, false, true, false);
    }

    // Rotation: lowest ball first, a ball scores its number.
    public static void judgeMode13()
    {
        judge(61, true, false, true, false);
    }

    // Basic pool: any ball, a foul costs a point.
    public static void judgeMode14()
    {
        judge(8, false, false, false, true);
    }

    // One pocket: player 0 owns pocket 0 and player 1 pocket 3; the others score for nobody.
    public static void judgeMode15()
    {
        int shooter = judgeFoul(false);
        int[] own = new int[2];
        for(int i = 1; i < 16; i++)
            if(!foul && (Update.pocketedIn[i] == 0 || Update.pocketedIn[i] == 3))
                own[Update.pocketedIn[i] / 3]++;
        score(0, own[0]);
        score(1, own[1]);
        pocketedCount = own[shooter];
        endShot(shooter, 8);
    }

    // Practice: one player, no fouls, no passing; clearing the table wins.
    public static void judgeMode16()
    {
        C.currentPlayer = 0;
        judgeFoul(false);
        foul = false;
        switchTurn = false;
        breakShot = false;
        pocketedCount = 0;
        for(int i = 1; i < 16; i++)
            if(Update.pocketedIn[i] != -1)
                pocketedCount++;
        score(0, pocketedCount);
        if(tableCleared())
            win(0);
    }
}
