/*
 * Builds and runs the main Swing window of a trace tool that talks to an MRM device over USB
 * serial ports or over TCP sockets, in one of three modes held in traceMode: "Live", "Record" or
 * "Dump". Nearly all state is static, so listeners, helper classes and background threads reach
 * the window through MainWindow's static methods rather than through an instance. main builds the
 * frame on the event thread, and initialize reads the saved profile, checks the ports and restores
 * the saved mode through switchMode. clickStart and sendStop then move the controls between the
 * ready, disabled and running states set by SetStateReady, setStateDisabled and setStateRunning.
 * Incoming data land in three table models, a styled log document and two JFreeChart datasets: a
 * live time series and a set of record XY series.
 */
package com.quavevel.scot.ui;

import static com.quavevel.scot.functions.BasicFunctions.DebugInfo;
import static com.quavevel.scot.functions.BasicFunctions.DebugInfo_force;
import static com.quavevel.scot.functions.BasicFunctions.SimpleDebugPrint;

import com.quavevel.scot.fonts.CustomFont;
import com.quavevel.scot.functions.BasicFunctions;
import com.quavevel.scot.functions.CrashCheck;
import com.quavevel.scot.functions.DownloadSimulation;
import com.quavevel.scot.functions.ExcelHandler;
import com.quavevel.scot.functions.ProfileHandler;
import com.quavevel.scot.functions.ProgressBar;
import com.quavevel.scot.functions.SerialPortHandler;
import com.quavevel.scot.functions.SocketsHandler;
import com.quavevel.scot.icons.CustomIcons;
import com.quavevel.scot.library.CustomColors;
import com.quavevel.scot.library.Library;
import com.quavevel.scot.library.RawFileFilter;

import gnu.io.CommPortIdentifier;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardXYItemLabelGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;
import org.jfree.util.ShapeUtilities;

/**
 * One window per process; its panels live mostly in static fields, so static methods called from
 * other classes must not run before initialize has built them, or they meet null components.
 */
public class MainWindow {

	/**
	 * The instance created in main; it owns only the non-static panels and the JTables built by
	 * initialize, while the models behind those tables are static.
	 */
	public static MainWindow window;
	public static DecodeRawFile windowDecodeRawFile;
	public static Settings windowSettings;
	public static Debug windowDebug;
	/**
	 * Handlers are created when the class loads and are shared by every static method;
	 * serialPortHandler is also the monitor that getInfos waits on for a USB reply.
	 */
	public static SerialPortHandler serialPortHandler = new SerialPortHandler();
	public static SocketsHandler socketsHandler = new SocketsHandler();
	public static ExcelHandler excelHandler = new ExcelHandler();
	/**
	 * Created in initialize and null before it, so dialogs parented on it and the close handling
	 * depend on initialize having run.
	 */
	public static JFrame frame;


	/********************************************	START OF VARIABLES	********************************************/	
	private JPanel panelToolbar;
	private JToolBar toolBar;
	private static JToolBar statusBar;
	private JToolBar modeSwitchContainer;
	private JToolBar progressBarContainer;
	private static JMenuItem mntmClean;										//Menu View
																		
	private static JMenuItem mntmMode_LiveTracing;								//Menu Options
	private static JMenuItem mntmMode_GetRecord;
	private static JMenuItem mntmMode_PerformRecord;
	
	private static JRadioButton rdbtnLiveTracing;
	private static JRadioButton rdbtnGetRecord;
	private static JRadioButton rdbtnPerformRecord;
	private static JCheckBox checkLongLive;
	private static JCheckBox checkLock;
	
	private static JButton btnClock;
	private static JButton btnMarker;
	private static JButton btnDeleteFile; 
	
	/**
	 * Public so code outside this class can drive it; whether it is visible, enabled or
	 * indeterminate is reset by switchMode, setStateRunning, SetStateReady and ShowNewFileSize
	 * according to the current mode.
	 */
	public static JProgressBar progressBar;
	private static JPanel panelChartCard;

	private JLabel lblL3TitleText;												//Title Bar L3 Trace
	private static JLabel lblL3TitleButton;										//Title Bar L3 Trace Button
	private JScrollPane scrollPaneL3;
	public JTable tableL3;

	private JPanel panelCellInfomationTitle;									//Cell Information Bar Title
	private JLabel lblCellInfomationTitleText;									//Title Bar Cell Information Text
	private static JLabel lblCellInfomationTitleButton;   						//Title Bar Cell Information Button

	private static JLabel lblChartTitleButton;									//Title Bar Graph Chart Button
	private JPanel panelATTitle;												//Title Bar AT Trace
	private JPanel panelChartTitle;												//Title Bar Graph Chart

	private static JLabel lblChartTitleText;									//Title Bar Graph Chart Text
	private JLabel lblATTitleText;												//Title Bar AT Trace Text
	private static JLabel lblLogTitleButton;      								//Title Bar Log Button
	private JLabel lblLogTitleText;												//Title Bar Log Text
	private JPanel panelLogTitle;												//Title Bar Log
	public static DefaultCategoryDataset datasetRecord;							//Variables for dataset during dump or record mode

	/**
	 * Built at class load; its current width and height serve as the far-end positions when a
	 * title-bar button maximizes a pane, and restoreUI derives default divider positions from
	 * them.
	 */
	private static JDesktopPane desktopPane = new JDesktopPane();				//Panel where components are allocated in MainWindow
	/**
	 * log_doc is taken from this pane's styled document the first time update_Log_Screen runs
	 * after log_style_bool is cleared.
	 */
	public static JTextPane textPaneLog;										//Panel to display log in the bottom of MainWindow panel
	private JPanel panelLogDisplay;												//Panel ContentPanel of panelLog
	private static JPanel panelChart;

	private static JMenuItem mntmSettings;							//Menu Options
	private static JMenuItem mntmFilter;
	private static JMenuItem mntmBootConfig;
	private static JMenuItem mntmRestore;
	private static JMenuItem mntmDecodeRawFile;			//Menu item File -> Decode Raw File

	private static JButton btnRestore;							// Tool bar
	private static JButton btnClean;
	private static JButton btnSetting;
	private static JButton btnStart;
	private static JButton btnStop;
	/**
	 * Both chart panels sit in panelChartCard under the card names "live" and "record"; switchUI
	 * picks which one is shown for the current mode.
	 */
	static ChartPanel chartpanelLive;
	static ChartPanel chartpanelRecord;
	/**
	 * Compared with equals throughout, so it must be set before any handler fires; initialize
	 * reads it from the profile and falls back to "Live" when that read throws.
	 */
	public static String traceMode;														//'Live' or 'Record' or 'Dump'

	/**
	 * Set while a start is being prepared or before settings are valid; switchMode refuses every
	 * mode change while it is true and disables all mode controls instead.
	 */
	static boolean stateDisabled;														
	static boolean stateRunning;
	static TimeSeriesCollection datasetLivechart;
	static XYSeriesCollection datasetRecordchart;
	/**
	 * Filled by joinSeries while a record is parsed; series reach the chart only when
	 * updateRecordChart copies them into datasetRecordchart.
	 */
	static ArrayList<XYSeries> seriesList; 				//series constructed while parsing
	/**
	 * Each value is the position of the named series in seriesList, so the two structures must be
	 * replaced together, as initialRecordChart does.
	 */
	static Hashtable<String, Integer> seriesHashTable ; 	//maps the series names (such as CI-xx) to their index in seriesList
	private static String device;														//MRM or TiGR
	private static String link;															//USB or TCP ( Ethernet )							
	private static String tracePortname;												//COMX
	private static String modemPortname;												//COMX
	private static String outputPath;													//output directory
	/**
	 * Cleared by checkPorts just before the trace port is probed; setData_available_on_trace_port
	 * is the only other writer shown.
	 */
	private static boolean data_available_on_trace_port;
	private static boolean isActivated;													//connected tigr
	private static boolean debugMode;													//debug or not debug
	private static boolean isSettings;
	private static int checkPort;
	/**
	 * The marker lists below are created by initialRecordChart and stay null until then, which is
	 * why clean_graph checks each for null before removing its markers from the plot.
	 */
	public static float dedicateMarkerStart;
	public static float dedicateMarkerStop;
	public static ArrayList<Marker> dedicatedMarker;
	public static float listenerMarkerStart;
	public static float listenerMarkerStop;
	public static ArrayList<Marker> listenerMarker;
	public static ArrayList<Marker> infoMarker;
	/**
	 * Wall-clock start of the current operation in milliseconds, set when a start is acknowledged;
	 * sendStop subtracts it to report the total operation time.
	 */
	private static long timeMeasure;
	private static int downloadIndicator;
	/**
	 * Null data with column headers gives DefaultTableModel zero rows, so each model starts empty
	 * apart from rows added later.
	 */
	static Object tableDataAT[][] = null;
	static Object tableDataL3[][]=null;
	static Object tableDataCellInformation[][]=null;
	
	static CardLayout cardLayout;
	/**
	 * Progress counters read through getU and getUmax: u is the current amount and umax the
	 * target; umax also sets the batching threshold for Dump-mode log text in update_Log_Screen.
	 */
	static long u;
	static long umax;
	static JSplitPane splitPaneRight;
	public static JSplitPane splitPaneLeft;
	static JSplitPane splitPaneMain;
	public static JSplitPane splitPaneATL3;
	/**
	 * Divider positions saved by whichever title-bar button last maximized a pane; all four
	 * buttons share them, so restoring any pane returns the whole layout to the last saved state.
	 */
	static int divider_vertical;
	static int divider_right;
	static int divider_left;
	static int divider_atl3;
	private static JLabel lblFileSize;
	/**
	 * Size in bytes of the device trace file as last reported by getInfos; ShowNewFileSize shows
	 * it divided by 1024 and switchMode turns it into a percentage of 9437184 bytes.
	 */
	public static long fileSize;

	/**
	 * Mirrors the "Long" check box; setStateRunning shows an indeterminate progress bar for Live
	 * only when it is true.
	 */
	public static boolean longLiveTracing = false;
	/**
	 * Mirrors the "Lock" check box; while true, update_Log_Screen stops moving the caret, so the
	 * Live log no longer scrolls to each new line.
	 */
	public static boolean lockLive = false;
	/**
	 * Column order of the three tables; update_Cell_Information writes exactly 23 values, one per
	 * entry of headersCellInformation.
	 */
	static String headersAT[] = { Library.columnNameAT0, Library.columnNameAT1, Library.columnNameAT2 };
	static String headersL3[] = { Library.columnNameL3time, Library.columnNameL3Dir, Library.columnNameL3Pr,
			Library.columnNameL3Stack, Library.columnNameL3Header, Library.columnNameL3msg, Library.columnNameL3Bcch };
	static String headersCellInformation[] = { Library.columnNameCP, Library.columnNameCI, Library.columnNameBcch,
			Library.columnNameBsic, Library.columnNameRxlev, Library.columnNameRxlevsub, Library.columnNameRxlevFull,
			Library.columnNameRxlevBcch, Library.columnNameRxqualSub, Library.columnNameRxqualFull, Library.columnNameC1,
			Library.columnNameC2, Library.columnNameTCH, Library.columnNameRlc, Library.columnNameRlt, Library.columnNameTA,
			Library.columnNamePL, Library.columnNameDSC, Library.columnNameDSCMax, Library.columnNameTS, Library.columnNameLD,
			Library.columnNameCB, Library.columnNameBI };
	public JTable tableAT;
	public JTable tableCellInformation;
	/**
	 * The single live series; its items are Millisecond periods, so a maximum item age of 60000
	 * keeps the last 60 seconds of readings.
	 */
	private static TimeSeries seriesLiveServingCell;

	/**
	 * Created first in initialize because update_Log_Screen and getColor both call it, so neither
	 * may run before initialize.
	 */
	private static CustomColors cclCustomColors;
	/**
	 * False means the next update_Log_Screen call rebuilds the text attributes and re-reads
	 * log_doc; the Start button clears it before each run.
	 */
	private static boolean log_style_bool = false;;

	/**
	 * When false while decoding in Dump mode with dumpMode 1, update_Log_Screen batches text in
	 * string_text instead of inserting each call.
	 */
	private static boolean log_small_file = false;

	/**
	 * 0 inserts each text at once; 1, set by update_Log_Screen_first, holds the next text back; 2
	 * then makes the following call prepend the held text before inserting both.
	 */
	private static int log_first_msg = 0;
	
	/**
	 * One attribute set shared by every insertion and changed in place on each non-batched call,
	 * so the last caller's colour, background, weight and alignment apply to the text inserted
	 * next.
	 */
	private static SimpleAttributeSet log_attribute_set =new SimpleAttributeSet();
	private static Document log_doc;
	/**
	 * Pending text not yet in log_doc: the held first message or the Dump-mode batch; flush_log
	 * and update_Log_Screen empty it after inserting.
	 */
	private static String string_text="";

	/**
	 * Parsed from the profile in checkSettings, falling back to 0 when the value is missing or not
	 * a number; at 9, switching to Dump mode also prints heap figures.
	 */
	public static int debug_level=0;
	private static JMenuItem mntmExit;
	
	private static byte [] sim_tmpStack = {};
	
	private static JMenuItem mntmAbout;
	/**
	 * The device's current trace mode as read from byte 9 of the GET_TRACE_INFO reply; any nonzero
	 * value blocks switchMode, prompts a stop at startup, and a value of 2 prompts before stopping
	 * on exit.
	 */
	public static int MRMTraceMode = 0;
	/**
	 * Both flags are reset to false before each Record or Dump start and before an erase.
	 */
	public static boolean FilterCreated = false;
	public static boolean BootConfigCreated = false;
	/**
	 * Set true just before a USB GET_TRACE_INFO request; getInfos(true) then waits on
	 * serialPortHandler until some other code sets it back to false.
	 */
	public static boolean WaitForMRMResponse = false;
	/**
	 * True when no progress run is active; startProgressBar clears it before starting a
	 * ProgressBar thread, while stopProgressBar and SetStateReady set it again.
	 */
	public static boolean progress_bar_stop = true;
	/**
	 * 0 for a download from the device, set by switchMode and clickStart; 1 for decoding a local
	 * file, set by simulationRecord, which also selects batched logging.
	 */
	public static int dumpMode;
	/**
	 * A value of 1 makes setStateRunning disable both Stop and Marker and makes treatStartResponse
	 * use a progress target of 90 instead of the full record size.
	 */
	public static int recordMode;// 0 = Record, 1 = Reset
	private JMenuItem mntmDebug;
	private JButton btnDebugs;
	/**
	 * The title-bar labels test their icon with equals against iconMaximize to choose between
	 * maximizing and restoring, so they must be given these same instances.
	 */
	static ImageIcon iconMaximize = CustomIcons.getImageIcon( "Maximize" );
	static ImageIcon iconMinimize = CustomIcons.getImageIcon( "Minimize" );

	/**
	 * Bounds of the record chart's time axis, applied by updateRecordChart only when start does
	 * not exceed stop.
	 */
	public static float startTimeRecord;
	public static float stopTimeRecord;
	private JPanel panelL3;
	private JPanel panelL3Title;
	
	/**
	 * A 10 MB (10 × 1024 × 1024 bytes) buffer allocated outside the Java heap; clickStart clears
	 * it at every Live start so its position returns to 0.
	 */
	public static ByteBuffer byteBuf = ByteBuffer.allocateDirect(10*1024*1024);
	/**
	 * Incremented on every update_Log_Screen call.
	 */
	public static int compteur_test = 0;
	public static long old_time = 0;
	public static long last_time = 0;
	/**
	 * Raw trace output for TCP Live and Dump runs, opened in append mode by clickStart and closed
	 * by sendStop or closeFiles.
	 */
	public static FileOutputStream fo;
	private static String logTextColor = "Black";
	private static Color logBackGround = Color.WHITE;
	private static boolean logBold = false;
	private static int logAlignment = 0;
	
/********************************************	END OF VARIABLES	********************************************/
	
	static DefaultTableModel modelAT = new DefaultTableModel(tableDataAT, headersAT) {

		// Every cell of the AT table model reports itself editable; the L3 and cell-information
		// models below do the same.
		public boolean isCellEditable(int row, int column) {
			return true;
		}
	};
	static DefaultTableModel modelL3 = new DefaultTableModel(tableDataL3, headersL3) {

		public boolean isCellEditable(int row, int column) {
			return true;
		}
	};
	static DefaultTableModel modelcell = new DefaultTableModel(tableDataCellInformation, headersCellInformation) {

		public boolean isCellEditable(int row, int column) {
			return true;
		}
	};
	
	/********************************************	START OF CONSTRUCTOR	********************************************/	
	public MainWindow() {
		// Pre-fills 16 blank rows of 23 cells so update_Cell_Information can set values on rows 0
		// to 15 without adding rows first.
		for (int j = 0; j < 16; j++) {
			modelcell.addRow(new Object[] { " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ",
					" ", " ", " ", " ", " ", " ", " " });
		}
	}
	/********************************************	END OF CONSTRUCTOR	********************************************/	
	

	/********************************************	START OF MAIN	********************************************/	
	public static void main(String[] args) {
		// All window building runs on the Swing event thread through invokeLater, as Swing
		// requires for component creation.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					
					/*-----------	CUSTOM UI PART	---------*/
					UIManager.setLookAndFeel(Library.lookandfeel);						
					// The keys set here are Nimbus palette keys; they take effect only if the look
					// and feel installed just before reads them.
					UIManager.put("control", new Color(220, 220, 220));
		            UIManager.put("nimbusDisabledText", new Color(145, 145, 145));
		            UIManager.put("nimbusFocus", new Color(220, 220, 220));
		            UIManager.put("nimbusSelectedText", new Color(255, 255, 255));
		            UIManager.put("nimbusSelectionBackground", new Color(115, 164, 209));
		            UIManager.put("text", new Color(2, 2, 2));
		            UIManager.put("ToolTip.background", new Color(255, 255, 255));
		            UIManager.put("ToolTip.foreground", new Color(255, 255, 0));
		            UIManager.put("ToolTip.font", CustomFont.getFont("regular", 14, Font.PLAIN));
		            UIManager.put("nimbusBlueGrey", Color.LIGHT_GRAY);
		            UIManager.put("nimbusOrange", new CustomColors().getColor("Blue"));
		            UIManager.put("nimbusBase", new Color(100,100,100));
		            /*  END OF CUSTOM UI PART   */
		            
					window = new MainWindow(); 
					// The constructor fills the cell-information rows and initialize creates the
					// frame, so frame exists only after this call returns.
					window.initialize();
					/*-- Make the MWindow-layout Visible	-*/					
					frame.setVisible(true); 
					
		        } 
		        
				catch (Exception e) {
					// Any exception during setup, including one thrown by the look-and-feel
					// change, ends here as a debug message, and the frame is then never shown.
					DebugInfo ( e.getMessage() + "\n" );
				}
			}
		});
	}

/********************************************	END OF MAIN	********************************************/	
	
	/********************************************	START OF CLOSE APPLICATION CALL	********************************************/	

	private void closeApplication() {
		
		// A recording is treated as running when the device reports mode 2 or a local Record run
		// is active; the user may then keep it going on the device, and the serial ports are
		// closed either way.
		if (getMRMTraceMode() == 2 || (getTraceMode().equals("Record") && isStateRunning())) {
			int n = JOptionPane.showConfirmDialog(frame,"Do you want to stop recording?", "WARNING",
					JOptionPane.YES_NO_OPTION);
			if (n == JOptionPane.YES_OPTION)
				MainWindow.sendStop();
			serialPortHandler.closePorts();
		} else { 													
			// In every other case a stop is sent without asking.
			MainWindow.sendStop();
			serialPortHandler.closePorts();
		}

		// Over TCP both sockets are closed after the stop, after the serial ports have already
		// been closed.
		if (MainWindow.getLink().equals("TCP")) {
			socketsHandler.closeSTMA();
			socketsHandler.closeTraces();
		}
	}
	
/********************************************	END OF CLOSE APPLICATION CALL	********************************************/
	
	

	/********************************************	START OF Stop()	********************************************/
	
	/**
	 * Stop method to "close out" what we have started, allowing as well the correct opening of future ones
	 */
	public static void sendStop() {
				
		// Only the MRM device has stop handling here; over USB the serial handler does the whole
		// stop, while the TCP path below also closes the trace socket, logs the operation time and
		// returns the UI to ready.
		if(getDevice().equals("MRM"))
		{
			if( getLink().equals( "USB" ) )
				serialPortHandler.mrmUSBSendStop();
			else if( getLink().equals( "TCP" ) )
			{
				// A return code of -3 is retried once after a 500 ms pause; any other code is used
				// as it stands.
				int retCode = socketsHandler.sendCommand( Library.LIVE_TRACING_STOP, true, true );
				if( retCode == -3 )
				{
					// retry once
					try { Thread.sleep(500); } catch (InterruptedException e) { DebugInfo( e.getMessage() + "\n" );}
					retCode = socketsHandler.sendCommand( Library.LIVE_TRACING_STOP, true, true );
				}
				
				// On any nonzero code after the retry the method returns at once, so the trace
				// socket, the output stream and the running UI state are left as they were.
				if( retCode != 0 )
					return;
				
				// The one-second pause comes after the stop is acknowledged and before the trace
				// socket is closed.
				try { Thread.sleep(1000); } catch (InterruptedException e) { DebugInfo( e.getMessage() + "\n" );}
				socketsHandler.closeTraces();
				DebugInfo("Trace stopped" + "\n");			
				// Elapsed time in milliseconds; with timeDure = 12345 the "%2d,%03d" format gives
				// "12,345", so the line reads "Total operation Time: 12,345seconds".
				long timeDure = System.currentTimeMillis() - getTimeMeasure();
				// Each line is padded to 160 characters with "%1$-160s" and shown centred in bold
				// green, the same layout treatStartResponse uses for the start banner.
				update_Log_Screen ( "\n" +
										String.format( "%1$-160s", "End of Operation" )
										+ "\n" +
										String.format( "%1$-160s", BasicFunctions.getPCTime("EE dd MMM yyyy HH:mm:ss") + " (PC time)" )
										+ "\n" +
										String.format( "%1$-160s", "Total operation Time: " + 
												String.format("%2d,%03d", timeDure/1000, timeDure%1000 ) + "seconds")
										+ "\n\n",
										"Green",
										Color.WHITE,
										true,
										StyleConstants.ALIGN_CENTER );
				
				// While decoding a local file in Dump mode, log text sits in string_text, so it is
				// flushed here or the end of the output would never reach the log pane.
				boolean special_condition = getTraceMode().equals("Dump") && 1 == getDumpMode() && ! log_small_file ;	 
				if( special_condition )
					flush_log();
	    			
				// Disable the progress bar before SetStateReady, which re-enables the other
				// controls and reapplies the current mode through switchMode.
				progressBar.setEnabled(false);
				SetStateReady();	
				// Closing fo and, for Live, stopping the workbook share one try, so an exception
				// from fo.close, including fo being null, skips ExcelHandler.stop.
				try{
					fo.close();
					if(getTraceMode().equals("Live")){
					ExcelHandler.stop();
					}
					}catch(Exception e){
						DebugInfo( "file close error" + e.getMessage() + "\n");	
					}
				
			}
		}
		else if(getDevice().equals("TiGR"))
		{
		}
	}
	
/********************************************	END OF Stop()	********************************************/	
	
	
	
	/********************************************	START OF INITIALIZE	********************************************/
	public void initialize() throws PropertyVetoException {
		// Created before anything else because update_Log_Screen and getColor depend on it.
		cclCustomColors = new CustomColors();
		frame = new JFrame();
		
		frame.setIconImage(Toolkit.getDefaultToolkit().getImage("Screen")); // Set the Icon of the Frame
		
		frame.setTitle(Library.toolTitle); // Set the title of the Frame
		frame.setFont(CustomFont.getFont("regular", 14, Font.PLAIN)); // Set the font of the Menu

		// This is to center ourframe. This is better than just using Null in
		// the setLocation at the end
		Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize(); // get the screen width and height (e.g. 1024*768)
		// The frame is then centred at 800 × 749; on a 1920 × 1080 screen x = (1920 − 800) / 2 =
		// 560 and y = (1080 − 749) / 2 = 165.
		frame.setMinimumSize(new Dimension(670, 400)); 
		/*-------------		Initial Positioning of the Frame		--------------*/
		frame.setBounds((screensize.width - 800) / 2, (screensize.height - 749) / 2, 800, 749); 																								
		
		
		// The default close is disabled so the windowClosing handler can send the stop and close
		// the ports before System.exit ends the process.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);												// to handle application exit
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent arg0) {		//That ensure us to always release the object at first to exit the application
				// The Exit menu item below follows the same two steps, in the same order.
				closeApplication();
				System.exit(0);
			}
		});

		frame.getContentPane().setLayout(new BorderLayout(0, 0)); 									
		
		JMenuBar menuBar = new JMenuBar();														/*-------------		MENU BAR DECLARATION AND SETTINGS		--------------*/
		menuBar.setForeground(Color.LIGHT_GRAY);
		menuBar.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));								
		frame.setJMenuBar(menuBar);
		
		/*-------------		File Menu Configuration and instancing of the last element		--------------*/
		JMenu mnFile = new JMenu("File");
		mnFile.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		menuBar.add(mnFile);
		
		mntmDecodeRawFile = new JMenuItem("Decode Raw File");
		mntmDecodeRawFile.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		mnFile.add(mntmDecodeRawFile);
				
		// Decode Raw File hands over to sim_clickStart, which picks a local .bin or .raw file and
		// replays it through simulationRecord.
		mntmDecodeRawFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {							//Opens the JFileChooser for raw files to be decoded
				sim_clickStart();
			}
		});
		
		JSeparator separator = new JSeparator();
		mnFile.add(separator);

		mntmExit = new JMenuItem("Exit");
		mntmExit.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		mntmExit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				closeApplication();
				System.exit(0);
			}
		});
				
		mnFile.add(mntmExit);



		/*-------------		View Menu Configuration		--------------*/
		JMenu mnView = new JMenu("View");
		mnView.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		menuBar.add(mnView);

		mntmRestore = new JMenuItem("Restore");
		mntmRestore.setIcon(CustomIcons.getImageIcon( "Restore" ));
		mntmRestore.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				restoreUI();
			}
		});
		mntmRestore.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		
		mnView.add(mntmRestore);

		mntmClean = new JMenuItem("Clean");
		mntmClean.setIcon(CustomIcons.getImageIcon( "Clean" ));
		mntmClean.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		mntmClean.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				clean();
			}
		});
		mnView.add(mntmClean);

		/*-------------		Option Menu Configuration		--------------*/
		JMenu mnOptions = new JMenu("Options");
		mnOptions.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		menuBar.add(mnOptions);

		mntmMode_LiveTracing = new JMenuItem(Library.modeNameLiveTracing);					
		mntmMode_LiveTracing.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// switchMode numbers the modes 0 for Live, 1 for Dump from the device and 2 for
				// Record; the radio buttons below use the same numbers.
				switchMode(0);
			}
		});
		mntmMode_LiveTracing.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		mnOptions.add(mntmMode_LiveTracing);

		mntmMode_GetRecord = new JMenuItem(Library.modeNameDumpFromMRM);
		mntmMode_GetRecord.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				switchMode(1);
			}
		});
		mntmMode_GetRecord.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		mnOptions.add(mntmMode_GetRecord);

		mntmMode_PerformRecord = new JMenuItem(Library.modeNamePerformRecord);
		mntmMode_PerformRecord.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				switchMode(2);
			}
		});

		mntmMode_PerformRecord.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		mnOptions.add(mntmMode_PerformRecord);

		JSeparator separatorOptions = new JSeparator();
		mnOptions.add(separatorOptions);

		mntmSettings = new JMenuItem("Settings");
		mntmSettings.setIcon(CustomIcons.getImageIcon( "Config" ));
		mntmSettings.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		mntmSettings.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The menu item only opens Settings, while the toolbar Settings button also
				// disables the main frame.
				new Settings();
			}
		});
		mnOptions.add(mntmSettings);

		mntmFilter = new JMenuItem("Filter");
		mntmFilter.setIcon(CustomIcons.getImageIcon( "Config" ));
		mntmFilter.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		mntmFilter.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				new Filter();
			}
		});
		mnOptions.add(mntmFilter);

		mntmBootConfig = new JMenuItem("Boot Config");
		mntmBootConfig.setIcon(CustomIcons.getImageIcon( "Config" ));
		mntmBootConfig.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		mntmBootConfig.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				new BootConfig();
			}
		});
		mnOptions.add(mntmBootConfig);

		/*-------------		About Menu Configuration		--------------*/
		JMenu mnAbout = new JMenu("About");
		mnAbout.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		menuBar.add(mnAbout);
		mntmAbout = new JMenuItem("Version");
		mntmAbout.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		mntmAbout.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				JOptionPane.showMessageDialog(null,
						Library.toolTitle + "\n" + Library.lastupdate, "About",
						JOptionPane.INFORMATION_MESSAGE);
			}
		});
		mnAbout.add(mntmAbout);
				
		mntmDebug = new JMenuItem("Debug");
		mntmDebug.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				// windowDebug is created near the end of initialize, which runs before the frame
				// is shown, so it exists by the time this listener can fire.
				windowDebug.show();
			}
		});
		
		mntmDebug.setIcon(CustomIcons.getImageIcon("Debug"));
		mnAbout.add(mntmDebug);

		/***************************************************************************************************************************
		 * 																							*
		 * 									TOOLBAR DECLARATION AND SETTINGS														*
		 * 																				*
		 ****************************************************************************************************************************/
		panelToolbar = new JPanel();
		// Two stacked rows: the command toolbar on top and the status bar, holding mode selection
		// and progress, below.
		panelToolbar.setLayout(new GridLayout(2, 1));
		frame.getContentPane().add(panelToolbar, BorderLayout.NORTH);

		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		
		btnRestore = new JButton("Restore");
		btnRestore.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent arg0) {
				btnRestore.setToolTipText("Restore the location of internal windows...");
			}
		});
		btnRestore.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				restoreUI();
			}
		});
		btnRestore.setIcon(CustomIcons.getImageIcon( "Restore" ));
		btnRestore.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		toolBar.add(btnRestore);

		btnClean = new JButton("Clean");
		btnClean.setIcon(CustomIcons.getImageIcon( "Clean" ));
		btnClean.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		btnClean.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				clean();
			}
		});
		toolBar.add(btnClean);

		btnStart = new JButton("Start");
		btnStart.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		btnStart.setIcon(CustomIcons.getImageIcon( "Start" ));
		btnStart.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent arg0) {
				if (btnStart.isEnabled()) {
					btnStart.setToolTipText("Start Trace in " + traceMode + " Mode...");
				} else {
					btnStart.setToolTipText("Start Trace is not allowed for the moment...");
				}
			}
		});
		// Clearing log_style_bool makes the first log line of the new run rebuild the attribute
		// set and fetch log_doc again.
		btnStart.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				log_style_bool = false;
				clickStart();
			}
		});
		toolBar.add(btnStart);

		btnStop = new JButton("Stop");
		btnStop.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		btnStop.setIcon(CustomIcons.getImageIcon( "Stop" ));
		btnStop.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent arg0) {
				btnStop.setToolTipText("Stop the current trace...");
			}
		});
		btnStop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				sendStop();
			}
		});
		btnStop.setEnabled(false);
		toolBar.add(btnStop);

		btnSetting = new JButton("Settings");
		btnSetting.setIcon(CustomIcons.getImageIcon( "Config" ));
		btnSetting.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		btnSetting.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent arg0) {
				btnSetting.setToolTipText("Configure the ports...");
			}
		});
		btnSetting.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				new Settings();
				frame.setEnabled(false);
			}
		});
		
		toolBar.add(btnSetting);

		btnDebugs = new JButton("Debug");
		btnDebugs.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		btnDebugs.setIcon(CustomIcons.getImageIcon( "Debug" ));
		btnDebugs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {		
				if (!windowDebug.frmDebug.isVisible()) {
					windowDebug.frmDebug.setBounds(frame.getLocation().x + 100, frame.getLocation().y + 100, 500, 500);
					windowDebug.show();
				} else {
					windowDebug.show();
				}
			}
		});
		
		toolBar.add(btnDebugs);

		btnClock = new JButton("Clock");
		btnClock.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		btnClock.setIcon(CustomIcons.getImageIcon( "Clock" ));
		btnClock.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseEntered(MouseEvent arg0) {

				if (btnClock.isEnabled()) {
					btnClock.setToolTipText("Configure MRM with PC horodate");
				} else {
					btnClock.setToolTipText("Horodate not available");
				}
			}
		});
		
		btnClock.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {

				// The clock frame is a copy of the STMA_SEND_HOST_HORODATE template with the PC
				// time packed into it and its checksum recomputed.
				byte[] clckFrame = new byte[Library.STMA_SEND_HOST_HORODATE.length];
				byte[] gmt = new byte[6];

				// Twelve digits in "yyMMddHHmmss" form, which toBcd turns into the six bytes of
				// gmt.
				String now = BasicFunctions.getPCTime("yyMMddHHmmss" );

				BasicFunctions.toBcd(now, gmt);

				// The template is copied whole, then the six time bytes overwrite offsets 7 to 12.
				System.arraycopy(Library.STMA_SEND_HOST_HORODATE, 0, clckFrame, 0, Library.STMA_SEND_HOST_HORODATE.length);
				System.arraycopy(gmt, 0, clckFrame, 7, 6);

				// The checksum goes into the byte before the last; the last byte keeps its value
				// from the template.
				clckFrame[clckFrame.length - 2] = (byte) BasicFunctions.stmaCheksum(clckFrame);

				sendStmaCommand(clckFrame);
			}
		});

		toolBar.add(btnClock);
		
		btnMarker = new JButton("Marker");
		btnMarker.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		btnMarker.setIcon(CustomIcons.getImageIcon( "Marker" ));
		btnMarker.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseEntered(MouseEvent arg0) {

				if (btnMarker.isEnabled()) {
					btnMarker.setToolTipText("Insert Marker in trace");
				} else {
					btnMarker.setToolTipText("Marker not available");
				}
			}
		});
		
		btnMarker.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				sendStmaCommand(Library.STMA_INSERT_MARKER);
			}
		});

		toolBar.add(btnMarker);
		
		btnDeleteFile = new JButton("Erase");
		btnDeleteFile.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		btnDeleteFile.setIcon(CustomIcons.getImageIcon( "Erase" ));
		btnDeleteFile.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseEntered(MouseEvent arg0) {

				if (btnDeleteFile.isEnabled()) {
					btnDeleteFile.setToolTipText("Delete MRM File");
				} else {
					btnDeleteFile.setToolTipText("Delete not available");
				}
			}
		});
		
		btnDeleteFile.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Erasing is run as a Record start with recordMode 1, whose progress target is 90
				// rather than a file size.
				int n = JOptionPane.showConfirmDialog(frame, "Do you really want to erase the MRM File?" , "WARNING", 
				JOptionPane.YES_NO_OPTION);
				if ( n == JOptionPane.YES_OPTION ) {
					MainWindow.setTraceMode("Record");
					setRecordMode(1);
					setU(0);
					setUmax(90); // We don't know the file size, but we know that the record can not change to soon
					FilterCreated = false;
					BootConfigCreated = false;
					progressBar.setEnabled(true);
					
					// Over USB the UI is marked running before the RECORD_RESET command is sent,
					// and the progress thread is started right after.
					if( getLink().equals( "USB") )
					{
						MainWindow.setStateRunning();
						serialPortHandler.sendStmaCommand( getModem_port_name(), Library.RECORD_RESET);
						startProgressBar();
					}
					else if( getLink().equals( "TCP") )
					{
						// Over TCP the reply goes through treatStartResponse, which on success
						// sets the same 0 to 90 range and starts progress; on failure
						// SetStateReady re-enables the controls.
						int retCode = socketsHandler.sendCommand( Library.RECORD_RESET, true, true );
						if( treatStartResponse( 0, retCode ) != 0 )
							SetStateReady();
					}
				}
			}
		});
		
		toolBar.add(btnDeleteFile);
		panelToolbar.add(toolBar);

		/*-------------		STATUS BAR CONFIGURATION		--------------*/
		statusBar = new JToolBar();
		statusBar.setLayout(new GridLayout(1,1));
		statusBar.setEnabled(true);
		statusBar.setBackground(UIManager.getColor("Button.background"));
		statusBar.setFloatable(false);
		statusBar.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		statusBar.setBorderPainted(false);
		


		/*-------------		FIRST DIVISION OF STATUS BAR CONTAINS RADIOBUTTONS FOR SELECTION OF POSSIBLE OPERATIONS		--------------*/
		modeSwitchContainer = new JToolBar();
		modeSwitchContainer.setFloatable(false);
		
		// Mirrors the check box into longLiveTracing, which setStateRunning reads when it chooses
		// how to show the progress bar for Live.
		class CheckStateListener implements ActionListener {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				JCheckBox cb = (JCheckBox) arg0.getSource();
				if (cb.isSelected()) { // check the current State
					longLiveTracing = true;
				} else {
					longLiveTracing = false;
				}
			}
		}
		checkLongLive = new JCheckBox("Long");
		checkLongLive.addActionListener(new CheckStateListener());
		modeSwitchContainer.add(checkLongLive);
		
		
		rdbtnLiveTracing = new JRadioButton(Library.modeNameLiveTracing);
		rdbtnLiveTracing.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				switchMode(0);
			}
		});
		rdbtnLiveTracing.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent arg0) {
				rdbtnLiveTracing.setToolTipText("Use Live Tracing mode to observe traces in Real Time");
			}
		});
		rdbtnLiveTracing.setFont(CustomFont.getFont( "regular", 14, Font.BOLD ));
		modeSwitchContainer.add(rdbtnLiveTracing);
		
		
		rdbtnGetRecord = new JRadioButton(Library.modeNameDumpFromMRM);
		rdbtnGetRecord.setFont(CustomFont.getFont( "regular", 14, Font.BOLD ));
		rdbtnGetRecord.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				switchMode(1);
			}
		});
		rdbtnGetRecord.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent arg0) {
				rdbtnGetRecord.setToolTipText("Use Dump mode to get and decode the trace file from MRM");
			}
		});
		modeSwitchContainer.add(rdbtnGetRecord);

		
		rdbtnPerformRecord = new JRadioButton(Library.modeNamePerformRecord);
		rdbtnPerformRecord.setFont(CustomFont.getFont( "regular", 14, Font.BOLD ));
		rdbtnPerformRecord.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				switchMode(2);
			}
		});
		
		rdbtnPerformRecord.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent arg0) {
				rdbtnPerformRecord.setToolTipText("Use Record Mode to start a recording session into the MRM Trace File");
			}
		});
		modeSwitchContainer.add(rdbtnPerformRecord);
		statusBar.add(modeSwitchContainer);

		/*-------------		SECOND DIVISION OF STATUS BAR CONTAINS PROGRESS BAR	AND LABEL FOR FILE SIZE 		--------------*/
		progressBarContainer = new JToolBar();
		progressBarContainer.setLayout(new FlowLayout(FlowLayout.RIGHT));
		progressBarContainer.setFloatable(false);
		progressBar = new JProgressBar();
		progressBar.setFont(CustomFont.getFont("seguisb", 10, Font.PLAIN));
		progressBar.setEnabled(false);
		progressBarContainer.add(progressBar);
		
		lblFileSize = new JLabel("File Size: - ---- (kB)");
		lblFileSize.setFont(CustomFont.getFont( "regular", 14, Font.BOLD ));
		progressBarContainer.add(lblFileSize);
		
		// Mirrors the Lock check box into lockLive, which stops the log from scrolling to the
		// newest line in Live mode.
		class CheckStateLockListener implements ActionListener {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				JCheckBox cb = (JCheckBox) arg0.getSource();
				if (cb.isSelected()) { // check the current State
					lockLive = true;
				} else {
					lockLive = false;
				}
			}
		}
		checkLock = new JCheckBox("Lock");
		checkLock.addActionListener(new CheckStateLockListener());
		progressBarContainer.add(checkLock);

		statusBar.add(progressBarContainer);
		panelToolbar.add(statusBar);

		/***************************************************************************************************************************
		 * 																							*
		 * 									MAIN WINDOW CONTENT PANEL DECLARATION AND SETTINGS														*
		 * 																				*
		 ****************************************************************************************************************************/
		desktopPane.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		desktopPane.setBackground(UIManager.getColor("Button.background"));
		frame.getContentPane().add(desktopPane, BorderLayout.CENTER);
		frame.getContentPane().add(desktopPane);
		desktopPane.setLayout(new BorderLayout(0, 0));
		
		JPanel panelAT = new JPanel();										//will contain the AT title and AT table
		panelChart = new JPanel();
		panelChart.setLayout(new BorderLayout(0, 0));
		panelChartTitle = new JPanel();										//Panel will contain chart title
		panelChartTitle.setLayout(new BorderLayout(0, 0));													

		lblChartTitleButton = new JLabel();									//Label for restore window button
		lblChartTitleButton.setIcon(iconMaximize);
		lblChartTitleButton.addMouseListener(new MouseAdapter() {			//Label's mouselistener
			@Override
			public void mouseClicked(MouseEvent e) {

				// Maximizing the chart saves all four dividers, moves the main divider to the
				// desktop width so the left side takes the whole width, and moves the left divider
				// to the full height so the chart covers the left column.
				if (lblChartTitleButton.getIcon().equals(iconMaximize)) {

					setDivider_left(splitPaneLeft.getDividerLocation());
					setDivider_right(splitPaneRight.getDividerLocation());
					setDivider_vertical(splitPaneMain.getDividerLocation());
					setDivider_atl3(splitPaneATL3.getDividerLocation());
					
					// Divider sizes of 0 hide the bars while maximized; relocateDividers sets them
					// back to 10 on restore.
					splitPaneMain.setDividerLocation(desktopPane.getWidth());
					splitPaneLeft.setDividerLocation(desktopPane.getHeight()); 		
					
					splitPaneMain.setDividerSize(0);
					splitPaneLeft.setDividerSize(0);
					
					lblChartTitleButton.setIcon(iconMinimize);
				}

				else {
					// Restore puts back the positions saved by the last maximize of any pane,
					// since all four buttons share the saved dividers.
					relocateDividers( getDivider_vertical(), getDivider_right(), getDivider_left(), getDivider_atl3() );
					lblChartTitleButton.setIcon(iconMaximize);
				}
			}
		});
		lblChartTitleButton.setOpaque(true);
		lblChartTitleButton.setForeground(Color.WHITE);
		lblChartTitleButton.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		lblChartTitleButton.setBackground(new CustomColors().getColor("Blue"));
		panelChartTitle.add(lblChartTitleButton, BorderLayout.EAST);

		lblChartTitleText = new JLabel("Rxlev Chart");
		lblChartTitleText.setForeground(Color.WHITE);
		lblChartTitleText.setBackground(new CustomColors().getColor("Blue"));
		lblChartTitleText.setOpaque(true);
		lblChartTitleText.setHorizontalAlignment(SwingConstants.CENTER);
		lblChartTitleText.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		panelChartTitle.add(lblChartTitleText, BorderLayout.CENTER);
		panelChart.add(panelChartTitle,BorderLayout.NORTH);


		
		//datasetLivechart will be a timeseries object collecting all Rxlev series of serving cell
		//seriesLiveServingCell will be a TimeSeries to be used in datasetLivechart to be updated with serving cell rxlev value
		//addPoint2ServingCell will updated the datasetLivechart with a new serving cell rxlev value.
		panelChartCard = new JPanel();
		// Cards let one slot swap between the live and record charts without rebuilding either
		// chart.
		cardLayout=new CardLayout(0,0);
		panelChartCard.setLayout(cardLayout);
		seriesLiveServingCell = new TimeSeries("Serving Cell", Millisecond.class);
		// With Millisecond periods an age of 60000 keeps one minute of data; older points are
		// dropped as new ones arrive.
		seriesLiveServingCell.setMaximumItemAge(60000);
		datasetLivechart = new TimeSeriesCollection(seriesLiveServingCell);
		JFreeChart chartLive = createChart_Live(datasetLivechart)	;
		chartpanelLive= new ChartPanel(chartLive);
		
		// "live" and "record" are the only card names added; switchUI shows them by these names.
		panelChartCard.add(chartpanelLive,"live");

		//Instancing the XYSeries collection for record mode. The series will be 
		//added later, while parsing the record file.
		seriesList = new ArrayList<XYSeries>();	
		// The hash table and list start empty here and are replaced together by initialRecordChart
		// before each record is parsed.
		seriesHashTable = new Hashtable<String,Integer>();
		datasetRecordchart = new XYSeriesCollection();		
		JFreeChart chartRecord = createChart_Record(datasetRecordchart);
		chartpanelRecord = new ChartPanel(chartRecord);		
		panelChartCard.add(chartpanelRecord,"record");
		panelChart.add(panelChartCard, BorderLayout.CENTER);



		
		panelL3 = new JPanel();
		panelL3.setLayout(new BorderLayout(0, 0));
		panelL3Title = new JPanel();
		panelL3Title.setLayout(new BorderLayout(0, 0));

		lblL3TitleText = new JLabel("Layer Message");
		lblL3TitleText.setOpaque(true);
		lblL3TitleText.setHorizontalAlignment(SwingConstants.CENTER);
		lblL3TitleText.setForeground(Color.WHITE);
		lblL3TitleText.setFont(null);
		lblL3TitleText.setBackground(new Color(51, 102, 204));
		panelL3Title.add(lblL3TitleText, BorderLayout.CENTER);

		lblL3TitleButton = new JLabel();
		lblL3TitleButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {

				// Maximizing the L3 pane moves the main divider to full width and the left divider
				// to 0, so the L3 and AT split takes the whole window and L3 still shares it with
				// the AT pane.
				if (lblL3TitleButton.getIcon().equals(iconMaximize)) {	

					setDivider_left(splitPaneLeft.getDividerLocation());
					setDivider_right(splitPaneRight.getDividerLocation());
					setDivider_vertical(splitPaneMain.getDividerLocation());
					setDivider_atl3(splitPaneATL3.getDividerLocation());
					
					splitPaneMain.setDividerLocation(desktopPane.getWidth());
					// At 0 the chart is squeezed out and splitPaneATL3 fills the left column.
					splitPaneLeft.setDividerLocation(0); 				//Set divider of splitPaneLeft to minimum
					
					splitPaneMain.setDividerSize(0);
					splitPaneLeft.setDividerSize(0);
					
					lblL3TitleButton.setIcon(iconMinimize);

				}

				else {
					relocateDividers( getDivider_vertical(), getDivider_right(), getDivider_left(), getDivider_atl3() ); 
					lblL3TitleButton.setIcon(iconMaximize);
				}
			}
		});
		lblL3TitleButton.setOpaque(true);
		lblL3TitleButton.setIcon(iconMaximize);
		lblL3TitleButton.setForeground(Color.WHITE);
		lblL3TitleButton.setFont(null);
		lblL3TitleButton.setBackground(new Color(51, 102, 204));
		panelL3Title.add(lblL3TitleButton, BorderLayout.EAST);
		
		panelL3.add(panelL3Title, BorderLayout.NORTH);

		scrollPaneL3 = new JScrollPane();

		tableL3 = new JTable(modelL3); 
		tableL3.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		tableL3.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);  				//OFF SO AS TO MAKE COLUMNS WITH FIXED LENGTH, NOT CHANGING AT REALTIME
		tableL3.getTableHeader().setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));

		tableL3.getColumn(Library.columnNameL3time).setMaxWidth(100);
		tableL3.getColumn(Library.columnNameL3Dir).setMaxWidth(100);
		tableL3.getColumn(Library.columnNameL3Pr).setMaxWidth(100);
		tableL3.getColumn(Library.columnNameL3Stack).setMaxWidth(100);
		tableL3.getColumn(Library.columnNameL3Header).setMinWidth(100);
		tableL3.getColumn(Library.columnNameL3msg).setMinWidth(100);
		tableL3.getColumn(Library.columnNameL3Bcch).setMaxWidth(100);

		scrollPaneL3.setViewportView(tableL3);

		panelL3.add(scrollPaneL3);
		panelAT.setLayout(new BorderLayout(0, 0));


		

		panelATTitle = new JPanel();
		panelATTitle.setLayout(new BorderLayout(0, 0));

		lblATTitleText = new JLabel("AT Trace");
		lblATTitleText.setBackground(new CustomColors().getColor("Blue"));
		lblATTitleText.setForeground(Color.WHITE);
		lblATTitleText.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		lblATTitleText.setHorizontalAlignment(SwingConstants.CENTER);
		lblATTitleText.setOpaque(true);
		panelATTitle.add(lblATTitleText, BorderLayout.CENTER);

		panelAT.add(panelATTitle, BorderLayout.NORTH);

		JScrollPane scrollPaneAT = new JScrollPane();
		scrollPaneAT.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

		tableAT = new JTable(modelAT);
		tableAT.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		tableAT.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
		tableAT.getTableHeader().setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));

		tableAT.getColumn(Library.columnNameAT0).setMaxWidth(100);
		tableAT.getColumn(Library.columnNameAT1).setMaxWidth(40);
		tableAT.getColumn(Library.columnNameAT2).setMinWidth(300);
		scrollPaneAT.setViewportView(tableAT);
		
		
		
		panelAT.add(scrollPaneAT);
		// Layout nesting: splitPaneMain splits left and right; the left side holds the chart above
		// the L3 and AT split, the right side holds cell information above the log.
		splitPaneATL3 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, panelL3, panelAT);
		splitPaneATL3.setDividerLocation(157);
		splitPaneATL3.setContinuousLayout(true);
		
		splitPaneLeft = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, panelChart, splitPaneATL3);
		splitPaneLeft.setDividerLocation(235);

		

		JPanel panelLog = new JPanel();
		panelLog.setLayout(new BorderLayout(0, 0));

		panelLogTitle = new JPanel();
		panelLogTitle.setLayout(new BorderLayout(0, 0));

		lblLogTitleText = new JLabel("Log");
		lblLogTitleText.setForeground(Color.WHITE);
		lblLogTitleText.setBackground(new CustomColors().getColor("Blue"));
		lblLogTitleText.setOpaque(true);
		lblLogTitleText.setHorizontalAlignment(SwingConstants.CENTER);
		lblLogTitleText.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		panelLogTitle.add(lblLogTitleText);

		lblLogTitleButton = new JLabel();
		lblLogTitleButton.setIcon(iconMaximize);
		lblLogTitleButton.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// Maximizing the log sets the main divider to 0, so the right side takes the whole
				// width, and the right divider to 0, so the log takes the whole height.
				if (lblLogTitleButton.getIcon().equals(iconMaximize)) {
					setDivider_left(splitPaneLeft.getDividerLocation());
					setDivider_right(splitPaneRight.getDividerLocation());
					setDivider_vertical(splitPaneMain.getDividerLocation());
					setDivider_atl3(splitPaneATL3.getDividerLocation());

					splitPaneMain.setDividerLocation(0);
					splitPaneRight.setDividerLocation(0);		
					
					splitPaneMain.setDividerSize(0);
					splitPaneRight.setDividerSize(0);
					
					lblLogTitleButton.setIcon(iconMinimize);

				}

				else {
					relocateDividers( getDivider_vertical(), getDivider_right(), getDivider_left(), getDivider_atl3() ); 
					lblLogTitleButton.setIcon(iconMaximize);
				}
			}
		});
		lblLogTitleButton.setOpaque(true);
		lblLogTitleButton.setForeground(Color.WHITE);
		lblLogTitleButton.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		lblLogTitleButton.setBackground(new CustomColors().getColor("Blue"));
		panelLogTitle.add(lblLogTitleButton, BorderLayout.EAST);

		panelLog.add(panelLogTitle, BorderLayout.NORTH);

		JScrollPane scrollPaneLog = new JScrollPane();			//Rightpart LOG Display
		panelLogDisplay = new JPanel();
		panelLogDisplay.setBackground(Color.WHITE);
		textPaneLog = new JTextPane();
		textPaneLog.setEditable(false);
		textPaneLog.setBackground(Color.WHITE);
		textPaneLog.setFont(CustomFont.getFont("console", 20, Font.PLAIN));
		// The text pane sits in a JPanel, whose default FlowLayout gives it its preferred size, so
		// long lines stay unwrapped and the scroll pane scrolls sideways.
		panelLogDisplay.add(textPaneLog);

		scrollPaneLog.setViewportView(panelLogDisplay);
		panelLog.add(scrollPaneLog);

		JPanel panelCellInfomation = new JPanel();
		panelCellInfomation.setLayout(new BorderLayout(0, 0));



		panelCellInfomationTitle = new JPanel();
		panelCellInfomationTitle.setLayout(new BorderLayout(0, 0));

		lblCellInfomationTitleText = new JLabel("Cell Information");
		lblCellInfomationTitleText.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		lblCellInfomationTitleText.setForeground(Color.WHITE);
		lblCellInfomationTitleText.setBackground(new CustomColors().getColor("Blue"));
		lblCellInfomationTitleText.setOpaque(true);
		lblCellInfomationTitleText.setHorizontalAlignment(SwingConstants.CENTER);
		panelCellInfomationTitle.add(lblCellInfomationTitleText);

		lblCellInfomationTitleButton = new JLabel();
		lblCellInfomationTitleButton.setIcon(iconMaximize);
		lblCellInfomationTitleButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Maximizing cell information sets the main divider to 0 and the right divider to
				// the full desktop height, so the cell table takes the whole window.
				if (lblCellInfomationTitleButton.getIcon().equals(iconMaximize)) {
					setDivider_left(splitPaneLeft.getDividerLocation());			
					setDivider_right(splitPaneRight.getDividerLocation());// remember location.
					setDivider_vertical(splitPaneMain.getDividerLocation());
					setDivider_atl3(splitPaneATL3.getDividerLocation());
					
					
					splitPaneMain.setDividerLocation(0);
					splitPaneRight.setDividerLocation(desktopPane.getHeight());
					
					
					splitPaneMain.setDividerSize(0);
					splitPaneRight.setDividerSize(0);
					
					lblCellInfomationTitleButton.setIcon(iconMinimize);

				}

				else {
					relocateDividers( getDivider_vertical(), getDivider_right(), getDivider_left(), getDivider_atl3() ); 
					lblCellInfomationTitleButton.setIcon(iconMaximize);
				}
			}
		});
		
		lblCellInfomationTitleButton.setOpaque(true);
		lblCellInfomationTitleButton.setForeground(Color.WHITE);
		lblCellInfomationTitleButton.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));
		lblCellInfomationTitleButton.setBackground(new CustomColors().getColor("Blue"));
		panelCellInfomationTitle.add(lblCellInfomationTitleButton, BorderLayout.EAST);


		panelCellInfomation.add(panelCellInfomationTitle, BorderLayout.NORTH);
		JScrollPane scrollPaneCellInfomation= new JScrollPane();
		// No vertical scroll bar: the table is capped at 172 pixels high, matching the 172 used as
		// the right divider here and in restoreUI.
		scrollPaneCellInfomation.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		tableCellInformation = new JTable(modelcell);
		tableCellInformation.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF); // added for true horizontal scollbar
		tableCellInformation.setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));

		tableCellInformation.getColumn(Library.columnNameCP).setMinWidth(110);
		tableCellInformation.getColumn(Library.columnNameRxqualFull).setMinWidth(110);
		tableCellInformation.getColumn(Library.columnNameRxqualSub).setMinWidth(100);
		tableCellInformation.getColumn(Library.columnNameBcch).setMinWidth(55);
		tableCellInformation.getColumn(Library.columnNameBsic).setMinWidth(55);
		tableCellInformation.getColumn(Library.columnNameRxlev).setMinWidth(60);
		tableCellInformation.getColumn(Library.columnNameRxlevsub).setMinWidth(100);
		tableCellInformation.getColumn(Library.columnNameRxlevFull).setMinWidth(100);
		tableCellInformation.getColumn(Library.columnNameRxlevBcch).setMinWidth(100);
		tableCellInformation.getColumn(Library.columnNameC1).setMinWidth(50);
		tableCellInformation.getColumn(Library.columnNameC2).setMinWidth(50);
		tableCellInformation.getColumn(Library.columnNameCI).setMinWidth(55);
		tableCellInformation.getColumn(Library.columnNameDSC).setMinWidth(55);
		tableCellInformation.getColumn(Library.columnNameDSCMax).setMinWidth(100);
		tableCellInformation.getColumn(Library.columnNamePL).setMinWidth(55);
		tableCellInformation.getColumn(Library.columnNameRlc).setMinWidth(55);
		tableCellInformation.getColumn(Library.columnNameRlt).setMinWidth(55);
		tableCellInformation.getColumn(Library.columnNameTA).setMinWidth(55);
		tableCellInformation.getColumn(Library.columnNameTCH).setMinWidth(55);
		tableCellInformation.getColumn(Library.columnNameTS).setMinWidth(50);
		tableCellInformation.getColumn(Library.columnNameLD).setMinWidth(50);
		tableCellInformation.getColumn(Library.columnNameCB).setMinWidth(50);
		tableCellInformation.getColumn(Library.columnNameBI).setMinWidth(50);

		tableCellInformation.getTableHeader().setFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));


		scrollPaneCellInfomation.setViewportView(tableCellInformation);
		scrollPaneCellInfomation.setMinimumSize(new Dimension(0, 0));   
		scrollPaneCellInfomation.setMaximumSize(new Dimension(10000, 172));

		panelCellInfomation.add(scrollPaneCellInfomation);

		// Cell information above the log; the divider at 172 gives the cell table its capped
		// height.
		splitPaneRight = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, panelCellInfomation, panelLog);

		splitPaneRight.setDividerLocation(172);
		
		// The main divider at 294 sets the initial width of the left column.
		splitPaneMain = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true,splitPaneLeft, splitPaneRight);	// True: Repaint the components when dragged
		splitPaneMain.setDividerLocation(294);				
		splitPaneMain.setContinuousLayout(true);		


		desktopPane.add(splitPaneMain);	

		// The debug window is created before the profile and port checks run, so any menu or
		// toolbar call to show it finds an instance.
		windowDebug = new Debug();
		windowDebug.show();

		ProfileHandler.iniFileAvailable();			
		
		// read trace mode from file, use 'Live' as default
		try{
			// Any failure reading the saved mode falls back to "Live".
			setTraceMode(ProfileHandler.getTraceMode());
		}catch(Exception e){
			setTraceMode("Live");
		}
		
		// checkSettings sets isSettings; when false, only settings, cleaning and local decoding
		// stay usable and the user is told to update the settings.
		checkSettings();							// Read from the settings file
		if (isSettings() == false) {				// settings not successfully if statement enters
			setStateBeforeSettings();
			JOptionPane.showMessageDialog( null, "Port settings are no longer available.\nPlease update the settings.", "Info", JOptionPane.INFORMATION_MESSAGE );
		}

		// With valid settings the device is asked for its trace info; the false argument means USB
		// does not wait for the reply.
		if ( isSettings() == true ) {								
			getInfos( false );					
		}
		
		// Over USB getInfos(false) returns at once, so this one-second pause on the event thread
		// is the only delay before MRMTraceMode is read below.
		try { Thread.sleep(1000); } catch (InterruptedException e) { DebugInfo( e.getMessage() + "\n" );}
		
		// A nonzero device mode means an operation is already running on the device; if the user
		// stops it, the trace info is read again so MRMTraceMode reflects the stop.
		if (getMRMTraceMode() != 0) {
			int n = JOptionPane.showConfirmDialog( frame, "MRM OT Operation is running, do you want to stop it?", "WARNING", JOptionPane.YES_NO_OPTION );
			if (n == JOptionPane.YES_OPTION) { 
				sendStop();
				try { Thread.sleep(500); } catch (InterruptedException e) { DebugInfo( e.getMessage() + "\n" );}
				
				getInfos( false );					
				try { Thread.sleep(500); } catch (InterruptedException e) { DebugInfo( e.getMessage() + "\n" );}	 
			}
		}
		
		// Restores the saved mode's controls, then calls switchMode, which reapplies most of them
		// and, when settings are invalid or the device is busy, disables all mode controls
		// instead.
		if (getTraceMode().equals("Record")) {														//Condition will be true if the trace mode is set to Record
			rdbtnPerformRecord.setForeground(new CustomColors().getColor("Blue"));
			rdbtnPerformRecord.setSelected(true);
			mntmMode_PerformRecord.setEnabled(false);								//Set to false because MODE-RECORD menu/option is already selected 
			rdbtnLiveTracing.setSelected(false);
			mntmMode_LiveTracing.setEnabled(true);										
			btnStop.setVisible(true);												//Set to true because the button Stop has to be displayed
			btnStart.setIcon(CustomIcons.getImageIcon("Record"));			//Set the record icon on the start button
			btnStart.setText("Record");												//Placeholder text for the button
			cardLayout.show(panelChartCard, "record");
			lblChartTitleText.setText("RxLev Chart Dump");
			btnMarker.setVisible(true);
			btnDeleteFile.setVisible(true);
			btnClock.setVisible(false);
			switchMode(2);
		}

		else if (getTraceMode().equals("Dump")) {								//Condition will be true if the trace mode is set to Dump
				rdbtnGetRecord.setForeground(new CustomColors().getColor("Blue"));
				rdbtnGetRecord.setSelected(true);
				mntmMode_GetRecord.setEnabled(false);								//Set to false because MODE-DUMP menu/option is already selected 
				rdbtnLiveTracing.setSelected(false);
				mntmMode_LiveTracing.setEnabled(true);						
				btnStop.setVisible(true);												//Set to true because the button Stop has to be displayed
				btnStart.setIcon( CustomIcons.getImageIcon("Down"));			//Set the download icon on the start button
				btnStart.setText("Download");											//Placeholder text for the button
				cardLayout.show(panelChartCard, "Dump");
				lblChartTitleText.setText("RxLev Chart Dump");
				btnMarker.setVisible(false);
				btnDeleteFile.setVisible(false);
				btnClock.setVisible(false);
				switchMode(1);
		} 
		
		else 	{
			rdbtnLiveTracing.setForeground(new CustomColors().getColor("Blue"));
			rdbtnLiveTracing.setSelected(true);
			rdbtnGetRecord.setSelected(false);
			mntmMode_LiveTracing.setEnabled(false);
			mntmMode_GetRecord.setEnabled(true);
			btnStop.setVisible(true);
			btnStop.setEnabled(false);
			btnStart.setIcon(CustomIcons.getImageIcon("Start"));			//Set the start icon on the start button
			btnStart.setText("Start");
			splitPaneLeft.setDividerLocation(235);
			setTraceMode("Live");
			btnMarker.setVisible(true);
			btnDeleteFile.setVisible(false);
			btnClock.setVisible(true);
			switchMode(0);
		}
	}

	/**
	 * USB-only stop that skips the logging and state changes sendStop performs for TCP.
	 */
	public static void simpleSendStop() {
		serialPortHandler.mrmUSBSendStop();
	}

	/**
	 * Locks out every command while a start is in progress and starts a new CrashCheck thread on
	 * each call; clickStart calls this first.
	 */
	public static void setStateDisabled() {
		setStateDisabled(true);
		setStateRunning(false);
		btnSetting.setEnabled(false);
		mntmSettings.setEnabled(false);
		mntmFilter.setEnabled(false);
		mntmBootConfig.setEnabled(false);
		btnRestore.setEnabled(false);
		mntmRestore.setEnabled(false);
		btnStop.setEnabled(false);
		btnStart.setEnabled(false);
		btnClean.setEnabled(false);
		mntmClean.setEnabled(false);
		mntmMode_LiveTracing.setEnabled(false);
		mntmMode_GetRecord.setEnabled(false);
		rdbtnGetRecord.setEnabled(false);
		rdbtnLiveTracing.setEnabled(false);
		rdbtnPerformRecord.setEnabled(false);
		mntmDecodeRawFile.setEnabled(false);
		mntmExit.setEnabled(false);
		new CrashCheck().start();
	}

	/**
	 * Returns the UI to idle, then lets switchMode reapply the current mode; because stateDisabled
	 * was just cleared, switchMode only blocks if settings are invalid or the device reports a
	 * nonzero mode.
	 */
	public static void SetStateReady() {
		setStateRunning(false);
		setStateDisabled(false);
		btnSetting.setEnabled(true);
		mntmSettings.setEnabled(true);
		mntmFilter.setEnabled(true);
		mntmBootConfig.setEnabled(true);
		btnRestore.setEnabled(true);
		mntmRestore.setEnabled(true);
		btnStart.setEnabled(true);
		btnClean.setEnabled(true);
		mntmClean.setEnabled(true);
		mntmDecodeRawFile.setEnabled(true);
		mntmExit.setEnabled(true);
		btnStop.setEnabled(false);
		rdbtnLiveTracing.setEnabled(true);
		rdbtnGetRecord.setEnabled(true);
		rdbtnPerformRecord.setEnabled(true);
		progressBar.setEnabled(false);
		progress_bar_stop = true;
		if (getTraceMode().equals("Record")) {
			switchMode(2);
		} else if (getTraceMode().equals("Dump")) {
			switchMode(1);
		} else {
			switchMode(0);
		}
	}

	/**
	 * Puts the UI into the running state: only Restore, Clean and, in most cases, Stop and Marker
	 * stay usable. The progress bar is indeterminate for Live with Long checked, hidden for other
	 * Live runs, and a determinate bar for Record and Dump.
	 */
	public static void setStateRunning() {
		setStateRunning(true);
		setStateDisabled(false);
		btnRestore.setEnabled(true);
		mntmRestore.setEnabled(true);
		ShowNewFileSize();
		// Stop stays disabled for an erase (Record with recordMode 1); everything else can be
		// stopped.
		if (getTraceMode().equals("Record") && getRecordMode() == 1) {
			btnStop.setEnabled(false);
		} else {
			btnStop.setEnabled(true);
		}
		btnClean.setEnabled(true);
		mntmClean.setEnabled(true);
		btnSetting.setEnabled(false);
		mntmSettings.setEnabled(false);
		mntmFilter.setEnabled(false);
		mntmBootConfig.setEnabled(false);
		btnStart.setEnabled(false);
		btnDeleteFile.setEnabled(false);
		mntmMode_LiveTracing.setEnabled(false);
		mntmMode_GetRecord.setEnabled(false);
		mntmMode_PerformRecord.setEnabled(false);
		rdbtnLiveTracing.setEnabled(false);
		rdbtnGetRecord.setEnabled(false);
		rdbtnPerformRecord.setEnabled(false);
		mntmExit.setEnabled(false);
		mntmDecodeRawFile.setEnabled(false);
		mntmExit.setEnabled(false);
		btnClock.setEnabled(false);
		checkLongLive.setEnabled(false);
		if (getTraceMode().equals("Live") && longLiveTracing) {
			progressBar.setEnabled(true);
			progressBar.setIndeterminate(true);
			progressBar.setVisible(true);
		} else if (getTraceMode().equals("Live") && !longLiveTracing) {
			progressBar.setEnabled(false);
			progressBar.setIndeterminate(false);
			progressBar.setVisible(false);
		} else {
			progressBar.setEnabled(true);
			progressBar.setIndeterminate(false);
			progressBar.setVisible(true);
		}
		// the marker is only available in Live mode and while recording
		if (!getTraceMode().equals("Live") && (!getTraceMode().equals("Record") || getRecordMode() != 0)) {
			// Marker is enabled only for Live or for Record with recordMode 0; for example Dump,
			// or an erase running as Record with recordMode 1, leaves it disabled.
			btnMarker.setEnabled(false);
		} else {
			btnMarker.setEnabled(true);
		}
	}

	/**
	 * State used when settings are missing or invalid: settings, Restore, Clean, local decoding
	 * and Exit stay usable, while Start, Stop, Filter and Boot Config are disabled.
	 */
	public static void setStateBeforeSettings() {
		setStateDisabled(true);
		setStateRunning(false);
		btnSetting.setEnabled(true);
		mntmSettings.setEnabled(true);
		mntmFilter.setEnabled(false);
		mntmBootConfig.setEnabled(false);
		btnRestore.setEnabled(true);
		btnClean.setEnabled(true);
		mntmClean.setEnabled(true);
		mntmRestore.setEnabled(true);
		mntmDecodeRawFile.setEnabled(true);
		mntmExit.setEnabled(true);
		btnStop.setEnabled(false);
		btnStart.setEnabled(false);
	}

	/**
	 * Lists serial ports whose names contain "COM", then checks that both profile ports are longer
	 * than one character and present in that list before probing the trace port; any failed check
	 * falls back to setStateBeforeSettings.
	 */
	public static void checkPorts() {
		Enumeration<?> en = CommPortIdentifier.getPortIdentifiers();
		ArrayList<String> list_check_ports = new ArrayList<String>();
		while (en.hasMoreElements()) {
			CommPortIdentifier portID = (CommPortIdentifier) en.nextElement();
			if (portID.getName().contains("COM")) {
				list_check_ports.add(portID.getName());
			}
		}
		if (list_check_ports.isEmpty()) {
			setStateBeforeSettings();
		} else {
			try {
				// A length of more than one character rejects an empty or single-character port
				// name from the profile.
				if (ProfileHandler.getModemPort().length() > 1 && ProfileHandler.getTracePort().length() > 1) {
					setModem_port_name(ProfileHandler.getModemPort());
					setTrace_port_name(ProfileHandler.getTracePort());
					if (list_check_ports.contains(getTrace_port_name())
							&& list_check_ports.contains(getModem_port_name())) {
						setData_available_on_trace_port(false);
						try {
							serialPortHandler.check_data_available_on_trace_port(getTrace_port_name());
						} catch (Exception e) {
							DebugInfo(e.getMessage() + "\n");
						}
					} else {
						setStateBeforeSettings();
					}
				} else {
					setStateBeforeSettings();
				}
			} catch (Exception e1) {
				DebugInfo(e1.getMessage() + "\n");
			}
		}
	}

	/********************************************	END OF initialize()	********************************************/ 
	
	
	/********************************************	START OF createChart()	********************************************/ 
	
	public static JFreeChart createChart_Live(TimeSeriesCollection dataset) {
		// Time-series chart for Live mode with a legend and tooltips; the domain axis auto-ranges
		// over the last minute of data kept by the series.
		JFreeChart liveChart = ChartFactory.createTimeSeriesChart(null, "Time (Seconds)",
				"Rxlev", dataset, true, true, false);
		liveChart.setBackgroundPaint( Color.WHITE);
		liveChart.setBorderVisible(false);
		XYPlot plot = (XYPlot) liveChart.getXYPlot();
		plot.setAxisOffset(new RectangleInsets(0.0, 0, 0.0, 0));
		plot.setBackgroundPaint(Color.WHITE);
		plot.setRangeGridlinePaint(Color.GRAY);
		plot.setDomainGridlinePaint(Color.GRAY);

		plot.setDomainCrosshairVisible(true);
		plot.setDomainCrosshairLockedOnData(true);
		plot.setRangeCrosshairVisible(true);
		plot.setRangeCrosshairLockedOnData(true);


		
		ValueAxis axis = plot.getDomainAxis();
		axis.setAutoRange(true);
		axis.setLabelFont(CustomFont.getFont( "regular", 14, Font.PLAIN ));

		axis = plot.getRangeAxis();

		//fixed Rxlev range, the range axis is not autoscaled
		axis.setRange(-115, -35);
		// Series 0 is drawn with small downward triangles at each point as well as the line.
		Shape cross = ShapeUtilities.createDownTriangle(2);
		plot.getRenderer().setSeriesShape(0,cross);		
		XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
		renderer.setSeriesShapesVisible(0, true);
				
		return liveChart;
	}

	/**
	 * Resetting the domain bounds undoes any user zoom so the axis follows new data; addOrUpdate
	 * with the current millisecond replaces a value added within the same millisecond instead of
	 * adding a second one.
	 */
	public static void addPoint2ServingCell(int value){
		chartpanelLive.restoreAutoDomainBounds();
		seriesLiveServingCell.setMaximumItemAge(60000);
		seriesLiveServingCell.addOrUpdate(new Millisecond(),value);
	}
	
	/**
	 * XY line chart for Record and Dump data; series colours are set by index 0 to 6, so colours
	 * follow the order in which joinSeries first met each series name.
	 */
	public static JFreeChart createChart_Record(XYDataset datasetxy) {

		
		final JFreeChart recordChart = ChartFactory.createXYLineChart(null, "Time (Seconds)", "Rxlev", datasetxy,
				PlotOrientation.VERTICAL, true, true, false);
		
		recordChart.setBackgroundPaint(Color.white);
		
	    final XYPlot plot = (XYPlot)recordChart.getPlot();
	    
	    plot.setOrientation(PlotOrientation.VERTICAL);
		plot.setBackgroundPaint(Color.WHITE);
		plot.setAxisOffset(new RectangleInsets(0.0, 0, 0.0, 0.0));
		plot.setDomainGridlinePaint(Color.GRAY); 
		plot.setRangeGridlinePaint(Color.GRAY); 
		
		plot.setDomainCrosshairVisible(true);
		plot.setDomainCrosshairLockedOnData(false);
		plot.setRangeCrosshairVisible(true);

		XYItemRenderer renderer = plot.getRenderer();  		
		// Item labels are shown only for series 0, centred on each point.
		renderer.setBaseItemLabelGenerator(new StandardXYItemLabelGenerator());
		renderer.setSeriesPositiveItemLabelPosition(0,new ItemLabelPosition(ItemLabelAnchor.CENTER, TextAnchor.CENTER));
		renderer.setSeriesItemLabelsVisible(0, true);
		// Tooltip for any point, e.g. series "CI-12" at x 3.5, y −70 gives "Cell ID : CI-12", a
		// line break, then "     Rxlev : -70.0     Timestamp : 3.5".
		renderer.setBaseToolTipGenerator(new XYToolTipGenerator() {
		    @Override
		    public String generateToolTip (XYDataset dataset, int series, int item) {
		    	
		    	String toolTip = "Cell ID : " + dataset.getSeriesKey(series) + System.lineSeparator() +
		                "     Rxlev : " + dataset.getYValue(series, item) +
		                "     Timestamp : " + dataset.getXValue(series, item);
		    	
		        return toolTip;
		    }
		});
		
		//corresponds to series 6, that is the 7th one.
		renderer.setSeriesToolTipGenerator(6, new XYToolTipGenerator() {
		    @Override
		    public String generateToolTip (XYDataset dataset, int series, int item) {
		        // Returning null removes tooltips for series 6 only; every other series keeps the
		        // base generator.
		        return null;
		    }
		});
		
		plot.getRangeAxis().setRange(-115, -35);
		plot.getRangeAxis().setTickLabelsVisible(true);	
        // A dash pattern of 0 on and 5 off with round caps draws series 0 as a dotted line.
        plot.getRenderer().setSeriesStroke(0, new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[] {0.0f, 5.0f}, 1.0f));
        plot.getRenderer().setSeriesPaint(0, new CustomColors().getColor("Red"));
        plot.getRenderer().setSeriesPaint(1, new CustomColors().getColor("Blue"));
        plot.getRenderer().setSeriesPaint(2, new CustomColors().getColor("Yellow"));
        plot.getRenderer().setSeriesPaint(3, new CustomColors().getColor("Green"));
        plot.getRenderer().setSeriesPaint(4, Color.CYAN);
        plot.getRenderer().setSeriesPaint(5, Color.GRAY);
        plot.getRenderer().setSeriesPaint(6, Color.GREEN);
        
        Shape cross = ShapeUtilities.createDownTriangle(2);
		plot.getRenderer().setSeriesShape(0,cross);	
		
		plot.getRenderer().setSeriesOutlinePaint(0, new CustomColors().getColor("Red"));
		XYLineAndShapeRenderer renderer2 = (XYLineAndShapeRenderer) plot.getRenderer();
		renderer2.setSeriesShapesVisible(0, true);
        
        // Integer tick units keep the Rxlev axis labels whole numbers.
        plot.getRangeAxis().setStandardTickUnits(NumberAxis.createIntegerTickUnits());

		return recordChart;
	}
	
	
	/**
	 * clean_graph runs first because it removes markers using the old lists; replacing the lists
	 * first would leave the old markers on the plot.
	 */
	public static void initialRecordChart() {
		clean_graph();
		/* dedicatedMarker, listenerMarker, infoMarker. */
		seriesList = new ArrayList<XYSeries>();	
		seriesHashTable = new Hashtable<String,Integer>();		
		datasetRecordchart.removeAllSeries();
		dedicatedMarker=new ArrayList<Marker>();
		listenerMarker = new ArrayList<Marker>();
		infoMarker = new ArrayList<Marker>();
		setDedicateMarkerStart((float) 0);
		setDedicateMarkerStop((float) 0);
		setListenerMarkerStart((float) 0);
		setListenerMarkerStop((float) 0);
		setStartTimeRecord((float) 0);
		setStopTimeRecord((float) 0);
	}
	
	/**
	 * Markers are only collected here and appear when updateRecordChart runs; a "MARKER" type is
	 * labelled with its index, e.g. "MARKER 3", any other type with the real time, e.g. type X at
	 * 12.5 gives "X 12.5".
	 */
	public static void addChartInfoMarker(float time, String type,int index, float realTime) {
		Marker markerI = new ValueMarker(time);
		markerI.setPaint(Color.blue);
		markerI.setLabelAnchor(RectangleAnchor.TOP_LEFT);
		markerI.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
		if (type.equals("MARKER")) {
			markerI.setLabel(type + " "+ index);
		}else {
			markerI.setLabel(type + " "+realTime);
		}
		infoMarker.add(markerI);
	}
	/**
	 * Moves the parsed series and all three marker lists onto the record plot, then fits the time
	 * axis to the record's start and stop.
	 */
	public static void updateRecordChart() {
		for (int i = 0; i < seriesList.size(); i++) {
			datasetRecordchart.addSeries(seriesList.get(i));
		}
		// All markers go to the background layer so the data lines draw over them.
		for (int i = 0; i < infoMarker.size(); i++) {
			((XYPlot) chartpanelRecord.getChart().getPlot()).addDomainMarker(infoMarker.get(i), Layer.BACKGROUND);
		}

		for (int i = 0; i < dedicatedMarker.size(); i++) {				//	adds dedicated markers in graph chart
			((XYPlot) chartpanelRecord.getChart().getPlot()).addDomainMarker(dedicatedMarker.get(i), Layer.BACKGROUND);
		}
		for (int i = 0; i < listenerMarker.size(); i++) {					//	adds listener markers in graph chart								
			((XYPlot) chartpanelRecord.getChart().getPlot()).addDomainMarker(listenerMarker.get(i), Layer.BACKGROUND);
		}

		// When start exceeds stop the axis range is left unchanged and the times are reported
		// through DebugInfo_force.
		if (getStartTimeRecord() > getStopTimeRecord()) {
			String importantStringError = "Error in Chart: start time = " + getStartTimeRecord() + " stop time = "
					+ getStopTimeRecord() + " \n";
			DebugInfo_force(importantStringError);
		} else {
		((XYPlot) chartpanelRecord.getChart().getPlot()).getDomainAxis().setRange(getStartTimeRecord(), getStopTimeRecord());;
		}
	}
	
	
	/**
	 * Appends a point to the series named name, creating it on first sight; for example "CI-12" at
	 * 1.0 creates index 0, "CI-34" creates index 1, and a later "CI-12" point joins index 0.
	 */
	public static void joinSeries(String name, Integer value, float time) {
		
		// A new series is always appended last, so indexOf returns the new last index, which is
		// stored as its hash table entry.
		if (seriesHashTable.containsKey(name)) {
			((XYSeries) seriesList.get(seriesHashTable.get(name).intValue())).add(time, value);
		} else {
			SimpleDebugPrint("-Creation of " + name + " - size : " + seriesList.size());
			XYSeries xyseries = new XYSeries(name);
			xyseries.add(time, value);
			seriesList.add(xyseries);
			seriesHashTable.put(name, seriesList.indexOf(xyseries));
		}
	}
		
		/********************************************	END OF createChart()	********************************************/ 
	
	/********************************************	START OF GET/SET METHODS	********************************************/
	public static String getLink() {
		return link;
	}

	public static void setLink(String link) {
		MainWindow.link = link;
	}

	public static boolean isActivated() {
		return isActivated;
	}

	public static void setActivated(boolean isActivated) {
		// Each change of the activation flag is printed through SimpleDebugPrint.
		SimpleDebugPrint("setActivated " + isActivated + "\n");
		MainWindow.isActivated = isActivated;
	}

	public static boolean isStateDisabled() {
		return stateDisabled;
	}

	public static void setStateDisabled(boolean stateDisabled) {
		MainWindow.stateDisabled = stateDisabled;
	}
	
	
	public static void setStateRunning(boolean value) {
		stateRunning=value;
	}
	
	public static boolean isStateRunning(){
		return stateRunning;
	}
	public static int getDivider_vertical() {
		return divider_vertical;
	}

	public static int getDivider_right() {
		return divider_right;
	}

	public static int getDivider_left() {
		return divider_left;
	}

	public static void setDivider_vertical(int divider_vertical) {
		MainWindow.divider_vertical = divider_vertical;
	}

	public static void setDivider_right(int divider_right) {
		MainWindow.divider_right = divider_right;
	}

	public static void setDivider_left(int divider_left) {
		MainWindow.divider_left = divider_left;
	}
	/********************************************	END OF GET/SET METHODS	********************************************/	

	private static int treatStartResponse2( int cmdID, int retCode ) 
	{
		return 0;
	}

	/**
	 * Handles the reply code of a start command: on any nonzero code it closes the trace socket
	 * and clears the disabled flag, returns −3 without a dialog, and shows an error dialog for the
	 * other failures; on 0 it logs the start, sets up progress and enters the running state.
	 * Callers call SetStateReady when the return is nonzero.
	 */
	private static int treatStartResponse( int cmdID, int retCode ) 
	{
		if( retCode != 0 )
		{
			socketsHandler.closeTraces();

	    	setStateDisabled(false);		
		}
		if( retCode == -3 )
			return -3;
		
	    switch( retCode )
	    {
	    case 0:
	    	update_Log_Screen ( "\n" +
	    						String.format( "%1$-160s", "Start of Operation" )
	    						+ "\n" +
	    						String.format( "%1$-160s", BasicFunctions.getPCTime("EE dd MMM yyyy HH:mm:ss") + " (PC time)" )
	    						+ "\n\n",
	    						"Green",
	    						Color.WHITE,
	    						true,
	    						StyleConstants.ALIGN_CENTER );
	    	
			// Dump progress runs from 0 to the device file size read by getInfos.
			if(getTraceMode().equals("Dump")){				
				setU(0);
				setUmax(fileSize);
				startProgressBar();
			}
			else if(getTraceMode().equals("Record"))
			{
				// An erase (recordMode 1) uses 0 to 90; a normal record starts at the current file
				// size and targets 9437184 bytes, so a 4718592-byte file starts at half.
				boolean special_condition2 = getRecordMode() == 1;
				if( special_condition2 )
				{
					setU(0); // We don't know the file size, but we know that the record can not change to soon
					setUmax(90);
				}
				else
				{
					setU(fileSize);
					setUmax(9437184); // Full record
				}
				startProgressBar();
			}	    	
			// The start time is stored before setStateRunning so sendStop can report the total
			// operation time.
			setTimeMeasure(System.currentTimeMillis() );    	
			setStateRunning();
	    	break;

	    case -1:
	    	JOptionPane.showMessageDialog(null,"Connection Error", "Trace Start Failed",JOptionPane.ERROR_MESSAGE );
	    	break;
	    	
	    case -2:
	    	JOptionPane.showMessageDialog( null,"Read Error, please unplug USB Cable", "Trace Start Failed", JOptionPane.ERROR_MESSAGE );
	    	break;
	    	
	    case 1:
	    	JOptionPane.showMessageDialog(null, Library.BadFrameStringError, "Trace Start Failed", JOptionPane.ERROR_MESSAGE);
	    	break;
	    	
	    case 2:
	    	JOptionPane.showMessageDialog(null, Library.InactiveFeatureStringError, "Trace Start Failed", JOptionPane.ERROR_MESSAGE);
	    	break;
	    	
	    case 3:
	    	// Code 3 sends a stop, shows the error, then ends the whole application after the
	    	// dialog closes.
	    	socketsHandler.sendCommand( Library.LIVE_TRACING_STOP, true, true );
	    	JOptionPane.showMessageDialog(null, Library.BadStateStringError, "Trace Start Failed", JOptionPane.ERROR_MESSAGE);
	    	System.exit(0);
	    	break;
	    
	    case 4:
	    	JOptionPane.showMessageDialog(null, Library.SameModeStringError, "Trace Start Failed", JOptionPane.ERROR_MESSAGE);
	    	break;
	    
	    case 5:
	    	JOptionPane.showMessageDialog(null, Library.MemoryFullStringError, "Trace Start Failed", JOptionPane.ERROR_MESSAGE);
	    	break;

	    case 6:
	    	JOptionPane.showMessageDialog(null, Library.MemoryEmptyStringError, "Trace Start Failed", JOptionPane.ERROR_MESSAGE);
	    	break;
	    	
	    case 7:
	    	JOptionPane.showMessageDialog(null, Library.MemoryWriteStringError, "Trace Start Failed", JOptionPane.ERROR_MESSAGE);
	    	break;
	    	
	    case 8:
	    	JOptionPane.showMessageDialog(null, Library.ConfigWriteStringError, "Command Failed", JOptionPane.ERROR_MESSAGE);
	    	break;
	    	
	    default:
	    	JOptionPane.showMessageDialog(null, "Unknow Status", "Trace Start Failed", JOptionPane.ERROR_MESSAGE);
	    	break;
	    }
	    
	    return retCode;
	}
		
	/**
	 * Starts the selected mode on the device: locks the UI, ensures the output folder exists,
	 * names the .bin and .txt files, then sends the start for Live, Record or Dump over USB or
	 * TCP.
	 */
	public static void clickStart() {		
		
		setStateDisabled();
                
		DebugInfo(getTraceMode());		
		
		try {
			// mkdir creates only the last folder of the path, so a missing parent folder leaves
			// the output folder absent.
			File fir_File = new File(ProfileHandler.getOutputPath());
			if (!fir_File.isDirectory()) {
				fir_File.mkdir();														
			}
		} catch (Exception e1) {
			DebugInfo(e1.getMessage() + "\n");
		}
		 
		/* Creates dump file and log file names from output folder path */ 

		try {																			
			// File names are the output path, a "yyyyMMdd_H-m-ss" timestamp and the mode name
			// joined with no separator, so the profile path must end with a separator to put the
			// files inside the folder.
			SerialPortHandler.setFilename(
					ProfileHandler.getOutputPath() + BasicFunctions.getPCTime("yyyyMMdd_H-m-ss") + getTraceMode() + ".bin");		
																										

			SerialPortHandler.setFilename_log(
					ProfileHandler.getOutputPath() + BasicFunctions.getPCTime("yyyyMMdd_H-m-ss") + getTraceMode()+ ".txt");			
		
		} catch (Exception e) {
			DebugInfo(e.getMessage() + "\n");
		}


		if( getDevice().equals("TiGR") ) {
		} else if( getDevice().equals("MRM") )
		{
			if( getTraceMode().equals( "Live" ))
			{
				// Resets the buffer's position and limit before a new Live run.
				byteBuf.clear();
				
				if( getLink().equals( "USB") ) {
										
					serialPortHandler.mrmUSBSendStartLive( getModem_port_name() );
				} else if( getLink().equals( "TCP") ) {
						
					// Over TCP the trace socket is connected first; only on success are the raw
					// output file and the workbook opened and the reader thread started, so the
					// reader is already running when the start command is sent.
					int retCode = socketsHandler.connectTestTraces();
					if( retCode == 0) {
						
						try {
							fo = new FileOutputStream(SerialPortHandler.getFilename(),true);
							String excelFileName=(ProfileHandler.getOutputPath() + BasicFunctions.getPCTime("yyyyMMdd_H-m-ss") +
									 getTraceMode() + ".xlsx");

							ExcelHandler.CreateWorkbook(excelFileName);
							
						} catch (Exception e) {
							DebugInfo(e.getMessage() + "\n");
						}					
					
						socketsHandler.startTracesThread();
						
						retCode = socketsHandler.sendCommand( Library.LIVE_TRACING_START, true, true );	

						if( treatStartResponse( 3, retCode ) != 0 )
							SetStateReady();
					}
				}
			} 
			else if( getTraceMode().equals( "Record" ))
			{
				// Only the running flag is set here, not the full running UI, before
				// getInfos(true) fetches the current file size used as the progress start.
				progressBar.setEnabled(true);
				setRecordMode(0);
				FilterCreated = false;
				BootConfigCreated = false;
				setStateRunning( true );
				getInfos( true); 
				if( getLink().equals( "USB") ) {										
					
					serialPortHandler.mrmUSBSendStartRecord( getModem_port_name() );
					
				} else if( getLink().equals( "TCP") ) {
					
					// Record over TCP opens no trace socket; only the start command and its reply
					// are used.
					int retCode = socketsHandler.sendCommand( Library.TRACE_RECORD_START, true, true );
					
					if( treatStartResponse( 5, retCode ) != 0 )
						SetStateReady();
				}				
			} else if( getTraceMode().equals( "Dump" ))
			{
				progressBar.setEnabled(true);
				FilterCreated = false;
				BootConfigCreated = false;
				// getInfos(true) refreshes fileSize, which treatStartResponse uses as the Dump
				// progress target.
				getInfos( true );					
				setDumpMode(0);
				if( getLink().equals( "USB") ) {										
					
					serialPortHandler.mrmUSBSendStartDump( getModem_port_name() );
					
				} else if( getLink().equals( "TCP") ) {
					int retCode = socketsHandler.connectTestTraces();
					if( retCode == 0) {
						try {
							fo = new FileOutputStream(SerialPortHandler.getFilename(),true);
						} catch (Exception e) {
							DebugInfo(e.getMessage() + "\n");
						}
						socketsHandler.startTracesThread();
						
						retCode = socketsHandler.sendCommand( Library.RECORD_TRANSFER_START, true, true );
						if( treatStartResponse( 1, retCode ) != 0 )
							SetStateReady();
					}
				} 
			}
		} 
		else
		{
			DebugInfo("RUNNING");

		}
	}
	
	/**
	 * Same timestamp pattern as the file names built in clickStart.
	 */
	public static String currentTime()                 {
		String DATE_FORMAT_NOW = "yyyyMMdd_H-m-ss";
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
		return sdf.format(cal.getTime());
	}

	public static String getModem_port_name() {
		return modemPortname;
	}

	public static String getOutputpath() {
		return outputPath;
	}

	public static String getTrace_port_name() {
		return tracePortname;
	}

	public static String getTraceMode() {
		return traceMode;
	}

	public static void setModem_port_name(String modem_port_name) {
		modemPortname = modem_port_name;
	}

	public static void setOutputpath(String outputpath) {
		outputPath = outputpath;
	}

	/**
	 * Only changes the field; switchMode is what saves the mode to the profile.
	 */
	public static void setTraceMode(String traceMode) {
		MainWindow.traceMode = traceMode;
	}

	public static void setTrace_port_name(String trace_port_name) {
		tracePortname = trace_port_name;
	}

	public static int getDownloadIndicator() {
		return downloadIndicator;
	}

	public static long getTimeMeasure() {
		return timeMeasure;
	}

	public static boolean isData_available_on_trace_port() {
		return data_available_on_trace_port;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	public static void setData_available_on_trace_port(boolean data_available_on_trace_port) {
		MainWindow.data_available_on_trace_port = data_available_on_trace_port;
	}

	public static void setDebugMode(boolean debugMode) {
		MainWindow.debugMode = debugMode;
	}

	public static void setDownloadIndicator(int downloadIndicator) { 				
		MainWindow.downloadIndicator = downloadIndicator;
	}

	public static void setTimeMeasure(long timeMeasure) {
		MainWindow.timeMeasure = timeMeasure;
	}

	
	
	public static void stop_record_transfer() {
	}

	/**
	 * In Live mode the oldest row is removed when the count exceeds 4096 before a row is appended,
	 * so the table holds at most 4097 rows; other modes keep every row.
	 */
	public static void update_AT_Table(String time, String direction, String message) {
		
		if (getTraceMode().equals("Live")) {
			if (modelAT.getRowCount() > 4096) {
				modelAT.removeRow(0);
			}
			modelAT.addRow(new Object[] { time, direction, message });
		}
		else {
			modelAT.addRow(new Object[] { time, direction, message });
		}
		
	}

	/**
	 * Live rows are inserted at the top, newest first; other modes append in arrival order.
	 */
	public static void update_L3_Table(String time, String direction, int pr, String stack, String msg, String header,
			String bcch) {

		if (getTraceMode().equals("Live")) {
			
			modelL3.insertRow(0, new Object[] { time, direction, (Integer) pr, stack, msg, header, bcch });			
			
			// Truncating the row count drops rows from the bottom, which in Live mode are the
			// oldest.
			if (modelL3.getRowCount() > 4096) {
				// size limitation to avoid unreasonable GUI latency and
				// memory loss
				modelL3.setRowCount(4096);
			}
			
			modelL3.fireTableRowsInserted(0, 0);
		} else {
			modelL3.addRow(new Object[] { time, direction, (Integer) pr, stack, msg, header, bcch });
		}
	}

	
	// updates one row of the cell information table (Live mode only)
	public static void update_Cell_Information(Object[] values, int row) {
		// Only Live mode writes cells; values needs at least 23 entries and row must already
		// exist.
		if (getTraceMode().equals("Live")) {
			// An empty model gets 7 blank rows first; after cleancell the model already holds 7
			// rows and after the constructor 16.
			if (modelcell.getRowCount() == 0) {
				for (int j = 0; j < 7; j++) {
					modelcell.addRow(new Object[] { " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ",
							" ", " ", " ", " ", " ", " ", " ", " ", " " });
				}
			}
			for (int i = 0; i < 23; i++) {
				modelcell.setValueAt(values[i], row, i);
			}
		}
	}

	public static void update_Log_Screen4(String text, String textColor, Color backGround, boolean bold, int alignment) {
	}



	public static void update_Log_Screen2(String text, String textColor, Color backGround, boolean bold, int alignment) {
	}

	public static void flush_log2() {
	}
	
	/**
	 * Inserts any pending text with the current attributes; log_doc must already be set by an
	 * earlier update_Log_Screen call.
	 */
	public static void flush_log() {
		try {
			log_doc.insertString(log_doc.getLength(), string_text,log_attribute_set);
			string_text = "";
		} catch (BadLocationException e) {
			DebugInfo(e.getMessage() + "\n");
		}		
	}
	
	public static void update_Log_Screen3(String text, String textColor, Color backGround, boolean bold, int alignment) 
	{
		for (int i = 0; i < 10; i++) {
			update_Log_Screen(text, textColor, backGround, bold, alignment);
		}
	}
	
	/**
	 * Marks the text as the first message, which update_Log_Screen holds back and inserts together
	 * with the next text.
	 */
	public static void update_Log_Screen_first(String text, String textColor, Color backGround, boolean bold, int alignment)
	{
		log_first_msg=1;
		update_Log_Screen(text, textColor, backGround, bold, alignment);
	}
	
			
	/**
	 * Appends text to the log pane and to the log file. Normally each call applies its own style,
	 * trims the document and inserts; while decoding a local file in Dump mode (dumpMode 1,
	 * log_small_file false) text is batched in string_text under one fixed style. The caret
	 * follows the end of the log only in Live mode and only while Lock is off.
	 */
	public static void update_Log_Screen(String text, String textColor, Color backGround, boolean bold, int alignment) {
		
		compteur_test++;

		boolean special_condition = getTraceMode().equals("Dump") && 1 == getDumpMode() && ! log_small_file ;

		/* INITIAL STUFF */

		if (!log_style_bool) {
			// The first call after log_style_bool is cleared sets the style and fetches log_doc;
			// in batched mode that style is black, bold and centred for every later batch.
			log_style_bool = true;
			if( special_condition )
			{
				StyleConstants.setForeground( log_attribute_set, cclCustomColors.getColor("Black"));
				StyleConstants.setBackground( log_attribute_set, Color.WHITE );
				StyleConstants.setBold( log_attribute_set, true );
				StyleConstants.setAlignment( log_attribute_set, StyleConstants.ALIGN_CENTER);
			}
			else
			{
				StyleConstants.setForeground( log_attribute_set, cclCustomColors.getColor(textColor));
				StyleConstants.setBackground( log_attribute_set, backGround );
				StyleConstants.setBold( log_attribute_set, bold );
				StyleConstants.setAlignment(log_attribute_set, alignment );
			}
			StyleConstants.setFontSize(log_attribute_set, 12);
			log_doc = textPaneLog.getStyledDocument();
		} else if( ! special_condition )
		{
			StyleConstants.setForeground( log_attribute_set, cclCustomColors.getColor(textColor));
			StyleConstants.setBackground( log_attribute_set, backGround );
			StyleConstants.setBold( log_attribute_set, bold );
			StyleConstants.setAlignment(log_attribute_set, alignment );
		}
				
		if( ! special_condition )
		{
			try 
			{
				int len = log_doc.getLength();
				
				// With log_first_msg at 1 the text is only held, and the next call, seeing 2,
				// prepends it to its own text before inserting both.
				if ( (log_first_msg != 0) && (log_first_msg != 2) )
				{
					string_text=text;
					log_first_msg = 2;
				} 
				else 
				{
					// Outside local Dump decoding, a document longer than 2097152 characters (2 ×
					// 1024 × 1024) loses its first 524288 characters (512 × 1024), keeping the
					// pane's size bounded.
					if ( (! (getTraceMode().equals("Dump")) || (1 != getDumpMode()) ) && (len > 2*1024*1024) )
						log_doc.remove(0, 512*1024);
					
					if ( log_first_msg == 0 ) 
						string_text=text;
					else 
						string_text += text;
					
					log_doc.insertString(log_doc.getLength(), string_text, log_attribute_set);
					
					string_text="";
				}
				
				// The file gets each call's own text, so a held first message is written at its
				// own call even though the pane shows it later.
				if (SerialPortHandler.getFilename_log() != "") {

					FileWriter fStream = new FileWriter(SerialPortHandler.getFilename_log(), true);
					PrintWriter out = new PrintWriter(fStream);
					out.write(text);
					out.flush();
					out.close();
					fStream.close();
				}

			} 
			catch (Exception e) 
			{
				DebugInfo(e.getMessage() + "\n");
			}
		} 
		else
		{
			// Batched text is inserted once it exceeds umax / 128 characters; with umax = 1280000
			// that is every 10000 characters, and any remainder waits for flush_log.
			string_text += text;
			
			if ( string_text.length() > getUmax()/128 )
			{
				try {
					log_doc.insertString(log_doc.getLength(), string_text, log_attribute_set);
				} catch (BadLocationException e) {
					DebugInfo(e.getMessage() + "\n");
				}
				
				string_text="";
			}
		}

		if( ! lockLive )
			if( getTraceMode().equals( "Live" ))
			textPaneLog.setCaretPosition(log_doc.getLength());
	}

	// restore panes size and default distribution
		public static void restoreUI() {
			
			// Defaults from the desktop size: for 1000 × 800 the main divider goes to 375, the
			// right to 172, the left to 300 and the L3/AT divider to 200; all four title icons are
			// reset to maximize.
			relocateDividers( desktopPane.getWidth()*3/8, 
					172, 
					desktopPane.getHeight()*3/8, 
					desktopPane.getHeight()*2/8 );
			
			lblL3TitleButton.setIcon(iconMaximize);
			lblChartTitleButton.setIcon(iconMaximize);
			lblCellInfomationTitleButton.setIcon(iconMaximize);
			lblLogTitleButton.setIcon(iconMaximize);

		}
		
		/**
		 * Record and Dump share the record chart card; only the title text differs for Live.
		 */
		public static void switchUI(){
			
			if(getTraceMode().equals("Dump")){
				cardLayout.show(panelChartCard, "record");
				lblChartTitleText.setText("Rxlev Chart Dump");
			}
			else if(getTraceMode().equals("Live")){
				cardLayout.show(panelChartCard, "live");
				lblChartTitleText.setText("Rxlev Chart Live");
			}
			else if(getTraceMode().equals("Record")){				
				cardLayout.show(panelChartCard, "record");
				lblChartTitleText.setText("Rxlev Chart Dump");
			}

		}
		
		/**
		 * The L3/AT divider is set first, then the other three; sizes of 10 bring back the bars
		 * hidden by a maximize, and splitPaneATL3 needs no size reset because no maximize zeroes
		 * it.
		 */
		private static void relocateDividers(int vertical, int right, int left, int atl3 )
		{
			splitPaneATL3.setDividerLocation(atl3);
			splitPaneMain.setDividerLocation(vertical);
			splitPaneRight.setDividerLocation(right);		
			splitPaneLeft.setDividerLocation(left);
			
			splitPaneMain.setDividerSize(10);
			splitPaneRight.setDividerSize(10);
			splitPaneLeft.setDividerSize(10);
		}
		
		/**
		 * Heap figures in whole megabytes; integer division drops the remainder, so 1.9 MB prints
		 * as 1.
		 */
		public static void test_memory()
		{
			int mb = 1024*1024;
			Runtime runtime = Runtime.getRuntime();
			DebugInfo("##### Heap utilization statistics [MB] #####");
			//Print used memory
			DebugInfo("Used Memory:"
			    + (runtime.totalMemory() - runtime.freeMemory())/ mb);
			//Print free memory
			DebugInfo("Free Memory:"
			    + runtime.freeMemory() / mb);		
			//Print total available memory
			DebugInfo("Total Memory:" + runtime.totalMemory() / mb);

			//Print Maximum available memory
			DebugInfo("Max Memory:" + runtime.maxMemory() / mb);
		}
		
		public static void test_bytebuffer() 
		{
			ByteBuffer bb = ByteBuffer.allocateDirect(1024*1024);
			bb.clear();
			for (int i=0;i<100;i++)
				bb.put( (byte) i);
			bb.clear();
			for (int i=0;i<10;i++)
				System.out.println("bb "+i+" = " + bb.get( i ));
			System.out.println("position = "+bb.position());
			for (int i=0;i<10;i++)
				System.out.println("bb "+i+" = " + bb.get());
			System.out.println("position = "+bb.position());
			
			bb.position(20);
			for (int i=0;i<10;i++)
				System.out.println("bb "+i+" = " + bb.get( i ));
			for (int i=0;i<10;i++)
				System.out.println("bb "+i+" = " + bb.get());
			
			bb.position(40);
			bb.mark();
			for (int i=0;i<10;i++)
				System.out.println("bb "+i+" = " + bb.get( i ));
			for (int i=0;i<10;i++)
				System.out.println("bb "+i+" = " + bb.get());
			byte a[]=new byte[10];
			bb.get( a );
			bb.get( a, 2, 5 );		
		}
		
		/**
		 * Applies mode m (0 Live, 1 Dump, 2 Record) to every control, saves it to the profile and
		 * switches the chart card; while the UI is disabled, settings are invalid or the device
		 * reports a nonzero mode, it instead disables and unselects all mode controls and Start
		 * and Stop.
		 */
		private static void switchMode( int m )
		{
			if( isStateDisabled() || !(isSettings()) || getMRMTraceMode() != 0 )
			{				
				rdbtnLiveTracing.setSelected(false);					
				rdbtnLiveTracing.setEnabled(false);
				rdbtnGetRecord.setSelected(false);	
				rdbtnGetRecord.setEnabled(false);
				rdbtnPerformRecord.setSelected(false);	
				rdbtnPerformRecord.setEnabled(false);
				lblFileSize.setVisible(false);
				mntmMode_LiveTracing.setEnabled(false);
				mntmMode_GetRecord.setEnabled(false);	
				mntmMode_PerformRecord.setEnabled(false);
				btnClock.setEnabled(false);
				btnMarker.setEnabled(false);
				btnStart.setEnabled(false);
				btnStop.setEnabled(false);
				btnDeleteFile.setEnabled(false);
				
				// Even when blocked, the chart card still follows the current traceMode.
				switchUI();
				return;
			}
			
			rdbtnLiveTracing.setEnabled(true);
			rdbtnGetRecord.setEnabled(true);
			rdbtnPerformRecord.setEnabled(true);

			
			switch (m) {
				case 0: // Live mode
					setTraceMode( "Live" );
					checkLongLive.setEnabled(true);
					progressBar.setStringPainted(false);
					progressBar.setEnabled(false);
					progressBar.setIndeterminate(false);
					progressBar.setVisible(false);
					lblFileSize.setVisible(false);
					checkLock.setVisible(true);
					rdbtnLiveTracing.setForeground(new CustomColors().getColor("Blue"));
					rdbtnGetRecord.setForeground(new CustomColors().getColor("Black"));
					rdbtnPerformRecord.setForeground(new CustomColors().getColor("Black"));
					rdbtnLiveTracing.setSelected(true);
					rdbtnGetRecord.setSelected(false);
					rdbtnPerformRecord.setSelected(false);
					mntmMode_LiveTracing.setEnabled(false);	
					mntmMode_GetRecord.setEnabled(true);
					mntmMode_PerformRecord.setEnabled(true);
					mntmFilter.setEnabled(true);
					mntmBootConfig.setEnabled(true);
					btnStop.setVisible(true);															
					btnStop.setEnabled(false);
					btnStart.setIcon(CustomIcons.getImageIcon("Start"));			
					btnStart.setText("Start");
					btnStart.setEnabled(true);
					btnClock.setVisible(true);
					btnClock.setEnabled(true);
					btnMarker.setVisible(true);
					btnMarker.setEnabled(false);
					btnDeleteFile.setVisible(false);
					try {
						ProfileHandler.setTraceMode("Live");
					} catch (Exception e) {
						
						e.printStackTrace();
					}
					switchUI();
					
					break;
					
                case 2: // Performing the record
                	setTraceMode( "Record" );
                	checkLongLive.setEnabled(false);
                	progressBar.setEnabled( true );
					progressBar.setStringPainted(true);
					// Progress is the file size as a percent of 9437184 bytes; a 2359296-byte file
					// shows 25.
					progressBar.setValue((int) (100 * fileSize / 9437184));
					progressBar.setIndeterminate(false);
					progressBar.setVisible(true);
					lblFileSize.setVisible(true);
					checkLock.setVisible(false);
                	rdbtnLiveTracing.setForeground(new CustomColors().getColor("Black"));
					rdbtnGetRecord.setForeground(new CustomColors().getColor("Black"));
					rdbtnPerformRecord.setForeground(new CustomColors().getColor("Blue"));
					rdbtnLiveTracing.setSelected(false);
					rdbtnGetRecord.setSelected(false);
					rdbtnPerformRecord.setSelected(true);
					mntmMode_LiveTracing.setEnabled(true);
					mntmMode_GetRecord.setEnabled(true);			
					mntmMode_PerformRecord.setEnabled(false);																		
					btnStop.setVisible(true);
					btnStop.setEnabled(false);
					btnStart.setIcon(CustomIcons.getImageIcon("Record"));			//Set the record icon on the start button
					btnStart.setText("Record");
					btnStart.setEnabled( true);
					mntmFilter.setEnabled(true);
					mntmBootConfig.setEnabled(true);		
					btnClock.setVisible(true);
					btnClock.setEnabled(true);
					btnMarker.setVisible(true);
					btnMarker.setEnabled(false);
					btnDeleteFile.setEnabled(true);
					btnDeleteFile.setVisible(true);
					try {
						ProfileHandler.setTraceMode("Record");
					} catch (Exception e) {
						
						e.printStackTrace();
					}
					switchUI();
					break;
					
                case 1: // Download from MRM
                	//test stuff
                	if( debug_level == 9)
                	{
                		test_memory();
                	}
                	
                	setTraceMode( "Dump" );
                	// Entering Dump from the UI always targets the device download, never a local
                	// decode.
                	setDumpMode( 0 );
                	checkLongLive.setEnabled(false);
                	progressBar.setStringPainted(true);
					progressBar.setValue(0);
					progressBar.setEnabled(true);
					progressBar.setVisible(true);
					progressBar.setIndeterminate(false);
					lblFileSize.setVisible(true);
					checkLock.setVisible(false);
                	rdbtnLiveTracing.setForeground(new CustomColors().getColor("Black"));
					rdbtnGetRecord.setForeground(new CustomColors().getColor("Blue"));
					rdbtnPerformRecord.setForeground(new CustomColors().getColor("Black"));
					rdbtnLiveTracing.setSelected(false);
					rdbtnGetRecord.setSelected(true);
					rdbtnPerformRecord.setSelected(false);
					mntmMode_LiveTracing.setEnabled(true);
					mntmMode_GetRecord.setEnabled(false);
					mntmMode_PerformRecord.setEnabled(true);
					mntmFilter.setEnabled(false);
					mntmBootConfig.setEnabled(false);		
					btnStop.setVisible(true);
					btnStop.setEnabled(false);
					btnStart.setIcon(CustomIcons.getImageIcon("Down"));		
					btnStart.setText("Download");
					btnStart.setEnabled(true);
					mntmFilter.setEnabled(false);
					btnClock.setVisible(true);
					btnClock.setEnabled(true);
					btnMarker.setVisible(false);
					btnMarker.setEnabled(false);
					btnDeleteFile.setVisible(false);
					try {
						ProfileHandler.setTraceMode("Dump");
					} catch (Exception e) {
						e.printStackTrace();
					}
					switchUI();
                	break;
			}
		}
		
		/**
		 * USB delegates file closing to the serial handler; otherwise fo is closed and any
		 * exception, including fo being null, is ignored.
		 */
		public static void closeFiles()
		{
			if( getLink().equals( "USB" ) )
				serialPortHandler.closeFiles();
			else
			{
				try { fo.close();}catch(Exception e) {};
			}
		}
		
		/**
		 * Asks the device for its trace state. Over USB the reply is handled elsewhere and this
		 * method optionally waits for it; over TCP the reply is read and parsed here into
		 * MRMTraceMode and fileSize.
		 */
		public static void getInfos( boolean wait_for_response ) 
		{
			if( getLink().equals( "USB") ) 
			{
				WaitForMRMResponse = true; // before the request: its answer may come at once
				serialPortHandler.sendStmaCommand( getModem_port_name(), Library.GET_TRACE_INFO );
				if( wait_for_response == false )
					return;
				// Each wait ends on a notify or after 10 seconds and the flag is checked again, so
				// the loop runs until WaitForMRMResponse is cleared; called from the event thread
				// this blocks the UI meanwhile.
				synchronized ( serialPortHandler ) 
				{ 
					while( WaitForMRMResponse == true )
					{
						try { serialPortHandler.wait(10000L); } catch (InterruptedException e1) { DebugInfo(e1.getMessage() + "\n"); }
					}
				}
			} 
			else if( getLink().equals( "TCP") ) 
			{
				byte[] tmpArr = new byte[1024];
				
				int err = socketsHandler.sendCommand( Library.GET_TRACE_INFO, tmpArr, true, true );
				if( err == 0 )
				{
					// Byte 9 of the reply is the device's current trace mode, later stored in
					// MRMTraceMode.
					int currentTraceMode = tmpArr[9] & 0xFF;
					int startUpTraceMode = tmpArr[10] & 0xFF;
					int recordLength = tmpArr[10] & 0xFF;
					int traceFilter = tmpArr[25] & 0xFF;
					int softError = tmpArr[26] & 0xFF;
					// File size is big-endian in bytes 11 to 14; bytes 00 24 00 00 give 0x240000 =
					// 2359296, shown as 2,304 KB.
					long file_size_tmp = (tmpArr[14] & 0xFF) + 
										(tmpArr[13] & 0xFF) * 256 + 
										(tmpArr[12] & 0xFF) * 256* 256 +
										(tmpArr[11] & 0xFF) * 256* 256* 256;
					long max_size_tmp = (tmpArr[18] & 0xFF) + 
										(tmpArr[17] & 0xFF) * 256 + 
										(tmpArr[16] & 0xFF) * 256* 256 +
										(tmpArr[15] & 0xFF) * 256* 256* 256;
					// The reply is used only when the maximum size in bytes 15 to 18 equals
					// 9437184 (0x900000); otherwise nothing is updated and a read error is logged.
					if( max_size_tmp == 9437184 )
					{
						setMRMTraceMode( currentTraceMode );
						setFileSize( file_size_tmp );
						ShowNewFileSize();
						if( softError != 0 )
							DebugInfo_force(" ! Software Error ! : " + softError + "\n");
					}
					else
						DebugInfo( "Unexpected read error in getInfos()" );
				}
				else
					DebugInfo( "Read error in getInfos(): " + err);
			}
			
			return;
		}
		
		/**
		 * Sends a raw STMA frame over the current link; the TCP reply is read into a scratch
		 * buffer and discarded, and the method always returns 0.
		 */
		public static int sendStmaCommand( byte[] cmdArray ) 
		{		
			if( getLink().equals( "USB") ) 
				serialPortHandler.sendStmaCommand( getModem_port_name(), cmdArray );
			else if( getLink().equals( "TCP") ) 
			{
				byte[] tmpArr = new byte[1024];
				socketsHandler.sendCommand( cmdArray, tmpArr, true, true );
			}
			return 0;
		}
		
		/**
		 * Rebuilds the settings flag from the available COM ports and the profile values,
		 * including the output folder; the device branch then decides the final result, with MRM
		 * over TCP needing both sockets to connect and MRM over USB needing the trace port to be
		 * present.
		 */
		public static void checkSettings() {

			boolean temp_Bln;

			Enumeration<?> en = CommPortIdentifier.getPortIdentifiers();

			CommPortIdentifier portID;

			ArrayList<String> list_check_ports = new ArrayList<String>();

			while (en.hasMoreElements()) {
				portID = (CommPortIdentifier) en.nextElement();
				if (portID.getName().contains("COM")) {
					list_check_ports.add(portID.getName());
				}
				SimpleDebugPrint(" checkSettings : Port =" + portID.getName());
			}

			// Each failed check or failed profile read below sets the flag to false.
			if (list_check_ports.isEmpty()) {
				setSettings(false);
			}

			try {
				setDevice(ProfileHandler.getDevice());
			} catch (Exception e) {
				setSettings(false);
			}

			try {
				setModem_port_name(ProfileHandler.getModemPort());
			} catch (Exception e) {
				setSettings(false);
			}

			try {
				setTrace_port_name(ProfileHandler.getTracePort());
			} catch (Exception e) { 
				setSettings(false);
			}

			try {
				setOutputpath(ProfileHandler.getOutputPath());
			} catch (Exception e) {
				setSettings(false);
			}

			try {
				setLink(ProfileHandler.getLink());
			} catch (Exception e) {
				setSettings(false);
			}

			// A missing or non-numeric debug level falls back to 0.
			try { 
				debug_level=Integer.parseInt(ProfileHandler.getDebugLevel());
			} catch (Exception e) {
				debug_level=0;
			}

			File dir_file_check = new File(getOutputpath());

			temp_Bln = (dir_file_check.isDirectory() == false);

			if (temp_Bln == true) {
				setSettings(false);
			}

			if (getDevice().equals("TiGR")) {

					temp_Bln = getTrace_port_name().contains("COM") == false;

					temp_Bln |= getModem_port_name().contains("COM") == false;

					if (temp_Bln == true) {
						setSettings(false);
					} else {

						if (list_check_ports.contains(getTrace_port_name()) && 
							list_check_ports.contains(getModem_port_name())) {
							try {
								serialPortHandler.check_data_available_on_trace_port(getTrace_port_name());
							} catch (Exception e) {
								setSettings(false);
							}
						} else {
							setSettings(false);
						}
					}
			} else if (getDevice().equals("MRM")) {
				// For MRM over TCP, both test connections must return 0 for the settings to count
				// as valid.
				if( getLink().equals( "TCP") )
				{
					if( (socketsHandler.connectTestSTMA() == 0) &&
						(socketsHandler.connectTestTraces() == 0) )
						setSettings(true);
					else
						setSettings(false);
				} else {
					// For MRM over USB only the trace port is checked: its name must contain "COM"
					// and appear among the ports found.
					temp_Bln = getTrace_port_name().contains("COM");
					if (temp_Bln == false) {
						setSettings(false);
					} else {

						if (list_check_ports.contains(getTrace_port_name())) {
							setSettings(true);
						} else {
							setSettings(false);
						}
					}
				}
			} else {
				setSettings(false);
			}

		}

		public static String getDevice() {
			return device;
		}

		public static void setDevice(String device) {
			MainWindow.device = device;
		}

		public static boolean isSettings() {
			return isSettings;
		}

		public static void setSettings(boolean isSettings) {
			MainWindow.isSettings = isSettings;
		}

		public static int getCheckPort() {
			return checkPort;
		}

		public static void setCheckPort(int checkPort) {
			MainWindow.checkPort = checkPort;
		}

		/**
		 * Replays a local file as a Dump with dumpMode 1, which turns on batched logging; Stop is
		 * disabled again after setStateRunning because this replay is driven by DownloadSimulation
		 * rather than the device.
		 */
		private void simulationRecord(final String fileName) {
			setDumpMode(1);
			setTraceMode("Dump");
			progressBar.setEnabled(true);
			
			setStateRunning();
			
			btnStop.setEnabled(false);
			new DownloadSimulation(fileName).start();
		}
	
		/**
		 * Each call starts a new ProgressBar thread; the stop flag is cleared before the thread
		 * starts.
		 */
		public static void startProgressBar() {
			progress_bar_stop = false;
			progressBar.setEnabled(true);
			new ProgressBar().start();
		}
		
		public static void stopProgressBar() {
			progress_bar_stop = true;
		}
		
		public static long getUmax() {
			return umax;
		}
		
		public static void setUmax(long umax) {
			MainWindow.umax = umax;
		}
		
		public static long getU() {
			return u;
		}

		public static void setU(long u) {
			MainWindow.u = u;
		}
		
		//Represent the Decode Raw(bin or raw) file feature
		private void sim_clickStart() { 
				
				// The frame is disabled while the chooser is open and re-enabled afterwards
				// whatever the outcome.
				frame.setEnabled(false);

				JFileChooser fileChooserFrom = new JFileChooser(getOutputpath());
				RawFileFilter fileFilter = new RawFileFilter(2);
				fileChooserFrom.setFileFilter(fileFilter);
				int returnVal = fileChooserFrom.showOpenDialog(fileChooserFrom);
				String fileName = null;

				if (returnVal == JFileChooser.APPROVE_OPTION) {
					fileName = fileChooserFrom.getSelectedFile().getAbsolutePath()
							.toString();
				} else {
					fileName = "";
				}
				SimpleDebugPrint("name=" + fileName);

				// Cancelling yields an empty name, so nothing else happens.
				if (fileName.length() != 0) {

					// The extension test matches ".BIN", ".bin" or ".raw" anywhere in the path,
					// not only at its end.
					if (fileName.contains(".BIN") | fileName.contains(".bin")
							| fileName.contains(".raw")) {

							try {
								File fir_File = new File(getOutputpath());
								if (!fir_File.isDirectory()) {
									fir_File.mkdir();														
								}
							} catch (Exception e1) {
								DebugInfo(e1.getMessage() + "\n");
							}
							
					/* empty all at display space, a new simulation record is coming. */
							clean();
							// clean empties tables, log and charts just before the replay starts
							// filling them.
							simulationRecord(fileName);
					}
				}
				frame.setEnabled(true);
				frame.setVisible(true);
		}

		public static void clean() {
			// Rows are removed through the data vector directly, which sends no table event, so
			// fireTableDataChanged must follow.
			modelAT.getDataVector().removeAllElements();     		/* remove all datas, but also you must 
																	* notify the it's modifying, refer to doc. */
			modelAT.fireTableDataChanged();
			
			modelL3.getDataVector().removeAllElements();
			modelL3.fireTableDataChanged();
			
			cleancell();
			// setText replaces the content of the existing document, so log_doc stays valid for
			// later updates.
			textPaneLog.setText(null);
			
			// Setting the age to 0 prunes the live series down to its newest period; the age then
			// stays at 60 until addPoint2ServingCell sets it back to 60000.
			seriesLiveServingCell.setMaximumItemAge(0);
			seriesLiveServingCell.setMaximumItemAge(60);
			
			clean_graph();
			
			DebugInfo("Clean Scot's UI" + "\n");					
			SimpleDebugPrint("PC TIME : " + BasicFunctions.getPCTime("HH:mm:ss") + "\n");
			SimpleDebugPrint("PC TIME : " + BasicFunctions.getPCTime("yyyyMMdd_H-m-ss") + "\n");
			SimpleDebugPrint("PC TIME : " + BasicFunctions.getPCTime("yy_MM_dd HH:mm:ss") + "\n");						

			// The 100 ms pause blocks the calling thread, often the event thread.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				DebugInfo(e.getMessage() + "\n");
			}
		} 
		
		/**
		 * Removes all record series and every marker in the three lists; each list is checked for
		 * null because they exist only after initialRecordChart.
		 */
		public static void clean_graph() {
			
			if( datasetRecordchart != null )
				datasetRecordchart.removeAllSeries();

            /* Remove all the Markers. */
			if( dedicatedMarker != null )
			for (int i = 0; i < dedicatedMarker.size(); i++) {
				((XYPlot) chartpanelRecord.getChart().getPlot())
						.removeDomainMarker(dedicatedMarker.get(i), Layer.BACKGROUND);
			}
			if (listenerMarker != null) 
			for (int i = 0; i < listenerMarker.size(); i++) {
				((XYPlot) chartpanelRecord.getChart().getPlot())
						.removeDomainMarker(listenerMarker.get(i), Layer.BACKGROUND);
			}
			if( infoMarker != null )
				for (int i = 0; i < infoMarker.size(); i++) {
					((XYPlot) chartpanelRecord.getChart().getPlot())
							.removeDomainMarker(infoMarker.get(i), Layer.BACKGROUND);
				}
			
		}
		
		/**
		 * Resets the cell table to 7 blank rows; the final event is needed because the data vector
		 * was emptied directly.
		 */
		public static void cleancell() {
			modelcell.getDataVector().removeAllElements();

			modelcell.addRow(new Object[] { " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " " });
			modelcell.addRow(new Object[] { " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " " });
			modelcell.addRow(new Object[] { " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " " });
			modelcell.addRow(new Object[] { " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " " });
			modelcell.addRow(new Object[] { " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " " });
			modelcell.addRow(new Object[] { " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " " });
			modelcell.addRow(new Object[] { " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " " });
			modelcell.fireTableDataChanged();
			
		}
		
		public static byte[] getSim_tmpStack() {
			return sim_tmpStack;
		}

		public static void setSim_tmpStack(byte[] sim_tmpStack) {
			MainWindow.sim_tmpStack = sim_tmpStack;
		}
		
		/** 
		 * Get the start time of the dedicated marker
		 * @return the start time of the dedicated marker
		 */
		public static float getDedicateMarkerStart() {
			return dedicateMarkerStart;
		}

		/** 
		 * Set the start time of the dedicated marker
		 * @param dedicateMarkerStart the start time of the dedicated marker
		 */
		public static void setDedicateMarkerStart(float dedicateMarkerStart) {
			MainWindow.dedicateMarkerStart = dedicateMarkerStart;
		}
		
		/** 
		 * Get the stop time of the dedicated marker
		 * @return the stop time of the dedicated marker
		 */
		public static float getDedicateMarkerStop() {
			return dedicateMarkerStop;
		}
		 
		/** 
		 * Set the stop time of the dedicated marker
		 * @param dedicateMarkerStop the stop time of the dedicated marker
		 */
		public static void setDedicateMarkerStop(float dedicateMarkerStop) {
			MainWindow.dedicateMarkerStop = dedicateMarkerStop;
		}
		
		/** 
		 * Get the start time of the listener marker
		 * @return the start time of the listener marker
		 */
		public static float getListenerMarkerStart() {
			return listenerMarkerStart;
		}

		/** 
		 * Set the start time of the listener marker
		 * @param listenerMarkerStart the start time of the listener marker
		 */
		public static void setListenerMarkerStart(float listenerMarkerStart) {
			MainWindow.listenerMarkerStart = listenerMarkerStart;
		}
		
		/** 
		 * Get the stop time of the listener marker
		 * @return the stop time of the listener marker
		 */
		public static float getListenerMarkerStop() {
			return listenerMarkerStop;
		}
		 
		/** 
		 * Set the stop time of the listener marker
		 * @param listenerMarkerStop the stop time of the listener marker
		 */
		public static void setListenerMarkerStop(float listenerMarkerStop) {
			MainWindow.listenerMarkerStop = listenerMarkerStop;
		}
		/** 
		 * Get the start time of the record
		 * @return the start time of the record
		 */
		public static float getStartTimeRecord() {
			return startTimeRecord;
		}
		/** 
		 * Set the start time of the record
		 * @param startTimeRecord the start time of the record
		 */
		public static void setStartTimeRecord(float startTimeRecord) {
			MainWindow.startTimeRecord = startTimeRecord;
		}
		
		public static int getDivider_atl3() {
			return divider_atl3;
		}

		public static void setDivider_atl3(int divider_atl3) {
			MainWindow.divider_atl3 = divider_atl3;
		}
		/** 
		 * Get the stop time of the record
		 * @return the stop time of the record
		 */
		public static float getStopTimeRecord() {
			return stopTimeRecord;
		}
		/** 
		 * Set the stop time of the record
		 * @param stopTimeRecord the stop time of the record
		 */
		public static void setStopTimeRecord(float stopTimeRecord) {
			MainWindow.stopTimeRecord = stopTimeRecord;
		}
		
		/**
		 * Requires initialize to have created cclCustomColors.
		 */
		public static Color getColor(String name) {
			return cclCustomColors.getColor(name);
		}
		
		public static void setFileSize(long value) {
			fileSize = value;
		}
		
		/**
		 * Shows the size in KB with grouping, e.g. 2359296 bytes gives "File Size: 2,304 KB";
		 * visible only for a device Dump or for Record, and while idle it also resets the progress
		 * bar for that mode.
		 */
		public static void ShowNewFileSize() {
			String tmp = String.format("File Size: %,4d KB",fileSize/1024);
			lblFileSize.setText(tmp);
			if ((getTraceMode().equals("Dump") && getDumpMode() == 0) ||
				 getTraceMode().equals("Record") 
			  ){
				lblFileSize.setVisible(true);
				// While a run is active the progress bar is left to the running progress logic.
				if (isStateRunning()==false) {
					if (getTraceMode().equals("Dump") && getDumpMode() == 0) {
						progressBar.setStringPainted(true);
						progressBar.setValue(0);
						progressBar.setEnabled(true);
						progressBar.setVisible(true);
						progressBar.setIndeterminate(false);
					}
					else if(getTraceMode().equals("Record")) {
						progressBar.setEnabled( true );
						progressBar.setStringPainted(true);
						progressBar.setValue((int) (100 * fileSize / 9437184));
						progressBar.setIndeterminate(false);
						progressBar.setVisible(true);
					}
				}
			} else {
				lblFileSize.setVisible(false);
			}
		}
		
		/**
		 * Setting 1 here has the same effect as update_Log_Screen_first.
		 */
		public static void setLog_first_msg(int value) {
			log_first_msg = value;
		}
		
		/**
		 * Passing false forces the next log call to rebuild its style and re-read the document.
		 */
		public static void setLog_style_bool(boolean value) {
			log_style_bool = value;
		}

		public static void setLog_small_file(boolean value) {
			log_small_file = value;
		}
		
		public static boolean getLog_small_file() {
			return log_small_file;
		}
		
		/**
		 * Set from the GET_TRACE_INFO reply; a nonzero value blocks switchMode.
		 */
		public static void setMRMTraceMode( int value )
		{
			MRMTraceMode = value; 
		}
		
		public static int getMRMTraceMode()
		{
			return MRMTraceMode;
		}
		
		public static void setDumpMode( int value )
		{
			dumpMode = value;
		}
		
		public static int getDumpMode()
		{
			return dumpMode;
		}
		
		public static void setRecordMode( int value )
		{
			recordMode = value;
		}
		
		public static int getRecordMode()
		{
			return recordMode;
		}
		
		/**
		 * Passes one field and value to the workbook that clickStart creates for TCP Live runs.
		 */
		public static void writeCell(String field,String value){
			
			ExcelHandler.writeCell(field, value);
		}
}
