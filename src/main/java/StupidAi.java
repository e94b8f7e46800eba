/**
 * Chooses a target ball and pocket for the computer player and turns them into a shot vector. A
 * pocket passes when no active ball lies near the cue-to-target or target-to-pocket lines and the
 * cut angle is small enough. The choice is kept in the static cur_ball, optPx, optPz and
 * optPocketNum fields. calcShotDirection then writes shotdx and shotdz from it.
 */
public class StupidAi implements DATA {

    public static long shotdx;
    public static long shotdz;
    /**
     * Set from C.skillLevel on each fakeStupidAi call; nothing here reads it.
     */
    public static boolean stupid = false;

    /**
     * Aims cue ball 0 so that it drives ball i toward (posx, posz). The result is a vector of
     * length 10 * C.rackSize in shotdx, shotdz.
     */
    public static void calcShotDirection(long posx, long posz,
            Ball balls[], int i) {
        long disx, disz, dis;

        disx = posx - balls[i].posX;
        disz = posz - balls[i].posY;
        // Distance from the target ball to the pocket; if it is zero, the divisions below throw
        // and control moves to the fallback.
        dis = Utils.sqrt(disx * disx + disz * disz);
        try {
            // aim at a point behind the target ball, on the side away from the pocket
            long newdisx = (balls[i].posX * dis - disx * 768 - balls[0].posX * dis) / dis;
            long newdisz = (balls[i].posY * dis - disz * 768 - balls[0].posY * dis) / dis;

            dis = Utils.sqrt(newdisx * newdisx + newdisz * newdisz);

            shotdx = 10 * newdisx * C.rackSize / dis;
            shotdz = 10 * newdisz * C.rackSize / dis;

        } catch (Exception er) {
            System.out.println("Error in calculate_direction");
            shotdx = balls[0].posX - balls[i].posX;
            shotdz = balls[0].posY - balls[i].posY;
            dis = Utils.sqrt(shotdx * shotdx + shotdz * shotdz);

            try {
                shotdx = -(shotdx * 10 * C.rackSize / dis);
                shotdz = -(shotdz * 10 * C.rackSize / dis);
            } catch (Exception ex) {
                System.out.println("Fuck ! Error in calculate_direction");
                shotdx = -Utils.projectAngle(1570796L, 10 * C.rackSize);
                shotdz = Utils.projectAngle(3141592L, 10 * C.rackSize);
            }
        }
    }

    public static boolean potIsVisible(Ball[] balls, int i,
            long tx, long tz) {
        long xdist, zdist, cbxhc, hcxb;
        xdist = tx - balls[i].posX;
        zdist = tz - balls[i].posY;
        cbxhc = balls[0].posX - balls[i].posX;
        hcxb = balls[0].posY - balls[i].posY;
        if (xdist * cbxhc + zdist * hcxb < 0) {
            // Squaring keeps this in integers: 4 * dot² >= |a|² |b|² with a negative dot means the
            // cosine is at most -1/2. The cue and pocket directions are then at least 120 degrees
            // apart, a cut of at most 60 degrees.
            return 4 * (xdist * cbxhc + zdist * hcxb) * (xdist * cbxhc + zdist * hcxb) >= (xdist * xdist + zdist * zdist) * (cbxhc * cbxhc + hcxb * hcxb);
        }
        return false;
    }

    private static boolean pocketIsOccluded(Ball[] balls, int ball,
            long px, long pz, int ignored) {

        boolean isOccluded = false;
        // a * x + b * y + c = 0 is the line through the ball and (px, pz), and (b, -a) points from
        // the ball toward (px, pz).
        long a = balls[ball].posY - pz;
        long b = px - balls[ball].posX;
        long c = balls[ball].posX * pz - px * balls[ball].posY;
        boolean noIntersection;

        long bxc = b;
        long axc = -a;

        for (int i = 0; i < 16; i++) {
            if ((balls[i].active) && (i != ignored)) {
                long Bx = balls[i].posX - balls[ball].posX;
                long By = balls[i].posY - balls[ball].posY;

                long Cx = balls[i].posX - px;
                long Cy = balls[i].posY - pz;

                long BxC = bxc * Bx + axc * By;
                long BxC2 = bxc * Cx + axc * Cy;

                // Positive BxC and negative BxC2 place ball i between the two ends along the line.
                // The moving ball itself gives BxC 0, so it drops out without a special case.
                if ((BxC > 0) && (BxC2 < 0)) {
                    // Blocking means a squared distance from the line below 36864 * 16, which is
                    // 768 squared.
                    noIntersection = ((a * balls[i].posX + b * balls[i].posY + c) * (a * balls[i].posX + b * balls[i].posY + c)) >= 36864 * 16 * (a * a + b * b);
                    if (!noIntersection) {
                        isOccluded = true;
                    }
                }
            }
        }
        return isOccluded;
    }

    public static boolean inPosition(Ball[] balls, int ball) {
        boolean success = false;

        // The cue ball's path to the target is checked first, ignoring the target itself.
        if (pocketIsOccluded(balls, 0, balls[ball].posX, balls[ball].posY, ball)) {
            return success;
        }

        // Pockets are tried in the order 1, 4, 0, 3, 2, 5, and each pass overwrites the choice, so
        // the last passing pocket wins. A false result leaves the opt fields unchanged.
        if (pocketIsOccluded(balls, ball, 0L, 7104L, -1) == false) {
            if (potIsVisible(balls, ball, 0L, 7104L)) {
                success = true;
                optPocketNum = 1;
                optPx = 0L;
                optPz = 7104L;
            }
        }


        if (pocketIsOccluded(balls, ball, 7296L, 7104L, -1) == false) {
            if (potIsVisible(balls, ball, 7296L, 7104L)) {
                success = true;
                optPocketNum = 4;
                optPx = 7296L;
                optPz = 7104L;
            }
        }

        if (pocketIsOccluded(balls, ball, 384L, 384L, -1) == false) {

            if (potIsVisible(balls, ball, 384L, 384L)) {
                success = true;
                optPocketNum = 0;
                optPx = 384L;
                optPz = 384L;
            }
        }

        if (pocketIsOccluded(balls, ball, 6912L, 384L, -1) == false) {

            if (potIsVisible(balls, ball, 6912L, 384L)) {
                success = true;
                optPocketNum = 3;
                optPx = 6912L;
                optPz = 384L;
            }
        }

        if (pocketIsOccluded(balls, ball, 384L, 13824L, -1) == false) {

            if (potIsVisible(balls, ball, 384L, 13824L)) {
                success = true;
                optPocketNum = 2;
                optPx = 384L;
                optPz = 13824L;
            }
        }

        if (pocketIsOccluded(balls, ball, 6912L, 13824L, -1) == false) {
            if (potIsVisible(balls, ball, 6912L, 13824L)) {
                success = true;
                optPocketNum = 5;
                optPx = 6912L;
                optPz = 13824L;
            }
        }

        return success;
    }

    public static long optPx; //the position of the pocket to sink
    public static long optPz;
    public static int optPocketNum; //0 - 5 pocket numbers
    public static int cur_ball; //the ball to sink

    public static void fakeStupidAi(Ball[] balls) {
        stupid = false;

        // stupid is true only for skillLevel 2.
        if (C.skillLevel == 2) {
            stupid = true;
        }

        int k = 1;
        boolean found = false;

        // These defaults stay when no pocket passes; mode 15 sets pocket 3 first.
        optPx = 384L;
        optPz = 384L;
        optPocketNum = 0;
        cur_ball = 1;

        if (C.gameMode == 0 || C.gameMode == 10 || C.gameMode == 13) {
            int i;
            // i is incremented once more after a ball is found, so i - 1 is the lowest active ball
            // above 0. With no active ball, i - 1 is the last index.
            for (i = 1; i <= C.instance.balls.length - 1 && !found; i++) {
                if (C.instance.balls[i].active) {
                    found = true;
                }
            }

            k = i - 1;
            found = inPosition(balls, k);
        } else if (C.gameMode == 15) {
            optPocketNum = 3;
            optPx = 6912L;
            // Only pocket 3 is tried here. The first ball with both paths clear and an acceptable
            // angle wins; if none does, k is the highest-numbered ball on the table.
            for (int i = 1; i < 16 && !found; i++) {
                if (balls[i].active) {
                    k = i;

                    if (pocketIsOccluded(balls, i, 6912L, 384L, -1) == false) {

                        if (pocketIsOccluded(balls, 0, balls[i].posX, balls[i].posY, i) == false) {
                            if (potIsVisible(balls, i, 6912L, 384L) == true) {
                                found = true;

                                optPocketNum = 3;
                                optPx = 6912L;
                                optPz = 384L;

                                k = i;
                            }
                        }
                    }
                }
            }

        } else {

            // Stops at the first ball that passes inPosition.
            for (int i = 1; i < 16 && !found; i++) {
                if (balls[i].active) {
                    found = inPosition(balls, i);
                    k = i;
                }
            }


        }

        if (found) {
            System.out.println("Ai: found");
            cur_ball = k;
        } else {
            System.out.println("Ai:  not found");
            cur_ball = k;
        }

        calcShotDirection(optPx, optPz, balls, cur_ball);

    }
}
