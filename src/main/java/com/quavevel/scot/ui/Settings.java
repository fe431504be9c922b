/*
 * Runs the settings window where the user picks a device (MRM or TiGR), a link (Serial, USB or
 * TCP), trace and modem COM ports and an output directory, loaded from and saved back to
 * ProfileHandler and MainWindow. The Save button checks the choices, writes a start code into the
 * shared checkPort status, calls send_whoAmI on the modem port for TiGR and USB, and starts a
 * Timer_CheckPorts thread. That thread waits 300 ms, then reads checkPort together with the radio
 * states to decide whether to store the settings and close the window or to report that the port
 * cannot be used. switchDevice and switchLink keep the radio buttons, which share no ButtonGroup,
 * and the visibility of the port controls in line with the chosen device and link.
 */
package com.quavevel.scot.ui;

import com.quavevel.scot.fonts.CustomFont;
import com.quavevel.scot.functions.BasicFunctions;
import com.quavevel.scot.functions.ProfileHandler;
import com.quavevel.scot.functions.SerialPortHandler;
import com.quavevel.scot.functions.SocketsHandler;

import gnu.io.CommPortIdentifier;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class Settings {
	/**
	 * One handler created at class load and shared by every Settings window and its timer threads.
	 */
	private static SerialPortHandler serialPortHandler = new SerialPortHandler();
	private static JFrame frmSettings;
	/**
	 * These UI references are static, so each new Settings overwrites the ones held by earlier
	 * instances.
	 */
	private static JTextField textField;
	/**
	 * Status shared by the Save handler and Timer_CheckPorts: Save writes only 0 or 3, while the
	 * timer treats 2 (TiGR) or 1 (MRM) as success, so those two values can only arrive through
	 * setCheckPort during the timer's wait.
	 */
	private static int checkPort;
	private static JComboBox comboBox_cmd;
	private static JComboBox comboBox_trace;
	private JLabel lblTracePort;
	private JLabel lblModemPort;
	private JRadioButton rdbtnTigr ;
	private JRadioButton rdbtnMrm;
	private JRadioButton rdbtnSerial;
	private JRadioButton rdbtnUsb;
	private JRadioButton rdbtnEthernet;
	private JPanel panel_path;
	private JPanel panel_port;
	private JPanel panel_Link;
	private JPanel panel_device;

    public static int getCheckPort() {
        return checkPort;
    }

    /**
     * Logs the value before storing it, which traces each status change in the debug output.
     */
    public static void setCheckPort(int checkPort) {
        BasicFunctions.SimpleDebugPrint("setcheckPort " + checkPort + "\n");
        Settings.checkPort = checkPort;
    }


	/**
	 * Create the application.
	 */
	public Settings() {
		// Building a Settings also shows its window, because initialize calls setVisible(true);
		// there is no separate show step.
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		BasicFunctions.DebugInfo("Initialize the configuration\n");
		frmSettings = new JFrame();
		frmSettings.setResizable(false);
		frmSettings.setFont(new CustomFont().getFont("regular", 14, 0));
		frmSettings.setTitle("Settings");
		// Places the window 5 px right of and 25 px below the main frame's corner, so
		// MainWindow.frame must already exist.
		frmSettings.setLocation(MainWindow.frame.getLocation().x+5,MainWindow.frame.getLocation().y+25);
		frmSettings.setSize(400, 450);
		frmSettings.setIconImage(Toolkit.getDefaultToolkit().getImage("Icons/Config.png"));
		frmSettings.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frmSettings.getContentPane().setLayout(null);
		frmSettings.setVisible(true);
		
		// Closing with the title bar re-enables and shows the main frame, the same as Cancel,
		// without saving anything.
		frmSettings.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e){
				frmSettings.dispose();
				MainWindow.frame.setEnabled(true);
			    MainWindow.frame.setVisible(true);
			}
			});
		
	    panel_device = new JPanel();
		panel_device.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Device", TitledBorder.LEADING, TitledBorder.TOP, new CustomFont().getFont("segoeuil",26,0),Color.DARK_GRAY));
		panel_device.setBounds(20, 20, 170, 115);
		frmSettings.getContentPane().add(panel_device);
		
		rdbtnMrm = new JRadioButton("MRM");
		rdbtnMrm.setBounds(20,70, 75, 30);
		rdbtnMrm.setFont(new CustomFont().getFont("regular", 16, 0));
		rdbtnMrm.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent arg0) {
 		             // switchDevice takes 0 for MRM and 1 for TiGR.
 		             switchDevice(0);
	        }
	    });
		rdbtnTigr = new JRadioButton("TiGR");
		rdbtnTigr.setBounds(20, 40, 75, 30);
		rdbtnTigr.setFont(new CustomFont().getFont("regular", 16, 0));
		rdbtnTigr.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent arg0) {
 		             switchDevice(1);
	        }
	    });
		// With a null layout, each child is placed only by its setBounds values.
		panel_device.setLayout(null);
		panel_device.add(rdbtnMrm);
		
		panel_path = new JPanel();
		panel_path.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Output Path", TitledBorder.LEADING, TitledBorder.TOP, new CustomFont().getFont("segoeuil",26,0),Color.DARK_GRAY));
		panel_path.setBounds(20,270, 360, 90);
		panel_path.setLayout(null);
		frmSettings.getContentPane().add(panel_path);
		
		JButton btnBrowse = new JButton("Browse");
		btnBrowse.setFont(new CustomFont().getFont("regular", 14, 0));
		btnBrowse.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent arg0) {
	                JFileChooser fileChooserFrom = new JFileChooser();
	                fileChooserFrom.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	                BasicFunctions.DebugInfo("Open file chooser for setting output directory\n");
	                int returnVal = fileChooserFrom.showOpenDialog(fileChooserFrom);
	                if (returnVal == JFileChooser.APPROVE_OPTION) {
	                	// The separator is appended, so on a system whose separator is "/",
	                	// choosing /data/out stores "/data/out/".
	                	textField.setText(fileChooserFrom.getSelectedFile().getAbsolutePath().toString()+File.separator);
	                }
	                // This runs even when the chooser is cancelled, so the field's current text is
	                // saved again; any failure is only logged.
	                try {
						ProfileHandler.setOutputPath(textField.getText());
						MainWindow.setOutputpath(textField.getText());
					} catch (Exception e) {
						BasicFunctions.DebugInfo(e.getMessage() + "\n");
					}
	                BasicFunctions.DebugInfo("Output directory selected\n");
	                
	        }
	    });
		btnBrowse.setBounds(249, 40, 89, 30);
		panel_path.add(btnBrowse);
		
		textField = new JTextField();
		textField.setFont(new CustomFont().getFont("regular", 14, 0));
		textField.setBounds(20, 40, 213, 30);
		textField.setColumns(10);
		// If the profile cannot be read, the error is logged and the field stays empty.
		try {
			textField.setText(ProfileHandler.getOutputPath());
			BasicFunctions.DebugInfo("Load path setting\n");
		} catch (Exception e) {
			BasicFunctions.DebugInfo(e.getMessage() + "\n");
		}
		panel_path.add(textField);
		
		JButton btnSave =  new JButton("Save");
		btnSave.setFont(new CustomFont().getFont("regular", 14, 0));
		btnSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
            File dir_file_check = new File(textField.getText());
            // A path that does not exist or names a plain file fails isDirectory, and the save
            // stops with a dialog.
            if(!dir_file_check.isDirectory()){ JOptionPane.showMessageDialog(null, "Output Path is not correct.\nPLease define a correct path.", "Warning", JOptionPane.ERROR_MESSAGE); }
            else if(rdbtnTigr.isSelected() == true){
                    // Adding the first item to a combo selects it, so a null selection here means
                    // no COM port was found; the non-short-circuit | evaluates both sides.
                    if((comboBox_cmd.getSelectedItem() == null) | (comboBox_trace.getSelectedItem() == null)){ JOptionPane.showMessageDialog(null, "Please select ports", "Warning", JOptionPane.ERROR_MESSAGE);  }
                    else if(comboBox_cmd.getSelectedItem() == comboBox_trace.getSelectedItem()){ JOptionPane.showMessageDialog(null, "Please define different ports for Modem and Trace ports.", "Warning", JOptionPane.ERROR_MESSAGE); }
                    else { setCheckPort(0);

                           // A failed send is only logged; the timer still starts and will take
                           // its failure branch unless the status changes.
                           try { serialPortHandler.send_whoAmI(comboBox_cmd.getSelectedItem().toString()); } catch (IOException e) { BasicFunctions.DebugInfo(e.getMessage() + "\n"); }
                           Timer_CheckPorts tc = new Timer_CheckPorts();
                           tc.start();}}
            else if(rdbtnEthernet.isSelected() == true){
                            setCheckPort(3);
                            Timer_CheckPorts tc = new Timer_CheckPorts();
                            tc.start();
                        }

            else if(rdbtnUsb.isSelected() == true){
                    if((comboBox_cmd.getSelectedItem() == null) | (comboBox_trace.getSelectedItem() == null)){ JOptionPane.showMessageDialog(null, "Please select ports", "Warning", JOptionPane.ERROR_MESSAGE);  }
                    else if(comboBox_cmd.getSelectedItem() == comboBox_trace.getSelectedItem()){ JOptionPane.showMessageDialog(null, "Please define different ports for Modem and Trace ports.", "Warning", JOptionPane.ERROR_MESSAGE); }
                    else { setCheckPort(0);

                           try { serialPortHandler.send_whoAmI(comboBox_cmd.getSelectedItem().toString()); } catch (IOException e) { BasicFunctions.DebugInfo(e.getMessage() + "\n"); }
                           Timer_CheckPorts tc = new Timer_CheckPorts();
                           tc.start();}}

            else{ if(comboBox_trace.getSelectedItem() == null){ JOptionPane.showMessageDialog(null, "Please select the port", "Warning", JOptionPane.ERROR_MESSAGE); }
            	else{ setCheckPort(0);

                            Timer_CheckPorts tc = new Timer_CheckPorts();
                            tc.start();} }}});
		btnSave.setBounds(80, 375, 90, 30);
		frmSettings.getContentPane().add(btnSave);
		
		JButton btnCancel =  new JButton("Cancel");
		btnCancel.setFont(new CustomFont().getFont("regular", 14, 0));
		btnCancel.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent arg0) {
	        	// Cancel writes nothing to the profile; it closes the window and returns control
	        	// to the main frame.
	        	frmSettings.dispose();
	        	BasicFunctions.DebugInfo("Exit the configuration...............OK\n");
	        	MainWindow.frame.setEnabled(true);
                MainWindow.frame.setVisible(true);
	        }
	    });
		btnCancel.setBounds(230, 375, 90, 30);
		frmSettings.getContentPane().add(btnCancel);
		 
		panel_port = new JPanel();
		panel_port.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Port Settings", TitledBorder.LEADING, TitledBorder.TOP,  new CustomFont().getFont("segoeuil",26,0),Color.DARK_GRAY));
		panel_port.setBounds(20, 150, 360, 105);
		panel_port.setFont(new CustomFont().getFont("regular", 14, 0));
		panel_port.setLayout(null);
        frmSettings.getContentPane().add(panel_port);
        // Called before any profile getter below is read.
        ProfileHandler.iniFileAvailable();
		try{
			lblModemPort = new JLabel("Modem Port");
			lblModemPort.setFont(new CustomFont().getFont("regular", 14, 0));
			lblModemPort.setBounds(190, 40, 160, 15);
			panel_port.add(lblModemPort);
			lblTracePort = new JLabel("Trace Port");
			lblTracePort.setFont(new CustomFont().getFont("regular", 14, 0));
			lblTracePort.setBounds(20, 40, 160, 15);
			panel_port.add(lblTracePort);
			comboBox_cmd = new JComboBox();
			comboBox_cmd.setFont(new CustomFont().getFont("regular", 14, 0));
			comboBox_cmd.setEditable(false);
			comboBox_cmd.setBounds(190, 55, 150, 30);
			panel_port.add(comboBox_cmd);
			
			comboBox_trace = new JComboBox();
			comboBox_trace.setFont(new CustomFont().getFont("regular", 14, 0));
			comboBox_trace.setEditable(false);
			comboBox_trace.setBounds(20, 55, 150, 30);
			panel_port.add(comboBox_trace);

			panel_Link = new JPanel();
			panel_Link.setLayout(null);
			panel_Link.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Link", TitledBorder.LEADING, TitledBorder.TOP, new CustomFont().getFont("segoeuil",26,0),Color.DARK_GRAY));
			panel_Link.setBounds(210, 20, 170, 115);
			frmSettings.getContentPane().add(panel_Link);

			rdbtnSerial = new JRadioButton("Serial");
			rdbtnSerial.addActionListener(new ActionListener() {
		        @Override
		        public void actionPerformed(ActionEvent arg0) {
	 		             switchLink("Serial");
		        }
		    });
			rdbtnSerial.setFont(new CustomFont().getFont("regular", 16, 0));
			rdbtnSerial.setBounds(20, 40, 75, 30);

			rdbtnUsb = new JRadioButton("USB");
			rdbtnUsb.addActionListener(new ActionListener() {
		        @Override
		        public void actionPerformed(ActionEvent e) {
		                switchLink("usb");
		        }
		    });
			rdbtnUsb.setFont(new CustomFont().getFont("regular", 16, 0));
			rdbtnUsb.setBounds(20, 70, 75, 30);
			panel_Link.add(rdbtnUsb);
			
			rdbtnEthernet = new JRadioButton("TCP");
			rdbtnEthernet.addActionListener(new ActionListener() {
		        @Override
		        public void actionPerformed(ActionEvent e) {
		                switchLink("ethernet");
		        }
		    });
			rdbtnEthernet.setFont(new CustomFont().getFont("regular", 16, 0));
			rdbtnEthernet.setBounds(20, 40, 75, 30);
			panel_Link.add(rdbtnEthernet);
			
			// Lists the serial ports that gnu.io reports, keeping names that contain "COM": for
			// example "COM3" is kept and "/dev/ttyUSB0" is dropped.
			Enumeration<?> en = CommPortIdentifier.getPortIdentifiers();
			CommPortIdentifier portID;
			ArrayList<String> list = new ArrayList<String>(); 
			while (en.hasMoreElements()) {
				portID = (CommPortIdentifier) en.nextElement();
			    if(portID.getName().contains("COM")) {
			    	list.add(portID.getName());
			    }
			}
			// Each name is added to both combos as the same object, which the identity check in
			// Save relies on.
			for(int i =0; i < list.size() ; i++) {
				comboBox_trace.addItem(list.get(i));
				comboBox_cmd.addItem(list.get(i));
			} 
			// A saved port is restored only if it is still present; otherwise the first listed
			// port stays selected.
			if(list.contains(ProfileHandler.getModemPort())) comboBox_cmd.setSelectedItem(ProfileHandler.getModemPort());
			if(list.contains(ProfileHandler.getTracePort())) comboBox_trace.setSelectedItem(ProfileHandler.getTracePort());
			
			// TiGR uses both modem and trace ports and no link choice, so the modem controls are
			// shown and the Link panel is hidden.
			if(ProfileHandler.getDevice().equals("TiGR")) {
				rdbtnTigr.setSelected(true);
				lblModemPort.setVisible(true);
				comboBox_cmd.setVisible(true);
				comboBox_trace.setVisible(true);
				panel_Link.setVisible(false);
			}
			else {
				rdbtnMrm.setSelected(true);
				if(ProfileHandler.getLink().equals("Serial")) {
					rdbtnSerial.setSelected(true);
					rdbtnUsb.setSelected(false);
					lblModemPort.setVisible(false);
					comboBox_cmd.setVisible(false);
					comboBox_trace.setVisible(true);
				}
				if(ProfileHandler.getLink().equals("TCP")) {
					rdbtnSerial.setSelected(true);
					rdbtnUsb.setSelected(false);
					rdbtnEthernet.setSelected(true);
					lblModemPort.setVisible(false);
					lblTracePort.setVisible(false);
					comboBox_cmd.setVisible(false);
					comboBox_trace.setVisible(false);
				}
				else {
					rdbtnSerial.setSelected(false);
					rdbtnUsb.setSelected(true);
					lblModemPort.setVisible(true);
					comboBox_cmd.setVisible(true);
					comboBox_trace.setVisible(true);
				}
			}
		
		}catch (Exception e) { 
			// Any exception is logged and the rest of the block is skipped, leaving later controls
			// and selections unset.
			BasicFunctions.DebugInfo(e.getMessage()+"\n");
		}
	}   
	/**
	 * Without a ButtonGroup, each branch clears the other device button itself; for MRM the modem
	 * port stays visible only if USB is already chosen, and otherwise Serial is forced with the
	 * modem controls hidden.
	 */
	private void switchDevice(int i) { 
			if(i==0) {
				// MRM Device selected
				rdbtnMrm.setSelected(true);
				rdbtnTigr.setSelected(false);
				panel_Link.setVisible(true);
				if(rdbtnUsb.isSelected()) {
					lblModemPort.setVisible(true);
					comboBox_cmd.setVisible(true);
				} else{
					rdbtnSerial.setSelected(true);
					lblModemPort.setVisible(false);
					comboBox_cmd.setVisible(false);
				}
			} else {
				rdbtnTigr.setSelected(true);
				rdbtnMrm.setSelected(false);
				lblModemPort.setVisible(true);
				comboBox_cmd.setVisible(true);
				panel_Link.setVisible(false);
			}
	}
	/**
	 * Matching uses == against string literals; the three listeners pass the same literals, so
	 * "usb" and "ethernet" pick their branches and "Serial" falls to the last one.
	 */
	private void switchLink(String l) {
			if(l=="usb") {
				rdbtnSerial.setSelected(false);
				rdbtnEthernet.setSelected(false);
				rdbtnUsb.setSelected(true);
				lblModemPort.setVisible(true);
				lblTracePort.setVisible(true);
				comboBox_trace.setVisible(true);
				comboBox_cmd.setVisible(true);
			}else if(l=="ethernet") {
				rdbtnEthernet.setSelected(true);
				rdbtnUsb.setSelected(false);
				lblModemPort.setVisible(false);
				lblTracePort.setVisible(false);
				comboBox_cmd.setVisible(false);
				comboBox_trace.setVisible(false);
			} else {
				rdbtnSerial.setSelected(true);
				rdbtnUsb.setSelected(false);
				lblModemPort.setVisible(false);
				comboBox_cmd.setVisible(false);
			}
	}
	/**
	 * Runs once per Save on its own thread, so Save returns at once and the outcome is decided
	 * after the delay.
	 */
	class Timer_CheckPorts extends Thread {
		public void run(){
			try {
				// The 300 ms wait gives setCheckPort time to report a result; if interrupted, the
				// check proceeds at once.
				Thread.sleep(300);
			} catch (InterruptedException e1) {
				BasicFunctions.DebugInfo(e1.getMessage() + "\n");
			}
			try{
			BasicFunctions.SimpleDebugPrint("Timer_CheckPorts \n");
		    // The non-short-circuit & evaluates every test; success needs status 2 with TiGR still
		    // selected.
		    if((getCheckPort() == 2) & (rdbtnTigr.isSelected() == true)){
	        	    // The profile is written first, then MainWindow's port names and the debug
	        	    // window, and only then is this window closed and the main frame re-enabled.
	        	    ProfileHandler.setOutputPath(textField.getText());
	        	    ProfileHandler.setTracePort(comboBox_trace.getSelectedItem().toString());
	        	    ProfileHandler.setModemPort(comboBox_cmd.getSelectedItem().toString());
	        	    ProfileHandler.setDevice("TiGR");
	        	    ProfileHandler.setLink("Serial");
	        	    MainWindow.setModem_port_name(comboBox_cmd.getSelectedItem().toString());
					MainWindow.setTrace_port_name(comboBox_trace.getSelectedItem().toString());
					MainWindow.windowDebug.refresh("TiGR", "Serial", comboBox_trace.getSelectedItem().toString(), comboBox_cmd.getSelectedItem().toString(), textField.getText());
	        	    frmSettings.dispose();
	        	    BasicFunctions.DebugInfo("Save configuration...................OK\n");
	    			MainWindow.frame.setEnabled(true);
	                MainWindow.frame.setVisible(true);
	                MainWindow.SetStateReady();
	    }else if((getCheckPort() == 1) & (rdbtnMrm.isSelected() == true) & (rdbtnSerial.isSelected() == true)){
        	    ProfileHandler.setOutputPath(textField.getText());
        	    ProfileHandler.setTracePort(comboBox_trace.getSelectedItem().toString());
        	    ProfileHandler.setDevice("MRM");
        	    ProfileHandler.setLink("Serial");
        	    ProfileHandler.setModemPort("unknown");
        	    MainWindow.setTrace_port_name(comboBox_trace.getSelectedItem().toString());
        	    MainWindow.setModem_port_name("unknown");
        	    MainWindow.windowDebug.refresh("MRM", "Serial", comboBox_trace.getSelectedItem().toString(), "unknown", textField.getText());
				frmSettings.dispose();
				serialPortHandler.isActivated(MainWindow.getTrace_port_name());
	    		BasicFunctions.DebugInfo("Save configuration...................OK\n");
	    		MainWindow.frame.setEnabled(true);
	    		MainWindow.frame.setVisible(true);
				
		}else if((getCheckPort() == 1) & (rdbtnMrm.isSelected() == true) & (rdbtnUsb.isSelected() == true)){
        	    ProfileHandler.setOutputPath(textField.getText());
        	    ProfileHandler.setTracePort(comboBox_trace.getSelectedItem().toString());
        	    ProfileHandler.setModemPort(comboBox_cmd.getSelectedItem().toString());
        	    ProfileHandler.setDevice("MRM");
        	    ProfileHandler.setLink("USB");
        	    MainWindow.setModem_port_name(comboBox_cmd.getSelectedItem().toString());
				MainWindow.setTrace_port_name(comboBox_trace.getSelectedItem().toString());
				MainWindow.windowDebug.refresh("MRM", "USB", comboBox_trace.getSelectedItem().toString(), comboBox_cmd.getSelectedItem().toString(), textField.getText());
				frmSettings.dispose();
				serialPortHandler.isActivated(MainWindow.getModem_port_name());
			    BasicFunctions.DebugInfo("Save configuration...................OK\n");
	    		MainWindow.frame.setEnabled(true);
	    		MainWindow.frame.setVisible(true);
				MainWindow.checkSettings();
				if(MainWindow.isSettings()) {
					try { Thread.sleep(1000); }
					catch (InterruptedException e) { BasicFunctions.DebugInfo(e.getMessage() + "\n"); } 
				MainWindow.getInfos(false);}

	    } else if((getCheckPort() == 3) & (rdbtnMrm.isSelected())) {
            ProfileHandler.setOutputPath(textField.getText());
            if(comboBox_trace.getItemCount() != 0 ) {
            	ProfileHandler.setTracePort(comboBox_trace.getSelectedItem().toString());
            	MainWindow.setTrace_port_name(comboBox_trace.getSelectedItem().toString());
            }else {
            	MainWindow.setTrace_port_name("unknown");
            }
            if(comboBox_cmd.getItemCount() !=0 ) {
                ProfileHandler.setModemPort(comboBox_cmd.getSelectedItem().toString());
        	    MainWindow.setModem_port_name(comboBox_cmd.getSelectedItem().toString());
        	}else {
        		MainWindow.setModem_port_name("unknown");
        	}
        	ProfileHandler.setDevice("MRM");
        	ProfileHandler.setLink("TCP");
            // Reads the names back from MainWindow so that any "unknown" fallback is what the
            // debug window shows.
            MainWindow.windowDebug.refresh("MRM", "TCP", MainWindow.getTrace_port_name(), MainWindow.getModem_port_name(), textField.getText());
        	// CHECK CONNECTION STMA AND TRACES
        	boolean error;
        	error = false;
    		SocketsHandler sockHandler = new SocketsHandler();
    		int res;
    		// connectTestSTMA returning -1 means no connection and -2 a read error; any other
    		// value leads on to the trace test, whose connection is closed right after, whatever
    		// the result.
    		res = sockHandler.connectTestSTMA();
            if (res == -1){ 
            	JOptionPane.showMessageDialog(null, "Connection STMA Not Established", "Warning", JOptionPane.ERROR_MESSAGE); 
            	error = true;
            }else if (res == -2){
            	JOptionPane.showMessageDialog(null, "Read Error, please unplug your USB Cable", "Warning", JOptionPane.ERROR_MESSAGE);
            	error = true;
            }else {// CHECK TRACE
            	res = sockHandler.connectTestTraces();
            	sockHandler.closeTraces();
            	if (res == -1) {
            		JOptionPane.showMessageDialog(null, "Connection Traces Not Established", "Warning", JOptionPane.ERROR_MESSAGE);
            		error = true;
            	}
            }
            // Only with both tests passing does the window close and the main window become ready;
            // on error the window stays open, though the profile already holds the MRM and TCP
            // values written above.
            if(!error) {
        	    BasicFunctions.DebugInfo("Save configuration...................OK\n");
    			MainWindow.frame.setEnabled(true);
    			MainWindow.frame.setVisible(true);
            	MainWindow.checkSettings();
            	MainWindow.SetStateReady();
            	MainWindow.getInfos(false);
            	frmSettings.dispose();
            }
	    	
		}else{
    		// Reached when the status does not match the device and link, for example 0 still set
    		// after the wait; the trace port is closed before the warning.
    		BasicFunctions.DebugInfo("Save configuration...............Failed\n");
    		BasicFunctions.SimpleDebugPrint(" getCheckPort "+ getCheckPort() + "\n");
			serialPortHandler.closeTracePort();
			// The message depends on MainWindow.getDevice() rather than on the radio buttons in
			// this window.
			if(MainWindow.getDevice().equals("MRM")) {
				JOptionPane.showMessageDialog(null, "The trace port selected cannot be used for the moment\nPlease try other ports", "Warning", JOptionPane.ERROR_MESSAGE);
			}else {
				JOptionPane.showMessageDialog(null, "The modem port selected cannot be used for the moment\nPlease try other ports", "Warning", JOptionPane.ERROR_MESSAGE);
			}
		}
		}catch(Exception e) { e.printStackTrace(); }
	}
	}
}
