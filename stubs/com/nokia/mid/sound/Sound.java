/*
 * Stand-in for Nokia's UI API class Sound, which no registry serves: plays a tone through MIDP
 * 2.0's Manager.playTone, which the host serves.
 */
package com.nokia.mid.sound;

import javax.microedition.media.Manager;

public class Sound {
    private int note;

    private long duration;

    public Sound(int frequency, long duration) {
        // MIDI note 69 is 440 Hz, and each octave up adds 12 notes.
        this.note = (int) Math.round(69 + 12 * Math.log(frequency / 440.0) / Math.log(2));
        this.duration = duration;
    }

    public void play(int loop) {
        try {
            // The tone repeated loop times without a gap sounds as one tone loop times as long.
            Manager.playTone(this.note, (int) (this.duration * loop), 100);
        } catch (Exception e) {
            // A machine without audio may refuse the tone.
        }
    }
}
