/*
 * Holds one replacement of old_str by new_str over the index range start_idx to end_idx.
 */
package uk.co.syrodex.myschoolapp.app.util;

public class Replace {
	public String old_str;
	public String new_str;
	public int start_idx;
	public int end_idx;
	
	public Replace(String old_str, String new_str, int start_idx, int end_idx) {
		this.old_str = old_str;
		this.new_str = new_str;
		this.start_idx = start_idx;
		this.end_idx = end_idx;
	}

	/**
	 * Shifts both ends by the same amount; for example, an offset of 3 turns 10..14 into 13..17.
	 */
	public void offset(int _offset) {
		start_idx += _offset;
		end_idx += _offset;
	}
}
