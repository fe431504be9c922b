/*
 * Parses one STMA response frame in its constructor and publishes the header through static
 * fields, which each new instance overwrites. A frame whose length, operation or protocol byte
 * fails the Library checks is only logged. Otherwise, a zero status with the trace-info length
 * pushes filter, boot mode, trace mode and file size into the UI. Every accepted header also
 * releases the waiting serial-port thread.
 */
package com.quavevel.scot.objects;

import com.quavevel.scot.functions.BasicFunctions;
import com.quavevel.scot.library.Library;
import com.quavevel.scot.ui.BootConfig;
import com.quavevel.scot.ui.Filter;
import com.quavevel.scot.ui.MainWindow;

public class StmaEngine {
	/**
	 * Static, so readers see the header of the most recently constructed response.
	 */
	public static  int lg,operation,stmaId,protocol,statusCode,tag;
	
	
	public StmaEngine(byte[] stmaResponse) {
		int currentTraceMode;
		int startUpTraceMode;
		int recordLength;
		int traceFilter;
		long file_size_tmp;
		long max_size_tmp;
		int softError;
		
	    BasicFunctions.displayByteArray( stmaResponse);
    		
		// Masking with 0xFF gives 0 to 255 instead of sign-extended negatives. The array needs at
		// least 8 bytes here, and 27 for the trace-info branch.
		lg = (stmaResponse[1] & 0xFF);
		protocol = (stmaResponse[3] & 0xFF);
		operation = (stmaResponse[4] & 0xFF);
		stmaId = (stmaResponse[5] & 0xFF);
		tag = (stmaResponse[7] & 0xFF);
		statusCode = (stmaResponse[6] & 0xFF);
      
      if ( (lg < Library.stmaRspMinLength) || (operation != Library.stmaRsp) || (protocol != Library.stmaProtocolId) ){
    		BasicFunctions.SimpleDebugPrint(" STMA Engine : Bad STMA Frame");
    		
      } else {
            // STATUS_CODE : 1 byte
            if ( (statusCode == 0) && (lg == Library.GET_TRACE_INFO_RSP_LENGTH) ){
            		currentTraceMode= stmaResponse[9] &0xFF;
            		startUpTraceMode= stmaResponse[10] &0xFF;
            		recordLength= stmaResponse[10] &0xFF;
            		traceFilter= stmaResponse[25] &0xFF;
            		softError = stmaResponse[26] &0xFF;
            		     		
            		// A big-endian value built from bytes 11 to 14: bytes 0, 0, 1 and 2 give 1*256
            		// + 2 = 258. max_size_tmp is built the same way from bytes 15 to 18.
            		file_size_tmp = (stmaResponse[14] &0xFF) + (stmaResponse[13] &0xFF)*256 + (stmaResponse[12] &0xFF)*256*256 + (stmaResponse[11] &0xFF)*256*256*256;
					max_size_tmp = (stmaResponse[18] &0xFF) + (stmaResponse[17] &0xFF)*256 + (stmaResponse[16] &0xFF)*256*256 + (stmaResponse[15] &0xFF)*256*256*256;

					// Any other max size logs a read error and skips every UI update, though the
					// waiting thread is still released below.
					if (max_size_tmp != 9437184){
						BasicFunctions.DebugInfo("Unexpected read error in getInfos()");
					}
					else {
							BasicFunctions.SimpleDebugPrint(" STMA Engine : Filter: "+ traceFilter + "\n");
						if (softError != 0){
							BasicFunctions.DebugInfo_force(" ! Software Error ! : "+ softError + "\n");
						}
						// The dialogs are updated only if they have been created.
						if(MainWindow.FilterCreated) 
							Filter.updateFilterState(traceFilter);
						
						if(MainWindow.BootConfigCreated) 
							BootConfig.updateState(startUpTraceMode);
							
						MainWindow.setMRMTraceMode(currentTraceMode);
						MainWindow.setFileSize(file_size_tmp);
						MainWindow.ShowNewFileSize();
					}
					}
            		
            			// Runs for every accepted header whatever its status, holding the
            			// handler's monitor as notify requires. A rejected frame skips this,
            			// leaving WaitForMRMResponse unchanged.
            			synchronized(MainWindow.serialPortHandler) 
						{
			            	MainWindow.WaitForMRMResponse = false;
			            	MainWindow.serialPortHandler.notify();
						}
            		
    
      }
		
	}

}
