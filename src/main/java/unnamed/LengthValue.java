/*
 * Holds a length either as raw text or as a parsed amount, scale and percent flag. The text is
 * parsed on first use by isPercent, resolve or writeTo, and parsing then clears it, so later calls
 * use the stored numbers. A percent length becomes pixels only when resolve is given the extent it
 * is measured against. writeTo and readFrom share one binary layout: a leading int, then amount,
 * scale and the flag.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 
 *  A length in pixels or as a percentage, parsed lazily from its text form
 * 
 */

public final class LengthValue implements Persistable {
	
	private boolean percent;
	
	/**
	 * Divisor for the fractional digits of a percent: "12.5%" is stored as amount 125 with scale
	 * 10, and a plain pixel value keeps scale 1.
	 */
	private int scale;
	
	/**
	 * Non-null only until parsed; every numeric accessor checks it first.
	 */
	public String text;
	
	private int amount;
	
	public LengthValue(int amount) {
		this(amount, false);
	}
	
	public LengthValue(String text) {
		super();
		this.text = text;
	}
	
	public LengthValue(int amount, boolean isPercent) {
		this.amount = amount;
		this.percent = isPercent;
		scale = 1;
	}

	public final void readFrom(DataInputStream input) throws IOException {
		input.readInt();
		this.amount = input.readInt();
		this.scale = input.readInt();
		this.percent = input.readBoolean();	
	}
	
	public final boolean isPercent() {
		if(text != null) {
			parse();
		}
		return percent;
	}

	
	/**
	 * A percent uses integer arithmetic, so the result is truncated: "12.5%" of extent 200 gives
	 * 200 * 125 / (100 * 10) = 25, while pixel lengths ignore the extent.
	 */
	public final int resolve(int extent) {
		if(text != null) {
			parse();
		}
		if(percent) {
			return extent * amount / (100 * scale);
		} else {
			return amount;
		}
	}
	
	public final void writeTo(DataOutputStream output) throws IOException {
		if(text != null) {
			parse();
		}
		// readFrom reads this leading int and discards it, so both sides must keep it in place to
		// stay aligned.
		output.writeInt(100);
		output.writeInt(amount);
		output.writeInt(this.scale);
		output.writeBoolean(this.percent);
	}

	private void parse() {
		String value = text;
		int length = value.length();
		// Percent branch: digits are gathered while a single dot turns on decimal mode, and each
		// digit after the dot multiplies scale by 10; a second dot or any other character ends the
		// scan, so "7.25%" gives amount 725 and scale 100.
		if(value.charAt(length - 1) == '%') {
			int numberLength = length - 1;
			int scale = 1;
			boolean decimal = false;
			StringBuffer digits = new StringBuffer(length);
			for(int i = 0; i < numberLength; i++) {
				char digit = value.charAt(i);
				if(digit == '.') {
					if(decimal) {
						break;
					}
					decimal = true;
				} else if(Character.isDigit(digit)) {
					digits.append(digit);
				} else {
					break;
				}
				if(decimal && digit != '.') {
					scale *= 10;
				}
			}
			this.percent = true;
			this.scale = scale;
			this.amount = Integer.parseInt(digits.toString());
			text = null;
			return;
		} else if(value.endsWith("em")) {
			// em units are left unparsed
			return;
		} else if(value.endsWith("px")) {
			value = value.substring(0, length - 2).trim();
		}
		try {
			amount = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			// When the whole string is not an integer, only its leading run of digits is used, so
			// "30pt" gives 30.
			StringBuffer digits = new StringBuffer(length);
			int i = 0;
			while(i < length - 1) {
				char digit = value.charAt(i);
				if(Character.isDigit(digit)) {
					digits.append(digit);
				} else {
					break;
				}
				i++;
			}
			amount = Integer.parseInt(digits.toString());
		}
		scale = 1;
		percent = false;
		text = null;
	}

}
