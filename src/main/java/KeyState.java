/**
 * Holds on/off flags for direction, fire, action and the ten digit keys. pressKey sets them and
 * releaseKey clears them from the same key codes; a flag stays set until its key is released or a
 * reader clears it.
 */
public final class KeyState {
    public boolean keyLeft = false;
    
    public boolean keyRight = false;
    
    public boolean keyFire = false;
    
    public boolean keyAction = false;
    
    public boolean[] digitKeys = new boolean[10];
    
    /** 初始化0~9键数组 */
    public KeyState() {
        for (int i = 0; i < 10; i++) digitKeys[i] = false;
    }
    
    /** 
     * 按键事件
     * @param keyCode 键码
     */
    public final void pressKey(int keyCode) {
        if (keyCode == -1) keyUp = true;
        if (keyCode == -2) keyDown = true;
        if (keyCode == -3) keyLeft = true;
        if (keyCode == -4) keyRight = true;
        // Codes -5 and -6 both map to keyFire, so releasing either one clears it even while the
        // other is held.
        if (keyCode == -6 || keyCode == -5) keyFire = true;
        if (keyCode == -7) keyAction = true;
        // Codes 48 to 57 index digitKeys 0 to 9, so code 54 sets digitKeys[6]; other codes are
        // ignored.
        if (keyCode >= 48 && keyCode <= 57) digitKeys[keyCode - 48] = true;
    }
    
    /** 键码-1按下 */
    public boolean keyUp = false;
    
    /** 键码-2按下 */
    public boolean keyDown = false;
    
    /** 
     * 松开事件
     * @param keyCode 键码
     */
    public final void releaseKey(int keyCode) {
        if (keyCode == -1) keyUp = false;
        if (keyCode == -2) keyDown = false;
        if (keyCode == -3) keyLeft = false;
        if (keyCode == -4) keyRight = false;
        if (keyCode == -6 || keyCode == -5) keyFire = false;
        if (keyCode == -7) keyAction = false;
        if (keyCode >= 48 && keyCode <= 57) digitKeys[keyCode - 48] = false;
    }
}
