/*
 * Plain data record with seven package-visible mutable fields, printed by toString as labeled
 * Name(value) pairs for each field.
 */
package com.htc.fm;

public class Preset {
	int id;
	int rowId = -1;
	int freq = 0;
	String title = "";
	String rds = "";
	int rssi = 0;
	int rawRssi = 0;

	public String toString() {
		return "id(" + id + ") rowId(" + rowId + ") " + "Freq(" + freq
				+ ") Title(" + title + ") Rds(" + rds
				+ ") Rssi(" + rssi + ") RawRssi(" + rawRssi + ")";
	}
}
