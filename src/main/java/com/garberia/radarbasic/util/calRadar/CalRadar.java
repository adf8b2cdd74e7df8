/*
 * Turns radar packets into breathing and heartbeat waveforms, bed-status text, rates and movement
 * counts, posting each result as a Message to the Handler given to the constructor. The
 * constructor resets state and registers an internal Handler with MyHandlerUtil. Each what 100
 * packet of twenty integers, ten breathing then ten heartbeat, is smoothed pair by pair into
 * capped waveform lists and copied into a 21-slot frame that ClacRadar180516 turns into status,
 * rates and a move count. Threshold state machines over peak values also detect bed exits,
 * actions, turns and snore runs whose spacing updates smoothed breath and heart estimates.
 */
package com.garberia.radarbasic.util.calRadar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garberia.radarbasic.util.ClacRadar180516;
import com.garberia.radarbasic.util.MyHandlerUtil;
import com.garberia.radarbasic.util.SettingUtil;
import com.garberia.radarbasic.util.entity.HMBodyWaveInfo;
import com.garberia.radarbasic.util.entity.HMBreathingInfo;
import com.garberia.radarbasic.util.entity.HMInfo;
import com.garberia.radarbasic.util.file.CreateFiles;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CalRadar {
	private Context context;
	private Handler handler;
	private Handler calcHandler;
	private String lastSaveTime = "";
	private int tempValue = 0;
	private int changeX = 1;
	/**
	 * Heart-rate estimate, set to 60 by clearData and blended 90/10 with 4.375 times the breath
	 * rate in clacSnore151016.
	 */
	private double hr = 60;
	private String firstTime = "";
	private String endTime = "";
	private String startTime = "";
	private String newStartTime = "";
	private List<HMBreathingInfo> tempDataList = new ArrayList<HMBreathingInfo>();
	private List<HMBodyWaveInfo> tempBodyList = new ArrayList<HMBodyWaveInfo>();
	private int mAction = 0;
	private int mMove = 0;
	private String tempStartMoveTime = "";
	private String startMoveTime = "";
	private int lastMoveValue = 0;
	private int currentMoveCount = 1;
	private boolean isLock = false;
	private int lastTempValue = -1;
	private String lastTempTime = "";
	private int continueTime = 0;
	private String testFirstTime = "";
	private boolean isFirstLoadFile = false;
	private boolean isRunFile = false;
	private SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

	private long drawTime = 0;

	private ArrayList<Float> beathingtList = new ArrayList<Float>();
	private ArrayList<Float> heartList = new ArrayList<Float>();

	private ArrayList<Float> showedList1 = new ArrayList<Float>();
	@SuppressWarnings("unused")
	private ArrayList<Float> showedList11 = new ArrayList<Float>();
	/**
	 * Cap on the waveform and snore display lists; at its default 0 every point avgData adds is
	 * removed again at once, so those lists stay empty until setMaxNum is called.
	 */
	private int maxNum = 0;

	private boolean isQuick = false;

	/*
	 * handler记录10个点，取平均值，计算呼吸 and 心跳
	 */
	private List<Float> btTmpList = new ArrayList<Float>();
	private List<Float> hbTmpList = new ArrayList<Float>();
	private List<Long> curTimeTmpList = new ArrayList<Long>();
	/**
	 * Overwritten to 5 on every avgData call, so averaged output starts from the sixth buffered
	 * sample.
	 */
	private int samplePreSec = 10;

	/*
	 * 
	 * 算法：打鼾算法
	 * 
	 * 
	 */
	private List<Float> compareTmpList = new ArrayList<Float>();
	private float lastDbavMaxTmp = 0;
	private long snoreStartTime = 0;
	private float lastCompareTmp = 0;
	private long snoreStopTime = 0;
	private long lastSnoreStopTime = 0;
	private int TSnoreMax = 3000;
	private int TSnoreMin = 600;
	// 呼吸基本周期（两次开始识别到的声音之间的时间间隔）界限，最小、最大，不在范围内的，不认为是鼾声
	private int TSnoreRateMin = 2800;
	private int TSnoreRateMax = 6000;
	private List<Long> snoreCountForTempTime = new ArrayList<Long>();
	private int snoreCountForTemp = 0;
	private int snoreCountAtNight = 0;
	// 波峰值
	private float waveCrestValue = 0.0f;
	// 波峰时间
	private long waveCrestTime = 0;
	// 上一个波峰时间
	private long lastWaveCrestTime = 0;
	private float lastWaveCrestValue = 0.0f;
	/**
	 * Number of consecutive well-spaced snore runs needed before a breath rate is derived; it also
	 * sizes the stop-time window to SnoreCountCon + 1 entries.
	 */
	private int SnoreCountCon = 3;
	private int VSnoren = 50;
	private long snoreAccountTime = 0;
	// 呼吸频率预设值
	private float breathRate = 16.0f;
	// 上一次识别到鼾声的时间
	private long lastSnoreTime = 0;
	// 上一次体动时间
	private long lastActTime = 0;
	private long snoreLastActTureTime = 0;

	private int snore2AllActCount = 0;
	private long lastSnoreStartTime = 0;
	private int TTureMax = 4000;
	private int actCountFor2min = 0;

	private int snore10AllTurnCount = 0;
	private int snore2AllTurnCount = 0;

	/*
	 * 
	 * 第三部分：体动算法
	 * 
	 * 
	 */
	private long firstCalc = 0;
	private long lastCalc = 0;
	private float firstTurnCount = 0;
	private float turnCount = 0;
	private float firstActCount = 0;
	private float atempActTotal = 0;
	private int act = 0;
	private int turn = 0;

	private float tAct = 0;
	private float totalAct = 0;
	private long lastMovetime = 0;
	/**
	 * Starts at 1 rather than 0, so right after construction the second qualifying burst in
	 * clacSnoreMove2 already reaches 3 and counts an action.
	 */
	private int countAct2 = 1;

	/**
	 * Baseline subtracted from each peak value before any snore or movement threshold is applied.
	 */
	private float snoreSimpleAvg = 440.0F;
	private float minDBAvg = 440.0F;
	/**
	 * Margin over snoreSimpleAvg above which a sample belongs to a snore run; with the defaults a
	 * peak must exceed 700.
	 */
	private float SnoreCoefficient = 260.0F;

	private int actTemp = 0;
	private int actTempC = 0;
	private int actC = 0;

	/**
	 * Times of recent qualifying bursts in clacSnoreMove2; index 0 is the oldest and sets the span
	 * checked against 4250 ms.
	 */
	private List<Long> firstMovetimeList = new ArrayList<Long>();

	/*
	 * 用于离开床检测
	 */
	private long countNotInBedTime = 0;
	/**
	 * Time the last bed exit was recorded as finished; a new episode must start more than 6000 ms
	 * after it for an exit to count.
	 */
	private long lastNotInBedTime = 0;
	private int countNotInBed = 0;
	/**
	 * Summed signal of the open bed-exit episode; zero means no episode is open, which is why the
	 * branches below test it against 0.
	 */
	private float totalNotInBed = 0;
	private int count700 = 0;
	private boolean isAddCount = false;
	private long diffTime = 0;
	private long diffNotInBedTime = 0;
	private int countWaveform = 0;
	/**
	 * Hysteresis flag: set when the signal drops below 100, cleared once it reaches 200, so each
	 * dip is counted once.
	 */
	private boolean isLessThan = false;
	private int count200 = 0;
	/**
	 * Set when this episode counted an exit, so a plateau restart records its time as
	 * lastNotInBedTime.
	 */
	private boolean flg = false;

	private ClacRadar180516 csl = new ClacRadar180516();
	int sumId = 0;
	int times = 0;
	int band = 21;
	int[] radar1 = new int[band];// 用于记录21个点的值，之后进行逻辑判断处理

	public CalRadar(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		clearData();
		initHandler();
	}

	public int getMaxNum() {
		return maxNum;
	}

	/**
	 * Lowering the cap does not shrink a longer list, since each add removes only one point and
	 * keeps it at its current length.
	 */
	public void setMaxNum(int maxNum) {
		this.maxNum = maxNum;
	}

	private List<HMBreathingInfo> tempHMBreathingInfoList = new ArrayList<HMBreathingInfo>();
	private List<HMInfo> dataListY = new ArrayList<HMInfo>();

	/**
	 * Resets buffers, timing strings and the breath and heart estimates to 16 and 60; movement,
	 * snore and bed-exit fields are left as they are.
	 */
	private void clearData() {
		dataListY.clear();
		tempHMBreathingInfoList.clear();
		testFirstTime = "";
		isFirstLoadFile = false;
		changeX = 1;
		breathRate = 16.0f;
		hr = 60;
		firstTime = "";
		endTime = "";
		lastTempValue = -1;
		lastTempTime = "";
		continueTime = 0;
		// This is a static field on SettingUtil, so constructing a CalRadar clears it for every
		// reader.
		SettingUtil.bleName = "";
	}

	private void initHandler() {
		// Built with the no-argument Handler constructor, so it handles messages on the Looper of
		// the thread that constructs this object.
		calcHandler = new Handler() {
			@SuppressWarnings({ "unchecked" })
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int bt = 0;
				int hb = 0;
				switch (msg.what) {
				case 100:
					// Index i is the breathing sample and i + 10 the heartbeat sample for i below
					// half the size, so a packet needs twenty values.
					ArrayList<Integer> list = (ArrayList<Integer>) msg.obj;
					for (int i = 0; i < list.size() / 2; i++) {
						// Negative values get 256 added, so a signed byte such as -1 becomes 255
						// before it is smoothed.
						bt = ((list.get(i) >= 0) ? list.get(i) : list.get(i) + 256);
						hb = ((list.get(i + 10) >= 0) ? list.get(i + 10) : list.get(i + 10) + 256);
						calData(bt, hb);
						// 数据
						radar1[i + 1] = (list.get(i) > 0) ? list.get(i) : 0;
						radar1[i + 11] = (list.get(i + 10) > 0) ? list.get(i + 10) : 0;
					}
					// Sent once per packet after all ten pairs are added; the obj is the list
					// field itself.
					sendMsg(0, heartList);// 更新心跳数据
					sendMsg2(10, beathingtList);// 更新呼吸数据

					/*
					 * ======================= 在离床算法
					 */
					csl.clacWave(radar1, System.currentTimeMillis(), 89);
					// Statuses 0 and 3 post placeholder rates; 1 and 2 post each computed rate
					// only when positive, plus the move count after a colon. Every status posts
					// its label under what 16.
					switch (csl.getInbedStutas()) {
					case 0:
						sendMsg(16, "离床");
						sendMsg2(8, "- -");// breathute
						sendMsg2(9, "- -");// heartrate
						break;
					case 1:
						sendMsg(16, "有人");
						sendMsg2(8, (csl.getBtRate() > 0 ? csl.getBtRate() : "- -"));// breathute
						sendMsg2(9, (csl.getHrRate() > 0 ? csl.getHrRate() : "- -"));// heartrate
						sendMsg2(5, ":" + csl.getMoveCount());// moveCount
						break;
					case 2:
						sendMsg(16, "在床");
						sendMsg2(8, (csl.getBtRate() > 0 ? csl.getBtRate() : "- -"));// breathute
						sendMsg2(9, (csl.getHrRate() > 0 ? csl.getHrRate() : "- -"));// heartrate
						sendMsg2(5, ":" + csl.getMoveCount());// moveCount
						break;
					case 3:
						sendMsg(16, "起床");
						sendMsg2(8, "- -");// breathute
						sendMsg2(9, "- -");// heartrate
						break;
					}

				default:
					break;
				}
			}
		};
		MyHandlerUtil.newInstance().setCalcHandler(calcHandler);
	}

	/**
	 * 解析数据
	 * 
	 * @param bt
	 * @param hb
	 */
	private void calData(int bt, int hb) {
		long currentTimeInMillis = System.currentTimeMillis();
		// Only the first sample sets testFirstTime; every sample then posts the elapsed time since
		// it under what 13.
		if (!isFirstLoadFile) {
			isFirstLoadFile = true;
			testFirstTime = CreateFiles.getDateFormatToString();
		}
		sendMsg2(13, SettingUtil.getTimeDifference(context, testFirstTime, CreateFiles.getDateFormatToString()));
		avgData(currentTimeInMillis, (float) (Math.round(bt * 10)) / 10, (float) (Math.round(hb * 10)) / 10);
	}

	/**
	 * Keeps recent samples in three parallel buffers and, once more than five are held, emits the
	 * mean of the two newest breathing and heartbeat values as one waveform point each.
	 */
	private void avgData(long cuTime, float bt, float hb) {
		hb = (float) (Math.round(hb * 10)) / 10;
		bt = (float) (Math.round(bt * 10)) / 10;
		btTmpList.add(bt);
		hbTmpList.add(hb);
		curTimeTmpList.add(cuTime);
		samplePreSec = 5;
		if (btTmpList.size() > samplePreSec) {
			float maxbt = 0F;
			float maxhb = 0F;
			float minhb = hbTmpList.get(0);
			float avgBt = 0F;
			float avgHb = 0F;
			for (int i = 0; i < btTmpList.size(); i++) {
				// Each pass overwrites the averages, so only the newest pair counts: with hb
				// values 100 then 120 as the last two, avgHb is 110.
				if (i >= 1) {
					avgHb = (hbTmpList.get(i - 1) + hbTmpList.get(i)) / 2;
					avgBt = (btTmpList.get(i - 1) + btTmpList.get(i)) / 2;
				}
				maxbt = Math.max(maxbt, btTmpList.get(i));
				maxhb = Math.max(maxhb, hbTmpList.get(i));
				minhb = Math.min(minhb, hbTmpList.get(i));
			}
			// 心跳，呼吸波形
			if (beathingtList.size() >= 50) {
				if (beathingtList.size() > maxNum)
					beathingtList.remove(0);
			}
			beathingtList.add(avgBt);
			heartList.add(avgHb);
			if (heartList.size() > maxNum) {
				heartList.remove(0);
			}
			if (beathingtList.size() > maxNum)
				beathingtList.remove(0);
		}
		// Drops the oldest entry from all three buffers until fewer than ten remain; they stay in
		// step because every call adds to all three.
		while (btTmpList.size() >= 10 && hbTmpList.size() >= 10) {
			btTmpList.remove(0);
			hbTmpList.remove(0);
			curTimeTmpList.remove(0);
		}

	}

	/**
	 * 计算离床及规定时间内离床
	 * 
	 * @param times
	 * @param bt
	 */
	private void calcIsNotInBed(long times, float bt) {

		Log.e("NotInBed", "--值------       " + bt);
		// Tracks a candidate bed-exit episode: it opens on a value strictly between 200 and 250,
		// sums the signal and counts dips, and after 10 s decides once whether it counts as an
		// exit.
		if (totalNotInBed == 0) {
		} else {
			if (bt < 100) {
				if (!isLessThan) {
					countWaveform++;
					isLessThan = true;
					Log.e("NotInBed", "------------------------------------------------------完成一个波形-----       " + countWaveform);
				}
			} else if (bt >= 200) {
				if (isLessThan) {
					isLessThan = false;
				}
			}
			diffTime = times - countNotInBedTime;
			Log.e("NotInBed", "相差time            " + diffTime + " 豪秒");
			// Evaluated once per episode after 10 s: an exit needs over 6000 ms since the last
			// recorded exit end, energy over 38000 and fewer than three dips; 200 samples
			// averaging 250 give 50000.
			if (diffTime >= 10 * 1000 && !isAddCount) {
				diffNotInBedTime = countNotInBedTime - lastNotInBedTime;
				Log.e("bf", "  波形个数           " + countWaveform);
				Log.e("bf", "  能量totalNotInBed           " + totalNotInBed);
				Log.e("bf", "  离床时间 相差diffNotInBedTime        " + diffNotInBedTime);
				if (diffNotInBedTime > 6000 && totalNotInBed > 380 * 100 && countWaveform < 3) {
					countNotInBed++;
					Log.e("soso", "  离床次数           " + countNotInBed + "  离床时间差          " + diffTime);
					flg = true;
				}
				isAddCount = true;
			}
			if ((bt >= 200) && (bt < 300)) {
				count200++;
			} else {
				count200 = 0;
			}
			// A plateau of over 33 consecutive values in [200, 300) ending at 250 or more restarts
			// the episode here, with energy reset to this value.
			if ((count200 > 33 && bt >= 250)) {
				Log.e("NotInBed", "--重新记录第一个点-2-----       ");
				countNotInBedTime = times;
				isAddCount = false;
				isLessThan = true;
				Log.e("NotInBed", "-----------记录startT--2---       ");
				countWaveform = 0;
				totalNotInBed = bt;
				count700 = 0;
				count200 = 0;
				if (flg) {
					flg = false;
					lastNotInBedTime = times;
				}
			}
		}

		// Only a value strictly between 200 and 250 opens an episode; values from 250 to below 700
		// add to an open one, and the rest are treated as possible ends.
		if ((bt > 200) && (bt < 250)) {
			if (totalNotInBed == 0) {
				Log.e("NotInBed", "--记录第一个点------       ");
				countNotInBedTime = times;
				isAddCount = false;
				isLessThan = true;
				Log.e("NotInBed", "------------------------------------------------------记录startT-----       ");
				countWaveform = 0;
				flg = false;
			}
			totalNotInBed += bt;
			count700 = 0;
		} else if ((bt >= 250) && (bt < 700)) {
			if (totalNotInBed != 0)
				totalNotInBed += bt;
			count700 = 0;
		} else {
			if (totalNotInBed != 0) {
				if ((bt > 700) && (bt < 1000)) {
					count700++;
				} else {
					count700 = 0;
				}
				// The episode closes on more than 28 consecutive values between 700 and 1000, any
				// value over 1000, or exactly 0; exactly 700 or 1000 only reset count700.
				if (count700 > 28 || bt > 1000 || bt == 0) {
					Log.e("NotInBed", "------------------记录count700  2          " + count700);
					Log.e("NotInBed", "------------------记录 总 能量totalNotInBed  2          " + totalNotInBed);
					Log.e("NotInBed", "------------------记录diffNotInBedTime  2          " + diffNotInBedTime);
					Log.e("NotInBed", "------------------记录diffTime  2          " + diffTime);
					// The exit end time is recorded only when the episode ran at least 10 s and
					// began over 4000 ms after the previous end.
					if (diffTime >= 10 * 1000 && diffNotInBedTime > 4000) {
						lastNotInBedTime = times;
						Log.e("NotInBed", "  记录离床结束时间          ");
					}
					totalNotInBed = 0;
					diffNotInBedTime = 0;
					diffTime = 0;
				}
			}
		}
	}

	/**
	 * @param totalAct
	 *            波峰值
	 * @param durt
	 *            波峰中心时间
	 */
	private void clacSnoreMove2(float totalAct, long durt) {
		// Values above 2500 are summed into one burst; the first value at or below 2500 closes and
		// judges it, and the sum is then reset.
		if (totalAct > 2500) {
			this.totalAct = this.totalAct + totalAct;
		} else {
			// Bursts summing between 3000 and 20000 are chained by time; one over 20000 breaks the
			// chain, and others are ignored.
			if ((this.totalAct > 3000) && (this.totalAct < 20000)) {
				Log.e("totalAct", "----totalAct----       " + this.totalAct);
				if (countAct2 == 0) {
					firstMovetimeList.clear();
					firstMovetimeList.add(durt);
				} else {
					firstMovetimeList.add(durt);
				}
				countAct2 = countAct2 + 1;
				long tempTime = durt - firstMovetimeList.get(0).longValue();
				Log.e("totalAct", "countAct2 " + countAct2 + "----tempTime " + tempTime);

				// From a reset, the third burst within 4250 ms of the first counts one action;
				// later bursts push countAct2 past 3, so a chain counts once until it breaks.
				if (tempTime < 4250) {
					if (countAct2 == 3) {
						tAct++;
						act++;
						sendMsg2(17, act);
						Log.e("totalAct", "---------动作--------- " + tAct);
					}
					// Dropping the oldest time makes tempTime a sliding span over the last four
					// bursts.
					if (countAct2 > 3) {
						firstMovetimeList.remove(0);
					}

				} else {
					Log.e("totalAct", "清零 tempTime：：" + tempTime);
					countAct2 = 0;
				}
			} else if (this.totalAct > 20000) {
				Log.e("totalAct", "清零 ：：totalAct" + this.totalAct);
				countAct2 = 0;
			}
			this.totalAct = 0;
		}
	}

	/**
	 * @param bt
	 *            波峰值
	 */
	private void clacSnoreMove(float bt) {
		// Works on peak minus baseline rounded to 0.1, e.g. 1540.04 with the default 440 gives
		// 1100.0.
		float a = Math.round((bt - snoreSimpleAvg) * 10);
		float compareTmp = a / 10;
		Log.e("xx", "---------compareTmp       " + compareTmp);
		// A turn run starts on a value in [1000, 1300], grows with values above 200 that stay
		// below that first value, and any other value closes it.
		if ((compareTmp >= 1000) && (compareTmp <= 1300)) {
			if (firstTurnCount == 0) {
				firstTurnCount = compareTmp;
				turnCount = compareTmp;
			} else {
				if (compareTmp < firstTurnCount) {
					turnCount = turnCount + compareTmp;
				} else {
					calcMoveSubsection();
				}
			}
		} else {
			if (compareTmp > 200) {
				if (compareTmp < firstTurnCount) {
					turnCount = turnCount + compareTmp;
				} else {
					calcMoveSubsection();
				}
			} else {
				calcMoveSubsection();
			}
		}

		// An action run is a strictly rising series in (0, 370]; when it stops rising or leaves
		// the range, a sum between 5000 and 12000 counts one action, which needs at least 14
		// samples.
		if ((compareTmp <= 370) && (compareTmp > 0)) {
			if (firstActCount == 0) {
				firstActCount = compareTmp;
				atempActTotal = atempActTotal + compareTmp;
			} else if (firstActCount < compareTmp) {
				firstActCount = compareTmp;
				atempActTotal = atempActTotal + compareTmp;
			} else {
				if ((atempActTotal > 5000) && (atempActTotal < 12000)) {
					act++;
					sendMsg2(17, act);
				}
				firstActCount = 0;
				atempActTotal = 0;
			}
		} else {
			if ((atempActTotal > 5000) && (atempActTotal < 12000)) {
				act++;
				sendMsg2(17, act);
			}
			firstActCount = 0;
			atempActTotal = 0;
		}
	}

	/**
	 * Over 45000 is a turn posted under what 16 as an Integer, the same what the packet handler
	 * uses for status text; between 36000 and 45000 is an action under what 17.
	 */
	private void calcMoveSubsection() {
		if (turnCount > 45000) {
			turn++;
			sendMsg2(16, turn);
			Log.e("bf", "-----翻身1----       " + turn);
			Log.e("bf", "turnCount       " + turnCount);
			Log.e("xx", "----------------------------------turnCount       " + turnCount);

		} else if ((turnCount > 36000) && (turnCount < 45000)) {
			act++;
			sendMsg2(17, act);
			Log.e("xx", "----------------------------------turnCount       " + turnCount);
		}
		turnCount = 0;
		firstTurnCount = 0;
	}

	/**
	 * Variant with a continuation floor of 250, turn limits of 20000 and 10000 and a stricter
	 * action run; it shares every turn and action field with clacSnoreMove.
	 */
	private void clacSnoreMoveForHPM(float bt) {
		float a = Math.round((bt - snoreSimpleAvg) * 10);
		float compareTmp = a / 10;
		Log.e("xx", "HPM---------compareTmp       " + compareTmp);
		if ((compareTmp >= 1000) && (compareTmp <= 1300)) {
			if (firstTurnCount == 0) {
				firstTurnCount = compareTmp;
				turnCount = compareTmp;
			} else {
				if (compareTmp < firstTurnCount) {
					turnCount = turnCount + compareTmp;
				} else {
					calcMoveSubsectionForHPM();
				}
			}
		} else {
			if (compareTmp > 250) {
				if (compareTmp < firstTurnCount) {
					turnCount = turnCount + compareTmp;
				} else {
					calcMoveSubsectionForHPM();
				}
			} else {
				calcMoveSubsectionForHPM();
			}
		}

		// An action run must start at 50 or less within (0, 360]; actC counts accepted samples and
		// actTemp all samples seen in the run.
		if ((compareTmp <= 360) && (compareTmp > 0)) {
			if (firstActCount == 0) {
				if (compareTmp > 50) {
					reductionValue();
					Log.e("xx", "HPM---------compareTmp  大于100     ");
				} else {
					firstActCount = compareTmp;
					atempActTotal = atempActTotal + compareTmp;
					actC++;
					actTemp++;

				}
			} else {
				// For the first four samples the run must keep rising by at most 60 per step; a
				// fall or flat value closes it, a bigger jump discards it.
				if (actTemp < 4) {
					actTemp++;
					if (firstActCount < compareTmp) {
						if (compareTmp - firstActCount > 60) {
							reductionValue();
						} else {
							firstActCount = compareTmp;
							atempActTotal = atempActTotal + compareTmp;
							actC++;
						}
					} else {
						compareValue();
						reductionValue();
					}
				} else {
					actTemp++;
					// From the fifth sample on, values strictly between 100 and 200 are tallied;
					// more than seven discard the run.
					if (compareTmp > 100 && compareTmp < 200) {
						actTempC++;
					}
					// After ten samples a value under 200 closes the run; otherwise a step under
					// 80 from the last accepted value is accepted, even a fall, and a larger step
					// closes it.
					if (actTemp > 10) {
						if (compareTmp < 200) {
							compareValue();
							reductionValue();
						} else {
							if (actTempC > 7) {
								reductionValue();

							} else {
								if ((compareTmp - firstActCount) < 80) {
									firstActCount = compareTmp;
									atempActTotal = atempActTotal + compareTmp;
									actC++;
								} else {
									compareValue();
									reductionValue();
								}
							}
						}
					} else {
						if (actTempC > 7) {
							reductionValue();
						} else {
							if ((compareTmp - firstActCount) < 80) {
								firstActCount = compareTmp;
								atempActTotal = atempActTotal + compareTmp;
								actC++;
							} else {
								compareValue();
								reductionValue();
							}
						}

					}

				}

			}

		} else {
			// Leaving the range counts an action only with more than 10 accepted samples, while
			// compareValue needs six; both need a sum above 870.
			if ((atempActTotal > 870) && actC > 10) {
				act++;
				sendMsg2(17, act);
			}
			reductionValue();
		}
	}

	private void compareValue() {
		if ((atempActTotal > 870) && actC >= 6) {
			act++;
			sendMsg2(17, act);
		}
	}

	/**
	 * Clears only the action-run state; the turn run continues.
	 */
	private void reductionValue() {
		actTempC = 0;
		actTemp = 0;
		actC = 0;
		firstActCount = 0;
		atempActTotal = 0;
	}

	/**
	 * Sums of exactly 10000 or 20000 count as neither turn nor action.
	 */
	private void calcMoveSubsectionForHPM() {
		if (turnCount > 20000) {
			turn++;
			sendMsg2(16, turn);
		} else if ((turnCount > 10000) && (turnCount < 20000)) {
			act++;
			sendMsg2(17, act);
		}
		turnCount = 0;
		firstTurnCount = 0;
	}

	/**
	 * @param durt
	 *            波峰中心时间
	 * @param bt
	 *            波峰值
	 */
	private void clacSnore151016(long durt, float bt) {
		// Raw difference is used for run detection and lastCompareTmp; only the display value
		// below is rounded.
		float compareTmp = bt - snoreSimpleAvg;
		Log.i("", "dbAv:::::   " + bt + "  " + "snoreSimpleAvg " + snoreSimpleAvg);
		if (compareTmp > SnoreCoefficient) {// 认为是打鼾
			compareTmpList.add(compareTmp);
			lastDbavMaxTmp = Math.max(lastDbavMaxTmp, bt);
			if (waveCrestValue < bt) {
				waveCrestValue = bt;
				waveCrestTime = durt;
			}
			if (compareTmpList.size() == 1) {
				snoreStartTime = durt;
			}
		} else {// 若不是认为是在下降，或不是打鼾
			Log.i("", "lastCompareTmp:::::   " + lastCompareTmp + "  " + "SnoreCoefficient " + SnoreCoefficient);
			// Only the first sub-margin sample after a run is judged; later ones find
			// lastCompareTmp below the margin and just clear.
			if (lastCompareTmp > SnoreCoefficient) {// 上一次是下降且是打鼾
				snoreStopTime = durt;
				long periodTime = snoreStopTime - snoreStartTime;
				long breathRatePeriodTime = waveCrestTime - lastWaveCrestTime;
				Log.e("sherlock", "波峰" + compareTmpList.size() + "个点::时长::" + periodTime + "周期时长::" + breathRatePeriodTime);

				// Runs are judged by crest-to-crest spacing strictly between 2800 and 6000 ms; for
				// the first run lastWaveCrestTime is 0, so the spacing equals the crest time.
				if ((breathRatePeriodTime > TSnoreRateMin) && (breathRatePeriodTime < TSnoreRateMax)) {
					Log.d("sherlock", "波形符合::" + snoreCountForTemp);
					if (snoreCountForTempTime.size() > 0) {
						if (snoreStopTime - snoreCountForTempTime.get(snoreCountForTempTime.size() - 1) > TSnoreRateMax) {
							snoreCountForTemp = 0;
							snoreCountForTempTime.clear();
						}
					}
					snoreCountForTemp++;
					snoreCountForTempTime.add(snoreStopTime);
					// Up to four stop times are kept, so the span covers at most three run-to-run
					// intervals.
					if (snoreCountForTempTime.size() > (SnoreCountCon + 1)) {
						snoreCountForTempTime.remove(0);
					}
					long tempRateTime = snoreStopTime - snoreCountForTempTime.get(0);

					if (snoreCountForTemp >= SnoreCountCon) {
						if ((tempRateTime > SnoreCountCon * TSnoreRateMin) && (tempRateTime < SnoreCountCon * TSnoreRateMax)) {
							// Runs per minute by long division, clamped to 12..20: a 12000 ms span
							// gives 180000 / 12000 = 15.
							float rates = (Math.min(Math.max((SnoreCountCon * 60000 / tempRateTime), 12), 20));

							if (breathRate < 12) {
								breathRate = 16;
							}
							// Example: breathRate 16 and rates 15 give 15.8; hr 60 becomes 0.9*60
							// + 0.1*69.125 = 60.9125, posted as 16 and 61.
							breathRate = breathRate * 0.8f + rates * 0.2f;
							double hrs = breathRate * 4.375;
							hr = hr * 0.9f + hrs * 0.1f;
							Log.e("sherlock", "breathRate：" + breathRate + "-hr：" + hr);
							sendMsg2(8, Math.round(breathRate));
							sendMsg2(9, Math.round(hr));
						} else {
							Log.e("sherlock", "三次范围不对" + tempRateTime);
						}
					}
				} else {// 周期时长不符合
					snoreCountForTemp = 0;
					snoreCountForTempTime.clear();
					lastActTime = durt;
				}
				lastSnoreStartTime = snoreStartTime;
				lastSnoreStopTime = snoreStopTime;
				lastWaveCrestTime = waveCrestTime;

			}
			// waveCrestTime is kept, but the next run's first sample replaces it because with the
			// defaults its value exceeds 700.
			compareTmpList.clear();
			lastDbavMaxTmp = 0;
			waveCrestValue = 0;
		}
		lastCompareTmp = compareTmp;

		// 记录入链表用于收集间隔，平滑输出
		float a = Math.round(compareTmp * 10);
		float data = a / 10;
		compareTmp = (data > SnoreCoefficient ? data : 0);
		showedList1.add(compareTmp);
		// Trimming starts only past 50 points, so the list holds the larger of 50 and maxNum: with
		// maxNum 30 it stays at 50.
		if (showedList1.size() > 50) {
			if (showedList1.size() > maxNum) {
				showedList1.remove(0);
			}
		}
	}

	/**
	 * The Message is queued on the constructor's handler and handled on its thread later, not
	 * inline.
	 */
	private void sendMsg(int mode, Object datas) {
		Message mymsg = new Message();
		mymsg.what = mode;
		mymsg.obj = datas;
		handler.sendMessage(mymsg);
	}

	/**
	 * Builds and sends the Message exactly as sendMsg does.
	 */
	private void sendMsg2(int mode, Object datas) {
		Message mymsg = new Message();
		mymsg.what = mode;
		mymsg.obj = datas;
		handler.sendMessage(mymsg);
	}
}
