/*
 * Decodes one serving-cell record from MainWindow.byteBuf into fields and formats them for
 * display. decode clears inherited and local state, copies cell_len bytes into the inherited frame
 * array, then applies one of three byte layouts chosen by mode. Each layout copies selected bytes
 * into the inherited bit sets, where bit i of a byte lands at index i, and stores fields; some
 * fields are stored only when a flag bit is set. The *_str getters later turn the stored numbers
 * into fixed-width text, replacing flagged-off or out-of-range values with asterisks.
 */
package com.quavevel.scot.objects;

import com.quavevel.scot.functions.BasicFunctions;
import com.quavevel.scot.ui.MainWindow;

public class ServingCell2 extends Cell2{

	/**
	 * Read from bit 4 of byte 0. When false, the cell identity bytes are not read and
	 * getCellId_str shows asterisks.
	 */
	private  boolean vsi3;
	/**
	 * Read from bit 3 of byte 0, in the idle and listener layouts only. getC2_str requires it.
	 */
	private  boolean vc2;
	/**
	 * ci_high already holds its byte multiplied by 256, and tch_high holds two bits weighted 512
	 * and 256. Each pair is therefore joined by plain addition, as getCellId_str and getTch_str
	 * do.
	 */
	private  int c1,c2, ci_high,ci_low, ts,
			rxqual_sub, rxqual_full, tch_high, tch_low;
	private  int ta, dsc, dsc_max;
	private  boolean vxfull;
	private  int rxlev_full;
	/**
	 * Set only by the listener layout; it gates rxlev_bcch.
	 */
	private  boolean vxb;
	private  int rxlev_bcch, rlc, rlt, pl;
	private  boolean vrlc;

	public ServingCell2(){
		super();
	}

	/**
	 * Each field assigned here is set to zero or false. A value that the chosen layout skips, or
	 * whose flag is off, then reads as cleared instead of keeping the previous record's value.
	 */
	public void re_init() {
//======================= Serving Cell, Cell 2 ========================
		vsi3 = false;
		vc2 = false;
		c1 = c2 = 0;
		ci_high = 0;
		ci_low = 0;
		ts=0;
		rxqual_sub=0;
		rxqual_full=0;
		tch_high=0;
		tch_low=0;
		ta=0;
		dsc=0;
		dsc_max=0;
		rxlev_full=0;
		vxb = false;
		rxlev_bcch=0;
		vrlc = false;
		rlt = 0;
		pl=0;
	}

	/**
	 * mode 0 selects the idle layout, 1 dedicated and 2 listener. Any other value still consumes
	 * cell_len bytes but leaves every field as reset.
	 */
	public void decode(int mode, int cell_len){
		re_init_cell();
		re_init();
		// The decoders read frame by fixed index: idle up to index 9, dedicated up to 12 and
		// listener up to 13.
		MainWindow.byteBuf.get(frame, 0, cell_len);
		switch (mode){
			case 0: // IDL
				idle();
				break;
			case 1: // DED
				dedicated();
				break;
			case 2: // LST
				listener();
				break;
		}
	}

	/**
	 * Byte 0 holds flags, byte 1 holds NCC/BCC and the BCCH high bits, byte 2 BCCH low, and byte 3
	 * the level. Bytes 4 and 5 hold C1 and C2, bytes 6 and 7 the cell identity, and bytes 8 and 9
	 * dsc and dsc_max.
	 */
	private void idle(){
		byte[] sci = frame;
		bit0.clear();
		// Bit i of the BitSet mirrors bit i of the byte, so get(7) is the top bit; for example,
		// 0xB0 sets indexes 7, 5 and 4.
		for(int i=0;i<8;i++){if (((1<<i) & sci[0]) != 0){bit0.set(i); }}
		bit1.clear();
		for(int i=0;i<8;i++){if (((1<<i) & sci[1]) != 0){bit1.set(i); }}
		bit3.clear();
		for(int i=0;i<8;i++){if (((1<<i) & sci[3]) != 0){bit3.set(i); }}

		setVcell(bit0.get(7));
		setBi(bit0.get(6));
		setVsch(bit0.get(5));
		setVsi3(bit0.get(4));
		setVc2(bit0.get(3));
		if(isVsch()){
			// Three bits give a value from 0 to 7; bits 7, 6 and 5 set to 1, 0 and 1 give 4 + 0 +
			// 1 = 5.
			setNcc(4*BasicFunctions.boolean2int(bit1.get(7)) +
					2*BasicFunctions.boolean2int(bit1.get(6)) +
					BasicFunctions.boolean2int(bit1.get(5)));
			setBcc(4*BasicFunctions.boolean2int(bit1.get(4)) +
					2*BasicFunctions.boolean2int(bit1.get(3)) +
					BasicFunctions.boolean2int(bit1.get(2)));
		}
		// Only the two low bits of byte 1 are used, weighted 512 and 256. With both bits set and
		// byte 2 equal to 10, the two parts are 768 and 10.
		setBcch_high(512*BasicFunctions.boolean2int(bit1.get(1)) + 256*BasicFunctions.boolean2int(bit1.get(0)));
		setBcch_low(BasicFunctions.byte2int(sci, 2));

		setVx(bit3.get(7));
		if (isVx())
			setRxlev(BasicFunctions.byte2int_troncate(sci, 3)-110);
		// C1 and C2 are stored raw; sign handling happens in getC1_str and getC2_str.
		setC1(BasicFunctions.byte2int(sci,4));

		setC2(BasicFunctions.byte2int(sci,5));

		if(isVsi3()){
			// Stored pre-multiplied by 256 so getCellId_str can add the two parts directly.
			setCi_high(256*BasicFunctions.byte2int(sci,6));
			setCi_low(BasicFunctions.byte2int(sci,7));
		}
		setDsc(BasicFunctions.byte2int(sci,8));
		setDsc_max(BasicFunctions.byte2int(sci,9));
	}

	/**
	 * Byte 0 bits 2 to 0 give ts. Byte 4 holds both quality triplets plus the TCH high bits, byte
	 * 5 TCH low, bytes 6 and 7 the identity, 8 ta, 9 pl, 10 the full level, 11 rlc and 12 rlt. vc2
	 * is not set here, so getC2_str always shows asterisks for this layout, and c1, c2, dsc and
	 * dsc_max keep their reset zeros.
	 */
	private  void dedicated() {
		byte[] scd = frame;
		bit0.clear();
		for(int i=0;i<8;i++){if (((1<<i) & scd[0]) != 0){bit0.set(i); }}
		bit1.clear();
		for(int i=0;i<8;i++){if (((1<<i) & scd[1]) != 0){bit1.set(i); }}
		bit3.clear();
		for(int i=0;i<8;i++){if (((1<<i) & scd[3]) != 0){bit3.set(i); }}
		bit4.clear();
		for(int i=0;i<8;i++){if (((1<<i) & scd[4]) != 0){bit4.set(i); }}
		bit10.clear();
		for(int i=0;i<8;i++){if (((1<<i) & scd[10]) != 0){bit10.set(i); }}
		bit11.clear();
		for(int i=0;i<8;i++){if (((1<<i) & scd[11]) != 0){bit11.set(i); }}
		bit12.clear();
		for(int i=0;i<8;i++){if (((1<<i) & scd[12]) != 0){bit12.set(i); }}

		setVcell(bit0.get(7));
		setBi(bit0.get(6));
		setVsch(bit0.get(5));
		setVsi3(bit0.get(4));
		setTs(4*BasicFunctions.boolean2int(bit0.get(2)) +
				2*BasicFunctions.boolean2int(bit0.get(1)) +
				BasicFunctions.boolean2int(bit0.get(0)));
		if(isVsch()){
			setNcc(4*BasicFunctions.boolean2int(bit1.get(7)) +
					2*BasicFunctions.boolean2int(bit1.get(6)) +
					BasicFunctions.boolean2int(bit1.get(5)));
			setBcc(4*BasicFunctions.boolean2int(bit1.get(4)) +
					2*BasicFunctions.boolean2int(bit1.get(3)) +
					BasicFunctions.boolean2int(bit1.get(2)));
		}
		setBcch_high(512*BasicFunctions.boolean2int(bit1.get(1)) +
				256*BasicFunctions.boolean2int(bit1.get(0)));
		setBcch_low(BasicFunctions.byte2int(scd, 2));

		setVx(bit3.get(7));
		// The top bit of byte 10 is the full-set flag. It gates both rxqual_full, taken from byte
		// 4, and rxlev_full, taken from byte 10.
		setVxfull(bit10.get(7));
		if (isVx()){
			setRxlev(BasicFunctions.byte2int_troncate(scd, 3)-110);
			setRxqual_sub(4*BasicFunctions.boolean2int(bit4.get(7)) +
					2*BasicFunctions.boolean2int(bit4.get(6)) +
					BasicFunctions.boolean2int(bit4.get(5)));
		}
		if(isVxfull()){
			setRxqual_full(4* BasicFunctions.boolean2int(bit4.get(4)) +
					2*BasicFunctions.boolean2int(bit4.get(3)) +
					BasicFunctions.boolean2int(bit4.get(2)));
		}
		setTch_high(512*BasicFunctions.boolean2int(bit4.get(1)) + 256*BasicFunctions.boolean2int(bit4.get(0)));
		setTch_low(BasicFunctions.byte2int(scd,5));

		if(isVsi3()){
			setCi_high(256*BasicFunctions.byte2int(scd,6));
			setCi_low(BasicFunctions.byte2int(scd,7));
		}
		setTa(BasicFunctions.byte2int(scd,8));

		setPl(BasicFunctions.byte2int(scd,9));
		if(isVxfull()){
			setRxlev_full(BasicFunctions.byte2int_troncate(scd, 10)-110);
		}
		// In this layout the rlc flag sits in byte 11 and rlt in byte 12; the listener layout
		// moves both one byte later.
		setVrlc(bit11.get(7));
		if(isVrlc()){
			setRlc(BasicFunctions.byte2int_troncate(scd, 11));
			setRlt(BasicFunctions.byte2int(scd,12));
		}
	}

	/**
	 * Flags, ts and quality are decoded as in the dedicated layout. After that, C1 and C2 sit at
	 * bytes 6 and 7, the identity moves to 8 and 9, the full level is at 10, and the BCCH level
	 * with its own flag is at 11. rlc and rlt are at 12 and 13, and ta, pl, dsc and dsc_max are
	 * not read.
	 */
	private  void listener() {
		byte[] scl = frame;
		bit0.clear();
		for(int i=0;i<8;i++){if (((1<<i) & frame[0]) != 0){bit0.set(i); }}
		bit1.clear();
		for(int i=0;i<8;i++){if (((1<<i) & scl[1]) != 0){bit1.set(i); }}
		bit3.clear();
		for(int i=0;i<8;i++){if (((1<<i) & scl[3]) != 0){bit3.set(i); }}
		bit4.clear();
		for(int i=0;i<8;i++){if (((1<<i) & scl[4]) != 0){bit4.set(i); }}
		bit10.clear();
		for(int i=0;i<8;i++){if (((1<<i) & scl[10]) != 0){bit10.set(i); }}
		bit11.clear();
		for(int i=0;i<8;i++){if (((1<<i) & scl[11]) != 0){bit11.set(i); }}
		bit12.clear();
		for(int i=0;i<8;i++){if (((1<<i) & scl[12]) != 0){bit12.set(i); }}

		setVcell(bit0.get(7));
		setBi(bit0.get(6));
		setVsch(bit0.get(5));
		setVsi3(bit0.get(4));
		setVc2(bit0.get(3));
		setTs(4* BasicFunctions.boolean2int(bit0.get(2)) +
				2* BasicFunctions.boolean2int(bit0.get(1)) + BasicFunctions.boolean2int(bit0.get(0)));
		if(isVsch()){
			setNcc(4*BasicFunctions.boolean2int(bit1.get(7)) +
					2*BasicFunctions.boolean2int(bit1.get(6)) +
					BasicFunctions.boolean2int(bit1.get(5)));
			setBcc(4*BasicFunctions.boolean2int(bit1.get(4)) +
					2*BasicFunctions.boolean2int(bit1.get(3)) +
					BasicFunctions.boolean2int(bit1.get(2)));
		}
		setBcch_high(512*BasicFunctions.boolean2int(bit1.get(1)) + 256* BasicFunctions.boolean2int(bit1.get(0)));
		setBcch_low(BasicFunctions.byte2int(scl,2));
		setVx(bit3.get(7));
		setVxfull(bit10.get(7));
		if(isVx()){
			setRxlev(BasicFunctions.byte2int_troncate(scl, 3)-110);
			setRxqual_sub(4*BasicFunctions.boolean2int(bit4.get(7)) +
					2* BasicFunctions.boolean2int(bit4.get(6)) +
					BasicFunctions.boolean2int(bit4.get(5)));
		}
		if(isVxfull()){
			setRxqual_full(4* BasicFunctions.boolean2int(bit4.get(4)) +
					2*BasicFunctions.boolean2int(bit4.get(3)) +
					BasicFunctions.boolean2int(bit4.get(2)));
		}

		setTch_high(512*BasicFunctions.boolean2int(bit4.get(1)) +
				256*BasicFunctions.boolean2int(bit4.get(0)));
		setTch_low(BasicFunctions.byte2int(scl, 5));
		setC1(BasicFunctions.byte2int(scl, 6));
		setC2(BasicFunctions.byte2int(scl, 7));
		if(isVsi3()){
			setCi_high(256*BasicFunctions.byte2int(scl, 8));
			setCi_low(BasicFunctions.byte2int(scl, 9));
		}

		if(isVxfull()){
			setRxlev_full(BasicFunctions.byte2int_troncate(scl, 10)-110);
		}
		setVxb(bit11.get(7));
		if(isVxb()){
			// Uses the same -110 shift as the other levels; getRxlev_bcch_str accepts only -110 to
			// -1.
			setRxlev_bcch(BasicFunctions.byte2int_troncate(scl, 11)-110);
		}
		setVrlc(bit12.get(7));
		if(isVrlc()){
			setRlc(BasicFunctions.byte2int_troncate(scl, 12));
			setRlt(BasicFunctions.byte2int(scl, 13));
		}
	}


	/**
	 * Adds the pre-scaled high part to the low byte: bytes 0x12 and 0x34 give 4608 + 52 = 4660.
	 * The result is right-aligned in five characters, like the placeholder.
	 */
	public  String getCellId_str(){
		String cellId = String.format("%5s", "***");
		if(isVsi3()){
			cellId = String.format("%5s", getCi_high()+getCi_low());
		}
		return cellId;
	}

	/**
	 * This getter rewrites the stored value: 128 or more becomes a signed byte, so 200 becomes
	 * -56, and later getC1 calls see the signed value. A second call changes nothing. Values
	 * outside -92 to 63 show as three asterisks.
	 */
	public  String getC1_str(){
		String c1_str = String.format("%3s", "***");
		if(getC1() >= 128){ setC1(getC1()-256); }
		if((getC1() >= -92) && (getC1() <= 63)){
			c1_str = String.format("%3s", getC1());
		}
		return c1_str;
	}

	/**
	 * Applies the same signed-byte rewrite to c2, so 230 becomes -26. The number is shown only
	 * when vc2 is set and the value lies within -123 to 189.
	 */
	public  String getC2_str(){
		String c2_str = String.format("%3s", "***");
		if(getC2() >= 128){ setC2(getC2()-256); }
		if((getC2() >= -123) && (getC2() <= 189) && isVc2()){
			c2_str = String.format("%3s", getC2());
		}
		return c2_str;
	}

	/**
	 * Values from the three-bit decode are always within 0 to 7, so for decoded records the vx
	 * flag decides.
	 */
	public  String getRxqual_sub_str(){
		String rxqual_sub_str = String.format("%2s", "**");
		if(isVx() && (getRxqual_sub() >= 0) && (getRxqual_sub() <= 7)){
			rxqual_sub_str = String.format("%2s", getRxqual_sub());
		}
		return rxqual_sub_str;
	}

	public  String getRxqual_full_str(){
		String rxqual_full_str = String.format("%2s", "**");
		if(isVxfull() && (getRxqual_full() >= 0) && (getRxqual_full() <= 7)){
			rxqual_full_str = String.format("%2s", getRxqual_full());
		}
		return rxqual_full_str;
	}

	/**
	 * Adds the 512/256-weighted high bits to the low byte: high bits 1 and 1 with a low byte of
	 * 255 give 1023, the top of the accepted range. No flag is checked.
	 */
	public  String getTch_str(){
		String tch = String.format("%4s", "***");
		if((getTch_high() + getTch_low()>=0) && ((getTch_high()+getTch_low()) <= 1023)){
			tch = String.format("%4s", getTch_high()+getTch_low());
		}
		return tch;
	}

	public  String getTs_str(){
		String ts_str = String.format("%2s", "**");
		if((getTs()) >= 0 && (getTs() <= 7)){
			ts_str = String.format("%2s", getTs());
		}
		return ts_str;
	}

	/**
	 * Accepts 0 to 63.
	 */
	public  String getTa_str(){
		String ta_str = String.format("%3s", "***");
		if((getTa()>=0) && (getTa()<=63)){
			ta_str = String.format("%3s", getTa());
		}
		return ta_str;
	}

	public  String getDsc_str(){
		String dsc_str = String.format("%3s", "***");
		if((getDsc()>=0) && (getDsc()<=45)){
			dsc_str = String.format("%3s", getDsc());
		}
		return dsc_str;
	}

	/**
	 * The lower bound is 10, not 0 as in getDsc_str.
	 */
	public  String getDsc_max_str(){
		String dsc_max_str = String.format("%3s", "***");
		if(getDsc_max()>=10 && (getDsc_max()<=45)){
			dsc_max_str = String.format("%3s", getDsc_max());
		}
		return dsc_max_str;
	}

	public  String getPl_str(){
		String pl_str = String.format("%3s", "***");
		if((getPl()>=0) && (getPl()<=31)){
			pl_str = String.format("%3s", getPl());
		}
		return pl_str;
	}

	/**
	 * -110 to -48 show as, for example, -70dBm, and exactly -47 shows as the text >-47 dBm.
	 * Anything else, including a cleared vxfull, shows as three unpadded asterisks.
	 */
	public  String getRxlev_full_str(){
		String rxlev_full_str = String.format("%s", "***");
		if(isVxfull()){
			if((getRxlev_full() >= -110) && (getRxlev_full()< -47)){
				rxlev_full_str = String.format("%s", getRxlev_full()+"dBm");
			}
			else if(getRxlev_full() == -47){
				rxlev_full_str = String.format("%s", ">-47 dBm");
			}
		}
		return rxlev_full_str;
	}

	/**
	 * Follows the same rules, but the in-range number carries no unit; the -47 case still returns
	 * text.
	 */
	public  String getRxlev_full_str_excel(){
		String rxlev_full_str = String.format("%s", "***");
		if(isVxfull()){
			if((getRxlev_full() >= -110) && (getRxlev_full()< -47)){
				rxlev_full_str = String.format("%s", getRxlev_full());
			}
			else if(getRxlev_full() == -47){
				rxlev_full_str = String.format("%s", ">-47 dBm");
			}
		}
		return rxlev_full_str;
	}

	/**
	 * Padded to seven characters; a flagged value outside -110 to -1 stays masked.
	 */
	public  String getRxlev_bcch_str(){
		String rxlev_bcch_str = String.format("%7s", "***");
		if(isVxb()){
			if ((getRxlev_bcch() >= -110) && (getRxlev_bcch() <= -1)) {
				rxlev_bcch_str = String.format("%7s", getRxlev_bcch()+"dBm");
			}
		}
		return rxlev_bcch_str;
	}

	public  String getRxlev_bcch_str_excel(){
		String rxlev_bcch_str = String.format("%7s", "***");
		if(isVxb()){
			if ((getRxlev_bcch() >= -110) && (getRxlev_bcch() <= -1)) {
				rxlev_bcch_str = String.format("%7s", getRxlev_bcch());
			}
		}
		return rxlev_bcch_str;
	}

	/**
	 * Only the vrlc flag is checked; no range limit applies to rlc or rlt.
	 */
	public  String getRlc_str(){
		String str = String.format("%7s", "***");
		if(isVrlc()){
			str = String.format("%7s", getRlc());
		}
		return str;
	}

	public  String getRlt_str(){
		String str = String.format("%7s", "***");
		if(isVrlc()){
			str = String.format("%7s", getRlt());
		}
		return str;
	}

	public  boolean isVsi3() {
		return vsi3;
	}

	public  boolean isVc2() {
		return vc2;
	}

	public  boolean isVrlc() {
		return vrlc;
	}

	public  boolean isVxfull() {
		return vxfull;
	}

	public  int getC1() {
		return c1;
	}

	public  int getC2() {
		return c2;
	}

	public  int getCi_high() {
		return ci_high;
	}

	public  int getCi_low() {
		return ci_low;
	}

	public  int getTa() {
		return ta;
	}

	public  int getTch_high() {
		return tch_high;
	}

	public  int getTch_low() {
		return tch_low;
	}

	public  int getTs() {
		return ts;
	}

	public  int getDsc() {
		return dsc;
	}

	public  int getDsc_max() {
		return dsc_max;
	}

	public  int getRxqual_full() {
		return rxqual_full;
	}

	public  int getRxlev_full() {
		return rxlev_full;
	}

	public  boolean isVxb() {
		return vxb;
	}

	public  int getRxlev_bcch() {
		return rxlev_bcch;
	}

	public  int getRlc() {
		return rlc;
	}

	public  int getRlt() {
		return rlt;
	}

	public  int getPl() {
		return pl;
	}

	public  int getRxqual_sub() {
		return rxqual_sub;
	}

	public  void setDsc(int dsc) {
		this.dsc = dsc;
	}

	public  void setDsc_max(int dsc_max) {
		this.dsc_max = dsc_max;
	}

	public  void setC1(int c1) {
		this.c1 = c1;
	}

	public  void setC2(int c2) {
		this.c2 = c2;
	}

	public  void setCi_high(int ci_high) {
		this.ci_high = ci_high;
	}

	public  void setCi_low(int ci_low) {
		this.ci_low = ci_low;
	}

	public  void setRxqual_sub(int rxqual_sub) {
		this.rxqual_sub = rxqual_sub;
	}

	public  void setRxqual_full(int rxqual_full) {
		this.rxqual_full = rxqual_full;
	}

	public  void setRxlev_full(int rxlev_full) {
		this.rxlev_full = rxlev_full;
	}

	public  void setVxb(boolean vxb) {
		this.vxb = vxb;
	}

	public void setVxfull(boolean vxfull) {
		this.vxfull = vxfull;
	}

	public  void setRxlev_bcch(int rxlev_bcch) {
		this.rxlev_bcch = rxlev_bcch;
	}

	public  void setVrlc(boolean vrlc) {
		this.vrlc = vrlc;
	}

	public  void setRlc(int rlc) {
		this.rlc = rlc;
	}

	public  void setRlt(int rlt) {
		this.rlt = rlt;
	}

	public void setVsi3(boolean vsi3) {
		this.vsi3 = vsi3;
	}

	public  void setPl(int pl) {
		this.pl = pl;
	}

	public  void setTa(int ta) {
		this.ta = ta;
	}

	public  void setTch_high(int tch_high) {
		this.tch_high = tch_high;
	}

	public  void setTch_low(int tch_low) {
		this.tch_low = tch_low;
	}

	public  void setTs(int ts) {
		this.ts = ts;
	}

	public  void setVc2(boolean vc2) {
		this.vc2 = vc2;
	}


}
