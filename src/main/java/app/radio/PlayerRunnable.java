/*
 * Runnable that, when run, builds a fresh RadioInfoTask on the owner's audio player and executes
 * it through Utils.executeSafely.
 */
package app.radio;

import com.bridania.master.radio.AudioPlayer;
import com.bridania.master.util.Utils;

public class PlayerRunnable implements Runnable {
    public final AudioPlayer.RadioInfoTask owner;

    public PlayerRunnable(AudioPlayer.RadioInfoTask radioInfoTask) {
        this.owner = radioInfoTask;
    }

    @Override
    public void run() {
        Utils.executeSafely(this.owner.audioPlayer.new RadioInfoTask());
    }
}
