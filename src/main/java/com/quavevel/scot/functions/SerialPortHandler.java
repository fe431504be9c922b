package com.quavevel.scot.functions;

import com.quavevel.scot.library.Library;
import com.quavevel.scot.objects.OTFrame2;
import com.quavevel.scot.objects.StmaEngine;
import com.quavevel.scot.ui.MainWindow;
import com.quavevel.scot.ui.Settings;
import com.sun.comm.Win32Driver;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;
import javax.swing.JOptionPane;

public class SerialPortHandler implements SerialPortEventListener {

	byte current_stma_cmd_id = 0;

	private static OTFrame2 otFrame = new OTFrame2();
    private static byte[] tmpArray = new byte[Library.serialBufferLength];
	private static Decoder decoderOT = new Decoder();
	FileOutputStream fo;
		
	public void closeFiles(){		
		try{
			fo.close();
		}catch(Exception e){			
		}
	}
	
	
	public byte get_cmd_id(){
		return this.current_stma_cmd_id;
	}
	
	public void set_cmd_id(byte value){
		this.current_stma_cmd_id = value;
	}
	
	class MrmActivate extends Thread {

		int i = 1;

		private String portname;

		public MrmActivate(String portname) {

			this.portname = portname;
		}

		public void run() {
			while (portList.hasMoreElements()) {
				tracePortId = (CommPortIdentifier) portList.nextElement();
			}
			try {
				tracePortId = CommPortIdentifier.getPortIdentifier(portname);
			} catch (NoSuchPortException ex) {
				JOptionPane.showMessageDialog(null, ex.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(ex.getMessage() + "\n");
			}
			try {
				tracePort = (SerialPort) tracePortId.open("scot", 100);

			} catch (PortInUseException ex) {
				JOptionPane.showMessageDialog(null, ex.getMessage(), "wrong"
						+ tracePortId.getName(), JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(ex.getMessage() + "\n");
			}
			try {
				traceInputStream = tracePort.getInputStream();

			} catch (IOException e1) {
				JOptionPane.showMessageDialog(null, e1.getMessage(),
						"Warn4444ing", JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e1.getMessage() + "\n");
			}
			try {
				tracePort.setSerialPortParams(115200, 8, 1,
						SerialPort.PARITY_NONE);

			} catch (UnsupportedCommOperationException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			try {
				tracePort.addEventListener(new Listener_test());
			} catch (TooManyListenersException e1) {
				BasicFunctions.DebugInfo(e1.getMessage() + "\n");
			}

			tracePort.notifyOnDataAvailable(true);
			try {
				traceOutputStream = tracePort.getOutputStream();
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}

			mrmSendActivateSTMA(31);
		}

	}


	class MrmIsActivated extends Thread {

		public MrmIsActivated() {

		}

		public void run() {
			try {
				sleep(400);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			BasicFunctions.SimpleDebugPrint("activationStep0 \n" );
			try {
				traceOutputStream.write(Library.activationStep1);
			} catch (IOException e) {
				tracePort.close();
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}

			try {
				sleep(400);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (MainWindow.isActivated()) {
				MainWindow.SetStateReady();
			} else {
				MainWindow.setStateBeforeSettings();
				JOptionPane
						.showMessageDialog(
								null,
								"Trace feature has been deactivated.\nTo activate the feature, click 'Activation' button.",
								"Info", JOptionPane.INFORMATION_MESSAGE);
			}

			tracePort.close();

		}
	}

	public void mrmSendActivateSTMA(int i) {

		switch (i) {

		case 1:
			try {
				traceOutputStream.write(Library.activationStep1);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(),
						"Warn1ing", JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			break;

		case 2:
			try {
				traceOutputStream.write(Library.activationStep2);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(),
						"Warn2ing", JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			break;
		case 3:
			try {
				traceOutputStream.write(Library.activationStep3);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(),
						"Warn3ing", JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			break;
		case 4:
			try {
				traceOutputStream.write(Library.activationStep4);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			break;
		case 5:
			try {
				traceOutputStream.write(Library.activationStep5);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			break;
		case 6:
			try {
				traceOutputStream.write(Library.activationStep6);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			break;
		case 7:
			try {
				traceOutputStream.write(Library.activate_OT);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			break;
		case 8:
			try {
				traceOutputStream.write(Library.activationStep8);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			break;
		case 9:
			try {
				traceOutputStream.write(Library.activationStep9);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			break;
		case 10:
			try {
				traceOutputStream.write(Library.activationStep10);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			break;

		case 11:
			try {
				traceOutputStream.write(Library.activationStep11);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			break;
		case 12:
			try {
				traceOutputStream.write(Library.activationStep12);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			break;

		case 13:
			try {
				traceOutputStream.write(Library.activationStep13);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			break;

		case 14:
			try {
				traceOutputStream.write(Library.activationStep14);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");

			}
			break;

		case 15:
			try {
				traceOutputStream.write(Library.activationStep15);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			break;
		case 16:
			try {
				traceOutputStream.write(Library.activationStep16);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			break;

		case 17:
			try {
				traceOutputStream.write(Library.activationStep17);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			break;
		case 18:
			try {
				traceOutputStream.write(Library.activationStep18);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			break;

		case 19:
			try {
				traceOutputStream.write(Library.activationStep19);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			break;

		case 20:
			try {
				traceOutputStream.write(Library.activationStep20);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			break;
		case 21:
			try {
				traceOutputStream.write(Library.activationStep21);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			break;
		case 22:
			try {
				traceOutputStream.write(Library.activationStep22);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			break;
		case 23:
			try {
				traceOutputStream.write(Library.activationStep23);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			break;
		case 24:
			try {
				traceOutputStream.write(Library.activationStep24);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			break;
		case 25:
			try {
				traceOutputStream.write(Library.activationStep25);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			break;
		case 26:
			try {
				traceOutputStream.write(Library.activationStep26);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			break;
		case 27:
			try {
				traceOutputStream.write(Library.activationStep27);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			break;

		case 28:
			try {
				traceOutputStream.write(Library.activationStep28);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			break;

		case 29:
			try {
				traceOutputStream.write(Library.activationStep29);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			break;

		case 30:
			try {
				traceOutputStream.write(Library.activationStep30);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			break;
		case 31:
			try {
				traceOutputStream.write(Library.activationStep31);

			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
						JOptionPane.ERROR_MESSAGE);
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}

			// Close tracePort
			tracePort.close();

			MainWindow.setStateBeforeSettings();
			MainWindow.setActivated(true);

			JOptionPane
					.showMessageDialog(
							null,
							"Trace feature has been activated.\nPlease reboot your MRM to apply the change.",
							"Info", JOptionPane.INFORMATION_MESSAGE);
			break;

		default:
			break;
		}
	}

	private Enumeration<?> portList = CommPortIdentifier.getPortIdentifiers();

	private SerialPort tracePort;
	private SerialPort  modemPort;

	private CommPortIdentifier tracePortId;
	private CommPortIdentifier  modemPortId;

	private InputStream traceInputStream;
	private BufferedInputStream bufferedTraceInput = null;
	private InputStream modemInputStream;

	private OutputStream traceOutputStream;
	private OutputStream modemOutputStream;

	/**
	 * Name TRACE file
	 */
	private static String filename;
	private static String filename_log = "";// Name log file

	// Name of the trace file name setter and getter

	/**
	 * @return the filename
	 */
	public static String getFilename() {
		return filename;
	}

	/**
	 * @return the filenamelog
	 */
	public static String getFilename_log() {
		return filename_log;
	}

	/**
	 * @param filename
	 *            the filename to set
	 */
	public static void setFilename(String filename) {
		SerialPortHandler.filename = filename;
	}

	/**
	 * @param filename
	 *            the filenamelog to set
	 */
	public static void setFilename_log(String filename_log) {
		SerialPortHandler.filename_log = filename_log;
	}

	private byte[] tmpStack = new byte[0];
	private byte[] tmpStack2 = new byte[0];

	public SerialPortHandler() {

		// Initialize the Win32 comm driver
		Win32Driver w32Driver = new Win32Driver();
		w32Driver.initialize();
	}

	/**
	 * Method to append every stack byte of Live Tracing to tmpStack collection
	 */
	private void arrayAppending(byte[] b) {
		// make better in length
		byte[] addition = new byte[tmpStack.length + b.length];
		// fill the beginning with previous array
		System.arraycopy(tmpStack, 0, addition, 0, tmpStack.length);
		// fill last begin at the end of the beginning of the array
		System.arraycopy(b, 0, addition, tmpStack.length, b.length);

		tmpStack = new byte[addition.length];
		System.arraycopy(addition, 0, tmpStack, 0, addition.length);

	}

	public void check_data_available_on_trace_port(String portname)
			throws IOException {
		while (portList.hasMoreElements()) {
			tracePortId = (CommPortIdentifier) portList.nextElement();
		}
		/*
		 * #A While a new element doesn't exists --> loop ends. Then
		 * tracePortId is a mrm trace port identifier. Passing to the next
		 * #command...
		 */
		try {
			tracePortId = CommPortIdentifier.getPortIdentifier(portname);
		} catch (NoSuchPortException ex) {
			BasicFunctions.DebugInfo(ex.getMessage() + "\n");
		}

		try {
			tracePort = (SerialPort) tracePortId.open("scot", 100);
		} catch (PortInUseException ex) {
			BasicFunctions.DebugInfo(ex.getMessage() + "\n");
		}

		/*
		 * #B Open a serial port on mrm trace port for communication
		 */
		try {
			tracePort.setSerialPortParams(115200, 8, 1, SerialPort.PARITY_NONE);

		} catch (UnsupportedCommOperationException e) {
			BasicFunctions.DebugInfo(e.getMessage() + "\n");
		}
		try {
			traceInputStream = tracePort.getInputStream();
		} catch (IOException e1) {
			BasicFunctions.DebugInfo(e1.getMessage() + "\n");
		}

		try {
			tracePort.addEventListener(new Listener_DATA_AVAILABLE_ON_TRACE_PORT());
		} catch (TooManyListenersException e1) {
			BasicFunctions.DebugInfo(e1.getMessage() + "\n");
		}

		// start timer
		Timer_DATA_AVAILABLE_ON_TRACE_PORT timer_d = new Timer_DATA_AVAILABLE_ON_TRACE_PORT();
		timer_d.start();

		tracePort.notifyOnDataAvailable(true);

	}

	/**
	 * Method to close mrm trace port
	 */
	public void closeTracePort() {
		try {
			tracePort.removeEventListener();
			tracePort.close();
		} catch (Exception e) {
		}

	}

	public void closeModemPort() {
		try {
			modemPort.removeEventListener();
			modemPort.close();
		} catch (Exception e) {
		}

	}
	
	public void closePorts() {
		this.closeTracePort();
		this.closeModemPort();
	}
	
	/**
	 * Method to Deactivate OT frame feature
	 * 
	 * @param portname
	 */
	public void DeActivation(String portname) {
		while (portList.hasMoreElements()) {
			tracePortId = (CommPortIdentifier) portList.nextElement();
		}
		/*
		 * #A While a new element doesn't exists --> loop ends. Then
		 * tracePortId is a mrm trace port identifier. Passing to the next
		 * #command...
		 */
		try {
			tracePortId = CommPortIdentifier.getPortIdentifier(portname);
		} catch (NoSuchPortException ex) {
			JOptionPane.showMessageDialog(null, ex.getMessage(), "Warning",
					JOptionPane.ERROR_MESSAGE);
			BasicFunctions.DebugInfo(ex.getMessage() + "\n");
		}

		try {
			tracePort = (SerialPort) tracePortId.open("scot", 100);
		} catch (PortInUseException ex) {
			JOptionPane.showMessageDialog(null, ex.getMessage(), "wrong"
					+ tracePortId.getName(), JOptionPane.ERROR_MESSAGE);
			BasicFunctions.DebugInfo(ex.getMessage() + "\n");
		}

		/*
		 * #B Open a serial port on mrm trace port for communication
		 */
		try {
			traceInputStream = tracePort.getInputStream();
		} catch (IOException e1) {
			JOptionPane.showMessageDialog(null, e1.getMessage(),
					"Warn4444ing", JOptionPane.ERROR_MESSAGE);
			BasicFunctions.DebugInfo(e1.getMessage() + "\n");
		}

		try {
			tracePort.setSerialPortParams(115200, 8, 1, SerialPort.PARITY_NONE);

		} catch (UnsupportedCommOperationException e) {
			JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
					JOptionPane.ERROR_MESSAGE);
			BasicFunctions.DebugInfo(e.getMessage() + "\n");
		}
		try {
			tracePort.addEventListener(new Listener_test2());
		} catch (TooManyListenersException e1) {
			BasicFunctions.DebugInfo(e1.getMessage() + "\n");
		}

		tracePort.notifyOnDataAvailable(true);

		/*
		 * #C Open the mrm trace port for communication
		 */
		try {
			traceOutputStream = tracePort.getOutputStream();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
					JOptionPane.ERROR_MESSAGE);
			BasicFunctions.DebugInfo(e.getMessage() + "\n");
		}
		try {
			traceOutputStream.write(Library.deactivate_OT);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, e.getMessage(), "Warning",
					JOptionPane.ERROR_MESSAGE);
			BasicFunctions.DebugInfo(e.getMessage() + "\n");
		}
	}

	public InputStream getInputStream() {
		return traceInputStream;
	}

	public OutputStream getoOutputStream() {
		return traceOutputStream;
	}
	
	/**
	 * To check if Activation is done or not
	 * 
	 * @param portname
	 */
	public void isActivated(String portname) {
		while (portList.hasMoreElements()) {
			tracePortId = (CommPortIdentifier) portList.nextElement();
		}
		/*
		 * #A While a new element doesn't exists --> loop ends. Then
		 * tracePortId is a mrm trace port identifier. Passing to the next
		 * #command...
		 */
		try {
			tracePortId = CommPortIdentifier.getPortIdentifier(portname);
			BasicFunctions.SimpleDebugPrint(" isActivated port name "+portname+"\n");
		} catch (NoSuchPortException ex) {
			BasicFunctions.DebugInfo(ex.getMessage() + "\n");
		}

		try {
			tracePort = (SerialPort) tracePortId.open("scot", 100);
		} catch (PortInUseException e) {
		}
		/*
		 * #B Open a serial port on mrm trace port for communication
		 */
		try {
			traceInputStream = tracePort.getInputStream();
		} catch (IOException e1) {
			JOptionPane.showMessageDialog(null, e1.getMessage(), "Warning",
					JOptionPane.ERROR_MESSAGE);
			tracePort.close();
			BasicFunctions.DebugInfo(e1.getMessage() + "\n");
		}
		/*
		 * Set the communication with the mrm trace port
		 */
		try {
			tracePort.setSerialPortParams(115200, 8, 1, SerialPort.PARITY_NONE);

		} catch (UnsupportedCommOperationException e) {
			tracePort.close();
			BasicFunctions.DebugInfo(e.getMessage() + "\n");
		}

		try {
			tracePort.addEventListener(new Listener_MrmIsActivated());
		} catch (TooManyListenersException e1) {
			tracePort.close();
			BasicFunctions.DebugInfo(e1.getMessage() + "\n");
		}

		tracePort.notifyOnDataAvailable(true);
		/*
		 * #C Open the mrm trace port for communication
		 */
		try {
			traceOutputStream = tracePort.getOutputStream();
		} catch (IOException e) {
			tracePort.close();
			BasicFunctions.DebugInfo(e.getMessage() + "\n");
		}
		new MrmIsActivated().start();
	}
	
	
	/**
	 * To stop Live Tracing by serial method
	 * 
	 * @param portname
	 * @throws IOException
	 */

	public void mrmSerialStop(String portname) throws IOException {
		tracePort.close();
		while (portList.hasMoreElements()) {
			tracePortId = (CommPortIdentifier) portList.nextElement();
		}
		/*
		 * #A While a new element doesn't exists --> loop ends. Then
		 * tracePortId is a mrm trace port identifier. Passing to the next
		 * #command...
		 */
		try {
			tracePortId = CommPortIdentifier.getPortIdentifier(portname);
		} catch (NoSuchPortException ex) {
			BasicFunctions.DebugInfo(ex.getMessage() + "\n");
		}

		try {
			tracePort = (SerialPort) tracePortId.open("scot", 100);
		} catch (PortInUseException ex) {
			BasicFunctions.DebugInfo(ex.getMessage() + "\n");
		}
		/*
		 * #B Open a serial port on mrm trace port for communication
		 */
		try {
			traceInputStream = tracePort.getInputStream();
		} catch (IOException e1) {
			BasicFunctions.DebugInfo(e1.getMessage() + "\n");
		}
		try {
			tracePort.setSerialPortParams(115200, 8, 1, SerialPort.PARITY_NONE);

		} catch (UnsupportedCommOperationException e) {
			BasicFunctions.DebugInfo(e.getMessage() + "\n");
		}
		try {
			tracePort.addEventListener(new Listener_mrmSerialStop());
		} catch (TooManyListenersException e1) {
			BasicFunctions.DebugInfo(e1.getMessage() + "\n");
		}

		tracePort.notifyOnDataAvailable(true);
		/*
		 * #C Open the mrm trace port for communication
		 */
		try {
			traceOutputStream = tracePort.getOutputStream();
		} catch (IOException e) {
			BasicFunctions.DebugInfo(e.getMessage() + "\n");
		}
		try {
			traceOutputStream.write(Library.LIVE_TRACING_STOP);
		} catch (IOException e) {
			BasicFunctions.DebugInfo(e.getMessage() + "\n");
		}

	}
	

	/**
	 * Listener when stopping Live Tracing by serial method
	 * 
	 */
	
	class Listener_mrmSerialStop implements SerialPortEventListener {
		/*
		 * This is the handler to start the communication with trace port. The
		 * traceport will produce an event when it receive any record
		 */
		public void serialEvent(SerialPortEvent arg0) {
			if (arg0.getEventType() == SerialPortEvent.DATA_AVAILABLE) {
				long timeDure;
				ByteArrayOutputStream byteout = new ByteArrayOutputStream(9);
				final byte[] b = new byte[9];
				try {
					byteout.write(b, 0, traceInputStream.read(b));
				} catch (IOException e) {
					BasicFunctions.DebugInfo(e.getMessage() + "\n");
				}
				try {
					byteout.close();
				} catch (IOException e1) {
					BasicFunctions.DebugInfo(e1.getMessage() + "\n");
				}
				final byte[] b3 = byteout.toByteArray();
				StringBuilder sb = new StringBuilder();
				int i = 0;
	    	    while (i < b3.length) {
	    	    sb.append(BasicFunctions.byte2string(b3, i));
	    	    i ++;
			}
				try {
					if ((b3[4] == 1) && (b3[5] == 0x37)) {
						// Message from MRM CC_CONFIG_REPLY
						// =====================================

						// Check return code for CC_CONFIG_REPLY
						switch (b3[6]) {
						case 0:// OT_STATUS_OK

							// It's Ok, we may continue with stop and save
							// logs

							timeDure = System.currentTimeMillis()
									- MainWindow.getTimeMeasure();

							MainWindow.update_Log_Screen("\n"
									+ String.format("%1$-160s",
											"End of Live Tracing")
									+ "\n"
									+ String.format("%1$-160s",
											BasicFunctions
													.getPCTime("EE dd MMM yyyy HH:mm:ss")
													+ " (PC time)")
									+ "\n"
									+ String.format(
											"%1$-160s",
											"Total Live Tracing Time: "
													+ String.format(
															"%2d,%03d",
															timeDure / 1000,
															timeDure % 1000)
													+ "seconds")
									+ "\n\n", "Green", Color.WHITE,
									true, 1);

							BasicFunctions.DebugInfo("Trace stopped\n");

							// Save logs in log file
							// =======================
							try {
								PrintWriter fos = new PrintWriter(
										filename_log);
								fos.print(MainWindow.textPaneLog.getText());
								fos.close();
							} catch (IOException e) {
								BasicFunctions.DebugInfo(e.getMessage() + "\n");
							}

							tracePort.close();
							// Retour en mode ready' et disable la barre de
							// progression
							MainWindow.progressBar.setEnabled(false);
							MainWindow.SetStateReady();
							break;

						case 1:
							BasicFunctions
									.DebugInfo("OT_STATUS_ERROR_BAD_FRAME\n");
							tracePort.close();
							// Retour en mode ready
							MainWindow.SetStateReady();
							break;

						case 2:
							BasicFunctions
									.DebugInfo("OT_STATUS_ERROR_FEATURE_INACTIVE\n");
							tracePort.close();
							// Retour en mode ready
							MainWindow.SetStateReady();
							break;

						case 3:
							BasicFunctions
									.DebugInfo("OT_STATUS_ERROR_BAD_STATE\n");
							tracePort.close();
							// Retour en mode ready
							MainWindow.SetStateReady();
							break;

						case 4:
							// Record Stop
							tracePort.close();
							timeDure = System.currentTimeMillis()
									- MainWindow.getTimeMeasure();
							MainWindow.update_Log_Screen("\n"
									+ String.format("%1$-160s",
											"End of Record Transfer")
									+ "\n"
									+ String.format("%1$-160s",
											BasicFunctions
													.getPCTime("EE dd MMM yyyy HH:mm:ss")
													+ " (PC time)")
									+ "\n"
									+ String.format(
											"%1$-160s",
											"Total Live Tracing Time: "
													+ String.format(
															"%2d,%03d",
															timeDure / 1000,
															timeDure % 1000)
													+ "seconds")
									+ "\n\n", "Green", Color.WHITE,
									true, 1);

							try {
								PrintWriter fos = new PrintWriter(
										filename_log);
								fos.print(MainWindow.textPaneLog.getText());
								fos.close();
							} catch (IOException e) {
								BasicFunctions.DebugInfo(e.getMessage() + "\n");
							}

							MainWindow.progressBar.setEnabled(false);
							MainWindow.SetStateReady();
							break;

						case 5:
							BasicFunctions
									.DebugInfo("OT_STATUS_ERROR_MEMORY_FULL\n");
							tracePort.close();
							// Retour en mode ready
							MainWindow.SetStateReady();
							break;

						case 6:
							JOptionPane.showMessageDialog(null,
									"OT_STATUS_ERROR_MEMORY_EMPTY", "ERROR",
									JOptionPane.ERROR_MESSAGE);
							BasicFunctions
									.DebugInfo("OT_STATUS_ERROR_MEMORY_EMPTY\n");
							tracePort.close();
							// Retour en mode ready
							MainWindow.SetStateReady();
							break;

						default:
							break;
						}
					} else {
						tracePort.close();
						BasicFunctions.DebugInfo("Unknown Error\n");
						timeDure = System.currentTimeMillis()
								- MainWindow.getTimeMeasure();
						MainWindow.update_Log_Screen("\n"
								+ String.format("%1$-160s", "End of Live Tracing")
								+ "\n"
								+ String.format("%1$-160s",
										BasicFunctions
												.getPCTime("EE dd MMM yyyy HH:mm:ss")
												+ " (PC time)")
								+ "\n"
								+ String.format(
										"%1$-160s",
										"Total Live Tracing Time: "
												+ String.format("%2d,%03d",
														timeDure / 1000,
														timeDure % 1000) + "seconds")
								+ "\n\n", "Green", Color.WHITE, true, 1);
						BasicFunctions.DebugInfo(" Trace stopped\n");
						MainWindow.progressBar.setEnabled(false);// disable
						// la
						// barre
						// de
						// progression
						MainWindow.SetStateReady();
					}
				} catch (Exception e) {
					BasicFunctions.DebugInfo(e.getMessage() + "\n");
				}
			}
		}
	}

	class Listener_Transfer_Record implements SerialPortEventListener {
		/*
		 * This is the handler to start the communication with trace port. The
		 * traceport will produce an event when it receive any record
		 */

		public void serialEvent(SerialPortEvent arg0) {
			if (arg0.getEventType() == SerialPortEvent.DATA_AVAILABLE) {

				readPort_Transfer_Record();
				MainWindow.setDownloadIndicator(MainWindow.getDownloadIndicator()+ 1);
			}// end of if()
		}

	}

	/**
	 * Listener, when event 'DATA_AVAILABLE..." is activated
	 */
	class Listener_DATA_AVAILABLE_ON_TRACE_PORT implements
			SerialPortEventListener {

		public void serialEvent(SerialPortEvent arg0) {
			if (arg0.getEventType() == SerialPortEvent.DATA_AVAILABLE) {
				MainWindow.setData_available_on_trace_port(true);
				tracePort.close();
			}// end of if()
		}// end of serialEvent()

	}// end Listener_DATA_AVAILABLE_ON_TRACE_PORT

	class Listener_test implements SerialPortEventListener {

		public void serialEvent(SerialPortEvent arg0) {
			if (arg0.getEventType() == SerialPortEvent.DATA_AVAILABLE) {
				ByteArrayOutputStream byteout = new ByteArrayOutputStream(2048);
				final byte[] b = new byte[2048];
				try {

					byteout.write(b, 0, traceInputStream.read(b));
					final byte[] b2 = byteout.toByteArray();
					byteout.close();
					traceInputStream.close();
					BasicFunctions.displayByteArray(b2);
				} catch (Exception e) {
				}
			}// end of if
		}// end of serialEvent()
	}

	class Listener_test2 implements SerialPortEventListener {

		public void serialEvent(SerialPortEvent arg0) {
			if (arg0.getEventType() == SerialPortEvent.DATA_AVAILABLE) {
				ByteArrayOutputStream byteout = new ByteArrayOutputStream(2048);
				final byte[] b = new byte[2048];
				try {
					byteout.write(b, 0, traceInputStream.read(b));
					final byte[] b2 = byteout.toByteArray();
					byteout.close();
					traceInputStream.close();
					BasicFunctions.displayByteArray(b2);
					tracePort.close();
					isActivated(tracePort.getName());
				} catch (Exception e) {
				}
			}// end of if
		}// end of serialEvent()
	}

	class Listener_WHO_AM_I implements SerialPortEventListener {

		public void serialEvent(SerialPortEvent arg0) {
			if (arg0.getEventType() == SerialPortEvent.DATA_AVAILABLE) {

				ByteArrayOutputStream byteout = new ByteArrayOutputStream(2048);
				final byte[] b = new byte[2048];
				try {

					byteout.write(b, 0, traceInputStream.read(b));
					final byte[] b2 = byteout.toByteArray();
					byteout.close();
					traceInputStream.close();
					BasicFunctions.displayByteArray(b2);
					Settings.setCheckPort(1);
					MainWindow.setCheckPort(1);
					/* Ferme le port d'ecoute de trace */
					tracePort.close();
				} catch (Exception e) {
					JOptionPane.showMessageDialog(null, e.getMessage(),"Warning", JOptionPane.ERROR_MESSAGE);
					BasicFunctions.DebugInfo(e.getMessage() + "\n");
				}
			}// end of if()
		}// Listener_WHO_AM_I end of serialEvent()

	}

	class Listener_MrmIsActivated implements SerialPortEventListener {

		public void serialEvent(SerialPortEvent arg0) {
			if (arg0.getEventType() == SerialPortEvent.DATA_AVAILABLE) {

				ByteArrayOutputStream byteout = new ByteArrayOutputStream(2048);
				final byte[] b = new byte[2048];
				try {
					BasicFunctions.SimpleDebugPrint("Listener MrmIsActivated");
					byteout.write(b, 0, traceInputStream.read(b));
					final byte[] b2 = byteout.toByteArray();
					byteout.close();
					traceInputStream.close();
					MainWindow.setActivated(true);

					BasicFunctions.displayByteArray(b2);

					String tmpString = "Version MRM: ";

					// b2[1] holds the frame length; the version text starts at index 6
					if ((b2[1]) > 4 && (b2[1] - 4) < b2.length) {
						for (int i = 0; i < (b2[1] - 4); i++) {

							tmpString += (char) (b2[6 + i]);
						}
					}
					BasicFunctions.DebugInfo(tmpString);

				} catch (Exception e) {
				}

			}// end of if
		}// end of serialEvent()
	}

	/*
	 * This class control the closing port. This will allow the previous thread
	 * to send the last updated data
	 */
	class MrmUSBCloseTracePort extends Thread {

		public MrmUSBCloseTracePort() {
		}

		public void run() {
			try {
				sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			long timeDure = System.currentTimeMillis()
					- MainWindow.getTimeMeasure();
			BasicFunctions.DebugInfo("Trace stopped\n");
			String chaineOperation = "End of " + MainWindow.getTraceMode()
					+ " Session";

			MainWindow.update_Log_Screen("\n"
					+ String.format("%1$-160s", chaineOperation)
					+ "\n"
					+ String.format("%1$-160s",
							BasicFunctions.getPCTime("EE dd MMM yyyy HH:mm:ss")
									+ " (PC time)")
					+ "\n"
					+ String.format(
							"%1$-160s",
							"Total operation Time: "
									+ String.format("%2d,%03d",
											timeDure / 1000, timeDure % 1000)
									+ "seconds") + "\n\n", "Green",
					Color.WHITE, true, 1);

			closeTracePort();

			MainWindow.progressBar.setEnabled(false);// disable la barre de progression
			MainWindow.SetStateReady();

			try {
				fo.close();
				bufferedTraceInput.close();
				if (MainWindow.getTraceMode().equals("Live")){
					MainWindow.excelHandler.stop();
				}
			} catch (Exception e) {
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
		}// end of run
	}// end of MrmUSBCloseTracePort

	/*
	 * Thread created for sending stop command when the connection mode
	 * is USB
	 */
	class MrmUSBSendStop extends Thread {

		private String portname;

		public MrmUSBSendStop(String portname) {

			this.portname = portname;
		}

		public void run() {
			while (portList.hasMoreElements()) {
				modemPortId = (CommPortIdentifier) portList.nextElement();
			}
			try {
				modemPortId = CommPortIdentifier.getPortIdentifier(portname);
			} catch (NoSuchPortException ex) {
				BasicFunctions.DebugInfo(ex.getMessage() + "\n");
			}
			try {
				modemPort = (SerialPort) modemPortId.open("scot", 100);

			} catch (PortInUseException ex) {
				BasicFunctions.DebugInfo(ex.getMessage() + "\n");
			}

			try {
				modemInputStream = modemPort.getInputStream();

			} catch (IOException e1) {
				BasicFunctions.DebugInfo(e1.getMessage() + "\n");
			}
			try {
				modemPort.setSerialPortParams(115200, 8, 1,
						SerialPort.PARITY_NONE);
			} catch (UnsupportedCommOperationException e) {
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}

			// To listen on MRM until we receive an answer
			try {
				modemPort.addEventListener(new Listener_MrmStopLiveUsb());
			} catch (TooManyListenersException e1) {
				BasicFunctions.DebugInfo(e1.getMessage() + "\n");
			}
			modemPort.notifyOnDataAvailable(true);

			/*
			 * #C Open MRM modem port for communication
			 */

			try {
				modemOutputStream = modemPort.getOutputStream();
			} catch (IOException e) {
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			try {
				BasicFunctions.displayByteArray(Library.LIVE_TRACING_STOP);
				modemOutputStream.write(Library.LIVE_TRACING_STOP);
			} catch (IOException e) {
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
		}
	}// end of mrmUSBSendStop

	/*
	 * Listener when stopping Live Tracing Case USB
	 */
	class Listener_MrmStopLiveUsb implements SerialPortEventListener {
		/*
		 * This is the handler to start the communication with trace port. The
		 * traceport will produce an event when it receive any record
		 */
		public void serialEvent(SerialPortEvent arg0) {
			if (arg0.getEventType() == SerialPortEvent.DATA_AVAILABLE) {
				long timeDure;
				ByteArrayOutputStream byteout = new ByteArrayOutputStream(9);
				final byte[] b = new byte[9];
				try {
					byteout.write(b, 0, modemInputStream.read(b));
				} catch (IOException e) {
					BasicFunctions.DebugInfo(e.getMessage() + "\n");

				}
				try {
					byteout.close();
				} catch (IOException e1) {
					BasicFunctions.DebugInfo(e1.getMessage() + "\n");
				}
				final byte[] b3 = byteout.toByteArray();
				StringBuilder sb = new StringBuilder();
				int i = 0;
	    	    while (i < b3.length) {
	    	    	sb.append(BasicFunctions.byte2string(b3, i));
	    	    i ++;
				}
				try {
					if ((b3[4] == 1) && (b3[5] == 0x37)) {
						switch (b3[6]) {
						case 0:// OT_STATUS_OK
							modemPort.close();
							MainWindow.setMRMTraceMode(0); // the MRM has stopped its trace operation
							// Wait for the last Trace write on File ...
							(new MrmUSBCloseTracePort()).start();
							break;
						case 1:
							BasicFunctions.DebugInfo("OT_STATUS_ERROR_BAD_FRAME\n");
							modemPort.close();
							tracePort.close();
							MainWindow.SetStateReady();
							break;
						case 2:
							BasicFunctions.DebugInfo("OT_STATUS_ERROR_FEATURE_INACTIVE\n");
							modemPort.close();
							tracePort.close();
							MainWindow.SetStateReady();
							break;
						case 3:
							BasicFunctions.DebugInfo("OT_STATUS_ERROR_BAD_STATE\n");
							modemPort.close();
							tracePort.close();
							MainWindow.SetStateReady();
							break;
						case 4:
							BasicFunctions.DebugInfo("OT_STATUS_ERROR_SAME_MODE\n");
							modemPort.close();
							tracePort.close();
							MainWindow.SetStateReady();
							break;
						case 5:
							BasicFunctions.DebugInfo("OT_STATUS_ERROR_MEMORY_FULL\n");
							modemPort.close();
							tracePort.close();
							MainWindow.SetStateReady();
							break;
						case 6:
							JOptionPane.showMessageDialog(null,
									"OT_STATUS_ERROR_MEMORY_EMPTY", "ERROR",
									JOptionPane.ERROR_MESSAGE);
							BasicFunctions.DebugInfo("OT_STATUS_ERROR_MEMORY_EMPTY\n");
							modemPort.close();
							tracePort.close();
							MainWindow.SetStateReady();
							break;
						default:
							break;
						}
					} else {
						modemPort.close();
						tracePort.close();
						BasicFunctions.DebugInfo("Unknown Error\n");
						timeDure = System.currentTimeMillis()
								- MainWindow.getTimeMeasure();
						MainWindow.update_Log_Screen("\n"
								+ String.format("%1$-160s", "End of Operation")
								+ "\n"
								+ String.format("%1$-160s",
										BasicFunctions
												.getPCTime("EE dd MMM yyyy HH:mm:ss")
												+ " (PC time)")
								+ "\n"
								+ String.format(
										"%1$-160s",
										"Total operation Time: "
												+ String.format("%2d,%03d",
														timeDure / 1000,
														timeDure % 1000)
												+ "seconds") + "\n\n",
								"Green", Color.WHITE, true, 1);
						BasicFunctions.DebugInfo("Trace stopped\n");
						MainWindow.progressBar.setEnabled(false);// disable la
						// barre de
						// progression
						MainWindow.SetStateReady();
					}
				} catch (Exception e) {
					BasicFunctions.DebugInfo(e.getMessage() + "\n");
				}
			}
		}
	}

	/*
	 * Method to read port to control transfer record
	 */
	public void readPort_Transfer_Record() {
		try {
			ByteArrayOutputStream byteout = new ByteArrayOutputStream(1024);
			final byte[] b = new byte[1024];
			FileOutputStream fo = new FileOutputStream(filename, true);
			byteout.write(b, 0, traceInputStream.read(b));
			final byte[] b3 = byteout.toByteArray();
			fo.write(b3);
			fo.close();
			traceInputStream.close();
			byteout.close();
		} catch (Exception e) {
			BasicFunctions.DebugInfo(e.getMessage() + "____\n");
		}
	}

	public void send_whoAmI(String portname) throws IOException {
		BasicFunctions.SimpleDebugPrint("STMA SEND WHO_AM_I \n"+portname+"\n" );
		while (portList.hasMoreElements()) {
			tracePortId = (CommPortIdentifier) portList.nextElement();
		}
		/*
		 * #A While a new element doesn't exists --> loop ends. Then
		 * tracePortId is a mrm trace port identifier. Passing to the next #
		 * command...
		 */
		try {
			tracePortId = CommPortIdentifier.getPortIdentifier(portname);
		} catch (NoSuchPortException ex) {
			BasicFunctions.DebugInfo(ex.getMessage() + "\n");
		}
		/*
		 * B Open a serial port on mrm trace port for communication
		 */
		try {
			tracePort = (SerialPort) tracePortId.open("scot", 100);
		} catch (PortInUseException ex) {
			JOptionPane.showMessageDialog(null, ex.getMessage(), "Warning",
					JOptionPane.ERROR_MESSAGE);
			BasicFunctions.DebugInfo(ex.getMessage() + "\n");
		}

		try {
			traceInputStream = tracePort.getInputStream();
		} catch (IOException e1) {
			JOptionPane.showMessageDialog(null, e1.getMessage(), "Warning",
					JOptionPane.ERROR_MESSAGE);
			BasicFunctions.DebugInfo(e1.getMessage() + "\n");
		}
		/* Set the communication with the mrm trace port */
		try {
			tracePort.setSerialPortParams(115200, 8, 1, SerialPort.PARITY_NONE);

		} catch (UnsupportedCommOperationException e) {
			BasicFunctions.DebugInfo(e.getMessage() + "\n");
		}
		try {
			tracePort.addEventListener(new Listener_WHO_AM_I());
		} catch (TooManyListenersException e1) {
			BasicFunctions.DebugInfo(e1.getMessage() + "\n");
		}

		tracePort.notifyOnDataAvailable(true);
		/*
		 * #C Open the mrm trace port for communication
		 */
		try {
			traceOutputStream = tracePort.getOutputStream();
		} catch (IOException e) {
			BasicFunctions.DebugInfo(e.getMessage() + "\n");
		}
		try {
			traceOutputStream.write(Library.STMA_INSERT_MARKER);
		} catch (IOException e) {
			BasicFunctions.DebugInfo(e.getMessage() + "\n");

		} finally {
			if (traceInputStream == null) {
				BasicFunctions.DebugInfo("inputStream is null\n");
			}
		}
	}

	@Override
	public void serialEvent(SerialPortEvent arg0) {
	}

	/* Timer to check when the transfer record operation is interrupted */
	class Timer_Download extends Thread {

		public Timer_Download() {
		}

		public int local_downloadIndicator;

		public void run() {

			while (true) {
				this.local_downloadIndicator = MainWindow
						.getDownloadIndicator();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					BasicFunctions.DebugInfo(e.getMessage() + "\n");
				}
				if (this.local_downloadIndicator == MainWindow
						.getDownloadIndicator()) {
					// Download interrupted
					MainWindow.stop_record_transfer();
					stop();
				}
			}// end of while
		}// end of run()
	}// end of Timer_Download()

	/*
	 * Timer_DATA_AVAILABLE_ON_TRACE_PORT.class permits to check if there is any
	 * data available on trace ports
	 */
	class Timer_DATA_AVAILABLE_ON_TRACE_PORT extends Thread {

		public Timer_DATA_AVAILABLE_ON_TRACE_PORT() {
		}

		public void run() {

			while (true) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					BasicFunctions.DebugInfo(e.getMessage() + "\n");
				}

				if (!MainWindow.isData_available_on_trace_port()) {
					tracePort.close();
					MainWindow.SetStateReady();
					break;
				} else {
					MainWindow.clickStart();
					this.stop();
				}

			}// end while
		}// end of run()
	}// end of Timer_DATA_AVAILABLE_ON_TRACE_PORT

	// Listener when Start Response is received from the Modem port
	class Listener_MrmSendStart implements SerialPortEventListener {
		/*
		 * This is the handler to start the communication with trace port. The
		 * traceport will produce an event when it receive any record
		 */

		public void serialEvent(SerialPortEvent arg0) {
			if (arg0.getEventType() == SerialPortEvent.DATA_AVAILABLE) {
				ByteArrayOutputStream byteout = new ByteArrayOutputStream(2048);
				final byte[] b = new byte[2048];
				if (!MainWindow.getTraceMode().equals("Record")) {
					try {
						fo = new FileOutputStream(filename,
								true);

						final String excelFileName = ProfileHandler
								.getOutputPath()
								+ BasicFunctions
										.getPCTime("yyyyMMdd_H-m-ss")
								+ MainWindow.getTraceMode()
								+ ".xlsx";

						MainWindow.excelHandler.CreateWorkbook(excelFileName);
					} catch (Exception e) {
						BasicFunctions.DebugInfo(e.getMessage() + "\n");
					}
				}
				if (MainWindow.getLink().equals("USB")) {
					try {
						byteout.write(b, 0, modemInputStream.read(b));

					} catch (IOException e) {
						BasicFunctions.DebugInfo(e.getMessage() + "\n");
					}
				} else {
					try {
						byteout.write(b, 0, traceInputStream.read(b));
					} catch (IOException e) {
						BasicFunctions.DebugInfo(e.getMessage() + "\n");
					}
				}
				
				final byte[] b2 = byteout.toByteArray();
				
				try {
					byteout.close();
				} catch (IOException e) {
					BasicFunctions.DebugInfo(e.getMessage() + "\n");
				}
				BasicFunctions.displayByteArray(b2);
				if (MainWindow.getLink().equals("USB")) {
					try {
						modemInputStream.close();
					} catch (IOException e) {
						BasicFunctions.DebugInfo(e.getMessage() + "\n");
					}
				} else {
					try {
						traceInputStream.close();
					} catch (IOException e) {
						BasicFunctions.DebugInfo(e.getMessage() + "\n");
					}
				}
				if ((b2[4] == 1) && (b2[5] == 0x37)) {
					// Message from MRM CC_CONFIG_REPLY
					// =====================================

					// Check return code for CC_CONFIG_REPLY
					switch (b2[6]) {
					case 0:// OT_STATUS_OK
						// OK to continue
						BasicFunctions.displayByteArray(b2);
						BasicFunctions.DebugInfo("Response OK\n");
						// Now we can listen on the trace port
						if (MainWindow.getLink().equals("USB")) {

							modemPort.close();
							mrmUSBOpenTracePort(MainWindow
									.getTrace_port_name());
						} else {
							tracePort.removeEventListener();

							try {
								tracePort.addEventListener(new Listener_Mrm_Live_Tracing());
								MainWindow.update_Log_Screen("\n"
										+ String.format("%1$-160s",
												"Start of Live Tracing")
										+ "\n"
										+ String.format(
												"%1$-160s",
												BasicFunctions
														.getPCTime("EE dd MMM yyyy HH:mm:ss")
														+ " (PC time)") + "\n\n",
										"Green", Color.WHITE, true, 1);
								// Measuring time for this operation
								MainWindow
										.setTimeMeasure(System
												.currentTimeMillis());
							} catch (java.util.TooManyListenersException e) {
								JOptionPane.showMessageDialog(null,
										e.getMessage(), "Warning",
										JOptionPane.ERROR_MESSAGE);
								BasicFunctions.DebugInfo(e.getMessage() + "\n");
							}
							tracePort.notifyOnDataAvailable(true);
						}
						// Retour en mode running

						MainWindow.setStateRunning();
						break;

					case 1:
						MainWindow.SetStateReady();
						BasicFunctions.DebugInfo("OT_STATUS_ERROR_BAD_FRAME\n");
						
						JOptionPane.showMessageDialog(null,
								Library.BadFrameStringError,
								"Trace Start Failed", JOptionPane.ERROR_MESSAGE);

						if (MainWindow.getLink().equals("USB")) {
							modemPort.close();
						} else {
							tracePort.close();
						}
						break;

					case 2:
						MainWindow.SetStateReady();
						BasicFunctions.DebugInfo("OT_STATUS_ERROR_FEATURE_INACTIVE\n");
						JOptionPane.showMessageDialog(null,
								Library.InactiveFeatureStringError,
								"Trace Start Failed", JOptionPane.ERROR_MESSAGE);

						if (MainWindow.getLink().equals("USB")) {
							modemPort.close();
						} else {
							tracePort.close();
						}
						break;

					case 3:
						BasicFunctions.DebugInfo("OT_STATUS_ERROR_BAD_STATE\n");

						MainWindow.simpleSendStop();
						JOptionPane.showMessageDialog(null,
								Library.BadStateStringError,
								"Trace Start Failed", JOptionPane.ERROR_MESSAGE);
						if (MainWindow.getLink().equals("USB")) {
							modemPort.close();
						} else {
							tracePort.close();
						}
						System.exit(0);
						break;
					case 4:
						MainWindow.SetStateReady();
						BasicFunctions.DebugInfo("OT_STATUS_ERROR_SAME_MODE\n");

						JOptionPane.showMessageDialog(null,
								Library.SameModeStringError,
								"Trace Start Failed", JOptionPane.ERROR_MESSAGE);
						if (MainWindow.getLink().equals("USB")) {
							modemPort.close();
						} else {
							tracePort.close();
						}
						break;

					case 5:
						MainWindow.SetStateReady();
						BasicFunctions.DebugInfo("OT_STATUS_ERROR_MEMORY_FULL\n");
						JOptionPane.showMessageDialog(null,
								Library.MemoryFullStringError,
								"Trace Start Failed", JOptionPane.ERROR_MESSAGE);
						if (MainWindow.getLink().equals("USB")) {
							modemPort.close();
						} else {
							tracePort.close();
						}
						break;

					case 6:
						MainWindow.SetStateReady();
						BasicFunctions.DebugInfo("OT_STATUS_ERROR_MEMORY_EMPTY\n");
						JOptionPane.showMessageDialog(null,
								Library.MemoryEmptyStringError,
								"Trace Start Failed", JOptionPane.ERROR_MESSAGE);
						if (MainWindow.getLink().equals("USB")) {
							modemPort.close();
						} else {
							tracePort.close();
						}
						break;

					case 7:
						MainWindow.SetStateReady();
						BasicFunctions.DebugInfo("OT_STATUS_ERROR_MEMORY_WRITE\n");
						JOptionPane.showMessageDialog(null,
								Library.MemoryWriteStringError,
								"Trace Start Failed", JOptionPane.ERROR_MESSAGE);
						if (MainWindow.getLink().equals("USB")) {
							modemPort.close();
						} else {
							tracePort.close();
						}
						break;

					case 8:
						MainWindow.SetStateReady();
						BasicFunctions.DebugInfo("OT_STATUS_ERROR_CONFIG_WRITE\n");
						JOptionPane.showMessageDialog(null,
								Library.ConfigWriteStringError,
								"Command Failed", JOptionPane.ERROR_MESSAGE);
						if (MainWindow.getLink().equals("USB")) {
							modemPort.close();
						} else {
							tracePort.close();
						}
						break;

					default:
						MainWindow.SetStateReady();
						BasicFunctions.DebugInfo("Unknown status returned from MRM");
						JOptionPane.showMessageDialog(null, "Unknown Status Error",
								"Command Failed", JOptionPane.ERROR_MESSAGE);
						if (MainWindow.getLink().equals("USB")) {
							modemPort.close();
						} else {
							tracePort.close();
						}
						break;
					}
				}

				else {
					MainWindow.SetStateReady();
					BasicFunctions.DebugInfo("Unknown Error\n");
					if (MainWindow.getLink().equals("USB")) {
						modemPort.close();
					} else {
						tracePort.close();
					}
				}
			}
		}
	}

	class Listener_StmaResponse implements SerialPortEventListener {

		public void serialEvent(SerialPortEvent arg0) {
			if (arg0.getEventType() == SerialPortEvent.DATA_AVAILABLE) {
				ByteArrayOutputStream byteout = new ByteArrayOutputStream(2048);
				final byte[] b = new byte[2048];
				try {
					BasicFunctions.SimpleDebugPrint("Listener_StmaResponse");
					byteout.write(b, 0, modemInputStream.read(b));
					final byte[] b2 = byteout.toByteArray();
					byteout.close();
					modemInputStream.close();
					modemPort.close();
					@SuppressWarnings("unused")
					StmaEngine stma = new StmaEngine(b2);
				} catch (Exception e) {
					BasicFunctions.SimpleDebugPrint("Exception Listener_StmaResponse");
				}
			}// end serial event
		}
	}

	/*
	 * Listener when Live Tracing succeeded
	 */
	class Listener_Mrm_Live_Tracing implements SerialPortEventListener{
	public void serialEvent(SerialPortEvent arg0) {
	if(arg0.getEventType() == SerialPortEvent.DATA_AVAILABLE){
		
				mrmReadPort();
				
			}
		}
	}
	
	/**
	 * Method to receive packets from MRM and write them in tracefile
	 */
	private void mrmReadPort() {
		// Enleve le malloc/free pour mettre coherent avec le C
		for (int i = 0; i < tmpArray.length; i++)
			tmpArray[i] = 0;

		try {
			int len = 0;
            int old_data_len = 0;
			
			if (traceInputStream.available() > 0) {
				len = bufferedTraceInput.read(tmpArray);
				
				boolean filtrage_debit=false;
				
				// In short live tracing, packets of 10 KB or more are dropped
				// to avoid performance issues in the data analysis
				filtrage_debit = (MainWindow.longLiveTracing == false && 
						MainWindow.getTraceMode().equals("Live"));
				
				if (len > 0  			    
					&& (!filtrage_debit || (filtrage_debit && len < (10*1024)))
					)
				{

		            if ( MainWindow.longLiveTracing == false && 
		                 MainWindow.getTraceMode().equals("Live")
		               )
		            {
		            	old_data_len=MainWindow.byteBuf.position();
		            	MainWindow.byteBuf.put(tmpArray, 0, len);
		            	MainWindow.byteBuf.flip();
		            	MainWindow.byteBuf.mark(); // mark before new parse
		            }
			        fo.write(tmpArray, 0, len);
		                
					if(MainWindow.longLiveTracing == false){
						if (MainWindow.getTraceMode().equals("Dump")) {
							MainWindow.setU(MainWindow.getU() + len);
						}// end if
	
						if (MainWindow.getTraceMode().equals("Live")) {
							if ((len + old_data_len) != (MainWindow.byteBuf.limit()))
								BasicFunctions.DebugInfo("mrmReadPort, incoherence");
							
					    	decoderOT.new_parse_part1(len + old_data_len, otFrame);
						}
					}

				} else {
					// Too long data, better to skip everything, and fail on
					// tracking OT frame.
					// Note that you won't be able to record the data.

					String importantStringError = "DATA LOST ! Len out of range: "
							+ len + "\n";
					BasicFunctions.DebugInfo_force(importantStringError);
					MainWindow.update_Log_Screen(importantStringError, "Black",
							Color.WHITE, true, 0);

					MainWindow.byteBuf.clear();
					MainWindow.byteBuf.mark();
				}

			}
			
		} catch (Exception e) {
		    BasicFunctions.DebugInfo("Exception in mrmReadPort(): " + e.getMessage()+"\n");
		    // Consequences: We are loosing data !
			MainWindow.byteBuf.reset();
			MainWindow.byteBuf.mark();
		}
	}
	
	
	
	
	// *===================================================
	protected void new_parse_part1(int len) {
		int i = 0;
		boolean boolFound = false;
		boolean boolExitSpecial = false;
		int ot_frame_len;

		MainWindow.byteBuf.reset();
		final int initial_position = MainWindow.byteBuf.position();

		// Always cleaning it since there may be previous actions made
		for (i = 0; i < tmpArray.length; i++)
			tmpArray[i] = 0;

		i = 0;

		do {
			MainWindow.byteBuf.mark();

			// Read on the byteBuf without changing the pointer position
			final int remaining = MainWindow.byteBuf.remaining();

			// Data to check
			MainWindow.byteBuf.get(tmpArray, 0, 5);
			MainWindow.byteBuf.reset(); // back to position mark.
			boolFound = false;

			// = Check if it's a start of a packet =
			if ((tmpArray[0] == 0x02) && (tmpArray[1] == (byte) 0x90)) {

				if (remaining <= 6) {
					// The right length of the current buffer (knowing the
					// LEN_OT field) is not available.
					// Keep the data until the buffer is filled up
					boolExitSpecial = true;
				} else {

					if (tmpArray[4] == Library.protocolVersion) {

						BasicFunctions.displayByteArray2(tmpArray, 4);
						
						// Get the len of the OT data D0 to Dn
						// check if stream is not fullfiled, in this case exit and wait for remaining data out of usb
						ot_frame_len = (((tmpArray[2] & 0x7F) << 8)
								+ tmpArray[3]);

						if ((ot_frame_len + 6) <= remaining) {

							boolFound = true;
							MainWindow.byteBuf.position(initial_position + i + 4); // 4:
							// remove
							// LEN_OT to be
							// compatible
							// with C
							MainWindow.byteBuf.mark();
							otFrame.decodeFrame(ot_frame_len);
							if ((i + ot_frame_len + 6) < len) {
								MainWindow.byteBuf.position(initial_position + i
										+ ot_frame_len + 6);
								// from start 0x02, so we skip 2+4 bytes ...
								MainWindow.byteBuf.mark();
								i = i + ot_frame_len + 6;
							} else {
								break;
							}
						} else {
							boolExitSpecial = true;
						}
					}
				}
			}

			if (boolExitSpecial) {
				// New packet wanted ...
				break;
			}

			// Iterate on the next byte as long as we didn't find the
			// first OT frame
			if (!boolFound) {
				i++;
				MainWindow.byteBuf.position(initial_position + i);
				MainWindow.byteBuf.mark();
			}

		} while (i < len);

		// return to the buffer with a coherent position
		if (boolExitSpecial) {
			// In order to keep remaining data inside byteBuf
			MainWindow.byteBuf.position(initial_position + i);
			MainWindow.byteBuf.compact();
			MainWindow.byteBuf.mark();
		} else {
			// No incomplete packet is left in the buffer, so it is cleaned.
			MainWindow.byteBuf.clear();
			MainWindow.byteBuf.mark();
		}
	}

	// *===================================================
	
	
	
	/**
	 * Method to start Live Tracing facility by serial link: the start command
	 * is sent on the trace port and the answer is handled by a listener.
	 * 
	 * @param portname
	 */
	public void mrmSerialStart(String portname) {
		while (portList.hasMoreElements()) {
			tracePortId = (CommPortIdentifier) portList.nextElement();
		}
		/*
		 * While a new element doesn't exists --> loop ends. Then tracePortId is
		 * a mrm trace port identifier. Passing to the next command...
		 */
		try {
			tracePortId = CommPortIdentifier.getPortIdentifier(portname);
		} catch (NoSuchPortException ex) {
			BasicFunctions.DebugInfo(ex.getMessage() + "\n");
		}

		try {
			tracePort = (SerialPort) tracePortId.open("scot", 100);

		} catch (PortInUseException ex) {
			BasicFunctions.DebugInfo(ex.getMessage() + "\n");
		}

		// Set the communication with the mrm trace port
		try {
			tracePort.setSerialPortParams(115200, 8, 1, SerialPort.PARITY_NONE);
		} catch (Exception e) {
			BasicFunctions.DebugInfo(e.getMessage() + "\n");
		}

		try {
			traceInputStream = tracePort.getInputStream();
		} catch (IOException e1) {
			BasicFunctions.DebugInfo(e1.getMessage() + "\n");
		}

		try {
			tracePort.addEventListener(new Listener_MrmSendStart());
		} catch (TooManyListenersException e1) {
			BasicFunctions.DebugInfo(e1.getMessage() + "\n");
		}

		tracePort.notifyOnDataAvailable(true);

		// Open the mrm trace port for communication
		try {
			traceOutputStream = tracePort.getOutputStream();
		} catch (IOException e) {
			BasicFunctions.DebugInfo(e.getMessage() + "\n");
		}
		try {
			traceOutputStream.write(Library.LIVE_TRACING_START);
		} catch (IOException e) {
			BasicFunctions.DebugInfo(e.getMessage() + "\n");
		}

		BasicFunctions.displayByteArray(Library.LIVE_TRACING_START);
	}

	public void mrmUSBOpenTracePort(String traceportname) {
		
		if (!MainWindow.getTraceMode().equals("Record")) {// For all mode except Record
			while (portList.hasMoreElements()) {
				tracePortId = (CommPortIdentifier) portList.nextElement();
			}
			/*
			 * While a new element doesn't exists --> loop ends. Then
			 * tracePortId is a mrm trace port identifier. Passing to the next
			 * command...
			 */
			try {
				tracePortId = CommPortIdentifier.getPortIdentifier(traceportname);
			} catch (NoSuchPortException ex) {
				BasicFunctions.DebugInfo(ex.getMessage() + "\n");
			}

			try {
				tracePort = (SerialPort) tracePortId.open("scot", 100);

			} catch (PortInUseException ex) {
				BasicFunctions.DebugInfo(ex.getMessage() + "\n");
			}

			// Set the communication with the mrm trace port
			try {
				tracePort.setSerialPortParams(115200, 8, 1,
						SerialPort.PARITY_NONE);

			} catch (UnsupportedCommOperationException e) {
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}

			try {
				traceInputStream = tracePort.getInputStream();
				bufferedTraceInput = new BufferedInputStream(traceInputStream,   // buffer of 10 KB
						10240);
			} catch (IOException e1) {
				BasicFunctions.DebugInfo(e1.getMessage() + "\n");
			}

			
			try {
				tracePort.addEventListener(new Listener_Mrm_Live_Tracing());
			} catch (TooManyListenersException e1) {
				BasicFunctions.DebugInfo(e1.getMessage() + "\n");
			}

			tracePort.notifyOnDataAvailable(true);
		}
		String chaineOperation = "Start of " + MainWindow.getTraceMode()
				+ " Session";

		MainWindow.update_Log_Screen("\n"
				+ String.format("%1$-160s", chaineOperation) + "\n"
				+ String.format("%1$-160s",
						BasicFunctions.getPCTime("EE dd MMM yyyy HH:mm:ss")
								+ " (PC time)") + "\n\n", "Green",
				Color.WHITE, true, 1);
		if (MainWindow.getTraceMode().equals("Dump")) {
			MainWindow.setU(0);
			MainWindow.setUmax(MainWindow.fileSize);
			MainWindow.startProgressBar();
		}// end if
		else
			if (MainWindow.getTraceMode().equals("Record")) {
				MainWindow.setU(MainWindow.fileSize);
				MainWindow.setUmax(9*1024*1024);
				MainWindow.startProgressBar();
		}// end if
		MainWindow.setTimeMeasure(System.currentTimeMillis());
	}

	/*
	 * Sends the Live Tracing start command when the connection mode is USB;
	 * the answer is handled by a listener
	 */

	public void mrmUSBSendStartLive(String modemportname) {
		while (portList.hasMoreElements()) {
			modemPortId = (CommPortIdentifier) portList.nextElement();
		}
		/*
		 * While a new element doesn't exists --> loop ends. Then tracePortId is
		 * a mrm trace port identifier. Passing to the next command...
		 */
		try {
			modemPortId = CommPortIdentifier.getPortIdentifier(modemportname);
		} catch (NoSuchPortException ex) {
			BasicFunctions.DebugInfo(ex.getMessage() + "\n");
		}

		try {
			modemPort = (SerialPort) modemPortId.open("scot", 100);

		} catch (PortInUseException ex) {
			BasicFunctions.DebugInfo(ex.getMessage() + "\n");
		}

		// Set the communication with the mrm modem port
		try {
			modemPort.setSerialPortParams(115200, 8, 1, SerialPort.PARITY_NONE);
		} catch (Exception e) {
			BasicFunctions.DebugInfo(e.getMessage() + "\n");
		}

		try {
			modemInputStream = modemPort.getInputStream();
		} catch (IOException e1) {
			BasicFunctions.DebugInfo(e1.getMessage() + "\n");
		}

		try {
			modemPort.addEventListener(new Listener_MrmSendStart());
		} catch (Exception e1) {
			BasicFunctions.DebugInfo(e1.getMessage() + "\n");
		}

		modemPort.notifyOnDataAvailable(true);

		// Open the mrm modem port for communication
		try {
			modemOutputStream = modemPort.getOutputStream();
		} catch (IOException e) {
			BasicFunctions.DebugInfo(e.getMessage() + "\n");
		}
		try {
			BasicFunctions.displayByteArray(Library.LIVE_TRACING_START);
			modemOutputStream.write(Library.LIVE_TRACING_START);
		} catch (IOException e) {
			BasicFunctions.DebugInfo(e.getMessage() + "\n");
		}
	}

	/*
	 * Sends the Dump start command when the connection mode is USB; the
	 * answer is handled by a listener
	 */
	public void mrmUSBSendStartDump(String modemportname) {
		while (portList.hasMoreElements()) {
			modemPortId = (CommPortIdentifier) portList.nextElement();
		}
		/*
		 * While a new element doesn't exists --> loop ends. Then tracePortId is
		 * a mrm trace port identifier. Passing to the next command...
		 */
		try {
			modemPortId = CommPortIdentifier.getPortIdentifier(modemportname);
		} catch (NoSuchPortException ex) {
			BasicFunctions.DebugInfo(ex.getMessage() + "\n");
		}

		try {
			modemPort = (SerialPort) modemPortId.open("scot", 100);

		} catch (PortInUseException ex) {
			BasicFunctions.DebugInfo(ex.getMessage() + "\n");
		}

		// Set the communication with the mrm modem port
		try {
			modemPort.setSerialPortParams(115200, 8, 1, SerialPort.PARITY_NONE);
		} catch (Exception e) {
			BasicFunctions.DebugInfo(e.getMessage() + "\n");
		}

		try {
			modemInputStream = modemPort.getInputStream();
		} catch (IOException e1) {
			BasicFunctions.DebugInfo(e1.getMessage() + "\n");
		}

		try {
			modemPort.addEventListener(new Listener_MrmSendStart());
		} catch (Exception e1) {
			BasicFunctions.DebugInfo(e1.getMessage() + "\n");
		}

		modemPort.notifyOnDataAvailable(true);

		// Open the mrm modem port for communication
		try {
			modemOutputStream = modemPort.getOutputStream();
		} catch (IOException e) {
			BasicFunctions.DebugInfo(e.getMessage() + "\n");
		}
		try {
			BasicFunctions.displayByteArray(Library.RECORD_TRANSFER_START);
			modemOutputStream.write(Library.RECORD_TRANSFER_START);
		} catch (IOException e) {
			BasicFunctions.DebugInfo(e.getMessage() + "\n");
		}
	}

	/*
	 * Sends the Record start command when the connection mode is USB; the
	 * answer is handled by a listener
	 */

	public void mrmUSBSendStartRecord(String modemportname) {
		while (portList.hasMoreElements()) {
			modemPortId = (CommPortIdentifier) portList.nextElement();
		}
		/*
		 * While a new element doesn't exists --> loop ends. Then tracePortId is
		 * a mrm trace port identifier. Passing to the next command...
		 */
		try {
			modemPortId = CommPortIdentifier.getPortIdentifier(modemportname);
		} catch (NoSuchPortException ex) {
			BasicFunctions.DebugInfo(ex.getMessage() + "\n");
		}

		try {
			modemPort = (SerialPort) modemPortId.open("scot", 100);

		} catch (PortInUseException ex) {
			BasicFunctions.DebugInfo(ex.getMessage() + "\n");
		}

		// Set the communication with the mrm modem port
		try {
			modemPort.setSerialPortParams(115200, 8, 1, SerialPort.PARITY_NONE);
		} catch (Exception e) {
			BasicFunctions.DebugInfo(e.getMessage() + "\n");
		}

		try {
			modemInputStream = modemPort.getInputStream();
		} catch (IOException e1) {
			BasicFunctions.DebugInfo(e1.getMessage() + "\n");
		}

		try {
			modemPort.addEventListener(new Listener_MrmSendStart());
		} catch (TooManyListenersException e1) {
			BasicFunctions.DebugInfo(e1.getMessage() + "\n");
		}

		modemPort.notifyOnDataAvailable(true);

		// Open the mrm modem port for communication
		try {
			modemOutputStream = modemPort.getOutputStream();
		} catch (IOException e) {
			BasicFunctions.DebugInfo(e.getMessage() + "\n");
		}
		try {
			BasicFunctions.displayByteArray(Library.TRACE_RECORD_START);
			modemOutputStream.write(Library.TRACE_RECORD_START);
		} catch (IOException e) {
			BasicFunctions.DebugInfo(e.getMessage() + "\n");
		}
	}

	/*
	 * Method to send stop command to MRM when working with USB by listener
	 * Case USB
	 */

	public void mrmUSBSendStop() {
		(new MrmUSBSendStop(MainWindow.getModem_port_name())).start();
	}

	public void start_transfer_record_open_port(String tracePortName) {

		String debug_function = "start_transfer_record_open_port";

		while (portList.hasMoreElements()) {
			tracePortId = (CommPortIdentifier) portList.nextElement();
		}
		/*
		 * While a new element doesn't exists --> loop ends. Then tracePortId is
		 * a mrm trace port identifier. Passing to the next command...
		 */

		try {
			tracePortId = CommPortIdentifier.getPortIdentifier(tracePortName);
		} catch (NoSuchPortException e) {
			BasicFunctions.DebugInfo("Exception in " + debug_function + " "
					+ e.getMessage() + "\n");
		}

		try {
			tracePort = (SerialPort) tracePortId.open("scot", 100);

		} catch (PortInUseException e) {
			BasicFunctions.DebugInfo(e.getMessage() + "\n");
		}

		// Set the communication with the mrm trace port
		try {
			tracePort.setSerialPortParams(115200, 8, 1, SerialPort.PARITY_NONE);

		} catch (UnsupportedCommOperationException e) {
			BasicFunctions.DebugInfo("Exception in " + debug_function + " "
					+ e.getMessage() + "\n");
		}

		try {
			traceInputStream = tracePort.getInputStream();
		} catch (IOException e) {
			BasicFunctions.DebugInfo("Exception in " + debug_function + " "
					+ e.getMessage() + "\n");
		}

		try {
			tracePort.addEventListener(new Listener_Transfer_Record());
		} catch (TooManyListenersException e) {
			BasicFunctions.DebugInfo(e.getMessage() + "\n");
			
		}

		tracePort.notifyOnDataAvailable(true);

		MainWindow.update_Log_Screen("\n"
				+ String.format("%1$-160s", "Start of Record Transfer") + "\n"
				+ String.format("%1$-160s",
						BasicFunctions.getPCTime("EE dd MMM yyyy HH:mm:ss")
								+ " (PC time)") + "\n\n", "Green",
				Color.WHITE, true, 1);
		// Measuring time for this operation
		MainWindow.setTimeMeasure(System.currentTimeMillis());

	}

	/**
	 * @param portname
	 *            the modem port name
	 * @param stmaCmd
	 *            the STMA command to send
	 */
	public void sendStmaCommand(String portname, final byte[] stmaCmd) {
		this.set_cmd_id(stmaCmd[6]); // we memorize the id of the request
		BasicFunctions.displayByteArray(stmaCmd);
		
		while (portList.hasMoreElements()) {
			modemPortId = (CommPortIdentifier) portList.nextElement();
		}
		/*
		 * While a new element doesn't exists --> loop ends. Then tracePortId is
		 * a mrm trace port identifier. Passing to the next command...
		 */
		try {
			modemPortId = CommPortIdentifier.getPortIdentifier(portname);
		} catch (NoSuchPortException ex) {
			BasicFunctions.DebugInfo(ex.getMessage() + "\n");
		}

		try {
			modemPort = (SerialPort) modemPortId.open("scot", 100);

		} catch (PortInUseException ex) {
			BasicFunctions.DebugInfo(ex.getMessage() + "\n");
		}

		// Set the communication with the mrm modem port
		try {
			modemPort.setSerialPortParams(115200, 8, 1, SerialPort.PARITY_NONE);
		} catch (Exception e) {
			BasicFunctions.DebugInfo(e.getMessage() + "\n");

		}

		try {
			modemInputStream = modemPort.getInputStream();
		} catch (IOException e1) {
			BasicFunctions.DebugInfo(e1.getMessage() + "\n");
		}

		// To listen on MRM until we receive an answer
		try {
			modemPort.addEventListener(new Listener_StmaResponse());
		} catch (TooManyListenersException e1) {
			BasicFunctions.DebugInfo(e1.getMessage() + "\n");
		}
		modemPort.notifyOnDataAvailable(true);

		/*
		 * #C Open MRM modem port for communication
		 */

		try {
			modemOutputStream = modemPort.getOutputStream();
		} catch (IOException e) {
			BasicFunctions.DebugInfo(e.getMessage() + "\n");
		}

		try {
			BasicFunctions.displayByteArray(stmaCmd);
			modemOutputStream.write(stmaCmd);
		} catch (IOException e) {
			BasicFunctions.DebugInfo(e.getMessage() + "\n");
		}
	}

}
