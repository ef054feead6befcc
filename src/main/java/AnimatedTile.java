/*
 * Draws one cell of a sprite sheet split into a grid of equal frames, columns wide and rows high.
 * load reads path plus ".png" and derives the frame size from the sheet size. Each draw call clips
 * to one frame rectangle at the target point, then shifts the whole sheet so the wanted cell falls
 * inside the clip. While loading fails, draw and drawFrame retry load on every call and draw
 * nothing. A second sheet from path plus "_mirror.png" can be attached by loadMirror or
 * enableMirror, and drawFrame then picks a sheet by frame index.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedTile {
    public Image image;
    
    public Image mirrorImage;
    
    public int columns = 1;
    
    public int rows = 1;
    
    public int imageWidth = 0;
    
    public int imageHeight = 0;
    
    public int frameWidth = 1;
    
    public int frameHeight = 1;
    
    /**
     * Cell index used by draw; it is private and starts at 0.
     */
    private int frame = 0;
    
    /** 绘制时向上的偏移量 */
    public int yOffset = 0;
    
    /** 镜像模式 */
    public boolean mirrorMode = false;
    
    /** 是否有镜像图片 */
    public boolean hasMirror = false;
    
    private String path;
    
    private boolean loaded;
    
    /**
     * With preload false the sheet is read on the first draw call, and frameWidth and frameHeight
     * stay 1 until then.
     */
    public AnimatedTile(String path, int columns, int rows, boolean preload) {
        this.path = path;
        this.columns = columns;
        this.rows = rows;
        this.image = null;
        this.loaded = false;
        if (preload) {
            load();
            
            return;
        } 
    }
    
    /** 加载镜像图片 */
    public final void loadMirror() {
        try {
            // Any failure is swallowed and hasMirror is left as it was.
            this.mirrorImage = Image.createImage(String.valueOf(this.path) + "_mirror.png");
            this.hasMirror = true;
        } catch (Exception e) {}
    }
    
    /** 开启镜像模式 */
    public final void enableMirror() {
        try {
            // mirrorMode is set only after the image loads, so a missing file leaves drawFrame on
            // its other branches.
            this.mirrorImage = Image.createImage(String.valueOf(this.path) + "_mirror.png");
            this.mirrorMode = true;
            return;
        } catch (Exception e) {
            return;
        } 
    }
    
    /** 加载图片 */
    public final boolean load() {
        try {
            this.image = Image.createImage(String.valueOf(this.path) + ".png");
            this.imageWidth = this.image.getWidth();
            this.imageHeight = this.image.getHeight();
            // Integer division: a 100-pixel-wide sheet with 6 columns gives frameWidth 16, and the
            // 4 spare pixels never show. A columns or rows count of 0 throws inside the try and
            // leaves loaded false.
            this.frameWidth = this.imageWidth / this.columns;
            this.frameHeight = this.imageHeight / this.rows;
            this.loaded = true;
        } catch (Exception e) {
            this.loaded = false;
        } 
        return this.loaded;
    }
    
    /** 
     * 绘制当前帧
     * @param g Graphics对象
     * @param x 坐标X
     * @param y 坐标Y
     */
    public final void draw(Graphics g, int x, int y) {
        if (!this.loaded) load(); 
        if (!this.loaded) return; 
        // The clip limits drawing to one frame, and the sheet is shifted left by whole columns and
        // up by whole rows. Example: columns 6, frameWidth 16 and frame 8 give column 2 and row 1,
        // so the sheet goes to x - 32, y - frameHeight.
        g.setClip(x, y, this.frameWidth, this.frameHeight);
        int column = this.frame % this.columns;
        // A negative index gives a negative remainder, so the column is made positive before the
        // shift.
        if (column < 0) column = -column;
        int i = x - column * this.frameWidth;
        int j = y - this.frame / this.columns * this.frameHeight;
        g.drawImage(this.image, i, j, 0);
    }
    
    /** 
     * 绘制指定帧(正中心)
     * @param g Graphics对象
     * @param x 坐标X
     * @param y 坐标Y
     * @param frame 帧索引
     */
    public final void drawCentered(Graphics g, int x, int y, int frame) {
        drawFrame(g, x - (this.frameWidth >> 1), y - (this.frameHeight >> 1), frame);
    }
    
    /** 
     * 绘制指定帧(指定坐标)
     * @param g Graphics对象
     * @param x 坐标X
     * @param y 坐标Y
     * @param frame 帧索引
     */
    public final void drawFrame(Graphics g, int x, int y, int frame) {
        if (!this.loaded) load(); 
        if (!this.loaded) return; 
        // true selects mirrorImage, and mirrorMode is tested before hasMirror. In mirrorMode,
        // frames 0 to 4 use the mirror sheet, and frames above 4 use the base sheet at index minus
        // 5. With only hasMirror the split is at columns instead: columns 5 and frame 7 draw base
        // cell 2, while frame 3 draws mirror cell 3. With neither flag, the base sheet is always
        // used.
        boolean bool = true;
        if (this.mirrorMode) {
            if (frame > 4) {
                bool = false;
                frame -= 5;
            } 
        } else if (this.hasMirror) {
            if (frame >= this.columns) {
                bool = false;
                frame -= this.columns;
            } 
        } else {
            bool = false;
        } 
        g.setClip(x, y, this.frameWidth, this.frameHeight);
        int column = frame % this.columns;
        if (column < 0) column = -column;
        int i = x - column * this.frameWidth;
        int j = y - frame / this.columns * this.frameHeight;
        if (bool) {
            g.drawImage(this.mirrorImage, i, j, 0);
        } else {
            g.drawImage(this.image, i, j, 0);
        } 
    }
}
