import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One stage of play: the two scrolling map layers, the player and the enemies that the map's
 * column attributes bring. MainCanvas calls update() and paint(g) every frame, and frees the
 * caches when a stage is passed.
 */
public final class GamePlay {
    /** 每步的像素数 */
    private static final int STEP = 4;
    
    /** 攻击距离 */
    private static final int REACH = 36;
    
    /** 受伤后的无敌时间 */
    private static final int GRACE_TICKS = 20;
    
    /** 消息显示时间 */
    private static final int MESSAGE_TICKS = 40;
    
    /** 当前关卡 1~6 */
    public int levelNumber;
    
    /** 本关的帧数 */
    public int tickCount;
    
    /** 暂停并返回菜单 */
    public boolean returnToMenu;
    
    /** 请求释放地图缓存 */
    public boolean releaseCaches;
    
    /** 上层地图 */
    public ScrollingMap primaryCache;
    
    /** 地面层地图 */
    public ScrollingMap secondaryCache;
    
    private int screenWidth;
    
    private int screenHeight;
    
    private KeyState keys;
    
    private TextRenderer labels;
    
    private Image mapBuffer;
    
    private Image groundBuffer;
    
    private AnimatedTile player;
    
    /**
     * Indexed by enemy type 1 to 15, the four bits that a column attribute gives. Slot 0 stays
     * empty because type 0 means no enemy.
     */
    private AnimatedTile[] enemySprites;
    
    /**
     * Two slots per map column, kept in map coordinates. enemyType 0 marks a slot with no enemy,
     * whether it was never filled or was struck.
     */
    private int[] enemyX;
    
    private int[] enemyType;
    
    private int nextColumn;
    
    private int scrollPosition;
    
    private int maxScroll;
    
    private int playerX;
    
    private boolean facingRight;
    
    private boolean walking;
    
    private int attackTicks;
    
    private int life;
    
    private int graceTicks;
    
    private int messageTicks;
    
    /** 
     * 初始化方法
     * @param levelNumber 关卡
     * @param role 角色 1~3
     */
    public GamePlay(int levelNumber, int role, int screenWidth, int screenHeight, KeyState keys, TextRenderer labels, Image mapBuffer, Image groundBuffer) {
        this.levelNumber = levelNumber;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.keys = keys;
        this.labels = labels;
        this.mapBuffer = mapBuffer;
        this.groundBuffer = groundBuffer;
        // Frames 0 to 4 come from the _mirror sheet and face left, 5 to 9 face right.
        this.player = new AnimatedTile("/p" + role, 5, 1, true);
        this.player.enableMirror();
        // The first update builds the stage, as it does after each pass.
        this.primaryCache = null;
    }
    
    /** 建立当前关卡的地图, 敌人和角色 */
    private void buildStage() {
        int n = this.levelNumber;
        // 15 columns of 16 pixels are visible; the buffers hold one more, 256 pixels. Rows 0 to 4
        // fill mapBuffer (80 high), row 5 fills groundBuffer (24 high), and row 6 holds the
        // animated tiles.
        this.primaryCache = new ScrollingMap(15, 5, 0, n, 16, 16, n, null, this.mapBuffer);
        this.secondaryCache = new ScrollingMap(15, 1, 5, n, 16, 24, n, this.primaryCache, this.groundBuffer);
        for (int i = 0; i < 5; i++)
            this.primaryCache.tileSprites[i].yOffset = this.primaryCache.tileSprites[i].frameHeight; 
        int width = this.primaryCache.mapWidth;
        // The scroll that shows the map's last column at the right edge. For example, 44 columns
        // on a 176-pixel screen give 704 - 176 = 528.
        this.maxScroll = width * 16 - this.screenWidth;
        this.enemySprites = new AnimatedTile[16];
        this.enemyX = new int[width * 2];
        this.enemyType = new int[width * 2];
        this.nextColumn = 0;
        this.scrollPosition = 0;
        this.playerX = 16;
        this.facingRight = true;
        this.attackTicks = 0;
        this.life = 3;
        this.graceTicks = 0;
        this.messageTicks = 0;
        this.releaseCaches = false;
    }
    
    /** 
     * 更新一帧
     * @return false 时 MainCanvas 查看 returnToMenu 和 releaseCaches
     */
    public final boolean update() {
        // Set anew every frame, so it is true only on the frame that asks to leave.
        this.returnToMenu = false;
        if (this.primaryCache == null) buildStage(); 
        // Both flags are cleared here so that the first update after resuming does not pause
        // again. tickCount is left as it was.
        if (this.keys.keyAction || MainCanvas.wasHidden) {
            this.keys.keyAction = false;
            MainCanvas.wasHidden = false;
            this.returnToMenu = true;
            return false;
        } 
        this.tickCount++;
        // While the message shows, the stage stands still; then it is passed or lost.
        if (this.messageTicks > 0) {
            // Set to 40, this lets 39 updates through, and the 40th ends the stage.
            if (--this.messageTicks > 0) return true; 
            // Life left means the stage was passed. A lost stage returns false with both flags
            // false.
            if (this.life > 0) {
                this.levelNumber++;
                this.tickCount = 0;
                this.releaseCaches = true;
            } 
            return false;
        } 
        // moveEnemies runs before the pass check, so columns that come into view on the last
        // scroll step have their enemies spawned first.
        movePlayer();
        if (enemiesActive()) moveEnemies(); 
        // Stage 6 is the last and never passes.
        if (this.life <= 0 || this.levelNumber < 6 && this.scrollPosition == this.maxScroll && noEnemyLeft())
            this.messageTicks = MESSAGE_TICKS; 
        return true;
    }
    
    /** 从第6关的第1971帧起不再有敌人 */
    private boolean enemiesActive() {
        // After this, enemies neither spawn, move, take hits nor show, but noEnemyLeft still
        // counts them.
        return this.levelNumber < 6 || this.tickCount < 1971;
    }
    
    /** 是否没有敌人了 */
    private boolean noEnemyLeft() {
        for (int i = 0; i < this.enemyType.length; i++)
            if (this.enemyType[i] != 0) return false;  
        return true;
    }
    
    /** 角色中心的地图坐标 */
    private int playerCentre() {
        // For example, scroll 100, playerX 80 and a 24-pixel frame give 192.
        return this.scrollPosition + this.playerX + (this.player.frameWidth >> 1);
    }
    
    /** 
     * 敌人中心的地图坐标
     * @param i 敌人索引
     */
    private int enemyCentre(int i) {
        // Only for a slot whose type is not 0, because enemySprites[0] is never loaded.
        return this.enemyX[i] + (this.enemySprites[this.enemyType[i]].frameWidth >> 1);
    }
    
    /** 按键移动角色和攻击 */
    private void movePlayer() {
        int width = this.player.frameWidth;
        this.walking = false;
        // Left moves the player only; the maps never scroll back. With 4 and 6 both held, 6 sets
        // the facing last.
        if (this.keys.digitKeys[4]) {
            this.facingRight = false;
            this.walking = true;
            this.playerX -= STEP;
        } 
        if (this.keys.digitKeys[6]) {
            this.facingRight = true;
            this.walking = true;
            // Past the middle of the screen the maps scroll instead, until the map's end shows.
            int step = Math.min(STEP, this.maxScroll - this.scrollPosition);
            // On a 176-pixel screen this means the player's centre is at 88 or more.
            if (this.playerX + (width >> 1) >= this.screenWidth >> 1 && step > 0) {
                this.primaryCache.scroll(step);
                this.secondaryCache.scroll(step);
                this.primaryCache.advanceSprites(step);
                this.scrollPosition += step;
            } else {
                this.playerX += STEP;
            } 
        } 
        // At maxScroll, walking right stops at the right edge.
        if (this.playerX < 0) this.playerX = 0; 
        if (this.playerX > this.screenWidth - width) this.playerX = this.screenWidth - width; 
        if (this.attackTicks > 0) this.attackTicks--; 
        // This is counted ahead of the touch check in moveEnemies, so the grace lasts exactly 20
        // updates.
        if (this.graceTicks > 0) this.graceTicks--; 
        // The press is consumed, so 5 attacks once a press.
        if (this.keys.digitKeys[5]) {
            this.keys.digitKeys[5] = false;
            this.attackTicks = 4;
            game.playSelectSound();
            if (enemiesActive()) attack(); 
        } 
    }
    
    /** 消灭角色前方攻击距离内的敌人 */
    private void attack() {
        int centre = playerCentre();
        for (int i = 0; i < this.enemyType.length; i++) {
            if (this.enemyType[i] == 0) continue; 
            int ahead = enemyCentre(i) - centre;
            if (!this.facingRight) ahead = -ahead; 
            // Measured centre to centre: 0 to 36 pixels on the facing side, ends included. One
            // strike clears every enemy in that span and none behind.
            if (ahead >= 0 && ahead <= REACH) this.enemyType[i] = 0; 
        } 
    }
    
    /** 出现新敌人, 敌人走向角色 */
    private void moveEnemies() {
        // A column coming into view brings its enemies: types in the low and high four bits.
        while (this.nextColumn < this.primaryCache.mapWidth && this.nextColumn * 16 < this.scrollPosition + this.screenWidth) {
            int attributes = this.primaryCache.tileAttributes[this.nextColumn];
            // Slot 2c takes the low bits at the column's left edge, and slot 2c+1 takes the high
            // bits 8 pixels in. At scroll 0 on a 176-pixel screen, columns 0 to 10 arrive at once,
            // since 11 × 16 = 176 is not inside.
            spawn(this.nextColumn * 2, attributes & 15, this.nextColumn * 16);
            spawn(this.nextColumn * 2 + 1, attributes >> 4 & 15, this.nextColumn * 16 + 8);
            this.nextColumn++;
        } 
        int centre = playerCentre();
        for (int i = 0; i < this.enemyType.length; i++) {
            if (this.enemyType[i] == 0) continue; 
            int distance = enemyCentre(i) - centre;
            // Shift binds looser than +, so the limit is half the two widths summed, where the
            // frames meet; widths 24 and 16 give 20. Farther off, the enemy closes 2 pixels a
            // tick.
            if (Math.abs(distance) >= this.player.frameWidth + this.enemySprites[this.enemyType[i]].frameWidth >> 1) {
                this.enemyX[i] += (distance > 0) ? -2 : 2;
            } else if (this.graceTicks == 0) {
                // A touch takes one Life point, then a short grace time follows.
                this.life--;
                // This is set before the next enemy is checked, so a second enemy touching in the
                // same update takes nothing.
                this.graceTicks = GRACE_TICKS;
                game.playAlertSound();
            } 
        } 
    }
    
    /** 
     * 放置一个敌人
     * @param slot 敌人索引
     * @param type 敌人类型, 0 为无
     * @param x 地图坐标X
     */
    private void spawn(int slot, int type, int x) {
        // Each type's sheets load on its first spawn and are shared by all enemies of that type.
        if (type != 0 && this.enemySprites[type] == null) {
            // Two frames a sheet; frames 0 and 1 come from the _mirror sheet and face left.
            this.enemySprites[type] = new AnimatedTile("/enemy_0" + type, 2, 1, true);
            this.enemySprites[type].loadMirror();
        } 
        this.enemyX[slot] = x;
        this.enemyType[slot] = type;
    }
    
    /** 
     * 绘制关卡
     * @param g Graphics对象
     */
    public final void paint(Graphics g) {
        // The screen is cleared even before the first update has built the stage.
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (this.primaryCache == null) return; 
        // The Life line on top, the primary layer under it, the play field, the ground at the bottom.
        this.labels.drawText(g, 2, 2, this.labels.lifeLabels[0] + " " + this.life);
        // On a 208-pixel screen the ground starts at 184.
        int ground = this.screenHeight - 24;
        this.primaryCache.paintBackground(g, 0, 16);
        this.secondaryCache.paintBackground(g, 0, ground);
        this.primaryCache.paintSprites(g, 0, ground, 6);
        // This is 0 for ticks 0 to 3, 1 for ticks 4 to 7, and so on.
        int step = this.tickCount >> 2 & 1;
        if (enemiesActive()) {
            int centre = playerCentre();
            for (int i = 0; i < this.enemyType.length; i++) {
                if (this.enemyType[i] == 0) continue; 
                AnimatedTile sprite = this.enemySprites[this.enemyType[i]];
                // An enemy right of the player takes the left-facing frames 0 and 1, and otherwise
                // 2 and 3, so it faces the player.
                int frame = (enemyCentre(i) > centre) ? step : step + 2;
                sprite.drawFrame(g, this.enemyX[i] - this.scrollPosition, ground - sprite.frameHeight, frame);
            } 
        } 
        // Standing is frame 0, walking 1 and 2, attacking 3 and 4; facing right adds 5.
        int frame = (this.attackTicks > 0) ? 3 + (this.attackTicks >> 1 & 1) : (this.walking ? 1 + step : 0);
        if (this.facingRight) frame += 5; 
        this.player.drawFrame(g, this.playerX, ground - this.player.frameHeight, frame);
        // Message 0 is for a passed stage, and message 1 for a lost one.
        if (this.messageTicks > 0) this.labels.drawLines(g, this.labels.messages[(this.life > 0) ? 0 : 1]); 
    }
}
