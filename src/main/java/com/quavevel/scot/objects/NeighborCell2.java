/*
 * Decodes one neighbour-cell record from the shared frame into flags and numbers, then renders
 * them as strings. decode_nb resets every field, fills frame from MainWindow.byteBuf and picks a
 * path by mode: 0 and 2 use idle_listener, which also reads bytes 4 to 7, while 1 uses dedicated,
 * which stops after byte 3. Instances sort by rxlev.
 */
package com.quavevel.scot.objects;

import com.quavevel.scot.functions.BasicFunctions;
import com.quavevel.scot.ui.MainWindow;

public class NeighborCell2 extends Cell2 implements Comparable<NeighborCell2>{

	private boolean vc2;
	private boolean vsi3;
	private boolean vsel;
	private boolean ld;
	private boolean cb;

	private int c1;
	private int c2;

	// cell identity = ci_high + ci_low, taken from bytes 6 and 7
	private int ci_high;
	private int ci_low;

	@Override
	public int compareTo(NeighborCell2 other) {
		// Ascending, so a sort puts cells decoded with vx clear (-111) first.
		return this.getRxlev().compareTo(other.getRxlev());
	}


	private void re_init(){
		vc2=false;
		vsi3 =false;
		vsel=false;
		ld=false;
		cb=false;

		c1=0;
		c2=0;
		ci_high=0;
		ci_low=0;
	}


	/**
	 * Reads one neighbour cell record from the main buffer and decodes it.
	 * @param mode
	 * @param cell_len
	 */
	public void decode_nb(int mode, int cell_len) {

		// Resetting first makes fields a path skips read as zero or false instead of an earlier
		// record's values; any mode other than 0, 1 or 2 leaves them all reset.
		re_init_cell();
		re_init();
		MainWindow.byteBuf.get(frame,0,cell_len);

		switch (mode) {
		case 0 :
			idle_listener(cell_len);
			break;
		case 1 :
			dedicated(cell_len);
			break;
		case 2:
			idle_listener(cell_len);
			break;
		default:
			break;
		}		
	}


	private void idle_listener(int cell_len) {

		byte[] data=frame;
		bit0.clear();
		// 1<<7 still tests bit 7 of the signed byte.
		for (int i=0; i<8; i++) {if ((data[0] & (1<<i)) != 0){
			bit0.set(i);
		}	}
		bit1.clear();
		for (int i=0; i<8; i++) {if ((data[1] & (1<<i)) != 0){
			bit1.set(i);
		}	}
		bit3.clear();
		for (int i=0; i<8; i++) {if ((data[3] & (1<<i)) != 0){
			bit3.set(i);
		}	}

		// Byte 0: bit 7 vcell, 5 vsch, 4 vsi3, 3 vc2, 2 vsel, 1 ld, 0 cb; bit 6 is not read.
		setVcell(bit0.get(7));
		setVsch(bit0.get(5));
		setVsi3(bit0.get(4));
		setVc2(bit0.get(3));
		setVsel(bit0.get(2));
		setLd(bit0.get(1));
		setCb(bit0.get(0));

		// Bits 7-5 and 4-2 of byte 1 are weighted 4, 2, 1; counting set bits as 1, bits 7 and 5
		// give ncc 5.
		setNcc(4*BasicFunctions.boolean2int(bit1.get(7)) + 2*BasicFunctions.boolean2int(bit1.get(6)) + BasicFunctions.boolean2int(bit1.get(5)));
		setBcc(4*BasicFunctions.boolean2int(bit1.get(4)) + 2*BasicFunctions.boolean2int(bit1.get(3)) + BasicFunctions.boolean2int(bit1.get(2)));

		// Bits 1 and 0 of byte 1 weigh 512 and 256, and byte 2 is added when the number is read.
		setBcch_high(512*BasicFunctions.boolean2int(bit1.get(1)) + 256*BasicFunctions.boolean2int(bit1.get(0)));
		setBcch_low(BasicFunctions.byte2int(data,2));	

		setVx(bit3.get(7));		
		if(isVx()) setRxlev(BasicFunctions.byte2int_troncate(data,3)-110);
		else setRxlev(-111);
		setC1(BasicFunctions.byte2int(data,4));

		setC2(BasicFunctions.byte2int(data,5));

		// Without vsi3 both identity parts stay 0 and getCellId_str shows asterisks.
		if(isVsi3()==true){
			setCi_high(256*BasicFunctions.byte2int(data,6));
			setCi_low(BasicFunctions.byte2int(data,7));
		}
	}

	/**
	 * Decodes bytes 0 to 3 as idle_listener does; c1, c2 and cell identity keep their reset
	 * values.
	 */
	private void dedicated(int cell_len){

		byte[] data=frame;

		bit0.clear();
		for (int i=0; i<8; i++) {if ((data[0] & (1<<i)) != 0){
			bit0.set(i);
		}	}

		bit1.clear();
		for (int i=0; i<8; i++) {if ((data[1] & (1<<i)) != 0){
			bit1.set(i);
		}	}

		bit3.clear();
		for (int i=0; i<8; i++) {if ((data[3] & (1<<i)) != 0){
			bit3.set(i);
		}	}

		setVcell(bit0.get(7));
		setVsch(bit0.get(5));
		setVsi3(bit0.get(4));
		setVc2(bit0.get(3));
		setVsel(bit0.get(2));
		setLd(bit0.get(1));
		setCb(bit0.get(0));

		setNcc(4*BasicFunctions.boolean2int(bit1.get(7)) + 2*BasicFunctions.boolean2int(bit1.get(6)) + BasicFunctions.boolean2int(bit1.get(5)));
		setBcc(4*BasicFunctions.boolean2int(bit1.get(4)) + 2*BasicFunctions.boolean2int(bit1.get(3)) + BasicFunctions.boolean2int(bit1.get(2)));

		setBcch_high(512*BasicFunctions.boolean2int(bit1.get(1)) + 256*BasicFunctions.boolean2int(bit1.get(0)));
		setBcch_low(BasicFunctions.byte2int(data,2));	

		setVx(bit3.get(7));
		if(isVx()) setRxlev(BasicFunctions.byte2int_troncate(data,3)-110);
		else setRxlev(-111);

	}


	public String getCellId_str(){
		String cellId = (String.format("%5s","***"));
		if(isVsi3()) cellId = (String.format("%5s",getCi_high() +getCi_low()));
		return cellId;	
	}
	public String getC1_str(){
		String c1_str = (String.format("%3s","***"));
		// Stores a raw 128..255 as its signed value, e.g. 200 becomes -56, so a second call leaves
		// it unchanged; results outside -92..63 show "***".
		if(getC1()>=128) setC1(getC1()-256);
		if(getC1()>= -92 && getC1() <= 63) c1_str =(String.format("%3s",getC1()));
		return c1_str;
	}

	public String getC2_str(){
		String c2_str = (String.format("%3s","***"));
		if(isVc2()){
			// Same sign conversion as getC1_str, shown only when vc2 is set and the value is
			// within -123..189.
			if(getC2()>=128) setC2(getC2()-256);
			if(getC2()>=-123 && getC2()<=189) c2_str = (String.format("%3s",getC2()));
		}
		return c2_str;
	}

	public String getLAC(){
		String str = null;
		// The else binds to the inner test: with vsel set, ld picks the different or same text;
		// with vsel clear the result is unknown.
		if(isVsel() == true) if(isLd() == true) str = "Different LAC";
		else str = "Same LAC";
		else str = "LAC : Unknown";
		return str;
	}

	public String getBarring(){
		String str = null;
		if(isVsel()) if(isCb()) str = "Cell Barred";
		else str = "Cell Not Barred";
		else str = "Barring : Unknown";				
		return str;
	}

	public String getLd_str(){
		String str = null;
		if(isLd()) str = "True";
		else str = "False";				
		return str;
	}

	public String getCb_str(){
		String str = null;
		if(isCb()) str = "True";
		else str = "False";	
		return str;
	}

	public boolean isVsi3() {
		return vsi3;
	}


	public boolean isCb() {
		return cb;
	}


	public boolean isLd() {
		return ld;
	}


	public boolean isVc2() {
		return vc2;
	}


	public boolean isVsel() {
		return vsel;
	}


	public int getC1() {
		return c1;
	}


	public int getC2() {
		return c2;
	}



	public int getCi_low() {
		return ci_low;
	}


	public int getCi_high() {
		return ci_high;
	}


	public void setVsi3(boolean vsi3) {
		this.vsi3 = vsi3;
	}


	public void setCi_high(int ci_high) {
		this.ci_high = ci_high;
	}


	public void setCi_low(int ci_low) {
		this.ci_low = ci_low;
	}


	public void setC1(int c1) {
		this.c1 = c1;
	}


	public void setC2(int c2) {
		this.c2 = c2;
	}


	public void setCb(boolean cb) {
		this.cb = cb;
	}


	public void setLd(boolean ld) {
		this.ld = ld;
	}


	public void setVc2(boolean vc2) {
		this.vc2 = vc2;
	}


	public void setVsel(boolean vsel) {
		this.vsel = vsel;
	}


}
