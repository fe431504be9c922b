/*
 * Decodes one framed trace record at a time from MainWindow's shared byte buffer and sends its
 * content to the log screen, the AT and L3 tables, chart series and markers, and spreadsheet
 * cells. decodeFrame copies the frame into a fixed 1024-byte array without moving the buffer,
 * checks the footer and computes the timestamp. It then picks a decoder from the type and subtype
 * bits of byte 1. Most decoders read fixed offsets of that array, while L1 reports are read by the
 * cell objects from the buffer, repositioned to each block. All state is static, so the decoders
 * share the current timestamp, the type strings, the L3 result strings and the cell objects, and
 * decodeFrame clears this state at the start of each frame. In dump mode (trace mode "Dump" with
 * dump mode 1), START and STOP trace frames rebase raw times onto one continuing timeline that
 * chart points and markers use.
 */
package com.quavevel.scot.objects;

import com.quavevel.scot.functions.BasicFunctions;
import com.quavevel.scot.library.Library;
import com.quavevel.scot.ui.MainWindow;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jfree.chart.plot.IntervalMarker;

public class OTFrame2 {

	/**
	 * Protocol label set by getPV; re_init clears it to the empty string at the start of each
	 * frame.
	 */
	public static String PV;
	/**
	 * Text of the current frame's type from getTypeString, set in decodeFrame before any decoder
	 * runs.
	 */
	public static String type;
	/**
	 * Text of the current subtype; traceInformationDecoder compares it against START, STOP and
	 * MARKER, so decodeFrame must set it before that decoder is called.
	 */
	public static String subtype;
	/**
	 * Raw frame time in seconds from setTimestamp, zeroed by re_init before each frame is read.
	 */
	public static float timestamp = 0;
	/**
	 * An optional integer part with three decimals: 1.18144 prints as 1.181 and 0.5 prints as
	 * .500.
	 */
	public static DecimalFormat format_timestamp = new DecimalFormat("#.000");
	/**
	 * Protocol stack name of the current L3 message, written by the two L3 decoders and read by
	 * layerMsgDecoder for its log line, table row and cells.
	 */
	public static String stackL3 = "";
	/**
	 * Message name that goes with stackL3; it stays empty when the short-PD decoder meets a
	 * discriminator it does not name.
	 */
	public static String msgL3 = "";

	/**
	 * High nibble of byte 8 of the last long-PD layer message; reset to 0 for each frame.
	 */
	public static int ti=0;
	/**
	 * Holds the current frame: frame_len bytes, then the checksum and the footer. It is reused and
	 * zero-filled for every frame, which is why decodeFrame refuses any frame_len above 1022.
	 */
	private static byte[] frame = new byte[1024];

	/**
	 * Serving-cell record, refilled from the buffer for each L1 report.
	 */
	private static ServingCell2 sc;

	/**
	 * Six neighbour records, one for each neighbour slot of an L1 report, refilled in place for
	 * each report.
	 */
	private static NeighborCell2 n1;
	private static NeighborCell2 n2;
	private static NeighborCell2 n3;
	private static NeighborCell2 n4;
	private static NeighborCell2 n5;
	private static NeighborCell2 n6;

	/**
	 * Scratch list of the neighbour records whose isVcell() is true; Display rebuilds and sorts it
	 * for each L1 report.
	 */
	static List<NeighborCell2> list;

	/**
	 * Raw timestamp of the last START frame in dump mode; later frames measure their offset from
	 * it.
	 */
	private static float firstTimeStamp;
	/**
	 * Rebased time at which the current START segment begins; 0 means no START has been seen since
	 * init.
	 */
	private static float startTimeStamp;
	/**
	 * Rebased time of the current frame in dump mode, returned by getTimestamp_new and used for
	 * chart points and markers.
	 */
	private static float currentTimeStamp;

	/**
	 * True until a START frame arrives in dump mode; while it is true, decodeFrame does not rebase
	 * timestamps.
	 */
	private static boolean waitingStart;

	// On crée les objet des cellules
	public OTFrame2() {
		// Every field is static, so building a new instance replaces the cell objects and resets
		// the timing state and the chart marker bounds for all users of this class.
		init_objects();
		init();
		re_init2();
	}

	/**
	 * Creates the serving cell, the six neighbour slots and the sorting list; only the constructor
	 * calls this, so the same objects are reused for every later frame.
	 */
	private static void init_objects() {
		sc = new ServingCell2();
		n1 = new NeighborCell2();
		n2 = new NeighborCell2();
		n3 = new NeighborCell2();
		n4 = new NeighborCell2();
		n5 = new NeighborCell2();
		n6 = new NeighborCell2();
		list = new ArrayList<NeighborCell2>();

	}

	/**
	 * Clears the dump-mode timeline so that the next START takes the first-START branch, the one
	 * taken when startTimeStamp is 0.
	 */
	private static void init() {
		firstTimeStamp = 0;
		startTimeStamp = 0;
		currentTimeStamp = 0;
		waitingStart = true;
		timestamp = 0;
	}

	/**
	 * Goes back to waiting for a START and zeroes the MainWindow listener and dedicated marker
	 * bounds; Display reads a 0 start bound as no open interval. Called by the constructor and
	 * after a STOP in dump mode.
	 */
	private static void re_init2() {
		waitingStart = true;
		MainWindow.setListenerMarkerStart(0);
		MainWindow.setListenerMarkerStop(0);
		MainWindow.setDedicateMarkerStart(0);
		MainWindow.setDedicateMarkerStop(0);

	}

	/**
	 * Per-frame reset: zero-fills the whole frame array so no bytes of a longer earlier frame
	 * survive, and clears the strings and the timestamp before the new frame is read.
	 */
	private static void re_init() {
		for (int i = 0; i < frame.length; i++)
			frame[i] = (byte) 0;
		PV = "";
		type = "";
		subtype = "";
		timestamp = 0;
		stackL3 = "";
		msgL3= "";
		ti = 0;
	}

	/**
	 * Decodes one frame whose length field is frame_len, reading from the current buffer position.
	 * On a bad length or a missing footer it logs a debug line and returns before anything is
	 * displayed. The buffer position is unchanged on return except after an L1 report, where it
	 * stays wherever the last neighbour decode left it.
	 */
	public void decodeFrame(int frame_len) {

		// Clearing first means an early return still leaves empty strings and a zero timestamp for
		// this frame.
		re_init();

		// The read below copies frame_len + 2 bytes into the 1024-byte array, so frame_len may be
		// at most 1022; negative lengths are refused as well.
		if (frame_len < 0 || frame_len + 2 > frame.length) {
			BasicFunctions.DebugInfo("decode() : Frame length out of range");
			return;
		}

		// mark and reset around the bulk get leave the buffer where it was. position is kept so
		// the L1 branch can seek to the cell blocks by absolute offset: frame index i is at
		// position + i.
		MainWindow.byteBuf.mark();
		int position=MainWindow.byteBuf.position();

		MainWindow.byteBuf.get(frame, 0, frame_len + 2); //Read 2 more : 1 for checksum, the last for FOOTER 0x03

		MainWindow.byteBuf.reset();

		// Dumps the frame_len + 2 bytes just read, for debugging.
		BasicFunctions.displayByteArray2(frame,frame_len+2);

		//-- Checking FootPrint
		if (frame[frame_len +1] != 0x03) {
			// Frame data fills indices 0 to frame_len - 1 and the checksum sits at frame_len, so
			// the footer must be at frame_len + 1; if it is not, the frame is dropped before its
			// timestamp is read.
			BasicFunctions.DebugInfo("decode() : Frame without footer");
			return;
		}
		//--

		int temp_len = frame_len-2-3; //3=HeadHeader ; 2=timestamp
		// Bytes 2 to 4 hold the raw counter; setTimestamp converts it to seconds.
		setTimestamp(frame);
		// In dump mode after a START, the raw time is moved onto the continuing timeline: current
		// = raw - first + start. Example: with a START at raw 12.5 and start 3012.5, a frame at
		// raw 15.0 gives 15.0 - 12.5 + 3012.5 = 3015.0. A raw time earlier than the START only
		// logs a debug line; the result is still stored.
		if((MainWindow.getTraceMode().equals("Dump")) && (MainWindow.getDumpMode() == 1) && (!waitingStart)){
			if (getTimestamp() < getFirstTimeStamp())
				BasicFunctions.DebugInfo("decode() : timeStamp Problem");
			setCurrentTimeStamp(getTimestamp() - getFirstTimeStamp() + getStartTimeStamp());
		}



		// Byte 1 carries both the type and the subtype bits; the numbers drive the dispatch below,
		// and the strings feed the header line and traceInformationDecoder.
		int tmp_type = getType(frame[1]);
		int tmp_sub_type = getSubType(frame[1]);
		type = getTypeString(getType(frame[1]));
		subtype = getSubTypeString(tmp_type, tmp_sub_type);


		//============== Set Chart Start and Stop time ====================================
		if(MainWindow.getStartTimeRecord()==0){
			// The chart start is set only once, one second before the first frame seen while it
			// still reads 0.
			MainWindow.setStartTimeRecord(getTimestamp()-1);
		}

		// getTimestamp_new returns 0 in dump mode until a START arrives, so the raw time is used
		// then. Otherwise the chart stop moves with every frame to one second after the rebased or
		// raw time.
		if(getTimestamp_new()==0){
			MainWindow.setStopTimeRecord(getTimestamp()+1);
		}

		else
			MainWindow.setStopTimeRecord(getTimestamp_new()+1);
		//=================================================================================



		String colour_tmp = getColour(tmp_type,tmp_sub_type);
		// Header line for every frame that passed the checks, coloured by getColour, with the
		// timestamp right-aligned in ten characters.
		MainWindow.update_Log_Screen_first("Timestamp - [" + String.format("%10s", getTimestampstr()) + " seconds]" + " -- type : " + type + "-- SubType " + subtype + " :" + "\n", colour_tmp,Color.WHITE,false,0);

		// One spreadsheet row per frame, stamped with the raw time; the decoders below fill the
		// rest of this row, and L1 reports add one more row for each neighbour.
		MainWindow.excelHandler.CreateRow();
		MainWindow.writeCell("timeStamp", getTimestampstr());

		//Trace Information
		 if (getType(frame[1]) == 3) {
			// First branch of the dispatch: type 3 is trace, 4 AT, 1 layer message, and type 0
			// splits by subtype into 6 MM report, 4 or 5 RR report, and 0 to 2 L1 report. Any
			// other combination, type 0 subtype 3 included, gets only the header line and the
			// timestamp row.
			traceInformationDecoder(temp_len);
		}
		else if (getType(frame[1]) == 4)
			atCommandDecoder(temp_len);
		else if (getType(frame[1]) == 1)
			layerMsgDecoder(temp_len);
		else if (getType(frame[1]) == 0 && (getSubType(frame[1]) == 6)){
			mmReportDecoder(temp_len);}
		else if ((getType(frame[1]) == 0) && (getSubType(frame[1]) == 5 || getSubType(frame[1]) == 4)){
			rrReportDecoder(temp_len);
		}
		else if (getType(frame[1]) ==0 && (getSubType(frame[1]) == 0 || getSubType(frame[1]) == 1 || getSubType(frame[1]) == 2)) {
			// L1 report layout: byte 5 is the serving block length and the serving block follows
			// it. Then comes one byte with the length of a neighbour block, followed by six
			// neighbour blocks of that length placed back to back.
			int com_mode = 0;
			int servingCellLength = frame[5] & 0x0FF;
			int neighborCellLength = frame[6+servingCellLength] & 0x0FF;

			// com_mode equals the subtype (0 idle, 1 dedicated, 2 listener, as getSubTypeString
			// names them) and is passed to every cell decoder.
			if (getSubType(frame[1]) == 0)
				com_mode = 0;
			else if (getSubType(frame[1]) == 1)
				com_mode = 1;
			else if (getSubType(frame[1]) == 2)
				com_mode = 2;

			// position + 6 is the first byte after the serving length byte.
			MainWindow.byteBuf.position(position + 5 + 1);   // Set ByteBuf on serving position
			sc.decode(com_mode,servingCellLength);

			// Example: with a 10-byte serving block, the neighbour length is frame[16] and the
			// first neighbour starts at position + 17; with 8-byte neighbour blocks the sixth
			// starts at position + 57.
			int first_neighbor_offset = position + 5 + 2 + servingCellLength;

			// The buffer is positioned before each neighbour, so every read starts at its own slot
			// whatever the previous decode consumed.
			MainWindow.byteBuf.position(first_neighbor_offset);
			n1.decode_nb(com_mode, neighborCellLength);

			MainWindow.byteBuf.position(first_neighbor_offset + 1 * neighborCellLength);
			n2.decode_nb(com_mode, neighborCellLength);

			MainWindow.byteBuf.position(first_neighbor_offset + 2 * neighborCellLength);
			n3.decode_nb(com_mode, neighborCellLength);

			MainWindow.byteBuf.position(first_neighbor_offset + 3 * neighborCellLength);
			n4.decode_nb(com_mode, neighborCellLength);

			MainWindow.byteBuf.position(first_neighbor_offset + 4 * neighborCellLength);
			n5.decode_nb(com_mode, neighborCellLength);

			MainWindow.byteBuf.position(first_neighbor_offset + 5 * neighborCellLength);
			n6.decode_nb(com_mode, neighborCellLength);

			// The subtype is passed again as the mode that selects the idle, dedicated or listener
			// layout.
			Display( getSubType(frame[1]),sc,n1, n2, n3, n4, n5, n6);


		}
	}

	/**
	 * Decodes an AT command frame: byte 5 gives the direction and the command text starts at byte
	 * 6. The text goes to the log, the AT table and the ATData cell.
	 */
	public void atCommandDecoder(int at_len) {

		// Kept when byte 5 is neither 3 nor 4; in that case no ATDir cell is written.
		String direction = "unknown direction";
		String strData = "";

		MainWindow.writeCell("messageType", "AT");

		if (BasicFunctions.byte2int(frame, 5) == 0x3) {
			direction = " -->";
			MainWindow.writeCell("ATDir", "Rec");
		}

		else if (BasicFunctions.byte2int(frame, 5) == 0x4) {
			direction = " <--";
			MainWindow.writeCell("ATDir", "Sent");
		}


		// Turns the frame bytes from index 6, with end bound 6 + at_len, into text.
		strData = BasicFunctions.byteTranslate(frame, 6, 6 + at_len).toString();

		// Live traces prefix the PC clock and skip empty text; other modes log every AT frame,
		// empty or not.
		if(MainWindow.getTraceMode().equals("Live")){
			if(strData.length()!=0)
				MainWindow.update_Log_Screen(BasicFunctions.getPCTime("HH:mm:ss")+direction + " : " + strData+"\n", "Orange",Color.WHITE,true,0);
		}

		else
			MainWindow.update_Log_Screen(direction + " : " + strData+"\n", "Orange",Color.WHITE,true,0);

		// The table row uses the raw timestamp, even in dump mode.
		MainWindow.update_AT_Table(getTimestamp()+" s", direction, strData);


		MainWindow.writeCell("ATData",strData);

	}

	/**
	 * Handles START, STOP and MARKER trace frames: the session id is in byte 5, an optional date
	 * in bytes 6 to 10, and the marker index in byte 11. In dump mode it also drives the timeline:
	 * START fixes the rebasing origin, and STOP rounds the current time up to the next multiple of
	 * 1000 to start the next segment. It reads the static subtype, so decodeFrame must set that
	 * first.
	 */
	public  static void traceInformationDecoder(int info_len) {
		// Set by a STOP in dump mode; the rounding runs at the very end, after this STOP's chart
		// marker has used the current time.
		boolean re_init = false;
		MainWindow.writeCell("messageType", "TRACE");

		System.out.println("TRACE INFO "+subtype+ " length : "+ info_len+ "\n");
		// Index and session id are read for every subtype; only MARKER logs the index, but every
		// trace frame passes it to the chart marker.
		int markerIndex = frame[11] & 0x0FF;
		int sessionID = frame[5] & 0x0FF;
		// Bit 7 of byte 6 tells whether the date fields are present.
		int vt = (frame[6] & 0x80) >> 7;

		 if (subtype.equals("MARKER")) {

					MainWindow.update_Log_Screen("Marker : " + String.format("%02d", markerIndex) + " ","Purple",Color.WHITE,true,0);
					MainWindow.writeCell("traceType", "MARKER");
					MainWindow.writeCell("traceMarkerIndex", String.format("%d", markerIndex));
				}



		 else if (subtype.equals("STOP")) {

					MainWindow.update_Log_Screen("STOP ","Purple",Color.WHITE,true,0);
					MainWindow.writeCell("traceType", "STOP");

					// A STOP that arrives while still waiting for START means the sequence is out
					// of step; this is logged, and the rounding still happens.
					if(MainWindow.getTraceMode().equals("Dump") && (MainWindow.getDumpMode() == 1)){
						re_init = true;

						if(waitingStart)
							BasicFunctions.DebugInfo("decode() : desynchro, STOP ");
					}

				}


				else if (subtype.equals("START")) {
					MainWindow.writeCell("traceType", "START");
					MainWindow.update_Log_Screen("START ","Purple",Color.WHITE,true,0);

					if(MainWindow.getTraceMode().equals("Dump") && (MainWindow.getDumpMode() == 1)){
						// First START: the segment begins at the raw time, so the offset in
						// decodeFrame starts at 0 and rebased time equals raw time until the next
						// STOP.
						if(getStartTimeStamp()==0){

							setCurrentTimeStamp(getTimestamp());
							setStartTimeStamp(getTimestamp());
							setFirstTimeStamp(getTimestamp());

						}

						else{
							// Later START: the origin left by the previous STOP is advanced by the
							// raw time modulo 1000. Example: STOP left 3000 and START arrives at
							// raw 12.5, so start and current become 3012.5 and first becomes 12.5.
							setStartTimeStamp(getStartTimeStamp() + getTimestamp()%1000);
							setCurrentTimeStamp(getStartTimeStamp());
							setFirstTimeStamp(getTimestamp());

						}

						// A START while not waiting means no STOP closed the previous segment;
						// this is logged, and waiting is cleared anyway.
						if(!waitingStart)
							BasicFunctions.DebugInfo("decode() : desynchro, START");

						waitingStart = false;
					}

				}

				// Session id is written for every subtype, padded to two digits.
				String sessionIDStr = String.format("%02d", sessionID);
				MainWindow.writeCell("traceSessionID", sessionIDStr);

				// Without the time bit, only the session id is logged.
				if (vt == 0) {
					MainWindow.update_Log_Screen("Session Id : " + sessionIDStr + " " + "Time information not available " + "\n","Purple",Color.WHITE,true,0);

				} else {
					// Only the low bits of each byte are kept: five for the day, four for the
					// month, six for hours, minutes and seconds.
					int day = frame[6] & 0x1F;
					int month = frame[7] & 0x0F;
					int hours = frame[8] & 0x3F;
					int minutes = frame[9] & 0x3F;
					int seconds = frame[10] & 0x3F;
					System.out.println(" MARKER minute " + minutes + "\n");
					System.out.println(" MARKER sec " + seconds + "\n");
					// Builds DD-MM__hh:mm:ss, for example 07-03__14:05:09.
					String horodate = String.format("%02d", day) + "-" + String.format("%02d", month) + "__" + String.format("%02d", hours) + ":"
							+ String.format("%02d", minutes) + ":" + String.format("%02d", seconds);

					MainWindow.update_Log_Screen("Session Id : " + sessionIDStr + " Date : " + horodate + "\n","Purple",Color.WHITE,true,0);

					MainWindow.writeCell("traceHorodate", horodate);
				}
				// In dump mode every trace frame adds a chart marker at the rebased time, together
				// with its raw time.
				if((MainWindow.getTraceMode().equals("Dump")) && (MainWindow.getDumpMode() == 1)){
					MainWindow.addChartInfoMarker(getCurrentTimeStamp(),subtype, markerIndex, getTimestamp());
				}

				// Rounds the rebased time up to the next multiple of 1000 so the next segment
				// begins on a round boundary. Example: 2345.6 gives ceil(2.3456) = 3, so 3000; an
				// exact 2000.0 stays 2000. re_init2 then sets waitingStart, so frames before the
				// next START are not rebased.
				if(re_init){
					float x= getCurrentTimeStamp();
					float y = x/1000.0f;
					x = (float) Math.ceil(y);
					x=x*1000;
					setStartTimeStamp(x);
					re_init2();
				}

			}

	/**
	 * Decodes a layer message frame. Byte 5 holds the flags: bit 7 status, bit 2 pr (short-PD
	 * form), bit 1 fr (a BCCH follows the message), bit 0 direction. Bytes 6 and 7 give the
	 * message length, big-endian, and the message starts at byte 8.
	 */
	public void layerMsgDecoder(int layer_len) {
		String direction = "unknown";
		String strData = "";
		// Shown when no BCCH follows the message.
		String bcchString="**";
		int status = (frame[5] & 0x80) >> 7;
		int pr = (frame[5] & 0x04) >> 2;
		int fr = (frame[5] & 0x02) >> 1;
		int dir = (frame[5] & 0x01);
		// Example: bytes 0x00 0x17 give 23.
		int gsmMsgFieldLength = ((frame[6] & 0x0FF) << 8) + (frame[7] & 0x0FF);
		int bcch =0;

		MainWindow.writeCell("messageType", "LAYER");

		// Status 0 means an empty frame; status set with length 0 is logged as an L2 frame with no
		// L3 data.
		if (status != 0) {

			if(gsmMsgFieldLength == 0)
				MainWindow.update_Log_Screen(" L2 Frame read on CCCH " + "\n","Yellow",Color.WHITE,true,0);

			else{
				// The message takes indices 8 to 7 + length and the optional BCCH takes the next
				// two bytes, so index 9 + length must fit in the 1024-byte frame.
				if (gsmMsgFieldLength + 10 > frame.length) {
					BasicFunctions.DebugInfo("layerMsgDecoder() : L3 length out of range");
					return;
				}
				if(dir == 1)
					direction = "UpLink";
				else if(dir == 0)
					direction = "DownLink";
					// The BCCH is 10 bits: the low two bits of the byte right after the message,
					// then the next byte. Example: 0x01 and 0x2C give 256 + 44 = 300.
					if (fr != 0)
					{
						bcch = (((frame[5+gsmMsgFieldLength+3] & 0x03)) << 8) + (frame[5+gsmMsgFieldLength+4]&0x0FF);
						bcchString = String.format("%s",bcch);
					}

				// replaceBlank strips any whitespace from this text for the log line only; the
				// table and the cells receive strData as it is.
				strData = BasicFunctions.bytesToHex(frame,8,gsmMsgFieldLength);
				// Either decoder fills stackL3 and msgL3, which the log line, table row and cells
				// below read.
				if (pr == 0)
					layer3MessageDecoder(layer_len);
				else
					layer3MessageDecoderShortPd(layer_len);

				if(MainWindow.getTraceMode().equals("Live"))
					MainWindow.update_Log_Screen(BasicFunctions.getPCTime("HH:mm:ss")+" -- "+"Direction: " + String.format("%8s", direction) + " |BCCH: " + bcchString + " " + stackL3 + " " + msgL3 + " |Data: " + replaceBlank(strData) + "\n", "Blue",Color.WHITE,true,0);

				else
					MainWindow.update_Log_Screen(" -- " + "Direction: " + String.format("%8s", direction) + " |BCCH: " + bcchString + " " + stackL3 + " " + msgL3 + " |Data: " + replaceBlank(strData) + "\n", "Blue",Color.WHITE,true,0);

				// The table row uses the raw timestamp.
				MainWindow.update_L3_Table(getTimestamp()+" s", direction, pr, stackL3, msgL3, strData, bcchString);
				MainWindow.writeCell("layerDir", direction);
				MainWindow.writeCell("layerShortPD", pr + "");
				MainWindow.writeCell("layerStack", stackL3);
				MainWindow.writeCell("layerHeader", msgL3);
				MainWindow.writeCell("layerData", strData);
				MainWindow.writeCell("layerBCCH", bcchString);
			}
		}
		else
			MainWindow.update_Log_Screen("Empty L3 Frame" + "\n","Yellow",Color.WHITE,true,0);;
	}

	/**
	 * Short-PD form: bit 7 of byte 8 is the discriminator, kept unshifted so it is 0 or 0x80, and
	 * bits 6 to 2 are the message type. Only discriminator 0 is named; with 0x80, msgL3 keeps the
	 * empty value set by re_init.
	 */
	public void layer3MessageDecoderShortPd(int layer_len) {

		int pd = (frame[8] & 0x80);
		// Example: byte 8 = 0x04 gives pd 0 and mt 1, Notification/FACCH.
		int mt = (frame[8] & 0x7C) >> 2;

		switch (pd)
		{
			case 0x00: // RR -- Radio Resource Management
				stackL3 = "RR";
				switch (mt)
				{
					case 0x00:
						msgL3="System Information Type 10";
						break;
					case 0x01:
						msgL3="Notification/FACCH";
						break;
					case 0x02:
						msgL3="Uplink Free";
						break;
					default:
						msgL3="Unknown message, RR related";
						break;
				}
				break;
			default:
				stackL3="    Unknown or reserved message";
				break;
		}
	}

	/**
	 * Names the L3 message from byte 8's low nibble (protocol discriminator) and byte 9 (message
	 * type), and stores the results in stackL3 and msgL3. The message type is masked per stack
	 * before matching: bit 6 is cleared for GCC and BCC, the top two bits for CC, MM and SS, and
	 * the full byte is used for the rest.
	 */
	public static void layer3MessageDecoder(int layer_len) {

		// Defaults kept when a branch names no message, as PDSS1 and PDSS2 do.
		String stack = "unknow";
		String msg = "unknow";
		int pd = (frame[8] & 0x0F);
		int mt = frame[9] & 0xFF;

		ti = (frame[8] & 0xF0)>>4;
		switch (pd) {

			case 0x00: // GCC -- Call control

				stack="GCC";
				// The 0xBF mask lets 0x72 match 0x32, Setup.
				switch (mt & 0xBF)
			{
				case 0x31:
					msg = "Immediate setup";
					break;

				case 0x32:
					msg = "Setup";
					break;

				case 0x33:
					msg = "Connect";
					break;

				case 0x34:
					msg = "Termination";
					break;

				case 0x35:
					msg = "Termination request";
					break;

				case 0x36:
					msg = "Termination reject";
					break;

				case 0x38:
					msg = "Status";
					break;

				case 0x39:
					msg = "Get status";
					break;

				case 0x3A:
					msg = "Set parameter";
					break;

				case 0x3B:
					msg = "Immediate setup 2";
					break;

				default:
					msg = "Unknown message, GCC related";
					break;
			}

				break;

			case 0x01: // BCC -- Call control

				stack="BCC";
				switch (mt & 0xBF)
			{
				case 0x31:
					msg = "Immediate setup";
					break;

				case 0x32:
					msg = "Setup";
					break;

				case 0x33:
					msg = "Connect";
					break;

				case 0x34:
					msg = "Termination";
					break;

				case 0x35:
					msg = "Termination request";
					break;

				case 0x36:
					msg = "Termination reject";
					break;

				case 0x38:
					msg = "Status";
					break;

				case 0x39:
					msg = "Get status";
					break;

				case 0x3A:
					msg = "Set parameter";
					break;

				case 0x3B:
					msg = "Immediate setup 2";
					break;

				default:
					msg = "Unknown message, BCC related";
					break;
			}

				break;

			case 0x02: // PDSS1
				stack="PDSS1";
				break;

			case 0x03: // CC -- Call control

				stack="CC";
				// Example: 0x45 masked with 0x3F is 0x05, Setup; 0xC5 gives the same.
				switch (mt & 0x3F) {
					case 0x01:
						msg = "Alerting";
						break;
					case 0x02:
						msg = "Call proceeding";
						break;
					case 0x03:
						msg = "Progress";
						break;
					case 0x04:
						msg = "CC-Establishment";
						break;
					case 0x05:
						msg = "Setup";
						break;
					case 0x06:
						msg = "CC-Establishment confirmed";
						break;
					case 0x07:
						msg = "Connect";
						break;
					case 0x08:
						msg = "Call confirmed";
						break;
					case 0x09:
						msg = "Start CC";
						break;
					case 0x0B:
						msg = "Recall";
						break;
					case 0x0E:
						msg = "Emergency setup";
						break;
					case 0x0F:
						msg = "Connect acknowledge";
						break;
					case 0x10:
						msg = "User information";
						break;
					case 0x13:
						msg = "Modify reject";
						break;
					case 0x17:
						msg = "Modify";
						break;
					case 0x18:
						msg = "Hold";
						break;
					case 0x19:
						msg = "Hold acknowledge";
						break;
					case 0x1A:
						msg = "Hold reject";
						break;
					case 0x1C:
						msg = "Retrieve";
						break;
					case 0x1D:
						msg = "Retrieve acknowledge";
						break;
					case 0x1E:
						msg = "Retrieve reject";
						break;
					case 0x1F:
						msg = "Modify complete";
						break;
					case 0x25:
						msg = "Disconnect";
						break;
					case 0x2A:
						msg = "Release complete";
						break;
					case 0x2D:
						msg = "Release";
						break;
					case 0x31:
						msg = "Stop DTMF";
						break;
					case 0x32:
						msg = "Stop DTMF acknowledge";
						break;
					case 0x34:
						msg = "Status enquiry";
						break;
					case 0x35:
						msg = "Start DTMF";
						break;
					case 0x36:
						msg = "Start DTMF acknowledge";
						break;
					case 0x37:
						msg = "Start DTMF reject";
						break;
					case 0x39:
						msg = "Congestion control";
						break;
					case 0x3A:
						msg = "Facility";
						break;
					case 0x3D:
						msg = "Status";
						break;
					case 0x3E:
						msg = "Notify";
						break;
					default:
						msg = "Unknown message, CC related";
						break;
				}

				break;

			case 0x04: // PDSS2
				stack="PDSS2";
				break;

			case 0x05: // MM -- Mobility management

				stack="MM";
				// Same 0x3F mask: 0x48 and 0x08 both read as Location updating request.
				switch (mt & 0x3F) {
					case 0x01:
						msg = "IMSI detach indication";
						break;
					case 0x02:
						msg = "Location updating accept";
						break;
					case 0x04:
						msg = "Location updating reject";
						break;
					case 0x08:
						msg = "Location updating request";
						break;
					case 0x11:
						msg = "Authentification reject";
						break;
					case 0x12:
						msg = "Authentification request";
						break;
					case 0x14:
						msg = "Authentification response";
						break;
					case 0x18:
						msg = "Identity request";
						break;
					case 0x19:
						msg = "Identity response";
						break;
					case 0x1A:
						msg = "TMSI reallocation command";
						break;
					case 0x1B:
						msg = "TMSI reallocation complete";
						break;
					case 0x21:
						msg = "CM Service accept";
						break;
					case 0x22:
						msg = "CM Service reject";
						break;
					case 0x23:
						msg = "CM Service abort";
						break;
					case 0x24:
						msg = "CM Service request";
						break;
					case 0x25:
						msg = "CM Service prompt";
						break;
					case 0x26:
						msg = "Reserved. Not used yet.";
						break;
					case 0x28:
						msg = "CM Re-establishment request";
						break;
					case 0x29:
						msg = "Abort";
						break;
					case 0x30:
						msg = "MM-Null";
						break;
					case 0x31:
						msg = "MM-Status";
						break;
					case 0x32:
						msg = "MM-Information";
						break;
					default:
						msg = "Unknown message, MM related";
						break;
				}
				break;

			case 0x06: // RR -- Radio Resource Management
				stack="RR. ";
				// The full byte is matched, so any type above 0x3F falls to the default.
				switch (mt & 0xFF) {
					case 0x00:
						msg = "System information type 13";
						break;
					case 0x02:
						msg = "System information type 2bis";
						break;
					case 0x03:
						msg = "System information type 2ter";
						break;
					case 0x04:
						msg = "System information type 9";
						break;
					case 0x05:
						msg = "System information type 5bis";
						break;
					case 0x06:
						msg = "System information type 5ter";
						break;
					case 0x07:
						msg = "System information type 2quater";
						break;
					case 0x08:
						msg = "RR-Cell change order";
						break;
					case 0x09:
						msg = "VGCS uplink grant";
						break;
					case 0x0A:
						msg = "Partial release";
						break;
					case 0x0B:
						msg = "Reserved. Not used yet.";
						break;
					case 0x0C:
						msg = "Uplink free";
						break;
					case 0x0D:
						msg = "Channel release";
						break;
					case 0x0E:
						msg = "Uplink release";
						break;
					case 0x0F:
						msg = "Partial release complete";
						break;
					case 0x10:
						msg = "Channel mode modify";
						break;
					case 0x11:
						msg = "Talker indication";
						break;
					case 0x12:
						msg = "RR-Status";
						break;
					case 0x13:
						msg = "Classmark enquiry";
						break;
					case 0x14:
						msg = "Frequency redefinition";
						break;
					case 0x15:
						msg = "Measurement report";
						break;
					case 0x16:
						msg = "Classmark change";
						break;
					case 0x17:
						msg = "Channel mode modify acknowledge";
						break;
					case 0x18:
						msg = "System information type 8";
						break;
					case 0x19:
						msg = "System information type 1";
						break;
					case 0x1A:
						msg = "System information type 2";
						break;
					case 0x1B:
						msg = "System information type 3";
						break;
					case 0x1C:
						msg = "System information type 4";
						break;
					case 0x1D:
						msg = "System information type 5";
						break;
					case 0x1E:
						msg = "System information type 6";
						break;
					case 0x1F:
						msg = "System information type 7";
						break;
					case 0x20:
						msg = "Notification/NCH";
						break;
					case 0x21:
						msg = "Paging request type 1";
						break;
					case 0x22:
						msg = "Paging request type 2";
						break;
					case 0x23:
						msg = "PDCH assignment command";
						break;
					case 0x24:
						msg = "Paging request type 3";
						break;
					case 0x25:
						msg = "Notification/FACCH";
						break;
					case 0x26:
						msg = "Notification response";
						break;
					case 0x27:
						msg = "Paging response";
						break;
					case 0x28:
						msg = "Handover failure";
						break;
					case 0x29:
						msg = "Assignment complete";
						break;
					case 0x2A:
						msg = "Uplink busy";
						break;
					case 0x2B:
						msg = "Handover command";
						break;
					case 0x2C:
						msg = "Handover complete";
						break;
					case 0x2D:
						msg = "Physical information";
						break;
					case 0x2E:
						msg = "Assignment command";
						break;
					case 0x2F:
						msg = "Assignment failure";
						break;
					case 0x30:
						msg = "Configuration mode command";
						break;
					case 0x31:
						msg = "Configuration mode ack";
						break;
					case 0x32:
						msg = "Ciphering mode complete";
						break;
					case 0x33:
						msg = "Configuration mode reject";
						break;
					case 0x34:
						msg = "GPRS suspension request";
						break;
					case 0x35:
						msg = "Ciphering mode command";
						break;
					case 0x36:
						msg = "Extended measurement report";
						break;
					case 0x37:
						msg = "Extended measurement order";
						break;
					case 0x38:
						msg = "Application information";
						break;
					case 0x39:
						msg = "Immediate assignment extended";
						break;
					case 0x3A:
						msg = "Immediate assignment reject";
						break;
					case 0x3B:
						msg = "Additional assignment";
						break;
					case 0x3C:
						msg = "RR-Initialisation request";
						break;
					case 0x3D:
						msg = "System information type 16";
						break;
					case 0x3E:
						msg = "System information type 17";
						break;
					case 0x3F:
						msg = "Immediate assignment";
						break;
					default:
						msg = "Unknown message, RR related";
						break;
				}
				break;

			case 0x08: // GMM -- GPRS Mobility management
				stack="GMM";
				switch (mt & 0xFF) {
					case 0x01:
						msg = "Attach request";
						break;
					case 0x02:
						msg = "Attach accept";
						break;
					case 0x03:
						msg = "Attach complete";
						break;
					case 0x04:
						msg = "Attach reject";
						break;
					case 0x05:
						msg = "Detach request";
						break;
					case 0x06:
						msg = "Detach accept";
						break;
					case 0x08:
						msg = "Routing area update request";
						break;
					case 0x09:
						msg = "Routing area update accept";
						break;
					case 0x0A:
						msg = "Routing area update complete";
						break;
					case 0x0B:
						msg = "Routing area update reject";
						break;
					case 0x10:
						msg = "P-TMSI reallocation command";
						break;
					case 0x11:
						msg = "P-TMSI reallocation complete";
						break;
					case 0x12:
						msg = "Authentification and ciphering request";
						break;
					case 0x13:
						msg = "Authentification and ciphering response";
						break;
					case 0x14:
						msg = "Authentification and ciphering reject";
						break;
					case 0x15:
						msg = "Identity request";
						break;
					case 0x16:
						msg = "Identity response";
						break;
					case 0x20:
						msg = "GMM status";
						break;
					case 0x21:
						msg = "GMM information";
						break;
					default:
						msg = "Unknown message, GPRS MM related";
						break;
				}
				break;

			case 0x09: // SMS -- Short Messages Service
				stack="SMS";
				switch (mt & 0xFF) {
					case 0x01:
						msg = "CP-DATA";
						break;
					case 0x04:
						msg = "CP-ACK";
						break;
					case 0x10:
						msg = "CP-ERROR";
						break;
					default:
						msg = "Unknown message, SMS related";
						break;
				}
				break;

			case 0x0A: // GPRS SM
				stack="GPRS SM";
				switch (mt & 0xFF) {
					case 0x41:
						msg = "Activate PDP context request";
						break;
					case 0x42:
						msg = "Activate PDP context accept";
						break;
					case 0x43:
						msg = "Activate PDP context reject";
						break;
					case 0x44:
						msg = "Request PDP context activation";
						break;
					case 0x45:
						msg = "Request PDP context activation reject";
						break;
					case 0x46:
						msg = "Deactivate PDP context request";
						break;
					case 0x47:
						msg = "Deactivate PDP context accept";
						break;
					case 0x48:
						msg = "Modify PDP context request";
						break;
					case 0x49:
						msg = "Modify PDP context accept";
						break;
					case 0x50:
						msg = "Activate AA PDP context request";
						break;
					case 0x51:
						msg = "Activate AA PDP context accept";
						break;
					case 0x52:
						msg = "Activate AA PDP context reject";
						break;
					case 0x53:
						msg = "Deactivate AA PDP context request";
						break;
					case 0x54:
						msg = "Deactivate AA PDP context accept";
						break;
					case 0x55:
						msg = "SM-Status";
						break;
					default:
						msg = "Unknown message, GPRS SM related";
						break;
				}
				break;

			case 0x0B: // SS -- Supplementary Service
				stack="SS";
				switch (mt & 0x3F) {
					case 0x2A:
						msg = "Release complete";
						break;
					case 0x3A:
						msg = "Facility";
						break;
					case 0x3B:
						msg = "Register";
						break;
					default:
						msg = "Unknown message, SS related";
						break;
				}
				break;

			// Discriminators without a case, such as 7, also leave msg as unknow.
			default:
				stack="    Unknown or reserved message";
				break;
		}

		// Results are published only here, after the switch, and replace whatever the previous
		// frame left.
		stackL3 = stack;
		msgL3=msg;
	}

	/**
	 * Decodes an MM report: byte 5 holds the validity bit 7 and the service state in its low two
	 * bits, bytes 6 to 8 hold MCC and MNC as nibble digits, and bytes 9 and 10 hold the LAC.
	 * Location values are shown only for service state 1 or 2; otherwise they read NA.
	 */
	public static void mmReportDecoder(int info_len){
		String lacString="NA";
		String mccString="NA";
		String mmcString="NA";

		MainWindow.writeCell("messageType", "MM_REPORT");

		int vSel = (frame[5] & 0x80)>>7;
		if (vSel == 0)
			MainWindow.update_Log_Screen(" MM report Invalide ","Red",Color.WHITE,true,0);

		else{
			int serviceState= (frame[5] & 0x03) ;
			// Example: 0x12 0x34 gives 4660.
			int lac = ((frame[9] & 0x0FF) << 8) + (frame[10] & 0x0FF);

			// MCC digits: low then high nibble of byte 6, then low nibble of byte 7.
			int mcc_digit1 = frame[6] & 0x0F;
			int mcc_digit2 = (frame[6] & 0xF0) >> 4;
			int mcc_digit3 = frame[7] & 0x0F;
			int MCC=mcc_digit1*100+mcc_digit2*10+mcc_digit3;

			// MNC digits: low then high nibble of byte 8, with the third digit in the high nibble
			// of byte 7. Example: bytes 6 to 8 = 0x21 0xF3 0x54 give MCC 123 and, because the
			// third digit is 15, the two-digit MNC 45.
			int mnc_digit1 = frame[8] & 0x0F;
			int mnc_digit2 = (frame[8] & 0xF0) >>4;
			int mnc_digit3 = (frame[7] & 0xF0) >>4;

			int MNC=0;
			// A third digit of 15 selects the two-digit form.
			if((mnc_digit3 & 0x0F) == 15)
				MNC=mnc_digit1*10+mnc_digit2;
			else
				MNC=mnc_digit1*100+mnc_digit2*10+mnc_digit3;

			if (serviceState == 0x02 || serviceState == 0x01 ){
				lacString = String.format("%d",lac);
				mccString = String.format("%d",MCC);
				mmcString = String.format("%d",MNC);
			}
			String serviceStateStr = String.format("%02d",serviceState);

			MainWindow.update_Log_Screen("Service State : "+serviceStateStr+"  |LAC : "+lacString + "  |MCC : "+mccString + "  |MNC : "+mmcString +"\n","Red",Color.WHITE,true,0);

			MainWindow.writeCell("reportServiceState",serviceStateStr);
			MainWindow.writeCell("reportLAC",lacString);
			MainWindow.writeCell("reportMCC", mccString);
			MainWindow.writeCell("reportMNC", mmcString);
		}
	}

	/**
	 * Decodes an RR report. Byte 5 packs the validity bit 7, band indicator bit 6, vSch bit 5,
	 * hopping mode bit 3 and timeslot bits 2 to 0. Byte 6 holds ncc, bcc and the high BCCH bits,
	 * byte 7 the rest of the BCCH, byte 8 the channel mode, and the top three bits of byte 9 the
	 * channel type. The bytes from 9 onward then differ by hopping mode.
	 */
	public static void rrReportDecoder(int info_len){

		MainWindow.writeCell("messageType", "RR_REPORT");

		int vScel = (frame[5] & 0x80)>>7;
		if (vScel == 0)
			MainWindow.update_Log_Screen(" RR report Invalide ","Bordeaux",Color.WHITE,true,0);

		else{
			int bandIndicator=(frame[5] & 0x40)>>6;
			int vSch=(frame[5] & 0x20)>>5;
			int  hoppingMode=(frame[5] & 0x08)>>3;
			int timeSlot=(frame[5] & 0x07) ;

			int ncc=(frame[6]& 0xE0 ) >>5;
			int bcc=(frame[6]& 0x1C) >>2;
			// 10-bit BCCH from the low two bits of byte 6 and all of byte 7; for example 0x02 and
			// 0x0A give 522.
			int bcch=((frame[6] & 0x03)<<8) +  (frame[7] & 0x0FF);

			int channelMode = (frame[8] & 0x0FF) ;
			int channelType = (frame[9] & 0xE0)>>5;
			int subChannel = (frame[6]& 0x1C) >>2;

			String nccStr="NA";
			String bccStr="NA";
			// ncc and bcc are shown only when vSch is 1; otherwise both read NA.
			if(vSch==1){
				nccStr = String.format("%02d",ncc);
				bccStr = String.format("%02d",bcc);
			}

			MainWindow.writeCell("reportNCC", nccStr);
			MainWindow.writeCell("reportBCC", bccStr);


			String bandIndicatorStr = String.format("%02d",bandIndicator);
			String hoppingModeStr = String.format("%02d",hoppingMode);
			String timeSlotStr = String.format("%02d",timeSlot);


			String bcchStr = String.format("%d",bcch);
			// Shown in hex, so channel mode 18 prints as 0x12.
			String channelModeStr = String.format("0x%02x",channelMode);
			String channelTypeStr= String.format("0x%02x",channelType);
			String subChannelStr = String.format("0x%02x",subChannel);
			MainWindow.writeCell("reportHoppingMode", hoppingModeStr);
			MainWindow.writeCell("reportChannelMode", channelModeStr);
			MainWindow.writeCell("reportChannelType", channelTypeStr);
			MainWindow.writeCell("reportSubChannel", subChannelStr);


			// Without hopping, one 10-bit channel number is built from the low two bits of byte 9
			// and byte 10.
			if (hoppingMode == 0){

				int tch=((frame[9] & 0x03)<<8) + (frame[10] & 0x0FF);
				String tchStr = String.format("%d",tch);
				MainWindow.writeCell("reportTCH", tchStr);

				MainWindow.update_Log_Screen( "bandIndicator : " + bandIndicatorStr + "  | vSch : " +String.format("%02d",vSch) + "  | hoppingMode : " +hoppingModeStr+"  | timeSlot : "+ timeSlotStr +"  | ncc : " + nccStr + "  | bcc : "+ bccStr + "  | bcch : " + bcchStr + "  | channelMode : " +channelModeStr+  "  | channelType : "+ channelTypeStr+ "  | subChannel : "+subChannelStr+"  | tch : "+tchStr +" \n ","bordeaux",Color.WHITE,true,0);

			}

			else{
				// With hopping: MAIO and HSN come from the low six bits of bytes 10 and 11, the
				// frequency count from byte 12, and two 10-bit frequencies from bytes 13-14 and
				// 15-16.
				int maio=(frame[10] & 0x3F);
				int hsn=(frame[11] & 0x3F);
				int number_of_frequencies=(frame[12] & 0x7F);
				int f1=((frame[13] & 0x03)<<8 ) + (frame[14] & 0x0FF);
				int f2=((frame[15] & 0x03)<<8 ) + (frame[16] & 0x0FF);

				String maioStr = String.format("%d",maio);
				String hsnStr = String.format("%d",hsn);
				String nbFreqStr=String.format("%d",number_of_frequencies);
				String f1Str = String.format("%d",f1);
				String f2Str = String.format("%d",f2);

				MainWindow.writeCell("reportMAIO", maioStr);
				MainWindow.writeCell("reportHSN", hsnStr);
				MainWindow.writeCell("reportNbFreq", nbFreqStr);
				MainWindow.writeCell("reportF1", f1Str);
				MainWindow.writeCell("reportF2", f2Str);

				MainWindow.update_Log_Screen( "bandIndicator : " + bandIndicatorStr + "  | vSch : " +String.format("%02d",vSch) + "  | hoppingMode : " +hoppingModeStr+"  | timeSlot : "+ timeSlotStr +"  | ncc : " + nccStr + "  | bcc : "+ bccStr + "  | bcch : " + bcchStr + "  | channelMode : " +channelModeStr+  "  | channelType : "+ channelTypeStr+ "  | subChannel : "+subChannelStr+ "  | maio : "+maioStr +"  | hsn : "+hsnStr+ "  | nb freq : "+nbFreqStr +"  | F1 : "+f1Str+ "  | F2 : "+f2Str+ " \n ","bordeaux",Color.WHITE,true,0);				}
		}
	}

	/**
	 * Appends, in slot order, those of the six neighbours whose isVcell() is true; the caller
	 * clears the list first, so it holds only the current report's cells.
	 */
	private  void add2list(List<NeighborCell2> list,NeighborCell2 n1, NeighborCell2 n2,NeighborCell2 n3, NeighborCell2 n4,NeighborCell2 n5, NeighborCell2 n6) {

		if(n1.isVcell())
			list.add(n1);

		if(n2.isVcell())
			list.add(n2);

		if(n3.isVcell())
			list.add(n3);

		if(n4.isVcell())
			list.add(n4);

		if(n5.isVcell())
			list.add(n5);

		if(n6.isVcell())
			list.add(n6);

	}

	/**
	 * Shows an L1 report, where m is the subtype: 0 idle, 1 dedicated, 2 listener. With a valid
	 * serving cell it fills the cell table in live mode, or adds chart points otherwise, then logs
	 * the serving cell and writes it to the current spreadsheet row. It then handles the sorted
	 * valid neighbours, each in its own new row. Without a valid serving cell, only a not-valid
	 * line is logged and the neighbours are skipped.
	 */
	private  void Display(int m, ServingCell2 sc,NeighborCell2 n1,
											NeighborCell2 n2,
											NeighborCell2 n3,
											NeighborCell2 n4,
											NeighborCell2 n5,
											NeighborCell2 n6) {
		boolean isCom = true;
		String tmp_string="";

		MainWindow.writeCell("messageType", "L1_REPORT");

		// isCom only changes the debug print: idle prints getRxlev_str_127, the other modes the
		// 63-range and full levels.
		if (m == 0)
			isCom = false;
		if (sc.isVcell()) {
			if (MainWindow.debug_level > 0)
				if(MainWindow.getTraceMode().equals("Live"))
				{
					if (isCom)
						System.out.println(" RxlevSub  =" + sc.getRxlev_str_63() + " -- RxlevFull" + sc.getRxlev_full_str()+ "\n");
					else
						System.out.println(" Rxlev  =" + sc.getRxlev_str_127() );
				}
			switch (m) {
				case 0:
					MainWindow.writeCell("l1ReportType", "L1_IDLE");
					list.clear();
					add2list(list,n1, n2, n3, n4, n5, n6);
					// Sorted in the reverse of NeighborCell2's natural order, so the table and the
					// log list the neighbours from greatest to least by its comparison.
					Collections.sort(list, Collections.reverseOrder());
					tmp_string="";

					if(MainWindow.getTraceMode().equals("Live"))
					{
						// Live mode redraws the table: the serving row at index 0, then the
						// neighbours from index 1 upward.
						MainWindow.cleancell();

						tmp_string = BasicFunctions.getPCTime("HH:mm:ss");

						if(sc.isVx())
							MainWindow.addPoint2ServingCell(sc.getRxlev());

						// Column positions are the same in all three modes; *** fills the columns
						// this mode does not report.
						Object[] s = { "Serving cell",
								sc.getCellId_str(),
								sc.getBcch_str(),
								sc.getBsic_str(),
								sc.getRxlev_str_127(),
								"***",
								"***",
								"***",
								"***",
								"***",
								sc.getC1_str(),
								sc.getC2_str(),
								"***",
								"***",
								"***",
								"***",
								"***",
								sc.getDsc_str(),
								sc.getDsc_max_str(),
								"***",
								"***",
								"***",
								sc.getBi_str()

						};
						MainWindow.update_Cell_Information(s,0);
					}

					else
						if(sc.isVx() && sc.getRxlev().intValue()>=-110 && sc.getRxlev().intValue()<=-40){
							// Outside live mode, only levels from -110 to -40 inclusive are
							// plotted, once on the shared serving series and once on a series
							// named by the cell id; x is the rebased time in dump mode.
							MainWindow.joinSeries("Serving Cell", sc.getRxlev(), getTimestamp_new());
							MainWindow.joinSeries(sc.getCellId_str(), sc.getRxlev(), getTimestamp_new());
						}

					// The band text is added only when BandMustBeDisplayed accepts the sum of the
					// two TCH parts.
					int arfcn =sc.getTch_low()+sc.getTch_high();

					String band_str="";
					if(sc.BandMustBeDisplayed(arfcn)){
						band_str =" |Band: "+sc.getBi_str(sc.getTch_low() + sc.getTch_high());
					}
					MainWindow.update_Log_Screen(tmp_string +" -- Serving Cell:  Cell ID: " + sc.getCellId_str() + " |BCCH: "+ sc.getBcch_str() + " |BSIC: "+ sc.getBsic_str() + " |RXLEV: "+ sc.getRxlev_str_127() + " |C1: " + sc.getC1_str() + " |C2: "+ sc.getC2_str() + " |DSC: " + sc.getDsc_str() + " |DSC_MAX: " + sc.getDsc_max_str() + band_str +"\n", "Black",Color.WHITE,true,0);

					MainWindow.writeCell("reportCellType", "SC");
					MainWindow.writeCell("reportCellID", sc.getCellId_str());
					MainWindow.writeCell("reportBCCH", sc.getBcch_str());
					MainWindow.writeCell("reportBSIC", sc.getBsic_str());
					MainWindow.writeCell("reportRXLEV", sc.getRxlev_str_127_Excel());

					MainWindow.writeCell("reportC1", sc.getC1_str());
					MainWindow.writeCell("reportC2", sc.getC2_str());
					MainWindow.writeCell("reportDSC", sc.getDsc_str());
					MainWindow.writeCell("reportDSC_MAX", sc.getDsc_max_str());
					MainWindow.writeCell("reportBI", band_str);

					// tmp_string collects all neighbour lines, so the log gets them as one block
					// after the loop.
					tmp_string = "";

					if(MainWindow.getTraceMode().equals("Live"))
						tmp_string = BasicFunctions.getPCTime("HH:mm:ss") + "\n";

					// Each neighbour gets a new spreadsheet row repeating the frame time and the
					// type tags before its own values.
					for (NeighborCell2 nc : list)
					{
						if(MainWindow.getTraceMode().equals("Live"))
						{
							// In live mode this inner loop writes every neighbour row to the
							// table, indexed after the serving row.
							for(int i = 0; i < list.size(); i++)
							{
								Object[] o = { "Neighbor cell",
										list.get(i).getCellId_str(),
										list.get(i).getBcch_str(),
										list.get(i).getBsic_str(),
										list.get(i).getRxlev_str_127(),
										"***",
										"***",
										"***",
										"***",
										"***",
										list.get(i).getC1_str(),
										list.get(i).getC2_str(),
										"***",
										"***",
										"***",
										"***",
										"***",
										"***",
										"***",
										"***",
										list.get(i).getLd_str(),
										list.get(i).getCb_str(),
										"***"

								};

								MainWindow.update_Cell_Information(o, i + 1);
							}
						}
						else
							if(nc.isVx() && nc.getRxlev().intValue()>=-110 && nc.getRxlev().intValue()<=-40){
								MainWindow.joinSeries(nc.getCellId_str(), nc.getRxlev(), getTimestamp_new());
							}

						MainWindow.excelHandler.CreateRow();
						MainWindow.writeCell("timeStamp", getTimestampstr());
						MainWindow.writeCell("reportCellType", "NC");
						MainWindow.writeCell("messageType", "L1_REPORT");
						MainWindow.writeCell("l1ReportType", "L1_IDLE");

						tmp_string = tmp_string +" -- Neighbor Cell: Cell ID: " + nc.getCellId_str() + " |BCCH: "
								+ nc.getBcch_str() + " |BSIC: " + nc.getBsic_str() + " |RXLEV: "
								+ nc.getRxlev_str_127()
								+ " |C1: " + nc.getC1_str() + " |C2: " + nc.getC2_str()+ " |"+ nc.getLAC()+" - "+nc.getBarring() + "\n";

						MainWindow.writeCell("reportCellID", nc.getCellId_str());
						MainWindow.writeCell("reportBCCH", nc.getBcch_str());
						MainWindow.writeCell("reportBSIC", nc.getBsic_str());
						MainWindow.writeCell("reportRXLEV", nc.getRxlev_str_127_excel());
						MainWindow.writeCell("reportC1", nc.getC1_str());
						MainWindow.writeCell("reportC2", nc.getC2_str());

						MainWindow.writeCell("reportLACDiff", nc.getLAC());
						MainWindow.writeCell("reportCB", nc.getBarring());
					}
					MainWindow.update_Log_Screen(tmp_string, "Black",Color.WHITE,true,0);

					break;

				case 1:
					MainWindow.writeCell("l1ReportType", "L1_DEDICATED");
					list.clear();
					add2list(list,n1, n2, n3, n4, n5, n6);
					Collections.sort(list, Collections.reverseOrder());

					if(MainWindow.getTraceMode().equals("Live"))
					{
						MainWindow.cleancell();
						MainWindow.update_Log_Screen( BasicFunctions.getPCTime("HH:mm:ss") ,"Black", Color.WHITE,true,0);

						if(sc.isVx())
							MainWindow.addPoint2ServingCell(sc.getRxlev());

						Object[] sd = { "Serving cell",
								sc.getCellId_str(),
								sc.getBcch_str(),
								sc.getBsic_str(),
								"***",
								sc.getRxlev_str_63(),
								sc.getRxlev_full_str(),
								"***",
								sc.getRxqual_sub_str(),
								sc.getRxqual_full_str(),
								"***",
								"***",
								sc.getTch_str(),
								sc.getRlc_str(),
								sc.getRlt_str(),
								sc.getTa_str(),
								sc.getPl_str(),
								"***",
								"***",
								sc.getTs_str(),
								"***",
								"***",
								sc.getBi_str()

						};
						MainWindow.update_Cell_Information(sd,0);
					}

					else
					{
						// Outside live mode, the first dedicated report with no open interval sets
						// both bounds to its time; later reports move only the stop.
						if (MainWindow.getDedicateMarkerStart() == 0) {
							MainWindow.setDedicateMarkerStart(getTimestamp_new());
							MainWindow.setDedicateMarkerStop(getTimestamp_new());
						} else
							MainWindow.setDedicateMarkerStop(getTimestamp_new());

						if(sc.isVx() && sc.getRxlev().intValue()>=-110 && sc.getRxlev().intValue()<=-40){
							MainWindow.joinSeries("Serving Cell", sc.getRxlev(), getTimestamp_new());
							MainWindow.joinSeries(sc.getCellId_str(), sc.getRxlev(), getTimestamp_new());
						}
					}
					arfcn =sc.getTch_low()+sc.getTch_high();
					band_str="";
					if(sc.BandMustBeDisplayed(arfcn)){
						band_str =" |Band: "+sc.getBi_str(sc.getTch_low() + sc.getTch_high());
					}
					MainWindow.update_Log_Screen(" -- Serving Cell:  Cell ID: " + sc.getCellId_str() + " |BCCH: "+ sc.getBcch_str() + " |BSIC: "+ sc.getBsic_str() + " |RXLEV_SUB: "+ sc.getRxlev_str_63() + " |RXQUAL_SUB: "+ sc.getRxqual_sub_str() + " |RXQUAL_FULL: "+ sc.getRxqual_full_str() + " |TCH: "+ sc.getTch_str() + " |TS: "+ sc.getTs_str() + " |TA: "+ sc.getTa_str() + " |PL: "+ sc.getPl_str() + " |RXLEV_FULL: " + sc.getRxlev_full_str() + band_str + "|RLC: "+ sc.getRlc_str() + "|RLT: "+ sc.getRlt_str() + "\n","Black",Color.WHITE,true,0);


					MainWindow.writeCell("reportCellType", "SC");
					MainWindow.writeCell("reportCellID", sc.getCellId_str());
					MainWindow.writeCell("reportBCCH", sc.getBcch_str());
					MainWindow.writeCell("reportBSIC", sc.getBsic_str());
					MainWindow.writeCell("reportRXLEV_SUB", sc.getRxlev_str_63_excel());
					MainWindow.writeCell("reportRXQUAL_SUB", sc.getRxqual_sub_str());
					MainWindow.writeCell("reportRXQUAL_FULL", sc.getRxqual_full_str());
					MainWindow.writeCell("reportTCH", sc.getTch_str());
					MainWindow.writeCell("reportTS", sc.getTs_str());
					MainWindow.writeCell("reportTA", sc.getTa_str());
					MainWindow.writeCell("reportPL", sc.getPl_str());
					MainWindow.writeCell("reportRXLEV_FULL", sc.getRxlev_full_str_excel());
					MainWindow.writeCell("reportBI", band_str);
					MainWindow.writeCell("reportRLC", sc.getRlc_str());
					MainWindow.writeCell("reportRLT", sc.getRlt_str());

					tmp_string = "";

					if(MainWindow.getTraceMode().equals("Live"))
						MainWindow.update_Log_Screen(BasicFunctions.getPCTime("HH:mm:ss") + "\n" ,"Black", Color.WHITE,true,0);

					// Dedicated neighbour lines and cells carry only BCCH, BSIC and level; the
					// table's C1, C2 and other columns stay ***.
					for (NeighborCell2 nc : list)
					{
						if(MainWindow.getTraceMode().equals("Live"))
						{
							for(int i = 0; i < list.size(); i++)
							{
								Object[] o = { "Neighbor cell",
										list.get(i).getCellId_str(),
										list.get(i).getBcch_str(),
										list.get(i).getBsic_str(),
										list.get(i).getRxlev_str_127(),
										"***",
										"***",
										"***",
										"***",
										"***",
										"***",
										"***",
										"***",
										"***",
										"***",
										"***",
										"***",
										"***",
										"***",
										"***",
										"***",
										"***",
										"***",

								};
								MainWindow.update_Cell_Information(o, i + 1);

							}
						}

						MainWindow.excelHandler.CreateRow();

						MainWindow.writeCell("timeStamp", getTimestampstr());
						MainWindow.writeCell("reportCellType", "NC");
						MainWindow.writeCell("messageType", "L1_REPORT");
						MainWindow.writeCell("l1ReportType", "L1_DEDICATED");

						tmp_string = tmp_string + " -- Neighbour Cell: BCCH: "
								+ nc.getBcch_str() + " |BSIC: " + nc.getBsic_str() + " |RXLEV: "
								+ nc.getRxlev_str_127() + "\n";
						MainWindow.writeCell("reportBCCH", nc.getBcch_str());
						MainWindow.writeCell("reportBSIC", nc.getBsic_str());
						MainWindow.writeCell("reportRXLEV", nc.getRxlev_str_127_excel());
					}
					MainWindow.update_Log_Screen(tmp_string, "Black",Color.WHITE,true,0);

					// Once a stop bound exists, the interval becomes a purple chart marker and
					// both bounds return to 0, ready for the next interval.
					if (MainWindow.getDedicateMarkerStop() != 0) {
						IntervalMarker marker = new IntervalMarker(MainWindow.getDedicateMarkerStart(),
								MainWindow.getDedicateMarkerStop(), MainWindow.getColor("purple"));
						MainWindow.dedicatedMarker.add(marker);
						MainWindow.setDedicateMarkerStart(0);
						MainWindow.setDedicateMarkerStop(0);
					}
					break;

				case 2:
					MainWindow.writeCell("l1ReportType", "L1_LISTENER");
					list.clear();

					add2list(list,n1, n2, n3, n4, n5, n6);
					Collections.sort(list, Collections.reverseOrder());

					if(MainWindow.getTraceMode().equals("Live"))
					{
						MainWindow.cleancell();
						MainWindow.update_Log_Screen(BasicFunctions.getPCTime("HH:mm:ss") ,"Black", Color.WHITE,true,0);

						if(sc.isVx())
							MainWindow.addPoint2ServingCell(sc.getRxlev());

						Object[] sl = { "Serving cell",
								sc.getCellId_str(),
								sc.getBcch_str(),
								sc.getBsic_str(),
								"***",
								sc.getRxlev_str_63(),
								sc.getRxlev_full_str(),
								sc.getRxlev_bcch_str(),
								sc.getRxqual_sub_str(),
								sc.getRxqual_full_str(),
								sc.getC1_str(),
								sc.getC2_str(),
								sc.getTch_str(),
								sc.getRlc_str(),
								sc.getRlt_str(),
								"***",
								"***",
								"***",
								"***",
								sc.getTs_str(),
								"***",
								"***",
								sc.getBi_str()
						};
						MainWindow.update_Cell_Information(sl,0);
					}

					else
					{
						// Listener intervals are tracked only for in-range levels outside live
						// mode. The first such report opens an interval at its time; a later one
						// at least one second after the stored stop closes it as a green marker
						// and resets both bounds. Example: with stop at 100.0, a report at 100.5
						// leaves the interval open and one at 101.2 closes it.
						if(sc.isVx() && sc.getRxlev().intValue()>=-110 && sc.getRxlev().intValue()<=-40){
							MainWindow.joinSeries("Serving Cell", sc.getRxlev(), getTimestamp_new());
							MainWindow.joinSeries(sc.getCellId_str(), sc.getRxlev(), getTimestamp_new());

							if (MainWindow.getListenerMarkerStart() == 0) {
								MainWindow.setListenerMarkerStart(getTimestamp_new());
								MainWindow.setListenerMarkerStop(getTimestamp_new());
							} else
							if( (getTimestamp_new()-MainWindow.getListenerMarkerStop())>=1){
								IntervalMarker marker1 = new IntervalMarker(MainWindow.getListenerMarkerStart(),
										MainWindow.getListenerMarkerStop(), MainWindow.getColor("green"));
								MainWindow.listenerMarker.add(marker1);
								MainWindow.setListenerMarkerStart(0);
								MainWindow.setListenerMarkerStop(0);
							}
						}
					}

					arfcn =sc.getTch_low()+sc.getTch_high();
					band_str="";
					if(sc.BandMustBeDisplayed(arfcn)){
						band_str =" |Band: "+sc.getBi_str(sc.getTch_low() + sc.getTch_high());
					}
					MainWindow.update_Log_Screen(
							" -- Serving Cell:  Cell ID: " + sc.getCellId_str()
									+ " |BCCH: " + sc.getBcch_str() + " |BSIC: " + sc.getBsic_str()
									+ " |RXLEV_SUB: " + sc.getRxlev_str_63() + " |RXQUAL_SUB: "
									+ sc.getRxqual_sub_str() + " |RXQUAL_FULL: "
									+ sc.getRxqual_full_str() + " |TCH: " + sc.getTch_str() + " |TS: "
									+ sc.getTs_str() + " |C1: " + sc.getC1_str()
									+ " |C2: " + sc.getC2_str() + " |RXLEV_FULL: "
									+ sc.getRxlev_full_str() + " |RXLEV_BCCH: "
									+ sc.getRxlev_bcch_str()+ band_str +"|RLC: "
									+ sc.getRlc_str() + "|RLT: "+ sc.getRlt_str() + "\n", "Black",Color.WHITE,true,0);


					MainWindow.writeCell("reportCellType", "SC");
					MainWindow.writeCell("reportCellID", sc.getCellId_str());
					MainWindow.writeCell("reportBCCH", sc.getBcch_str());
					MainWindow.writeCell("reportBSIC", sc.getBsic_str());
					MainWindow.writeCell("reportRXLEV_SUB", sc.getRxlev_str_63_excel());
					MainWindow.writeCell("reportRXQUAL_SUB", sc.getRxqual_sub_str());
					MainWindow.writeCell("reportRXQUAL_FULL", sc.getRxqual_full_str());
					MainWindow.writeCell("reportTCH", sc.getTch_str());
					MainWindow.writeCell("reportTS", sc.getTs_str());
					MainWindow.writeCell("reportC1", sc.getC1_str());
					MainWindow.writeCell("reportC2", sc.getC2_str());
					MainWindow.writeCell("reportRXLEV_FULL", sc.getRxlev_full_str_excel());
					MainWindow.writeCell("reportRXLEV_BCCH", sc.getRxlev_bcch_str_excel());
					MainWindow.writeCell("reportBI", band_str);
					MainWindow.writeCell("reportRLC", sc.getRlc_str());
					MainWindow.writeCell("reportRLT", sc.getRlt_str());


					tmp_string = "";

					if(MainWindow.getTraceMode().equals("Live"))
						MainWindow.update_Log_Screen(BasicFunctions.getPCTime("HH:mm:ss") + "\n" ,"Black", Color.WHITE,true,0);

					for (NeighborCell2 nc : list)
					{
						if(MainWindow.getTraceMode().equals("Live"))
						{
							for(int i = 0; i < list.size(); i++)
							{
								Object[] o = { "Neighbor cell",
										list.get(i).getCellId_str(),
										list.get(i).getBcch_str(),
										list.get(i).getBsic_str(),
										list.get(i).getRxlev_str_127(),
										"***",
										"***",
										"***",
										"***",
										"***",
										list.get(i).getC1_str(),
										list.get(i).getC2_str(),
										"***",
										"***",
										"***",
										"***",
										"***",
										"***",
										"***",
										"***",
										list.get(i).getLd_str(),
										list.get(i).getCb_str(),
										"***"

								};

								MainWindow.update_Cell_Information(o, i + 1);
							}
						}

						MainWindow.excelHandler.CreateRow();
						MainWindow.writeCell("timeStamp", getTimestampstr());
						MainWindow.writeCell("reportCellType", "NC");
						MainWindow.writeCell("messageType", "L1_REPORT");
						MainWindow.writeCell("l1ReportType", "L1_LISTENER");

						tmp_string = tmp_string + " -- Neighbour Cell: Cell ID: "+ nc.getCellId_str()
								+ " |BCCH: " + nc.getBcch_str() + " |BSIC: " + nc.getBsic_str()
								+ " |RXLEV: " + nc.getRxlev_str_127()
								+ " |C1:" + nc.getC1_str() + " |C2:" + nc.getC2_str();

							// If isVsel() is true, the LAC and barring text follows a second time;
							// if not, an Unknown notice ends the line.
							tmp_string = tmp_string + " |"+ nc.getLAC()+" - "+nc.getBarring() + " |";

							if(nc.isVsel())
								tmp_string = tmp_string + nc.getLAC() + "  - " + nc.getBarring()  + "\n";
							else
								tmp_string = tmp_string + "LAC : Unknown  -  Barring : Unknown" + "\n";

							MainWindow.writeCell("reportCellID", nc.getCellId_str());
							MainWindow.writeCell("reportBCCH", nc.getBcch_str());
							MainWindow.writeCell("reportBSIC", nc.getBsic_str());
							MainWindow.writeCell("reportRXLEV", nc.getRxlev_str_127_excel());
							MainWindow.writeCell("reportC1", nc.getC1_str());
							MainWindow.writeCell("reportC2", nc.getC2_str());
							MainWindow.writeCell("reportLACDiff", nc.getLAC());
							MainWindow.writeCell("reportCB", nc.getBarring());

					}
					MainWindow.update_Log_Screen(tmp_string, "Black",Color.WHITE,true,0);

					break;
			}
		}
		else
		{
			// Without a valid serving cell nothing is plotted or tabulated and no neighbour rows
			// are written; the spreadsheet row keeps only the timestamp and message type.
			if(MainWindow.getTraceMode().equals("Live"))
				MainWindow.update_Log_Screen(BasicFunctions.getPCTime("HH:mm:ss"), "Black",Color.WHITE,true,0);

			MainWindow.update_Log_Screen("  BCCH (Serving Cell) : Not valid\n", "Black",Color.WHITE,true,1);
		}
	}

	/**
	 * Removes every whitespace character: the \s* alternative matches each run, and its empty
	 * matches are replaced by nothing. Example: "0A 1B\n" becomes "0A1B".
	 */
	public String replaceBlank(String str){
		String after = null;
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		Matcher m = p.matcher(str);
		after = m.replaceAll("");
		return after;
	}

	/**
	 * Maps 0x11 and 0x12 to protocol labels; any other byte leaves PV as it was, which after
	 * re_init is the empty string.
	 */
	public static String getPV(byte b) {
		if (b == 0x11)
			PV = "TiGR";
		else if (b == 0x12)
			PV = "MRM";
		return PV;
	}

	/**
	 * The type is the masked byte shifted right by five bits; decodeFrame treats 0 as report, 1 as
	 * layer message, 3 as trace and 4 as AT.
	 */
	public static int getType(byte b) {
		return ((b & Library.MSK_OT_TYPE)>>5 );
	}

	/**
	 * Types 3 and 4 share the same text; anything above 4 reads Unknow.
	 */
	public static String getTypeString(int type) {
		String stype;
		switch (type) {
			case 0x00:
				stype = "MeasureReport";
				break;
			case 0x01:
				stype = "LayerMessage";
				break;
			case 0x02:
				stype = "Reserverd";
				break;
			case 0x03:
				stype = "TraceInformation";
				break;
			case 0x04:
				stype = "TraceInformation";
				break;
			default:
				stype = "Unknow";
				break;
		}
		return stype;
	}

	/**
	 * Subtype names depend on the type. Values without a case, such as type 0 subtype 7, stay
	 * Unknow, and types 1 and 4 name subtype 0 only.
	 */
	public static String getSubTypeString(int type,int subtype) {
		String ssubtype ="Unknow";

		if (type ==0x00 ){
			switch(subtype){
				case 0x00:
					ssubtype = "L1ReportIdle";
					break;
				case 0x01:
					ssubtype = "L1ReportDedicated";
					break;
				case 0x02:
					ssubtype = "L1ReportListener";
					break;
				case 0x03:
					ssubtype = "RRReportIdle";
					break;
				case 0x04:
					ssubtype = "RRReportNoHop";
					break;
				case 0x05:
					ssubtype = "RRReportHop";
					break;
				case 0x06:
					ssubtype = "MMReport";
					break;
				case 0x08:
					ssubtype = "Mac";
					break;
				case 0x09:
					ssubtype = "RLC";
					break;
				default: ssubtype = "Unknow";
					break;
			}
		}

		else if (type == 0x03){
			switch(subtype){
				case 0x00:
					ssubtype = "START";
					break;
				case 0x01:
					ssubtype = "STOP";
					break;
				case 0x02:
					ssubtype = "MARKER";
					break;
				default: ssubtype = "Unknow";
					break;
			}
		}
		else if (type == 0x04){
			if(subtype==0x00) ssubtype = " AT INFO";
		}
		else if (type == 0x01){
			if(subtype==0x00) ssubtype = " L3 ";
		}
		return ssubtype;
	}

	/**
	 * Colour of the header line: L1 and other reports black, RR reports purple, MM report red,
	 * every trace frame green, AT subtype 0 orange, layer subtype 0 blue, and anything else black.
	 */
	public static String getColour(int type,int subtype) {
		String coulour_tmp="Black";
		if (type ==0x00 ){
			switch(subtype){
				case 0x00:
					coulour_tmp ="Black";
					break;
				case 0x01:
					coulour_tmp ="Black";
					break;
				case 0x02:
					coulour_tmp ="Black";
					break;
				case 0x03:
					coulour_tmp ="Purple";
					break;
				case 0x04:
					coulour_tmp = "Purple";
					break;
				case 0x05:
					coulour_tmp = "Purple";
					break;
				case 0x06:
					coulour_tmp = "Red";
					break;
				case 0x08:
					coulour_tmp = "Black";
					break;
				case 0x09:
					coulour_tmp = "Black";
					break;
				default: coulour_tmp = "Black";
					break;
			}
		}

		else if (type == 0x03){
			switch(subtype){
				case 0x00:
					coulour_tmp ="Green";
					break;
				case 0x01:
					coulour_tmp ="Green";
					break;
				case 0x02:
					coulour_tmp = "Green";
					break;
				default:
					coulour_tmp = "Green";
					break;
			}
		}
		else if (type == 0x04){
			if(subtype==0x00) coulour_tmp = "Orange";
		}
		else if (type == 0x01){
			if(subtype==0x00) coulour_tmp = "Blue";
		}
		return coulour_tmp;
	}

	/**
	 * Subtype bits are taken from byte 1 by the mask alone, with no shift.
	 */
	public static int getSubType(byte b) {
		return b & Library.MSK_OT_SUBTYPE;
	}

	/**
	 * Raw timestamp formatted with format_timestamp, for the header line and the spreadsheet.
	 */
	public static String getTimestampstr() {
		return format_timestamp.format(getTimestamp());
	}

	public static float getTimestamp() {
		return timestamp;
	}

	// 3-byte counter in units of 4.615 ms, converted to seconds
	private static void setTimestamp(byte[] b) {

		// Bytes 2, 3 and 4 form a big-endian count. Example: 0x00 0x01 0x00 is 256 ticks, and 256
		// × 4.615 / 1000 = 1.18144 s; the largest count gives about 77427 s.
		timestamp = (float) (((BasicFunctions.byte2int(b, 2) * 0x10000)
				+ (BasicFunctions.byte2int(b, 3) * 0x100) + BasicFunctions
				.byte2int(b, 4)) * 4.615 / 1000);
	}

	public static float getFirstTimeStamp() {
		return firstTimeStamp;
	}

	public static float getStartTimeStamp() {
		return startTimeStamp;
	}

	public static float getCurrentTimeStamp() {
		return currentTimeStamp;
	}

	/**
	 * These setters store the value without checks; the START branch of traceInformationDecoder
	 * and decodeFrame's rebasing are their callers here.
	 */
	public static void setFirstTimeStamp(float value) {
		firstTimeStamp = value;
	}

	public static void setStartTimeStamp(float value) {
		startTimeStamp = value;
	}

	public static void setCurrentTimeStamp(float value) {
		currentTimeStamp = value;
	}


	/**
	 * Time used on the chart: the rebased time in dump mode, which reads 0 until the first START,
	 * and the raw frame time in every other mode.
	 */
	public static float getTimestamp_new() {

		if((MainWindow.getTraceMode().equals("Dump")) && (MainWindow.getDumpMode() == 1))
			return currentTimeStamp;

		return timestamp;
	}

}
