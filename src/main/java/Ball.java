/*
 * Holds one pool ball's position and velocity in 1/128-pixel units, records timestamped snapshots
 * of them while a shot is computed, and later replays those snapshots to move and draw the ball.
 * Slot 0 of the history is the constructor's state, and recordHistory appends after it. update
 * finds the snapshot covering a given time and extrapolates linearly from it, so recording must
 * finish before replay starts.
 */
import javax.microedition.lcdui.Graphics;

public class Ball implements DATA
{
    // position and velocity, 128 position units per pixel
    public int posX, posY, velX, velY;

    /**
     * Capacity of history; recordHistory increments historyCount before writing, so historyCount
     * must stay below this.
     */
    public int size_of_arr = 50;

    public boolean active = true;
    public boolean striped = false;
    public boolean collided = false;
    public boolean historyFull = false;
    public boolean finished = false;

    /**
     * Striped-ball roll step, cycled 0 to 4 by update; draw uses rollFrame / 3, so steps 0-2 show
     * sprite row 0 and steps 3-4 show row 1.
     */
    public int rollFrame = 0;
    public int hitBall = -1;
    public boolean moved = false;
    // pocket the ball fell into, -1 if none
    public int pocket = -1;
    public int spriteIndex;

    /**
     * Index of the last written snapshot rather than a count of free slots; slot 0 always holds
     * the starting state.
     */
    public int historyCount = 0;
    public BallInfo[] history = new BallInfo[size_of_arr];

    public Ball(int x, int y, int xvel, int yvel, int num)
    {
        this.posX = x;
        this.posY = y;
        velX = xvel;
        velY = yvel;
        spriteIndex = num;

        for (int i = 0; i < size_of_arr; i++)
        {
            history[i] = new BallInfo();
        }

        history[0].x = posX;
        history[0].y = posY;
        history[0].vx = velX;
        history[0].vy = velY;
        history[0].time = 0;
    }

    public void drawShadow(Graphics g)
    {
        // The >> 7 turns position units into pixels. The 6 by 3 shadow cell sits 4 pixels below
        // the top of the ball's 6 by 6 cell.
        g.setClip((posX >> 7) - 3 + 8, (posY >> 7) - 3 + 3 + 4, 6, 3);
        g.drawImage(C.instance.shadowImage, (posX >> 7) - 3 + 8, (posY >> 7) - 3 + 3 + 4, 0);
    }

    public void drawShadow(int x, int y, Graphics g)
    {
        g.setClip((x >> 7) - 3 + 8, (y >> 7) - 3 + 3 + 4, 6, 3);
        g.drawImage(C.instance.shadowImage, (x >> 7) - 3 + 8, (y >> 7) - 3 + 3 + 4, 0);
    }
    
    public void draw(Graphics g)
    {
        if (!striped)
        {
            g.setClip((posX >> 7) - 3 + 8, (posY >> 7) - 3 + 3, 6, 6);
            // ballImage stacks 6-pixel sprites vertically, so shifting it up by spriteIndex * 6
            // puts this ball's sprite inside the clip.
            g.drawImage(C.instance.ballImage, (posX >> 7) - 3 + 8, (posY >> 7) - (spriteIndex * 6) - 3 + 3, 0);
        }
        else
        {
            g.setClip((posX >> 7) - 3 + 8, (posY >> 7) - 3 + 3, 6, 6);
            // ballMatrix is a grid: spriteIndex picks the 6-pixel column and rollFrame / 3 picks
            // the row.
            g.drawImage(C.instance.ballMatrix, (posX >> 7) - 3 - (spriteIndex * 6) + 8, (posY >> 7) - 3 - (rollFrame / 3 * 6) + 3, 0);
        }

    }

    public void draw(int x, int y, Graphics g)
    {
        if (!striped)
        {
            g.setClip((x >> 7) - 3 + 8, (y >> 7) - 3 + 3, 6, 6);
            g.drawImage(C.instance.ballImage, (x >> 7) - 3 + 8, (y >> 7) - (spriteIndex * 6) - 3 + 3, 0);
        }
        else
        {
            g.setClip((x >> 7) - 3 + 8, (y >> 7) - 3 + 3, 6, 6);
            g.drawImage(C.instance.ballMatrix, (x >> 7) - 3 - (spriteIndex * 6) + 8, (y >> 7) - 3 - (rollFrame / 3 * 6) + 3, 0);
        }

    }

    public void update(int time)
    {
        try
        {
            // find the recorded segment the given time falls into
            int segment;
            // The loop stops at the first record not earlier than time, or at historyCount. After
            // the decrement, segment is 0 to historyCount - 1, or 0 when only the start is recorded.
            for(segment = 1; time > history[segment].time && segment < historyCount; segment++){ }
            segment--;
            // A pocketed snapshot deactivates the ball, so updateBalls skips it afterwards and the
            // pocket sound is not repeated.
            if(history[segment].pocketed)
            {
                System.out.println("LOSE.....");
                active = false;
                Snd.playPocketSound();
            }
            else
            {
                // Velocity is per 1000 time units: a snapshot at x = 1000, vx = 2560, time 0 gives
                // 1000 + 2560 * 500 / 1000 = 2280 at time 500, pixel 17.
                int x = history[segment].x + ((history[segment].vx * (time - history[segment].time)) / 1000);
                int y = history[segment].y + ((history[segment].vy * (time - history[segment].time)) / 1000);
                // The roll frame advances only when the squared move is at least 128, about 11
                // position units.
                if(striped && (posX - x)*(posX - x) + (posY - y)*(posY - y) >= 128)
                {
                    if(rollFrame < 4)
                        rollFrame++;
                    else
                        rollFrame = 0;
                }
                posX = x;
                posY = y;
            }
        }
        catch(Exception unused)
        {
            System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        }
    }

    /**
     * A finished ball records nothing unless force is set. Only the unforced path updates
     * historyFull.
     */
    public void recordHistory(int time, boolean force){
        if(!force)
        {
            if(!finished)
            {
                historyCount++;
                history[historyCount].time = time;
                history[historyCount].x = posX;
                history[historyCount].y = posY;
                history[historyCount].vx = velX;
                history[historyCount].vy = velY;
                if(pocket >= 0)
                    history[historyCount].pocketed = true;
                else
                    history[historyCount].pocketed = false;
            }
            // Turns true from historyCount 44, six slots short of the 50.
            if(historyCount >= size_of_arr - 6)
                historyFull = true;
        }
        else
        {
            historyCount++;
            history[historyCount].time = time;
            history[historyCount].x = posX;
            history[historyCount].y = posY;
            history[historyCount].vx = velX;
            history[historyCount].vy = velY;
            if(pocket >= 0)
                history[historyCount].pocketed = true;
            else
                history[historyCount].pocketed = false;
        }
    }
}
