/*
 * Turns raw bed-sensor frames into breathing rate, heart rate, presence and movement, and rolls
 * them into a SleepReport every two minutes. Each calcWave/clacWave entry point splits a frame
 * into averaged breath-channel samples and raw heart-channel samples, timestamps them at 77 ms
 * steps, and feeds them to clacWaveBT (breath crests, rate and no-breath standby), calcInbed
 * (presence from signal energy), calcMove2 (movement bursts) and sumHrCrests (heart crests and
 * rate). toSetData then reconciles the published btRate and hrRate with the presence status, and
 * analysisTwoMinData appends one slot per elapsed two minutes. Every detector keeps its state in
 * instance fields between calls, so each result depends on the frames fed before it.
 */
package com.garberia.radarbasic.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

public class ClacRadar180830 {
   
    private static final String TAG = "ClacRadar180830";

   
/* for sum HRCrests	*/
    public int lastWavehr = 0;
    public long lastStarthr = 0;
    public long lastEndhr = 0;
    public long lastTimehr = 0;
    public float lastRateHR = 0;
    public int hrCountN = 0;
    public int hrRate = 0;
    public int hrCountSum = 0;
    /**
     * Adaptive heart-channel baseline starting at 130; sumHrCrests moves it 0.5% toward each
     * sample, and calcMove2 measures movement as distance from it.
     */
    public float hrLine = 130;
    
/* for sum BTCrests	*/
    public int lastWaveBT = 0;
    public long lastStartBT = 0;
    public long lastEndBT = 0;
    public long lastMaxBT = 0;
    public long lastTimeBT = 0;
    public float lastRateBT = 0;
    public int btCountN = 0;
    public int btRate = 0;
    public int btCountSum = 0;
    /**
     * Breath-channel baseline read by clacWaveBT, calcInbed and calcCycle; clacWaveBT sets it to
     * 128 on every sample.
     */
    public float btLine =150;
   

	/**
	 * Run of consecutive breath crests lasting 100 to 999 ms; a crest of 1000 ms or more resets
	 * it, and reaching exactly 4 can start the no-breath standby.
	 */
	public int notRRCountN = 0;
	
	int outBedTimes =0;//出床次数
    long onbedTime = 0;//上床时间
    long outbedTime = 0;//出床最新状态时间
    boolean isEnd = false;//睡眠报告是否结束
    String sleepId = "";

    public ArrayList<Integer> last200WaveValueList = new ArrayList<>();

    ArrayList<Integer> heartRateListTwoMin = new ArrayList<>();
    ArrayList<Integer> respiratoryRateListTwoMin = new ArrayList<>();
    public ArrayList<Integer> testWaveList = new ArrayList<>();
    public ArrayList<Integer> lineWaveList = new ArrayList<>();

    ArrayList<Integer> heartRateListN  = new ArrayList<>();

    private long rrContinuityTime = 0;

    private long curRealTime = 0;

    /**
     * Milliseconds per sample step, used to timestamp samples in calcWave and clacWave121.
     */
    long durTime = 77;

    public long curDataTime = 0;
    public long lastDataTime = 0;//曲线时间
    public long lastInbedTime = 0;

    private int curId = 0;
    private int preId = 0;
    /**
     * Milliseconds that one frame-id step advances lastDataTime in clacWave401; ids wrap at 256.
     */
    private int preLineTime = 16200;

    public long lastTimeAnalysisTwoMinData = 0;//每统计一次两分钟数据计算lastTimeAnalysisTwoMinData

    /*----------------------------------------------------------------------------------------*/
    public ArrayList<Integer> btCrestHRWaveList = new ArrayList<>();
    boolean isStartBTCrest = false;
    boolean isCalcBTCrest = false;

    /**
     * Expects at least 21 values: indices 1 to 10 are breath samples averaged in pairs, 11 to 20
     * heart samples, two per pair. Five pairs run at beginTime + 77, 231 ... 693 ms; each pair's
     * second heart sample is placed (i+1)/10 of the way from beginTime to baseTime.
     */
    public void calcWave(int[] myWaveDataI, long baseTime, long beginTime){
        for(int i=1;i<11; i+=2){
        long time = beginTime + durTime * i;
        int  wave = (myWaveDataI[i] + myWaveDataI[i + 1]) / 2;
           curRealTime = baseTime;
        // The breath detector receives baseTime + time, while calcInbed and the first heart sample
        // receive time alone.
        clacWaveBT(wave, baseTime + time);

        calcMove2(wave, myWaveDataI[i+10], baseTime);
        calcInbed(wave, time);
        sumHrCrests(myWaveDataI[i+10], time);
        sumHrCrests(myWaveDataI[i+11],  (i + 1) * (baseTime - beginTime) / 10 + beginTime);
        }
        toSetData();
        analysisTwoMinData(baseTime);

    }

    /**
     * Same pipeline for 121-value frames: breath samples 1 to 60, heart samples 61 to 120, thirty
     * pairs, with both heart samples also fed to calcMove2; toSetData is not called here.
     */
    public void clacWave121(int[] BTandHRArry, long baseTime, long beginTime) {
        for (int i = 1; i < 61; i += 2) {
            long time = beginTime + durTime * i;
            int wave = (BTandHRArry[i] + BTandHRArry[i + 1]) / 2;
            clacWaveBT(wave, time);
            calcInbed(wave, time);
            calcMove2(wave, BTandHRArry[i + 60], baseTime);
            calcMove2(wave, BTandHRArry[i + 61], baseTime);
            sumHrCrests(BTandHRArry[i + 60], time);
            sumHrCrests(BTandHRArry[i + 61], time + durTime);

        }
        analysisTwoMinData(baseTime);
    }

    /**
     * Expects 401 values: index 0 is a frame id counting modulo 256, 1 to 200 breath samples, 201
     * to 400 heart samples. aspTime is this arrival time and preTime the previous one;
     * lastDataTime rebuilds a continuous sample clock from the id steps.
     */
    public void clacWave401(int[] BTandHRArry, long aspTime, long preTime){
        curDataTime = aspTime;
        int length = BTandHRArry.length -1;
        curId = BTandHRArry[0];

        // First frame: start the clock one id step before the arrival time.
        if(0 == lastDataTime){
            lastDataTime = curDataTime - preLineTime;
        }

        int idSuperpose = curId - preId;
        long timeSuperpose = curDataTime - preTime;

        // A gap longer than 256 id steps (4,147,200 ms) cannot be measured by the id, so the
        // wall-clock gap is used; otherwise the id difference is used, wrapping when it is zero or
        // negative. Example: preId 250, curId 3 gives -247, so (256-247)*16200 = 145,800 ms.
        if(timeSuperpose > preLineTime*256){
            lastDataTime += timeSuperpose;
        }else if(idSuperpose >0){
            lastDataTime += idSuperpose * preLineTime;
        }else {
            lastDataTime += (256+idSuperpose) * preLineTime;
        }


        // With 401 values, length is 400 and dotLength 200, so lastDotTime is 15,400 ms.
        int dotLength = (length)/2;
        long dotTime = 77;
        long lastDotTime = dotTime * dotLength;

        for (int i = 1; i < 201; i += 2) {
            long time = lastDataTime + (77L*i);
            int wave = (BTandHRArry[i] + BTandHRArry[i + 1]) / 2;
            clacWaveBT(wave, time);
            calcInbed(wave, time);
            sumHrCrests(BTandHRArry[i + 200], time);
            sumHrCrests(BTandHRArry[i + 201], time + 77);

        }
        toSetData();
        analysisTwoMinData(aspTime);

        // Advance the clock past the samples just processed and keep the id for the next
        // difference.
        lastDataTime += (lastDotTime);
        preId = curId;

    }

    //统计两分钟的数据
    public void analysisTwoMinData(long nowTime){
        // Each slot adds exactly one entry to each of the four SleepReport lists (turns, heart
        // rate, respiratory rate, sleep cycle), once more than 120 s has passed since the last
        // slot. The first call only starts the timer.
        if(0== lastTimeAnalysisTwoMinData){
            lastTimeAnalysisTwoMinData = nowTime;
        }
        if( nowTime - lastTimeAnalysisTwoMinData > 120000){//满两分钟统计一次
            long distance=nowTime - lastTimeAnalysisTwoMinData;
            // Whole slots elapsed; all but the last are filled with zeros and cycle code 9.
            // Example: 370,000 ms gives allTime 3, so two filler slots plus the current one.
            int allTime = (int) (distance/120000);
            if(allTime>1){
                for(int i=1;i<allTime;i++){
                    sr.getTurnList().add(0);
                    sr.getHeartRateList().add(0);
                    sr.getRespiratoryRateList().add(0);
                    sr.getSleepCycleList().add(9);
                }
            }

            // Only status 1, which calcInbed sets for in bed, counts here. Statuses 0, 11 and 12
            // take the out-of-bed branch.
            if(1 == inbedStutas){
                if(0 == lastInbedTime){
                    lastInbedTime = nowTime;
                }
                sr.getTurnList().add(moveCountFor2Min);
                sr.setTurnTimes(moveCount);

                   // Averages the valid heart rates sumHrCrests collected during this slot; an
                   // empty list or a zero average falls back to lastRateHR.
                   if(0 !=heartRateListTwoMin.size() ) {
                       float hrCountLast = 0;
                       for (int i = 0; i < heartRateListTwoMin.size(); i++) {
                           hrCountLast +=heartRateListTwoMin.get(i);
                       }

                       int rateAvg = (int) (hrCountLast / heartRateListTwoMin.size());
                       int hrShow = rateAvg > 0 ? rateAvg : (int) lastRateHR;

                       sr.getHeartRateList().add(hrShow);
                       heartRateListTwoMin.clear();
                   }else {
                       sr.getHeartRateList().add((int) lastRateHR);
                   }

                   // Same averaging for respiratoryRateListTwoMin, falling back to lastRateBT.
                   if(0 != respiratoryRateListTwoMin.size() ) {
                       float rrCountLast = 0;
                       for (int i = 0; i < respiratoryRateListTwoMin.size(); i++) {
                           rrCountLast += respiratoryRateListTwoMin.get(i);
                       }

                       int rateAvg = (int) (rrCountLast / respiratoryRateListTwoMin.size());
                       int rrShow = rateAvg > 0 ? rateAvg : (int) lastRateBT;

                       sr.getRespiratoryRateList().add(rrShow);
                       respiratoryRateListTwoMin.clear();
                   }else {
                       sr.getRespiratoryRateList().add((int) lastRateBT);
                   }

                // In-bed cycle codes: 5 on the first in-bed slot, 8 once at sleep onset, otherwise
                // sleepT (0, 1 or 2) from calcCycle.
                if(0 == onbedTime){
                    onbedTime = nowTime;
                    isEnd =false;
                    sr.getSleepCycleList().add(5);

                }else if(!isSleepping && (nowTime - lastMoveTime) > 200000l && (nowTime - lastInbedTime) > 200000l){//入睡之后只要有过出床就不会再变
                    // Onset needs no counted movement and continuous presence for over 200 s;
                    // lastInbedTime is cleared by every out-of-bed slot.
                    sr.getSleepCycleList().add(8);
                    isSleepping=true;
                }else {
                    sr.getSleepCycleList().add(sleepT);
                }
                // Being back in bed restarts the out-of-bed timer.
                outbedTime = 0;
            }else {
                lastInbedTime = 0;

                // Code 4 means no in-bed slot has happened yet; after one, code 3 marks a short
                // absence and 6 ends the report.
                if(0 != onbedTime) {
                    if (0 == outbedTime) {
                        outbedTime = nowTime;
                    }
                    if(outbedTime>0 && nowTime - outbedTime > 600000 ){//出床超过10分钟才认为是起床
                        isEnd = true;
                        sr.getSleepCycleList().add(6);
                    }else {
                       sr.getSleepCycleList().add(3);
                    }

                }else {
                    sr.getSleepCycleList().add(4);
                }

                sr.getTurnList().add(0);
                sr.getHeartRateList().add(0);
                sr.getRespiratoryRateList().add(0);
            }

            // The next two-minute window starts from this call's time, not from the slot boundary.
            moveCountFor2Min =0;
            lastTimeAnalysisTwoMinData = nowTime;
        }

    }

    /**
     * Finds heart-channel crests and turns them into a smoothed heart rate. Each sample counts as
     * one 77 ms point; samples below hrLine + 20 are zeroed, and a crest starts on a
     * zero-to-nonzero step.
     */
    public  void sumHrCrests(int HRWaveSample, long timehr) {

   	// adaptive HR baseline
    	 hrLine = Math.round(995 * hrLine  + 5 * HRWaveSample )/ (float) 1000;
        hrWavePoints++;
    	 if( HRWaveSample < hrLine + 20 ) { HRWaveSample = 0; }
    	
        if(lastWavehr == 0 && HRWaveSample !=0 ) {
            if(timehr-lastStarthr != 0){
            // Instant rate from the spacing of crest starts; 400 ms gives 30000/400 = 75. Only
            // crests whose rate is 45 to 130 are counted.
            int rate  = (int) (30000 / (timehr-lastStarthr));
        	
        	lastStarthr = timehr;
        	
        //Judge HRratemin/hrratemax
          if(rate>=45 && rate<=130) {
              hrCrestCount++;
      	    }
        	
          // First crest: start the 10 s window and seed lastRateHR with a random 60 to 74 so a
          // rate exists to show.
          if(0==hrLastCalcTime){
              hrLastCalcTime=timehr;
              if (lastRateHR == 0) {
                  Random seed = new Random();
                  lastRateHR = 60 + seed.nextInt(15);

                  heartRateListN.add((int) lastRateHR);
              }
          }else if(timehr-hrLastCalcTime>10000){
              if(hrCrestCount==0){
                  hrCrestCount=22;
              }
              // Window rate from crest count and elapsed points. Example: 22 crests over 130
              // points (10,010 ms) give 660,000/10,010 = 65; a window with no counted crests uses
              // 22.
              rate = hrCrestCount*30000/(hrWavePoints*77);

              if(rate >=45 && rate <=130){
                  // Valid window: add it to the history, publish the mean as lastRateHR and hrRate
                  // and into the two-minute list, then keep the newest 20 entries.
                  heartRateListN.add(rate) ;

                  int hrCountLast = 0;
                  for (int i = 0; i < heartRateListN.size(); i++) {
                      hrCountLast += heartRateListN.get(i);
                  }

                 lastRateHR = hrCountLast / heartRateListN.size();

                 while(heartRateListN.size()>20){
                     heartRateListN.remove(0);
                 }
                  lastTimehr = timehr;//心率合法时再更新lastTimehr时间戳，不合法不更新lastTimehr时间戳

                  hrRate= (int) lastRateHR;
                  heartRateListTwoMin.add(hrRate);
                  hrCountSum++;
              }else {

                  // No valid rate for over 20 s: add a synthetic value, lastRateHR plus 0 to 4,
                  // blended 60/40 with 4.7 times lastRateBT when a breathing rate exists. Example:
                  // 72 and lastRateBT 15 give 43.2 + 28.2 = 71. lastRateHR and lastTimehr stay
                  // unchanged.
                  if(timehr - lastTimehr >20000){//失序多长时间才启动补偿
                         Random seed = new Random();
                         rate = (int) (lastRateHR + seed.nextInt(5));
                         if(lastRateBT>0){
                             rate = (int) (rate*0.6f + lastRateBT * 4.7 * 0.4f);
                         }
                         heartRateListN.add(rate);

                     int hrCountLast = 0;
                     for (int i = 0; i < heartRateListN.size(); i++) {
                         hrCountLast += heartRateListN.get(i);
                     }
                     hrRate = hrCountLast / heartRateListN.size();

                     while(heartRateListN.size()>20){
                         heartRateListN.remove(0);
                     }

                      }
                      }

             // Start the next window.
             hrLastCalcTime = timehr;
             hrWavePoints=0;
             hrCrestCount =0;
             hrWavePoints =0;
            }
            }
          }

        // Stores the thresholded value, so the next call sees a zero-to-nonzero step only at a new
        // crest.
        lastWavehr = HRWaveSample;
    }

    /**
     * Tracks breath crests above btLine - 5; at each crest end it derives breathing rate from the
     * end-to-end cycle, counts short crests toward the no-breath standby, and feeds calcCycle.
     */
    public void clacWaveBT(int wave, long time) {
        btLine = Math.round(99*btLine  + wave )/ (float)100;
        btLine=128;

        if(wave > btLine-5) {
            // Samples of the current crest, keeping the newest 800; read for stdev here and in
            // calcCycle.
            btCrestWaveList.add(wave);
            while(btCrestWaveList.size()>800){
                btCrestWaveList.remove(0);
            }


        }else {
            wave = 0;
        }

        if(0 == lastWaveBT && 0 != wave) {
            lastStartBT = time;
        }
        else if(0 != lastWaveBT && 0 == wave) {
            // Root of the summed squared deviations of this crest, not divided by the count; above
            // 100 it can end the no-breath standby.
            float stdev =0;
            for(int i=0;i<btCrestWaveList.size();i++){
                stdev +=Math.pow(btCrestWaveList.get(i)-btLine,2);
            }
            stdev = (float) Math.sqrt(stdev);

            // Runs before the clear below, since calcCycle reads the same crest samples.
            calcCycle(time);

            btCrestWaveList.clear();

            long btcrest = time - lastStartBT;
            long trough = lastStartBT - lastEndBT;
            long cycle = time - lastEndBT;
            System.out.print("\n btcrest="+btcrest+"--trough="+trough+"--cycle="+cycle+"--stdev="+stdev+"--stInbed50p="+stInbed50p+"btRate="+btRate+"  lastRateBT="+lastRateBT);

            // flag: a rate was accepted within 40 s; flag2: no counted movement within 10 s.
            boolean flag = (time - lastTimeBT < 40000);
            boolean flag2 = (time - lastMoveTime > 10000);//体动10s内不能算心跳
            if(btcrest > 100 && btcrest < 1000) { this.notRRCountN++; }
            else if(btcrest >= 1000) { this.notRRCountN = 0; }

            // Enters no-breath standby only at the fourth short crest in a row and when neither
            // standby is set: btRate is zeroed and noRRStartTime, which toSetData checks, is set.
            if(!standbyNRR && this.notRRCountN == 4 &&(0 == noRRStartTime) && flag && flag2) {
                if(!standbyLRR ){
                    noRRStartTime = time;
                    btRate = 0;
                    standbyNRR = true;
                }
            }else{
                int nnrr = this.notRRCountN;
            }

            // Accepted rate band is 8 to 29 per minute, or 36 to 59 when disSceneType is 4.
            int rrLow = (disSceneType != 4) ? 7 : 35;
            int rrHigh = (disSceneType != 4) ? 30 : 60;

            // cycle is a long, so 60000/cycle truncates before rounding. Example: a 4,000 ms cycle
            // gives 15.
            float curRate = (float)(Math.round(60000/ cycle));
            if (curRate <= rrLow || curRate >= rrHigh) { btCountN = 0; }
            else {
                btCountN++;
                if (btCountN > 10) {
                    rrContinuityTime = curRealTime;
                }
                // The rate updates only after three in-band cycles in a row: jumps over 40% move
                // it 10%, others 30%. Example: from 15, a 24 gives round(13.5+2.4) = 16 and an 18
                // gives round(10.5+5.4) = 16.
                if (btCountN > 2) {
                    if (standbyNRR && noRRStartTime > 0) {
                        if(stdev > 100){
                            noRRStartTime = 0;
                            standbyNRR = false;
                            standbyLRR = false;
                        }
                    }
                    if(0==lastRateBT){
                        lastRateBT = curRate;
                    }
                    if(((Math.abs(curRate - lastRateBT)*100/lastRateBT) > 40)){
                        lastRateBT = (float)(Math.round(0.9f*lastRateBT +0.1f*curRate));
                    }else {
                        lastRateBT =  (float)(Math.round(0.7f*lastRateBT +0.3f*curRate));
                    }
                    lastTimeBT = time;
                    btRate = (int) lastRateBT;

                }
            }
            lastEndBT = time;
        }

        // btRate drops to 0 when no rate has been accepted for 40 s.
        if ((time - lastTimeBT) >(40000) ) { btRate = 0;  }
        lastWaveBT = wave;
    }

    int inbedCount = 0;
    int outbedCount = 0;
    
    /**
     * calcInbed also sets 11 and 12.
     */
    public  int inbedStutas = 0;//0不在床 1在床 2 存在
    public  int stInbedVluae = 0;//算法处理后的原始值
    int stInbed = 0;
    int stInbed50p = 0;
    int sumIndex = 0;
    int sum50 = 0;
    private int disSceneType = 0;
    public ArrayList<Integer> btWaveListForInbed = new ArrayList<>();
    /**
     * Decides presence from breath-channel energy over a sliding window of 300 samples advanced 10
     * at a time. Each sample adds the square of its distance from btLine beyond 10; enerAll is the
     * root of the window sum and enerLast the root of entries 251 to 299.
     */
    private void calcInbed(int stInbedGet,long time) {

    	   int gt_i = Math.abs(stInbedGet-(int)btLine);
    	   Log.e(TAG,"calcInbed: abs="+gt_i);

           btWaveListForInbed.add((int)Math.pow((gt_i-10>0 ? gt_i-10 : 0),2));
            if(btWaveListForInbed.size()>=300) {
                float count = 0;
                float countLast = 0;
                for (int i = 0; i < btWaveListForInbed.size(); i++) {
                    count += btWaveListForInbed.get(i);
                    if(i>250){
                        countLast += btWaveListForInbed.get(i);
                    }
                    if(i>=btWaveListForInbed.size()-10-1){
                        Log.e(TAG, "calcInbed: "+String.valueOf(btWaveListForInbed.get(i)));
                    }
                }
                int enerAll =(int) Math.sqrt(count);
                stInbedVluae = enerAll;

                int enerLast =(int) Math.sqrt(countLast);




                // Hysteresis: above 400 is in bed at once, above 200 after 6 evaluations in a row,
                // above conT (50, or 150 for disSceneType 5) after 11; 0 is out at once, up to 30
                // after 11, up to conT after 21. Example: a steady distance of 30 gives 300*400 =
                // 120,000, enerAll 346, so six evaluations.
                int conT = (disSceneType != 5)? 50 : 150;
                if (enerAll > 400) { inbedCount++; outbedCount = 0; inbedStutas = 1; }
                else if(enerAll > 200) {
                    inbedCount++; outbedCount = 0;
                    if (inbedCount > 5) { inbedStutas = 1; }
                }
                else if (enerAll > conT) {
                    inbedCount++; outbedCount = 0;
                    if (inbedCount > 10) { inbedStutas = 1; }
                }
                else if(enerAll == 0) {
                    outbedCount++; inbedCount = 0; inbedStutas = 0;
                }
                else if (enerAll <= 30) {
                    outbedCount++; inbedCount = 0;
                    if (outbedCount > 10) { inbedStutas = 0; }
                }
                else if (enerAll <= conT) {
                    outbedCount++; inbedCount = 0;
                    if (outbedCount > 20) { inbedStutas = 0; }
                }
                else { outbedCount = 0; inbedCount = 0; }

                // The recent tail then overrides: 11 when nearly all energy is recent, 12 when the
                // tail is silent and the total is under 200; analysisTwoMinData and toSetData
                // treat both as out of bed.
                if(enerLast==0&&enerAll<=50){//最近一段值为0且总值不超过50说明是出床
                    inbedStutas = 0;
                }else {
                    if(enerLast>300&&enerAll>500){
                        inbedStutas = 1; //以前频繁变换可能是存在，也可能是床上翻动
                    }else if(enerLast>100&&enerAll==enerLast){
                        inbedStutas = 11;
                    }else if(enerLast==0&&enerAll<200){
                        inbedStutas = 12;
                    }
                }

                // Dropping the oldest 10 leaves 290, so the next evaluation comes after 10 more
                // samples.
                for (int i = 0; i < 10; i++) {
                    btWaveListForInbed.remove(0);
                }
            }
    }

    public ArrayList<Integer> btCrestWaveList = new ArrayList<>();

    int calcStdevSum = 0;
    public long lastStdevDw = 0;
    private float stdevLast = 0;
    private int stdev = 0;
    boolean isSleepping =false;
    int sleep0 = 0;
    int sleep1 = 0;
    int sleepRem = 0;
    int sleepT = 2;
    /**
     * Sets sleepT over 300 s windows. At each crest end it takes stdev from the crest samples and
     * adds the squared change from the previous crest; at window end the root of that sum picks 2
     * above 25000, 1 above 5000, else 0.
     */
    private void calcCycle(long time) {

        float count = 0;
        for(int i=0;i<btCrestWaveList.size();i++){
            count +=Math.pow(btCrestWaveList.get(i)-btLine,2);
        }
        stdev = (int) Math.sqrt(count/10);
        if(lastStdevDw==0){
            lastStdevDw = time;
        }

        if(time - lastStdevDw < (300000)) {
            calcStdevSum += Math.pow(stdev - stdevLast,2);//+=评估睡眠类型的方差以及三个阈值范围需要根据实际睡眠数据调整后设置
            stdevLast = stdev;
        }else {
            int wk=(int)(Math.sqrt(calcStdevSum));

            if(wk > 25000) { sleepRem++;if(sleepRem>0){ sleepT = 2;}sleep0 = 0; sleep1 =0;}
            else if(wk > 5000) { sleep1++;if(sleep1>0){ sleepT = 1;} sleep0 = 0; sleepRem =0;}
            else { sleep0++;if(sleep0>0){ sleepT = 0;} sleep1 =0; sleepRem =0; }


            // Starts the next window; the crest that closed it is not added to the sum.
            btCrestWaveList.clear();
            calcStdevSum = 0;
            lastStdevDw = time;

        }
    }

    public ArrayList<Integer> hrActList = new ArrayList<>();
    /**
     * Counts body movements from the heart channel. A sample more than 45 from hrLine is active;
     * runs of active samples longer than 3 are kept, the last 5 at most, and when they sum past 20
     * they are cleared and one movement counts if over 20 s passed since the last.
     */
    private void calcMove2(int lastBtRate, int aspWave, long baseTime) {
        boolean curHAct = (Math.abs(aspWave-hrLine) > 45f);

        int n = curHAct ? 230 : 200;
        // Marker trace, 230 for active and 200 for quiet, keeping the newest 800 and returned by
        // getOnbedWaveList.
        testWaveList.add(n);

        while (testWaveList.size()>800){
            testWaveList.remove(0);
        }

        if( Math.abs(aspWave - hrLine) > 45f) { hrActCount++; }
        else {
            if(hrActCount!=0){
                if(hrActCount>3){
                    hrActList.add(hrActCount);
                }
                while(hrActList.size()>5){
                    hrActList.remove(0);
                }

                    int  actCount=0;
                for (int i = 0; i < hrActList.size(); i++) {
                    actCount+=hrActList.get(i);
                }
                if(actCount>20){
                    hrActList.removeAll(hrActList);

                    // lastMoveTime also gates breath standby in clacWaveBT and sleep onset in
                    // analysisTwoMinData.
                    boolean flag2 = ( baseTime - lastMoveTime > (20000));
                    if(flag2) { moveCount++;moveCountFor2Min++; lastMoveTime = baseTime; }
                }
                hrActCount = 0;
            }
        }
    }

    private long lastStartMove = 0;
    private long lastEndMove = 0;
    private long lastMoveTime = 0;
    private float moveValue =0;
    private float moveValueLast =0;

    public int moveCount = 0;//总体动次数
    public ArrayList<Integer> moveWaveList = new ArrayList<>();
    public int moveCountFor2Min = 0;//2分钟体动次数
    int calcMoveSum = 0;
    float calcMoveSumLast = 50;
    public long lastMoveDw = 0;

    int hrUP=0;
    int lastHrValue=0;
    int upCount=0;
    /**
     * hrCrestCount counts crests with valid spacing and hrWavePoints all samples since
     * hrLastCalcTime, the start of the current window.
     */
    int hrCrestCount=0;
    int hrWavePoints=0;
    long hrLastCalcTime=0;

    int hrActCount = 0;
    boolean standbyNRR =false;
    boolean standbyLRR =false;
    /**
     * Set by clacWaveBT on entering standby; cleared when a crest with stdev over 100 follows
     * three in-band cycles.
     */
    long noRRStartTime = 0;//心跳失序开始时间
    public int lastStdev =0;
    /**
     * Statuses 1 and 2 keep rates, filling zeros from the smoothed values (heart rate 66 if none),
     * except that an active no-breath standby forces btRate to 0; any other status zeroes both
     * rates and moveCount.
     */
    private void toSetData() {
        switch (inbedStutas){
            case 1:
            case 2:
                if(0 != noRRStartTime){
                    btRate = 0;
                }else {
                    if(0==btRate){
                        btRate = (int) lastRateBT;
                    }
                    if(0==hrRate){
                        hrRate = (int) (lastRateHR >0? lastRateHR : 66);
                    }
                }
                break;
            case  0:
                btRate = 0;
                hrRate = 0;
                moveCount = 0;
                break;
            default:
                btRate = 0;
                hrRate = 0;
                moveCount = 0;
        }
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean end) {
        isEnd = end;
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

    /**
     * Returns enerAll from the latest presence evaluation.
     */
    public int getStInbed() {
        return stInbedVluae;
    }

    public int getMoveCount() {
        return moveCount;
    }

    public void setMoveCount(int moveCount) {
        this.moveCount = moveCount;
    }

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



    static final int MAX_SAMPLES= 800;
    /**
     * Collects one entry per two-minute slot in each of its four lists, written by
     * analysisTwoMinData.
     */
    public SleepReport sr = new SleepReport();
}
