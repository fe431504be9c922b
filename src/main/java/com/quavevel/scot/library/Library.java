/*
 * Holds the ready-made STMA request frames the tool sends to the MRM, the masks and sizes used
 * when reading trace frames, and the titles, mode names, error texts and table headings shown in
 * its windows. Every frame array already carries its checksum, the XOR of all bytes before it, so
 * changing a parameter byte means recomputing the byte just before the closing 0x03. The tests do
 * this by cloning an array and calling the stmaCheksum helper, which leaves the shared array
 * untouched. LEN counts the bytes from the 0x00 after it through the last parameter.
 */
package com.quavevel.scot.library;

/**
 * Constants shared by the whole tool: the STMA request frames sent to the MRM,
 * the trace frame masks, buffer sizes, and the texts shown to the user.
 * The frame bytes follow the MRM link description (shared PROTOCOL.md):
 * 0x02 LEN 0x00 PROTO OP MSG CODE [parameters] CHK 0x03, CHK = XOR of the bytes before it.
 */
public class Library {

	public static final String toolTitle = "Scot - MRM Trace Tool";
	public static final String lastupdate = "Version 1.0 - last update 2026-12-10";
	public static final String lookandfeel = "javax.swing.plaf.nimbus.NimbusLookAndFeel";

	/*-----------	STMA requests (OP 0x00, MSG 0x36), byte 6 is the request code	---------*/
	public static final byte[] GET_TRACE_INFO = { 0x02, 0x05, 0x00, 0x10, 0x00, 0x36, 0x01, 0x20, 0x03 };
	/**
	 * Worked checksum for this frame: 02 ^ 05 ^ 00 ^ 10 ^ 00 ^ 36 ^ 02 = 0x23. LEN 0x05 covers the
	 * five bytes 00 10 00 36 02. Within this group, frames without a parameter differ only in the
	 * code byte and the checksum.
	 */
	public static final byte[] LIVE_TRACING_START = { 0x02, 0x05, 0x00, 0x10, 0x00, 0x36, 0x02, 0x23, 0x03 };
	public static final byte[] LIVE_TRACING_STOP = { 0x02, 0x05, 0x00, 0x10, 0x00, 0x36, 0x03, 0x22, 0x03 };
	public static final byte[] TRACE_RECORD_START = { 0x02, 0x05, 0x00, 0x10, 0x00, 0x36, 0x04, 0x25, 0x03 };
	public static final byte[] RECORD_TRANSFER_START = { 0x02, 0x05, 0x00, 0x10, 0x00, 0x36, 0x05, 0x24, 0x03 };
	public static final byte[] RECORD_RESET = { 0x02, 0x05, 0x00, 0x10, 0x00, 0x36, 0x06, 0x27, 0x03 };
	public static final byte[] STMA_INSERT_MARKER = { 0x02, 0x05, 0x00, 0x10, 0x00, 0x36, 0x07, 0x26, 0x03 };
	/**
	 * The one parameter, at index 7, is a trace type mask built from the MSK_FILTER_ bits below.
	 * As stored it is 0, with checksum 0x2A. A mask such as 0x12 (AT and RR) therefore needs a new
	 * checksum before sending.
	 */
	public static final byte[] STMA_SET_TRACE_FILTER = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x08, 0x00, 0x2A, 0x03 };
	/**
	 * Index 7 holds the start-up mode, stored as 0, so any other mode needs its checksum
	 * recomputed.
	 */
	public static final byte[] STMA_SET_BOOT_CONFIG = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x09, 0x00, 0x2B, 0x03 };
	/**
	 * LEN 0x0B is the five header bytes plus six parameter bytes at indexes 7 to 12, all zero
	 * here, giving checksum 0x25. The tests fill the first three parameter bytes with a date and
	 * recompute the checksum.
	 */
	public static final byte[] STMA_SEND_HOST_HORODATE = { 0x02, 0x0B, 0x00, 0x10, 0x00, 0x36, 0x0A, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x25, 0x03 };

	/*-----------	Trace feature activation, sent on the modem port	---------*/
	public static final byte[] activationStep1 = { 0x02, 0x05, 0x00, 0x10, 0x00, 0x36, 0x10, 0x31, 0x03 };
	/**
	 * Steps 2 to 31 share code 0x12 and differ only in the parameter at index 7. Their checksum is
	 * therefore 0x30 XOR that parameter: step 10 with 0x0A gives 0x3A, and step 16 with 0x10 gives
	 * 0x20. Step 1 instead uses code 0x10 with no parameter.
	 */
	public static final byte[] activationStep2 = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x12, 0x02, 0x32, 0x03 };
	public static final byte[] activationStep3 = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x12, 0x03, 0x33, 0x03 };
	public static final byte[] activationStep4 = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x12, 0x04, 0x34, 0x03 };
	public static final byte[] activationStep5 = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x12, 0x05, 0x35, 0x03 };
	public static final byte[] activationStep6 = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x12, 0x06, 0x36, 0x03 };
	/**
	 * These two frames use code 0x11 with parameter 1 or 0, giving checksums 0x32 and 0x33.
	 */
	public static final byte[] activate_OT = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x11, 0x01, 0x32, 0x03 };
	public static final byte[] deactivate_OT = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x11, 0x00, 0x33, 0x03 };
	public static final byte[] activationStep8 = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x12, 0x08, 0x38, 0x03 };
	public static final byte[] activationStep9 = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x12, 0x09, 0x39, 0x03 };
	public static final byte[] activationStep10 = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x12, 0x0A, 0x3A, 0x03 };
	public static final byte[] activationStep11 = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x12, 0x0B, 0x3B, 0x03 };
	public static final byte[] activationStep12 = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x12, 0x0C, 0x3C, 0x03 };
	public static final byte[] activationStep13 = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x12, 0x0D, 0x3D, 0x03 };
	public static final byte[] activationStep14 = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x12, 0x0E, 0x3E, 0x03 };
	public static final byte[] activationStep15 = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x12, 0x0F, 0x3F, 0x03 };
	public static final byte[] activationStep16 = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x12, 0x10, 0x20, 0x03 };
	public static final byte[] activationStep17 = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x12, 0x11, 0x21, 0x03 };
	public static final byte[] activationStep18 = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x12, 0x12, 0x22, 0x03 };
	public static final byte[] activationStep19 = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x12, 0x13, 0x23, 0x03 };
	public static final byte[] activationStep20 = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x12, 0x14, 0x24, 0x03 };
	public static final byte[] activationStep21 = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x12, 0x15, 0x25, 0x03 };
	public static final byte[] activationStep22 = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x12, 0x16, 0x26, 0x03 };
	public static final byte[] activationStep23 = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x12, 0x17, 0x27, 0x03 };
	public static final byte[] activationStep24 = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x12, 0x18, 0x28, 0x03 };
	public static final byte[] activationStep25 = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x12, 0x19, 0x29, 0x03 };
	public static final byte[] activationStep26 = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x12, 0x1A, 0x2A, 0x03 };
	public static final byte[] activationStep27 = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x12, 0x1B, 0x2B, 0x03 };
	public static final byte[] activationStep28 = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x12, 0x1C, 0x2C, 0x03 };
	public static final byte[] activationStep29 = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x12, 0x1D, 0x2D, 0x03 };
	public static final byte[] activationStep30 = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x12, 0x1E, 0x2E, 0x03 };
	public static final byte[] activationStep31 = { 0x02, 0x06, 0x00, 0x10, 0x00, 0x36, 0x12, 0x1F, 0x2F, 0x03 };

	/*-----------	STMA replies	---------*/
	public static final int stmaProtocolId = 0x10;
	public static final int stmaRsp = 1;
	public static final int stmaRspMinLength = 5;
	public static final int GET_TRACE_INFO_RSP_LENGTH = 25;

	/*-----------	OT trace frames	---------*/
	public static final byte protocolVersion = 0x12;
	/**
	 * The type mask keeps the top three bits of a byte and the subtype mask the low five: 0x62
	 * splits into 0x60 and 0x02. protocolVersion 0x12 is the byte the tests put right after the
	 * two length bytes of each OT frame.
	 */
	public static final int MSK_OT_TYPE = 0xE0;
	public static final int MSK_OT_SUBTYPE = 0x1F;

	/**
	 * Each bit selects one trace type in the STMA_SET_TRACE_FILTER parameter. OR-ing all five
	 * gives 0x1F, and AT with RR gives 0x12.
	 */
	public static final int MSK_FILTER_L1R = 0x01;
	public static final int MSK_FILTER_RR = 0x02;
	public static final int MSK_FILTER_MM = 0x04;
	public static final int MSK_FILTER_LAYER_MSG = 0x08;
	public static final int MSK_FILTER_AT = 0x10;

	public static final int serialBufferLength = 16384;
	public static final int byte_output_length = 1024;

	/*-----------	Mode names	---------*/
	public static final String modeNameLiveTracing = "Live Tracing";
	/**
	 * These names are also the texts of the mode radio buttons, which the tests find and click by
	 * text.
	 */
	public static final String modeNameDumpFromMRM = "Dump";
	public static final String modeNamePerformRecord = "Perform Record";

	/*-----------	Errors returned in the STATUS byte of a reply	---------*/
	public static final String BadFrameStringError = "The MRM rejected the frame (bad frame).";
	/**
	 * Each text goes with one STATUS value of a reply. MemoryEmptyStringError is the dialog that a
	 * dump of an empty record memory brings up.
	 */
	public static final String InactiveFeatureStringError = "The trace feature of the MRM is not activated.";
	public static final String BadStateStringError = "The MRM is in a bad state, the application will be closed.\nPlease restart the MRM.";
	public static final String SameModeStringError = "The MRM is already in this mode.";
	public static final String MemoryFullStringError = "The MRM record memory is full.";
	public static final String MemoryEmptyStringError = "The MRM record memory is empty.";
	public static final String MemoryWriteStringError = "The MRM could not write its record memory.";
	public static final String ConfigWriteStringError = "The MRM could not write its configuration.";

	/*-----------	AT table columns	---------*/
	public static final String columnNameAT0 = "Time";
	public static final String columnNameAT1 = "Dir";
	public static final String columnNameAT2 = "AT Message";

	/*-----------	Layer message table columns	---------*/
	public static final String columnNameL3time = "Timestamp";
	public static final String columnNameL3Dir = "Direction";
	public static final String columnNameL3Pr = "Short PD";
	public static final String columnNameL3Stack = "Stack";
	public static final String columnNameL3Header = "Message";
	public static final String columnNameL3msg = "Data";
	/**
	 * This value ends with a space, so it is a different string from columnNameBcch used in the
	 * cell table.
	 */
	public static final String columnNameL3Bcch = "BCCH ";

	/*-----------	Cell information table columns	---------*/
	public static final String columnNameCP = "Cell";
	public static final String columnNameCI = "Cell ID";
	public static final String columnNameBcch = "BCCH";
	public static final String columnNameBsic = "BSIC";
	public static final String columnNameRxlev = "RXLEV";
	public static final String columnNameRxlevsub = "RXLEV SUB";
	public static final String columnNameRxlevFull = "RXLEV FULL";
	public static final String columnNameRxlevBcch = "RXLEV BCCH";
	public static final String columnNameRxqualSub = "RXQUAL SUB";
	public static final String columnNameRxqualFull = "RXQUAL FULL";
	public static final String columnNameC1 = "C1";
	public static final String columnNameC2 = "C2";
	public static final String columnNameTCH = "TCH";
	public static final String columnNameRlc = "RLC";
	public static final String columnNameRlt = "RLT";
	public static final String columnNameTA = "TA";
	public static final String columnNamePL = "PL";
	public static final String columnNameDSC = "DSC";
	public static final String columnNameDSCMax = "DSC MAX";
	public static final String columnNameTS = "TS";
	public static final String columnNameLD = "LAC Diff";
	public static final String columnNameCB = "Barred";
	public static final String columnNameBI = "Band";
}
