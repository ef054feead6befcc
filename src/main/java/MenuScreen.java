/*
 * Drives the menu pages for one MainCanvas. The loop thread calls update once per tick, and update
 * reads then clears the shared KeyState flags, so each press acts once. update returns true to
 * stay in the menu and false to hand control back: exitRequested set means quit,
 * MainCanvas.resumeRequested set means resume, otherwise start a game at selectedLevel with
 * selectedRole. paint clears the screen and drawPage draws the page for the current state,
 * animating arrows from frameCounter.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * State 1 is the main list, 2 the role pick and 3 the level pick. States 4 to 6 are drawn by
 * drawSoundToggle, drawCenteredText and drawInfoLines.
 */
public final class MenuScreen {
    public int selectedRole;
    
    public int selectedLevel;
    
    /** 页面索引 */
    public int state;
    
    /** 退出应用 */
    public boolean exitRequested = false;
    
    /** 已解锁的最高关卡 */
    private int maxLevel;
    
    public KeyState keys;
    
    public TextRenderer texts;
    
    public AnimatedTile arrowSprite;
    
    public AnimatedTile smallArrowSprite;
    
    public AnimatedTile titleSprite;
    
    public AnimatedTile[] roleSprites;
    
    public Image menuBackground;
    
    public int[] rolePositions;
    
    /**
     * Raised by each paint; drawPage derives the arrow animation from it.
     */
    public int frameCounter;
    
    public boolean updating;
    
    public boolean painting;
    
    private MainCanvas owner = null;

    
    /** 
     * 初始化方法
     * @param owner 所属画布
     * @param maxLevel 参数1
     * @param keys 参数2
     * @param texts 参数3
     */
    public MenuScreen(MainCanvas owner, int maxLevel, KeyState keys, TextRenderer texts) {
        // Holds x, y pairs for the three role sprites of state 2; selectedRole picks pair
        // selectedRole * 2.
        rolePositions = new int[] {12, 65, 41, 53, 79, 63};
        this.owner = owner;
        // The role pick opens on the middle role, and the level pick opens on level 1.
        this.selectedRole = 1;
        this.selectedLevel = 1;
        this.state = 1;
        this.exitRequested = false;
        this.selectedItem = 0;
        this.initialized = false;
        this.roleSprites = new AnimatedTile[3];
        this.frameCounter = 0;
        this.updating = false;
        this.painting = false;
        this.maxLevel = maxLevel;
        this.keys = keys;
        this.texts = texts;
        // Each sheet is preloaded here. The arrow sheet's frames 0 to 2 and 3 to 5 are drawn as
        // the left and right arrow pair.
        this.arrowSprite = new AnimatedTile("/menuscreen_arrow", 6, 1, true);
        this.smallArrowSprite = new AnimatedTile("/menu_arrow", 1, 1, true);
        this.roleSprites[0] = new AnimatedTile("/p1", 5, 1, true);
        this.roleSprites[1] = new AnimatedTile("/p2", 5, 1, true);
        this.roleSprites[2] = new AnimatedTile("/p3", 5, 1, true);
        this.titleSprite = new AnimatedTile("/title", 1, 1, true);
        try {
            // If menu.png is missing, menuBackground stays null.
            this.menuBackground = Image.createImage("/menu.png");
        } catch (Exception e) {}
        // paint returns early until this is set at the end of construction.
        this.initialized = true;
    }
    
    /** 选中项 */
    public int selectedItem = 0;
    
    private boolean initialized;
    
    /** 更新菜单状态 */
    public final boolean update() {
        // The flags are copied and then cleared, so a held key counts once per press rather than
        // once per tick. Digit keys are cleared too, though the menu does not read them.
        this.updating = true;
        boolean upPressed = this.keys.keyUp;
        boolean downPressed = this.keys.keyDown;
        boolean leftPressed = this.keys.keyLeft;
        boolean rightPressed = this.keys.keyRight;
        boolean firePressed = this.keys.keyFire;
        boolean actionPressed = this.keys.keyAction;
        for (byte b1 = 0; b1 < 10; b1++) this.keys.digitKeys[b1] = false; 
        this.keys.keyUp = false;
        this.keys.keyDown = false;
        this.keys.keyLeft = false;
        this.keys.keyRight = false;
        this.keys.keyFire = false;
        this.keys.keyAction = false;
        switch (this.state) {
            case 1:
                // Up and down wrap selectedItem within the five items 0 to 4.
                if (upPressed)
                    if (--this.selectedItem == -1) this.selectedItem = 4;  
                if (downPressed)
                    if (++this.selectedItem == 5) this.selectedItem = 0;  
                // Fire maps item 1 to state 4, items 2 and 3 to states 5 and 6, and item 4 to
                // state 7. For item 4, exitRequested is then set and false returned.
                if (firePressed) {
                    if (this.selectedItem == 0) {
                        // 有可恢复的游戏时直接返回游戏
                        if (MainCanvas.resumeRequested)
                            return false;
                        this.state = 2;  
                    } else if (this.selectedItem == 1) {
                        this.state = 4;
                    } else {
                        this.state = 3 + this.selectedItem;
                    } 
                    if (this.selectedItem == 4) {
                        this.exitRequested = true;
                        this.updating = false;
                        return false;
                    } 
                } 
                break;
            case 2:
                // All checks run in the same tick, so fire moves to the level pick while left or
                // right can still change the role.
                if (firePressed) this.state = 3;  
                // selectedRole wraps within 0..2.
                if (leftPressed)
                    if (--this.selectedRole == -1) this.selectedRole = 2;  
                if (rightPressed)
                    if (++this.selectedRole == 3) this.selectedRole = 0;  
                if (actionPressed) this.state = 1;  
                break;
            case 3:
                // If action and fire arrive in the same tick, state goes back to 2 but fire still
                // returns false and a game starts.
                if (actionPressed) this.state = 2;  
                // Returning false with exitRequested unset tells the caller to start a game from
                // selectedLevel and selectedRole.
                if (firePressed) {
                    this.updating = false;
                    return false;
                } 
                // selectedLevel is 1-based and capped by maxLevel + 1 and by 3. Up wraps from 1 to
                // the top, so maxLevel 1 gives 2. It only moves when maxLevel is above 0.
                if (upPressed && this.maxLevel > 0 && 
                    --this.selectedLevel == 0) {
                    this.selectedLevel = this.maxLevel + 1;
                    if (this.selectedLevel > 3) this.selectedLevel = 3; 
                } 
                // Down wraps past the same cap back to 1, so with maxLevel 0 it stays at 1.
                if (downPressed) {
                    if (++this.selectedLevel > this.maxLevel + 1) this.selectedLevel = 1; 
                    if (this.selectedLevel > 3) this.selectedLevel = 1; 
                } 
                break;
            case 4:
            case 5:
            case 6:
                // Only the sound page reacts to fire: it flips game.soundEnabled and persists it
                // with game.saveOptions.
                if (this.state == 4 && 
                    firePressed) {
                    game.soundEnabled = !game.soundEnabled;
                    game.saveOptions();
                } 
                // Action returns from any of the three info pages to the main list.
                if (actionPressed) this.state = 1;  
                break;
        } 
        this.updating = false;
        return true;
    }

    /** 
     * 绘制指定页面
     * @param g Graphics对象
     * @param state 页面索引
     * @param offsetX X偏移量
     */
    private void drawPage(Graphics g, int state, int offsetX) {
        // (frameCounter >> 1) % 4 gives 0, 1, 2, 3 with each value held for two paints, and 3 is
        // mapped to 1, so i cycles 0, 1, 2, 1. Example: frameCounter 6 gives 3, which becomes 1.
        int j, i = (this.frameCounter >> 1) % 4;
        if (i == 3) i = 1; 
        int k = offsetX;
        switch (state) {
            case 1:
                // (176 - frameWidth) >> 1 centres the title horizontally on the 176-pixel screen.
                this.titleSprite.draw(g, (176 - this.titleSprite.frameWidth >> 1) + k, 14);
                j = 51;
                // The five rows start at y 51 and step by 21: 51, 72, 93, 114, 135.
                for (byte b2 = 0; b2 <= 4; b2++, j += 21) {
                    // menu.png holds 21-pixel strips stacked vertically, and row b2 shows strip b2
                    // through its clip. While a resume is pending, row 0 shows strip 5 instead,
                    // since 105 is 5 times 21.
                    if (MainCanvas.resumeRequested && b2 == 0) {
                        g.setClip(60, j, 56, 21);
                        g.drawImage(this.menuBackground, 60, j - 105, 20);
                    } else {
                        g.setClip(60, j, 56, 21);
                        g.drawImage(this.menuBackground, 60, j - b2 * 21, 20);
                    } 
                    if (b2 == this.selectedItem) {
                        // On the selected row, left arrow frame i goes at x 47 and right arrow
                        // frame i + 3 ends near x 123.
                        this.arrowSprite.drawFrame(g, k + 26 + 21, j + 6, i);
                        this.arrowSprite.drawFrame(g, 102 - this.arrowSprite.frameWidth + k + 21, j + 6, i + 3);
                    } 
                } 
                g.setClip(0, 0, 176, 208);
                // Anchor 36 is BOTTOM|LEFT, so the OK image sits at the bottom-left corner; anchor
                // 40 below is BOTTOM|RIGHT.
                g.drawImage(MainCanvas.okButtonImage, 2, 206, 36);
                return;
            case 2:
                g.setFont(Font.getFont(0, 0, 8));
                this.texts.drawCenteredText(g, k + 20, 46, this.texts.roleLabels[0]);
                // Each role sprite is drawn at its rolePositions pair shifted 20 right and 20
                // down, in frame 0.
                for (j = 0; j < 3; j++) this.roleSprites[j].drawFrame(g, this.rolePositions[j * 2] + k + 20, this.rolePositions[j * 2 + 1] + 20, 0); 
                i = Math.abs((this.frameCounter >> 1) % 4);
                if (i == 3) i = 1; 
                // The small arrow bobs above the selected role at x = posX + 30 - selectedRole and
                // y = posY + 13 - i. Example: role 1 gives x 70 and y 66, 65 or 64.
                this.smallArrowSprite.draw(g, this.rolePositions[this.selectedRole * 2] + k + 10 - this.selectedRole + 20, this.rolePositions[this.selectedRole * 2 + 1] - 7 - i + 20);
                g.setClip(0, 0, 176, 208);
                g.drawImage(MainCanvas.okButtonImage, 2, 206, 36);
                g.drawImage(MainCanvas.backButtonImage, 174, 206, 40);
                return;
            case 3:
                g.setFont(Font.getFont(0, 0, 8));
                for (byte b3 = 0; b3 < 3; b3++) {
                    // The three rows have j at 37, 57 and 77; their text is drawn 20 lower.
                    j = 5 + b3 * 20 + 32;
                    g.setClip(0, 0, 176, 182);
                    g.setColor(16777215);
                    // Rows up to maxLevel show their own name; locked rows all show levelNames[3].
                    if (b3 <= this.maxLevel) {
                        g.drawString(this.texts.levelNames[b3], 45, j + 20, 20);
                    } else {
                        g.drawString(this.texts.levelNames[3], 45, j + 20, 20);
                    } 
                    // selectedLevel is 1-based, while the rows are 0-based.
                    if (b3 == this.selectedLevel - 1) {
                        this.arrowSprite.drawFrame(g, k + 7 + 20, j + 22, i);
                        this.arrowSprite.drawFrame(g, 128 - this.arrowSprite.frameWidth + k - 7 + 20, j + 22, i + 3);
                    } 
                } 
                g.setClip(0, 0, 176, 208);
                g.drawImage(MainCanvas.okButtonImage, 2, 206, 36);
                g.drawImage(MainCanvas.backButtonImage, 174, 206, 40);
                return;
            case 4:
                drawSoundToggle(g);
                return;
            case 5:
                drawCenteredText(g);
                return;
            case 6:
                drawInfoLines(g);
                return;
        } 
    }
    
    /** 绘制帮助页面 */
    private void drawCenteredText(Graphics g) {
        g.setColor(16777215);
        Font font = g.getFont();
        // The width of one CJK character serves as the unit, and the text block is centred as 9
        // such characters wide. Example: width 12 gives x = (176 - 108) >> 1 = 34.
        int i = font.charWidth('你');
        int j = font.getHeight();
        i = 176 - i * 9 >> 1;
        // Lines are centred vertically within the top 182 pixels. Example: 10 lines of height 15
        // start at (182 - 150) >> 1 = 16.
        int k = (182 - j * this.texts.helpLines.length >> 1) + 0;
        for (int b = 0; b < this.texts.helpLines.length; b++)
            g.drawString(this.texts.helpLines[b], i, k + b * j, 20); 
        g.setClip(0, 0, 176, 208);
        g.drawImage(MainCanvas.backButtonImage, 174, 206, 40);
    }

    /** 绘制关于页面 */
    private void drawInfoLines(Graphics g) {
        g.setColor(16777215);
        Font font = Font.getFont(0, 0, 8);
        g.setFont(font);
        // Line spacing is one pixel more than the font height, and lines start at x 2 instead of
        // being centred.
        int j = font.getHeight() + 1;
        int i = (182 - j * this.texts.aboutLines.length >> 1) + 0;
        for (int b = 0; b < this.texts.aboutLines.length; b++)
            g.drawString(this.texts.aboutLines[b], 2, i + b * j, 20); 
        g.setClip(0, 0, 176, 208);
        g.drawImage(MainCanvas.backButtonImage, 174, 206, 40);
    }
    
    /** 
     * 绘制当前菜单状态
     * @param g Graphics对象
     */
    public final void paint(Graphics g) {
        if (!this.initialized)
            return; 
        this.painting = true;
        // A full black fill clears the previous page before drawPage draws over it.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 176, 208);
        drawPage(g, this.state, 0);
        this.frameCounter++;
        this.painting = false;
    }
    
    /** 绘制音效状态 */
    private void drawSoundToggle(Graphics g) {
        g.setColor(16777215);
        Font font = g.getFont();
        int j = font.getHeight();
        // The two lines are centred vertically in 182 pixels, with a 3-pixel extra gap before the
        // second. Anchor 17 is TOP|HCENTER, so x 88 centres them on the 176-pixel width.
        int i = (182 - j * 2 >> 1) + 0;
        g.drawString(this.texts.menuItems[5], 88, i + 0 * j, 17);
        // The second line shows menuItems[6] when sound is on and menuItems[7] when it is off.
        if (game.soundEnabled) {
            g.drawString(this.texts.menuItems[6], 88, i + 1 * j + 3, 17);
        } else {
            g.drawString(this.texts.menuItems[7], 88, i + 1 * j + 3, 17);
        } 
        g.setClip(0, 0, 176, 208);
        g.drawImage(MainCanvas.okButtonImage, 2, 206, 36);
        g.drawImage(MainCanvas.backButtonImage, 174, 206, 40);
    }
}
