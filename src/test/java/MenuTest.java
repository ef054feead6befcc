/*
 * Drives the menu on the headless phone one key press at a time and checks its state numbers: 1 is
 * the main list, 2 the role pick, 3 the level pick, 4 the sound page, 5 help and 6 about. The last
 * test checks the record store behind SaveData without starting a MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 1 to 6: the start, the main list and its pages, and the pick that starts a game. */
public class MenuTest {
    private Phone phone;

    @Before
    public void setUp() {
        // With the stores emptied, a test that stores no best level starts from none.
        Phone.reset();
    }

    @After
    public void tearDown() {
        if (phone != null) phone.exit();
    }

    private void storeBestLevel(int level) {
        // Slot 1 holds the best level passed, which a new MIDlet reads for its level pick.
        SaveData data = new SaveData();
        data.setInt(1, level);
        data.save();
    }

    @Test
    public void startShowsTheMainListWhoseRowsWrap() {
        phone = new Phone();
        assertEquals(1, phone.canvas.menu.state);
        assertEquals(0, phone.canvas.menu.selectedItem);
        phone.press(Phone.UP);
        // The five rows wrap: UP from row 0 goes to row 4.
        assertEquals(4, phone.canvas.menu.selectedItem);
        phone.press(Phone.DOWN);
        assertEquals(0, phone.canvas.menu.selectedItem);
    }

    @Test
    public void soundOptionTogglesIsSavedAndReadBackAtTheNextStart() {
        phone = new Phone();
        boolean before = game.soundEnabled;
        phone.press(Phone.DOWN);
        phone.press(Phone.SELECT);
        assertEquals(4, phone.canvas.menu.state);
        phone.press(Phone.SELECT);
        assertEquals(!before, game.soundEnabled);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, phone.canvas.menu.state);
        phone.exit();
        // Restoring the static field means the value the new MIDlet shows must have been read back
        // from the record store.
        game.soundEnabled = before;
        phone = new Phone();
        assertEquals(!before, game.soundEnabled);
    }

    @Test
    public void helpAndAboutOpenAndTheRightSoftKeyReturns() {
        phone = new Phone();
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.SELECT);
        assertEquals(5, phone.canvas.menu.state);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, phone.canvas.menu.state);
        // The main list keeps row 2 selected after the return, so one DOWN reaches row 3.
        phone.press(Phone.DOWN);
        phone.press(Phone.SELECT);
        assertEquals(6, phone.canvas.menu.state);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, phone.canvas.menu.state);
    }

    @Test
    public void exitRowEndsTheMidlet() {
        phone = new Phone();
        for (int i = 0; i < 4; i++) phone.press(Phone.DOWN);
        phone.press(Phone.SELECT);
        Phone.waitFor("notifyDestroyed", phone::ended);
        assertFalse(phone.canvas.running);
    }

    @Test
    public void levelPickOffersUpToTheBestLevelPlusOneAndStartsThePickedLevelAndRole() {
        storeBestLevel(1);
        phone = new Phone();
        MenuScreen menu = phone.canvas.menu;
        phone.press(Phone.SELECT);
        assertEquals(1, menu.selectedRole);
        phone.press(Phone.RIGHT);
        phone.press(Phone.RIGHT);
        // The three roles 0 to 2 wrap: RIGHT twice takes 1 to 2 to 0, and LEFT takes 0 back to 2.
        assertEquals(0, menu.selectedRole);
        phone.press(Phone.LEFT);
        assertEquals(2, menu.selectedRole);
        phone.press(Phone.SELECT);
        assertEquals(3, menu.state);
        phone.press(Phone.UP);
        assertEquals(2, menu.selectedLevel);
        phone.press(Phone.DOWN);
        assertEquals(1, menu.selectedLevel);
        // With best level 1 the offer is levels 1 and 2, and the rows wrap, so this DOWN from 1
        // gives 2, which stays picked through going back to the role pick.
        phone.press(Phone.DOWN);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, menu.state);
        phone.press(Phone.SELECT);
        phone.press(Phone.SELECT);
        Phone.waitFor("the game", () -> phone.canvas.level != null);
        assertEquals(2, phone.canvas.level.levelNumber);
        // selectedRole 2 reaches GamePlay as role 3, which names the player's sheet.
        assertEquals("/p3", Phone.read(Phone.read(phone.canvas.level, "player"), "path"));
    }

    @Test
    public void levelPickStaysAtTheFirstLevelWithNoBestLevelAndStopsAtTheThird() {
        phone = new Phone();
        phone.press(Phone.SELECT);
        phone.press(Phone.SELECT);
        phone.press(Phone.UP);
        phone.press(Phone.DOWN);
        assertEquals(1, phone.canvas.menu.selectedLevel);
        phone.exit();
        storeBestLevel(5);
        phone = new Phone();
        phone.press(Phone.SELECT);
        phone.press(Phone.SELECT);
        phone.press(Phone.UP);
        // A best level of 5 still offers only up to level 3: UP from 1 wraps to 3, and DOWN from 3
        // wraps back to 1.
        assertEquals(3, phone.canvas.menu.selectedLevel);
        phone.press(Phone.DOWN);
        assertEquals(1, phone.canvas.menu.selectedLevel);
    }

    @Test
    public void saveDataSeedsZeroesAndWritesOnlyWhatIsSaved() {
        SaveData data = new SaveData();
        assertEquals(0, data.intValues[0]);
        assertEquals(0, data.intValues[1]);
        data.setInt(1, 12);
        // setInt changes only this object; a new SaveData reads the store, which keeps 0 until
        // save is called.
        assertEquals(0, new SaveData().intValues[1]);
        data.save();
        SaveData again = new SaveData();
        assertEquals(12, again.intValues[1]);
        assertEquals(0, again.intValues[0]);
    }
}
