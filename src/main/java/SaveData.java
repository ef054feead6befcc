/*
 * Keeps two string slots and two integer slots in one record store: records 1 and 2 hold the
 * strings, and records 3 and 4 hold the integers as decimal text. The constructor opens or creates
 * the store, seeds it if short, and reads every slot into memory. setInt changes a value in memory
 * and marks it dirty, and save writes back only dirty slots.
 */
import javax.microedition.rms.RecordStore;

public final class SaveData {
    public String[] strings = new String[0];
    
    public int[] ints = new int[0];
    
    private String[] stringValues;
    
    public int[] intValues;
    
    private boolean[] dirtyFlags;
    
    private RecordStore recordStore = null;

    public SaveData() {
        this.stringValues = new String[2];
        this.intValues = new int[2];
        try {
            this.recordStore = RecordStore.openRecordStore("mightsw", true);
            // A store with fewer than 4 records gets five one-byte records. Each reads back as a
            // single character that parseInt turns into 0, since 48 minus 48 is 0.
            if (this.recordStore.getNumRecords() < 4) {
                byte[] arrayOfByte = { 48 };
                for (byte b2 = 0; b2 <= 4; b2++) {
                    this.recordStore.addRecord(arrayOfByte, 0, 1);
                } 
            } 
        } catch (Exception exception) {}
        // 记录ID从1开始
        int recordId = 1;
        byte b5;
        // Records 1 and 2 fill stringValues, then records 3 and 4 fill intValues.
        for (b5 = 0; b5 < 2; b5++) {
            this.stringValues[b5] = readRecord(recordId++);
        } 
        for (b5 = 0; b5 < 2; b5++) {
            this.intValues[b5] = getInt(recordId++);
        } 
        this.dirtyFlags = new boolean[4];
        for (b5 = 0; b5 < 4; b5++) this.dirtyFlags[b5] = false; 
    }
    
    /** 
     * 保存整数型数据
     * @param key 键
     * @param value 值
     */
    public final void setInt(int key, int value) {
        this.intValues[key] = value;
        // Int slot key uses flag 2 + key, so slot 1 marks flag 3, which save writes to record 4.
        this.dirtyFlags[2 + key] = true;
    }

    /** 
     * 写入记录
     * @param recordId 记录ID
     * @param data 数据
     */
    private void writeRecord(int recordId, String data) {
        byte[] record = data.getBytes();
        try {
            this.recordStore.setRecord(recordId, record, 0, record.length);
            return;
        } catch (Exception e) {}
        return;
    } 
    
    /** 
     * 读取字符串记录
     * @param recordId 记录ID
     * @return 字符串数据
     */
    private String readRecord(int recordId) {
        try {
            String result = "";
            byte[] buffer = this.recordStore.getRecord(recordId);
            // A null record reads as "0", and any exception gives null, which parseInt turns into
            // 0.
            if (buffer != null) {
                for (int i = 0; i < buffer.length; i++) 
                    result = String.valueOf(result) + (char)buffer[i];
                return result;
            } 
        } catch (Exception e) {
            return null;
        } 
        return "0";
    }

    /** 
     * 读取整数型记录
     * @param recordId 记录ID
     * @return 整数值
     */
    public final int getInt(int recordId) {
        return parseInt(readRecord(recordId));
    }
    
    /** 
     * 解析整数字符串
     * @param s 整数字符串 
     * @return 整数
     */
    private int parseInt(String s) {
        if (s == null) return 0;
        int i = 0;
        // Each character's code minus 48 is a digit value; "12" gives 1 * 10 + 2 = 12.
        for (int b = 0; b < s.length(); b++) i = i * 10 + (s.charAt(b) - 48); 
        return i;
    }
    
    /** 保存所有脏数据到持久存储 */
    public final void save() {
        int b2 = 0;
        byte b3;
        for (b3 = 0; b3 < 2; b3++) {
            // b2 is incremented before writeRecord, so flag n writes record n + 1.
            if (this.dirtyFlags[b2++])
                writeRecord(b2, this.stringValues[b3]); 
        } 
        for (b3 = 0; b3 < 2; b3++) {
            if (this.dirtyFlags[b2++]) {
                writeRecord(b2, String.valueOf(this.intValues[b3]));
            } 
        } 
        // All flags are cleared after writing, so a second save writes nothing until a slot is set
        // again.
        for (b3 = 0; b3 < 4; b3++) this.dirtyFlags[b3] = false; 
    }
}
