/*
 * Turns packets of radar samples into breathing rate, heart rate, bed presence, movement counts
 * and one SleepReport row per two minutes. The clacWave entry points walk a packet in pairs: the
 * averaged pair feeds the breathing detector clacWaveBT and the presence estimator calcInbed,
 * while the later slots feed sumHrCrests and, in two of them, calcMove2. All detectors share
 * instance state (baselines btLine and hrLine, the rate fields, inbedStutas, lastMoveTime and the
 * no-breathing flags), so the order of calls within a packet matters. toSetData then masks the
 * rates by presence, and analysisTwoMinData appends rows. Packets should arrive in time order,
 * since every detector works from differences to earlier timestamps.
 */
package com.garberia.radarbasic.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

public class ClacRadar180516 {
	/**
	 * Caps lineWaveList, testWaveList and btCrestWaveList; the oldest entries are removed first.
	 */
	static final int MAX_SAMPLES = 800;

	/** 最近 一串心率峰值 最近 一个峰值 */
	public int lastWavehr = 0;
	/**
	 * Start time of the previous heart crest; the gap to the next start gives an instant rate of
	 * 30000 divided by the gap in ms.
	 */
	public long lastStarthr = 0;
	public long lastEndhr = 0;
	public long lastTimehr = 0;
	public float lastRateHR = 0;
	public int hrCountN = 0;
	public int hrRate = 0;//心率
	public int hrCountSum = 0;

	/**
	 * Moving baseline of the heart channel, giving each new sample 0.5% weight; crests must rise
	 * more than 20 above it.
	 */
	public float hrLine = 130;

	public int lastWaveBT = 0;// 最近 一串呼吸峰值 最近 一个峰值
	public long lastStartBT = 0;
	public long lastEndBT = 0;
	public long lastMaxBT = 0;
	public long lastTimeBT = 0;
	public float lastRateBT = 0;
	public int btCountN = 0;
	public int btRate = 0;//呼吸率
	public int btCountSum = 0;

	/**
	 * Moving baseline of the breathing channel, giving each new sample 1% weight.
	 */
	public float btLine = 150;

	// 平静 呼吸
	public int notRRCountN = 0;
	int outBedTimes = 0;
	long onbedTime = 0;
	long outbedTime = 0;

	boolean isEnd = false;
	String sleepId = "";

	public ArrayList<Integer> last200WaveValueList = new ArrayList<Integer>();
	/** two minute HR data */
	ArrayList<Integer> heartRateListTwoMin = new ArrayList<Integer>();
	ArrayList<Integer> respiratoryRateListTwoMin = new ArrayList<Integer>();
	public ArrayList<Integer> testWaveList = new ArrayList<Integer>();
	public ArrayList<Integer> lineWaveList = new ArrayList<Integer>();//呼吸直线数据列表
	ArrayList<Integer> heartRateListN = new ArrayList<Integer>();
	/**
	 * Assumed spacing in ms between successive samples; clacWave401 and sumHrCrests use the same
	 * 77 as a literal.
	 */
	long durTime = 77;
	public long curDataTime = 0;
	public long lastDataTime = 0;
	public long lastInbedTime = 0;
	private int curId = 0;
	private int preId = 0;

	/**
	 * Milliseconds credited to the rebuilt clock in clacWave401 for each step of the packet id.
	 */
	private int preLineTime = 16200;

	/**
	 * Expects at least 21 values: slots 1 to 10 are breathing samples averaged in pairs, slots 11
	 * to 20 are heart samples. The second heart sample of each pair is spread over the packet
	 * span, e.g. with preDataTime 5000, dataTime 6000 and i = 1 it is stamped 5000 + 1000 * 2 / 10
	 * = 5200.
	 */
	public void clacWave(int[] datas, long dataTime, long preDataTime) {
		for (int i = 1; i < 11; i += 2) {
			long dataTimeT = dataTime - preDataTime;
			long btStartTime = i * durTime + preDataTime;
			clacWaveBT((datas[i] + datas[i + 1]) / 2, btStartTime + dataTime);
			calcMove2((datas[i] + datas[i + 1]) / 2, datas[i + 10], dataTime);// 运动
			calcInbed((datas[i] + datas[i + 1]) / 2, btStartTime);
			sumHrCrests(datas[i + 10], btStartTime);
			sumHrCrests(datas[i + 11], dataTimeT * (i + 1) / 10 + preDataTime);
		}
		toSetData();
		analysisTwoMinData(dataTime);
	}

	/**
	 * Expects at least 121 values: slots 1 to 60 are breathing, 61 to 120 heart, and each
	 * breathing pair owns two heart samples stamped 77 ms apart. Unlike the other entry points it
	 * does not call toSetData.
	 */
	public void clacWave121(int[] datas, long dataTime, long preDataTime) {
		for (int i = 1; i < 61; i += 2) {

			long btStartTime = i * durTime + preDataTime;

			clacWaveBT((datas[i] + datas[i + 1]) / 2, btStartTime);
			calcInbed((datas[i] + datas[i + 1]) / 2, btStartTime);
			calcMove2((datas[i] + datas[i + 1]) / 2, datas[i + 60], dataTime);
			calcMove2((datas[i] + datas[i + 1]) / 2, datas[i + 61], dataTime);
			sumHrCrests(datas[i + 60], btStartTime);
			sumHrCrests(datas[i + 61], btStartTime + durTime);
		}
		analysisTwoMinData(dataTime);
	}

	/**
	 * Slot 0 carries a packet id that wraps at 256, and lastDataTime is a clock rebuilt from id
	 * steps rather than from mDataTime; slots 1 to 200 are breathing, 201 to 400 heart.
	 */
	public void clacWave401(int[] mDatas, long mDataTime, long mPreDataTime) {
		curDataTime = mDataTime;

		curId = mDatas[0];
		// Seeds the clock one preLineTime before the first packet's time.
		if (lastDataTime == 0) {
			lastDataTime = mDataTime - preLineTime;
		}
		int idT = curId - preId;

		long dataTimeT = mDataTime - mPreDataTime;
		// A gap longer than 256 id steps (256 * 16200 = 4147200 ms) cannot be resolved from the
		// wrapping id, so the real elapsed time is added instead.
		if (dataTimeT > preLineTime * 256) {
			lastDataTime = lastDataTime + dataTimeT;
		} else {
			if (idT > 0) {
				lastDataTime = lastDataTime + (idT) * preLineTime;
			} else {
				// A negative step is read as a wrap: preId 250 and curId 3 give -247 + 256 = 9
				// steps, or 145800 ms; an unchanged id counts as a full 256-step wrap.
				lastDataTime = lastDataTime + (idT + 256) * preLineTime;
			}

			idT = curId - preId;
		}

		long btStartTime = 0;
		// A 401-value packet gives (401 - 1) / 2 = 200, so the clock advances 200 * 77 = 15400 ms
		// after processing.
		int length = (mDatas.length - 1) / 2;
		for (int i = 1; i < 201; i += 2) {
			btStartTime = i * 77 + lastDataTime;

			clacWaveBT((mDatas[i] + mDatas[i + 1]) / 2,
					btStartTime);
			calcInbed((mDatas[i] + mDatas[i + 1]) / 2, btStartTime);
			sumHrCrests(mDatas[i + 200],
					btStartTime);
			sumHrCrests(mDatas[i + 201], btStartTime + 77);
		}
		toSetData();
		analysisTwoMinData(mDataTime);
		lastDataTime = lastDataTime + length * 77L;
		preId = curId;
	}

	/**
	 * The first call only stores the time. A later call writes rows once more than 120000 ms has
	 * passed since the last row: e.g. 370000 ms gives xc = 3, so two filler rows (zeros, cycle
	 * code 9) come before the measured row.
	 */
	public void analysisTwoMinData(long time) {

		if (lastTimeAnalysisTwoMinData == 0) {
			lastTimeAnalysisTwoMinData = time;
		}
		if (time - lastTimeAnalysisTwoMinData > 120000) {
			int xc = (int) ((time - lastTimeAnalysisTwoMinData) / 120000);
			if (xc > 1) {
				for (int i = 1; i < xc; i++) {
					sr.getTurnList().add(0);
					sr.getHeartRateList().add(0);
					sr.getRespiratoryRateList().add(0);
					sr.getSleepCycleList().add(9);
				}
			}

			// Only state 2 yields a measured row; states 1 and 3 are recorded like being out of
			// bed.
			if (inbedStutas == 2) {
				if (lastInbedTime == 0) {
					lastInbedTime = time;
				}
				sr.getTurnList().add(moveCountFor2Min);
				sr.setTurnTimes(moveCount);

				int heartRate = 0;
				if (heartRateListTwoMin.size() != 0) {
					float totalHR = 0;
					for (int i = 0; i < heartRateListTwoMin.size(); i++) {
						totalHR += heartRateListTwoMin.get(i);
					}
					// Truncated mean of the window; an empty window or a non-positive mean falls
					// back to lastRateHR.
					heartRate = (int) (totalHR / heartRateListTwoMin.size());
					if (heartRate <= 0) {
						heartRate = (int) lastRateHR;
					}
					sr.getHeartRateList().add(heartRate);
					heartRateListTwoMin.clear();
				} else {
					sr.getHeartRateList().add((int) lastRateHR);
				}

				if (respiratoryRateListTwoMin.size() != 0) {
					float totalRR = 0;
					for (int i = 0; i < respiratoryRateListTwoMin.size(); i++) {
						totalRR += respiratoryRateListTwoMin.get(i);
					}
					int rr = (int) (totalRR / respiratoryRateListTwoMin.size());
					if (rr <= 0) {
						rr = (int) lastRateBT;
					}
					sr.getRespiratoryRateList().add(rr);
					respiratoryRateListTwoMin.clear();
				} else {
					sr.getRespiratoryRateList().add((int) lastRateBT);
				}

				// The first in-bed row gets code 5. Later rows use sleepT from calcCycle while
				// asleep, within 200 s of a movement or within 200 s of the current in-bed spell
				// starting; otherwise code 8 is written once and isSleepping stays set, so every
				// later in-bed row uses sleepT.
				if (onbedTime == 0) {
					onbedTime = time;
					isEnd = false;
					sr.getSleepCycleList().add(5);
				} else {
					if (isSleepping || time - lastMoveTime <= 200000
							|| time - lastInbedTime <= 200000) {
						sr.getSleepCycleList().add(sleepT);
					} else {
						sr.getSleepCycleList().add(8);
						isSleepping = true;
					}
				}
				outbedTime = 0;
			} else {
				// Clearing lastInbedTime restarts the 200 s grace period for the next in-bed
				// spell.
				lastInbedTime = 0;
				if (onbedTime != 0) {

					if (outbedTime == 0) {
						outbedTime = time;
					}
					// After having been in bed, more than 600000 ms out of bed, counted from the
					// first out-of-bed row, sets isEnd and code 6; shorter absences write 3, and 4
					// means never in bed yet.
					if (outbedTime > 0 && time - outbedTime > 600000) {
						isEnd = true;
						sr.getSleepCycleList().add(6);
					} else {
						sr.getSleepCycleList().add(3);
					}
				} else {
					sr.getSleepCycleList().add(4);
				}
				sr.getTurnList().add(0);
				sr.getHeartRateList().add(0);
				sr.getRespiratoryRateList().add(0);
			}
			// Starts the next window; moveCountFor2Min counts only movements since the previous
			// row.
			moveCountFor2Min = 0;
			lastTimeAnalysisTwoMinData = time;
		}
	}

	public long lastTimeAnalysisTwoMinData = 0;

	public ArrayList<Integer> btCrestHRWaveList = new ArrayList<Integer>();
	boolean isStartBTCrest = false;
	boolean isCalcBTCrest = false;

	int hrUP = 0;
	int lastHrValue = 0;
	int upCount = 0;
	int hrCrestCount = 0;
	int hrWavePoints = 0;
	long hrLastCalcTime = 0;
	int hrActCount = 0;
	public ArrayList<Integer> hrActList = new ArrayList<Integer>();

	/**
	 * no RR
	 */
	boolean standbyNRR = false;
	boolean standbyLRR = false;
	long noRRStartTime = 0;

	public int lastStdev = 0;
	public ArrayList<Integer> btWaveListForInbed = new ArrayList<Integer>();
	/**
	 * Set by calcInbed; toSetData treats 1 and 2 as in bed.
	 */
	public int inbedStutas = 0;// 0=off 1=quite 2=think 3=sleep

	int inbedCount = 0;
	int outbedCount = 0;
	int stInbed = 0;
	int stInbed50p = 0;
	int sumIndex = 0;
	int sum50 = 0;
	public ArrayList<Integer> btCrestWaveList = new ArrayList<Integer>();
	int calcStdevSum = 0;
	public long lastStdevDw = 0;
	private float stdevLast = 0;
	private int stdev = 0;

	/**
	 * Samples not more than 20 above hrLine are zeroed, and each rise from zero counts as a crest,
	 * kept when its instant rate is 45 to 130. Every 10 s the window rate is crests * 30000 /
	 * (points * 77), e.g. 20 crests over 130 points gives 600000 / 10010 = 59. Accepted rates are
	 * averaged over the last 20; all of this runs only on a rising edge.
	 */
	public void sumHrCrests(int hrValue, long time) {
		// Rounded fixed-point update: hrLine 130 and sample 330 give (129350 + 1650) / 1000 =
		// 131.0.
		hrLine = Math.round(hrLine * 995 + hrValue * 5) / 1000.0f;
		hrWavePoints++;
		if (hrValue < hrLine + 20) {
			hrValue = 0;
		}

		if (lastWavehr == 0 && hrValue != 0) {
			// 心率取峰值个数来测算
			if (time - lastStarthr != 0) {
				int t = (int) (30000 / (time - lastStarthr));
				lastStarthr = time;
				if (t >= 45 && t <= 130) {
					hrCrestCount++;
				}

				if (hrLastCalcTime == 0) {
					hrLastCalcTime = time;
					if (lastRateHR == 0)
					{
						// Seeds the very first rate with 60 to 74 so averages have a start value.
						lastRateHR = 60 + new Random().nextInt(15);
						heartRateListN.add((int) lastRateHR);
					}
				} else {
					if (time - hrLastCalcTime > 10000) {
						if (hrCrestCount == 0) {
							// A window without counted crests is treated as holding 22.
							hrCrestCount = 22;
						}
						t = hrCrestCount * 30000 / (hrWavePoints * 77);
						if (t >= 45 && t <= 130) {
							heartRateListN.add(t);
							int sumHr = 0;
							for (int i = 0; i < heartRateListN.size(); i++) {
								sumHr += heartRateListN.get(i);
							}
							lastRateHR = sumHr / heartRateListN.size();
							while (heartRateListN.size() > 20) {
								heartRateListN.remove(0);
							}
							lastTimehr = time;// 最后一次正常测算的心率
							hrRate = (int) lastRateHR;
							heartRateListTwoMin.add(hrRate);
							hrCountSum++;
						} else {
							// Rejected windows only act after 20 s without a valid rate:
							// lastRateHR plus 0 to 4, blended with 4.7 times the breathing rate.
							// E.g. 72 and lastRateBT 15 give 43.2 + 28.2 = 71. Only hrRate changes
							// here, not lastRateHR.
							if (time - lastTimehr > 20000) {
								int sumHr = (int) (lastRateHR + new Random().nextInt(5));
								if (lastRateBT > 0) {

									sumHr = (int) (((sumHr) * 0.6f + lastRateBT * 4.7 * 0.4f));
								}
								heartRateListN.add(sumHr);
								sumHr = 0;
								for (int i = 0; i < heartRateListN.size(); i++) {
									sumHr += heartRateListN.get(i);
								}
								hrRate = sumHr / heartRateListN.size();
								while (heartRateListN.size() > 20) {
									heartRateListN.remove(0);
								}
							}
						}

						hrLastCalcTime = time;
						hrWavePoints = 0;
						hrCrestCount = 0;
						hrWavePoints = 0;
					} else {
						if (lastWavehr == 0) {
							// 峰值开始
						} else {
							if (hrValue == 0) {
								// 峰值结束

							}

						}
					}
				}
			}
		}
		lastWavehr = hrValue;
	}

	/**
	 * Samples above btLine - 5 form a crest; when it ends, its spread sets the next dead band and
	 * feeds calcCycle, and its timing drives both the breathing rate and the short-crest
	 * no-breathing episode. The low-amplitude episode check runs on every sample.
	 */
	public void clacWaveBT(int value, long time) {
		Log.e("clacWaveBT", "clacWaveBT: btValue="+value+"  "+time);
		// E.g. btLine 150 and value 250 give (14850 + 250) / 100 = 151.0.
		btLine = Math.round(btLine * 99 + (value) * 1) / 100.0f;

		// The dead band for the display line widens with the last crest spread: over 100 gives 40,
		// over 50 gives 20, otherwise 5.
		int offset = 0;
		if (lastStdev > 100) {
			offset = 40;
		} else if (lastStdev > 50) {
			offset = 20;
		} else {
			offset = 5;
		}
		int value2 = 0;

		if (Math.abs(value - btLine) > offset) {
			value2 = value;
		} else {
			value2 = (int) btLine;
		}
		lineWaveList.add(value2);// 直线
		lineWaveList.add(value2);// 直线

		while (lineWaveList.size() > MAX_SAMPLES) {
			lineWaveList.remove(0);
		}

		if (value > (btLine - 5)) {// 在线上
			btCrestWaveList.add(value);// 峰值
			while (btCrestWaveList.size() > MAX_SAMPLES) {
				btCrestWaveList.remove(0);
			}
		} else {
			// Zeroing here makes value double as the in-crest flag stored in lastWaveBT.
			value = 0;
		}

		if (lastWaveBT == 0 && value != 0) {
			lastStartBT = time;
			isStartBTCrest = true;
		} else if (lastWaveBT != 0 && value == 0) {
			isStartBTCrest = false;

			float sum = 0;
			for (int i = 0; i < btCrestWaveList.size(); i++) {
				sum += Math.pow(btCrestWaveList.get(i) - btLine, 2);
			}
			// Root of the summed squares, not divided by the count, so longer crests score higher.
			float tt = (float) Math.sqrt(sum);
			lastStdev = (int) tt;

			// Must run before the clear below, because it reads the same crest samples.
			calcCycle(time);// 计算呼吸标准方差
			{// 基本算法
				btCrestWaveList.clear();

				// t1 is the crest length, t3 the time since the last crest accepted by length, t4
				// since the last valid rate, t65 since the last movement.
				long t1 = time - lastStartBT;
				long t3 = time - lastEndBT;
				long t4 = time - lastTimeBT;
				long t6 = lastStartBT - lastEndBT;
				long t65 = time - lastMoveTime;

				// 连续四次
				if (t1 > 100 && t1 < 1000) {
					notRRCountN++;
				} else if(t1 >= 1000){
					notRRCountN = 0;
				}
				System.out.print("\n bt"+time+"crest="+t1+"--trough="+t6+"--cycle="+t3+"--noRRStartTime="+noRRStartTime+"--notRRCountN="+notRRCountN+"standbyNRR"+standbyNRR);

				// Exactly the fourth short crest, with a rate within 40 s and no movement for 10
				// s, starts an episode with btRate 0.
				if (!standbyNRR && notRRCountN == 4 && noRRStartTime == 0 && t4 < 40000 && t65 > 10000) {//满足4次条件，且没有开始启动
					if (!standbyLRR) {
						noRRStartTime = time;
						btRate = 0;
						standbyNRR = true;
					}
				}

				// Crests of 400 to 4000 ms are timed; a cycle of 1800 to 8000 ms extends the run,
				// anything else resets it, and lastEndBT moves either way.
				if (t1 > 400 && t1 < 4000) {
					if (t3 > 1800 && t3 < 8000) {
						btCountN++;
						isCalcBTCrest = true;
						// A rate is produced only from the third consecutive good cycle.
						if (btCountN > 2) {
							if (standbyNRR) {// 有效了
								// A crest with spread over 100 ends a running no-breathing
								// episode.
								if (noRRStartTime > 0 && tt > 100)
								{
									noRRStartTime = 0;
									standbyNRR = false;
									standbyLRR = false;
								}
							}
							// E.g. t3 = 4000 gives 15 per minute. A change over 40% gets 10%
							// weight, otherwise 30%: last 15 and new 20 (33%) give 10.5 + 6 =
							// 16.5, rounded to 17.
							float val = Math.round(60000l / t3);
							if (lastRateBT == 0) {
								lastRateBT = val;
							}

							if ((Math.abs(val - lastRateBT) * 100 / lastRateBT) > 40) {
								val = Math.round((lastRateBT * 0.9f + val * 0.1f));
							} else {
								val = Math.round((lastRateBT * 0.7f + val * 0.3f));
							}
							lastRateBT = val;

							lastTimeBT = time;
							btRate = (int) lastRateBT;
							respiratoryRateListTwoMin.add(btRate);

							btCountSum++;

						}
					} else {
						btCountN = 0;
					}
					lastEndBT = time;
				}
			}
		}

		long t4 = time - lastTimeBT;
		long t6 =  time-lastMoveTime;

		// Low recent energy from calcInbed (stInbed50p under 200), with a rate within 40 s and no
		// movement for 10 s, starts a low-amplitude episode; energy over 200 ends it and restores
		// lastRateBT.
		if (!standbyLRR && noRRStartTime == 0 && stInbed50p < 200
				&& t4 < 40000&& t6>10000 &&!standbyNRR) {
			noRRStartTime = time;
			standbyLRR = true;
			btRate = 0;
		}
		if (standbyLRR && stInbed50p > 200 && noRRStartTime > 0) {
			// 出现了呼吸峰值
			noRRStartTime = 0;
			btRate = (int) lastRateBT;
			standbyNRR = false;
			standbyLRR = false;
		}
		// No valid rate for 40 s forces btRate to 0 whatever the episodes say.
		if (time - lastTimeBT > 40000) {
			btRate = 0;
		}

		lastWaveBT = value;

	}

	/**
	 * Squared deviations from btLine, with deviations of 5 or less zeroed (12 gives 144), fill a
	 * 150-entry window. Once full, stInbed is the root of the whole sum and stInbed50p of the
	 * newest 49 entries; the counters demand more consecutive windows the weaker the signal, and
	 * then 20 entries are dropped so the next evaluation comes 20 samples later.
	 */
	private void calcInbed(int dt, long time) {
		int t = Math.abs(dt - (int) btLine);
		if (t - 5 <= 0) {
			t = 0;
		}
		t = (int) Math.pow(t, 2);
		btWaveListForInbed.add(t);
		if (btWaveListForInbed.size() >= 150) {
			float tt = 0;
			float tt50 = 0;
			for (int i = 0; i < btWaveListForInbed.size(); i++) {
				tt += btWaveListForInbed.get(i);
				if (i > 100) {
					tt50 += btWaveListForInbed.get(i);
				}
			}
			stInbed = (int) Math.sqrt(tt);
			stInbed50p = (int) Math.sqrt(tt50);
			// Over 500 sets state 2 at once, over 400 after 2 windows, over 200 after 5. Exactly 0
			// leaves at once, up to 30 after 2, up to 60 after 4; 61 to 200 resets both counters.
			// outBedTimes counts changes to 0.
			if (stInbed > 500) {
				inbedCount++;
				outbedCount = 0;
				if (inbedCount > 0) {
					inbedStutas = 2;
				}
			} else if (stInbed > 400) {
				inbedCount++;
				outbedCount = 0;
				if (inbedCount > 1) {
					inbedStutas = 2;
				} else if (inbedStutas == 0) {
					inbedStutas = 1;
				}
			} else if (stInbed > 200) {
				inbedCount++;
				outbedCount = 0;
				if (inbedCount > 4) {
					inbedStutas = 2;
				} else if (inbedStutas == 0) {
					inbedStutas = 1;
				}
			} else {
				if (stInbed == 0) {
					outbedCount++;
					inbedCount = 0;
					if (inbedStutas != 0) {
						inbedStutas = 0;
						outBedTimes++;
					}
				} else if (stInbed <= 30) {
					outbedCount++;
					inbedCount = 0;
					if (outbedCount > 1) {
						if (inbedStutas != 0) {
							inbedStutas = 0;
							outBedTimes++;
						}
					}
				} else if (stInbed <= 60) {
					outbedCount++;
					inbedCount = 0;
					if (outbedCount > 3) {
						if (inbedStutas != 0) {
							inbedStutas = 0;
							outBedTimes++;
						}
					}
				} else {
					outbedCount = 0;
					inbedCount = 0;
				}

			}
			// These rules override the counters: stInbed equal to stInbed50p and over 100 means
			// all energy is in the newest entries, giving 1.
			if (stInbed50p == 0 && stInbed == 0) {
				inbedStutas = 0;
			} else if (stInbed50p > 100 && stInbed == stInbed50p) {
				inbedStutas = 1;
			} else if (stInbed50p > 300 && stInbed > 500) {
				inbedStutas = 2;
			} else if (stInbed50p == 0 && stInbed < 300) {
				inbedStutas = 3;
			}

			for (int i = 0; i < 20; i++) {
				btWaveListForInbed.remove(0);
			}
		}

	}

	/**
	 * Crest spread is the root of the summed squares divided by 10, whatever the crest length.
	 * Squared changes between crests add up for five minutes; the root then picks sleepT: over
	 * 25000 gives 2, over 5000 gives 1, otherwise 0. The crest list and the sum are then reset.
	 */
	private void calcCycle(long time) {

		float sum = 0;
		for (int i = 0; i < btCrestWaveList.size(); i++) {
			sum += Math.pow((btCrestWaveList.get(i) - btLine), 2);
		}

		stdev = (int) Math.sqrt(sum / 10);

		if (lastStdevDw == 0) {
			lastStdevDw = time;// 最后一次 标准方法存储 时间
		}
		if (time - lastStdevDw < 60 * 5 * 1000) {// 一次多长时间 平方持续 五分钟
			double t = Math.pow(stdev - stdevLast, 2);
			calcStdevSum += t;
			stdevLast = stdev;
		} else {
			int m = (int) Math.sqrt(calcStdevSum);
			if (m > 25000) {
				sleepRem++;
				if (sleepRem > 0) {
					sleepT = 2;
				}
				sleep0 = 0;
				sleep1 = 0;
			} else if (m > 5000) {
				sleep1++;
				if (sleep1 > 0) {
					sleepT = 1;
				}
				sleep0 = 0;
				sleepRem = 0;
			} else {
				sleep0++;
				if (sleep0 > 0) {
					sleepT = 0;
				}
				sleep1 = 0;
				sleepRem = 0;
			}
			btCrestWaveList.clear();
			calcStdevSum = 0;
			lastStdevDw = time;
		}

	}

	int sleep0 = 0;
	int sleep1 = 0;
	int sleepRem = 0;
	/**
	 * Sleep stage code copied into report rows by analysisTwoMinData; starts at 2 until the first
	 * five-minute verdict.
	 */
	int sleepT = 2;

	public ArrayList<Integer> moveWaveList = new ArrayList<Integer>();

	public int moveCount = 0;
	public int moveCountFor2Min = 0;

	int calcMoveSum = 0;
	float calcMoveSumLast = 50;
	public long lastMoveDw = 0;
	private long lastStartMove = 0;
	private long lastEndMove = 0;
	private long lastMoveTime = 0;
	private float moveValue = 0;
	private float moveValueLast = 0;
	boolean isSleepping = false;

	/**
	 * Heart samples more than 45 from hrLine form a run. When a run ends, a length over 3 is
	 * stored, keeping the last 5; a total over 20 counts one movement, at most one per 20 s, and
	 * clears the history. E.g. runs 6, 8 and 9 sum to 23. testWaveList gets 230 or 200 as a
	 * marker.
	 */
	private void calcMove2(int dtbt, int rr, long time) {

		int t = Math.abs(rr - hrLine) > 45 ? 230 : 200;
		testWaveList.add(t);// User to calc moving
		while (testWaveList.size() > MAX_SAMPLES) {
			testWaveList.remove(0);
		}

		if (Math.abs(rr - hrLine) > 45) {// xin lv gai bian
			// 计算实时心率 需要保持峰值数 连续变化 高起 才算运动
			hrActCount++;

		} else if (hrActCount != 0) {
			if (hrActCount > 3) {
				hrActList.add(hrActCount);
			}
			while (hrActList.size() > 5) {
				hrActList.remove(0);
			}
			int sum = 0;
			for (int i = 0; i < hrActList.size(); i++) {
				sum += hrActList.get(i);
			}
			if (sum > 20) {
				hrActList.removeAll(hrActList);

				if (time - lastMoveTime > 20000) {
					moveCount++;
					moveCountFor2Min++;
					lastMoveTime = time;
				}
			}
			hrActCount = 0;
		}
	}

	/**
	 * With a no-breathing episode running, only btRate is forced to 0 and hrRate stays as it is;
	 * otherwise missing rates come from the last smoothed values, or 66 for heart.
	 */
	private void toSetData() {
		if (inbedStutas == 0) {// 离床
			btRate = 0;
			hrRate = 0;
			moveCount = 0;
		} else if (inbedStutas == 1 || inbedStutas == 2) {// 在床上
			if (noRRStartTime != 0) {
				btRate = 0;
			} else {
				if (btRate == 0) {
					btRate = (int) lastRateBT;
				}
				if (hrRate == 0) {
					hrRate = (int) (lastRateHR > 0 ? lastRateHR : 66.0f);
				}
			}
		} else {
			btRate = 0;
			hrRate = 0;
			moveCount = 0;
		}

	}

	/**
	 * Each row written by analysisTwoMinData adds exactly one entry to each of its four lists.
	 */
	public SleepReport sr = new SleepReport();

	public boolean isEnd() {
		return isEnd;
	}

	public void setEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}

	public int getBtRate() {
		return btRate;
	}

	public void setBtRate(int btRate) {
		this.btRate = btRate;
	}

	public int getHrRate() {
		return hrRate;
	}

	public void setHrRate(int hrRate) {
		this.hrRate = hrRate;
	}

	public float getLastRateBT() {
		return lastRateBT;
	}

	public void setLastRateBT(float lastRateBT) {
		this.lastRateBT = lastRateBT;
	}

	public float getLastRateHR() {
		return lastRateHR;
	}

	public void setLastRateHR(float lastRateHR) {
		this.lastRateHR = lastRateHR;
	}

	public int getInbedStutas() {
		return inbedStutas;
	}

	public void setInbedStutas(int inbedStutas) {
		this.inbedStutas = inbedStutas;
	}

	public int getMoveCount() {
		return moveCount;
	}

	public void setMoveCount(int moveCount) {
		this.moveCount = moveCount;
	}

	/**
	 * Returns the movement marker list that calcMove2 fills.
	 */
	public ArrayList<Integer> getOnbedWaveList() {
		return testWaveList;
	}

	public void setOnbedWaveList(ArrayList<Integer> onbedWaveList) {
		this.testWaveList = onbedWaveList;
	}

	public ArrayList<Integer> getLineWaveList() {
		return lineWaveList;
	}

	public void setLineWaveList(ArrayList<Integer> lineWaveList) {
		this.lineWaveList = lineWaveList;
	}

	public int getMoveCountFor2Min() {
		return moveCountFor2Min;
	}

	public void setMoveCountFor2Min(int moveCountFor2Min) {
		this.moveCountFor2Min = moveCountFor2Min;
	}

}
