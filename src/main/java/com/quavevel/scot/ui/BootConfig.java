package com.quavevel.scot.ui;

import com.quavevel.scot.fonts.CustomFont;
import com.quavevel.scot.functions.BasicFunctions;
import com.quavevel.scot.functions.SerialPortHandler;
import com.quavevel.scot.functions.SocketsHandler;
import com.quavevel.scot.library.Library;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class BootConfig {
	
	private static JFrame frmBootConfig;
	
	private static SerialPortHandler serialPortHandler = new SerialPortHandler();
	
	public static SocketsHandler socketsHandler = new SocketsHandler();
	
	private static JTextField textField;
	private static JComboBox comboBox_boot_config; 
	private JPanel panel_Filter;
	private JPanel panel_Action;

	/**
	 * Create the application.
	 */
	public BootConfig() {
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		
		if(MainWindow.getLink().equals("TCP")){
			MainWindow.socketsHandler.closeSTMA();
		}
		
		
		MainWindow.BootConfigCreated = true;

		frmBootConfig = new JFrame();
		frmBootConfig.setResizable(false);
		frmBootConfig.setFont(new CustomFont().getFont("regular", 14, 0));
		frmBootConfig.setTitle("Boot Configuration");
		frmBootConfig.setLocation(MainWindow.frame.getLocation().x + 5, MainWindow.frame.getLocation().y + 25); 
		frmBootConfig.setSize(320, 180);
		frmBootConfig.setIconImage(Toolkit.getDefaultToolkit().getImage("Icons/Config.png"));
		frmBootConfig.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frmBootConfig.getContentPane().setLayout(null);
		frmBootConfig.setVisible(true);
		
		frmBootConfig.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				frmBootConfig.dispose();
				MainWindow.frame.setEnabled(true);
				MainWindow.frame.setVisible(true);
			}
		}); 
		
		//////////////////////////////////////////////////////// Filter Panel  ///////////////////////////////////////////////////////////
		
		panel_Filter = new JPanel();
		panel_Filter.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Boot Configuration", TitledBorder.LEADING, TitledBorder.TOP, new CustomFont().getFont("segoeuil", 18, 0), Color.DARK_GRAY));
		panel_Filter.setBounds(10,10,200,130);
		frmBootConfig.getContentPane().add(panel_Filter);
		String[] boot_items = {"Off", "Live", "Record",};
	    comboBox_boot_config  = new JComboBox(boot_items);
	    
	    comboBox_boot_config.setSelectedIndex(0);
	    
	    comboBox_boot_config.setFont(new CustomFont().getFont("regular", 14, 0));
	    comboBox_boot_config.setEditable(false);
	    comboBox_boot_config.setBounds(20,60,150,30);
	    panel_Filter.add(comboBox_boot_config);
	    
	    panel_Filter.setLayout(null);
	    
	    //////////////////////////////////////////////////////// Action Panel  ///////////////////////////////////////////////////////////
		
		panel_Action = new JPanel();
		panel_Action.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Get/Set", TitledBorder.LEADING, TitledBorder.TOP, new CustomFont().getFont("segoeuil", 18, 0), Color.DARK_GRAY));
		panel_Action.setBounds(210,10,100,130);
		frmBootConfig.getContentPane().add(panel_Action);
		
		final JButton btnRead = new JButton("Read");
		btnRead.setFont(new CustomFont().getFont("regular", 14, 0));
		btnRead.setBounds(10,20,40,30);
		
		btnRead.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				if(MainWindow.getLink().equals("USB")){
					serialPortHandler.sendStmaCommand(MainWindow.getModem_port_name(),Library.GET_TRACE_INFO);
				}
				else if(MainWindow.getLink().equals("TCP")){
					byte[] tmpArr = new byte[1024];
					if(socketsHandler.sendCommand(Library.GET_TRACE_INFO, tmpArr, true, true) == 0){
						int config = tmpArr[10] & 0xFF;
						updateState(config);
					}
				}
			}
		});
		
		final JButton btnWrite = new JButton("Write");
		btnWrite.setFont(new CustomFont().getFont("regular", 14, 0));
		btnWrite.setBounds(10,40,40,30);
		
		btnWrite.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				int answer = JOptionPane.showConfirmDialog(frmBootConfig, "Do you want to save this boot configuration ?", "WARNING", JOptionPane.YES_NO_OPTION);
				
				if(answer == JOptionPane.YES_OPTION){
					byte[] bootConfigFrame = new byte[Library.STMA_SET_BOOT_CONFIG.length];
					
					byte config = 0;
					
					System.arraycopy(Library.STMA_SET_BOOT_CONFIG, 0, bootConfigFrame, 0, Library.STMA_SET_BOOT_CONFIG.length);
					
					// 1 = Live
					// 2 = Record
					
					int index = comboBox_boot_config.getSelectedIndex();
					
					bootConfigFrame[7] = (byte)index;
					
					// Update checksum
					bootConfigFrame[bootConfigFrame.length - 2] = (byte)BasicFunctions.stmaCheksum(bootConfigFrame);
					
					// Send command over USB
					if(MainWindow.getLink().equals("USB")){
						serialPortHandler.sendStmaCommand(MainWindow.getModem_port_name(),bootConfigFrame);
					}
					
					// Send command over TCP
					else if(MainWindow.getLink().equals("TCP")){
						byte[] tmpArr = new byte[1024];
						socketsHandler.sendCommand(bootConfigFrame, tmpArr, true, true);
					}
				}
			}
		});
		
		panel_Action.add(btnRead);
		panel_Action.add(btnWrite);
	}

	public static void updateState(int config){
		BasicFunctions.SimpleDebugPrint("Boot Config: " + config + "\n");
		comboBox_boot_config.setSelectedIndex(config); 
	}
}
