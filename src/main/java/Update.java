/**
 * The shot simulator. simulate() runs the shot ahead from every ball's history[0] and writes each
 * velocity change into the balls' histories, which Ball.update replays by time. Between records a
 * ball moves at the recorded velocity, computed as Ball.update computes it.
 */
public class Update implements DATA
{
    public static long totalTime = 0L;
    // pocket each ball dropped into during the last shot, -1 if none
    public static int[] pocketedIn = {
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
    };
    // Pocket centres 0-5: top-left, middle-left, bottom-left, top-right, middle-right,
    // bottom-right. A centre within 640 units (5 px) drops.
    public static final int[] pocketX = {
        384, 0, 384, 6912, 7296, 6912
    };
    public static final int[] pocketY = {
        384, 7104, 13824, 384, 7104, 13824
    };
    // ms of simulated time per step, and between two friction steps
    public static final int STEP = 8;
    public static final int FRICTION_STEP = 3000;
    public static final int FALL = 160;

    public static void simulate(Ball[] balls)
    {
        for(int i = 0; i < 16; i++)
        {
            pocketedIn[i] = -1;
            Ball b = balls[i];
            if(!b.active)
                continue;
            b.posX = b.history[0].x;
            b.posY = b.history[0].y;
            b.velX = b.history[0].vx;
            b.velY = b.history[0].vy;
            b.history[0].time = 0;
            b.history[0].pocketed = false;
            b.historyCount = 0;
            b.hitBall = -1;
            b.collided = false;
            b.moved = false;
            b.historyFull = false;
            b.finished = b.velX == 0 && b.velY == 0;
        }
        int spin = C.instance.fbRotation;
        int side = C.instance.lrRotation;
        int time = 0;
        // a dropped ball falls for FALL ms, so the replay passes its drop before the shot ends
        int falling = 0;
        for(boolean moving = true; moving;)
        {
            time += STEP;
            for(int i = 0; i < 16; i++)
                if(inPlay(balls[i]))
                {
                    Ball b = balls[i];
                    BallInfo h = b.history[b.historyCount];
                    b.posX = h.x + (h.vx * (time - h.time)) / 1000;
                    b.posY = h.y + (h.vy * (time - h.time)) / 1000;
                }

            for(int i = 0; i < 16; i++)
            {
                Ball b = balls[i];
                if(!inPlay(b) || b.velX == 0 && b.velY == 0)
                    continue;
                for(int p = 0; p < 6; p++)
                {
                    long dx = b.posX - pocketX[p];
                    long dy = b.posY - pocketY[p];
                    if(dx * dx + dy * dy < 640 * 640)
                    {
                        b.pocket = p;
                        pocketedIn[i] = p;
                        b.velX = 0;
                        b.velY = 0;
                        b.recordHistory(time, true);
                        b.finished = true;
                        falling = time + FALL;
                        break;
                    }
                }
                if(!inPlay(b))
                    continue;
                // Cushions reflect the ball; side spin bends the cue ball off its first one.
                boolean bounce = false;
                if(b.posX < 384 && b.velX < 0 || b.posX > 6912 && b.velX > 0)
                {
                    b.velX = -b.velX;
                    if(i == 0 && side != 0)
                    {
                        b.velY += side * Math.abs(b.velX) / 4;
                        side = 0;
                    }
                    bounce = true;
                }
                if(b.posY < 384 && b.velY < 0 || b.posY > 13824 && b.velY > 0)
                {
                    b.velY = -b.velY;
                    if(i == 0 && side != 0)
                    {
                        b.velX -= side * Math.abs(b.velY) / 4;
                        side = 0;
                    }
                    bounce = true;
                }
                if(bounce)
                    record(b, time);
            }

            // Ball contacts, equal masses: the velocity along the line of centres is exchanged.
            for(int i = 0; i < 16; i++)
                for(int j = i + 1; j < 16; j++)
                {
                    Ball a = balls[i];
                    Ball b = balls[j];
                    if(!inPlay(a) || !inPlay(b))
                        continue;
                    long dx = b.posX - a.posX;
                    long dy = b.posY - a.posY;
                    long d2 = dx * dx + dy * dy;
                    long dot = (long)(a.velX - b.velX) * dx + (long)(a.velY - b.velY) * dy;
                    if(d2 > 768 * 768 || dot <= 0)
                        continue;
                    int ex = (int)(dx * dot / d2);
                    int ey = (int)(dy * dot / d2);
                    a.velX -= ex;
                    a.velY -= ey;
                    b.velX += ex;
                    b.velY += ey;
                    // Follow (-1) or draw (+1) acts on the cue ball at its first contact.
                    if(i == 0 && a.hitBall == -1)
                    {
                        a.hitBall = j;
                        a.velX -= spin * ex / 2;
                        a.velY -= spin * ey / 2;
                    }
                    a.collided = true;
                    b.collided = true;
                    a.moved = true;
                    b.moved = true;
                    a.finished = false;
                    b.finished = false;
                    record(a, time);
                    record(b, time);
                }

            // Friction lowers every rolling ball's speed in steps; a slow ball stops.
            if(time % FRICTION_STEP == 0)
                for(int i = 0; i < 16; i++)
                {
                    Ball b = balls[i];
                    if(!inPlay(b) || b.velX == 0 && b.velY == 0)
                        continue;
                    long speed = Utils.sqrt((long)b.velX * b.velX + (long)b.velY * b.velY);
                    long slower = speed - speed / 8 - 40;
                    if(slower <= 0)
                    {
                        b.velX = 0;
                        b.velY = 0;
                    } else
                    {
                        b.velX = (int)(b.velX * slower / speed);
                        b.velY = (int)(b.velY * slower / speed);
                    }
                    record(b, time);
                }

            moving = time < falling;
            for(int i = 0; i < 16; i++)
                if(inPlay(balls[i]) && (balls[i].velX != 0 || balls[i].velY != 0))
                    moving = true;
        }
        totalTime = time;
        for(int i = 0; i < 16; i++)
            if(balls[i].active)
                balls[i].recordHistory(time, true);
    }

    // on the table, not dropped and with records left
    static boolean inPlay(Ball b)
    {
        return b.active && b.pocket < 0 && !b.historyFull;
    }

    // Records a velocity change. A ball at rest, or one out of records, stops where it is.
    static void record(Ball b, int time)
    {
        b.recordHistory(time, false);
        if(b.historyFull || b.velX == 0 && b.velY == 0)
        {
            if(b.velX != 0 || b.velY != 0)
            {
                b.velX = 0;
                b.velY = 0;
                b.recordHistory(time, true);
            }
            b.finished = true;
        }
    }
}
