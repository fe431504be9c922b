/*
 * Holds the decoded fields of one cell record and renders them as fixed-width display strings,
 * falling back to asterisk placeholders when a validity flag is clear or a value is out of range.
 * Subclasses copy raw bytes into the static frame, decode them and fill the fields through the
 * setters, calling re_init_cell first, so the string getters give meaningful output only after a
 * decode.
 */
package com.quavevel.scot.objects;

import java.util.BitSet;

public class Cell2 {

	/**
	 * One buffer shared by every instance and subclass, so each record read overwrites the
	 * previous one.
	 */
	public static byte[] frame=new byte[1024];



	boolean vcell;		
	boolean bi;		
	boolean vsch;	
	boolean vx;

	int ncc;	
	int bcc;

	int bcch_high;
	int bcch_low;
	int rxlev;

	/**
	 * Scratch views of single frame bytes; a decoder clears one, then sets bit i wherever bit i of
	 * its byte is set.
	 */
	BitSet bit0 = new BitSet(8);
	BitSet bit1 = new BitSet(8);
	BitSet bit2 = new BitSet(8);
	BitSet bit3 = new BitSet(8);
	BitSet bit4 = new BitSet(8);
	BitSet bit5 = new BitSet(8);
	BitSet bit6 = new BitSet(8);
	BitSet bit8 = new BitSet(8);
	BitSet bit9 = new BitSet(8);
	BitSet bit10 = new BitSet(8);
	BitSet bit11 = new BitSet(8);
	BitSet bit12 = new BitSet(8);
	BitSet bit13 = new BitSet(8);

	/**
	 * Resets only these scalar fields; subclasses reset their own fields separately.
	 */
	public void re_init_cell() {

		vcell = false;
		bi = false;
		vsch = false;
		vx = false;
		ncc = 0;
		bcc = 0;
		bcch_high = 0;
		bcch_low = 0;
		rxlev = 0;
	}

	/**
	 * Extract the BCCH string from this cell.
	 * @return
	 * BCCH string
	 */
	public String getBcch_str() {
		// The decoder makes the high part 0, 256, 512 or 768, so for example 512 + 3 gives " 515";
		// a sum outside 0..1023 keeps "***".
		String bcch = (String.format("%4s","***"));
		if(getBcch_high() + getBcch_low() >= 0 && getBcch_high() + getBcch_low() <= 1023)
			bcch = (String.format("%4s",getBcch_high() + getBcch_low()));
		return bcch;
	}

	public String getBsic_str() {
		// Both vsch and vcell must be set; ncc 5 and bcc 3 then give "53".
		String bsic = (String.format("%s","**"));
		if(isVsch()){
			String nccbcc = Integer.toString(getNcc()) + Integer.toString(getBcc());
			if(isVcell()  &&  nccbcc != null) bsic = (String.format("%2s",nccbcc));
		}
		return bsic;
	}


	public String getRxlev_str_63() {
		// The else binds to the inner test: with vx set, -110..-48 gives e.g. "-60dBm", exactly
		// -47 gives ">-47 dBm", anything else keeps "******".
		String rxlev_str = (String.format("%s","******"));
		if(isVx())
			if(getRxlev() >= -110 && getRxlev() < -47) rxlev_str = (String.format("%s",(getRxlev()+"dBm")));
			else if(getRxlev() == -47) rxlev_str = (String.format("%s",">-47 dBm"));
		return rxlev_str;
	}

	public String getRxlev_str_63_excel() {
		String rxlev_str = (String.format("%s","******"));
		if(isVx())
			if(getRxlev() >= -110 && getRxlev() < -47) rxlev_str = (String.format("%s",getRxlev()));
			else if(getRxlev() == -47) rxlev_str = (String.format("%s",">-47 dBm"));
		return rxlev_str;
	}

	public String getRxlev_str_127() {
		// The range here is -110..-1; the -111 a decoder stores when vx is clear falls outside it.
		String rxlev_str = (String.format("%s","******"));
		if(isVx()) if(getRxlev() >= -110 && getRxlev() <= -1) rxlev_str = (String.format("%s",(getRxlev()+"dBm")));
		return rxlev_str;
	}

	public String getRxlev_str_127_excel() {
		String rxlev_str = (String.format("%s","******"));
		if(isVx()) if(getRxlev() >= -110 && getRxlev() <= -1) rxlev_str = (String.format("%s",getRxlev()));
		return rxlev_str;
	}


	public String getRxlev_str_127_Excel() {
		String rxlev_str = (String.format("%s","******"));
		if(isVx()) if(getRxlev() >= -110 && getRxlev() <= -1) rxlev_str = (String.format("%s",getRxlev()));
		return rxlev_str;
	}

	/**
	 * True only for 512..810 inclusive.
	 */
	public boolean BandMustBeDisplayed(int arfcn){
		if(arfcn>= 512 && arfcn<=810) return true;
		else return false;}

	public String getBi_str(int arfcn) {
		// Blank outside that range; inside it a set bi gives "PCS 1900" and a clear one "DCS
		// 1800".
		String bi_str = (String.format("%8s","        "));
		if(BandMustBeDisplayed(arfcn)) {
			if(isBi()==false) bi_str = (String.format("%8s","DCS 1800"));
			else{ bi_str = (String.format("%8s","PCS 1900"));}
		}
		return bi_str;
	}

	public String getBi_str() {
		String bi_str = (String.format("%4s","***"));
		if(bi == true) bi_str = "True";
		else bi_str = "False";
		return bi_str;
	}

	public boolean isBi() {
		return bi;
	}


	public boolean isVcell() {
		return vcell;
	}


	public boolean isVsch() {
		return vsch;
	}


	public boolean isVx() {
		return vx;
	}


	public int getBcc() {
		return bcc;
	}


	public int getBcch_high() {
		return bcch_high;
	}


	public int getBcch_low() {
		return bcch_low;
	}


	public int getNcc() {
		return ncc;
	}


	/**
	 * Boxed so NeighborCell2.compareTo can call Integer.compareTo.
	 */
	public Integer getRxlev() {
		return rxlev;
	}


	public void setBi(boolean bi) {
		this.bi = bi;
	}


	public void setBcc(int bcc) {
		this.bcc = bcc;
	}


	public void setBcch_high(int bcch_high) {
		this.bcch_high = bcch_high;
	}


	public void setBcch_low(int bcch_low) {
		this.bcch_low = bcch_low;
	}


	public void setNcc(int ncc) {
		this.ncc = ncc;
	}


	public void setRxlev(int rxlev) {
		this.rxlev = rxlev;
	}


	public void setVcell(boolean vcell) {
		this.vcell = vcell;
	}


	public void setVsch(boolean vsch) {
		this.vsch = vsch;
	}


	public void setVx(boolean vx) {
		this.vx = vx;
	}



}
