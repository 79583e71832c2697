/*
 * Exchanges user profile and body-composition data with two models of Bluetooth body-fat scale,
 * keeping all state in public static fields. sendMsg or sendMsg2 encodes sex, age (a) and height
 * (h) as hex bytes and passes the command to BlutoothClass.writeStringToGatt. getMsg decodes
 * first-model packets and getMsg2 decodes second-model packets into weight, fat, water, muscle and
 * related fields, while sign records which model replied. getMsg derives BMI from the height
 * field, so a send must run before a full-length packet reaches getMsg, or parsing height fails.
 */
package com.example.tz_blutooth.ble;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TiZhiCheng {
	
	
	/**
	 * Service and characteristic UUIDs for the first scale model; the second model's set follows.
	 */
	public static String TZ_BLE = "0000ffcc-0000-1000-8000-00805f9b34fb";
	public static String TZ_BLE_READ = "0000ffc3-0000-1000-8000-00805f9b34fb";
	public static String TZ_BLE_WRITE = "0000ffc1-0000-1000-8000-00805f9b34fb";
	
	//第二种型号的体脂秤
	public static String TZ_BLE2 = "0000ffb0-0000-1000-8000-00805f9b34fb";
	public static String TZ_BLE_READ2 = "0000ffb2-0000-1000-8000-00805f9b34fb";
	public static String TZ_BLE_WRITE2 = "0000ffb1-0000-1000-8000-00805f9b34fb";
	public static String sex; //性别
	public static String height; //身高转换成16进制
	public static String age; //年龄
	public static String msg; //下发给秤的数据
	/**
	 * Hex slices cut from the latest packet by getMsg and kept between calls; callers read the
	 * decoded values below.
	 */
	public static String weightHex = "0";
	private static String zhifangHex = "0";
	private static String waterHex = "0";
	private static String muscleHex = "0";
	private static String jcdxHex = "0";
	private static String gugeHex = "0";
	private static String badyAgeHex = "0"; //身体年龄
	private static String nzZhiFangHex = "0"; //内脏脂肪
	
	public static double weight = 0.0; //体重 除以10
	public static double zhifang = 0.0; //脂肪 公斤
	public static double water = 0.0; //水含量
	public static double muscle = 0.0; //肌肉含量
	public static int jcdx = 0; //基础代谢
	public static double guge = 0.0; //骨骼含量
	public static int badyAge = 0; //身体年龄
	public static double QuZhiWeight = 0.0; //去脂体重 公斤
	public static double ZhiFangLv = 0.0; //脂肪率 %
	public static double BMI = 0.0; //bmi 体质指数  体重除以身高平方
	public static int nzZhiFang = 0; //内脏脂肪
	/**
	 * h and a are decimal inputs; each is sent as one byte, so it must stay within 0–255 to fit
	 * its two-digit slot.
	 */
	public static int h = 168; //默认身高
	public static int a = 20; //默认年龄
	public static int height_tem;
	/**
	 * Only "男" and "女" are recognised; any other value leaves sex as set by the previous send, or
	 * null on the first.
	 */
	public static String s = "男";  //默认性别是男
	public static String sign = ""; //判断秤的型号的标志量是 02或者其他 02就是第二种型号
	
	// 向体脂秤发送身高，年龄，性别信息
	public static void sendMsg(){
		if(s.equals("男")){
			sex = "01";
		}
		if(s.equals("女")){
			sex = "00";
		}
		// one byte each, two hex digits (an age below 16 keeps its leading zero)
		height = String.format("%02x", h);
		age = String.format("%02x", a);
		// For example, male, age 20, height 168 gives "830001" + "14" + "a8" = "83000114a8", with
		// lowercase hex digits.
		msg = "8300" + sex + age + height;
		BlutoothClass.writeStringToGatt(msg);
	}
	// 向第二种体脂秤发送身高，年龄，性别信息
	public static void sendMsg2(){
		// The fixed command is written before the profile packet.
		BlutoothClass.writeStringToGatt("ACFFFA010000CCC7");
		
		if(s.equals("男")){
			sex = "01";
		}
		if(s.equals("女")){
			sex = "02";
		}
		height = String.format("%02x", h);
		age = String.format("%02x", a);
		
		// Checksum is the sum of the bytes 0xFB (251), sex, age, height and 0xCC (204); male, 20,
		// 168 gives 1+251+20+168+204 = 644 = 0x284.
		String xym = Integer.toHexString(Integer.parseInt(sex,16) + 251 +Integer.parseInt(age, 16) + Integer.parseInt(height, 16) + 204);
		// Keeps the low byte ("84" in the example); the sum is at least 456, so the hex string
		// always has three or more digits.
		xym = xym.substring(xym.length()-2, xym.length());
		msg = "ACFFFB" + sex + age + height + "CC" + xym;
		BlutoothClass.writeStringToGatt(msg);
	}
	
	/*
	 * 解析接收体重脂肪那些数据 1:体脂秤中 2：第二种体脂秤
	 */
	public static void getMsg(String tz_data){
		tz_data = tz_data.trim();
		int len = tz_data.length();
		// The first byte tags the model; any other tag leaves sign unchanged.
		if (tz_data.substring(0, 2).equals("01")) {   //如果是00000E4A这种情况的时候sign 不变
			sign = "01";
		}
		if (tz_data.substring(0, 2).equals("02")) {
			sign = "02";
		}
		// A packet of at most six characters carries only weight, in characters 2–5; the other
		// fields are cleared. A length of exactly 7 matches neither branch.
		if (len < 7) {
			weightHex = tz_data.substring(2, 6);

			String weightHex_H = weightHex.substring(0, 2);
			String weightHex_L = weightHex.substring(2, 4);

			// Weight arrives low byte first, so the bytes are swapped.
			// Example: "E402" becomes "02E4" = 740, giving 74.0.
			weightHex = weightHex_L + weightHex_H;
			weight = Integer.parseInt(weightHex, 16) / 10.0;
			zhifang = 0.0;
			water = 0.0;
			muscle = 0.0;
			jcdx = 0;
			badyAge = 0;
			guge = 0.0;
		}
		// Full layout: weight 2–5, fat rate 8–11, water 12–15, muscle 16–19, metabolism 20–23,
		// then one byte each for bone, visceral fat and body age, so at least 30 characters are
		// required.
		if (len > 7) {
			// 传过来的数据，低八位在前，所以要进行转换
			weightHex = tz_data.substring(2, 6);
			zhifangHex = tz_data.substring(8, 12);
			waterHex = tz_data.substring(12, 16);
			muscleHex = tz_data.substring(16, 20);
			jcdxHex = tz_data.substring(20, 24);
			gugeHex = tz_data.substring(24, 26);
			nzZhiFangHex = tz_data.substring(26, 28);
			badyAgeHex = tz_data.substring(28, 30);
			

			String zhifangHex_H = zhifangHex.substring(0, 2);
			String zhifangHex_L = zhifangHex.substring(2, 4);

			String waterHex_H = waterHex.substring(0, 2);
			String waterHex_L = waterHex.substring(2, 4);
			
			String muscleHex_H = muscleHex.substring(0, 2);
			String muscleHex_L = muscleHex.substring(2, 4);
			
			String jcdxHex_H = jcdxHex.substring(0, 2);
			String jcdxHex_L = jcdxHex.substring(2, 4);
			
			String weightHex_H = weightHex.substring(0, 2);
			String weightHex_L = weightHex.substring(2, 4);

			System.out.println("收到的数据是 waterHex_H,,,： " + Integer.parseInt(waterHex_H, 16));
			System.out.println("收到的数据是 waterHex_L,,,： " + Integer.parseInt(waterHex_L, 16));

			zhifangHex = zhifangHex_L + zhifangHex_H;
			waterHex = waterHex_L + waterHex_H;
			muscleHex = muscleHex_L + muscleHex_H;
			jcdxHex = jcdxHex_L + jcdxHex_H;
			weightHex = weightHex_L + weightHex_H;
			weight = Integer.parseInt(weightHex, 16) / 10.0;
			
			// Locale.US keeps '.' as the decimal separator so Double.parseDouble can read the
			// formatted text back.
			DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));// 保留一位小数点
			ZhiFangLv = Integer.parseInt(zhifangHex, 16) / 10.0; //脂肪率
			// Fat mass = weight × rate / 100; for example, 74.0 kg at 20.5% gives 15.17 kg.
			zhifang = (weight * ZhiFangLv) / 100.0;

			water = Integer.parseInt(waterHex, 16) / 10.0;
			muscle = Integer.parseInt(muscleHex, 16) / 10.0;
			jcdx = Integer.parseInt(jcdxHex, 16);
			badyAge = Integer.parseInt(badyAgeHex, 16);

			guge = Integer.parseInt(gugeHex, 16) / 10.0;
			
			QuZhiWeight = weight - zhifang; //去脂体重
			QuZhiWeight = Double.parseDouble(df.format(QuZhiWeight));

			height_tem = Integer.parseInt(height, 16);

			// Height is in cm, so ×10000 converts to kg/m²: 74.0 / 168² × 10000 = 26.219, stored
			// as 26.2.
			BMI = weight / (height_tem * height_tem) * 10000.0; //bmi体质指数
			BMI = Double.parseDouble(df.format(BMI));

			// The byte is taken as tenths, then rounded half-up; 0x5F = 95 gives 9.5, then 10.
			Double nzValue = Integer.parseInt(nzZhiFangHex, 16) / 10.0;
			nzZhiFang = (new BigDecimal(nzValue)).setScale(0,
					BigDecimal.ROUND_HALF_UP).intValue();

		}
	}

	
	/*
	 * 第二种体脂秤专用解析数据
	 */
	public static void getMsg2(String tz_data){
		
		// 包头AC，共16位，第13-14位为数据类型
		if (tz_data.substring(0, 2).equals("AC") && tz_data.length() == 16) {
			// Characters 12–13 give the packet type; characters 4–5 mark body data when they are
			// "FE".
			String bzm = tz_data.substring(12, 14);
			String bz = tz_data.substring(4, 6);
			// This exact packet zeroes weight; its type is "CC", so nothing else follows from it.
			if(tz_data.equals("AC02FE090000CCD3") ){
				weight = 0.0;
			}
			if(bzm.equals("CE")){  //稳定值
				// Unlike getMsg, weight here is read high byte first, with no swap.
				String weightHex = tz_data.substring(4, 8);
				weight = Integer.parseInt(weightHex, 16) / 10.0;
				zhifang = 0.0;
				water = 0.0;
				muscle = 0.0;
				jcdx = 0;
				badyAge = 0;
				guge = 0.0;
				sign = "01";
			}else if(bzm.equals("CA")){  //体重数据
				String weightHex = tz_data.substring(4, 8);
				weight = Integer.parseInt(weightHex, 16) / 10.0;
			}else if(bzm.equals("CB")){  //身体数据
				if(bz.equals("FE")){  
					// Characters 6–7 select the field and 8–11 hold its value, high byte first.
					String dataHex = tz_data.substring(8, 12);  //数据位
					int dataResult = Integer.parseInt(dataHex, 16);
					int what = Integer.parseInt(tz_data.substring(6, 8), 16);
					
					switch (what) {
					case 0:  //体重
						weight = dataResult / 10.0;
						break;
					case 1:
						BMI = dataResult / 10.0;
						break;
					case 2:  //脂肪
						ZhiFangLv = dataResult / 10.0;
						// This uses the weight already stored, so a weight packet must arrive
						// before the fat-rate packet.
						zhifang = (weight * ZhiFangLv) / 100.0;
						QuZhiWeight = weight - zhifang;
						QuZhiWeight = Double.parseDouble(new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(QuZhiWeight)); // as getMsg shows it
						break;
					case 3:
						break;
					case 4:  //内脏脂肪
						nzZhiFang = dataResult;
						break;
					case 5:  //肌肉
						muscle = dataResult / 10.0;
						break;
					case 6:  //基础代谢
						jcdx = dataResult;
						break;
					case 7:  //骨骼
						guge = dataResult / 10.0; 
						break;
					case 8:  //水
						water = dataResult / 10.0;
						break;
					case 9:  //身体年龄
						badyAge = dataResult;
						break;
					// This reply marks the second model in sign.
					case 0xFC:  //手机App发送给秤的性别和年龄判断秤是否更新的
						sign = "02";
						break;
					case 0xFB:
						break;
					default:
						break;
					}
				}
			}else if(bzm.equals("CC")){  //包尾 包头 序列号不解析
				
			}
		}
	}
}
