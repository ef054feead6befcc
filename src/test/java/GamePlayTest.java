/*
 * Drives stages two ways. Some tests run the whole MIDlet on the headless phone, whose canvas
 * thread calls update and paint by itself while the test presses keys and polls with waitFor.
 * Others call stage.update() by hand, one tick a call, and set KeyState fields directly. Private
 * GamePlay fields are read by reflection, so the assertions see the same values that movePlayer,
 * moveEnemies and attack use.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 7 to 11: a stage played from the level pick, and the rules that play rests on. */
public class GamePlayTest {
    private Phone phone;

    @Before
    public void setUp() {
        // Clears both record stores and the static flags, so a best level, sound setting or
        // pending resume left by one test cannot change where the next test's key presses lead.
        Phone.reset();
    }

    @After
    public void tearDown() {
        if (phone != null) phone.exit();
    }

    private static int life(GamePlay stage) {
        return (Integer) Phone.read(stage, "life");
    }

    private static int scrollPosition(GamePlay stage) {
        return (Integer) Phone.read(stage, "scrollPosition");
    }

    /** How far the nearest enemy in front of the player stands, centre to centre. */
    private static int nearestEnemyAhead(GamePlay stage) {
        int[] type = (int[]) Phone.read(stage, "enemyType");
        int[] x = (int[]) Phone.read(stage, "enemyX");
        AnimatedTile[] sprites = (AnimatedTile[]) Phone.read(stage, "enemySprites");
        AnimatedTile player = (AnimatedTile) Phone.read(stage, "player");
        int centre = scrollPosition(stage) + (Integer) Phone.read(stage, "playerX") + player.frameWidth / 2;
        int nearest = Integer.MAX_VALUE;
        for (int i = 0; i < type.length; i++) {
            // Ahead means to the right of the player, whichever way it faces; if no enemy is there
            // the result stays Integer.MAX_VALUE, which the tests read as none left ahead.
            if (type[i] != 0 && x[i] + sprites[type[i]].frameWidth / 2 >= centre)
                nearest = Math.min(nearest, x[i] + sprites[type[i]].frameWidth / 2 - centre);
        }
        return nearest;
    }

    /** A stage run by hand, as MainCanvas runs it, one update a tick. */
    private static GamePlay stage(int level, KeyState keys) {
        // The buffer sizes follow buildStage: 16 columns of 16 pixels make 256 pixels, 80 high for
        // rows 0 to 4 and 24 for the ground row.
        GamePlay stage = new GamePlay(level, 1, 176, 208, keys, new TextRenderer(),
                Image.createImage(256, 80), Image.createImage(256, 24));
        stage.update();
        return stage;
    }

    @Test
    public void stageScrollsWhileSixIsHeld() {
        phone = new Phone();
        GamePlay stage = phone.startGame();
        assertEquals(16, stage.primaryCache.currentColumn);
        phone.hold('6');
        Phone.waitFor("the maps to scroll", () -> stage.primaryCache.currentColumn > 16);
        phone.release('6');
        assertTrue(scrollPosition(stage) > 0);
    }

    @Test
    public void touchTakesLifeAndAnAttackRemovesTheEnemyInReach() {
        phone = new Phone();
        GamePlay stage = phone.startGame();
        assertEquals(3, life(stage));
        Phone.waitFor("a touch", () -> life(stage) == 2);
        assertTrue(nearestEnemyAhead(stage) < Integer.MAX_VALUE);
        // press returns only after movePlayer has consumed digitKeys[5], and attack runs in that
        // same update, so the slots are already cleared when they are read.
        phone.press('5');
        assertEquals(Integer.MAX_VALUE, nearestEnemyAhead(stage));
    }

    @Test
    public void passingAStageBuildsTheNextAndUnlocksItInTheLevelPick() {
        phone = new Phone();
        GamePlay stage = phone.startGame();
        // Played as a player would: walk on, stop when an enemy comes near, strike once in reach.
        long end = System.currentTimeMillis() + 60000;
        while (stage.levelNumber == 1 && System.currentTimeMillis() < end) {
            int ahead = nearestEnemyAhead(stage);
            if (ahead > 60) phone.hold('6'); else phone.release('6');
            // Striking at 34 pixels or less keeps the enemy inside the 36 pixel REACH that attack
            // allows.
            if (ahead <= 34) phone.press('5');
            Phone.sleep(5);
        }
        phone.release('6');
        assertEquals(2, stage.levelNumber);
        // buildStage is what sets releaseCaches back to false, so this wait ends only once the new
        // level's maps exist.
        Phone.waitFor("the next stage", () -> stage.primaryCache != null && !stage.releaseCaches);
        assertEquals(44, stage.primaryCache.mapWidth);
        assertEquals(1, new SaveData().intValues[1]);
        phone.exit();
        // exit paused the stage with the right soft key, which sets resumeRequested; clearing it
        // lets the next SELECT open the role pick instead of resuming.
        MainCanvas.resumeRequested = false;
        phone = new Phone();
        phone.press(Phone.SELECT);
        phone.press(Phone.SELECT);
        phone.press(Phone.UP);
        assertEquals(2, phone.canvas.menu.selectedLevel);
    }

    @Test
    public void losingReturnsToTheMainList() {
        phone = new Phone();
        phone.startGame();
        Phone.waitFor("the main list", () -> phone.canvas.level == null && phone.canvas.menu != null);
        assertEquals(1, phone.canvas.menu.state);
        assertFalse(MainCanvas.resumeRequested);
    }

    @Test
    public void pauseShowsContinueWhichResumesTheSameStageWhereItStopped() {
        phone = new Phone();
        GamePlay stage = phone.startGame();
        phone.hold('6');
        Phone.waitFor("the maps to scroll", () -> stage.primaryCache.currentColumn > 16);
        phone.release('6');
        phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the main list", () -> phone.canvas.menu != null);
        assertTrue(MainCanvas.resumeRequested);
        int scrolled = scrollPosition(stage);
        phone.press(Phone.SELECT);
        Phone.waitFor("the stage", () -> phone.canvas.inGame && phone.canvas.menu == null);
        assertSame(stage, phone.canvas.level);
        assertEquals(scrolled, scrollPosition(stage));
        // The canvas being hidden during play pauses it too.
        phone.canvas.hideNotify();
        Phone.waitFor("the main list", () -> phone.canvas.menu != null);
        assertSame(stage, phone.canvas.level);
    }

    @Test
    public void lastStageEndsOnTheAboutPage() {
        phone = new Phone();
        GamePlay stage = phone.startGame();
        stage.levelNumber = 6;
        // From tick 1971, enemiesActive is false on stage 6, so no enemy moves or touches, Life
        // stays 3 and update never starts the end message; only the canvas can lead to the About
        // page here.
        stage.tickCount = 2150;
        Phone.waitFor("the About page", () -> phone.canvas.menu != null && phone.canvas.menu.state == 6);
        assertNull(phone.canvas.level);
    }

    @Test
    public void afterAHitNoTouchTakesLifeForTheGraceTime() {
        KeyState keys = new KeyState();
        GamePlay stage = stage(1, keys);
        for (int i = 0; i < 200 && life(stage) == 3; i++) stage.update();
        assertEquals(2, life(stage));
        int ticks = 0;
        while (life(stage) == 2 && ticks < 100) {
            stage.update();
            ticks++;
        }
        // The touch sets graceTicks to 20, and each later update decrements it in movePlayer
        // before moveEnemies runs. On the 20th update it reaches 0, and the enemy still in contact
        // takes the next point in that same update.
        assertEquals(20, ticks);
    }

    @Test
    public void mapsStopScrollingAtTheMapsEnd() {
        KeyState keys = new KeyState();
        GamePlay stage = stage(6, keys);
        // From tick 1971 of the last stage no enemy is left to stop the walk.
        stage.tickCount = 1971;
        keys.digitKeys[6] = true;
        for (int i = 0; i < 400; i++) assertTrue(stage.update());
        // Each tick scrolls min(4, maxScroll - scrollPosition), so the last step is short and
        // lands exactly on maxScroll; after that the step is 0 and the player walks until clamped
        // at the right edge.
        assertEquals(stage.primaryCache.mapWidth * 16 - 176, scrollPosition(stage));
        assertEquals(176 - ((AnimatedTile) Phone.read(stage, "player")).frameWidth, Phone.read(stage, "playerX"));
        assertEquals(3, life(stage));
    }
}
