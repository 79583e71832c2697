/*
 * Builds and parses the hex-string frames exchanged with a wristband over a BLE GATT link, keeping
 * all state in static fields. Every frame is "68", a control-code byte, a two-byte little-endian
 * data length, the data, a checksum byte equal to the low byte of the sum of all preceding bytes,
 * and "16". The sending methods build such strings and pass them to
 * BlutoothClass.writeStringToGatt. sh_get is fed each received fragment and buffers fragments in
 * temStr until a frame is complete. It then decodes the frame by control code into public fields,
 * sets sign to mark what it handled, and for most data frames writes an acknowledgement echoing
 * the frame's key bytes. packageNo, the sleep totals and the heart-rate totals carry over between
 * calls, and getSleep and the sleep-header reply share doAnswer.
 */
package com.example.tz_blutooth.ble;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ShouHuan {
	
	//手环所用蓝牙系统
	public static String SH_BLE = "0000fff0-0000-1000-8000-00805f9b34fb";
	/**
	 * Like SH_BLE, these are 16-bit UUIDs (fff1, fff2) written in the Bluetooth base UUID form.
	 */
	public static String SH_BLE_READ = "0000fff1-0000-1000-8000-00805f9b34fb";
	public static String SH_BLE_WRITE = "0000fff2-0000-1000-8000-00805f9b34fb";
	
	public static Boolean dostart=false;
	
	/**
	 * Tag for the last frame sh_get handled: the control code as upper-case hex ("A1", "A2", "86",
	 * "A3", "89", "A6", "C9"), except that a sleep header (A6 subtype 02) is reported as "A3". It
	 * is only ever overwritten, never cleared.
	 */
	public static String sign = "";
	/**
	 * Set by sh_get for each fragment: comsign is "ok" only when the fragment just added completed
	 * a frame, and remindsign and holesign then select the reminder (89) or header (A6) path. All
	 * three are "no" otherwise.
	 */
	private static String comsign = "";
	private static String remindsign = "";
	private static String holesign = "";
	/**
	 * Fragments of the frame in progress. While it is empty, the next fragment must begin a new
	 * frame, and only then is the length field read.
	 */
	private static String temStr = "";
	 /**
	  * completeData keeps the last complete frame even while later fragments are still incomplete.
	  * dataLength is the expected data length in hex characters (twice the byte count) and is zero
	  * between frames.
	  */
	 private static String completeData = "";
	 private static int dataLength = 0;
	 
	 private static String remindTemStr = "";
	 private static String remindCompleteData = "";
	 
	 public static int wholeSteps, wholeMileage, wholeReliang, wholeTime;
	 public static int year, month, day;
	 /**
	  * Index of the last heart-rate or sleep-status packet counted. It is shared by the A2/02 and
	  * A3 paths so that a repeated index is not counted twice.
	  */
	 private static int packageNo = 0;
	 public static int stepTem = 99999999;
	 public static int stepJudge = 0;
	 public static int stepJudgeTem = 0;
	 public static int stepBegin = 0;
	 public static int ssjibu = 0;//实时步数
	 public static int ssxinlv = 0;
	 public static int sslicheng = 0;
	 public static int ssreliang = 0;
	 public static int lxjibu = 0;//累计步数
	 public static int lxreliang = 0;
	 public static int jbxinlvAVG = 0;
	 /**
	  * Running totals behind jbxinlvAVG. No code here resets them, so the average spans every
	  * heart-rate packet accepted since the class was loaded.
	  */
	 private static int jbxinlvSum = 0;
	 private static int xinlvNum = 0;
	 public static int deepSleepTime = 0;//深睡时间
	 public static int shallowSleepTime = 0;//浅睡时间
	 public static int wakeTime = 0;//清醒时间
	 public static int smxinlvAVG = 0;//睡眠心率平均
	 public static String beginJibuTime;
	 public static String finishJibuTime;
	 public static String beginSleepTime;
	 public static String finishSleepTime;
	 public static int sleepTime = 0;//睡眠总时长
	 /**
	  * False between getSleep and the next sleep-header reply (A6 subtype 02). That reply is then
	  * left unacknowledged, and handling it sets the flag back to true.
	  */
	 private static boolean doAnswer = true;
	 
	 //提醒信息
	 public static int no = 0;
	 /**
	  * no, style, time, repeat and ttype are filled from the last reminder frame (control 89) that
	  * sh_get decoded. time and repeat are readable strings rebuilt from the frame bytes.
	  */
	 public static int style = 0;
	 public static String time = "";
	 public static String repeat = "";
	 public static String ttype = "";
	 
	 
	/**
	 * 获取睡眠数据
	 */
	@SuppressLint("SimpleDateFormat")
	public static void getSleep(){
		// Sends a control-26 request with four data bytes: today's day, month and two-digit year,
		// each converted from decimal to one hex byte, followed by subtype 02. For example, a
		// two-digit year of 24 becomes "18".
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
		String times = sdf.format(date);
		String day = Integer.toHexString(Integer.parseInt(times.substring(0, 2)));
		String month = Integer.toHexString(Integer.parseInt(times.substring(2, 4)));
		String year = Integer.toHexString(Integer.parseInt(times.substring(4, 6)));
		if(day.length()==1){
			day = "0"+day;
		}
		if(month.length()==1){
			month = "0"+month;
		}
		if(year.length()==1){
			year = "0"+year;
		}
		times = day+month+year;
		// The checksum adds 0x68, control 0x26, length 4, the three date bytes and subtype 2, and
		// only the low byte is kept. Day 5, month 3 and year 0x18 give 0x68+0x26+4+5+3+0x18+2 =
		// 0xb4, so the frame is "6826040005031802b416".
		int sum = Integer.parseInt("68",16)+Integer.parseInt("26", 16)+4+Integer.parseInt(day, 16)+Integer.parseInt(month, 16)+Integer.parseInt(year, 16)+2;
		String sumStr = Integer.toHexString(sum);
		// The sum always includes 0x68, so its hex form has at least two digits, and the last two
		// are the low byte.
		String xym = sumStr.substring(sumStr.length()-2, sumStr.length());
		String dataStr = "68260400"+times+"02"+xym+"16";
		BlutoothClass.writeStringToGatt(dataStr);
		doAnswer=false;
	}
	/**
	 * 发送Msg
	 */
	public static void sendMge1(){
		// Fixed frame: control 06, length 1, data byte 01. Its checksum 0x70 is
		// 0x68+0x06+0x01+0x01.
		String dataStr = "68060100017016";
		BlutoothClass.writeStringToGatt(dataStr);
	}
	/**
	 * 发送Msg
	 */
	public static void sendMge2(){
		// Same frame as sendMge1 but with data byte 00, so the checksum drops by one to 0x6f.
		String dataStr = "68060100006f16";
		BlutoothClass.writeStringToGatt(dataStr);
	}
	/**
	 * 发送提醒给手环
	 * @param style 提醒类型
	 * @param no 提醒编号
	 * @param num 时间数量
	 * @param time 时间
	 * @param repeat 重复
	 */
	public static void setRemind(int style,int no,int num,String time,String repeat){
		String text = "";//提醒类型为6及以上时使用文字！
		String re_time = "";//提醒时间
		String re_repeat = "";
		// Builds an eight-character bit string, most significant bit first. It holds a constant
		// leading 1, then Saturday, Friday, Thursday, Wednesday, Tuesday, Monday and Sunday, each
		// 1 when that day name appears anywhere in repeat. Monday and Wednesday give "10001010".
		if(repeat.indexOf("星期六")>=0) re_repeat+="1"+"1";
		if(repeat.indexOf("星期六")<0) re_repeat+="1"+"0";
		if(repeat.indexOf("星期五")>=0) re_repeat+="1";
		if(repeat.indexOf("星期五")<0) re_repeat+="0";
		if(repeat.indexOf("星期四")>=0) re_repeat+="1";
		if(repeat.indexOf("星期四")<0) re_repeat+="0";
		if(repeat.indexOf("星期三")>=0) re_repeat+="1";
		if(repeat.indexOf("星期三")<0) re_repeat+="0";
		if(repeat.indexOf("星期二")>=0) re_repeat+="1";
		if(repeat.indexOf("星期二")<0) re_repeat+="0";
		if(repeat.indexOf("星期一")>=0) re_repeat+="1";
		if(repeat.indexOf("星期一")<0) re_repeat+="0";
		if(repeat.indexOf("星期天")>=0) re_repeat+="1";
		if(repeat.indexOf("星期天")<0) re_repeat+="0";
		// The type and number are written as "0" plus their decimal digits and later parsed as
		// hex, so each fills exactly one byte only for values 0 to 9. For example, no 3 becomes
		// "03".
		String re_style = Integer.toString(style);
		re_style = 0+re_style;
		String re_no = Integer.toString(no);
		re_no = 0+re_no;
	    // The count of times becomes one hex byte, padded to two digits.
	    String re_num = Integer.toHexString(num);
		if(re_num.length()==1) re_num = 0+re_num;
		// time is a run of two-digit decimal fields, hour then minute for each time, and each
		// field becomes one hex byte, so "0730" becomes "071e". An odd length makes substring
		// throw.
		for(int i=0;i<time.length();i+=2){
		String tem = Integer.toHexString(Integer.parseInt(time.substring(i, i+2)));
		if(tem.length()==1) tem="0"+tem;
		re_time+=tem;
		}
		// Because the leading bit is always 1, the value is at least 0x80, so the hex string
		// always has two digits.
		int i_repeat = Integer.parseInt(re_repeat, 2);
		String remind = "";
		re_repeat = Integer.toHexString(i_repeat);
		String re_text = toGBKHex(text);
		// Data length in bytes: 5 for the 01 sub-command, number, type, count and repeat bytes,
		// plus two bytes per time and the text bytes. It is sent as the low byte followed by "00",
		// which assumes a total below 256.
		String len = Integer.toHexString((5+num*2+re_text.length()/2));
		String re_datalen;
		if(len.length()==1) re_datalen = 0+len+"00";
		else re_datalen = len+"00";
	    // The checksum sums 0x68, control 9, the length's low byte, sub-command 1, number, type,
	    // count, repeat, and every time and text byte. With style 1, no 3, one time "0730" and
	    // Monday plus Wednesday, the length is 7 and the sum is 0x12d, giving
	    // "6809070001030101071e8a2d16".
	    int sum = Integer.parseInt("68",16)+9+Integer.parseInt(len,16)+1+Integer.parseInt(re_no,16)+Integer.parseInt(re_style,16)+Integer.parseInt(re_num,16)+Integer.parseInt(re_repeat,16);
		for(int i=0;i<re_time.length();i+=2){
			sum+=Integer.parseInt(re_time.substring(i,i+2),16);
		}
		for (int i =0;i<re_text.length();i+=2) {
			sum+=Integer.parseInt(re_text.substring(i,i+2),16);
		}
	    String sumStr = Integer.toHexString(sum);
	    String xym = sumStr.substring(sumStr.length()-2, sumStr.length());
	    remind = "6809"+re_datalen+"01"+re_no+re_style+re_num+re_time+re_repeat+re_text+xym+"16";
		BlutoothClass.writeStringToGatt(remind);
   }
	/**
	 * 删除提醒
	 * @param no 提醒编号
	 */
	public static void delRemind(int no){
		// Sends control 09 with two data bytes: sub-command 02 and the reminder number. The 13 in
		// the checksum is 9 + length 2 + sub-command 2. For example, no 3 gives 0x68+13+3 = 0x78
		// and the frame "6809020002037816".
		String re_no = Integer.toString(no);
		re_no = 0+re_no;
		int sum = Integer.parseInt("68",16)+13+Integer.parseInt(re_no,16);
	    String sumStr = Integer.toHexString(sum);
	    String xym = sumStr.substring(sumStr.length()-2, sumStr.length());
	    String delRemind = "6809020002"+re_no+xym+"16";
		BlutoothClass.writeStringToGatt(delRemind);
	}
	/**
	 * 获取提醒
	 * @param no 提醒编号
	 */
	public static void getRemind(int no){
		// Same layout as delRemind but with sub-command 00, so the checksum constant is 11 = 9 +
		// length 2 + 0.
		String re_no = Integer.toString(no);
		re_no = 0+re_no;
		int sum = Integer.parseInt("68",16)+11+Integer.parseInt(re_no,16);
	    String sumStr = Integer.toHexString(sum);
	    String xym = sumStr.substring(sumStr.length()-2, sumStr.length());
	    String delRemind = "6809020000"+re_no+xym+"16";//获取
		BlutoothClass.writeStringToGatt(delRemind);
	}
	/**
	 * 校准时间
	 */
	public static void proofingTime(){
		// Sends control 20 with the current time as four little-endian bytes of local wall-clock
		// seconds. That value is Unix seconds plus the zone's raw offset, which leaves out any
		// daylight-saving shift.
		Calendar cal = Calendar.getInstance();
    	TimeZone timeZone = cal.getTimeZone();//获取时区  
    	int raw = timeZone.getRawOffset()/1000;
        int Ntime = (int) (System.currentTimeMillis()/1000);//Long时间为毫秒数 /1000化为秒数
        int timeNum = Ntime+raw;
        // The four substrings assume toHexString returns exactly eight digits, that is, a value of
        // at least 0x10000000. The bytes are then written lowest first.
        String BLEdata = Integer.toHexString(timeNum);
		String value0 = BLEdata.substring(0, 2);
		String value1 = BLEdata.substring(2, 4);
		String value2 = BLEdata.substring(4, 6);
		String value3 = BLEdata.substring(6, 8);
		// The checksum covers 0x68, control 0x20, length 4 and the four time bytes. Appending the
		// int 16 at the end concatenates the text "16", which is the frame tail.
		int sum = Integer.parseInt("68",16)+Integer.parseInt("20",16)+4+Integer.parseInt(value3,16)+Integer.parseInt(value2,16)+Integer.parseInt(value1,16)+Integer.parseInt(value0,16);
		String sumStr = Integer.toHexString(sum);
		String xym = sumStr.substring(sumStr.length()-2, sumStr.length());
		BLEdata = "68200400"+value3+value2+value1+value0 + xym + 16;
		BlutoothClass.writeStringToGatt(BLEdata);
	}

	/**
	 * 收到数据处理步骤
	 * @param sh_data 收到的数据
	 */
	public static void sh_get(String sh_data){
		// Called once per received fragment, given as a hex string. A fragment starting with "68"
		// while nothing is buffered begins a new frame and supplies the expected length. Any other
		// fragment is appended to the buffer.
		String data = sh_data.trim();
		if (data==null) {
			
		}else {
			int len = data.length();
			// Head and KZM come from this fragment, not from the reassembled frame. KZM is used
			// only for the C9 check at the end.
			String Head = data.substring(0,2);//头
			String KZM = "";
			if (len >= 4) {
				KZM = data.substring(2, 4);//控制码
			}
			if (Head.equals("68")&&temStr.equals("")) {
				// The length field is two bytes, low byte first, and counts data bytes only, so
				// doubling it gives hex characters. For example, "0100" becomes 0x0001, so
				// dataLength is 2.
				String datalenHex= data.substring(4, 8);
				String datalenHex_H = datalenHex.substring(0,2);
	            String datalenHex_L = datalenHex.substring(2,4);
				datalenHex=datalenHex_L+datalenHex_H;
	            dataLength = Integer.parseInt(datalenHex, 16)*2;
			} 
			temStr+=data;
			int lenTem = temStr.length();
			String endTem = temStr.substring(lenTem-2, lenTem);
			Log.e("cy","temStr=="+temStr);
			Log.e("cy","lenTem=="+lenTem);
			Log.e("cy","dataLength=="+dataLength);
			// A frame is complete when the buffer ends in "16" and its length equals the data plus
			// 12 framing characters (head, control, two length bytes, checksum, tail).
			// "68060100017016" has 2 + 12 = 14. A "16" byte inside the data cannot end a frame
			// early, because the length must also match.
			if (endTem.equals("16")&&lenTem==dataLength+12) {
				completeData = temStr;
				temStr = "";
				dataLength = 0;
				// A reminder frame (89) needs more than the 14 characters of a one-data-byte
				// frame. A6 frames take the header path, and every other complete frame goes to
				// the data path below.
				if (completeData.substring(2, 4).equals("89")&&completeData.length()>14) {
					remindsign = "ok";
					holesign = "no";
				}
				else if (completeData.substring(2, 4).equals("A6")) {
					remindsign = "no";
					holesign = "ok";
				}else {
					remindsign = "no";
					holesign = "no";
				}
				comsign = "ok";
				Log.e("cy","completeData"+"========"+completeData);
			}else {
				// Until the frame completes, all three flags are "no", so none of the decoding
				// paths below run for a partial fragment except the C9 check.
				remindsign = "no";
				holesign = "no";
				comsign = "no";
			}
			/***************************
					获取数据部分
			 ***************************/
			if (comsign.equals("ok")&&completeData.length()>20&&completeData.substring(2, 4).equals("89") == false&&completeData.substring(2, 4).equals("A6")==false) {
				// The data path also needs more than 20 characters, that is, at least five data
				// bytes.
				String kzm = completeData.substring(2, 4);
				/***************************
						获取整天数据
				 ***************************/
				if (kzm.equals("A1")) {
					sign = "A1";
					// Whole-day totals: characters 8 to 14 hold the day, month and two-digit year.
					// Steps, distance, calories and exercise time follow as four-byte
					// little-endian counters, each reversed into big-endian hex before parsing.
					String wholeDateHex = completeData.substring(8, 14);//年月日
		            String wholeStepsHex = completeData.substring(14, 22);//整天步数
		            String wholeMileageHex = completeData.substring(22, 30);//整天里程
		            String wholeRelingHex = completeData.substring(30, 38);//整天热量
		            String wholeTimeHex = completeData.substring(38, 46);//整天运动时间
		            
		            //需要反转的数据
		            //date year month day 
		    		String wholeDateHex0=wholeDateHex.substring(0,2);
		    		String wholeDateHex1=wholeDateHex.substring(2,4);
		    		String wholeDateHex2=wholeDateHex.substring(4,6);
		            
		    		//steps 4 
		    		String wholeStepsHex0=wholeStepsHex.substring(0,2);
		    		String wholeStepsHex1=wholeStepsHex.substring(2,4);
		    		String wholeStepsHex2=wholeStepsHex.substring(4,6);
		    		String wholeStepsHex3=wholeStepsHex.substring(6,8);
		    		// For example, "10270000" reversed is "00002710", which is 10000 steps.
		    		wholeStepsHex=wholeStepsHex3+wholeStepsHex2+wholeStepsHex1+wholeStepsHex0;
		            
		    		//Mileage 4
		    		String wholeMileageHex0=wholeMileageHex.substring(0,2);
		    		String wholeMileageHex1=wholeMileageHex.substring(2,4);
		    		String wholeMileageHex2=wholeMileageHex.substring(4,6);
		    		String wholeMileageHex3=wholeMileageHex.substring(6,8);
		            wholeMileageHex=wholeMileageHex3+wholeMileageHex2+wholeMileageHex1+wholeMileageHex0;
		            
		    		//reliang 4
		    		String wholeRelingHex0=wholeRelingHex.substring(0,2);
		    		String wholeRelingHex1=wholeRelingHex.substring(2,4);
		    		String wholeRelingHex2=wholeRelingHex.substring(4,6);
		    		String wholeRelingHex3=wholeRelingHex.substring(6,8);
		            wholeRelingHex=wholeRelingHex3+wholeRelingHex2+wholeRelingHex1+wholeRelingHex0;
		            
		    		//time 4 
		            String wholeTimeHex0=wholeTimeHex.substring(0,2);
		    		String wholeTimeHex1=wholeTimeHex.substring(2,4);
		    		String wholeTimeHex2=wholeTimeHex.substring(4,6);
		    		String wholeTimeHex3=wholeTimeHex.substring(6,8);
		            wholeTimeHex=wholeTimeHex3+wholeTimeHex2+wholeTimeHex1+wholeTimeHex0;
		            //data2int
		            wholeSteps = Integer.parseInt(wholeStepsHex, 16);
		            wholeMileage = Integer.parseInt(wholeMileageHex, 16);
		            wholeReliang = Integer.parseInt(wholeRelingHex, 16);
		            wholeTime = Integer.parseInt(wholeTimeHex, 16);
		            year = Integer.parseInt(wholeDateHex2, 16);
		            month = Integer.parseInt(wholeDateHex1, 16);
		            day = Integer.parseInt(wholeDateHex0, 16);
		            
		            // Acknowledges with control 21 and the three date bytes echoed unchanged. The
		            // checksum is 0x68+0x21+3 plus the day, month and year.
		            int sum = Integer.parseInt("68",16)+Integer.parseInt("21",16)+3+Integer.parseInt(wholeDateHex0,16)+Integer.parseInt(wholeDateHex1,16)+Integer.parseInt(wholeDateHex2,16);
					String sumStr = Integer.toHexString(sum);
					String xym = sumStr.substring(sumStr.length()-2, sumStr.length());
					String wholeAnswer = "68210300"+wholeDateHex+xym+16;
		            BlutoothClass.writeStringToGatt(wholeAnswer);
				}
				/***************************
						实时活动指数
				 ***************************/
				if (kzm.equals("A2")) {
					// A2 frames carry start and end seconds (characters 8 to 24, little-endian)
					// and a subtype at characters 24 to 26 that selects one of the three blocks
					// below.
					sign = "A2";
					int jbxlSum = 0;
					/**************************************************
							记步   0x01	整天，累计记步数据Command
					**************************************************/
					if (completeData.substring(24, 26).equals("01")) {
						// Subtype 01: cumulative calories and steps follow the subtype as
						// four-byte little-endian values.
						String beginJibuSecondsHex_noTurn = completeData.substring(8, 16);//开始时间的秒数
						String finishJibuSecondsHex_noTurn = completeData.substring(16, 24);//结束时间的秒数
						String lxreliangHex = completeData.substring(26, 34);//累计热量
						String lxjibuHex = completeData.substring(34, 42);//累计步数
						
						String beginJibuSecondsHex0 = beginJibuSecondsHex_noTurn.substring(0, 2);
						String beginJibuSecondsHex1 = beginJibuSecondsHex_noTurn.substring(2, 4);
						String beginJibuSecondsHex2 = beginJibuSecondsHex_noTurn.substring(4, 6);
						String beginJibuSecondsHex3 = beginJibuSecondsHex_noTurn.substring(6, 8);
						String beginJibuSecondsHex = beginJibuSecondsHex3+beginJibuSecondsHex2+beginJibuSecondsHex1+beginJibuSecondsHex0;
						
						String finishJibuSecondsHex0 = finishJibuSecondsHex_noTurn.substring(0, 2);
						String finishJibuSecondsHex1 = finishJibuSecondsHex_noTurn.substring(2, 4);
						String finishJibuSecondsHex2 = finishJibuSecondsHex_noTurn.substring(4, 6);
						String finishJibuSecondsHex3 = finishJibuSecondsHex_noTurn.substring(6, 8);
						String finishJibuSecondsHex = finishJibuSecondsHex3+finishJibuSecondsHex2+finishJibuSecondsHex1+finishJibuSecondsHex0;
						
						String reliangHex0 = lxreliangHex.substring(0, 2);
						String reliangHex1 = lxreliangHex.substring(2, 4);
						String reliangHex2 = lxreliangHex.substring(4, 6);
						String reliangHex3 = lxreliangHex.substring(6, 8);
				        lxreliangHex = reliangHex3+reliangHex2+reliangHex1+reliangHex0;
						
						String jibuHex0 = lxjibuHex.substring(0, 2);
						String jibuHex1 = lxjibuHex.substring(2, 4);
						String jibuHex2 = lxjibuHex.substring(4, 6);
						String jibuHex3 = lxjibuHex.substring(6, 8);
				        lxjibuHex = jibuHex3+jibuHex2+jibuHex1+jibuHex0;
				        
				        lxjibu = Integer.parseInt(lxjibuHex, 16);
				        lxreliang = Integer.parseInt(lxreliangHex,16);
				        int beginJibuSeconds = Integer.parseInt(beginJibuSecondsHex, 16);//开始时间
						int finishJibuSeconds = Integer.parseInt(finishJibuSecondsHex, 16);//结束时间
				        // getDate writes its result into the static dateTime, so it must be read
				        // right after each call.
				        getDate(beginJibuSeconds);
				        beginJibuTime = dateTime;
						getDate(finishJibuSeconds);
						finishJibuTime = dateTime;
				        
						// The acknowledgement echoes the raw start and end bytes and the subtype.
						// Its length 9 is 4 + 4 + 1, and the trailing +1 in the sum is the subtype
						// byte.
						int sum = Integer.parseInt("68",16)+Integer.parseInt("22",16)+9+Integer.parseInt(beginJibuSecondsHex0,16)+Integer.parseInt(beginJibuSecondsHex1,16)+Integer.parseInt(beginJibuSecondsHex2,16)+Integer.parseInt(beginJibuSecondsHex3,16)+Integer.parseInt(finishJibuSecondsHex0,16)+Integer.parseInt(finishJibuSecondsHex1,16)+Integer.parseInt(finishJibuSecondsHex2,16)+Integer.parseInt(finishJibuSecondsHex3,16)+1;
						String sumStr = Integer.toHexString(sum);
						String xym = sumStr.substring(sumStr.length()-2, sumStr.length());
						String wholeAnswer = "68220900"+beginJibuSecondsHex_noTurn+finishJibuSecondsHex_noTurn+"01"+xym+"16";
			            BlutoothClass.writeStringToGatt(wholeAnswer);//回复收到

					}
					/**************************************************
							心率   0x02	整天，每1分钟心率数据Command
					**************************************************/
					if (completeData.substring(24, 26).equals("02")) {
						//datalenHex
						String datalenHex= completeData.substring(4, 8);
						String datalenHex_H = datalenHex.substring(0,2);
			            String datalenHex_L = datalenHex.substring(2,4);
						datalenHex=datalenHex_L+datalenHex_H;
						// Heart-rate values start after 11 data bytes (start, end, subtype, packet
						// total, packet index), so 22 hex characters are subtracted. A length
						// field of "0e00" gives 28 characters and therefore three one-byte values.
						int datalen = Integer.parseInt(datalenHex, 16)*2;
						int xinlvLen = datalen-22;
						int xlNum = xinlvLen/2;
						String xinlvHex = completeData.substring(30,30+xinlvLen);
						String[] xinlvArrayHex = new String[xlNum];
						int[] xinlvArray = new int[xlNum];
						for (int i = 0; i < xinlvArrayHex.length; i++) {
							xinlvArrayHex[i]=xinlvHex.substring(2*i,2*i+2);
							xinlvArray[i] = Integer.parseInt(xinlvArrayHex[i], 16);
							// "ff" marks no reading and counts as 0, but it still counts toward
							// xlNum and so lowers the average. For example, "48", "ff", "50" give
							// 72 + 0 + 80 = 152 over three values.
							if (xinlvArrayHex[i].equals("ff")) {
								xinlvArray[i]=0;
							}
							jbxlSum+=xinlvArray[i];
						}
						//包总数
						String zbs = completeData.substring(26, 28);
						//包序号
						String bxh = completeData.substring(28, 30);
						// Index 1 resets packageNo so the first packet of a series is never
						// mistaken for a repeat. A packet whose index equals the previous one is
						// left out of the average but is still acknowledged.
						if (Integer.parseInt(bxh, 16)==1) packageNo = 0;
						if (Integer.parseInt(bxh, 16)!=packageNo) {
							jbxinlvSum+=jbxlSum;
							xinlvNum+=xlNum;
							jbxinlvAVG = jbxinlvSum/xinlvNum;
						}
						packageNo = Integer.parseInt(bxh, 16);
						//需要反转的数据
						String beginJibuTimeHex_noTurn = completeData.substring(8, 16);//开始时间
						String finishJibuTimeHex_noTurn = completeData.substring(16, 24);//结束时间
						
						String beginJibuTimeHex0 = beginJibuTimeHex_noTurn.substring(0,2);
			    		String beginJibuTimeHex1 = beginJibuTimeHex_noTurn.substring(2,4);
			    		String beginJibuTimeHex2 = beginJibuTimeHex_noTurn.substring(4,6);
			    		String beginJibuTimeHex3 = beginJibuTimeHex_noTurn.substring(6,8);
			    		String finishJibuTimeHex0 = finishJibuTimeHex_noTurn.substring(0,2);
			    		String finishJibuTimeHex1 = finishJibuTimeHex_noTurn.substring(2,4);
			    		String finishJibuTimeHex2 = finishJibuTimeHex_noTurn.substring(4,6);
			    		String finishJibuTimeHex3 = finishJibuTimeHex_noTurn.substring(6,8);
			    		
			    		// The checksum uses length 0x0b (the 11 data bytes), subtype 2, and the
			    		// packet-total and packet-index bytes. The acknowledgement echoes all of
			    		// them unchanged.
			    		int sum = Integer.parseInt("68",16)+Integer.parseInt("22",16)+Integer.parseInt("b",16)+Integer.parseInt(beginJibuTimeHex0,16)+Integer.parseInt(beginJibuTimeHex1,16)+Integer.parseInt(beginJibuTimeHex2,16)+Integer.parseInt(beginJibuTimeHex3,16)+Integer.parseInt(finishJibuTimeHex0,16)+Integer.parseInt(finishJibuTimeHex1,16)+Integer.parseInt(finishJibuTimeHex2,16)+Integer.parseInt(finishJibuTimeHex3,16)+2+Integer.parseInt(zbs,16)+Integer.parseInt(bxh,16);
								String sumStr = Integer.toHexString(sum);
								String xym = sumStr.substring(sumStr.length()-2, sumStr.length());
								String xinlvAnswer = "68220b00"+beginJibuTimeHex_noTurn+finishJibuTimeHex_noTurn+"02"+zbs+bxh+xym+16;
								BlutoothClass.writeStringToGatt(xinlvAnswer);//回复收到
					}
					/**************************************************
							活动强度   0x03	整天，每1分钟活动强度数据Command
					**************************************************/
					if (completeData.substring(24,26).equals("03")) {
						//包总数
						String zbs = completeData.substring(26, 28);
						//包序号
						String bxh = completeData.substring(28, 30);
						
						//需要反转的数据
						String beginJibuSecondsHex_noTurn = completeData.substring(8, 16);//开始时间的秒数
						String finishJibuSecondsHex_noTurn = completeData.substring(16, 24);//结束时间的秒数
						
						String beginJibuSecondsHex0 = beginJibuSecondsHex_noTurn.substring(0, 2);
						String beginJibuSecondsHex1 = beginJibuSecondsHex_noTurn.substring(2, 4);
						String beginJibuSecondsHex2 = beginJibuSecondsHex_noTurn.substring(4, 6);
						String beginJibuSecondsHex3 = beginJibuSecondsHex_noTurn.substring(6, 8);
						
						String finishJibuTimeHex0 = finishJibuSecondsHex_noTurn.substring(0, 2);
						String finishJibuTimeHex1 = finishJibuSecondsHex_noTurn.substring(2, 4);
						String finishJibuTimeHex2 = finishJibuSecondsHex_noTurn.substring(4, 6);
						String finishJibuTimeHex3 = finishJibuSecondsHex_noTurn.substring(6, 8);
						
						// Subtype 03 is only acknowledged, using the same 11-byte layout as
						// subtype 02 with subtype byte 3. Its per-entry data is not decoded.
						int sum = Integer.parseInt("68",16)+Integer.parseInt("22",16)+Integer.parseInt("b",16)+Integer.parseInt(beginJibuSecondsHex0,16)+Integer.parseInt(beginJibuSecondsHex1,16)+Integer.parseInt(beginJibuSecondsHex2,16)+Integer.parseInt(beginJibuSecondsHex3,16)+Integer.parseInt(finishJibuTimeHex0,16)+Integer.parseInt(finishJibuTimeHex1,16)+Integer.parseInt(finishJibuTimeHex2,16)+Integer.parseInt(finishJibuTimeHex3,16)+3+Integer.parseInt(zbs,16)+Integer.parseInt(bxh,16);
						String sumStr = Integer.toHexString(sum);
						String xym = sumStr.substring(sumStr.length()-2, sumStr.length());
						String intensityAnswer = "68220b00"+beginJibuSecondsHex_noTurn+finishJibuSecondsHex_noTurn+"03"+zbs+bxh+xym+16;
						BlutoothClass.writeStringToGatt(intensityAnswer);//回复收到
					}
					
				}
				/***************************
	             	实时记步累计数据
				 ***************************/
				if (kzm.equals("86")) {
					// Real-time values, which are not acknowledged: heart rate is the single byte
					// at characters 8 to 10, followed by steps, distance and calories as four-byte
					// little-endian values.
					sign = "86";
					String[] jibuArray = new String[4];
					String[] lichengArray = new String[4];
					String[] reliangArray = new String[4];
					String ssjibuHex = completeData.substring(10, 18);
					String ssxinlvHex =completeData.substring(8, 10);
					String sslichengHex = completeData.substring(18, 26);
					String ssreliangHex = completeData.substring(26, 34);
					jibuArray[0]=ssjibuHex.substring(0, 2);
					jibuArray[1]=ssjibuHex.substring(2, 4);
					jibuArray[2]=ssjibuHex.substring(4, 6);
					jibuArray[3]=ssjibuHex.substring(6, 8);
					lichengArray[0] = sslichengHex.substring(0, 2);
					lichengArray[1] = sslichengHex.substring(2, 4);
					lichengArray[2] = sslichengHex.substring(4, 6);
					lichengArray[3] = sslichengHex.substring(6, 8);
					reliangArray[0] = ssreliangHex.substring(0, 2);
					reliangArray[1] = ssreliangHex.substring(2, 4);
					reliangArray[2] = ssreliangHex.substring(4, 6);
					reliangArray[3] = ssreliangHex.substring(6, 8);
					ssjibuHex = jibuArray[3]+jibuArray[2]+jibuArray[1]+jibuArray[0];
					sslichengHex = lichengArray[3]+lichengArray[2]+lichengArray[1]+lichengArray[0];
					ssreliangHex = reliangArray[3]+reliangArray[2]+reliangArray[1]+reliangArray[0];
					ssjibu = Integer.parseInt(ssjibuHex,16);
					ssxinlv = Integer.parseInt(ssxinlvHex,16);
					sslicheng = Integer.parseInt(sslichengHex,16);
					ssreliang = Integer.parseInt(ssreliangHex, 16);
				}
				if (kzm.equals("A3")) {
					/**************************************************
							睡眠   0x01: 睡眠质量包    0x02：睡眠中心率平均数包
					**************************************************/
					sign = "A3";
					// Sleep packets use the same layout as A2 subtype 02: start and end seconds,
					// subtype, packet total and packet index, then one byte per entry from
					// character 30.
					int smxinlvSum = 0;
					//包总数
					String zbs = completeData.substring(26, 28);
					//包序号
					String bxh = completeData.substring(28, 30);
					// packageNo is shared with the heart-rate path. Resetting it at index 1 keeps
					// the first packet of a night from being skipped as a repeat of an earlier
					// series.
					if(Integer.parseInt(bxh, 16)==1) packageNo=0;
					String datalenHex= completeData.substring(4, 8);//数据长度
					String beginSleepSecondsHex_NoTurn = completeData.substring(8, 16);
					String finishSleepSecondsHex_NoTurn = completeData.substring(16, 24);
					
					String datalenHex_H = datalenHex.substring(0,2);
		            String datalenHex_L = datalenHex.substring(2,4);
					datalenHex=datalenHex_L+datalenHex_H;
					
					String beginSleepSecondsHex0 = beginSleepSecondsHex_NoTurn.substring(0, 2);
					String beginSleepSecondsHex1 = beginSleepSecondsHex_NoTurn.substring(2, 4);
					String beginSleepSecondsHex2 = beginSleepSecondsHex_NoTurn.substring(4, 6);
					String beginSleepSecondsHex3 = beginSleepSecondsHex_NoTurn.substring(6, 8);
					String beginSleepSecondsHex = beginSleepSecondsHex3+beginSleepSecondsHex2+beginSleepSecondsHex1+beginSleepSecondsHex0;
					//finishSleepSeconds number
					String finishSleepSecondsHex0 = finishSleepSecondsHex_NoTurn.substring(0, 2);
					String finishSleepSecondsHex1 = finishSleepSecondsHex_NoTurn.substring(2, 4);
					String finishSleepSecondsHex2 = finishSleepSecondsHex_NoTurn.substring(4, 6);
					String finishSleepSecondsHex3 = finishSleepSecondsHex_NoTurn.substring(6, 8);
			        String finishSleepSecondsHex = finishSleepSecondsHex3+finishSleepSecondsHex2+finishSleepSecondsHex1+finishSleepSecondsHex0;
			        
			        // As for heart rate, subtracting 22 characters leaves only the entries, one
			        // byte each.
			        int datalen = Integer.parseInt(datalenHex, 16)*2;
					int statusLen = datalen-22;
					int statusNum = statusLen/2;
					
					String statusHex = completeData.substring(30,30+statusLen);//睡眠质量数据部分
					String[] statusArrayHex = new String[statusNum];
					int[] statusArray = new int[statusNum];
					/**************************************************
							睡眠质量包
					**************************************************/
					if (completeData.substring(24, 26).equals("01")) {//睡眠状态数据
						String deepData="";
						String shallowData="";
						String wakeData="";
						for (int i = 0; i < statusArrayHex.length; i++) {//将质量从字符转成数字的形式方便使用
							statusArrayHex[i]=statusHex.substring(2*i, 2*i+2);
							statusArray[i] = Integer.parseInt(statusArrayHex[i], 16);
							// Entries map to states: 0 awake, 1 shallow, 2 deep. "ff" becomes 333,
							// and any value of 16 or more stays as it is, so neither is counted.
							// Values 3 to 15 are folded into 0 and counted as awake.
							if (statusArrayHex[i].equals("ff")) {
								statusArray[i]=333;
							}
							if(statusArray[i]<16&&statusArray[i]!=1&&statusArray[i]!=2) statusArray[i]=0;
							if (statusArray[i]==0) wakeData+="0";
							if (statusArray[i]==1) shallowData+="1";
							if (statusArray[i]==2) deepData+="2";
						}
						// Sleep minutes accumulate across the packets of a night, from its first
						// packet on. A repeated packet index is skipped.
						if (Integer.parseInt(bxh, 16)==1) deepSleepTime = shallowSleepTime = wakeTime = 0;
						if (Integer.parseInt(bxh, 16)!=packageNo) {
							deepSleepTime +=deepData.length();
							shallowSleepTime +=shallowData.length();
							wakeTime +=wakeData.length();
							// On the last packet, where the index byte equals the total byte, one
							// awake entry is removed from the total if there is any.
							if (wakeTime>0&&bxh.equals(zbs)) {
								wakeTime--;
							}
						}
						packageNo = Integer.parseInt(bxh, 16);
						int beginSleepSeconds = Integer.parseInt(beginSleepSecondsHex, 16);//开始
						int finishSleepSeconds = Integer.parseInt(finishSleepSecondsHex, 16);//结束
						// sleepTime is taken from the frame's start and end seconds, not from the
						// counted entries.
						sleepTime = finishSleepSeconds-beginSleepSeconds;
				        getDate(beginSleepSeconds);
						beginSleepTime = dateTime;
						dateTime = "";
				        getDate(finishSleepSeconds);
						finishSleepTime = dateTime;
						// Acknowledged with control 23, length 0x0b and subtype 1, echoing the raw
						// times, the packet total and the packet index.
						int sum = Integer.parseInt("68",16)+Integer.parseInt("23",16)+Integer.parseInt("b",16)+Integer.parseInt(beginSleepSecondsHex0,16)+Integer.parseInt(beginSleepSecondsHex1,16)+Integer.parseInt(beginSleepSecondsHex2,16)+Integer.parseInt(beginSleepSecondsHex3,16)+Integer.parseInt(finishSleepSecondsHex0,16)+Integer.parseInt(finishSleepSecondsHex1,16)+Integer.parseInt(finishSleepSecondsHex2,16)+Integer.parseInt(finishSleepSecondsHex3,16)+1+Integer.parseInt(zbs,16)+Integer.parseInt(bxh,16);
						String sumStr = Integer.toHexString(sum);
						String xym = sumStr.substring(sumStr.length()-2, sumStr.length());
						String statusAnswer = "68230b00"+beginSleepSecondsHex_NoTurn+finishSleepSecondsHex_NoTurn+"01"+zbs+bxh+xym+16;
						BlutoothClass.writeStringToGatt(statusAnswer);//回复收到
					}
					/**************************************************
							睡眠心率
					**************************************************/
					if (completeData.substring(24, 26).equals("02")) {//心率数据
						// Subtype 02 holds one sleep heart-rate byte per entry, and "ff" counts as
						// 0 but stays in the divisor. The average covers this packet alone, and an
						// empty entry list makes the division throw ArithmeticException.
						for (int i = 0; i < statusArrayHex.length; i++) {//将质量从字符转成数字的形式方便使用
							statusArrayHex[i]=statusHex.substring(2*i, 2*i+2);
							statusArray[i] = Integer.parseInt(statusArrayHex[i], 16);
							if (statusArrayHex[i].equals("ff")) {
								statusArray[i]=0;
							}
							smxinlvSum+=statusArray[i];
							if(statusArray[i]<16&&statusArray[i]!=1&&statusArray[i]!=2) statusArray[i]=0;
						}
						smxinlvAVG = smxinlvSum/statusArray.length;
						int beginSleepSeconds = Integer.parseInt(beginSleepSecondsHex, 16);//开始
						int finishSleepSeconds = Integer.parseInt(finishSleepSecondsHex, 16);//结束
						sleepTime = finishSleepSeconds-beginSleepSeconds;
			            getDate(beginSleepSeconds);
						beginSleepTime = dateTime;
						dateTime = "";
			            getDate(finishSleepSeconds);
						finishSleepTime = dateTime;
						// Same acknowledgement as subtype 01, but with subtype byte 2.
						int sum = Integer.parseInt("68",16)+Integer.parseInt("23",16)+Integer.parseInt("b",16)+Integer.parseInt(beginSleepSecondsHex0,16)+Integer.parseInt(beginSleepSecondsHex1,16)+Integer.parseInt(beginSleepSecondsHex2,16)+Integer.parseInt(beginSleepSecondsHex3,16)+Integer.parseInt(finishSleepSecondsHex0,16)+Integer.parseInt(finishSleepSecondsHex1,16)+Integer.parseInt(finishSleepSecondsHex2,16)+Integer.parseInt(finishSleepSecondsHex3,16)+2+Integer.parseInt(zbs,16)+Integer.parseInt(bxh,16);
						String sumStr = Integer.toHexString(sum);
						String xym = sumStr.substring(sumStr.length()-2, sumStr.length());
						String xinlvAnswer = "68230b00"+beginSleepSecondsHex_NoTurn+finishSleepSecondsHex_NoTurn+"02"+zbs+bxh+xym+16;
						BlutoothClass.writeStringToGatt(xinlvAnswer);//回复收到
					}
				}
			}
			/**************************************************
					获取提醒
			**************************************************/
			if (remindsign.equals("ok")) {
				// Reminder frames hold a byte at characters 8 to 10 that is skipped, then the
				// number, type and count. These are followed by count two-byte times, the repeat
				// byte, and any GB2312 text up to the checksum.
				String kzm = completeData.substring(2, 4);
				if (kzm.equals("89")) {
					sign = "89";
					if (completeData.length() > 14) {
						String noHex = completeData.substring(10, 12);
						String styleHex = completeData.substring(12, 14);
						String count = completeData.substring(14, 16);
						int timeNum = Integer.parseInt(count, 16);
						String timeHex = completeData.substring(16, (16+timeNum*4));
						String repeatHex = completeData.substring((16+timeNum*4), (18+timeNum*4));
						String textHex = completeData.substring((18+timeNum*4), (completeData.length()-4));
						no = Integer.parseInt(noHex,16);
						style = Integer.parseInt(styleHex,16);
						// Types 1 to 5 map to fixed labels, and type 6 decodes the text bytes,
						// where an empty text part gives null. Any other type leaves ttype as it
						// was after the previous reminder.
						switch (style) {
							case 1:
								ttype="运动";
								break;
							case 2:
								ttype="吃饭";
								break;
							case 3:
								ttype="喝水";
								break;
							case 4:
								ttype="吃药";
								break;
							case 5:
								ttype="睡觉";
								break;
							case 6:
								ttype= hexToGBKString(textHex);
				
							default:
								break;
						}//类型只能看指令值自己判断
						time = "";
						int j = 0;
						// Each byte becomes a two-digit decimal field. Odd fields end with ":" and
						// even fields close an hour:minute pair, joined by "、" except after the
						// last byte. For example, "071e0c00" becomes "07:30、12:00".
						for(int i=0;i<timeHex.length();i+=2){
						String value = Integer.toString(Integer.parseInt(timeHex.substring(i, i+2),16));
						if(value.length()==1) value="0"+value;
						j++;
						if(j%2==1) time+=value+":";
						if (j%2==0) {
							if(i==timeHex.length()-2) time+=value;
							else time+=value+"、";
						}
					}//提醒时间！ 
						// The repeat byte is padded to eight binary digits. The last digit is
						// Sunday and the six before it run Monday to Saturday, while the first
						// digit is ignored, mirroring setRemind. For example, 0x8a ("10001010")
						// yields "星期一、星期三".
						String repeatt = Integer.toBinaryString(Integer.parseInt(repeatHex,16));//转二进制
						try {
							String repeat1="";
							switch (repeatt.length()) {
							case 1:repeatt="0000000"+repeatt;
								break;
							case 2:repeatt="000000"+repeatt;
								break;
							case 3:repeatt="00000"+repeatt;
								break;
							case 4:repeatt="0000"+repeatt;
								break;
							case 5:repeatt="000"+repeatt;
								break;
							case 6:repeatt="00"+repeatt;
								break;
							case 7:repeatt="0"+repeatt;
								break;
							default:
								break;
							}
							if(repeatt.length()==8){
								if (repeatt.substring(7,8).equals("1")) repeat1+="星期天、";
								if (repeatt.substring(6,7).equals("1")) repeat1+="星期一、";
								if (repeatt.substring(5,6).equals("1")) repeat1+="星期二、";
								if (repeatt.substring(4,5).equals("1")) repeat1+="星期三、";
								if (repeatt.substring(3,4).equals("1")) repeat1+="星期四、";
								if (repeatt.substring(2,3).equals("1")) repeat1+="星期五、";
								if (repeatt.substring(1,2).equals("1")) repeat1+="星期六、";
							}
							// If no day bit is set, repeat1 is empty and so is repeat.
							repeat = repeat1.length() > 0 ? repeat1.substring(0,repeat1.length()-1) : "";
						} catch (Exception e) {
							e.printStackTrace();
						}
							// Set after every decoded reminder frame, even when the repeat parsing
							// threw.
							BlutoothClass.judg="ok";
					}
				}
			}
			// Header frames (A6) carry three date bytes at characters 8 to 14 and a subtype at 14
			// to 16. Subtypes 00 and 01 are only acknowledged, with the date and subtype echoed.
			if (holesign.equals("ok")&&completeData.length()>16) {
				String kzm = completeData.substring(2, 4);
				/***************************
					获取包头数据
			 ***************************/
				if (kzm.equals("A6")) {
					sign = "A6";
					String date = completeData.substring(8, 14);
					String date0 = date.substring(0, 2);
					String date1 = date.substring(2, 4);
					String date2 = date.substring(4, 6);
					
					if (completeData.substring(14, 16).equals("00")) {//回复收到
						// Checksum of the four-byte reply: 0x68, control 0x26, length 4, the date
						// bytes and the subtype (0 here, 1 in the next block).
						int sum = Integer.parseInt("68",16)+Integer.parseInt("26", 16)+4+Integer.parseInt(date0, 16)+Integer.parseInt(date1, 16)+Integer.parseInt(date2, 16);
						String sumStr = Integer.toHexString(sum);
						String xym = sumStr.substring(sumStr.length()-2, sumStr.length());
						String holeAnswer = "68260400"+date+"00"+xym+"16";
						BlutoothClass.writeStringToGatt(holeAnswer);
					}
					if (completeData.substring(14, 16).equals("01")) {//接收到步数头
						int sum = Integer.parseInt("68",16)+Integer.parseInt("26", 16)+4+Integer.parseInt(date0, 16)+Integer.parseInt(date1, 16)+Integer.parseInt(date2, 16)+1;
						String sumStr = Integer.toHexString(sum);
						String xym = sumStr.substring(sumStr.length()-2, sumStr.length());
						String stepAnswer = "68260400"+date+"01"+xym+"16";
						BlutoothClass.writeStringToGatt(stepAnswer);
					}
					if (completeData.substring(14, 16).equals("02")) {
						sign = "A3";//开始解析睡眠数据
						// Subtype 02 carries 36 status bytes (characters 16 to 88), each holding
						// four two-bit states, most significant first: 0 awake, 1 shallow, 2 deep,
						// and 3 not counted. For example, byte "9a" is 10 01 10 10, giving three
						// deep entries and one shallow entry. The frame needs at least 88
						// characters or substring throws.
						String statusHex = completeData.substring(16, 88);
						String[] statusArrayHex = new String[36];
						String[] statusArrayBin = new String[36];
						String deepData ="";
						String shallowData ="";
						String wakeData ="";
						for (int i = 0; i < 36; i++) {
							statusArrayHex[i]=statusHex.substring(2*i, 2*i+2);
							statusArrayBin[i] = Integer.toBinaryString(Integer.parseInt(statusArrayHex[i], 16));//转换成二进制
							int binLen = statusArrayBin[i].length();
							String tem = "";
							// toBinaryString drops leading zeros, so the string is left-padded to
							// eight digits. For example, "05" becomes "00000101", which gives the
							// states 0, 0, 1, 1.
							for (int j = 0; j < 8-binLen; j++) {
								tem +="0";
							}
							statusArrayBin[i]=tem+statusArrayBin[i];
							for (int j = 0; j < 8;j+=2) {
								if(Integer.parseInt(statusArrayBin[i].substring(j, j+2), 2)==0) wakeData+="0";
								if(Integer.parseInt(statusArrayBin[i].substring(j, j+2), 2)==1) shallowData+="1";
								if(Integer.parseInt(statusArrayBin[i].substring(j, j+2), 2)==2) deepData+="2";
							}
						}
						try {
							// Unlike the A3 path, these totals replace the previous values rather
							// than adding to them. One awake entry is dropped if there is any, and
							// sleepTime is the entry count times 60, taking each entry as one
							// minute.
							deepSleepTime = deepData.length();
							shallowSleepTime = shallowData.length();
							wakeTime = wakeData.length();
							if (wakeTime>0) {
								wakeTime--;
							}
							sleepTime = (deepSleepTime+shallowSleepTime+wakeTime)*60;
						} catch (Exception e) {
						}
						int sum = Integer.parseInt("68",16)+Integer.parseInt("26", 16)+4+Integer.parseInt(date0, 16)+Integer.parseInt(date1, 16)+Integer.parseInt(date2, 16)+2;
						String sumStr = Integer.toHexString(sum);
						String xym = sumStr.substring(sumStr.length()-2, sumStr.length());
						String sleepAnswer = "68260400"+date+"02"+xym+"16";
						// The acknowledgement is skipped once after getSleep and then re-armed, so
						// only the first sleep header after that call goes unanswered.
						if (doAnswer) {
							BlutoothClass.writeStringToGatt(sleepAnswer);
						}else {
							doAnswer = true;
						}
					}
					if (completeData.substring(14, 16).equals("03")) {//接收到活动指令
						// Subtype 03 adds packet-total and packet-index bytes, so the reply has
						// length 6 and echoes both. The 6 and 3 in the checksum are that length
						// and the subtype.
						String packNum = completeData.substring(16, 18);
						String packNo = completeData.substring(18, 20);
						int sum = Integer.parseInt("68",16)+Integer.parseInt("26", 16)+6+Integer.parseInt(date0, 16)+Integer.parseInt(date1, 16)+Integer.parseInt(date2, 16)+3+Integer.parseInt(packNum, 16)+Integer.parseInt(packNo, 16);
						String sumStr = Integer.toHexString(sum);
						String xym = sumStr.substring(sumStr.length()-2, sumStr.length());
						String xinlvAnswer = "68260600"+date+"03"+packNum+packNo+xym+"16";
						BlutoothClass.writeStringToGatt(xinlvAnswer);
					}
				}
			}
			// This check runs on the raw fragment, so C9 sets sign even when the fragment does not
			// complete a frame.
			if (KZM.equals("C9")) {
				sign = "C9";
			}
		}
		
	}
	
	 
	/***************************
			转换时间戳
	 ***************************/
	private static String dateTime;
	/**
	 * Converts seconds to a Date, then shifts it back by the raw offset of Asia/Shanghai relative
	 * to GMT (eight hours) before formatting in the default zone. On a device set to
	 * Asia/Shanghai, the shift cancels the zone, so the seconds print as UTC wall-clock time. Only
	 * the shifted form is kept, while the println shows the unshifted one.
	 */
	@SuppressLint("SimpleDateFormat")
	public static void getDate(long time){
		Date data = new Date(time*1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String times = sdf.format(data);
		System.out.println(times);
		data = changeTimeZone(data, TimeZone.getTimeZone("Asia/Shanghai"), TimeZone.getTimeZone("GMT"));
		dateTime = sdf.format(data);
	}
	/**
	 * Moves the instant back by oldZone's raw offset minus newZone's raw offset, so daylight
	 * saving is not taken into account. A null date gives null.
	 */
	public static Date changeTimeZone(Date date,TimeZone oldZone,TimeZone newZone){  
        Date dateTmp = null;  
        if (date != null) {  
            int timeOffset = oldZone.getRawOffset() - newZone.getRawOffset();  
            dateTmp = new Date(date.getTime() - timeOffset);  
        }  
        return dateTmp;  
    }
	/**
	 * Encodes text in GB2312 and returns each byte as two lower-case hex digits. The 0xFF mask
	 * stops bytes above 0x7F from becoming negative ints with an "ffffff" prefix. If the charset
	 * is missing, the exception is printed and the hex built so far is returned.
	 */
	public static String toGBKHex(String text) {
		   String hex = "";
		   try {
		    byte[] b = text.getBytes("GB2312");
		    for (int i = 0; i < b.length; i++) {
		    String tem = Integer.toHexString(b[i]&0xFF);
		    if(tem.length()==1) tem="0"+tem;
		     hex +=tem;
		    }
		    return hex;
		   } catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		   }
		   return hex;
		 }
	/**
	 * Decodes hex back to a GB2312 string. null or empty input returns null. An odd trailing
	 * character is ignored.
	 */
	private static String hexToGBKString(String hexString) {
		  if (hexString == null || hexString.equals("")) {
		   return null;
		  }
		   String mm = "";
		  // Upper-casing lets charToByte, which only knows upper-case digits, read lower-case hex
		  // such as toGBKHex produces.
		  hexString = hexString.toUpperCase();
		  int length = hexString.length() / 2;
		  char[] hexChars = hexString.toCharArray();
		  byte[] d = new byte[length];
		  for (int i = 0; i < length; i++) {
		   int pos = i * 2;
		   // Each pair packs a high nibble and a low nibble into one byte, so "C4" gives 0xC4.
		   d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		  }
		  try {
		   mm = new String(d,"GB2312");
		  } catch (UnsupportedEncodingException e) {
		   e.printStackTrace();
		  }
		  
		  return mm;
		 }
	 /**
	  * Returns the digit's value, 0 to 15, from its position in the table, or -1 for any other
	  * character.
	  */
	 private static byte charToByte(char c) {
		  return (byte) "0123456789ABCDEF".indexOf(c);
		 }
}
