/*
 * Holds app-wide constants, mutable static flags and small helpers for time intervals and screen
 * size. The three interval methods parse two timestamps with the pattern "yyyy-MM-dd HH:mm:ss:SSS"
 * and subtract the first from the second. They split the gap into days, hours, minutes and seconds
 * by subtracting each larger unit in turn. They differ only in what they return: a localized
 * label, an "HH:mm:ss" string or raw milliseconds. Most state is static and shared by every caller
 * in the process; only the calc Handler belongs to an instance.
 */
package com.garberia.radarbasic.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.garberia.radarbasic.R;
import com.garberia.radarbasic.util.entity.HMInfo;
import com.garberia.radarbasic.util.file.CreateFiles;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SettingUtil {
	public final static int MAXCOUNT2 = 100;
	public final static int MAXCOUNT = 10; // 最大数据量
	public static boolean isOpenBle = false;
	public static boolean isOpenBle2 = false;
	public static boolean isRegistered = false;// 标记是否注册

	public static final int num = 2; // 几个通道
	public static final String HPM = "HPM";
	public static final String HM = "HM";
	public static final String HR_TEMP = "hr";
	public static final String RATE_TEMP = "rate";

	// 雷达显示参数
	public static final int mLineCount = 10;

	/**
	 * A plain ArrayList that is public, static and not final, so any caller can add to it or
	 * replace it. Callers on different threads must coordinate their access themselves.
	 */
	public static List<HMInfo> dataListY = new ArrayList<HMInfo>(); // HMInfo对象集合
	public final static double HR_VALUE = 4.375; // 心率设置中的“心跳”参数
	public final static int BREATHING_H = 30; // 呼吸上限(最高值)
	public final static int BREATHING_L = 8; // 呼吸下限(最低值)
	public final static int HR_H = 95; // 心率上限(最高值)
	public final static int HR_L = 40; // 心率下限(最低值)
	public final static int HBREATHING_VALUE = 250; // 心率参数（单位为 1ms）
	public final static int HBREATHING_VALUE2 = 120; // 心率参数（单位为 1ms）
	public final static int HTIME = 700; // 心率参数（单位为1ms）
	public final static int LEHGTH_L = 2048; // 波形数组的下限
	public final static int LEHGTH_H = 4096; // 波形数组的上限
	/**
	 * Evaluates to 2500; LEHGTH_W2 below evaluates to 128 * 8 = 1024.
	 */
	public final static int LEHGTH_W1 = 250 * 10; // 呼吸波形上心率波形的时长
	public final static int LEHGTH_W2 = 128 * 8;
	public final static int HR_VALUE_H = 200; // 区分大拿还是大腿的值
	public final static int HR_VALUE_L = 50; // 区分大拿还是大腿的值
	// 蓝牙断开，采集卡断开，采集卡连接上（状态发生变化）
	public final static int BLE_NO_OPEN = 10001; // 蓝牙未打开
	/**
	 * The five Bluetooth status codes run consecutively from 10001 to 10005; keep new codes
	 * distinct from these so receivers can tell them apart.
	 */
	public final static int BLE_CONNECTED = 10002; // 蓝牙已连接
	public final static int BLE_SEACH = 10003; // 蓝牙搜索中
	public final static int BLE_DIS = 10004; // 断开蓝牙
	public final static int BLE_NO_CONNECT = 10005; // 链接不上
	/** 持续时间阈值 */
	public static final int BODY_MOVE_TIME = 5000;
	/** 身体当前时间 */
	public static final int BODY_CURRENT_TIME = 385;
	/** 蓝牙名称赋值用来判断！ */
	public static String bleName = "";
	public static String bleNameHis = "";
	public static String frequencyFileName = "";
	public static boolean isMove = false;

	/**
	 * 获取计算用的Handler对象
	 * 
	 * @return 返回属性_handler
	 */
	public Handler getCalcHandler() {
		// Returns null until setCalcHandler has been called on this same instance.
		return _handler;
	}

	/**
	 * 设置计算用的Handler对象
	 * 
	 * @param _handler
	 *            要设置的 Handler
	 */
	public void setCalcHandler(Handler _handler) {
		// The parameter shadows the field, so the qualifier is needed to assign the instance field
		// rather than the parameter itself.
		SettingUtil.this._handler = _handler;
	}

	private Handler _handler;

	/**
	 * 是否是平板电脑
	 */
	public static boolean isTablet(Context context) {
		// Masks out the size bits of screenLayout and compares them to LARGE, so both large and
		// xlarge screens count as tablets.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * 字符查找为true
	 */
	public static boolean containsString(String aStr, String bStr) {
		// An empty bStr always yields true; a null aStr or bStr throws NullPointerException from
		// String.contains.
		return aStr.contains(bStr);
	}

	/**
	 * Uses the same pattern as the interval methods below. SimpleDateFormat is lenient by default
	 * and parse(String) may stop before the end of the text, so overflowing fields and trailing
	 * characters can still return true.
	 */
	public static boolean isDateStringValid(String input) {
		String formatString = "yyyy-MM-dd HH:mm:ss:SSS";
		SimpleDateFormat sFormat = new SimpleDateFormat(formatString);
		try {
			sFormat.parse(input);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * interval time between two dates
	 */
	public static String getTimeDifference(Context mContext, String aData,
			String bDate) {
		// Returned unchanged when either timestamp fails to parse.
		String result = "时长:--";
		String dateFormat = "yyyy-MM-dd HH:mm:ss:SSS";
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);// 创建日期格式化实例
		try {
			Date date2 = sdf.parse(aData);// 把字符串转换为date类型的时间
			Date date3 = sdf.parse(bDate);// 把字符串转换为date类型的时间

			// If bDate is earlier than aData, l and every unit derived from it are negative.
			long l = date3.getTime() - date2.getTime();// 获取时间差 毫秒单位

			// Worked example: l = 90061001 gives day 1, hour 1, min 1, s 1 and ms 1, because each
			// line removes the larger units already counted.
			long day = l / (24 * 60 * 60 * 1000);// 将时间差转换为天
			long hour = l / (60 * 60 * 1000) - day * 24;
			long min = (l / (60 * 1000)) - (day * 60 * 24) - (hour * 60);
			long s = l / 1000 - (day * 24 * 60 * 60) - (hour * 60 * 60)
					- (min * 60);
			long ms = l - (day * 24 * 60 * 60 * 1000) - (hour * 60 * 60 * 1000)
					- (min * 60 * 1000) - (s * 1000);
			String dayStr = (day < 10 ? "0" + day : day + "") + " "
					+ mContext.getResources().getString(R.string.bologicalradar_his_date);
			String hourStr = (hour < 10 ? "0" + hour : hour + "") + " "
					+ mContext.getResources().getString(R.string.bologicalradar_his_hour);
			String minStr = (min < 10 ? "0" + min : min + "") + " "
					+ mContext.getResources().getString(R.string.bologicalradar_his_minute);
			String ssr = (s < 10 ? "0" + s : s + "") + " "
					+ mContext.getResources().getString(R.string.bologicalradar_his_second);
			// Pads milliseconds to three digits, so 7 becomes "007" and 45 becomes "045".
			String msr = (ms < 10 ? "00" + ms : ms < 100 ? "0" + ms : ms + "") + " "
					+ mContext.getResources().getString(R.string.bologicalradar_his_mills);
			// The days segment appears only when at least one full day has passed; hours, minutes
			// and seconds always appear, each padded to two digits.
			result = mContext.getResources().getString(R.string.bologicalradar_his_breathing_test_time) + " "+(day > 0 ? dayStr+" " : "")+hourStr+" "+minStr+" "+ssr;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * interval time between two dates
	 */
	public static String getTime(Context mContext, String aData, String bDate) {
		// Returned when either timestamp fails to parse.
		String result = "00:00:00";
		String dateFormat = "yyyy-MM-dd HH:mm:ss:SSS";
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		;// 创建日期格式化实例
		try {
			Date date2 = sdf.parse(aData);// 把字符串转换为date类型的时间
			Date date3 = sdf.parse(bDate);// 把字符串转换为date类型的时间

			long l = date3.getTime() - date2.getTime();// 获取时间差 毫秒单位
			long day = l / (24 * 60 * 60 * 1000);// 将时间差转换为天
			// Whole days are subtracted out and never shown, so a 25-hour gap is returned as
			// "01:00:00".
			long hour = l / (60 * 60 * 1000) - day * 24;
			long min = (l / (60 * 1000)) - (day * 60 * 24) - (hour * 60);
			long s = l / 1000 - (day * 24 * 60 * 60) - (hour * 60 * 60)
					- (min * 60);
			String hourStr = hour < 10 ? "0" + hour : hour + "";
			String minStr = min < 10 ? "0" + min : min + "";
			String ssr = s < 10 ? "0" + s : s + "";
			return hourStr + ":" + minStr + ":" + ssr;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getBackwards(Context mContext, String aData,
			String bDate) {
		// Returned only on a parse failure; on success the method returns the millisecond count
		// instead.
		String result = "00:00:00";
		String dateFormat = "yyyy-MM-dd HH:mm:ss:SSS";
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		;// 创建日期格式化实例
		try {
			Date date2 = sdf.parse(aData);// 把字符串转换为date类型的时间
			Date date3 = sdf.parse(bDate);// 把字符串转换为date类型的时间

			long l = date3.getTime() - date2.getTime();// 获取时间差 毫秒单位

			long day = l / (24 * 60 * 60 * 1000);// 将时间差转换为天
			long hour = l / (60 * 60 * 1000) - day * 24;
			long min = (l / (60 * 1000)) - (day * 60 * 24) - (hour * 60);
			long s = l / 1000 - (day * 24 * 60 * 60) - (hour * 60 * 60)
					- (min * 60);
			String hourStr = hour < 10 ? "0" + hour : hour + "";
			String minStr = min < 10 ? "0" + min : min + "";
			String ssr = s < 10 ? "0" + s : s + "";
			// Returns the raw difference in milliseconds as decimal text, for example "1500" for a
			// gap of one and a half seconds. The padded strings built above do not affect the
			// result.
			return l + "";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The directory is built from the external storage root once, when the class is initialized,
	 * and does not change later even if the storage location does.
	 */
	public static final String TEXT_DIR = Environment
			.getExternalStorageDirectory() + "/Download/examplevendor/bologicalradar/text";
	public static final String TEMP_TEXT_DIR = Environment
			.getExternalStorageDirectory() + "/Download/examplevendor/bologicalradar/temptext";

	/**
	 * A shared static flag that any caller can read or flip.
	 */
	public static boolean isFastForward = false; // 记录快进键
	/**
	 * A fixed table of boxed Integer values. The array reference is final, but any caller can
	 * still overwrite its elements.
	 */
	public static final Integer dataY1[] = {
			3600, 3640, 3680, 3700, 3700, 3680, 3680, 3710, 3682, 3690,
			3650, 3600, 3600, 3640, 3680, 3690, 3650, 3600, 3600, 3640,
			368, 101, 100, 99, 100, 101, 103, 105, 125,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			3600, 3640, 3680, 3700, 3700, 3680, 3680, 3710, 3682, 3690,
			3650, 3600, 3600, 3640, 3680, 3690, 3650, 3600, 3600, 3640,
			368, 101, 100, 99, 100, 101, 103, 105, 125,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			3600, 3640, 3680, 3700, 3700, 3680, 3680, 3710, 3682, 3690,
			3650, 3600, 3600, 3640, 3680, 3690, 3650, 3600, 3600, 3640,
			368, 101, 100, 99, 100, 101, 103, 105, 125,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			3600, 3640, 3680, 3700, 3700, 3680, 3680, 3710, 3682, 3690,
			3650, 3600, 3600, 3640, 3680, 3690, 3650, 3600, 3600, 3640,
			368, 101, 100, 99, 100, 101, 103, 105, 125,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			3600, 3640, 3680, 3700, 3700, 3680, 3680, 3710, 3682, 3690,
			3650, 3600, 3600, 3640, 3680, 3690, 3650, 3600, 3600, 3640,
			368, 101, 100, 99, 100, 101, 103, 105, 125,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			3600, 3640, 3680, 3700, 3700, 3680, 3680, 3710, 3682, 3690,
			3650, 3600, 3600, 3640, 3680, 3690, 3650, 3600, 3600, 3640,
			368, 101, 100, 99, 100, 101, 103, 105, 125,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			145, 165, 185, 205, 225, 226, 228, 230,
			3600, 3640, 3680, 3700, 3700, 3680, 3680, 3710, 3682, 3690,
			3650, 3600, 3600, 3640, 3680, 3690, 3650, 3600, 3600, 3640,
			368, 101, 100, 99, 100, 101, 103, 105, 125,
			145, 165, 185, 205, 225, 226, 228, 230 };

	private void test() {
		String dateFormat = "yyyy-MM-dd HH:mm:ss:SSS";
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		;// 创建日期格式化实例
		try {
			Date date2 = sdf.parse("");// 把字符串转换为date类型的时间
			Date date3 = sdf.parse(CreateFiles.getDateFormatToString());// 把字符串转换为date类型的时间

			long l = date3.getTime() - date2.getTime();// 获取时间差 毫秒单位
			// Because the day, hour and minute multipliers are all zero, s is simply the total
			// whole seconds of the difference.
			long s = l / 1000 - (0 * 24 * 60 * 60) - (0 * 60 * 60) - (0 * 60);
			long num = 0;
			// The test also passes for a negative gap. num is local and reset on each call, so the
			// logged count is at most 1.
			if (s < 1) {
				num++;
				Log.e("fk", "累加了这么多个：：：" + num);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
