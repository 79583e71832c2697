/*
 * Handles two Bluetooth glucose meter protocols through shared static state. XT_get reads
 * hex-string frames from the first kind of device, stores the reading converted to mmol/L in
 * xueTang, and replies with a timestamped frame through BlutoothClass.writeStringToGatt. KNXT_get
 * joins ASCII-hex packets that arrive in chunks in the temData buffer, then answers handshakes and
 * readings through xt_writeStringToGatt. sign records which kind of packet was handled last.
 */
package com.example.tz_blutooth.ble;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XueTang {

	/**
	 * The first service has separate read and write characteristics, while the second service uses
	 * one characteristic for both.
	 */
	public static String XueTang_BLE = "00001000-0000-1000-8000-00805f9b34fb";
	public static String XueTang_BLE_READ = "00001002-0000-1000-8000-00805f9b34fb";
	public static String XueTang_BLE_WRITE = "00001001-0000-1000-8000-00805f9b34fb";

	public static String XueTang_BLE2 = "0000ffe0-0000-1000-8000-00805f9b34fb";
	public static String XueTang_BLE_READ2 = "0000ffe1-0000-1000-8000-00805f9b34fb";
	public static String XueTang_BLE_WRITE2 = "0000ffe1-0000-1000-8000-00805f9b34fb";
	
	/**
	 * Holds the last reading: mmol/L rounded to one decimal from XT_get, or the raw value divided
	 * by ten from KNXT_get.
	 */
	public static double xueTang=0;
	/**
	 * XT_get sets "00", "03" or "04". KNXT_get clears it on every call and sets "01" or "02" only
	 * when it handles a complete packet.
	 */
	public static String sign="";
	
	/**
	 * Builds an 11-byte frame: 5a, length 0b, type 05, five time bytes and three checksum bytes,
	 * where the checksum is the plain sum of the eight bytes before it.
	 */
	public static void send(){
		String str = "";
		String timeHex = getTimeHex();

		 int head = Integer.parseInt("5a",16);
		 int length = Integer.parseInt("0b",16);
		 int type = 5;
		 int year = Integer.parseInt(timeHex.substring(0, 2),16);
		 int month = Integer.parseInt(timeHex.substring(2, 4),16);
		 int day = Integer.parseInt(timeHex.substring(4, 6),16);
		 int hour = Integer.parseInt(timeHex.substring(6, 8),16);
		 int minute = Integer.parseInt(timeHex.substring(8, 10),16);
		 int sum = head+length+type+year+month+day+hour+minute;
		
		 // checksum as three bytes, least significant byte first
		 String hex = Integer.toHexString(sum);
		 String str16 = hex;
		 // Pads the sum to six hex digits. For example, a sum of 188 gives "bc", then "0000bc",
		 // then the checkSum "bc0000".
		 for (int j = 6; j > hex.length(); j--) {
			 str16 = "0" + str16;
		 }
		 String checkSum = str16.substring(4, 6) + str16.substring(2, 4) + str16.substring(0, 2);
		 str = "5a0b05"+timeHex + checkSum;

		BlutoothClass.writeStringToGatt(str);
	}
	
	private static void disconnected() {
		String str = "";
		String timeHex = getTimeHex();

		 // Same frame as send() but with type byte 06; this is the reply to a 04 packet.
		 int head = Integer.parseInt("5a",16);
		 int length = Integer.parseInt("0b",16);
		 int type = 6;
		 int year = Integer.parseInt(timeHex.substring(0, 2),16);
		 int month = Integer.parseInt(timeHex.substring(2, 4),16);
		 int day = Integer.parseInt(timeHex.substring(4, 6),16);
		 int hour = Integer.parseInt(timeHex.substring(6, 8),16);
		 int minute = Integer.parseInt(timeHex.substring(8, 10),16);
		 int sum = head+length+type+year+month+day+hour+minute;
		
		 // checksum as three bytes, least significant byte first
		 String hex = Integer.toHexString(sum);
		 String str16 = hex;
		 for (int j = 6; j > hex.length(); j--) {
			 str16 = "0" + str16;
		 }
		 String checkSum = str16.substring(4, 6) + str16.substring(2, 4) + str16.substring(0, 2);
		 str =  "5a0b06"+timeHex + checkSum;
		 
		BlutoothClass.writeStringToGatt(str);
	}
	
	/**
	 * str is hex text with two characters per byte, so characters 4 to 6 hold the third byte, the
	 * packet type. Each type is tested on its own, and unknown types are ignored.
	 */
	public static void XT_get(String str){
		if(str == null || str.length() < 6){
			return;
		}
		if(str.substring(4, 6).equals("03") && str.length() >= 22){
			sign="03";
			// The value is bytes 9 and 10, low byte first, so they are swapped before parsing. For
			// example, "7e00" becomes "007e", which is 126, and 126 / 18 gives 7.0.
			String result = str.substring(18, 22);
			String after= result.substring(2, 4)+result.substring(0, 2);

			int xt = Integer.parseInt(after,16);
			// mg/dL to mmol/L
			xueTang = xt / 18.0;

			// Locale.US forces '.' as the separator, so parseDouble accepts the rounded text
			// whatever the device locale is.
			DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
			xueTang = Double.parseDouble(df.format(xueTang));
			send();
		}
		
		if(str.substring(4, 6).equals("00")){
			sign="00";
			send();
		}
		
		if(str.substring(4, 6).equals("04")){
			sign="04";
			disconnected();
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private static String getTimeHex(){
		Date date=new Date();
		 SimpleDateFormat sdf=new SimpleDateFormat("yyMMddHHmm");
		 String dateStr=sdf.format(date);
		 
		 String year = Integer.toHexString(Integer.parseInt(dateStr.substring(0, 2)));
		 String month = Integer.toHexString(Integer.parseInt(dateStr.substring(2, 4)));
		 String day = Integer.toHexString(Integer.parseInt(dateStr.substring(4, 6)));
		 String hour = Integer.toHexString(Integer.parseInt(dateStr.substring(6, 8)));
		 String min = Integer.toHexString(Integer.parseInt(dateStr.substring(8, 10)));
		 if(year.length()==1){
			 year="0"+year;
		 }
		 if(month.length()==1){
			 month="0"+month;
		 }
		 if(day.length()==1){
			 day="0"+day;
		 }
		 if(hour.length()==1){
			 hour="0"+hour;
		 }
		 if(min.length()==1){
			 min="0"+min;
		 }
		 return year+month+day+hour+min;
	}
	
	/**
	 * Holds bytes from earlier chunks until a full packet is present. It is emptied whenever a
	 * packet is used or rejected.
	 */
	public static byte[] temData = {};
	/**
	 * Set to true after a handshake and never reset in this class.
	 */
	public static boolean woShou = false;
	public static void KNXT_get(byte[] data) {
		sign = "";
		String TemStr = "";
		byte[] temAll = new byte[temData.length + data.length];
		for (int i = 0; i < temData.length; i++) {
			temAll[i] = temData[i];
		}
		for (int j = temData.length; j < temData.length + data.length; j++) {
			temAll[j] = data[j - temData.length];
		}
		temData = temAll;
		for (int k = 0; k < temData.length; k++) {
            TemStr += temData[k] + " ";
        }
		Log.e("cy", "TemStr=="+TemStr);
		// With fewer than 8 bytes the length field at characters 6 to 8 is not yet present, so the
		// method waits for the next chunk.
		if (temData.length < 8) {
			return;
		}
		// The bytes are ASCII text, so they are turned back into characters so that hex fields can
		// be read as substrings. split drops the empty piece after the final space.
		TemStr = ASCIItoString(TemStr);
		Log.e("cy", "TemStr=="+TemStr);
		int len;
		try {
			// The length counts bytes of the packet, and each byte is sent as two ASCII
			// characters. For example, "0E" is 14, so 28 characters are expected.
			len = Integer.parseInt(TemStr.substring(6, 8),16);
		} catch (NumberFormatException e) {
			temData = new byte[0];
			return;
		}
		Log.e("cy", "len=="+len);
		Log.e("cy", "temData.length=="+temData.length);
		// A reading is accepted only when the buffer length matches exactly, the value at
		// characters 24 to 28 fits, and the first six bytes match the fixed reading header.
		if (temData.length == len * 2 && temData.length >= 28 && temData[0] == 65 && temData[1] == 65 && temData[2] == 48 && temData[3] == 57
				&& temData[4] == 49 && temData[5] == 49) {
			String xuetangHex = TemStr.substring(24, 28);
			Log.e("cy", "xuetangHex=="+xuetangHex);
			int xuetangValue;
			try {
				xuetangValue = Integer.parseInt(xuetangHex,16);
			} catch (NumberFormatException e) {
				temData = new byte[0];
				return;
			}
			sign = "02";
			// For example, "0051" is 81, which gives 8.1.
			xueTang = xuetangValue / 10d;

			temData = new byte[0];
			dataAnswer();
		} else if (temData[0] == 97 && temData[1] == 97 && temData[2] == 48 && temData[3] == 57 && temData[4] == 49
				&& temData[5] == 48) {
			woShou = true;
			temData = new byte[0];
			woshouAnswer();
			sign = "01";
		} else if (temData.length >= len * 2) {
			temData = new byte[0];
		}
	}

	private static void woshouAnswer() {
		String woshouanswer = "AA0A100C80012D3C4B5A025F".toUpperCase();
		BlutoothClass.xt_writeStringToGatt(woshouanswer);
	}
 
	/**
	 * Builds a 16-byte reply: header AA0A11108001, seven time bytes, a 00 byte, and a two-byte
	 * checksum, high byte first, over the header and time bytes. The header alone sums to 342
	 * (0x156), so the checksum has at least three hex digits, and three are padded to four. The
	 * reply is sent as two 8-byte writes.
	 */
	private static void dataAnswer() {
		String date = getDate();
		int cd = Integer.parseInt(date.substring(0, 2),16) + Integer.parseInt(date.substring(2, 4),16)
				+ Integer.parseInt(date.substring(4, 6),16) + Integer.parseInt(date.substring(6, 8),16)
				+ Integer.parseInt(date.substring(8, 10),16) + Integer.parseInt(date.substring(10, 12),16)
				+ Integer.parseInt(date.substring(12, 14),16) + Integer.parseInt("AA", 16) + Integer.parseInt("0A", 16)
				+ Integer.parseInt("11", 16) + Integer.parseInt("10", 16) + Integer.parseInt("80", 16)
				+ Integer.parseInt("01", 16);
		String checkSum = Integer.toHexString(cd);
		if(checkSum.length() == 3){
			checkSum = 0+checkSum;
		}
		String answer = "AA0A11108001" + date + "00" + checkSum;
		String firstHalf = answer.substring(0, 16).toUpperCase();
		String secondHalf = answer.substring(16, 32).toUpperCase();
		BlutoothClass.xt_writeStringToGatt(firstHalf);
		BlutoothClass.xt_writeStringToGatt(secondHalf);
	}

	/**
	 * Each space-separated decimal value is cast to one char.
	 */
	private static String ASCIItoString(String ascii) {
		String[] chars = ascii.split(" ");
		String str = "";
		for (int i = 0; i < chars.length; i++) {
			str += (char) Integer.parseInt(chars[i]);
		}
		return str;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getDate(){
		Date date=new Date();
		 SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		 String dateStr=sdf.format(date);
		 String year = Integer.toHexString(Integer.parseInt(dateStr.substring(0, 4)));
		 String month = Integer.toHexString(Integer.parseInt(dateStr.substring(4, 6)));
		 String day = Integer.toHexString(Integer.parseInt(dateStr.substring(6, 8)));
		 String hour = Integer.toHexString(Integer.parseInt(dateStr.substring(8, 10)));
		 String min = Integer.toHexString(Integer.parseInt(dateStr.substring(10, 12)));
		 String sec = Integer.toHexString(Integer.parseInt(dateStr.substring(12, 14)));
		 if(year.length()==3){
			 year=0+year;
		 }
		 if(month.length()==1){
			 month=0+month;
		 }
		 if(day.length()==1){
			 day=0+day;
		 }
		 if(hour.length()==1){
			 hour=0+hour;
		 }
		 if(min.length()==1){
			 min=0+min;
		 }
		 if(sec.length()==1){
			 sec=0+sec;
		 }
		 return year+month+day+hour+min+sec;
	}
	
}
