/*
 * Checks the decoding rules by building OT frames byte by byte and handing them to a Decoder as
 * reads of the trace link, then reading what the decoder wrote into the log pane. The program is
 * started once with empty port settings and switched to dump mode, so decoding runs without any
 * device. Each test first empties the log and the shared byte buffer. The last test instead writes
 * a workbook through ExcelHandler and reads it back with POI.
 */
package com.quavevel.scot.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavevel.scot.Ui;
import com.quavevel.scot.objects.OTFrame2;
import com.quavevel.scot.ui.MainWindow;

import java.io.File;
import java.io.FileInputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the decoding rests on, fed through the Decoder as the trace readers feed it. */
public class DecodeRulesTest {

	static OTFrame2 otFrame;
	static Decoder decoder = new Decoder();

	@BeforeClass
	public static void startProgram() throws Exception {
		// With no ports set, the program shows the port message, which Ui answers. Waiting for it
		// lets that dialog pass before the trace mode is set.
		Ui.settings("outputPath", "", "traceMode", "Live", "device", "", "link", "", "tracePort", "", "modemPort", "");
		Ui.start();
		Ui.waitForMessage("Port settings are no longer available");
		MainWindow.setTraceMode("Dump");
		MainWindow.setDumpMode(1);
		MainWindow.setLog_small_file(true);
		MainWindow.initialRecordChart();
		otFrame = new OTFrame2();
	}

	@Before
	public void emptyLog() {
		MainWindow.textPaneLog.setText("");
		// clear sets the position to 0, so no bytes carried over from an earlier test join the
		// next frame.
		MainWindow.byteBuf.clear();
	}

	/** An OT frame: 02 90 LEN 12 TT timestamp payload CHK 03. */
	static byte[] ot(int tt, int... payload) {
		// n counts 0x12, TT, the three timestamp bytes and the payload; the frame is n + 6 bytes
		// long. Worked example: a 4-byte payload gives n 9 and a 15-byte frame, with the checksum
		// at index 13 as the XOR of bytes 0 to 12 and 0x03 at index 14.
		int n = payload.length + 5;
		byte[] f = new byte[n + 6];
		int[] head = { 0x02, 0x90, n >> 8, n & 0xFF, 0x12, tt, 0x00, 0x10, 0x00 };
		for (int i = 0; i < head.length; i++)
			f[i] = (byte) head[i];
		for (int i = 0; i < payload.length; i++)
			f[9 + i] = (byte) payload[i];
		for (int i = 0; i < n + 4; i++)
			f[n + 4] ^= f[i];
		f[n + 5] = 0x03;
		return f;
	}

	static byte[] at(String text) {
		// The AT payload is 3, the characters, then a zero left at the end: "AT" becomes 3, 'A',
		// 'T', 0.
		int[] p = new int[text.length() + 2];
		p[0] = 3;
		for (int i = 0; i < text.length(); i++)
			p[i + 1] = text.charAt(i);
		return ot(0x80, p);
	}

	/** Hands each array to the decoder as one read of the trace link. */
	static String decode(byte[]... reads) {
		for (byte[] r : reads) {
			// old is the count of bytes still held from earlier reads. The decoder is given that
			// count plus this read's length, which the split-frame test depends on.
			int old = MainWindow.byteBuf.position();
			MainWindow.byteBuf.put(r);
			MainWindow.byteBuf.flip();
			MainWindow.byteBuf.mark();
			decoder.new_parse_part1(r.length + old, otFrame);
		}
		return Ui.log();
	}

	@Test
	public void cellsShowBsicOnlyWithSyncCellIdOnlyWithSi3AndSignedC1C2() {
		// Cell IDs are the last two bytes of an entry, big-endian: 0x07D1 is 2001 and 0x07D2 is
		// 2002. With the top bit set, an RXLEV of 45 shows -65dBm and 30 shows -80dBm, while n1's
		// 0x00 shows asterisks.
		int[] serving = { 10, 0x80, 0x24, 20, 0x80 | 45, 0xF0, 0xFB, 0x04, 0xD2, 12, 30 };
		int[] n1 = { 0x80 | 0x20 | 0x10 | 0x08, 0x4C, 30, 0x00, 20, 0xFB, 0x07, 0xD1 };
		int[] n2 = { 0x80 | 0x20 | 0x10 | 0x08, 0x4C, 40, 0x80 | 30, 0xEC, 0x10, 0x07, 0xD2 };
		// n3 differs from the other neighbours only in having 0 as its first byte, and it is
		// asserted not to be listed.
		int[] n3 = { 0x00, 0x4C, 50, 0x80 | 60, 20, 15, 0x07, 0xD3 };
		// 11 serving bytes, one more byte, then six 8-byte slots: 60 bytes in all. Three slots are
		// filled and the rest stay zero.
		int[] p = new int[serving.length + 1 + 6 * 8];
		System.arraycopy(serving, 0, p, 0, serving.length);
		p[serving.length] = 8;
		System.arraycopy(n1, 0, p, serving.length + 1, 8);
		System.arraycopy(n2, 0, p, serving.length + 9, 8);
		System.arraycopy(n3, 0, p, serving.length + 17, 8);
		String log = decode(ot(0x00, p));

		// no sync and no SI3 on the serving cell; C1 0xF0 is -16, C2 without its valid bit is unknown
		assertTrue(log, log.contains("Serving Cell:  Cell ID:   *** |BCCH:   20 |BSIC: ** |RXLEV: -65dBm |C1: -16 |C2: ***"));
		assertTrue(log, log.contains("Cell ID:  2002 |BCCH:   40 |BSIC: 23 |RXLEV: -80dBm |C1: -20 |C2:  16"));
		assertTrue(log, log.contains("Cell ID:  2001 |BCCH:   30 |BSIC: 23 |RXLEV: ****** |C1:  20 |C2:  -5"));
		assertFalse("an invalid neighbour is not listed", log.contains("2003"));
		assertTrue("the strongest neighbour first", log.indexOf("2002") < log.indexOf("2001"));
	}

	@Test
	public void mmReportShowsServiceStateAndTwoOrThreeDigitMnc() {
		// The first payload byte holds the service state in its low bits, with the top bit marking
		// a valid report; 0x01 without that bit is reported invalid. The next three bytes are BCD:
		// 02 F8 01 gives MCC 208 and, since the F nibble means no third MNC digit, MNC 10. 62 32
		// 21 gives 262 and 123. LAC 0x1A2B is 6699 and 0x0102 is 258. With state 00 the values
		// show NA.
		String log = decode(ot(0x06, 0x81, 0x02, 0xF8, 0x01, 0x1A, 0x2B), ot(0x06, 0x82, 0x62, 0x32, 0x21, 0x01, 0x02),
				ot(0x06, 0x80, 0x02, 0xF8, 0x01, 0x1A, 0x2B), ot(0x06, 0x01, 0x02, 0xF8, 0x01, 0x1A, 0x2B));
		assertTrue(log, log.contains("Service State : 01  |LAC : 6699  |MCC : 208  |MNC : 10\n"));
		assertTrue(log, log.contains("Service State : 02  |LAC : 258  |MCC : 262  |MNC : 123\n"));
		assertTrue(log, log.contains("Service State : 00  |LAC : NA  |MCC : NA  |MNC : NA\n"));
		assertTrue(log, log.contains(" MM report Invalide "));
	}

	@Test
	public void rrReportShowsTchWithoutHoppingAndFrequenciesWithHopping() {
		// Without hopping the last byte is the TCH, 0x7C = 124. With hopping the frame carries
		// maio 7, hsn 12 and a count of 2, followed by two 16-bit frequencies, 0x007C and 0x007E.
		String log = decode(ot(0x04, 0xA2, 0x24, 20, 0x01, 0x20, 0x7C),
				ot(0x05, 0xAA, 0x24, 20, 0x01, 0x20, 7, 12, 2, 0x00, 0x7C, 0x00, 0x7E));
		assertTrue(log, log.contains("hoppingMode : 00  | timeSlot : 02  | ncc : 01  | bcc : 01  | bcch : 20"));
		assertTrue(log, log.contains("| tch : 124"));
		assertTrue(log, log.contains("hoppingMode : 01"));
		assertTrue(log, log.contains("| maio : 7  | hsn : 12  | nb freq : 2  | F1 : 124  | F2 : 126"));
	}

	@Test
	public void traceInformationShowsMarkerIndexAndTimeOnlyWhenValid() {
		// The top bit of the second payload byte decides whether the date is shown. 0x81 keeps 1,
		// which is followed by 2, 3, 4 and 5 to make 01-02__03:04:05. The first byte is the
		// session and the last the marker.
		String log = decode(ot(0x62, 3, 0x81, 2, 3, 4, 5, 7), ot(0x62, 3, 0x01, 2, 3, 4, 5, 8));
		assertTrue(log, log.contains("Marker : 07 Session Id : 03 Date : 01-02__03:04:05"));
		assertTrue(log, log.contains("Marker : 08 Session Id : 03 Time information not available"));
	}

	@Test
	public void frameWithoutFooterIsSkipped() {
		byte[] broken = at("AT+BROKEN");
		// The closing 0x03 is replaced, and the frame that follows must still be decoded.
		broken[broken.length - 1] = 0x00;
		String log = decode(broken, at("AT+NEXT"));
		assertFalse(log, log.contains("AT+BROKEN"));
		assertTrue(log, log.contains("AT+NEXT"));
	}

	@Test
	public void frameSplitAcrossTwoReadsIsDecodedOnceWhole() {
		byte[] frame = at("AT+SPLIT");
		// The first read lacks the last four bytes: the final 'T', the trailing zero, the checksum
		// and 0x03.
		byte[] first = new byte[frame.length - 4];
		byte[] second = new byte[4];
		System.arraycopy(frame, 0, first, 0, first.length);
		System.arraycopy(frame, first.length, second, 0, 4);
		assertFalse(decode(first).contains("AT+SPLIT"));
		assertTrue(decode(second).contains("AT+SPLIT"));
	}

	@Test
	public void excelSkipsAnUnknownField() throws Exception {
		File file = new File("unknown-field.xlsx");
		ExcelHandler.CreateWorkbook(file.getPath());
		ExcelHandler.CreateRow();
		// A field name the handler does not know writes nothing. ATData must land alone in column
		// index 8.
		ExcelHandler.writeCell("noSuchField", "lost");
		ExcelHandler.writeCell("ATData", "kept");
		ExcelHandler.stop();
		try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(file))) {
			Row row = wb.getSheetAt(0).getRow(0);
			assertEquals(1, row.getPhysicalNumberOfCells());
			assertEquals("kept", row.getCell(8).getStringCellValue());
			assertNull(row.getCell(0));
		}
	}
}
