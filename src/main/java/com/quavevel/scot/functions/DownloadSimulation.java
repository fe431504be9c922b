package com.quavevel.scot.functions;

import com.quavevel.scot.objects.OTFrame2;
import com.quavevel.scot.ui.MainWindow;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

/**
 * Replays a raw capture file through the decoder. run() sets up Dump mode, the progress bar, the
 * log banner, the chart and an Excel workbook. It then reads the file into MainWindow.byteBuf
 * chunk by chunk, passing each chunk to Decoder.new_parse_part1, which keeps partial frames at the
 * buffer's front for the next read. At the end it writes the duration, saves the log pane to a
 * text file and updates the chart. DLS_new_parse_part1, DLS_new_parse_part2 and DLS_decodeOtFrame
 * form a second scanner over the same buffer that uses the static DLS_otFrame.
 */
public class DownloadSimulation extends Thread{
    int bufSize = 1024;
    String rawfile_name;
    File sourceFile;
    FileChannel channel;

    String filename_log;

    private String sourceFileString;
    long fileLength;
    /**
     * Reset to 0 in run(). DLS_new_parse_part1 adds it to the buffer position to report progress.
     */
    int alreadyRead;

    /**
     * Static and created only in run(), so the static decode path needs run() to have started
     * first.
     */
    private static OTFrame2 DLS_otFrame;

    /**
     * Shared scratch: frame_len in DLS_decodeOtFrame must not exceed its 2048 bytes or the
     * remaining buffer bytes, or get() throws.
     */
    private static byte[] tmpArray = new byte[2048];
    private static Decoder otDecoder = new Decoder();

    public DownloadSimulation( String s ) {
        sourceFileString = s;
    }

    /**
     * Copies frame_len bytes, then restores the position through mark/reset. It searches the copy
     * for 0x02 0x90 with 18 in the version byte and decodes only the first match, starting at that
     * version byte. Decode exceptions go to DebugInfo instead of stopping the thread.
     */
    private static void DLS_decodeOtFrame( int frame_len ){

        int i=0;
        int len;
        int position;
        MainWindow.byteBuf.mark();

        MainWindow.byteBuf.get(tmpArray, 0, frame_len);
        MainWindow.byteBuf.reset();
        position = MainWindow.byteBuf.position();

        // i + 4 < frame_len keeps the version-byte test inside the copied bytes.
        for( i=0;i+4 < frame_len;i++ ) {
            if (tmpArray[i] == 0x02 && tmpArray[i+1] == (byte)0x90 && tmpArray[i+4] == 18 ){
                BasicFunctions.displayByteArray2(tmpArray, frame_len);
                try {
                    // Example: length bytes 0x01 0x10 give 16 + 1 * 256 = 272.
                    len = tmpArray[i+3] + tmpArray[i+2]*256;

                    MainWindow.byteBuf.position(position + i+4);
                    MainWindow.byteBuf.mark();

                    DLS_otFrame.decodeFrame(len);

                } catch( Exception e ) {
                    BasicFunctions.DebugInfo(e.getMessage()+"\n");
                }
                break;
            }
        }

    }

    @Override
    public void run() {
        DLS_otFrame = new OTFrame2();

        String filename;
        long starttime = System.currentTimeMillis();

        // These two settings make Decoder's specialCondition true, so U advances for every
        // consumed byte and reaches fileLength at the end.
        MainWindow.setTraceMode("Dump");
        MainWindow.setDumpMode(1);

        sourceFile = new File(sourceFileString);
        fileLength = sourceFile.length();

        // Files under 0x40000 bytes are flagged small; only non-small files get flush_log() after
        // decoding.
        if (fileLength < 0x40000)
        {
            MainWindow.setLog_small_file(true);
        } else {
            MainWindow.setLog_small_file(false);
        }


        MainWindow.progressBar.setValue(0);
        // U counts consumed bytes against Umax, so the bar tracks the share of the file already
        // parsed.
        MainWindow.setUmax(fileLength);
        MainWindow.setU(0);

        // Start progress bar
        MainWindow.startProgressBar();

        // Display header for the beginning of the parsing process
        MainWindow.setLog_style_bool(false); //log is not live
        MainWindow.update_Log_Screen("\n" + String.format("%1$-160s",  "Start of Decoding")
                + "\n"
                + String.format("%1$-160s",  BasicFunctions.getPCTime("EE dd MMM yyyy HH:mm:ss") + " (PC time)")
                + "\n\n", "Green", Color.WHITE, true, 1); //Display the full text

        MainWindow.initialRecordChart();

        try {
            filename = ProfileHandler.getOutputPath() + BasicFunctions.getPCTime("yyyyMMdd_H-m-ss") + "decodeRaw" + ".txt";
            // Kept so the log pane's text can be saved to this path once decoding ends.
            filename_log = filename;
            String excelFileName = ProfileHandler.getOutputPath() + BasicFunctions.getPCTime("yyyyMMdd_H-m-ss") + "decodeRaw" + ".xlsx";
            MainWindow.excelHandler.CreateWorkbook(excelFileName);

        } catch (Exception e) {
            e.printStackTrace();
        }

        FileChannel channelD= null;
        try {
            channelD = new RandomAccessFile(sourceFile, "r").getChannel();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        alreadyRead = 0;
        int nbReadBytes;
        int old_data_len =0;

        try {

            // Empties the buffer so the first read fills it from index 0.
            MainWindow.byteBuf.clear();

            while(true)
            {
                // bytes left over from the previous read are still in the buffer
                old_data_len = MainWindow.byteBuf.position();

                nbReadBytes = channelD.read(MainWindow.byteBuf);
                if( nbReadBytes != -1 )
                {
                    // flip() makes the limit equal leftover plus new bytes. The mark is needed
                    // because new_parse_part1 begins with reset().
                    MainWindow.byteBuf.flip();
                    MainWindow.byteBuf.mark();

                    if( nbReadBytes + old_data_len != MainWindow.byteBuf.limit() )
                    {
                        BasicFunctions.DebugInfo("Download Simulation, incoherence" );
                    }

                    // The total passes both old and new bytes, since the leftover frame start must
                    // be scanned again.
                    otDecoder.new_parse_part1(nbReadBytes + old_data_len, DLS_otFrame);
                }
                else
                {
                    // read() returns -1 only at end of file, which ends the loop.
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            channelD.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String horodate = BasicFunctions.getPCTime("EE dd MMM yyyy HH:mm:ss") + " (PC time)";
        MainWindow.excelHandler.stop();
        // Compute the decoding duration
        long timeDuree = System.currentTimeMillis()- starttime;

        // Example: timeDuree 12345 ms prints "12,345seconds"; %2d pads the seconds to two
        // characters.
        MainWindow.update_Log_Screen("\n" + String.format("%1$-160s",  "End of Decoding")
                + "\n"
                + String.format("%1$-160s", horodate)
                + "\n"       + String.format("%1$-160s", "Total Decoding Time: "+String.format("%2d,%03d", timeDuree / 1000, timeDuree % 1000)+"seconds")
                + "\n\n", "Green", Color.WHITE, true, 1); //Display the full text

        if (!MainWindow.getLog_small_file() )
        {
            MainWindow.flush_log();
        }

        // Save the text pane in log file for offline use
        PrintWriter fos = null;
        try {
            fos = new PrintWriter(filename_log);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Saves everything shown in the log pane, including both banners.
        fos.print(MainWindow.textPaneLog.getText());
        fos.close();

        MainWindow.updateRecordChart();

        // Redraw the left part
        try {
            sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Moving the divider one pixel and back forces the left pane to lay out again.
        MainWindow.splitPaneLeft.setDividerLocation(MainWindow.splitPaneLeft.getDividerLocation() + 1);
        MainWindow.splitPaneLeft.setDividerLocation(MainWindow.splitPaneLeft.getDividerLocation() - 1);


        // Scroll to the end of the text
        MainWindow.textPaneLog.setCaretPosition(MainWindow.textPaneLog.getStyledDocument().getLength());

        //Stop progress bar
        MainWindow.stopProgressBar();


    }

    /**
     * Works from the current position and needs more than six bytes. Each pass copies up to 2048
     * bytes and looks for 0x02 0x90. On a match it positions the buffer there: if the length check
     * passes, part2 decodes and skips the frame; otherwise it returns, leaving the frame in the
     * buffer. A chunk with no match is skipped whole, and the loop runs while at least six bytes
     * remain.
     */
    protected void DLS_new_parse_part1() {
        int i = 0;
        boolean boolFound = false;
        boolean boolExit = false;
        int remaining;

        MainWindow.byteBuf.mark();
        MainWindow.byteBuf.reset();

        remaining = MainWindow.byteBuf.remaining();
        if (remaining <=6)
        {
            return; // no need to try to continue for so few bytes
        }

        do
        {
            boolFound = false;
            boolExit = false;
            MainWindow.byteBuf.get(tmpArray, 0, 4);
            MainWindow.byteBuf.reset();

            int position = MainWindow.byteBuf.position();
            // Progress is the position in this buffer plus the bytes counted in alreadyRead.
            MainWindow.setU(position+alreadyRead);

            int min_len = tmpArray.length;
            if (min_len > remaining)
            {
                min_len = remaining;
            }
            MainWindow.byteBuf.get(tmpArray, 0, min_len );
            for(i=0;i< min_len ;i++ )
            {
                if (tmpArray[i] == 2 && tmpArray[i+1] == (byte)0x90)
                {
                    MainWindow.byteBuf.position(position + i);
                    MainWindow.byteBuf.mark();
                    if (tmpArray[3]+6 <= MainWindow.byteBuf.remaining())
                    {
                        DLS_new_parse_part2();
                    } else {
                        // not enough data for the whole frame, it stays in the buffer
                        boolExit = true;
                    }
                    boolFound = true;
                    break;
                }
            }

            if (boolExit) {
                return;
            }

            if (boolFound == false)
            {
                // No header anywhere in this chunk, so all min_len bytes are skipped at once.
                MainWindow.byteBuf.position(position+min_len);
                MainWindow.byteBuf.mark();
            }

            remaining = MainWindow.byteBuf.remaining();

        } while (remaining >= 6) ;
    }

    /**
     * Expects the buffer to sit on the 0x02 byte. The length is read from bytes 2 and 3 as
     * unsigned big-endian; for example, 0x01 0x02 gives 258, so 264 bytes are decoded.
     */
    protected void DLS_new_parse_part2() {
        int pplen;
        int position ;

        position = MainWindow.byteBuf.position();
        MainWindow.byteBuf.mark();

        MainWindow.byteBuf.get(tmpArray, 0, 4);
        MainWindow.byteBuf.reset();

        pplen = ((tmpArray[2] & 0xff) << 8) + (tmpArray[3] & 0xff);

        DLS_decodeOtFrame(pplen+6); // 6 is added to take into account 02 90 XX XX version

        // skip the decoded frame
        MainWindow.byteBuf.position(position + pplen + 6);
        MainWindow.byteBuf.mark();
    }
}
