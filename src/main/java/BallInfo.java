/**
 * One record of a ball's simulated shot: from time on (ms of simulated time) the ball moves from
 * (x, y) at (vx, vy) units per second, or has dropped into a pocket.
 */
public class BallInfo
{
    public int x, y, vx, vy, time;
    public boolean pocketed = false;
}
