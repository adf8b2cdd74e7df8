/*
 * Turns radar packets into breathing, heart and in-bed readings for a UI handler. A Handler
 * registered through MyHandlerUtil takes message code 100 with a list of integers, pairs index i
 * with i + 10, passes each pair through avgData into the rolling lists heartList and
 * beathingtList, and copies the values into radar1 for csl.calcWave, whose status and rates are
 * then posted. All results go to the handler passed to the constructor, as messages whose what
 * code names the reading. Further detectors for out-of-bed events, movements, turns and snore
 * crests keep their state in fields and post act and turn counts. setMaxNum must be called before
 * packets arrive, or the rolling lists stay empty.
 */
package com.garberia.radarbasic.util.calRadar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garberia.radarbasic.util.ClacRadar180830;
import com.garberia.radarbasic.util.MyHandlerUtil;
import com.garberia.radarbasic.util.SettingUtil;
import com.garberia.radarbasic.util.entity.HMBodyWaveInfo;
import com.garberia.radarbasic.util.entity.HMBreathingInfo;
import com.garberia.radarbasic.util.entity.HMInfo;
import com.garberia.radarbasic.util.file.CreateFiles;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CalRadar2 {
    private String lastSaveTime = "";
    private String firstTime = "";
    private String endTime = "";
    private String startTime = "";
    private String newStartTime = "";
    private String tempStartMoveTime = "";
    private String startMoveTime = "";
    private String lastTempTime = "";
    private String testFirstTime = "";
    private List<HMInfo> dataListY;
    private List<HMBodyWaveInfo> tempBodyList = new ArrayList<HMBodyWaveInfo>();
    private List<Float> showedList1 = new ArrayList<Float>();
    private List<Float> showedList11 = new ArrayList<Float>();
    private List<Float> btTmpList = new ArrayList<Float>();
    private List<Float> hbTmpList = new ArrayList<Float>();
    private List<Long> curTimeTmpList = new ArrayList<Long>();
    private List<Float> compareTmpList = new ArrayList<Float>();
    private List<Long> firstMovetimeList = new ArrayList<Long>();
    private List<HMBreathingInfo> tempHMBreathingInfoList = new ArrayList<HMBreathingInfo>();
    private List<HMBreathingInfo> tempDataList = new ArrayList<HMBreathingInfo>();
    private List<Long> snoreCountForTempTime = new ArrayList<>();
    private Handler handler, handler0;
    private Context context;
    private boolean isLock = false, flg = false, isAddCount = false, isLessThan = false;
    private boolean isFirstLoadFile = false;
    private boolean isRunFile = false;
    private boolean isQuick = false;

    private int tempValue = 0, changeX = 1, mAction = 0, mMove = 0, lastMoveValue = 0;
    private int lastTempValue = -1, continueTime = 0;
    /**
     * Overwritten with 5 on every avgData call, so the initial 10 is never used for the size check
     * there.
     */
    private int samplePreSec = 10;
    /**
     * maxNum caps heartList, beathingtList and showedList1; it stays 0 until setMaxNum is called,
     * and with 0 each rolling list drops its point right after adding it, so the UI receives empty
     * lists.
     */
    private int maxNum = 0, countWaveform = 0, count200 = 0;
    private int currentMoveCount = 1;


    /**
     * TSnoreRateMin and TSnoreRateMax bound, in milliseconds, the peak-to-peak gap between
     * successive crests that clacSnore151016 accepts.
     */
    private int TSnoreMin = 600, TSnoreMax = 3000, TSnoreRateMin = 2800, TSnoreRateMax = 6000;
    private long snoreStartTime = 0, snoreStopTime = 0;
    private long lastSnoreStartTime = 0, lastSnoreStopTime = 0;
    private int snoreCountForTemp = 0;
    private int snoreCountAtNight = 0;
    private float waveCrestValue = 0;
    private long waveCrestTime = 0;
    private long lastWaveCrestTime = 0;
    private float lastWaveCrestValue = 0;
    /**
     * Number of qualifying crests needed before a breathing rate is derived; the stop-time list
     * keeps SnoreCountCon + 1 entries so that its span covers this many periods.
     */
    private int SnoreCountCon = 3;
    private int VSnoren = 50;
    private float breathRate = 16;
    private long lastActTime = 0;
    private long snoreLastActTureTime = 0;
    private int snore2AllActCount = 0;
    private int TTureMax = 4000;
    private int actCountFor2min = 0;
    private int snore10AllTurnCount = 0;
    private int snore2AllTurnCount = 0;
    private long firstCalc = 0, lastCalc = 0;
    int band = 21, sumId = 0, times = 0;
    /**
     * Slot 0 is never written by the packet handler; slots 1..10 take the first half of a packet
     * and 11..20 the second, with negative values stored as 0.
     */
    int[] radar1 = new int[band];
    private ArrayList<Float> beathingtList = new ArrayList<Float>();
    private ArrayList<Float> heartList = new ArrayList<Float>();
    private float lastDbavMaxTmp = 0;
    private float lastCompareTmp = 0.0f;
    private int act = 0, turn = 0;
    private int actTemp = 0;
    private int actTempC = 0;
    private int actC = 0;
    private float tAct = 0.0f;
    private float totalAct = 0.0f;
    private SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    private long drawTime = 0, lastMovetime = 0;
    private int countAct2 = 1;

    private float totalNotInBed = 0;
    private long countNotInBedTime = 0, lastNotInBedTime = 0;
    private long diffTime = 0, diffNotInBedTime = 0;
    private int countNotInBed = 0;
    private int count700 = 0;
    /**
     * Keeps state across packets: each packet's radar1 is passed to calcWave, and the in-bed
     * status, rates and move count are read back from it right after.
     */
    private ClacRadar180830 csl = new ClacRadar180830();

    /**
     * A sample counts toward a snore crest when it exceeds snoreSimpleAvg by more than this, i.e.
     * dbAv above 700 with the defaults.
     */
    private float SnoreCoefficient = 260;
    /**
     * Baseline subtracted from every sample by the snore and movement detectors; no shown code
     * changes it.
     */
    private float snoreSimpleAvg = 440;
    private float minDBAvg = 440;

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    /**
     * Must run on a thread with a Looper, because initHandler creates a Handler bound to the
     * calling thread's Looper; results are posted to h.
     */
    public CalRadar2(Context c, Handler h) {
        context = c;
        handler = h;
        dataListY = new ArrayList<HMInfo>();
        clearData();
        initHandler();
    }

    /**
     * Resets per-session state, including the static SettingUtil.bleName, so building an instance
     * also clears that shared value for every reader.
     */
    private void clearData() {
        dataListY.clear();
        tempHMBreathingInfoList.clear();
        testFirstTime = "";
        isFirstLoadFile = false;
        changeX = 1;
        breathRate = 16;
        hr = 60;
        firstTime = "";
        endTime = "";
        lastTempValue = -1;
        lastTempTime = "";
        continueTime = 0;
        SettingUtil.bleName = "";
    }

    private void initHandler() {
        handler0 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Code 100 carries one packet whose two halves hold the two channels, paired by
                // index i and i + 10.
                if (msg.what == 100) {
                    ArrayList<Integer> temp = (ArrayList<Integer>) msg.obj;
                    String s = "";
                    String o = "";
                    int i = 10;
                    // The pairing fits a 20-value list, giving pairs (0,10) to (9,19); with 22 or
                    // more values j + 10 reaches 21 and radar1 throws
                    // ArrayIndexOutOfBoundsException.
                    for (i = 0; i < temp.size() / 2; i++) {
                        int k = i + 10;
                        int j = i + 1;
                        int q = 0;
                        int p = 0;
                        if (temp.get(i) >= 0) {
                            q = temp.get(i);
                        } else {
                            // Signed bytes are lifted to 0..255 for calData, so -56 becomes 200.
                            q = temp.get(i) + 256;
                        }
                        if (temp.get(k) >= 0) {
                            p = temp.get(k);
                        } else {
                            p = temp.get(k) + 256;
                        }
                        // Each pair goes through the smoothing path first, so heartList and
                        // beathingtList already include this packet when they are sent below.
                        calData(q, p);
                        // Unlike the values given to calData, radar1 clamps negatives to 0 instead
                        // of lifting them, so a raw -56 is 200 for calData but 0 here.
                        if (temp.get(i) > 0) {
                            radar1[j] = temp.get(i);
                        } else {
                            radar1[j] = 0;
                        }
                        s = s + temp.get(i) + ",";
                        if (temp.get(k) > 0) {
                            radar1[j + 10] = temp.get(k);
                        } else {
                            radar1[j + 10] = 0;
                        }
                        o = o + temp.get(k) + ",";
                    }
                    // The message carries the field list itself rather than a copy, so later
                    // samples change what the receiver sees.
                    sendMsg(0, heartList);
                    sendMsg2(10, beathingtList);

                    csl.calcWave(radar1, System.currentTimeMillis(), 89L);
                    // Status 1 and 2 are shown the same way and zero rates show as "- -"; any
                    // other status posts nothing here, but code 19 is still sent.
                    switch (csl.getInbedStutas()) {
                        case 0:
                            sendMsg(16, "离床");
                            sendMsg2(8, "- -");
                            sendMsg2(9, "- -");
                            break;
                        case 1:
                            sendMsg(16, "在床");
                            sendMsg2(8, csl.getBtRate() > 0 ? csl.getBtRate() : "- -");
                            sendMsg2(9, csl.getHrRate() > 0 ? csl.getHrRate() : "- -");
                            sendMsg2(5, ":" + csl.getMoveCount());
                            break;
                        case 2:
                            sendMsg(16, "在床");
                            sendMsg2(8, csl.getBtRate() > 0 ? csl.getBtRate() : "- -");
                            sendMsg2(9, csl.getHrRate() > 0 ? csl.getHrRate() : "- -");
                            sendMsg2(5, ":" + csl.getMoveCount());
                            break;
                        case 3:
                            sendMsg(16, "起床");
                            sendMsg2(8, "- -");
                            sendMsg2(9, "- -");
                            break;
                    }
                    sendMsg2(19, csl.getStInbed());
                }
            }
        };
        MyHandlerUtil.newInstance().setCalcHandler(handler0);

    }
    /**
     * Called once per value pair, so every pair also posts under code 13 the time elapsed since
     * the first pair; the first call fixes testFirstTime until clearData resets the flag.
     */
    @SuppressWarnings("null")
    private void calData(final int x, final int h) {
        long lastTime = System.currentTimeMillis();  //存储的时间
        if (!isFirstLoadFile) {
            isFirstLoadFile = true;
            testFirstTime = CreateFiles.getDateFormatToString(); //第一次加载的时间
        }
        String tempTimer = SettingUtil.getTimeDifference(context, testFirstTime, CreateFiles.getDateFormatToString());
        sendMsg2(13, tempTimer);
        // h and x are ints, so the rounding leaves them unchanged, e.g. 137 stays 137.0.
        float lastHr = Math.round(h * 10) / 10.0f;
        float lastBt = Math.round(x * 10) / 10.0f;
        avgData(lastTime, lastBt, lastHr);
    }
    /**
     * Keeps the latest raw samples in three parallel lists; once more than five are held, each
     * call appends the mean of the two newest to beathingtList and heartList, e.g. breathing
     * samples 120 then 130 append 125.
     */
    private void avgData(long curTime, float bt, float hb) {
        float hbt = Math.round(hb * 10.0f) / 10.0f;
        float btt = Math.round(bt * 10.0f) / 10.0f;
        btTmpList.add(btt);
        hbTmpList.add(hbt);
        curTimeTmpList.add(curTime);
        float avgBt = 0, avgHb = 0, maxBt = 0, maxHb = 0, minHb = 0;
        // With 5 here, the first averaged point appears on the sixth pair after construction.
        samplePreSec = 5;
        if (btTmpList.size() > samplePreSec) {
            minHb = hbTmpList.get(0);
            for (int i = 0; i < btTmpList.size(); i++) {
                if (i >= 1) {
                    avgHb = (hbTmpList.get(i - 1) + hbTmpList.get(i)) / 2.0f;
                    avgBt = (btTmpList.get(i - 1) + btTmpList.get(i)) / 2.0f;
                }
                maxBt = Math.max(maxBt, btTmpList.get(i));
                maxHb = Math.max(maxHb, hbTmpList.get(i));
                minHb = Math.min(minHb, hbTmpList.get(i));
            }
            // Trimming removes at most one head per list per call, which holds each size at maxNum
            // while maxNum is not lowered.
            if (beathingtList.size() >= 50) {
                if (beathingtList.size() > maxNum) {
                    beathingtList.remove(0);
                }
            }
            beathingtList.add(avgBt);
            heartList.add(avgHb);
            if (heartList.size() > maxNum) {
                heartList.remove(0);
            }
            if (beathingtList.size() > maxNum) {
                beathingtList.remove(0);
            }
        }
        // Drops heads until fewer than ten remain, so between calls the buffers hold at most nine
        // samples.
        while (btTmpList.size() >= 10 && hbTmpList.size() >= 10) {
            btTmpList.remove(0);
            hbTmpList.remove(0);
            curTimeTmpList.remove(0);
        }
    }

    /**
     * Detects out-of-bed events from energy segments: a sample in (200, 250) with no open segment
     * opens one, recording its time and clearing the dip count, and samples in (200, 700) add to
     * totalNotInBed only while a segment is open.
     */
    private void calcIsNotInBed(long curTime, float bt) {
        Log.e("NotInBed", "--值------" + "       " + bt);
        // These open-segment checks run before the start check below, so the sample that opens a
        // segment is not examined for dips; inside a segment a drop below 100 counts one dip, and
        // the next one counts only after the value climbs back to 200 or more.
        if (totalNotInBed != 0) {
            if (bt < 100) {
                if (!isLessThan) {
                    countWaveform++;
                    isLessThan = true;
                    Log.e("NotInBed", "------------------------------------------------------完成一个波形-----" + "       " + countWaveform);
                }
            } else {
                if (isLessThan) {
                    if (bt >= 200) {
                        isLessThan = false;
                    }
                }
            }
            diffTime = curTime - countNotInBedTime;
            Log.e("NotInBed", "相差time" + "            " + diffTime + " 豪秒");
            // The decision is made once per segment, 10 s after its start; isAddCount blocks
            // repeats until the segment restarts.
            if (diffTime >= 10000 && !isAddCount) {
                diffNotInBedTime = countNotInBedTime - lastNotInBedTime;
                Log.e("bf", "  波形个数" + "           " + countWaveform);
                Log.e("bf", "  能量totalNotInBed" + "           " + totalNotInBed);
                Log.e("bf", "  离床时间 相差diffNotInBedTime" + "        " + diffNotInBedTime);
                // An event needs more than 6 s since the previous event reference, over 38000
                // accumulated energy and fewer than three dips, e.g. 180 samples averaging 220
                // give 39600.
                if (diffNotInBedTime > 6000 && totalNotInBed > 38000 && countWaveform < 3) {
                    countNotInBed++;
                    Log.e("soso", "  离床次数" + "           " + countNotInBed + "  离床时间差" + "          " + diffTime);
                    flg = true;
                }
                isAddCount = true;
            }

            if (bt >= 200 && bt < 300) {
                count200++;
            } else {
                count200 = 0;
            }
            // count200 above 33 means 34 or more consecutive samples in [200, 300); if the current
            // one is 250 or more the segment restarts now, and a flagged event moves
            // lastNotInBedTime to this restart time.
            if (count200 > 33) {
                if (bt >= 250) {
                    Log.e("NotInBed", "--重新记录第一个点-2-----" + "       ");
                    countNotInBedTime = curTime;
                    isAddCount = false;
                    isLessThan = true;
                    Log.e("NotInBed", "-----------记录startT--2---" + "       ");
                    countWaveform = 0;
                    totalNotInBed = bt;
                    count700 = 0;
                    count200 = 0;
                    if (flg) {
                        flg = false;
                        lastNotInBedTime = countNotInBedTime;
                    }
                }
            }
        }
        // A value of exactly 200 falls through to the closing branch, where it only resets
        // count700.
        if (bt > 200 && bt < 250) {
            if (totalNotInBed == 0) {
                Log.e("NotInBed", "--记录第一个点------" + "       ");
                countNotInBedTime = curTime;
                isAddCount = false;
                isLessThan = true;
                Log.e("NotInBed", "------------------------------------------------------记录startT-----" + "       ");
                countWaveform = 0;
                flg = false;
            }
            totalNotInBed = totalNotInBed + bt;
            count700 = 0;
        } else if (bt >= 250 && bt < 700) {
            if (totalNotInBed != 0) {
                totalNotInBed = totalNotInBed + bt;
            }
            count700 = 0;
        } else {
            if (totalNotInBed != 0) {
                if (bt > 700 && bt < 1000) {
                    count700++;
                } else {
                    count700 = 0;
                }
                // A segment closes after 29 consecutive samples in (700, 1000), on any value above
                // 1000, or on 0; values of exactly 700 or 1000 only reset count700.
                if (count700 > 28 || bt > 1000 || bt == 0) {
                    Log.e("NotInBed", "------------------记录count700  2          " + count700);
                    Log.e("NotInBed", "------------------记录 总 能量totalNotInBed  2          " + totalNotInBed);
                    Log.e("NotInBed", "------------------记录diffNotInBedTime  2          " + diffNotInBedTime);
                    Log.e("NotInBed", "------------------记录diffTime  2          " + diffTime);
                    // lastNotInBedTime moves to the closing time only when the segment reached 10
                    // s and the event gap was over 4 s; the timing fields are zeroed for the next
                    // segment either way.
                    if (diffTime >= 10000 && diffNotInBedTime > 4000) {
                        lastNotInBedTime = curTime;
                        Log.e("NotInBed", "  记录离床结束时间          ");
                    }
                    diffNotInBedTime = 0;
                    diffTime = 0;
                    totalNotInBed = 0;
                }
            }
        }
    }
    /**
     * Run state shared by clacSnoreMove, clacSnoreMoveForHPM and their close helpers; a run opened
     * by one method is continued by the other if both are called on one instance.
     */
    private float firstTurnCount = 0.0f, turnCount = 0.0f;
    private float firstActCount = 0.0f, atempActTotal = 0.0f;

    /**
     * Sums each run of samples above 2500 into totalAct; when the run ends, a total in (3000,
     * 20000) is a burst whose time is queued, and the third burst within 4250 ms of the queue head
     * raises act, e.g. after a reset, bursts at 0, 1500 and 3000 ms give countAct2 1, 2, 3 and
     * act++.
     */
    private void clacSnoreMove2(float bt, long curTime) {
        if (bt > 2500) {
            totalAct += bt;
        } else {
            if (totalAct > 3000 && totalAct < 20000) {
                Log.e("totalAct", "----totalAct----" + "       " + totalAct);
                // countAct2 starts at 1, so after construction the first burst already counts as
                // the second; only after a reset to 0 is the queue cleared and restarted.
                if (countAct2 == 0) {
                    firstMovetimeList.clear();
                    firstMovetimeList.add(curTime);
                } else {
                    firstMovetimeList.add(curTime);
                }
                countAct2++;
                long tempTime = curTime - firstMovetimeList.get(0);
                Log.e("totalAct", "countAct2 " + countAct2 + "----tempTime " + tempTime);
                if (tempTime < 4250) {
                    if (countAct2 == 3) {
                        tAct++;
                        act++;
                        sendMsg2(17, act);
                        Log.e("totalAct", "---------动作--------- " + tAct);
                    }
                    // A fourth close burst, e.g. at 4000 ms, drops the queue head and raises
                    // nothing, because act rises only when countAct2 is exactly 3.
                    if (countAct2 > 3) {
                        firstMovetimeList.remove(0);
                    }
                } else {
                    Log.e("totalAct", "清零 tempTime：：" + tempTime);
                    // A gap of 4250 ms or more, or a total over 20000, resets countAct2 so the
                    // next burst clears the queue; a total of exactly 20000 or at most 3000 leaves
                    // the count as it is.
                    countAct2 = 0;
                }
            } else if (totalAct > 20000) {
                Log.e("totalAct", "清零 ：：totalAct" + totalAct);
                countAct2 = 0;
            }
            totalAct = 0;
        }
    }

    /**
     * Runs two detectors on the sample's excess over snoreSimpleAvg, e.g. bt 1600 gives 1160. A
     * turn run opens on an excess in [1000, 1300] and adds later values below its first value and
     * above 200; any other value closes it through calcMoveSubsection.
     */
    private void clacSnoreMove(float bt) {
        float compareTmp = Math.round((bt - snoreSimpleAvg) * 10) / 10.0f;
        Log.e("xx", "---------compareTmp" + "       " + compareTmp);
        if (compareTmp >= 1000 && compareTmp <= 1300) {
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
        } else if (compareTmp > 200) {
            if (compareTmp < firstTurnCount) {
                turnCount = turnCount + compareTmp;
            } else {
                calcMoveSubsection();
            }
        } else {
            calcMoveSubsection();
        }

        // Act run: excesses in (0, 370] that keep rising are summed, and the first non-rising or
        // out-of-range value closes the run, raising act when the sum is in (5000, 12000), which
        // needs at least 14 rising samples.
        if (compareTmp <= 370 && compareTmp > 0) {
            if (firstActCount == 0) {
                firstActCount = compareTmp;
                atempActTotal = atempActTotal + compareTmp;
            } else {
                if (firstActCount < compareTmp) {
                    firstActCount = compareTmp;
                    atempActTotal = atempActTotal + compareTmp;
                } else {
                    if (atempActTotal > 5000 && atempActTotal < 12000) {
                        act++;
                        sendMsg2(17, act);
                    }
                    firstActCount = 0;
                    atempActTotal = 0;
                }
            }
        } else {

            if (atempActTotal > 5000 && atempActTotal < 12000) {
                act++;
                sendMsg2(17, act);
            }
            firstActCount = 0;
            atempActTotal = 0;
        }
    }
    /**
     * Classifies the closed turn run by its sum: above 45000 a turn posted as code 16, strictly
     * between 36000 and 45000 an act posted as code 17, e.g. 40 samples averaging 1150 give 46000,
     * a turn; exactly 45000 counts as neither.
     */
    private void calcMoveSubsection() {
        if (turnCount > 45000) {
            turn++;
            sendMsg2(16, turn);
            Log.e("bf", "-----翻身1----       " + turn);
            Log.e("bf", "turnCount       " + turnCount);
            Log.e("xx", "----------------------------------turnCount       " + turnCount);
        } else if (turnCount > 36000 && turnCount < 45000) {
            act++;
            sendMsg2(17, act);
            Log.e("xx", "----------------------------------turnCount       " + turnCount);
        }
        turnCount = 0;
        firstTurnCount = 0;
    }

    /**
     * Uses the turn scheme of clacSnoreMove with a continuation floor of 250 and
     * calcMoveSubsectionForHPM for closing; act detection is stricter, as the branches below show.
     */
    private void clacSnoreMoveForHPM(float bt) {
        float compareTmp = Math.round((bt - snoreSimpleAvg) * 10) / 10.0f;
        Log.e("xx", "HPM---------compareTmp" + "       " + compareTmp);
        if (compareTmp >= 1000 && compareTmp <= 1300) {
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
        } else if (compareTmp > 250) {
            if (compareTmp < firstTurnCount) {
                turnCount = turnCount + compareTmp;
            } else {
                calcMoveSubsectionForHPM();
            }
        } else {
            calcMoveSubsectionForHPM();
        }
        // An act run must open with an excess of at most 50; a larger first value only resets the
        // act counters.
        if (compareTmp <= 360 && compareTmp > 0) {

            if (firstActCount == 0) {
                if (compareTmp > 50) {
                    reductionValue();
                    Log.e("xx", "HPM---------compareTmp  大于100     ");
                } else {
                    firstActCount = compareTmp;
                    atempActTotal = atempActTotal + compareTmp;
                    actC = actC + 1;
                    actTemp = actTemp + 1;
                }
            } else {
                // actTemp counts every sample of the run and actC only the accepted ones; for the
                // three samples after the opener each must rise by at most 60, a bigger jump
                // resets and a non-rise closes via compareValue.
                if (actTemp < 4) {
                    actTemp = actTemp + 1;
                    if (firstActCount < compareTmp) {
                        if ((compareTmp - firstActCount) > 60) {
                            reductionValue();
                        } else {
                            firstActCount = compareTmp;
                            atempActTotal = atempActTotal + compareTmp;
                            actC = actC + 1;
                        }
                    } else {
                        compareValue();
                        reductionValue();
                    }
                } else {
                    actTemp = actTemp + 1;
                    // From the fifth sample on, samples in (100, 200) are tallied in actTempC, and
                    // more than seven of them reset the run without scoring.
                    if (compareTmp > 100 && compareTmp < 200) {
                        actTempC = actTempC + 1;
                    }
                    // After more than ten samples a value under 200 closes the run; otherwise a
                    // value less than 80 above the last accepted one, including any drop, is
                    // accepted and becomes the new reference.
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
                                    actC = actC + 1;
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
                                actC = actC + 1;
                            } else {
                                compareValue();
                                reductionValue();
                            }
                        }
                    }
                }
            }
        } else {
            // Leaving the (0, 360] band closes the run with a stricter rule than compareValue:
            // more than ten accepted samples instead of at least six.
            if (atempActTotal > 870 && actC > 10) {
                act++;
                sendMsg2(17, act);
            }
            reductionValue();
        }
    }

    /**
     * Scores a closed act run: a sum above 870 from at least six accepted samples raises act, e.g.
     * six samples averaging 150 give 900; callers reset the run afterwards.
     */
    private void compareValue() {
        if (atempActTotal > 870 && actC >= 6) {
            act++;
            sendMsg2(17, act);
        }
    }
    /**
     * Clears only the act-run counters; the turn run is closed separately by
     * calcMoveSubsectionForHPM.
     */
    private void reductionValue() {
        actTempC = 0;
        actTemp = 0;
        actC = 0;
        firstActCount = 0;
        atempActTotal = 0;
    }

    /**
     * Same classification as calcMoveSubsection with limits 20000 and 10000; a sum of exactly
     * either limit counts as neither.
     */
    private void calcMoveSubsectionForHPM() {
        if (turnCount > 20000) {
            turn++;
            sendMsg2(16, turn);
        } else if (turnCount > 10000 && turnCount < 20000) {
            act++;
            sendMsg2(17, act);
        }
        turnCount = 0;
        firstTurnCount = 0;
    }

    /**
     * Treats each run of samples more than SnoreCoefficient above snoreSimpleAvg as one snore
     * crest, tracking its start time, peak value and peak time; the sample that ends a crest
     * evaluates it.
     */
    private void clacSnore151016(long curTime, float dbAv) {
        float compareTmp = dbAv - snoreSimpleAvg;
        Log.i("", "dbAv:::::   " + dbAv + "  snoreSimpleAvg " + snoreSimpleAvg);
        if (compareTmp > SnoreCoefficient) {
            compareTmpList.add(compareTmp);
            lastDbavMaxTmp = Math.max(lastDbavMaxTmp, dbAv);

            // Keeps the time of the first highest value, since an equal later value does not
            // replace it.
            if (waveCrestValue < dbAv) {
                waveCrestValue = dbAv;
                waveCrestTime = curTime;
            }

            if (compareTmpList.size() == 1) {
                snoreStartTime = curTime;
            }
        } else {
            Log.i("", "lastCompareTmp:::::   " + lastCompareTmp + "  SnoreCoefficient " + SnoreCoefficient);
            // Only the first below-threshold sample after a crest evaluates it, because
            // lastCompareTmp still holds the previous excess.
            if (lastCompareTmp > SnoreCoefficient) {
                snoreStopTime = curTime;
                long snoreTime = (snoreStopTime - snoreStartTime);
                // The period is measured peak to peak; lastWaveCrestTime starts at 0, so the first
                // crest gives an epoch-sized period and falls outside the range.
                long snoreRate = waveCrestTime - lastWaveCrestTime;
                Log.e("sherlock", "波峰" + (compareTmpList.size()) + "个点" + "::时长::" + snoreTime + "周期时长::" + snoreRate);
                if (snoreRate > TSnoreRateMin && snoreRate < TSnoreRateMax) {
                    Log.d("sherlock", "波形符合::" + snoreCountForTemp);
                    // A qualifying crest more than 6000 ms after the latest stored stop starts a
                    // new run.
                    if (snoreCountForTempTime.size() > 0 && (snoreStopTime - snoreCountForTempTime.get(snoreCountForTempTime.size() - 1)) > TSnoreRateMax) {
                        snoreCountForTemp = 0;
                        snoreCountForTempTime.clear();
                    }
                    snoreCountForTemp++;
                    snoreCountForTempTime.add(snoreStopTime);
                    // At most four stop times are kept, so once full the span from the oldest
                    // covers three periods; on the third crest only two periods lie in it, so it
                    // passes the 8400 ms floor only if they average more than 4200 ms.
                    if (snoreCountForTempTime.size() > SnoreCountCon + 1) {
                        snoreCountForTempTime.remove(0);
                    }
                    long snoreCountForTempTimeSec = snoreStopTime - snoreCountForTempTime.get(0);
                    if (snoreCountForTemp >= SnoreCountCon) {
                        //打鼾
                        if (snoreCountForTempTimeSec > (SnoreCountCon * TSnoreRateMin)
                                && snoreCountForTempTimeSec < (SnoreCountCon * TSnoreRateMax)) {
                            //呼吸
                            float chxiResult = Math.min(Math.max((SnoreCountCon * 60000 / snoreCountForTempTimeSec), 12.0f), 20.0f);
                            // chxiResult comes from 180000 / span in long division, clamped to
                            // 12..20: a span of 13000 ms gives 13, not 13.8; a breathRate below 12
                            // restarts from 16 before the 80/20 blend.
                            breathRate = breathRate < 12 ? 16 : breathRate;
                            breathRate = breathRate * 0.8f + chxiResult * 0.2f;
                            // Heart rate follows breathing by a 90/10 blend toward 4.375 times
                            // breathRate: from hr 60 and breathRate 16 it becomes 54 + 7 = 61.
                            hr = hr * 0.9f + 4.375d * breathRate * 0.1f;
                            Log.e("sherlock", "breathRate：" + breathRate + "-hr：" + hr);
                            sendMsg2(8, Math.round(breathRate));
                            sendMsg2(9, Math.round(hr));
                        } else {
                            Log.e("sherlock", "三次范围不对" + snoreCountForTempTimeSec);
                        }
                    }
                } else {
                    // A crest with an out-of-range period drops the whole run.
                    snoreCountForTemp = 0;
                    snoreCountForTempTime.clear();
                    lastActTime = curTime;
                }
                // Stored even for a rejected crest, so the next period is measured from this
                // crest's peak.
                lastSnoreStartTime = snoreStartTime;
                lastSnoreStopTime = snoreStopTime;
                lastWaveCrestTime = waveCrestTime;
            }
            // Cleared on every below-threshold sample, whether or not a crest just ended.
            compareTmpList.clear();
            lastDbavMaxTmp = 0;
            waveCrestValue = 0;
        }
        lastCompareTmp = compareTmp;
        float simpleAvgTamp = Math.round(compareTmp * 10) / 10.0f;
        // The display list keeps the excess only above the threshold and 0 otherwise; once over 50
        // and over maxNum it loses one head per call.
        showedList1.add(simpleAvgTamp > SnoreCoefficient ? simpleAvgTamp : 0);

        if (showedList1.size() > 50) {
            if (showedList1.size() > maxNum) showedList1.remove(0);
        }
    }

    private long lastSnoreTime = 0;
    private long snoreAccountTime;
    private double hr = 60;// 心率标定UI60

    /**
     * sendMsg and sendMsg2 build identical messages for the same handler; code 16 carries both the
     * status text from the packet handler and the integer turn count, so the receiver has to check
     * the payload type.
     */
    private void sendMsg(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }


    private void sendMsg2(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }
}
