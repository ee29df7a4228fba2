/*
 * Timer task that, when it fires, marks the owning application as having gone to the background.
 */
package app.splash;

import com.bridania.master.MyApplication;

import java.util.TimerTask;

public class ResumeTimerTask extends TimerTask {
    public final MyApplication.ResumeMonitor owner;

    public ResumeTimerTask(MyApplication.ResumeMonitor owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // This task only sets the flag and never clears it.
        this.owner.application.wasInBackground = true;
    }
}
