import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Runs the MIDlet in MicroEmulator's headless device, in-process, and presses the phone's keys. */
public final class Phone {
    /**
     * These are the codes the canvas reads for the keys. Digits are passed as their characters,
     * '0' to '9'.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, RIGHT_SOFT = -7;

    static {
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            // The MIDlet's resources load from the test classpath.
            public java.io.InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        List<String> params = new ArrayList<String>();
        // --rms memory keeps record stores in memory for the run, and reset empties them.
        params.add("--rms");
        params.add("memory");
        new Common(context).initParams(params, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    }

    public final game midlet;
    public final MainCanvas canvas;

    /** Starts a new MIDlet, as the host does, and waits for its main list. */
    public Phone() {
        // Each MIDlet is made on a thread of its own, so that it gets a host context of its own.
        final game[] made = new game[1];
        Thread starter = new Thread(() -> made[0] = new game());
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        this.midlet = made[0];
        // As the host does: threads that the MIDlet starts find it as the current MIDlet.
        MIDletBridge.setCurrentMIDlet(midlet);
        // The MIDlet shows its canvas on its own thread, so wait for it.
        waitFor("the canvas", () -> Display.getDisplay(midlet).getCurrent() instanceof MainCanvas);
        this.canvas = (MainCanvas) Display.getDisplay(midlet).getCurrent();
        waitFor("the main list", () -> canvas.menu != null && !canvas.inSplash);
    }

    /** Empties the record stores and the state a MIDlet leaves in static fields. */
    public static void reset() {
        // The two stores that the MIDlet writes.
        for (String name : new String[] {"ssoption", "mightsw"}) {
            try {
                // SaveData leaves its store open, and an open store cannot be deleted.
                RecordStore.openRecordStore(name, true).closeRecordStore();
                RecordStore.deleteRecordStore(name);
            } catch (Exception e) {
                // not there yet
            }
        }
        // Static fields outlive a MIDlet in one JVM.
        MainCanvas.resumeRequested = false;
        MainCanvas.wasHidden = false;
        game.soundEnabled = false;
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        // Thirty seconds, polled every 5 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            sleep(5);
        }
    }

    public static void sleep(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses a key and releases it once the menu or the game has taken the press. */
    public void press(int key) {
        // This blocks until the key flag is cleared. A key that nothing consumes times out after
        // 30 seconds.
        canvas.keyPressed(key);
        waitFor("key " + key + " to be taken", () -> !isDown(key));
        canvas.keyReleased(key);
    }

    /**
     * hold and release do not wait, and the game reads a held key on every update.
     */
    public void hold(int key) {
        canvas.keyPressed(key);
    }

    public void release(int key) {
        canvas.keyReleased(key);
    }

    private boolean isDown(int key) {
        KeyState keys = canvas.keys;
        switch (key) {
            case UP: return keys.keyUp;
            case DOWN: return keys.keyDown;
            case LEFT: return keys.keyLeft;
            case RIGHT: return keys.keyRight;
            case SELECT: return keys.keyFire;
            case RIGHT_SOFT: return keys.keyAction;
            // Any other code must be a digit character, or the index is out of range.
            default: return keys.digitKeys[key - '0'];
        }
    }

    /** From the main list, through the role pick and the level pick, into the first stage. */
    public GamePlay startGame() {
        // Row 0 of the main list, then the role pick, then the level pick.
        press(SELECT);
        press(SELECT);
        press(SELECT);
        waitFor("the stage", () -> canvas.level != null && canvas.level.primaryCache != null);
        return canvas.level;
    }

    public boolean ended() {
        // The flag is private to MIDlet, so it is read with that class.
        return (Boolean) read(midlet, javax.microedition.midlet.MIDlet.class, "destroyed");
    }

    /** Ends the MIDlet through the main list's Exit row. */
    public void exit() {
        if (ended()) return;
        // The right soft key pauses a game and steps back through the pages; the main list ignores it.
        while (canvas.menu == null || canvas.menu.state != 1) press(RIGHT_SOFT);
        while (canvas.menu.selectedItem != 4) press(UP);
        press(SELECT);
        // This also waits for the host to drop the MIDlet before the next Phone starts.
        waitFor("the MIDlet to end", () -> ended() && MIDletBridge.getMIDletContext(midlet) == null);
    }

    /** Reads a private field, for what the screen shows but no public member holds. */
    public static Object read(Object object, String name) {
        return read(object, object.getClass(), name);
    }

    public static Object read(Object object, Class<?> type, String name) {
        try {
            // getDeclaredField sees only the named class, not its superclasses.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
