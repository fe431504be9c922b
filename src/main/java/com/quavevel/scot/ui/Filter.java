/*
 * Shows a window for reading and setting the device's trace filter over whichever link
 * MainWindow.getLink() reports, "USB" serial or "TCP". Opening it closes the main window's TCP
 * connection when the link is TCP and sets MainWindow.FilterCreated. Five independent radio
 * buttons each stand for one Library mask bit. Write ORs the selected masks into byte 7 of a copy
 * of Library.STMA_SET_TRACE_FILTER, recomputes the checksum and sends the frame. Read sends
 * Library.GET_TRACE_INFO; over TCP, byte 25 of the reply is passed to updateFilterState, which
 * sets the buttons from its bits. Controls are static, so only the most recently built window's
 * buttons are reachable from updateFilterState.
 */
package com.quavevel.scot.ui;

import com.quavevel.scot.fonts.CustomFont;
import com.quavevel.scot.functions.BasicFunctions;
import com.quavevel.scot.functions.SerialPortHandler;
import com.quavevel.scot.functions.SocketsHandler;
import com.quavevel.scot.library.Library;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class Filter {
    private static SerialPortHandler serialPortHandler = new SerialPortHandler();
    /**
     * Public and separate from MainWindow.socketsHandler, the handler closed when this window
     * opens.
     */
    public static SocketsHandler socketsHandler = new SocketsHandler();
    private static JFrame frmFilter;
    private static JTextField textField;

    /**
     * Not placed in a ButtonGroup, so each can be toggled on its own and all five may be set at
     * once.
     */
    private static JRadioButton rdbL1, rdbAT, rdbRR, rdbMM, rdbL3msg;
    private JPanel panel_Filter, panel_Action;

    public Filter() {
        initialize();
    }

    private void initialize() {
        /*********************************************** 
         * Close TCP connection when opening filter window
         ***********************************************/
        if (MainWindow.getLink().equals("TCP"))
            MainWindow.socketsHandler.closeSTMA();

        MainWindow.FilterCreated = true;
        frmFilter = new JFrame();
        frmFilter.setResizable(false);
        frmFilter.setFont(new CustomFont().getFont("regular", 14 , Font.PLAIN));
        frmFilter.setTitle("Filter");
        // Opens offset by 5 and 25 pixels from the main window's location.
        frmFilter.setLocation(MainWindow.frame.getLocation().x+5, MainWindow.frame.getLocation().y+25);
        frmFilter.setSize(320 , 200);

        frmFilter.setIconImage(Toolkit.getDefaultToolkit().getImage("Icons/Config.png"));
        frmFilter.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frmFilter.getContentPane().setLayout(null);
        // Shown before its panels are added; absolute positioning is used for the content pane.
        frmFilter.setVisible(true);

        /*********************************************** 
         * Re-enable main window after closing frame (windowClosing)
         ***********************************************/
        frmFilter.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                frmFilter.dispose();
                MainWindow.frame.setEnabled(true);
                MainWindow.frame.setVisible(true);
            }
        });

        this.panel_Filter = new JPanel();
        this.panel_Filter.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Trace activated", TitledBorder.LEADING, TitledBorder.TOP, new CustomFont().getFont("segoeuil", 18 , Font.PLAIN), Color.DARK_GRAY));
        this.panel_Filter.setBounds(10, 10, 200, 150);
        frmFilter.getContentPane().add(this.panel_Filter);

        rdbL1 = new JRadioButton("L1 report");
        rdbL1.setBounds(20, 20, 100, 30);
        rdbL1.setFont(new CustomFont().getFont("regular", 14 , Font.PLAIN));
        rdbL1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {

            }
        }); 

        rdbAT = new JRadioButton("AT");
        rdbAT.setBounds(20, 40, 100, 30);
        rdbAT.setFont(new CustomFont().getFont("regular", 14 , Font.PLAIN));
        rdbAT.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {

            }
        }); 

        rdbRR = new JRadioButton("RR report");
        rdbRR.setBounds(20, 60, 100, 30);
        rdbRR.setFont(new CustomFont().getFont("regular", 14 , Font.PLAIN));
        rdbRR.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
            }
        }); 

        rdbMM = new JRadioButton("MM report");
        rdbMM.setBounds(20, 80, 100, 30);
        rdbMM.setFont(new CustomFont().getFont("regular", 14 , Font.PLAIN));
        rdbMM.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
            }
        }); 

        rdbL3msg = new JRadioButton("Layer3 messages");
        rdbL3msg.setBounds(20, 100, 150, 30);
        rdbL3msg.setFont(new CustomFont().getFont("regular", 14 , Font.PLAIN));
        rdbL3msg.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {

            }
        }); 

        // Null layout makes the setBounds values above decide where the buttons sit.
        this.panel_Filter.setLayout(null);
        this.panel_Filter.add(rdbL1);
        this.panel_Filter.add(rdbAT);
        this.panel_Filter.add(rdbL3msg);
        this.panel_Filter.add(rdbMM);
        this.panel_Filter.add(rdbRR);

        this.panel_Action = new JPanel();
        this.panel_Action.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Get/Set", TitledBorder.LEADING, TitledBorder.TOP, new CustomFont().getFont("segoeuil", 18 , Font.PLAIN), Color.DARK_GRAY));
        // panel_Action keeps JPanel's default FlowLayout, so the buttons' setBounds values are
        // overridden by that layout.
        this.panel_Action.setBounds(210, 10, 100, 150);
        frmFilter.getContentPane().add(this.panel_Action);

        JButton btnRead = new JButton("Read");
        btnRead.setFont(new CustomFont().getFont("regular", 14 , Font.PLAIN));
        btnRead.setBounds(10, 20, 40, 30);
        btnRead.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (MainWindow.getLink().equals("USB")) {
                    // Over USB the command is only sent; no reply is read here.
                    serialPortHandler.sendStmaCommand(MainWindow.getModem_port_name(), Library.GET_TRACE_INFO); 
                }
                else if (MainWindow.getLink().equals("TCP")) {
                    byte [] tmpArr = new byte [1024];

                    // A return of 0 is taken as success; reply byte 25, masked to 0..255, is the
                    // filter bitmap.
                    if (socketsHandler.sendCommand(Library.GET_TRACE_INFO, tmpArr, true, true) == 0) {
                        int traceFilter=(int)(tmpArr[25] & 0xFF);
                        updateFilterState(traceFilter);
                    }
                }
            }
        }); 

        JButton btnWrite = new JButton("Write");
        btnWrite.setFont(new CustomFont().getFont("regular", 14 , Font.PLAIN));
        btnWrite.setBounds(10, 40, 40, 30);
        btnWrite.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Working on a copy leaves the Library template unchanged for later writes.
                byte [] traceFilterFrame = new byte [Library.STMA_SET_TRACE_FILTER.length];
                byte filter = 0x00;

                System.arraycopy(Library.STMA_SET_TRACE_FILTER, 0, traceFilterFrame, 0, Library.STMA_SET_TRACE_FILTER.length);

                // Each selected button adds its mask bit; with none selected the filter byte stays
                // 0.
                if (rdbAT.isSelected()) filter |= Library.MSK_FILTER_AT;
                if (rdbL3msg.isSelected()) filter |= Library.MSK_FILTER_LAYER_MSG;
                if (rdbRR.isSelected()) filter |= Library.MSK_FILTER_RR;
                if (rdbMM.isSelected()) filter |= Library.MSK_FILTER_MM;
                if (rdbL1.isSelected()) filter |= Library.MSK_FILTER_L1R;

                traceFilterFrame[7] = (byte) filter;

                // The checksum goes in the second-to-last byte and is computed after byte 7 is
                // set, so the filter is included in it.
                traceFilterFrame[traceFilterFrame.length - 2] = (byte) BasicFunctions.stmaCheksum(traceFilterFrame);

                if (MainWindow.getLink().equals("USB")) {
                    serialPortHandler.sendStmaCommand(MainWindow.getModem_port_name(), traceFilterFrame);
                }
                else if (MainWindow.getLink().equals("TCP")) {
                    byte [] tmpArr = new byte [1024];
                    // The reply buffer is filled but not examined.
                    socketsHandler.sendCommand(traceFilterFrame, tmpArr, true, true);
                }
            }
        }); 	  

        this.panel_Action.add(btnRead);
        this.panel_Action.add(btnWrite);		
    }	

    /**
     * Selects all five buttons, then clears each one whose mask bit is 0 in filter, so a filter of
     * 0 leaves all unselected; the buttons exist only after a Filter has been constructed.
     */
    public static void updateFilterState(int filter) {
        BasicFunctions.SimpleDebugPrint("filter : " + filter + "\n");
        rdbAT.setSelected(true);
        rdbL3msg.setSelected(true);
        rdbRR.setSelected(true);
        rdbMM.setSelected(true);
        rdbL1.setSelected(true);

        if ((filter & Library.MSK_FILTER_AT)==0) 
            rdbAT.setSelected(false);

        if ((filter & Library.MSK_FILTER_LAYER_MSG)==0) 
            rdbL3msg.setSelected(false);

        if ((filter & Library.MSK_FILTER_RR)==0)                
            rdbRR.setSelected(false);

        if ((filter & Library.MSK_FILTER_MM)==0) 
            rdbMM.setSelected(false);

        if ((filter & Library.MSK_FILTER_L1R)==0) 
            rdbL1.setSelected(false);

    }
}
