package com.quavevel.scot.functions;

import com.quavevel.scot.ui.Debug;
import com.quavevel.scot.ui.MainWindow;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @brief This class is used to provide semi-advanced functions used widely in
 *        the software.
 */
public class BasicFunctions {

    private final static char[] hexChars = new char[2048];

    private static int boolResult = 0;

    /**
     * @brief convert a boolean to an int parameter
     * @param v A boolean parameter
     * @return A int parameter representing the boolean parameter
     */
    public static int boolean2int(boolean v) {
        boolResult = 0;
        if(v) {
            boolResult = 1;
        }
        return boolResult;
    }

    private static String tmpString;
    private static final StringBuilder tmpStringBuilder = new StringBuilder();
    private static final StringBuilder tmpStringBuilder2 = new StringBuilder();

    private static int hexIndex = 0;
    private static int hexOffsetIndex = 0;
    private static int hexStrIndex = 0;
    private static int byteIndex = 0;
    private static int dumpIndex = 0;
    private static int checksumIndex = 0;

    /**
     * Convert an array of byte to an hexadecimal representative string
     * @param bytes The byte array to convert
     * @return The hexadecimal representative string
     */
    public static String bytesToHex(byte[] bytes) {
        final char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

        tmpStringBuilder.setLength(0);
        for(hexIndex=0;hexIndex<bytes.length;hexIndex++) {
            final int v = bytes[hexIndex] & 0xFF;
            tmpStringBuilder.append(hexArray[v >>> 4]);
            tmpStringBuilder.append(hexArray[v & 0x0F]);
        }
        return tmpStringBuilder.toString();
    }

    /**
     * Convert an array of byte to an hexadecimal representative string
     * @param bytes The byte array to convert
     * @return The hexadecimal representative string
     */
    public static String bytesToHex(byte[] bytes, int offset, int len) {
        final char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

        tmpStringBuilder.setLength(0);
        for(hexOffsetIndex=0;hexOffsetIndex<len;hexOffsetIndex++) {
            final int v = bytes[hexOffsetIndex+offset] & 0xFF;
            tmpStringBuilder.append(hexArray[v >>> 4]);
            tmpStringBuilder.append(hexArray[v & 0x0F]);
        }
        return tmpStringBuilder.toString();
    }


    /**
     * Convert a byte to a readable integer value
     * @param data The byte array containing the byte we wants to convert as readable integer value
     * @param i The byte's index in the array
     * @return The readable integer value
     */
    public static int byte2int(byte[] data,int i) {
        int l=3;
        if(byte2string(data,i)!=null)
            l=Integer.parseInt(byte2string(data,i),16);
        return l;
    }

    public static int byte2int_troncate(byte[] data,int i) {
        int l=(int) data[i];
        l = l & 0x7F;
        return l;
    }
    /**
     * Convert a byte to string
     * @param data The byte array containing the byte we wants to convert as string
     * @param i The byte's index in the array
     * @return The readable string value
     */
    public static String byte2string(byte[] data,int i) {

        String strHex = null;

        if(data!=null && i<data.length) {
            if(data[i] > 15 && data[i] <= 255) 
                strHex = Integer.toHexString((data[i])); 
            else if( data[i] >= 0 && data[i] <= 15 ) 
                strHex = "0" + Integer.toHexString((data[i])); 
            else
                strHex = Integer.toHexString((data[i])).substring(6); 
        }

        return strHex;
    }

    /**
     * Convert an hexadecimal chain of character to an ascii chain of
     * character
     * @param hex The hexadecimal string to convert.
     * @return The ascii string equivalent to the hexadecimal one
     */
    public static StringBuilder convertHexToString(String hex){

        // prepare string builder
        tmpStringBuilder.setLength(0);

        try {
            // Convert each couple of hexadecimal character to an ascii character
            for( hexStrIndex = 0; hexStrIndex < hex.length(); hexStrIndex+=2 ){
                String str = hex.substring(hexStrIndex, hexStrIndex + 2);
                tmpStringBuilder.append((char)Integer.parseInt(str, 16));
            }

        } catch (Exception e) {
            DebugInfo(e.getMessage()+"\n");
        }
        return tmpStringBuilder;
    }

    /**
     * Remove the tabs and line breaks from the string
     */
    public static String replaceBlank(String str) {
        Pattern p = Pattern.compile("\t|\r|\n");
        Matcher m = p.matcher(str);
        String after = m.replaceAll("");
        return after;
    }

    /**
     * Convert ascii
     * @param ab An array of bytes to convert
     * @param fs first element of the array to convert
     * @param fe end of the range to convert (exclusive)
     * @return The ascii string equivalent to the byte array
     */
    public static StringBuilder byteTranslate(byte[] ab, int fs, int fe){
        // Create a temporary string object
        String tmp = "";

        // Prepare string builder
        tmpStringBuilder2.setLength(0);

        try {
            // Prepare return string, stopping at the first zero byte
            for( byteIndex = fs; byteIndex < fe; byteIndex++) {
                if(ab[byteIndex] == 0){
                    break;
                }
                tmp+=(char)ab[byteIndex];
            }
            tmpStringBuilder2.append(replaceBlank(tmp));
        } catch (Exception e) {
            DebugInfo(e.getMessage()+"\n");
        }
        return tmpStringBuilder2;
    }

    /**
     * Display an array in hexadecimal value
     * @param arr The array to display
     */
    public static void displayByteArray(byte[] arr) {
        displayByteArray2(arr, arr.length);
    }

    /**
     * Display an array in hexadecimal value
     * @param arr The array to display
     */
    public static void displayByteArray2(byte[] arr, int len) {
        //Print in debug mode
        if(MainWindow.debug_level  == 9)
        {
            StringBuffer SDbgInfo = new StringBuffer();
            for( dumpIndex = 0; dumpIndex < len; dumpIndex++) {
                SDbgInfo.append(byte2string(arr,dumpIndex)+" ");
            }

            SimpleDebugPrint("[Hexa] : "+SDbgInfo+"\n");
            MainWindow.update_Log_Screen("[Hexa] : "+SDbgInfo+"\n", "bordeaux", Color.WHITE, false, 1);
        }
    }

    /**
     * Display information in debug window
     *
     * @param str The information to display
     */
    public static void DebugInfo_force(String str) {
        Debug.textArea.append("[" + getPCTime("HH:mm:ss") + "] " + str + "\n");
        Debug.textArea.selectAll();
        Debug.textArea.setCaretPosition(Debug.textArea.getSelectedText().length());
        Debug.textArea.requestFocus();
    }

    public static void DebugInfo(String str) {

        if(MainWindow.debug_level == 9) {
            Debug.textArea.append("[" + getPCTime("HH:mm:ss") + "] " + str + "\n");
            Debug.textArea.selectAll();
            Debug.textArea.setCaretPosition(Debug.textArea.getSelectedText().length());
            Debug.textArea.requestFocus();
        }

    }

    /**
     * Display information in debug window
     *
     * @param str The information to display
     */
    public static void DebugInfo_ms(String str) {
        Calendar calendar = Calendar.getInstance();

        long timeTemp = calendar.getTimeInMillis();

        Debug.textArea.append("[" + timeTemp + "] " + str + "\n");
    }

    public static byte[] file2ByteArray(String filename){
        byte[] data = null;

        if(filename == null){
            DebugInfo("Error: The file is null!");
            return null;
        }

        try {
            FileInputStream fis = new FileInputStream(filename);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(115200); //TODO: avoid hardcoded value
            data = new byte[115200]; //TODO: avoid hardcoded value

            baos.write(data, 0, fis.read(data));
            data = baos.toByteArray();

            baos.close();
            fis.close();
        } catch (Exception e) {
            DebugInfo(e.getMessage()+"\n");
        }

        return data;
    }

    public static String getPCTime(
            String time){

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat( time );
        return sdf.format( cal.getTime() );
    }

    public static void PrintPreciseTime(String str)
    {
        System.out.println(str + String.format(" Time %,d ms", System.currentTimeMillis()));
    }

    public static void SimpleDebugPrint(String str)
    {
        if(MainWindow.debug_level == 9 || (MainWindow.debug_level > 0 && MainWindow.getTraceMode().equals("Live")))
            System.out.println(str);
    }

    public static int stmaCheksum(byte[] stmaFrame) {
        int chk = 0x00;

        for(checksumIndex=0;checksumIndex < stmaFrame.length - 2; checksumIndex++) {
            chk = chk ^ (stmaFrame[checksumIndex] & 0xff);
        }

        return chk & 0xff;
    }

    public static void toBcd(String value, byte[] buf) {
        int charpos = 0;
        int bufpos = 0;

        if(value.length()%2==1) {
            buf[0] = (byte)((value.charAt(0)-0x30));
            charpos = 1;
            bufpos = 1;
        }

        while(charpos < value.length()) {
            buf[bufpos] = (byte)(((byte)((value.charAt(charpos)-0x30))<<4)|((byte)(value.charAt(charpos+1)-0x30)));
            charpos += 2;
            bufpos++;
        }
    }
}
