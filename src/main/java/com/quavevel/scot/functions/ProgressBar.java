/*
 * Runs on its own thread and polls MainWindow's trace state about once a second, turning the
 * progress counters U and Umax into a percentage on the shared progress bar. run chooses the
 * formula by trace mode: Dump, Record or any other. The loop ends through stopProgressBar when the
 * session finishes, the stop flag is set or the bar reaches 100. stopProgressBar closes out the
 * session: for a Dump session in dump mode 0 it logs an end banner and closes the trace link and
 * files. It then fills the bar and sets the window to the ready state.
 */
package com.quavevel.scot.functions;

import com.quavevel.scot.ui.MainWindow;

import java.awt.Color;

/**
 * Class ProgressBar is used to build the progress bar for trace session
 * @see MainWindow
 * @see Thread
 */
public class ProgressBar extends Thread {

        private volatile Thread currentThread = null;
         
        /**
         * special_condition marks a Dump session in dump mode 1; such sessions skip the final
         * getInfos and instead flush the log unless small log files are in use.
         */
        public void stopProgressBar()
        {
            boolean special_condition = (MainWindow.getTraceMode().equals("Dump") && 1 == MainWindow.getDumpMode());

            if (MainWindow.getTraceMode().equals("Dump") && MainWindow.getDumpMode()==0)
            {
                // Elapsed time is printed as seconds,milliseconds; for example, 12345 ms gives
                // "12,345".
                long timeDure=System.currentTimeMillis()-MainWindow.getTimeMeasure();
                MainWindow.update_Log_Screen("\n"+String.format("%1$-160s", "End of Dump Session")+"\n"
                        +String.format("%1$-160s",BasicFunctions.getPCTime("EE dd MMM yyyy HH:mm:ss")+" (PC time)")+"\n"
                        +String.format("%1$-160s","Total operation Time: "+String.format("%2d,%03d",timeDure/1000,timeDure%1000)+"seconds")+"\n\n", "Green", Color.WHITE,true,1); 
                                
                // TCP sessions close their socket traces; any other link closes the serial trace
                // port.
                if (MainWindow.getLink().equals("TCP"))
                    MainWindow.socketsHandler.closeTraces();	
                else
                    MainWindow.serialPortHandler.closeTracePort();
		MainWindow.closeFiles();
                MainWindow.textPaneLog.setCaretPosition(MainWindow.textPaneLog.getStyledDocument().getLength());
            }
            
            MainWindow.progressBar.setValue(100);
            MainWindow.SetStateReady();
            if (special_condition&&(!MainWindow.getLog_small_file())) MainWindow.flush_log();
            if (!special_condition) MainWindow.getInfos(false);               
        }

        @Override
        public void run() {

            int i = 0;
            // As in stopProgressBar, Dump sessions in dump mode 1 and Record sessions in record
            // mode 1 skip the initial getInfos.
            boolean special_condition = (MainWindow.getTraceMode().equals("Dump") && 1 == MainWindow.getDumpMode()) ;
            boolean special_condition2 = (MainWindow.getTraceMode().equals("Record") && MainWindow.getRecordMode() == 1);
            
            try {
                Thread.sleep(250);
            } catch (InterruptedException ex) {
                BasicFunctions.DebugInfo(ex.getMessage()+"\n");
            }
            if (!special_condition&&(!special_condition2)) MainWindow.getInfos(false);
            
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                BasicFunctions.DebugInfo(ex.getMessage()+"\n");
            }
            
            while (true) {
                if (MainWindow.getTraceMode().equals("Dump")) {
                    // Dump progress adds 256 to U before dividing; for example, U = 768 and Umax =
                    // 2048 give 100 × 1024 / 2048 = 50, and the int cast truncates any fraction.
                    i = (int) (100.0 * (256L + MainWindow.getU()) / MainWindow.getUmax());
                    if (MainWindow.getDumpMode() == 0) {
                        // In dump mode 0, MRM trace mode 0 waits one more second and then
                        // finishes; any other MRM mode refreshes getInfos on each pass.
                        if (MainWindow.getMRMTraceMode()==0) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ex) {
                                BasicFunctions.DebugInfo(ex.getMessage()+"\n");
                            }
                            stopProgressBar(); 
                            break;
                        }
                        else MainWindow.getInfos(false);
                    }
                } else {if (MainWindow.getTraceMode().equals("Record"))
                {
                    
                    if (MainWindow.getRecordMode()==1)
                    {  
                        // Record mode 1 advances U by one per pass, so progress grows with elapsed
                        // seconds measured against Umax.
                        MainWindow.setU(MainWindow.getU()+1);
                        i = (int) (100.0 * MainWindow.getU() / MainWindow.getUmax());
                    }
                    else 
                    {
                        if (MainWindow.getMRMTraceMode()==0) {
                            stopProgressBar();
                            break;
                        }
                        else 
                        {
                            // U is set to the current file size before the percentage is computed.
                            MainWindow.setU(MainWindow.fileSize);
                            MainWindow.getInfos(false);
                            i = (int) (100.0 * (256L + MainWindow.getU()) / MainWindow.getUmax());
                    }
                    }
                }
                else {i = (int) ((MainWindow.getU() + 256.0) / MainWindow.getUmax() * 100.0);}
                }
                MainWindow.progressBar.setStringPainted(true);
                MainWindow.progressBar.setValue(i);
                // setValue keeps the value inside the bar's range, so an overshoot such as 130
                // reads back as the maximum; progress_bar_stop or a full bar ends the loop through
                // stopProgressBar.
                if ((!MainWindow.progress_bar_stop)&&(MainWindow.progressBar.getValue() < 100)) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        BasicFunctions.DebugInfo(ex.getMessage()+"\n");
                    }
                } else {
                    stopProgressBar();
                    break;
                }
            }
        }
    }
