/*
 * Scans the shared MainWindow.byteBuf for frames and hands each complete one to an OTFrame2. A
 * frame starts with 0x02 0x90, has a 15-bit length in the next two bytes and the protocol version
 * in the fifth byte. The caller must flip the buffer and set a mark first, because scanning starts
 * with reset(). Bytes that do not begin a frame are skipped one at a time. When the data ends
 * inside a frame, the leftover bytes are compacted to the front of the buffer for the next read;
 * otherwise the buffer is cleared.
 */
package com.quavevel.scot.functions;

import com.quavevel.scot.library.Library;
import com.quavevel.scot.objects.OTFrame2;
import com.quavevel.scot.ui.MainWindow;

/**
 * @brief This class is used to decode frames
 */
public class Decoder {

    public Decoder() {
    }

    /**
     * Static scratch shared by every Decoder; each pass uses only the first five bytes.
     */
    private static byte[] tmpArray = new byte[1024];

    protected void new_parse_part1(int len, OTFrame2 otFrame){

        int i = 0;
        boolean specialCondition = false;
        boolean boolFound = false;
        boolean boolExitSpecial = false;
        int ot_frame_len;
        int remaining;

        // In Dump trace mode with dump mode 1, every consumed byte also advances MainWindow's
        // progress counter U.
        specialCondition = (MainWindow.getTraceMode().equals("Dump") && 1 == MainWindow.getDumpMode());

        MainWindow.byteBuf.reset();
        // Offsets i are counted from this marked start, so position is always initial_position
        // plus i.
        int initial_position = MainWindow.byteBuf.position();

        for (i=0;i<tmpArray.length;i++) tmpArray[i]=0;

        i=0;
        boolExitSpecial = false;
        do{
            MainWindow.byteBuf.mark();

            remaining = MainWindow.byteBuf.remaining();
            // Six bytes or fewer cannot hold a header plus data, so they are kept for the next
            // read through the compact branch.
            if (remaining <=6)
            {
                boolExitSpecial = true;
                break;
            }

            // Peeks at the five header bytes; reset() puts the position back on the mark so
            // nothing is consumed.
            MainWindow.byteBuf.get(tmpArray, 0, 5 );
            MainWindow.byteBuf.reset();

            boolFound = false;
            // Frame header: 0x02 0x90, two length bytes, protocol version
            if (tmpArray[0] == 2 && tmpArray[1] == (byte)0x90)
            {
                if (remaining <=6)
                {
                    boolExitSpecial = true;
                } else if (tmpArray[4] == Library.protocolVersion)
                {
                    BasicFunctions.displayByteArray2(tmpArray,4);

                    // The top bit of the first length byte is masked off. Example: bytes 0x81 0x02
                    // give (0x01 << 8) + 0x02 = 258, and the frame then spans 258 + 6 bytes.
                    ot_frame_len = ((tmpArray[2] & 0x7F) << 8) + (tmpArray[3] & 0xFF);
                    if ( (ot_frame_len+6) <= remaining)
                    {
                        boolFound = true;

                        // Leaves the buffer on the version byte, with the mark set there, before
                        // decodeFrame runs.
                        MainWindow.byteBuf.position(initial_position+i+4);
                        MainWindow.byteBuf.mark();

                        otFrame.decodeFrame(ot_frame_len);

                        // Strict less-than: a frame ending exactly at len exits through break with
                        // nothing pending, so the buffer is cleared.
                        if ( (i+ot_frame_len+6) < len)
                        {
                            MainWindow.byteBuf.position(initial_position+i+ot_frame_len+6);
                            MainWindow.byteBuf.mark();
                            i=i+ot_frame_len+6;
                            if (specialCondition)
                            {
                                MainWindow.setU(MainWindow.getU() +ot_frame_len+6);
                            }
                        }
                        else
                        {
                            // the end is reached
                            break;
                        }
                    }
                    else
                    {
                        // incomplete frame, keep it for the next read
                        boolExitSpecial = true;
                    }
                }
            }

            if (boolExitSpecial) {
                break;
            }

            if (boolFound == false)
            {

                // No frame starts at i, so the scan resynchronises one byte further on.
                i = i + 1;
                MainWindow.byteBuf.position(initial_position+i);
                if (specialCondition){
                    MainWindow.setU(MainWindow.getU()+1);
                }

                MainWindow.byteBuf.mark();
            }

        } while (i<len) ;

        //clean the buffer
        if (boolExitSpecial)
        {
            // keep the unparsed bytes at the start of the buffer
            MainWindow.byteBuf.position(initial_position+i);
            // compact() moves the bytes from position up to limit to index 0 and leaves position
            // after them, so the next channel read appends to them.
            MainWindow.byteBuf.compact();
            MainWindow.byteBuf.mark();
        }
        else
        {
            MainWindow.byteBuf.clear();
            MainWindow.byteBuf.mark();
        }

    }

}
