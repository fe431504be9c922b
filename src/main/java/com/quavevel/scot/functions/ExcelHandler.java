/*
 * Builds an .xlsx trace report with Apache POI's streaming SXSSF workbook, holding all state in
 * static fields so that only one report is open at a time. CreateWorkbook must run first. It
 * records the output name, opens either the tracing template's first sheet or a blank workbook,
 * and sets the starting row index. Each CreateRow then advances that index and creates the row
 * that writeCell fills, with each field name mapped to a fixed column. stop writes the workbook to
 * the recorded file name and disposes of its temporary files, while the two unitary_test methods
 * check SXSSF row flushing against fixed paths.
 */
package com.quavevel.scot.functions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import junit.framework.Assert;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelHandler {

	public static boolean readResult = false;
	/**
	 * Shared by CreateWorkbook, CreateRow, writeCell and stop; rows beyond the in-memory window
	 * are flushed to temporary files, which are removed only when dispose is called.
	 */
	private static SXSSFWorkbook workBook;
	private static Sheet sheet;
	/**
	 * Row currently being filled; writeCell always writes into whichever row the latest CreateRow
	 * created.
	 */
	private static Row row;
	/**
	 * Index of the last created row; CreateRow increments it before use, so the start value is one
	 * less than the first row written.
	 */
	private static int currentRowIndex = 0;
	/**
	 * Output path captured by CreateWorkbook and read only by stop.
	 */
	private static String fileName;
	
	/**
	 * Writes 1000 rows of 10 cells, each holding its own A1-style address, using a 100-row window,
	 * then checks that rows 0–899 were flushed (getRow returns null) and rows 900–999 are still in
	 * memory.
	 */
	public static void unitary_test() {

		SXSSFWorkbook wb = new SXSSFWorkbook(100); // keep 100 rows in memory, exceeding rows will be flushed to disk
        Sheet sh = wb.createSheet();
        for(int rownum = 0; rownum < 1000; rownum++){
            Row row = sh.createRow(rownum);
            for(int cellnum = 0; cellnum < 10; cellnum++){
                Cell cell = row.createCell(cellnum);
                String address = new CellReference(cell).formatAsString();
                cell.setCellValue(address);
            }
        }

        // With a window of 100, creating row 999 leaves only the last 100 rows readable; flushed
        // rows cannot be read back through the sheet.
        for(int rownum = 0; rownum < 900; rownum++){
            Assert.assertNull(sh.getRow(rownum));
        }
        for(int rownum = 900; rownum < 1000; rownum++){
            Assert.assertNotNull(sh.getRow(rownum));
        }

        // write the output to a file
        try {
			FileOutputStream out = new FileOutputStream("c:\\temp\\sxssf.xlsx");
			wb.write(out);
			out.close();
		} catch (Exception ex) {
			BasicFunctions.DebugInfo(ex.getMessage()+"\n");
		}

        // dispose of temporary files backing this workbook on disk
        wb.dispose(); 		
	}
	
	/**
	 * Runs the same flushing check, but the streaming workbook wraps the template's XSSF workbook
	 * and new rows start at index 10, so rows 10–899 must be flushed and rows 900–999 kept; any
	 * failure is only logged.
	 */
	public static void unitary_test2() {
		
		try {
			//open an existing file as input stream
			FileInputStream in = new FileInputStream("c:\\temp\\Template.xlsx");
			XSSFWorkbook wb1 = new XSSFWorkbook(in);

			//SXSSFWorkbook from same file, keep 100 rows in memory, exceeding rows will be flushed to disk
			SXSSFWorkbook wb = new SXSSFWorkbook(wb1); 
			Sheet sh = wb.getSheetAt(0);		

			for(int rownum = 10; rownum < 1000; rownum++){
				Row row = sh.createRow(rownum);
				for(int cellnum = 0; cellnum < 10; cellnum++){
					Cell cell = row.createCell(cellnum);
					String address = new CellReference(cell).formatAsString();
					cell.setCellValue(address);
				}
			}

			for(int rownum = 10; rownum < 900; rownum++){
				Assert.assertNull(sh.getRow(rownum));
			}
			for(int rownum = 900; rownum < 1000; rownum++){
				Assert.assertNotNull(sh.getRow(rownum));
			}

			// write the output to a file
			try {
				FileOutputStream out = new FileOutputStream("c:\\temp\\out.xlsx");
				wb.write(out);
				out.close();
			} catch (Exception ex) {
				BasicFunctions.DebugInfo(ex.getMessage()+"\n");
			}

			// dispose of temporary files backing this workbook on disk
			wb.dispose(); 		    
		} catch (Exception ex) {
			BasicFunctions.DebugInfo(ex.getMessage()+"\n");
		}
	}

	// use template file
	public static void CreateWorkbook(String file_name) {

		try {

			fileName = file_name;

			// check does the template file exists ?
			boolean template_exists = false;
			// If the existence check throws, template_exists stays false and the blank workbook
			// path is taken.
			try{
				File file = new File("Template_TracingFeature.xlsx");
				if (file.exists() && file.canRead()) {
					template_exists = true;
				}
			}
			catch(Exception ex){
			}			

			// template exists
			if (template_exists) {
				FileInputStream in = new FileInputStream("Template_TracingFeature.xlsx");
				XSSFWorkbook wb1 = new XSSFWorkbook(in);

				//SXSSFWorkbook from same file, keep 100 rows in memory, exceeding rows will be flushed to disk
				workBook = new SXSSFWorkbook(wb1); 
				sheet = workBook.getSheetAt(0);	
				// Rows 0–7 belong to the template, so the first CreateRow creates row 8.
				currentRowIndex = 7;
			}
			// use basic workbook
			else{
				BasicFunctions.DebugInfo("Template_TracingFeature.xlsx does not exists");
				workBook = new SXSSFWorkbook(100);
				sheet = workBook.createSheet();
				// Starting at -1 makes the first CreateRow create row 0 of the blank sheet.
				currentRowIndex = -1;
			}	

		} catch (Exception ex) {
			BasicFunctions.DebugInfo(ex.getMessage()+"\n");
		}
		
	}
	
	/**
	 * Advances the shared index and creates a fresh current row; call it once per trace record,
	 * before that record's writeCell calls.
	 */
	public static void CreateRow() {
		try{
			currentRowIndex++;
			row = sheet.createRow(currentRowIndex);
		}catch ( Exception ex ){
			BasicFunctions.DebugInfo(ex.getMessage()+"\n");
		}
	}
	
	/**
	 * Places value as a text cell in the current row at the column fixed for field. Columns come
	 * from group offsets: traces start at 2, AT at 7, reports at 10, RR at 37, MM at 47 and layer
	 * at 52. For example, reportMAIO gives 37+4 = 41 and reportLAC gives 47+1 = 48. Columns 6, 9,
	 * 46 and 51 are assigned to no field.
	 */
	public static void writeCell(String field, String value){

		// column in row
		int column = 0;
		int offset_report = 10;
		int offset_layer = 52;
		int offset_AT = 7;
		int offset_traces = 2;
		int offset_report_MM = 47;
		int offset_report_RR = 37;
		switch (field) {
		   case "timeStamp"                                      	: column = 0;	break;
		   case "messageType"                                      	: column = 1;	break;
		   case "traceType"                                       	: column = offset_traces+0;	break;
		   case "traceSessionID"                                  	: column = offset_traces+1;	break;
		   case "traceHorodate"                                   	: column = offset_traces+2;	break;
		   case "traceMarkerIndex"                                	: column = offset_traces+3;	break;
		   case "ATDir"                                          	: column = offset_AT+0;	break;
		   case "ATData"              								: column = offset_AT+1;	break;
		   case "l1ReportType"             							: column = offset_report+0;	break;
		   case "reportCellType"                                 	: column = offset_report+1;	break;
		   case "reportCellID"                  					: column = offset_report+2;	break;
		   case "reportBCCH"                  						: column = offset_report+3;	break;
		   case "reportNCC"               							: column = offset_report+4;	break;
		   case "reportBCC"            								: column = offset_report+5;	break;
		   case "reportBSIC"              							: column = offset_report+6;	break;
		   case "reportRXLEV"           							: column = offset_report+7;	break;
		   case "reportRXLEV_SUB"          							: column = offset_report+8;	break;
		   case "reportRXLEV_FULL"									: column = offset_report+9;	break;
		   case "reportRXLEV_BCCH"									: column = offset_report+10;	break;		   
		   // RXQUAL_FULL uses offset 11 and RXQUAL_SUB offset 12, giving columns 21 and 22.
		   case "reportRXQUAL_SUB"               					: column = offset_report+12;	break;
		   case "reportRXQUAL_FULL"         						: column = offset_report+11;	break;
		   case "reportC1"         									: column = offset_report+13;	break;
		   case "reportC2"          								: column = offset_report+14;	break;
		   case "reportTCH"            								: column = offset_report+15;	break;
		   case "reportRLC"           								: column = offset_report+16;	break;
		   case "reportRLT"           								: column = offset_report+17;	break;
		   case "reportTA"           								: column = offset_report+18;	break;
		   case "reportPL"              							: column = offset_report+19;	break;
		   case "reportDSC"              							: column = offset_report+20;	break;
		   case "reportDSC_MAX"              						: column = offset_report+21;	break;
		   case "reportTS"           								: column = offset_report+22;	break;
		   case "reportLD"           								: column = offset_report+23;	break;
		   case "reportLACDiff"     								: column = offset_report+24;	break;
		   case "reportCB"            								: column = offset_report+25;	break;
		   case "reportBI"            								: column = offset_report+26;	break;
		   case "reportLAC"     									: column = offset_report_MM+1;	break;
		   case "reportMCC"     									: column = offset_report_MM+2;	break;		   		   
		   case "reportMNC"     									: column = offset_report_MM+3;	break;
		   case "reportServiceState"						        : column = offset_report_MM+0;	break;
		   case "reportHoppingMode"									: column = offset_report_RR+0;	break;
		   case "reportChannelMode"                 			    : column = offset_report_RR+1;	break;
		   case "reportChannelType"       							: column = offset_report_RR+2;	break;
		   case "reportSubChannel"               					: column = offset_report_RR+3;	break;
		   case "reportMAIO"                       					: column = offset_report_RR+4;	break;
		   case "reportHSN"             							: column = offset_report_RR+5;	break;
		   case "reportNbFreq"       								: column = offset_report_RR+6;	break;
		   case "reportF1"            								: column = offset_report_RR+7;	break;
		   case "reportF2"    										: column = offset_report_RR+8;	break;		   		   
		   case "layerDir"               							: column = offset_layer+0;	break;
		   case "layerShortPD"                   					: column = offset_layer+1;	break;
		   case "layerStack"      									: column = offset_layer+2;	break;		   		   
		   case "layerHeader"        								: column = offset_layer+3;	break;
		   case "layerData"             							: column = offset_layer+4;	break;
		   case "layerBCCH"         								: column = offset_layer+5;	break;		   		
		   // An unknown field is logged together with its value, and nothing is written.
		   default: BasicFunctions.DebugInfo("Software error in ExcelHandler.writeCell() "+field+" "+value);return;
		}
		
		try{

			// Requires that CreateRow has already set the current row.
			Cell cell = row.createCell(column);
			cell.setCellValue(value);
			
		}catch ( Exception ex ){
			BasicFunctions.DebugInfo(ex.getMessage()+"\n");
		}
	}
	
	/**
	 * Writes the whole workbook to the file name given to CreateWorkbook; a write failure is only
	 * logged, and the temporary files are disposed of in either case.
	 */
	public static void stop()
	{
		try {
	        
	        //write this workbook to an Outputstream.
	        FileOutputStream out = new FileOutputStream(fileName);
	        workBook.write(out);
	        out.close();
	        
	    } catch (Exception ex) {
	    	BasicFunctions.DebugInfo(ex.getMessage()+"\n");
	    }
        // dispose of temporary files backing this workbook on disk
        workBook.dispose();
	}
}
