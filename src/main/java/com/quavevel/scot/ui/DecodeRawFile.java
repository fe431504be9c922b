/*
 * Shows a small window for choosing a .bin or .raw capture file and decodes the framed records it
 * contains into the main window's log. The Decode button reads the file through a FileChannel into
 * the shared MainWindow.byteBuf, one buffer-full at a time. new_parse_part1 scans each chunk for
 * the two-byte sync 0x02 0x90, and new_parse_part2 takes a frame length from byte 3 and passes 6 +
 * that length to decodeOtFrame. decodeOtFrame finds the inner 0x12 header and hands it to
 * OTFrame2. All three methods share the buffer's position and mark and the tmpArray scratch array,
 * and each peek relies on mark/reset to leave the position unchanged. When the loop ends, the log
 * pane's text is saved to a timestamped file under the profile output path.
 */
package com.quavevel.scot.ui;

import com.quavevel.scot.fonts.CustomFont;
import com.quavevel.scot.functions.BasicFunctions;
import com.quavevel.scot.functions.ProfileHandler;
import com.quavevel.scot.library.Library;
import com.quavevel.scot.library.RawFileFilter;
import com.quavevel.scot.objects.OTFrame2;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

@SuppressWarnings({"unused", "static-access"})
public class DecodeRawFile {

	private JFrame frm;
	private JTextField textField;
	// Replaced by a new chooser on every Browse click, so no directory or filter state is kept
	// between clicks.
	private JFileChooser fileChooserFrom;

	//variables used by read RAW file
	private byte[] tmpStack = new byte[1024];
	private int tmpstack_len = 0;
	// Static, so every window shares one decoder; decodeOtFrame positions and marks
	// MainWindow.byteBuf at the inner header before calling it.
	private static OTFrame2 otFrame = new OTFrame2();
	// Scratch array for all buffer peeks; at 1024 bytes, it bounds how much any single get may
	// copy.
	private static byte[] tmpArray = new byte[1024];

	public  DecodeRawFile() {
		initialize();
	}

	// Copies frame_len bytes from the current position without moving it, then looks for 0x02 0x90
	// followed by two length bytes and 0x12 at offset 4; only the first match is decoded.
	private static void decodeOtFrame(int frame_len) {
		// The mark lets reset() undo the bulk get, so the position read next is the frame start.
		MainWindow.byteBuf.mark();

		MainWindow.byteBuf.get(tmpArray, 0, frame_len);
		MainWindow.byteBuf.reset();

		int position = MainWindow.byteBuf.position();
		// The bound keeps tmpArray[i+4] inside the frame_len bytes just copied.
		for(int i=0; (i + 4) < frame_len; i++) {
			if(tmpArray[i] == (byte)0x02 && tmpArray[i+1] == (byte)0x90 && tmpArray[i+4] == (byte)0x12) {
				try {
					// Byte 2 is the high byte and byte 3 the low byte, e.g. 0x01, 0x02 gives 2 +
					// 256 = 258.
					int len = tmpArray[i + 3] + (256 * tmpArray[i + 2]);
					// position + i + 4 is the absolute offset of the 0x12 byte, and it is marked
					// before decoding starts.
					MainWindow.byteBuf.position(position + i + 4);
					MainWindow.byteBuf.mark();
					otFrame.decodeFrame(len);
				} catch (Exception e) {
					// A decode failure is only logged; the break still ends the search.
					BasicFunctions.DebugInfo(e.getMessage() + "\n");
				}

				break;
			}
		}
	}

	private void initialize() {
		frm = new JFrame();
		frm.setResizable(false);
		frm.setFont(new CustomFont().getFont("regular", 14 , Font.PLAIN));
		frm.setTitle("Decode Raw File");
		frm.setBounds(100, 100, 400, 200);
		frm.setIconImage(Toolkit.getDefaultToolkit().getImage("Icons/Screen.png"));
		// The frame is made visible before its components are added, and the layout is absolute,
		// so every component relies on its setBounds call.
		frm.setVisible(true);
		frm.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frm.getContentPane().setLayout(null);

		/***********************************************
		 * Re-enable main window after closing frame (windowClosing)
		 ***********************************************/
		frm.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				frm.dispose();
				MainWindow.frame.setEnabled(true);
				MainWindow.frame.setVisible(true);
			}
		});

		/***********************************************
		 * definition and creation of the Input Path panel
		 ***********************************************/
		JPanel panel = new JPanel();
		panel.setBounds(20, 20, 360, 90);
		panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Input Path", TitledBorder.LEADING, TitledBorder.TOP, new CustomFont().getFont("segoeuil", 26 , Font.PLAIN), Color.DARK_GRAY));
		frm.getContentPane().add(panel);
		panel.setLayout(null);

		textField = new JTextField();
		textField.setFont(new CustomFont().getFont("regular", 14 , Font.PLAIN));
		textField.setBounds(20, 40, 213, 30);
		panel.add(textField);
		textField.setColumns(10);

		JButton btnBrowse = new JButton("Browse");
		btnBrowse.setFont(new CustomFont().getFont("regular", 14 , Font.PLAIN));
		btnBrowse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				fileChooserFrom= new JFileChooser();
				RawFileFilter fileFilter= new RawFileFilter(2);
				fileChooserFrom.setFileFilter(fileFilter);
				int returnVal = fileChooserFrom.showOpenDialog(fileChooserFrom);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					textField.setText(fileChooserFrom.getSelectedFile().getAbsolutePath().toString());
					System.out.println("File Len" + fileChooserFrom.getSelectedFile().length());
					// The selected file's size in bytes is passed to the main window as its upper
					// value.
					MainWindow.setUmax(fileChooserFrom.getSelectedFile().length());
				}
			}
		});
		btnBrowse.setBounds(249, 40, 89, 30);
		panel.add(btnBrowse);

		JButton btnDecode = new JButton("Decode");
		btnDecode.setFont(new CustomFont().getFont("regular", 14 , Font.PLAIN));
		btnDecode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Trace mode and UI are switched before the path is checked, so they change even
				// when the warning below is shown.
				MainWindow.setTraceMode("Dump");
				MainWindow.switchUI();
				long starttime = System.currentTimeMillis(); 
				if(textField.getText().length() != 0){
					// endsWith is case-sensitive, so ".BIN" or ".RAW" files are refused with the
					// same warning as an empty path.
					if(!textField.getText().endsWith(".bin") && !textField.getText().endsWith(".raw")){

						JOptionPane.showMessageDialog(null, "PLease choose a file of type '.bin' or '.raw'.","Warning",JOptionPane.OK_OPTION);
					} 
					else {
						try {
							// Name is output path + PC time + "Read.txt", so each run writes a new
							// log file.
							String filename_log = ProfileHandler.getOutputPath() + BasicFunctions.getPCTime("yyyyMMdd_H-m-ss") + "Read" + ".txt";
							int bufSize = 10 * 1024 * 1024;
							FileChannel channel = new RandomAccessFile(textField.getText(), "r").getChannel();
							int size;

							MainWindow.update_Log_Screen("\n" + String.format("%1$-160s", "Start of Decoding")+"\n" + String.format("%1$-160s", BasicFunctions.getPCTime("EE dd MMM yyyy HH:mm:ss")+" (PC time)")+"\n\n","Green", Color.WHITE, true,0x01);

							// The dialog is closed and the main window restored before the read
							// loop starts.
							frm.dispose();
							MainWindow.frame.setEnabled(true);
							MainWindow.frame.setVisible(true);

							// Each read fills byteBuf from its position toward its limit; rewind
							// sets the position back to 0 for parsing, and clear readies the
							// buffer for the next read.
							while ((size = channel.read(MainWindow.byteBuf)) != -1) {
								MainWindow.byteBuf.rewind();
								new_parse_part1();
								MainWindow.byteBuf.clear();
							}

							channel.close();

							// Elapsed milliseconds are printed as seconds and milliseconds, e.g.
							// 12345 becomes "12,345".
							long timeDuree = System.currentTimeMillis() - starttime; 
							MainWindow.update_Log_Screen("\n" + String.format("%1$-160s", "End of Decoding") + "\n" + String.format("%1$-160s", BasicFunctions.getPCTime("EE dd MMM yyyy HH:mm:ss")+" (PC time)") + "\n" + String.format("%1$-160s", "Decoding Time: "+String.format("%2d,%03d", timeDuree / 1000, timeDuree % 1000)+"seconds")+"\n\n","Green", Color.WHITE, true,0x01);

							// Called before the log pane's text is copied into filename_log.
							MainWindow.flush_log();
							PrintWriter fos = new PrintWriter(filename_log);
							fos.print(MainWindow.textPaneLog.getText());
							fos.close();

							MainWindow.frame.setEnabled(true);
							MainWindow.updateRecordChart();
							MainWindow.frame.setEnabled(true);
							MainWindow.frame.setVisible(true);
						} catch (Exception e) {
							BasicFunctions.DebugInfo(e.getMessage() + "\n");
						}	  	        	  
					}
				}else{ 
					JOptionPane.showMessageDialog(null, "PLease choose a file of type '.bin' or '.raw'.","Warning",JOptionPane.OK_OPTION);
				}
			}
		});
		btnDecode.setBounds(80, 125, 90, 30);
		frm.getContentPane().add(btnDecode);

		JButton btnCancel = new JButton("Cancel");
		btnCancel.setFont(new CustomFont().getFont("regular", 14 , Font.PLAIN));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				frm.dispose();
				MainWindow.frame.setEnabled(true);
				MainWindow.frame.setVisible(true);
			}
		});
		btnCancel.setBounds(230, 125, 90, 30);
		frm.getContentPane().add(btnCancel);
	}

	/********************************************************************************************
	 * getBytesFromFile
	 * @param file
	 * @return ret
	 ********************************************************************************************/
	private byte[] getBytesFromFile(String file) {
		// Reads the whole file into memory in chunks of Library.byte_output_length bytes; a null
		// name or any I/O error gives null.
		byte[] ret = null;
		try {
			if (file == null) return null;
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream(Library.byte_output_length);
			byte b[] = new byte[Library.byte_output_length];
			int n;
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
			}
			in.close();
			out.close();
			ret = out.toByteArray();
		} catch (Exception e) {
			BasicFunctions.DebugInfo(e.getMessage() + "\n");
		}
		return ret;
	}

	protected void new_parse_part1() {
		int original_position, read_len, rem_bytes;
		boolean found;

		// Setting the mark at the chunk start makes the first reset() in the loop valid.
		MainWindow.byteBuf.mark();
		MainWindow.byteBuf.reset();

		do {
			rem_bytes = MainWindow.byteBuf.remaining();
			found = false;

			// Peeks 4 bytes, then reset() puts the position back where it was.
			MainWindow.byteBuf.get(tmpArray, 0, 4);
			MainWindow.byteBuf.reset();
			original_position = MainWindow.byteBuf.position();

			if (tmpArray[0] == (byte) 0x02 && tmpArray[1] == (byte) 0x90) {
				// A sync right at the current position is handed straight to the frame parser.
				tmpstack_len = 0; /* clear */
				new_parse_part2();
			}
			else {
				/* 1. get bytes */
				read_len = tmpArray.length;

				// The last read of a chunk is clamped to the bytes left, so get never underflows.
				if (read_len > rem_bytes) {
					read_len = rem_bytes;
				}

				MainWindow.byteBuf.get(tmpArray, 0, read_len);

				/* 2. check */
				for (int i=0; i < read_len; i++) {
					if (tmpArray[i] == (byte) 0x02 && tmpArray[i+1] == (byte) 0x90) {
						// original_position + i is the absolute offset of the sync found in this
						// window.
						MainWindow.byteBuf.position(original_position + i);
						MainWindow.byteBuf.mark();

						new_parse_part2();

						found = true;
						break;
					}
				}

				/* 3. Skip the bytes read */
				if (found == false) {
					// With no sync in the window, all read_len bytes are skipped and the new
					// position marked.
					MainWindow.byteBuf.position(original_position + read_len);
					MainWindow.byteBuf.mark();
				}
			}

			// Scanning stops once fewer than 6 bytes remain, the minimum new_parse_part2 needs for
			// a frame.
			rem_bytes = MainWindow.byteBuf.remaining();
		} while(rem_bytes >= 6);
	}

	// Treats byte 3 as the payload length and 6 as fixed overhead, e.g. byte 3 = 0x0A gives a
	// 16-byte frame; decodeOtFrame gets those 16 bytes and the position then jumps past them.
	protected void new_parse_part2() {
		int len, position, remaining;
		position = MainWindow.byteBuf.position();
		remaining = MainWindow.byteBuf.remaining();

		MainWindow.byteBuf.mark();
		MainWindow.byteBuf.get(tmpArray, 0, 4);
		MainWindow.byteBuf.reset();

		// With fewer than 6 bytes left, the position moves to limit - 1, leaving 1 byte, so
		// new_parse_part1's loop ends.
		if (remaining >= 6) {
			// len of datas
			len = (int) tmpArray[3];
			BasicFunctions.SimpleDebugPrint(" -- T3");
			decodeOtFrame(6+len);

			// This recomputed position overrides wherever decodeOtFrame left the buffer.
			position = position + 6 + len;
			MainWindow.byteBuf.position(position);
			MainWindow.byteBuf.mark();
		} else {
			MainWindow.byteBuf.position(MainWindow.byteBuf.limit() - 1);
		}
	}

	// Builds a separate window on the Swing event thread after applying Library.lookandfeel; the
	// instance it is called on is not reused.
	public void l1READ() {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					UIManager.setLookAndFeel(Library.lookandfeel);
					DecodeRawFile window = new DecodeRawFile();
					window.frm.setVisible(true);
				} catch (Exception e) {
					BasicFunctions.DebugInfo(e.getMessage() + "\n");
				}
			}
		});
	}
}
