/*
 * Runs the game as a MIDlet: the constructor puts the menu canvas on screen, and the static sound
 * flag decides whether the two tone helpers play anything. That flag is stored as one boolean in
 * the "ssoption" record store. loadOptions either reads the flag or creates a record holding true,
 * and saveOptions writes the current flag back. Both methods share lastRecordId, so saveOptions
 * overwrites the record that loadOptions, or its own first add, pointed at.
 */
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class game extends MIDlet {
        
    public static RecordStore optionStore;
    
    public static boolean soundEnabled = true;
    
    /**
     * Id of the record holding the sound flag; 0 until loadOptions or an add in saveOptions sets
     * it.
     */
    public static int lastRecordId=0;
    
    public game() {// shows a new menu instance
        showMenu();
    }
    
    public final void startApp() {}
    
    public final void pauseApp() {}
    
    public final void destroyApp(boolean b) {}
    
    public final void exitGame(){
        notifyDestroyed();
    }
    
    public final void showMenu(){
          MainCanvas menu = new MainCanvas(this);
          Display.getDisplay(this).setCurrent(menu);    
    }
    

    public final static void playSelectSound(){
        if(soundEnabled){
        // Tone of 1000 Hz lasting 50 ms, played twice.
        Sound sound = new Sound(1000,50/*ms*/);/*这里的音符，大家可以试试*/
        sound.play(2);//代表播放2遍
        }
    }
    
        public final static void playAlertSound() {
		if (soundEnabled) {
			// Higher and longer tone than the select sound: 4000 Hz for 100 ms, played twice.
			Sound sound = new Sound(4000, 100);
                        sound.play(2);//代表播放2遍
		}
	}
  public final static void  saveOptions() {
    RecordStore store = null;
    try { 
    	ByteArrayOutputStream bas = new ByteArrayOutputStream();  
    		DataOutputStream dos = new DataOutputStream(bas); 
    		dos.writeBoolean(soundEnabled);
    		byte[] data = bas.toByteArray();
    		store = RecordStore.openRecordStore( "ssoption", true );
                
    		// An empty store gets a new record whose id is kept; otherwise the record at
    		// lastRecordId is replaced.
    		if ( store.getNumRecords() == 0 ) {
                            lastRecordId = store.addRecord( data, 0, data.length );
                }else {
    			store.setRecord( lastRecordId, data, 0, data.length );
                }
                store.closeRecordStore();
                dos.close();
                bas.close();
    	} catch (Exception e) {
            // store may be closed already or null; any error from closing it is ignored.
            try{
              store.closeRecordStore();
            }catch (Exception e1){
            }
    }

  
    
}

  public final static void loadOptions(){
         try {
    	optionStore = RecordStore.openRecordStore( "ssoption", true );
    	// With ids given out in order, the next id minus one is the newest record; for example,
    	// next id 2 reads record 1.
    	lastRecordId = optionStore.getNextRecordID();
    	if (lastRecordId > 0)
    	lastRecordId=lastRecordId-1;
    	if ( optionStore.getNumRecords() == 0 ) {//if not any records then initialize one
    		ByteArrayOutputStream bas = new ByteArrayOutputStream(); 
    		DataOutputStream dos = new DataOutputStream(bas);
    		// Sound starts enabled when no record exists yet.
    		dos.writeBoolean(true);//init default value
    		byte[] data = bas.toByteArray();
    		lastRecordId = optionStore.addRecord( data, 0, data.length );
                
    	}else { 
    		//we read option data from last option record
    		byte[] data = optionStore.getRecord(lastRecordId);
    		ByteArrayInputStream bas = new ByteArrayInputStream(data);
    		DataInputStream dis = new DataInputStream(bas);
                        soundEnabled =dis.readBoolean();
    			dis.close();
    			bas.close();
    	}
    	optionStore.closeRecordStore();
    
    } catch (Exception e) {
        // optionStore may still be null if opening failed; errors from closing are ignored.
        try{
          optionStore.closeRecordStore();
        }catch (Exception e1){
        }
    }    
    
  }

    
}
