/*
 * Talks to a remote device over two TCP connections to one host: a request/response channel on
 * port 9998 and a receive-only trace stream on port 9999. Commands are written on the caller's
 * thread, while a short-lived ReadingSTMASocket thread does a single read into a shared static
 * buffer; the caller sleeps, then checks readResult and readLen, which that thread sets. The trace
 * channel runs in its own ReadingTracesSocket thread, which copies each chunk to MainWindow's
 * output stream and, in live mode, into MainWindow's byte buffer for decoding. All sockets,
 * streams, buffers and flags are static, so every instance shares one connection of each kind.
 */
package com.quavevel.scot.functions;

import com.quavevel.scot.library.Library;
import com.quavevel.scot.objects.OTFrame2;
import com.quavevel.scot.ui.MainWindow;

import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketsHandler {
    
	/**
	 * readResult and readLen are written by the reader thread and read by the sending thread after
	 * a sleep, so a reply counts only if it arrives within that wait.
	 */
	public static boolean readResult = false;
	/**
	 * Set while a ReadingSTMASocket thread is in its read; sendCommand returns -3 while it is set,
	 * and a second reader thread returns at once.
	 */
	public static boolean readingSTMASocket = false;
	
	public static Socket socketSTMA = null;
	public static BufferedInputStream inputSTMA = null;
	public static OutputStream outputSTMA = null;
	
	public static Socket socketTraces = null;
	public static BufferedInputStream inputTraces = null;
	
	/**
	 * Shared reply buffer of 8192 bytes; one read fills at most this much, and any longer reply
	 * stays in the stream.
	 */
	private static byte[] tmpArray_stma = new byte[8192];
	private static byte[] tmpArray_traces = new byte[256];
	private static int readLen = 0;
	private static String ipString = System.getProperty("mrm.ip", "10.10.10.3");
        
        /**
         * One decoder and one frame object are reused for every live-mode trace chunk.
         */
        private static Decoder decoderOT = new Decoder();
        private static OTFrame2 otFrame = new OTFrame2();
	
	/**
	 * Probes the command channel: reconnects, sends the trace-info request, waits a fixed 2
	 * seconds for the reader thread, then closes. Returns 0 if any bytes came back, -2 if none, -1
	 * if connecting or writing throws.
	 */
	public int connectTestSTMA()
	{
		boolean error = false;
		try {
			int port = 9998;
			byte[] tmpArray_stma = new byte[1024];
			
			// Closing first drops any earlier connection so the static fields refer only to the
			// new socket.
			closeSTMA();
			
			socketSTMA = new Socket();
			// Connect timeout is 2000 ms; an unreachable host ends in the catch with -1.
			socketSTMA.connect(new InetSocketAddress(ipString, port), 2000);
			BasicFunctions.DebugInfo("Connection STMA established");
			outputSTMA = socketSTMA.getOutputStream();
			inputSTMA = new BufferedInputStream(socketSTMA.getInputStream());
			outputSTMA.write(Library.GET_TRACE_INFO);
			
			if(error) {
				return -1;
			}
			
			new ReadingSTMASocket().start();
			
			try { Thread.sleep(2000); } catch(InterruptedException e) {
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			
			if(readResult)
			{
				BasicFunctions.displayByteArray(tmpArray_stma);
				closeSTMA();
			}
			else
			{
				BasicFunctions.DebugInfo("Erreur Lecture Socket");
				closeSTMA();
				return -2;
			}
			
		} catch (Exception e) {
			BasicFunctions.DebugInfo("Connection IOException error");
			error = true;
			return -1;
		} 
		return 0;
	}
	
	/**
	 * Same sequence as connectTestSTMA, but it also closes the socket when an exception is caught,
	 * so a failed attempt leaves nothing open.
	 */
	public int connectSTMA()
	{
		boolean error = false;
		try {
			int port = 9998;
			byte[] tmpArray = new byte[1024];
			
			closeSTMA();
			
			socketSTMA = new Socket();
			socketSTMA.connect(new InetSocketAddress(ipString, port), 2000);
			BasicFunctions.DebugInfo("Connection STMA established");
			outputSTMA = socketSTMA.getOutputStream();
			inputSTMA = new BufferedInputStream(socketSTMA.getInputStream());
			outputSTMA.write(Library.GET_TRACE_INFO);
			
			if(error) {
				closeSTMA();
				return -1;
			}
			
			new ReadingSTMASocket().start();
			
			try { Thread.sleep(2000); } catch(InterruptedException e) {
				BasicFunctions.DebugInfo(e.getMessage() + "\n");
			}
			
			if(readResult)
			{
 				 BasicFunctions.displayByteArray(tmpArray);
				 closeSTMA();
			}
			else
			{
				BasicFunctions.DebugInfo("Erreur Lecture Socket");
				closeSTMA();
				return -2;
			}
			
		} catch (Exception e) {
			BasicFunctions.DebugInfo("Connection IOException error");
			error = true;
			closeSTMA();
			return -1;
		} 
			return 0;
	}

	/**
	 * Sends one command and returns the reply's result byte, or -1 on exception, -2 when nothing
	 * arrived in about 2 seconds, -3 when an earlier read is still pending. With openAll false the
	 * streams from an earlier call are reused, so that call must have left them open.
	 */
	public int sendCommand(byte[] commandToSend, byte[] outputArray, boolean openAll, boolean closeAll)
	{
		boolean error = false;
                if (readingSTMASocket)
                    return -3;

		try {

			int port = 9998;

			if(openAll) { 
				closeSTMA();

				socketSTMA = new Socket();
				socketSTMA.connect(new InetSocketAddress(ipString, port), 2000);
				BasicFunctions.DebugInfo("Connection STMA established");
				outputSTMA = socketSTMA.getOutputStream();   
			}
				// The input stream is replaced only together with the socket; otherwise the
				// existing buffered stream is kept.
				if(openAll) { inputSTMA = new BufferedInputStream(socketSTMA.getInputStream()); }
				outputSTMA.write(commandToSend);

			if(error) {
				return -1;
			}

			new ReadingSTMASocket().start();
	
			// A 50 ms wait catches fast replies; the 2 s wait below runs only if nothing has
			// arrived yet.
			try { Thread.sleep(50); } catch(InterruptedException e) {
					BasicFunctions.DebugInfo(e.getMessage() + "\n");
				}

			if(!readResult) {
				try { Thread.sleep(2000); } catch(InterruptedException e) {
					BasicFunctions.DebugInfo(e.getMessage() + "\n");
				}
			}
			
			if(error) {
				return -2;
			}
			
			if(readResult)
			{
				// Copies exactly readLen bytes; a reply longer than outputArray makes arraycopy
				// throw, and the catch returns -1.
				System.arraycopy(tmpArray_stma, 0, outputArray, 0, readLen);
				BasicFunctions.displayByteArray(tmpArray_stma);
				if(closeAll) { closeSTMA(); }
			}
			else
			{
				BasicFunctions.DebugInfo("Erreur Lecture Socket");
				closeSTMA();
				return -2;
			}

		} catch (Exception e) {
			BasicFunctions.DebugInfo("SocketHandler.sendCommand() Exception: " + e.getMessage());
			error = true;
			return -1;
		}finally {
			closeSTMA();
			error = true;
		}

		// Byte 6 of the reply is read as the result code, masked to 0..255; a raw byte of -2
		// becomes 254.
		int resultCmd = tmpArray_stma[6] & 0xFF;

		return resultCmd;
	}

	/**
	 * For callers that need only the result code; the reply goes into a 1024-byte scratch array.
	 */
	public int sendCommand(byte[] commandToSend, boolean openAll, boolean closeAll)
	{
		byte[] tmpArr = new byte[1024];
		return sendCommand(commandToSend, tmpArr, openAll, closeAll);
	}

	/**
	 * Each close has its own try, so a null or already closed field is skipped and the rest are
	 * still closed.
	 */
	public void closeSTMA()
	{
		try { inputSTMA.close(); } catch(Exception e) { ; }
		try { outputSTMA.close(); } catch(Exception e) { ; }
		try { socketSTMA.close(); } catch(Exception e) { ; }
	}

	/**
	 * Opens the trace channel on port 9999 and returns 0 on success or -1 on any exception.
	 */
	public int connectTestTraces()
	{
            boolean error = false;
            try {
                int port = 9999;
                closeTraces();

                socketTraces = new Socket();
                socketTraces.connect(new InetSocketAddress(ipString, port), 2000);
                BasicFunctions.DebugInfo("Connection Traces established");
                inputTraces = new BufferedInputStream(socketTraces.getInputStream());		

		} catch(Exception e) {
			BasicFunctions.DebugInfo("Connection Traces Exception: " + e.getMessage());
			error = true;
		}

		if(error) 
			return -1;

		return 0;
	}

	public void closeTraces()
	{
		try { inputTraces.close(); } catch(Exception e) { ; }
		try { socketTraces.close(); } catch(Exception e) { ; }
	}
	
	/**
	 * One-shot reader: clears the shared buffer, does one blocking read and publishes the length
	 * through readResult and readLen.
	 */
	public class ReadingSTMASocket extends Thread {
		
		int bytesRead = 0;
		boolean error = false;
		
		public void run() {
	
			if(readingSTMASocket) {
				return;
			}
			
			readingSTMASocket = true;
			
			// Reset before reading so a success left from an earlier reply is not taken for this
			// one.
			readResult = false;
			readLen = 0;
			for(int i = 0; i < tmpArray_stma.length; i++) {
				tmpArray_stma[i] = 0x00;
			}
			
			try {
				// Blocks until the device sends at least one byte or the stream fails; a read of
				// -1 at end of stream leaves readResult false.
				bytesRead = inputSTMA.read(tmpArray_stma);
			} catch(Exception e) {
				BasicFunctions.DebugInfo("Exception in ReadingSTMASocket():" + e.getMessage() + "\n");
				error = true;
				readingSTMASocket = false;
			}
			
			if(!error && bytesRead > 0) {
				readResult = true;
				readLen = bytesRead;
			}
	
			readingSTMASocket = false;
		
		}
	}
        
        public void startTracesThread() {
            (new ReadingTracesSocket()).start();
        }

	/*********************************************************************************************/
	//Traces Thread
	/*********************************************************************************************/
	public class ReadingTracesSocket extends Thread {
		
		int bytesRead = 0;
	
		public void run() {
			
			closeTraces();
			if(connectTestTraces() != 0)
				return;
	
			while(true)
			{
				for(int i = 0; i < tmpArray_traces.length; i++)
				{
					tmpArray_traces[i] = 0x00;
				}
	
				try{
					bytesRead = inputTraces.read(tmpArray_traces);
				} 
				catch(Exception e) {
					BasicFunctions.DebugInfo(e.getMessage() + "\n");
					break;
				}
	
				// A read of zero or -1 skips processing and the loop reads again.
				if(bytesRead > 0)
				{
					try {
                                                int old_data_len = 0;
                                            
						if (!MainWindow.longLiveTracing) {
                                                    if(MainWindow.getTraceMode().equals("Live")) {
                                                        // Live mode appends new bytes after the pending
                                                        // ones. Example: 10 pending and 20 read gives
                                                        // position 30; flip sets limit 30 and position 0,
                                                        // and mark saves position 0 for recovery.
                                                        old_data_len = MainWindow.byteBuf.position();
                                                        MainWindow.byteBuf.put(tmpArray_traces, 0, bytesRead);  
                                                        MainWindow.byteBuf.flip();
                                                        MainWindow.byteBuf.mark();
                                                    }
						}
						
						// Every chunk is written to MainWindow.fo whatever the mode.
						MainWindow.fo.write(tmpArray_traces, 0, bytesRead);
						
                                                if (!MainWindow.longLiveTracing) {
                                                    if(MainWindow.getTraceMode().equals("Dump"))    {
                                                        // Dump mode only keeps a running byte count through
                                                        // setU.
                                                        MainWindow.setU(MainWindow.getU() + bytesRead);						
                                                    }
                                                    if(MainWindow.getTraceMode().equals("Live")) {
                                                        // After flip the limit should equal pending plus new
                                                        // bytes; a mismatch is only logged.
                                                        if (bytesRead + old_data_len != MainWindow.byteBuf.limit()) {
                                                            BasicFunctions.DebugInfo("ReadingTracesSocket(), incoherence");
                                                        }
                                                        
                                                        // The parser gets the total valid length, 30 in the
                                                        // example above.
                                                        decoderOT.new_parse_part1(bytesRead + old_data_len, otFrame);
                                                    }
                                                }
					}
					catch(Exception e)
					{
						BasicFunctions.DebugInfo("Exception in ReadingTracesSocket(): " + e.getMessage() + "\n"); 
                                                // On failure the buffer position returns to the
                                                // saved mark, the connection closes and the thread
                                                // ends.
                                                MainWindow.byteBuf.reset();
                                                MainWindow.byteBuf.mark();
						closeTraces();
						break;
					}
				}
			}
		}
	}
   
}
