/*
 * Runs the game as a MIDlet whose constructor starts a maximum-priority worker thread. That thread
 * carries each shot from computation to replay. On shotLaunched it calls Update.simulate, puts the
 * balls back at their saved starting positions and sets ready. A later pass sees ready and starts
 * the replay clock. While gameState is 0 it advances simTime and moves each active ball along its
 * history. When simTime reaches Update.totalTime it removes pocketed balls, sets gameState 8 and
 * applies the game rules.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class M extends MIDlet implements Runnable, DATA {

    public static M instance;
    /**
     * Volatile so the worker loop sees the request from destroyApp and ends.
     */
    public static volatile boolean exitRequested = false;

    public M() {
        instance = this;
        Thread thread = new Thread(this);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    protected final void startApp() {
        Display.getDisplay(this).setCurrent(C.instance);
    }

    protected final void pauseApp() {
        notifyPaused();
    }

    protected final void destroyApp(boolean unconditional) {
        exitRequested = true;
        notifyDestroyed();
    }

    public final void updateBalls() {
        // Balls move only while the replay clock is within the simulated span.
        if (C.instance.simTime <= Update.totalTime) {
            for (int j = 0; j < 16; j++) {
                if (C.instance.balls[j].active) {
                    C.instance.balls[j].update((int) C.instance.simTime);
                }
            }
        }
    }
    public long lastTime;
    public long startTime;

    public void run() {
        lastTime = C.scaledTime();

        while (!exitRequested) {

            // Both triggers start the same replay: cue sound, simTime reset to 0, and startTime
            // taken from the scaled clock.
            if (C.instance.ready && C.shotReady) {
                Snd.playCueSound();
                C.instance.ballsMoving = false;
                C.instance.ready = false;
                C.instance.needsRedraw = true;
                C.instance.gameState = 0;
                C.instance.simTime = 0;
                startTime = C.scaledTime();
            } else if (C.instance.ready && C.instance.gameState == -1) {
                Snd.playCueSound();
                C.instance.ballsMoving = false;
                C.instance.ready = false;
                C.instance.needsRedraw = true;
                C.instance.gameState = 0;
                C.instance.simTime = 0;
                startTime = C.scaledTime();
            }

            if (C.instance.gameState == 0) {
                // At the end of the replay, every ball with a pocket is taken off the table,
                // whether or not its own replay reached the pocketed snapshot.
                if (C.instance.simTime >= Update.totalTime) {
                    for (int i = 0; i < 16; i++) {
                        if (C.instance.balls[i].pocket != -1) {
                            C.instance.balls[i].active = false;
                        }
                    }
                    C.instance.gameState = 8;

                    // Exceptions from the rules step are ignored, and messageTime is set either
                    // way.
                    try {
                        C.runGameRules();
                        if (C.showWinDialog) {
                            Snd.playWinSound();
                        }
                        if (C.showLoseDialog) {
                            Snd.playLoseSound();
                        }
                    } catch (Exception ex) {
                    }
                    C.messageTime = System.currentTimeMillis();
                } else {
                    C.instance.simTime = C.scaledTime() - startTime;
                    updateBalls();
                }

                // Yields only during replay; outside it the loop spins without yielding.
                Thread.yield();
            }
            if (C.instance.shotLaunched) {
                C.instance.shotLaunched = false;
                C.instance.computeTime = System.currentTimeMillis();
                Update.simulate(C.instance.balls);
                // put the balls back where the shot started, the replay moves them
                for(int i = 0; i < 16; i++){
                    C.instance.balls[i].posX = C.savedPositions[i][0];
                    C.instance.balls[i].posY = C.savedPositions[i][1];
                }
                // computeTime ends as the milliseconds spent simulating and restoring positions.
                C.instance.computeTime = System.currentTimeMillis() - C.instance.computeTime;
                C.instance.ready = true;
            }
        }
    }
}
