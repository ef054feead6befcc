/*
 * Runs the application on one loop thread, started by the constructor. The thread shows a logo,
 * then alternates between a menu loop and a game loop until the menu asks to exit. Each tick calls
 * update on the current MenuScreen or GamePlay, repaints synchronously and sleeps 50 ms; paint
 * draws whichever of the two is non-null. Key events go into one shared KeyState that both screens
 * read. The inSplash, inMenu, inGame and ready flags decide what paint draws and which loop runs,
 * and the highest level reached goes through SaveData.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends FullCanvas implements Runnable {
    /**
     * Fixed to 176 by 208 by the constructor; drawSplash uses them and each GamePlay receives
     * them.
     */
    private static int screenWidth = -1;
    
    private static int screenHeight = -1;
    
    public game game;
    
    public MenuScreen menu = null;
    
    public TextRenderer labels;
    
    public KeyState keys;
    
    public int frameCount;
    
    public GamePlay level;
    
    private Image splashImage;
    
    private Image loadingImage;
    
    /** 表示游戏是否已初始化并准备好更新和渲染的标志 */
    public boolean ready;
    
    /**
     * Chooses the drawSplash branch; showSplash moves it to 2 for the logo.
     */
    private int splashStage;
    
    /** 恢复请求 */
    public static boolean resumeRequested = false;
    
    /** 应用程序是否正在运行的标志 */
    public boolean running;
    
    public boolean inSplash;
    
    public static Image okButtonImage;
    
    public static Image backButtonImage;
    
    private Image logoImage;
    
    public boolean inMenu;
    
    public boolean inGame;
    
    /**
     * Set by hideNotify only while a game is running.
     */
    public static boolean wasHidden = false;
    
    public MainCanvas(game game) {
        this.running = true;
        this.inSplash = true;
        this.inMenu = true;
        this.inGame = false;
        screenWidth = 176;
        screenHeight = 208;
        this.labels = new TextRenderer();
        this.keys = new KeyState();
        this.frameCount = 0;
        this.level = null;
        this.ready = false;
        this.game = game;
        // A failed load leaves the remaining images null; the cancel button image is created and
        // discarded.
        try {
            this.logoImage = Image.createImage("/logo.png");
            okButtonImage = Image.createImage("/button_ok.png");
            backButtonImage = Image.createImage("/button_back.png");
            Image.createImage("/button_cancel.png");
        } catch (Exception exception) {}
        this.splashStage = 0;
        // The loop starts as soon as the canvas is constructed, so the splash begins without a
        // further call.
        startThread();
    }
    
    /** 启动主循环线程 */
    public final void startThread() {
        (new Thread(this)).start();
    }
    
    /** 
     * 按键按下事件
     * @param key 按键值
     */
    public final void keyPressed(int key) {
        // Flags stay set after the event, so the loop thread sees a press even if it happens
        // between ticks.
        this.keys.pressKey(key);
    }
    
    /** 
     * 按键释放事件
     * @param key 按键值
     */
    public final void keyReleased(int key) {
        this.keys.releaseKey(key);
    }
    
    /** 
     * 绘制启动画面
     * @param g Graphics对象
     */
    private void drawSplash(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, screenWidth, screenHeight);
        switch (splashStage) {
            case 0:
                // No splash image is loaded, so a paint before the logo shows only white.
                if (this.splashImage != null)
                    g.drawImage(this.splashImage, screenWidth >> 1, screenHeight >> 1, 3);
                return;
            case 1:
                g.drawImage(this.loadingImage, screenWidth >> 1, (screenHeight >> 1) + 10, 3);
                return;
            case 2:
                break;
            default:
                return;
        } 
        // Stage 2 paints over the white fill with a near-black fill and the logo, centred by
        // anchor 3 and 10 pixels below the middle.
        g.setColor(20, 19, 19);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(this.logoImage, screenWidth >> 1, (screenHeight >> 1) + 10, 3);
    }
    
    /** 显示Logo画面并加载设置 */
    private void showSplash() {
        // Options load before the logo is shown. serviceRepaints forces the stage 2 paint before
        // the 2000 ms hold starts.
        game.loadOptions();
        this.splashStage = 2;
        repaint();
        serviceRepaints();
        pause(2000);
        // Dropping the logo frees its memory, and clearing inSplash lets paint move past
        // drawSplash.
        this.logoImage = null;
        System.gc();
        this.inSplash = false;
    }
    
    /** 管理游戏循环 */
    public final void run() {
        showSplash();
        // Two offscreen images are made once and passed to every GamePlay, so starting a level
        // does not allocate them again.
        Image image1 = Image.createImage(256, 80);
        Image image2 = Image.createImage(256, 24);
        // Read once here; the menu uses it to cap the level choice, and the game loop raises it.
        int bestLevel = loadBestLevel();
        this.menu = new MenuScreen(this, bestLevel, this.keys, this.labels);
        this.ready = true;
        while (this.running) {
            while (this.inMenu) {
                // A false result means one of three things: exit when exitRequested is set, resume
                // the kept level when resumeRequested is set, or start a new level from the menu's
                // selections.
                if (!this.menu.update()) {
                    if (this.menu.exitRequested) {
                        this.running = false;
                        this.inMenu = false;
                    } else {
                        if (resumeRequested) {
                            resumeRequested = false;
                            this.inMenu = false;
                            this.inGame = true;
                            this.menu = null;
                            System.gc();
                            this.ready = true;
                            continue;
                        } 
                        // ready stays false while GamePlay is built, so paint draws nothing. The
                        // menu is released first to free memory for the new level.
                        this.ready = false;
                        this.inMenu = false;
                        int levelNumber = this.menu.selectedLevel;
                        int role = this.menu.selectedRole;
                        this.menu = null;
                        System.gc();
                        // selectedRole is 0-based, so GamePlay gets 1 to 3.
                        this.level = new GamePlay(levelNumber, role + 1, screenWidth, screenHeight, this.keys, this.labels, image1, image2);
                        this.inGame = true;
                        this.ready = true;
                    } 
                } 
                // Each tick waits 50 ms after update and paint, so the loop runs at most about 20
                // ticks a second.
                repaint();
                serviceRepaints();
                pause(50);
            } 
            while (this.inGame) {
                // Holding digit key 6 forces a garbage collection on every game tick.
                if (this.keys.digitKeys[6]) System.gc(); 
                if (this.level != null) {
                    // Progress is stored as levelNumber - 1 whenever it exceeds the saved value.
                    // Example: reaching level 3 with bestLevel 1 saves 2, and the menu then offers
                    // levels up to 3.
                    if (this.level.levelNumber - 1 > bestLevel) {
                        bestLevel = this.level.levelNumber - 1;
                        saveBestLevel(bestLevel);
                    } 
                    if (!this.level.update()) {
                        // The level is kept, and resumeRequested lets menu item 0 resume it.
                        if (this.level.returnToMenu) {
                            this.inMenu = true;
                            this.inGame = false;
                            resumeRequested = true;
                            this.menu = new MenuScreen(this, bestLevel, this.keys, this.labels);
                            continue;
                        } 
                        // With releaseCaches, only the two caches are dropped; the level stays and
                        // the game loop goes on.
                        if (this.level.releaseCaches) {
                            this.level.primaryCache = null;
                            this.level.secondaryCache = null;
                            System.gc();
                        } else {
                            // Any other false result ends the level and opens a fresh main menu
                            // with the current best level.
                            this.level = null;
                            System.gc();
                            this.inGame = false;
                            this.inMenu = true;
                            this.menu = new MenuScreen(this, bestLevel, this.keys, this.labels);
                        } 
                    } 
                    // On level 6, once tickCount passes 2200, the level is dropped and the new
                    // menu opens directly at state 6, the page drawn by drawInfoLines.
                    if (this.level != null && this.level.levelNumber == 6)
                        if (this.level.tickCount > 1971 && this.level.tickCount > 2200) {
                            this.level = null;
                            System.gc();
                            this.inGame = false;
                            this.inMenu = true;
                            this.menu = new MenuScreen(this, bestLevel, this.keys, this.labels);
                            this.menu.state = 6;
                        }  
                } 
                repaint();
                serviceRepaints();
                pause(50);
            } 
        } 
        // Reached only after the menu's exit choice clears running.
        this.game.exitGame();
    }
    
    /** 
     * 处理框架隐藏事件
     */
    public final void hideNotify() {
        if (this.inGame) wasHidden = true; 
    }
    
    /** 
     * 保存当前游戏进度
     * @param level 关卡索引
     */
    public final void saveBestLevel(int level) {
        // A new SaveData re-reads the store. Setting int slot 1 marks only record 4 dirty, so save
        // writes just that record.
        SaveData sd = new SaveData();
        sd.setInt(1, level);
        sd.save();
        System.gc();
    }
    
    /** 
     * 从持久存储加载最佳关卡
     * @return 最佳关卡索引
     */
    public final int loadBestLevel() {
        SaveData sd = new SaveData();
        // Int slot 1 comes from record 4 and reads as 0 in a newly created store.
        int n = sd.intValues[1];
        System.gc();
        return n;
    }

    /** 
     * 绘制游戏界面
     * @param g Graphics对象
     */
    public final void paint(Graphics g) {
        // The splash is drawn before the ready check, so it shows while the menu is still being
        // built.
        if (this.inSplash) {
            drawSplash(g);
            return;
        } 
        if (!this.ready) return; 
        // The loop thread may clear menu or level during a paint, so each is read once.
        MenuScreen menu = this.menu;
        GamePlay level = this.level;
        if (menu != null) {
            menu.paint(g);
        } else if (level != null) {
            level.paint(g);
            // From tick 1972 on level 6, messages[2] is drawn over the level until the loop
            // removes it after tick 2200.
            if (level.levelNumber == 6 && level.tickCount > 1971) {
                this.labels.drawLines(g, this.labels.messages[2]);
            } 
        } 
        // Counts every paint that gets past the splash and ready checks.
        this.frameCount++;
    }
    
    /** 
     * 暂停当前线程一定时间
     * @param milliseconds 暂停时间(毫秒)
     */
    public final void pause(int milliseconds) {
        // An interruption only cuts the sleep short; the loop carries on.
        try {
            Thread.sleep(milliseconds);
            return;
        } catch (InterruptedException interruptedException) {}
        return;
    }
}
