/*
 * Builds small layouts of balls, gives the cue ball a starting velocity and runs Update.simulate.
 * It then checks where each ball stopped, which pocket took it and what the cue ball first
 * touched. Replaying with Ball.update must reach the same end: each ball's history holds its path,
 * and update at a time reads the position from that history. The pocket sound is checked by
 * reading Snd's private fields through reflection.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The shot: Update's simulation, Ball's replay of it, and the shot cycle as a player and the
 * computer play it through C.
 */
public class ShotTest {

    // 16 balls, those not given off the table; xy holds x, y pairs from ball 0 on
    static Ball[] layout(int... xy) {
        Ball[] balls = new Ball[16];
        for (int i = 0; i < 16; i++) {
            // Balls not given in the layout are placed at 3648, 7000 and marked inactive, so they
            // take no part in the shot.
            balls[i] = new Ball(3648, 7000, 0, 0, i % 9);
            balls[i].active = 2 * i < xy.length;
            if (balls[i].active) {
                // The start is written to both the position and history[0], because shoot also
                // passes the velocity through history[0].
                balls[i].posX = balls[i].history[0].x = xy[2 * i];
                balls[i].posY = balls[i].history[0].y = xy[2 * i + 1];
            }
        }
        return balls;
    }

    static void shoot(Ball[] balls, int vx, int vy) {
        balls[0].history[0].vx = vx;
        balls[0].history[0].vy = vy;
        C.instance.fbRotation = 0;
        C.instance.lrRotation = 0;
        Update.simulate(balls);
    }

    static void assertInsideAndAtRest(Ball b) {
        // The bounds allow 16 units outside the cushions, 384 to 6912 across and 384 to 13824
        // along. The last history entry must be at rest at Update.totalTime.
        assertTrue(b.posX >= 384 - 16 && b.posX <= 6912 + 16);
        assertTrue(b.posY >= 384 - 16 && b.posY <= 13824 + 16);
        BallInfo last = b.history[b.historyCount];
        assertEquals(0, last.vx);
        assertEquals(0, last.vy);
        assertEquals(Update.totalTime, last.time);
    }

    static Object field(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void aimedBallDropsIntoThePocketAndTheReplayPlaysItsSound() throws Exception {
        Host.toMainMenu();
        Ball[] balls = layout(3600, 3600, 2000, 2000, 6000, 12000);
        // The cue ball at 3600, 3600 moves along the diagonal toward ball 1 at 2000, 2000, which
        // drops into pocket 0. Ball 2, away from that path, stays where it was.
        shoot(balls, -1200, -1200);
        assertEquals(0, Update.pocketedIn[1]);
        assertEquals(0, balls[1].pocket);
        assertTrue(balls[1].history[balls[1].historyCount].pocketed);
        assertEquals(1, balls[0].hitBall);
        assertEquals(-1, Update.pocketedIn[0]);
        assertInsideAndAtRest(balls[0]);
        assertInsideAndAtRest(balls[2]);
        assertEquals(6000, balls[2].posX);
        assertEquals(12000, balls[2].posY);

        // M's replay: the ball leaves the table with the pocket sound
        Snd.setEnabled(true);
        Snd.stop();
        // Steps of 40 ms, until totalTime or until ball 1 leaves the table.
        for (int t = 0; t <= Update.totalTime && balls[1].active; t += 40) {
            balls[1].update(t);
        }
        assertFalse(balls[1].active);
        // Snd's static playing field must hold the very Sound object of the pocket sound.
        assertSame(field(Snd.class, DATA.pocketSound, "sound"), field(Snd.class, null, "playing"));
    }

    @Test
    public void cueBallRecordsTheFirstBallItTouches() throws Exception {
        Host.toMainMenu();
        // Moving straight up from 3648, 11000, the cue ball meets ball 5 at 3648, 9000 before ball
        // 1 at 3660, 7000.
        Ball[] balls = layout(3648, 11000, 3660, 7000, 6000, 3000, 1000, 1500, 1000, 12000, 3648, 9000);
        shoot(balls, 0, -1500);
        assertEquals(5, balls[0].hitBall);
        // ball 5 passed the shot on to ball 1; the balls off its path stayed
        assertTrue(balls[1].collided);
        assertFalse(balls[3].collided);
    }

    @Test
    public void replayAtTotalTimeStandsWhereTheSimulationLeftEachBall() throws Exception {
        Host.toMainMenu();
        C.gameMode = 12;
        C.instance.setupRack(15, true);
        Ball[] balls = C.instance.balls;
        shoot(balls, 300, -1800);
        assertTrue(balls[0].hitBall > 0);
        int[][] end = new int[16][2];
        for (int i = 0; i < 16; i++) {
            // The simulation must fit each ball's path within its history array.
            assertTrue(balls[i].historyCount < balls[i].size_of_arr);
            end[i][0] = balls[i].posX;
            end[i][1] = balls[i].posY;
            if (balls[i].pocket == -1) {
                assertInsideAndAtRest(balls[i]);
            }
            // The position is zeroed, so update alone must restore it from history.
            balls[i].posX = 0;
            balls[i].posY = 0;
            balls[i].update((int) Update.totalTime);
        }
        for (int i = 0; i < 16; i++) {
            if (balls[i].active) {
                assertEquals(end[i][0], balls[i].posX);
                assertEquals(end[i][1], balls[i].posY);
            } else {
                // A ball left inactive after the replay must have been pocketed in the simulation.
                assertTrue(Update.pocketedIn[i] != -1);
            }
        }
    }
}
