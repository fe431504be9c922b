/*
 * Watchdog thread that polls MainWindow's disabled state once a second. If the state is still
 * disabled after the seventh poll, it re-enables the state, shows an error dialog and ends the
 * JVM. If the state clears first, the thread just finishes.
 */
package com.quavevel.scot.functions;

import com.quavevel.scot.ui.MainWindow;

import javax.swing.JOptionPane;

public class CrashCheck extends Thread {

    @Override
    public void run() {

        int i = 0;
        while(MainWindow.isStateDisabled()){
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // i is 0 on the first pass, so this first holds right after the seventh one-second
            // sleep, about seven seconds in.
            if(i > 5) {
                MainWindow.setStateDisabled(false);

                JOptionPane.showMessageDialog(null,
                        "Scot has encontered a problem."
                                + "Application will be closed\n"
                                + "Please restart the application\n",
                                "Warning",
                                JOptionPane.ERROR_MESSAGE);

                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                System.exit(0);
                break;
            }
            i++;
        }
    }

}
