/*
 * Turns a night of per-point bed-sensor readings into a text sleep report. Callers fill five
 * index-aligned lists with one entry per 2-minute point: a stage label, a turn count, a heart
 * rate, a respiratory rate and a sleepRREX value. They then call calcReport with the time of the
 * last point. calcReport trims the lists to the first in-bed point, relabels the stretch before
 * sleep onset, lets resetCycleList smooth and cap the deep and REM labels, then walks every point
 * and adds up totals in the scalar fields. endReport turns those totals into durations, builds the
 * text through printReport and then calls reset, so after a report the scalar getters read 0, or
 * 999 for the two minimums.
 */
package com.garberia.radarbasic.util;

import java.util.ArrayList;

/**
 * 睡眠报告类 包括新建睡眠报告和打印报告内容 包括各种数据
 */
public class SleepReport {

    /**
     * Stage labels stored in sleepCycleList. N1N2 and SLEEPPING points count as light sleep, N3N4
     * as deep sleep, and REM only after sleep onset. ON runs are tracked as night-time get-ups,
     * and INBED and OUTBED mark where a report starts and ends. OUT, WAKEUP and NETEX points add
     * only elapsed time.
     */
    public static final int SLEEP_N3N4 = 0;
    public static final int SLEEP_N1N2 = 1;
    public static final int SLEEP_REM = 2;
    public static final int SLEEP_ON = 3;
    public static final int SLEEP_OUT = 4;
    public static final int SLEEP_INBED = 5;
    public static final int SLEEP_OUTBED = 6;
    public static final int SLEEP_WAKEUP = 7;
    public static final int SLEEP_SLEEPPING = 8;
    public static final int SLEEP_NETEX = 9;

    /**
     * Callers set this before calcReport for the 60-minute check. calcReport then overwrites it
     * with the time it derives for the in-bed point, and reset puts it back to 0.
     */
    long onbedTime = 0;			//上床时间 单位ms
    long outbedTime = 0; 		//离床时间 单位ms
    int inbedDuration = 0;		//在床时长 单位分钟
    int fallAsleepDuration = 0;  //入睡速度时长 单位分钟
    int sleepDuration = 0;		//睡眠时长 单位分钟
    int sleepEfficiency = 0;	//睡眠效率 单位%（0到100）
    int wakeDuration = 0;		//清醒总时长 单位分钟
    int remDuration = 0;		//REM时延 单位分钟
    int n1n2Total = 0;			//浅睡眠N1N2总时长 单位分钟
    int n3n4Total = 0;			//深睡眠N3N4总时长 单位分钟
    int remTotal = 0;			//REM睡眠总时长 单位分钟
    int heartRateAvgt = 0;		//平均心率
    int heartRateH = 0;			//最高心率
    /**
     * 999 is the starting value so that the first non-zero reading becomes the minimum. With no
     * non-zero readings the report shows 999, and respiratoryRateL behaves the same way.
     */
    int heartRateL = 999;			//最低心率
    int	respiratoryRateAvgt = 0;	//平均呼吸率
    int	respiratoryRateH = 0;		//最高呼吸率
    int	respiratoryRateL = 999;	//最低呼吸率
    int	turnTimes = 0;			//翻身次数
    int outBedTimes = 0;		//离床次数
    /**
     * One stage label per 2-minute point, index-aligned with the four lists below. calcReport
     * removes leading points from all five lists together and relabels this one in place, so the
     * other lists must be at least as long.
     */
    ArrayList<Integer> sleepCycleList =  new ArrayList<Integer>();
    ArrayList<Integer> sleepRREXList = new ArrayList<Integer>();
    ArrayList<Integer> turnList = new ArrayList<Integer>();
    ArrayList<Integer> heartRateList = new ArrayList<Integer>();
    ArrayList<Integer> respiratoryRateList = new ArrayList<Integer>();
    /**
     * Starts true and is cleared by an in-bed point, which lets the last point of the walk produce
     * a report when no out-of-bed point ended it. reset leaves it unchanged.
     */
    boolean isCalcReport = true;

    /**
     * 统计报告 数据来自sleepCycleList、heartRateList、respiratoryRateList和turnList，每个点2分钟
     *
     * @param lastTime 最后一个点的时间 单位ms
     * @return 报告内容
     */
    public String calcReport(long lastTime) {
        // Returned unchanged when an exception is thrown below, for instance when no point is
        // labelled SLEEP_INBED or no SLEEP_SLEEPPING point follows it.
        String reportStr="未知异常无报告生成";
        // awakeTimes holds the minutes of the current run of consecutive SLEEP_ON points, and
        // backTimes holds the time of that run's first point. Both are cleared at the first point
        // with any other label.
        int awakeTimes = 0;			//中途起床持续时间 单位分钟
        long backTimes = 0;			//中途起床开始时间
        try {
            printListSrc();
            // Rejects stays under one hour by the caller-set onbedTime, or with fewer than 30
            // points (60 minutes). reset clears the scalar results but leaves the five lists as
            // they are.
            if(lastTime-onbedTime<1000*60*60||sleepCycleList.size()<30){
                System.out.print("\n  在床时间少于60分钟："+"：lastTime-onbedTime="+(lastTime-onbedTime));
                reportStr ="\n  在床时间少于60分钟："+"：lastTime-onbedTime="+(lastTime-onbedTime);
                reset();
                return reportStr;
            }
            if(sleepCycleList.size()==0){
                return reportStr;
            }
            System.out.print("\n  分析报告："+"：size"+sleepCycleList.size());
            //找上床点，丢弃之前的数据
            while(sleepCycleList.get(0)!=SLEEP_INBED){
                sleepCycleList.remove(0);
                turnList.remove(0);
                heartRateList.remove(0);
                respiratoryRateList.remove(0);
                sleepRREXList.remove(0);
            }
            // Point 0 is the in-bed point and keeps its label.
            int findOutBed = 1;
            //找入睡点，之前的点标为REM
            while(sleepCycleList.get(findOutBed)!=SLEEP_SLEEPPING){
                sleepCycleList.set(findOutBed,SLEEP_REM);
                findOutBed++;
            }
            // Sleep latency in minutes from the in-bed point. For example, onset at point 12 gives
            // 24.
            fallAsleepDuration = findOutBed*2;

            System.out.print("\n  分析报告："+"：size"+sleepCycleList.size());
            System.out.print("\n  分析报告："+"：实际的开始时间"+MyDateUtil.longTOString(onbedTime));
            // Recomputes the start time from lastTime by stepping back 2 minutes per point and
            // logs it beside the stored onbedTime for comparison.
            System.out.print("\n  分析报告："+"：计算的开始时间"+MyDateUtil.longTOString(lastTime-(sleepCycleList.size()-1)*2*1000*60));
            System.out.print("\n  分析报告："+"：入睡点："+fallAsleepDuration);
            // When sleep latency is over 40 minutes, the five points just before onset become
            // light sleep. For example, onset at index 25 relabels indices 20 to 24, and those 10
            // minutes then count in n1n2Total.
            if(findOutBed>20){
                for (int i = findOutBed-5;i<findOutBed;i++){
                    if(sleepCycleList.get(i)==SLEEP_REM){
                        sleepCycleList.set(i,SLEEP_N1N2);
                    }
                }
            }

            // Runs after the onset relabelling, so the REM points before onset take part in the
            // REM percentage and can be demoted to N1N2.
            resetCycleList();
            int sleepNum = 0;			//已处理的时长 单位分钟
            // Needs more than 15 points left after trimming; with fewer, only the short-stay
            // message is returned and no report is built.
            if(sleepCycleList.size()>15){
                int avgtHeartNum=0;
                int avgtHeartTotal=0;
                int avgtRespiratoryNum=0;
                int avgtRespiratoryTotal=0;
                int turnTotal=0;
                for(int i=0;i<sleepCycleList.size();i++){
                    // Points are timed backwards from lastTime, with the last point at lastTime.
                    // For example, with 100 points, i = 0 gets lastTime minus 198 minutes. The
                    // offset is multiplied as an int, so it stays exact only up to 17,896 points.
                    long timeTemp =(lastTime-(sleepCycleList.size()-1-i)*2*1000*60);
                    int heartRate = heartRateList.get(i);
                    // A zero reading is treated as missing and left out of the average, maximum
                    // and minimum. The average is recomputed with integer division after each
                    // reading, so 60 and 65 give 62.
                    if(heartRate!=0){
                        avgtHeartTotal+=heartRate;
                        avgtHeartNum++;
                        heartRateH = heartRate>heartRateH?heartRate:heartRateH;
                        heartRateL = heartRate<heartRateL?heartRate:heartRateL;
                        heartRateAvgt =  avgtHeartTotal/avgtHeartNum;
                    }
                    int respiratoryRate = respiratoryRateList.get(i);
                    if(respiratoryRate!=0){
                        avgtRespiratoryTotal+=respiratoryRate;
                        avgtRespiratoryNum++;
                        respiratoryRateH = respiratoryRate>respiratoryRateH?respiratoryRate:respiratoryRateH;
                        respiratoryRateL = respiratoryRate<respiratoryRateL?respiratoryRate:respiratoryRateL;
                        respiratoryRateAvgt =  avgtRespiratoryTotal/avgtRespiratoryNum;

                    }

                    // turnTimes holds the running sum, so after the loop it is the total of all
                    // turn counts.
                    turnTotal+=turnList.get(i);
                    turnTimes = turnTotal;
                    int hanleCyle= sleepCycleList.get(i);

                    // Added before the switch, so sleepNum is the minutes elapsed up to and
                    // including this point: 2 at i = 0, and 2(i+1) in general.
                    sleepNum+=2;
                    switch (hanleCyle) {
                        // Consecutive SLEEP_ON points form one get-up episode. Each point adds 2
                        // minutes, and the first one fixes the episode's start time.
                        case SLEEP_ON:{
                            System.out.print("\n  起夜："+"："+MyDateUtil.longTOString(timeTemp));
                            awakeTimes += 2;
                            if(backTimes==0){
                                backTimes = timeTemp;
                            }
                            break;
                        }
                        case SLEEP_OUT:{
                            System.out.print("\n  不在床："+"："+MyDateUtil.longTOString(timeTemp));
                            break;
                        }
                        // When point 0 keeps its SLEEP_INBED label, onbedTime is replaced here by
                        // the derived time of point 0 and isCalcReport is cleared.
                        case SLEEP_INBED:{
                            isCalcReport = false;
                            onbedTime = timeTemp;
                            System.out.print("\n  上床时间："+"："+MyDateUtil.longTOString(onbedTime));
                            break;
                        }
                        // endReport builds the report up to this point and resets the totals.
                        // Later points keep adding up from zero, and the final-point check below
                        // can replace this text with a report that covers them.
                        case SLEEP_OUTBED:{
                            outbedTime = timeTemp;
                            reportStr = endReport(outbedTime,reportStr);
                            break;
                        }
                        // Counted as light sleep. fallAsleepDuration is already at least 2 from
                        // the onset search, so the assignment below only takes effect after
                        // endReport has reset it.
                        case SLEEP_SLEEPPING: {
                            n1n2Total+=2;
                            if(fallAsleepDuration==0){
                                fallAsleepDuration = sleepNum;
                            }

                            break;
                        }
                        case SLEEP_N1N2:{
                            n1n2Total+=2;
                            break;
                        }
                        case SLEEP_N3N4: {
                            n3n4Total+=2;
                            break;
                        }
                        case SLEEP_REM:{
                            // REM counts only after the sleep-onset point. remDuration records the
                            // elapsed minutes at the first counted REM point.
                            if(i>findOutBed){
                                remTotal+=2;
                                if(remDuration==0){
                                    remDuration = sleepNum;
                                }
                            }
                            break;
                        }
                        case SLEEP_NETEX:{
                            break;
                        }
                    }
                    // A point with any label other than ON closes a get-up run. For example, ON,
                    // ON, N1N2 logs a 4-minute episode and adds one to outBedTimes. A run still
                    // open at the last point is not counted.
                    if(hanleCyle!=SLEEP_ON){
                        //计算中途起床时间
                        if(awakeTimes>0){
                            System.out.print("\n  中途起床时间："+"："+MyDateUtil.longTOString(backTimes)+" 中途起床持续时间："+"："+awakeTimes);
                            outBedTimes++;
                        }
                        awakeTimes=0;
                        backTimes = 0;
                    }
                    //最后一个点且上过床、未离床时生成报告
                    if(i==sleepCycleList.size()-1&&!isCalcReport&&hanleCyle!=SLEEP_OUTBED)
                        reportStr = endReport(timeTemp,reportStr);
                }
            }else{
                System.out.print("\n  在床时间少于30分钟："+"：size"+sleepCycleList.size());
                return "\n  在床时间少于30分钟："+"：size"+sleepCycleList.size();
            }

        } catch (Exception e) {
            // Any exception, such as an index past the end of a shorter parallel list, is printed,
            // and the method returns whatever reportStr holds at that moment.
            e.printStackTrace();
        }
        return reportStr;
    }

    /**
     * Sleep time is the sum of the three stage totals, in-bed minutes are the truncated difference
     * from onbedTime, and efficiency is their integer ratio. For example, 400 minutes asleep over
     * 480 in bed gives 83% and 80 minutes awake. With zero in-bed minutes, efficiency and wake
     * time keep their previous values. The text is taken before reset clears the totals.
     */
    private String endReport(long timeTemp,String reportStr){
        outbedTime = timeTemp;
        System.out.print("\n  真正离床时间："+"："+MyDateUtil.longTOString(outbedTime));
        System.out.print("\n  计算报告时间："+"："+MyDateUtil.longTOString(timeTemp));
        sleepDuration = n1n2Total+n3n4Total+remTotal;
        inbedDuration= (int)((outbedTime-onbedTime)/(60*1000));
        if(inbedDuration!=0){
            sleepEfficiency = sleepDuration*100/inbedDuration;
            wakeDuration = (inbedDuration-sleepDuration);
        }
        reportStr = printReport();//报告内容
        reset();
        return reportStr;
    }

    /**
     * Smooths direct jumps between deep sleep and REM, then caps deep sleep at 20% and REM at 25%
     * of all points by demoting points to N1N2 one at a time. The jump check compares against the
     * label after any change, so in REM, N3N4, N3N4 only the first deep point is demoted.
     */
    private void resetCycleList(){
        int remTimes = 0;
        int deepTimes = 0;
        // Starts as N1N2 so that the smoothing never changes the first point.
        int oldAten = SLEEP_N1N2;//上次状态
        for(int modeNum=0;modeNum<sleepCycleList.size();modeNum++){
            int nowAten = sleepCycleList.get(modeNum);
            if(oldAten==SLEEP_REM&&nowAten==SLEEP_N3N4){
                sleepCycleList.set(modeNum, SLEEP_N1N2);
                oldAten = SLEEP_N1N2;
            }else if(oldAten==SLEEP_N3N4&&nowAten==SLEEP_REM){
                sleepCycleList.set(modeNum, SLEEP_N1N2);
                oldAten = SLEEP_N1N2;
            }else{
                oldAten = nowAten;
            }
            //统计深睡和REM点数
            if(oldAten==SLEEP_N3N4){
                deepTimes+=1;
            } else if(oldAten==SLEEP_N1N2){
            } else if(oldAten==SLEEP_REM){
                remTimes+=1;
            }
        }
        // Percentages use integer division over all points, including the in-bed and pre-onset
        // points.
        int deepPercent =deepTimes*100/sleepCycleList.size();
        int remTimesPercent=remTimes*100/sleepCycleList.size();
        if(deepPercent>20){
            int removeStartPlace = 0;//连续深睡开始的位置
            // Declared outside the pass loop, so a run still open at the last point carries its
            // count into the next pass.
            int  deepTemp = 0;//当前连续深睡的点数
            // Each pass finds the longest deep run that is followed by a non-deep point, taking
            // the earliest one on ties, and demotes its first point. deepTimes drops by one each
            // pass, so the loop always ends. For example, 50 points with 12 deep give 24%; two
            // passes bring deepTimes to 10 and the percentage to 20, which ends the loop.
            while(deepPercent>20){
                int  deepBackNum = 0;//最长连续深睡的点数
                for(int modeNum=0;modeNum<sleepCycleList.size();modeNum++){
                    int nowAten = sleepCycleList.get(modeNum);
                    if(nowAten==SLEEP_N3N4){
                        deepTemp++;
                    }else{
                        if(deepTemp!=0&&deepBackNum<deepTemp) {
                            removeStartPlace = modeNum-deepTemp;
                            System.out.print("\n  连续深睡："+deepTemp+"："+"减少位置"+removeStartPlace);
                        }else{
                            deepTemp=deepBackNum;
                        }
                        deepBackNum = deepTemp;
                        deepTemp=0;
                    }
                }
                sleepCycleList.set(removeStartPlace, SLEEP_N1N2);
                deepTimes-=1;
                deepPercent =deepTimes*100/sleepCycleList.size();
                System.out.print("\n  深睡过多："+deepPercent+"："+"减少位置"+removeStartPlace+"当前深睡数量"+deepTimes);
            }
        }
        if(remTimesPercent>25){
            int removeStartPlace = 0;//连续REM开始的位置
            int  deepTemp = 0;//当前连续REM的点数
            // Uses the same run search as for deep sleep, this time on REM runs, until REM is at
            // most 25% of all points.
            while(remTimesPercent>25){
                int  deepBackNum = 0;//最长连续REM的点数
                for(int modeNum=0;modeNum<sleepCycleList.size();modeNum++){
                    int nowAten = sleepCycleList.get(modeNum);
                    if(nowAten==SLEEP_REM){
                        deepTemp++;
                    }else{
                        if(deepTemp!=0&&deepBackNum<deepTemp) {
                            removeStartPlace = modeNum-deepTemp;
                            System.out.print("\n  连续REM："+deepTemp+"："+"位置"+removeStartPlace);
                        }else{
                            deepTemp=deepBackNum;
                        }
                        deepBackNum = deepTemp;
                        deepTemp=0;
                    }
                }
                sleepCycleList.set(removeStartPlace, SLEEP_N1N2);
                remTimes-=1;
                remTimesPercent =remTimes*100/sleepCycleList.size();
                System.out.print("\n  REM过多："+remTimesPercent+"：位置"+removeStartPlace+"REM数量"+remTimes);
            }
        }
    }

    /**
     * Clears the scalar results for the next report, leaving the five lists and isCalcReport as
     * they are. With onbedTime back at 0, calcReport's 60-minute test passes on elapsed time
     * unless setOnbedTime is called again.
     */
    private void reset(){
        System.out.print("\n  重置状态继续计算下一个报告："+"："+MyDateUtil.longTOString(outbedTime));
        onbedTime = 0;			//上床时间 单位ms
        outbedTime = 0; 		//离床时间 单位ms
        inbedDuration = 0;		//在床时长 单位分钟
        fallAsleepDuration = 0;  //入睡速度时长 单位分钟
        sleepDuration = 0;		//睡眠时长 单位分钟
        sleepEfficiency = 0;	//睡眠效率 单位%（0到100）
        wakeDuration = 0;		//清醒总时长 单位分钟
        remDuration = 0;		//REM时延 单位分钟
        n1n2Total = 0;			//浅睡眠N1N2总时长
        n3n4Total = 0;			//深睡眠N3N4总时长
        remTotal = 0;			//REM睡眠总时长
        heartRateAvgt = 0;		//平均心率
        heartRateH = 0;			//最高心率
        heartRateL = 999;			//最低心率
        respiratoryRateAvgt = 0;	//平均呼吸率
        respiratoryRateH = 0;		//最高呼吸率
        respiratoryRateL = 999;	//最低呼吸率
        turnTimes = 0;			//翻身次数
        outBedTimes = 0;
    }
    /**
     * 打印报告内容
     */
    public String printReport(){
        String reportStr = "\n 上床时间:"+MyDateUtil.longTOString(onbedTime);
        reportStr += "\n 起床时间:"+MyDateUtil.longTOString(outbedTime);
        reportStr += "\n 在床时间:"+inbedDuration+"分钟";
        reportStr += "\n 入睡速度:"+fallAsleepDuration+"分钟";
        reportStr += "\n 睡眠时长:"+sleepDuration+"分钟";
        reportStr += "\n 睡眠效率:"+sleepEfficiency+"%";
        reportStr += "\n 清醒总时长:"+wakeDuration+"分钟";
        reportStr += "\n  REM时延:"+remDuration+"分钟";
        // Stage shares are integer percentages of sleepDuration, so 240 light minutes out of 400
        // prints 60%. When sleepDuration is zero they print 0% instead of dividing.
        if(sleepDuration!=0){
            reportStr += "\n 浅睡N1+N2:"+n1n2Total+"分钟"+n1n2Total*100/sleepDuration+"%";
            reportStr += "\n 深睡N3+N4:"+n3n4Total+"分钟"+n3n4Total*100/sleepDuration+"%";
            reportStr += "\n REM:"+remTotal+"分钟"+remTotal*100/sleepDuration+"%";
        }else{
            reportStr += "\n 浅睡N1+N2:"+n1n2Total+"分钟"+0+"%";
            reportStr += "\n 深睡N3+N4:"+n3n4Total+"分钟"+0+"%";
            reportStr += "\n REM:"+remTotal+"分钟"+0+"%";

        }
        reportStr += "\n 平均心率:"+heartRateAvgt;
        reportStr += "\n 最高心率:"+heartRateH;
        reportStr += "\n 最低心率:"+heartRateL;
        reportStr += "\n 平均呼吸率:"+respiratoryRateAvgt;
        reportStr += "\n 最高呼吸率:"+respiratoryRateH;
        reportStr += "\n 最低呼吸率:"+respiratoryRateL;
        reportStr += "\n 翻身次数:"+turnTimes;
        reportStr += "\n 离床次数:"+outBedTimes;
        System.out.print("\n reportStr="+reportStr);
        printListSrc();
        return reportStr;

    }

    /**
     * Logs each list's size and its values, each value preceded by a comma, so [12, 14] prints as
     * ",12,14".
     */
    public void printListSrc(){
        String printContentRespiratory = "";
        int printIndexRespiratory = 0;
        while(printIndexRespiratory<respiratoryRateList.size()){
            printContentRespiratory +=","+respiratoryRateList.get(printIndexRespiratory);
            printIndexRespiratory++;
        }
        System.out.print("\n respiratoryRateList:"+respiratoryRateList.size()+"==>"+printContentRespiratory);

        String printContentHeart = "";
        int printIndexHeart = 0;
        while(printIndexHeart<heartRateList.size()){
            printContentHeart +=","+heartRateList.get(printIndexHeart);
            printIndexHeart++;
        }
        System.out.print("\n heartRateList:"+heartRateList.size()+"==>"+printContentHeart);

        int printIndexTurn = 0;
        String printContentTurn = "";
        while(printIndexTurn<turnList.size()){
            printContentTurn +=","+turnList.get(printIndexTurn);
            printIndexTurn++;
        }
        System.out.print("\n turnList:"+turnList.size()+"==>"+printContentTurn);

        int printIndexCycle = 0;
        String printContentCycle = "";
        while(printIndexCycle<sleepCycleList.size()){
            printContentCycle +=","+sleepCycleList.get(printIndexCycle);
            printIndexCycle++;
        }
        System.out.print("\n sleepCycleList:"+sleepCycleList.size()+"==>"+printContentCycle);

        int printIndexRREX = 0;
        String printContentRREX = "";
        while(printIndexRREX<sleepRREXList.size()){
            printContentRREX +=","+sleepRREXList.get(printIndexRREX);
            printIndexRREX++;
        }
        System.out.print("\n sleepRREXList:"+sleepRREXList.size()+"==>"+printContentRREX);
    }

    public long getOnbedTime() {
        return onbedTime;
    }
    public void setOnbedTime(long onbedTime) {
        this.onbedTime = onbedTime;
    }
    public long getOutbedTime() {
        return outbedTime;
    }
    public void setOutbedTime(long outbedTime) {
        this.outbedTime = outbedTime;
    }
    public int getInbedDuration() {
        return inbedDuration;
    }
    public void setInbedDuration(int inbedDuration) {
        this.inbedDuration = inbedDuration;
    }
    public int getFallAsleepDuration() {
        return fallAsleepDuration;
    }
    public void setFallAsleepDuration(int fallAsleepDuration) {
        this.fallAsleepDuration = fallAsleepDuration;
    }
    public int getSleepDuration() {
        return sleepDuration;
    }
    public void setSleepDuration(int sleepDuration) {
        this.sleepDuration = sleepDuration;
    }
    public int getSleepEfficiency() {
        return sleepEfficiency;
    }
    public void setSleepEfficiency(int sleepEfficiency) {
        this.sleepEfficiency = sleepEfficiency;
    }
    public int getWakeDuration() {
        return wakeDuration;
    }
    public void setWakeDuration(int wakeDuration) {
        this.wakeDuration = wakeDuration;
    }
    public int getRemDuration() {
        return remDuration;
    }
    public void setRemDuration(int remDuration) {
        this.remDuration = remDuration;
    }
    public int getN1n2Total() {
        return n1n2Total;
    }
    public void setN1n2Total(int n1n2Total) {
        this.n1n2Total = n1n2Total;
    }
    public int getN3n4Total() {
        return n3n4Total;
    }
    public void setN3n4Total(int n3n4Total) {
        this.n3n4Total = n3n4Total;
    }
    public int getRemTotal() {
        return remTotal;
    }
    public void setRemTotal(int remTotal) {
        this.remTotal = remTotal;
    }
    public int getHeartRateAvgt() {
        return heartRateAvgt;
    }
    public void setHeartRateAvgt(int heartRateAvgt) {
        this.heartRateAvgt = heartRateAvgt;
    }
    public int getHeartRateH() {
        return heartRateH;
    }
    public void setHeartRateH(int heartRateH) {
        this.heartRateH = heartRateH;
    }
    public int getHeartRateL() {
        return heartRateL;
    }
    public void setHeartRateL(int heartRateL) {
        this.heartRateL = heartRateL;
    }
    public int getRespiratoryRateAvgt() {
        return respiratoryRateAvgt;
    }
    public void setRespiratoryRateAvgt(int respiratoryRateAvgt) {
        this.respiratoryRateAvgt = respiratoryRateAvgt;
    }
    public int getRespiratoryRateH() {
        return respiratoryRateH;
    }
    public void setRespiratoryRateH(int respiratoryRateH) {
        this.respiratoryRateH = respiratoryRateH;
    }
    public int getRespiratoryRateL() {
        return respiratoryRateL;
    }
    public void setRespiratoryRateL(int respiratoryRateL) {
        this.respiratoryRateL = respiratoryRateL;
    }
    public int getTurnTimes() {
        return turnTimes;
    }
    public void setTurnTimes(int turnTimes) {
        this.turnTimes = turnTimes;
    }
    public int getOutBedTimes() {
        return outBedTimes;
    }
    public void setOutBedTimes(int outBedTimes) {
        this.outBedTimes = outBedTimes;
    }

    /**
     * Returns the live list, so values a caller appends here feed calcReport, and calcReport's
     * trimming and relabelling show through it.
     */
    public ArrayList<Integer> getSleepCycleList() {
        return sleepCycleList;
    }

    /**
     * Replaces the list reference. calcReport indexes all five lists together, so a replacement
     * must stay index-aligned with the others.
     */
    public void setSleepCycleList(ArrayList<Integer> sleepCycleList) {
        this.sleepCycleList = sleepCycleList;
    }

    public ArrayList<Integer> getSleepRREXList() {
        return sleepRREXList;
    }

    public void setSleepRREXList(ArrayList<Integer> sleepRREXList) {
        this.sleepRREXList = sleepRREXList;
    }

    public ArrayList<Integer> getTurnList() {
        return turnList;
    }

    public void setTurnList(ArrayList<Integer> turnList) {
        this.turnList = turnList;
    }

    public ArrayList<Integer> getHeartRateList() {
        return heartRateList;
    }

    public void setHeartRateList(ArrayList<Integer> heartRateList) {
        this.heartRateList = heartRateList;
    }

    public ArrayList<Integer> getRespiratoryRateList() {
        return respiratoryRateList;
    }

    public void setRespiratoryRateList(ArrayList<Integer> respiratoryRateList) {
        this.respiratoryRateList = respiratoryRateList;
    }
}
