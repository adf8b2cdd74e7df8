/*
 * Replays a recorded radar file on a background thread: the file is memory-mapped, read in pages
 * of up to 10 text lines, and each line is expanded into 150 timestamped heart and breathing
 * samples. run feeds the samples one at a time, with a sleep between them, through smoothing, rate
 * estimation and bed-status estimation, then posts results to the Handler as Message objects with
 * integer codes. The read position m_mbBufEnd is shared between run and toDataPos, which jumps to
 * a progress point. SettingUtil.isFastForward and SettingUtil.isMove hold reading back. raDarStop
 * ends the loop, while raDarPuse, setFastMultiple and setQuick change the pacing.
 */
package com.garberia.radarbasic.util.calRadar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garberia.radarbasic.util.SettingUtil;
import com.garberia.radarbasic.util.entity.HMBodyWaveInfo;
import com.garberia.radarbasic.util.entity.HMBreathingInfo;
import com.garberia.radarbasic.util.entity.HMInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 逻辑演算线程——历史数据的演算数据线程。
 */
public class CalRadarLisThread extends Thread {
    private Context context;
    private Handler handler;

    /**
     * Name of the file under SettingUtil.TEXT_DIR; initData reads the device type from the part
     * before its first underscore.
     */
    private String fileName;
    private File book_file;
    private String lastSaveTime = "";
    private int tempValue = 0;
    private int changeX = 1;
    private double hr = 60;
    private String firstTime = "";
    private String endTime = "";
    private String startTime = "";
    private String newStartTime = "";
    private String totalTime = "";
    private List<HMBreathingInfo> tempDataList = new ArrayList();
    private List<HMBodyWaveInfo> tempBodyList = new ArrayList();
    /**
     * These movement and not-in-bed fields, and the time strings around them, are set back to
     * their start values by toDataPos.
     */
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

    // 绘图相关字段
    // 转化时间格式的util
    private SimpleDateFormat sd = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss:SSS");

    // 绘图上次时间
    private long drawTime = 0;

    private ArrayList<Float> breathingList = new ArrayList();// 用于绘制的呼吸值List
    private ArrayList<Float> heartList = new ArrayList();// 用于绘制的心率值List
    // 缓存的换算过的心率
    private ArrayList<Float> showedList1 = new ArrayList();
    // 缓存的换算过的呼吸
    private ArrayList<Float> showedList11 = new ArrayList();
    // 缓存数据的最大数量
    private int maxNum = 0;
    // 快速演算
    private boolean isQuick = false;

    private List<Float> compareTmpList = new ArrayList();
    private float lastDbavMaxTmp = 0l;

    private long snoreStartTime = 0l;
    private float lastCompareTmp = 0;

    private long snoreStopTime = 0;
    private long lastSnoreStopTime = 0;

    private int TSnoreMax = 3000;
    private int TSnoreMin = 600;
    private int TSnoreRateMin = 2000;
    private int TSnoreRateMax = 10000;

    private List<Long> snoreCountForTempTime = new ArrayList();
    private int snoreCountForTemp = 0;

    private int snoreCountAtNight = 0;

    /**
     * 鼾声计算
     */
    private int SnoreCountCon = 3;
    private int VSnoren = 50;

    private long snoreAccountTime = 0;

    private float breathRate = 16f;
    private long lastSnoreTime = 0;
    private long lastActTime = 0;

    private long snoreLastActTureTime = 0;
    private int snore2AllActCount = 0;

    private long lastSnoreStartTime = 0;
    private float waveCrestValue = 0;
    private long waveCrestTime = 0;
    private long lastWaveCrestTime = 0;
    private float lastWaveCrestValue = 0;

    private int TTureMax = 4000;
    private int actCountFor2min = 0;

    private int snore10AllTurnCount = 0;
    private int snore2AllTurnCount = 0;
    private long turnCountStartTime = 0;
    private int intervalTime = 5 * 60 * 1000;
    private float firstTurnCount = 0f;

    private float turnCount = 0f;
    private float firstActCount = 0f;
    private float atempActTotal = 0f;

    private int act = 0;
    private int turn = 0;
    private float tAct = 0f;
    private float totalAct = 0f;
    private List<Long> firstMovetimeList = new ArrayList();
    private int countAct2 = 0;

    private float snoreSimpleAvg = 440f;
    private float minDBAvg = 440f;
    private float SnoreCoefficient = 260f;

    private int actTemp = 0;
    private int actTempC = 0;
    private int actC = 0;

    private long firstTurntime = 0;
    private long firstActTime = 0;
    private float tempActValue = 0f;
    private long actTimeBy5 = 0;
    private int tCount = 0;
    private long countNotInBedTime = 0;
    private long lastNotInBedTime = 0;
    private int countNotInBed = 0;

    private float totalNotInBed = 0f;
    private int count700 = 0;

    private boolean isAddCount = false;

    private long diffTime = 0;
    private long diffNotInBedTime = 0;

    private int countWaveform = 0;

    private boolean isLessThan = false;
    private int count200 = 0;

    private boolean flg = false;

    private List<HMInfo> allTurnCount = new ArrayList();

    private int m_mbBufLen = 0;// 加载文件的文件大小
    // 通过一个文件成一个ByteBuffer来方便操作
    private MappedByteBuffer m_mbBuf = null;
    /**
     * Written by raDarStop from another thread and read by both loops in run; volatile makes the
     * change visible to this thread.
     */
    private volatile boolean isLoop = true; // 线程开启循环
    // 当前读取位置
    private int m_mbBufEnd = 0;
    // 请求线程等待标记的时间
    public int sleepTime = 20;

    /**
     * Lines of the current page; each nextPage replaces it, and run parses it into dataListY.
     */
    private Vector<String> m_lines = new Vector<String>();
    private Vector<String> m_all = new Vector<String>();// 获取最后一条记录内容

    /**
     * Samples of the current page; run walks them with a local index that restarts at 0 for each
     * page.
     */
    private List<HMInfo> dataListY = new ArrayList();

    private List<HMInfo> lastTimeList = new ArrayList();// 获取最后一条记录内容

    // 暂停标识
    private boolean isPuse = false;
    // 快进倍数默认为1倍
    private int fastMultiple = 1;

    // 采样点计数器
    private int sampleCount = 0;

    // 跳过等待时间
    private long waitTime = 0;

    /**
     * Only stores its arguments; the file is not opened until run calls initData.
     */
    public CalRadarLisThread(Context context, Handler handler, String fileName) {
        this.context = context;
        this.handler = handler;
        this.fileName = fileName;
    }

    /**
     * A name containing an underscore sets isRunFile, and the part before the first underscore
     * picks the device: "HPM" sets SettingUtil.bleNameHis to "HPM", and any other prefix sets it
     * to "HM". A name with no underscore clears isRunFile and leaves bleNameHis unchanged.
     */
    private void initData() {
        if (SettingUtil.containsString(fileName, "_")) {
            isRunFile = true;
            String[] temp=fileName.split("_");
            if (temp[0].equals("HPM")) {
                SettingUtil.bleNameHis = "HPM";
            } else {
                SettingUtil.bleNameHis = "HM";
            }
            
        } else {
            isRunFile = false;
        }

    	book_file = new File(SettingUtil.TEXT_DIR + "/" + fileName);
        long length = book_file.length();
        // The length is captured once here, and both the read loop and the progress values are
        // bounded by it, so bytes appended to the file later are not read.
        m_mbBufLen = (int) length;
        // The mapping stays valid after the file is closed.
        try (RandomAccessFile file = new RandomAccessFile(book_file, "r")) {
            m_mbBuf = file.getChannel().map(FileChannel.MapMode.READ_ONLY, 0,
                            length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // 初始化数据
        initData();
        // 循环标识，当前需要循环显示
        isLoop = true;
        waitTime = 0;
        // 当前页数据的读取下标
        int index = 0;
        // Reaching the end does not end the thread; it keeps sleeping in the branch below so that
        // toDataPos can move m_mbBufEnd back and replay resumes. Only clearing isLoop makes run
        // return.
        while (m_mbBufEnd <= m_mbBufLen && isLoop) {
            // 当前缓存读取到了最后，等待sleepTime毫秒继续
            if (m_mbBufEnd >= m_mbBufLen) {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            // 然后循环读取当前文件缓冲区的指标数据
            try {
                // 快进时不读取
                if (SettingUtil.isFastForward
                        || m_mbBufEnd == m_mbBufLen) {
                    // Nothing is read while fast-forward is set; toDataPos clears the flag after
                    // moving the position.
                    continue;
                }
                // 文件内容缓存处理
                if (!SettingUtil.isMove) {
                    // Progress is on a 0 to 10 scale. The integer percentage is taken first, then
                    // divided by 10 and rounded up: 4567 of 10000 bytes gives 45, then 4.5, then
                    // 5. m_mbBufEnd * 100L is long arithmetic, so large files do not overflow.
                    sendMsg(6,
                            (int) Math.ceil(m_mbBufEnd * 100L / m_mbBufLen / 10.0));
                    // When SettingUtil.isMove is set, this block is skipped, so the page is not
                    // advanced and dataListY keeps its previous samples.
                    nextPage();
                    dataListY.clear();
                    dataListY = new ArrayList();
                    dataListY = getDataList(m_lines);
                }
                index = 0;
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Same pattern as getDataList uses for parsing, so formatting a sample time here and
            // parsing it again in addDateToList gives back the same millisecond value.
            SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            while (index < dataListY.size() && isLoop) {
                try {
                    // Quick mode waits 2 ms per sample. Otherwise the wait is sleepTime /
                    // fastMultiple in integer division: with sleepTime 20 this is 20, 10, 5 or 2
                    // ms for multiples 1, 2, 4 and 8. At 20 ms it matches the 20 ms sample
                    // spacing, so playback runs at recorded speed.
                    if (isQuick) {
                        sleep(2);
                    } else {
                        sleep(sleepTime / fastMultiple);
                    }

                    // While paused, index is not advanced, so the same sample is checked again
                    // after every sleep until raDarPuse(false) or a stop.
                    if (isPuse) {// true为点击了暂停按钮
                        continue;
                    }

                    // Leaves the page at once; the outer loop then waits on the fast-forward check
                    // until toDataPos clears it.
                    if (SettingUtil.isFastForward) {
                        break;
                    }

                    sampleCount = 50;
                    // A sample whose formatted time fails the validity check is not shown, but
                    // index still moves past it.
                    if (SettingUtil.isDateStringValid(timeformat
                            .format(dataListY.get(index)
                                    .gettTime()))) {
                        //   时间点的处理
                    	if (!isFirstLoadFile) {//isFirstLoadFile 用来记录是不是第一次加载文件
                            // isFirstLoadFile is not reset by toDataPos, so testFirstTime stays
                            // the first sample played since the thread started, and the total time
                            // is sent only once.
                            isFirstLoadFile = true;
                            testFirstTime = timeformat.format(dataListY.get(
                            		index).gettTime());
                            // 获取当前文件最后时间点
                            m_all = LastTime(book_file, "UTF-8");
                            // The last line is expanded like any other, and element 0 is its first
                            // sample, which marks the end of the recording for the total time sent
                            // as code 15.
                            lastTimeList = getDataList(m_all);
                            String lastTime = timeformat
                                    .format(lastTimeList.get(0).gettTime());
                            // 获取总共的时间长度
                            String totalTime = SettingUtil.getTime(
                                    context, testFirstTime, lastTime);
                            sendMsg(15, totalTime);
                        }
                        // Elapsed time from testFirstTime to this sample is sent in two forms, as
                        // codes 13 and 14, for every valid sample and not only on draw ticks.
                        String newDate = timeformat.format(dataListY.get(index)
                                .gettTime());
                        String time = SettingUtil.getTimeDifference(
                                context, testFirstTime, newDate);
                        String time2 = SettingUtil.getTime(context,
                                testFirstTime, newDate);
                        sendMsg2(13, time);
                        sendMsg2(14, time2);

                        //   数据显示的处理！
                        addDateToList(timeformat.parse(newDate).getTime(),
                                Math.round(dataListY.get(index).getHeartbeat() * 10f) / 10f, Math.round(
                                        dataListY.get(index).getBreathing() * 10f)/ 10f);

                        //   用于绘图
                        if (System.currentTimeMillis() - drawTime > 200) {
                            drawTime = System.currentTimeMillis();
                            String debug = heartList.size() + "=";
                            for (int i = 0; i < heartList.size(); i++) {
                                debug = debug + heartList.get(i) + ",";
                            }
							// Codes 9 and 8 carry the latest heart and breathing rates, and 19
							// carries the status string set by the estimators.
							sendMsg2(9, clacHB_lastHB);
							sendMsg2(8, clacBT_lastBT);
                            sendMsg2(1, showedList1);
                            sendMsg2(11, showedList11);
                            sendMsg(0, breathingList);
                            sendMsg2(10, heartList);
							sendMsg2(19, clacNB_Stutes);
                        }
                    }
                    index++;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // 最后一段的进度
            if (m_mbBufEnd == m_mbBufLen) {
                // Sent after the page that ends at the file's end; at that point m_mbBufEnd * 100
                // / m_mbBufLen is 100, which gives progress 10.
                sendMsg(7,
                        (int) Math.ceil(m_mbBufEnd * 100 / m_mbBufLen / 10.0));
            }
        }
    }



    /**
     * 读取指定文件的最后一行内容
     *
     * @param fileName  文件
     * @param charset   编码格式
     */
    public Vector<String> LastTime(File fileName, String charset) {
        // Scans backwards one byte at a time from the last byte. At the first CR or LF found,
        // readLine returns the text that follows it, which is the last line of the file. If that
        // readLine returns null because the break was the file's final byte, the position steps
        // back two bytes and the scan goes on. No byte at offset 0 is examined, so a line with no
        // break before it, such as the only line of a one-record file, is not found, and the
        // vector comes back empty.
        Vector<String> vs = new Vector<String>();
        RandomAccessFile randomFile = null;
        try {
            // 打开一个随机访问文件流，按只读方式
            randomFile = new RandomAccessFile(fileName, "r");
            // 文件长度，字节数
            long fileLength = randomFile.length();
            // 读文件的起始位置
            long start = randomFile.getFilePointer();
            // 将读文件的开始位置移到文件尾
            long readPos = fileLength + start - 1;
            randomFile.seek(readPos);
            while (readPos > start) {
                int c = randomFile.read();
                // 遇到换行符或者回车符，读取其后的一行
                if (c == '\n' || c == '\r') {
                    String line = randomFile.readLine();
                    if (line != null) {
                        // 解码，转化为中文
                        String mLine = new String(line.getBytes("ISO-8859-1"),charset);
                        vs.add(mLine);
                        break;
                    }
                    // 文件末尾的换行，跳过继续向前找
                    readPos--;
                }
                readPos--;
                randomFile.seek(readPos);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (randomFile != null) {
                try {
                    randomFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return vs;
    }

    /**
     * 心率和呼吸数据平滑后加入绘图队列，用于绘制波形。
     *
     */
    private void addDateToList(long countMills,
                               float h, float b) {
        // Once a list holds more than 5 points, each new value is blended as 0.8 × previous
        // smoothed value + 0.2 × new value; for example, previous 140 and new 150 give 142.
        float heart = h;
        float breath = b;
        if (heartList.size() > 5) {
            heart = heartList.get(heartList.size() - 1) * 0.8f
                    + heart * 0.2f;
        }
        if (breathingList.size() > 5) {
            breath = breathingList.get(breathingList.size() - 1) * 0.8f
                    + breath * 0.2f;
        }
        // 数据只保留小数点一位
        heart = Math.round(heart * 10f) / 10f;
        breath = Math.round(breath * 10f) / 10f;

        // 加入显示队列
        heartList.add(heart);
        // Trimming from the front only when the size is above both 500 and maxNum keeps each list
        // at max(500, maxNum) points; with maxNum 800 the list grows to 800, and the 801st add
        // removes the oldest point.
        if (heartList.size() > 500 && heartList.size() > maxNum)
            heartList.remove(0);
        breathingList.add(breath);
        if (breathingList.size() > 500 && breathingList.size() > maxNum)
            breathingList.remove(0);

        // 计算心率
        clacHb170328(countMills,heart);
        // 计算呼吸
        clacBt170328(countMills, breath);
        //计算心率、呼吸加权指数
		clacEuclidean(heartList, breathingList);

        // Each sample appends the current rate estimates, so these histories advance one point per
        // sample under the same size cap as the waveforms.
        showedList1.add(clacHB_lastHB);
        if (showedList1.size() > 500 && showedList1.size() > maxNum)
            showedList1.remove(0);
        showedList11.add(clacBT_lastBT);
        if (showedList11.size() > 500 && showedList11.size() > maxNum)
            showedList11.remove(0);

        indexDEBUG++;
        if (indexDEBUG > 500) {
            indexDEBUG = 0;
        }
    }

    int indexDEBUG = 0;

    /**
     * 心率计算用数据初始化
     */
    private float clacHB_lastHB = 0;
    /**
     * Previous smoothed heart sample, compared with the current one to detect an upward crossing
     * of clacHB_HB_line.
     */
    private float clacHB_preHbWave = 0;//前一点波形
    private float clacHB_HB_line = 140;// 心跳计算基线
    private List<Long> clacHB_HB_TimeList=new ArrayList<Long>();

    /**
     * 波形由下向上穿过基线时记为一个波峰，
     * 以最早波峰到当前波峰的平均间隔换算每分钟心率。
     *
     * @param countMills
     * @param clacHB_preHbWave
     */
    private void clacHb170328(long countMills, float clacHB_preHbWave) {
        // 表示波峰
        if (this.clacHB_preHbWave < clacHB_HB_line && clacHB_preHbWave >= clacHB_HB_line) {
            if (clacHB_HB_TimeList == null) {
                clacHB_HB_TimeList = new ArrayList();
            } else {
                clacHB_HB_TimeList.add(countMills);
                if (clacHB_HB_TimeList.size() > 3) {
                    int htemp = (int) (60000f / ((countMills - clacHB_HB_TimeList.get(0)) / (clacHB_HB_TimeList.size() - 1)));
                    // A rate strictly between 20 and 150 is kept, and the oldest crossing is
                    // dropped, so the window slides over the last 3 gaps. Any other rate sets the
                    // value to 0 and clears the list, so 4 fresh crossings are needed before the
                    // next value.
                    if (htemp > 20 && htemp < 150) {
                        clacHB_lastHB = htemp;
                        clacHB_HB_TimeList.remove(0);
                    } else {
                        clacHB_lastHB = 0;
                        clacHB_HB_TimeList.removeAll(clacHB_HB_TimeList);
                    }
                }
            }
        }
        this.clacHB_preHbWave = clacHB_preHbWave;
    }

    private float clacBT_lastBT = 0;// 呼吸计算用数据初始化
    private float clacBT_preBTWave = 0;
    private float clacBT_BT_line = 200;
    private List<Long> clacBT_BT_TimeList=new ArrayList<Long>();

    /**
     * 波形由下向上穿过基线时记为一个波峰，
     * 以最早波峰到当前波峰的平均间隔换算每分钟呼吸。
     *
     * @param countMills
     * @param clacBT_preBTWave
     */
    private void clacBt170328(long countMills, float clacBT_preBTWave) {
        // 表示波峰
        if (this.clacBT_preBTWave < clacBT_BT_line && clacBT_preBTWave >= clacBT_BT_line) {
            if (clacBT_BT_TimeList == null) {
                clacBT_BT_TimeList = new ArrayList();
            } else {
                clacBT_BT_TimeList.add(countMills);
                if (clacBT_BT_TimeList.size() > 3) {
                    int htemp = (int) (60000f / ((countMills - clacBT_BT_TimeList.get(0)) / (clacBT_BT_TimeList.size() - 1)));
                    if (htemp > 5 && htemp < 40) {
                        clacBT_lastBT = htemp;
                        clacBT_BT_TimeList.remove(0);
                    } else {
                        clacBT_lastBT = 0;
                        clacBT_BT_TimeList.removeAll(clacBT_BT_TimeList);
                    }
                }
            }
        }
        this.clacBT_preBTWave = clacBT_preBTWave;
    }

    /**
     * 在床、离床判断的初始设置
     * 1、基线为128，波形超出上下界线就认为人在床上有波动。
     * 2、计算波形偏离基线的平均值，作为评价在床离床的依据。
     * 3、15秒无波动判断为无人。
     */
    private String clacNB_Stutes = "正在计算";
    private String clacNB_WaveSum = "h:0&b:0";// 波形偏移总数
    private long clacNB_preTime = 0;// 用时间来观察离床之前没有波动的时间
    private long clacNB_preTimeSum = 0;// 波形偏移总数的判断时间节点
    private float clacNB_hbWaveSum = 0;// 波形计算值-心率
    private float clacNB_btWaveSum = 0;// 波形计算值-呼吸

    private float clacNB_NB_line = 128;// 基线
    // 暂时以固定值判断
    private float clacNB_NB_lineL = 100;
    private float clacNB_NB_lineH = 160;
    /**
     * 波动的确认时间
     */
    private List<Long> clacNB_NB_TimeList=new ArrayList<Long>();

    /**
     * Several checks set clacNB_Stutes in turn, and later ones override earlier ones, so a
     * non-zero heart or breathing rate from the estimators always has the final word.
     */
    private void clacNotBed170328(long countMills, float hWave, float bWave) {
        /**
         * 1、保留初始值
         */
        if (clacNB_preTime <= 0) {
            clacNB_preTime = countMills;
            clacNB_preTimeSum = countMills;

        }
        /**
         * 2、计算波形偏离基线的平均值
         */
        clacNB_hbWaveSum = clacNB_hbWaveSum * 0.95f + Math.abs(hWave - clacNB_NB_line) * 0.05f;
        clacNB_btWaveSum = clacNB_btWaveSum * 0.95f + Math.abs(bWave - clacNB_NB_line) * 0.05f;
        clacNB_hbWaveSum = Math.round(clacNB_hbWaveSum * 10f) / 10f;
        clacNB_btWaveSum = Math.round(clacNB_btWaveSum * 10f) / 10f;
        clacNB_WaveSum = "h:" + clacNB_hbWaveSum + "&b:" + clacNB_btWaveSum;

        /**
         * 3、每10秒按偏离值判断一次是否在床；
         * 波形超出上下界线认为人在床，15秒无波动认为无人
         */
        if (countMills - clacNB_preTimeSum > 10000) {
            if (clacNB_hbWaveSum < 10 || clacNB_btWaveSum < 8) {
                clacNB_Stutes = "不在床-无心率波动";
            } else {
                clacNB_Stutes = "在床-波动较大";
            }
            clacNB_preTimeSum = countMills;
        }
        // A sample outside the 100 to 160 band counts as movement. Once 4 such samples are stored,
        // the oldest is dropped if it is under 15 s old; otherwise the list is cleared and the
        // status becomes not detected.
        if ((hWave > clacNB_NB_lineH)
                || (bWave > clacNB_NB_lineH)
                || (hWave < clacNB_NB_lineL)
                || (bWave < clacNB_NB_lineL)
                ) {
            if(clacNB_NB_TimeList==null){
                clacNB_NB_TimeList= new ArrayList();
            }else{
                clacNB_Stutes = "在床-波动";
                clacNB_NB_TimeList.add(countMills);
                if(clacNB_NB_TimeList.size()>3){
                    if((countMills-clacNB_NB_TimeList.get(0))<15000){
                        clacNB_NB_TimeList.remove(0);
                    }else{
                        clacNB_NB_TimeList.removeAll(clacNB_NB_TimeList);
                        clacNB_Stutes = "不在床-监测不到波动";
                    }
                }
            }
            clacNB_preTime = countMills;
        } else {
            // Inside the band, 15 s of sample time since the last out-of-band sample means nobody
            // is present, and the timer restarts so the check repeats every 15 s.
            if (countMills - clacNB_preTime > 15000) {
                // 离床判断,用时间来判断15秒无波动
                clacNB_Stutes = "不在床-已15秒无人";
                clacNB_preTime = countMills;
            }
        }
        if (clacHB_lastHB > 0 || clacBT_lastBT > 0) {
            clacNB_Stutes = "在床-有值";
        }
    }

    /**
     * 以欧几里德距离（Euclidean Distance）衡量心率、呼吸波形的起伏，
     * 用于判断在床离床状态。
     */
    private int opCount = 0;
    private float clacEuclidean_prefHB = 10f;
    private float clacEuclidean_prefBT = 10f;
    /**
     * Runs on the call after opCount passes 400, which is every 402nd call, and only while hb
     * holds more than 500 points; because the lists are capped at max(500, maxNum), that needs
     * maxNum above 500. The distance is the square root of the summed squared differences between
     * neighbouring points. It is smoothed as 0.8 old + 0.2 new and rounded to one decimal, and a
     * smoothed breathing value above 20 means in bed.
     */
    private void clacEuclidean(ArrayList<Float> hb, ArrayList<Float> br) {
        if (opCount > 400 && hb.size() > 500) {
            opCount = 0;
            double 欧两点距离_hb = 0;
            for (int i = 0; i < hb.size() - 1; i++) {
                欧两点距离_hb += Math.pow(hb.get(i + 1) - hb.get(i), 2);
            }
            欧两点距离_hb = Math.sqrt(欧两点距离_hb);
            clacEuclidean_prefHB = Math.round((clacEuclidean_prefHB * 0.8 + 欧两点距离_hb * 0.2) * 10) / 10f;
            double 欧两点距离_br = 0;
            for (int i = 0; i < br.size() - 1; i++) {
                欧两点距离_br += Math.pow(br.get(i + 1) - br.get(i), 2);
            }
            欧两点距离_br = Math.sqrt(欧两点距离_br);
            clacEuclidean_prefBT = Math.round((clacEuclidean_prefBT * 0.8 + 欧两点距离_br * 0.2) * 10) / 10f;

            // << 计算相关指标并在对屏幕显示
            if (clacEuclidean_prefBT > 20) {
                clacNB_Stutes = "在床-"+clacEuclidean_prefHB+"--"+clacEuclidean_prefBT;
            }else{
                clacNB_Stutes = "不在-"+clacEuclidean_prefHB+"--"+clacEuclidean_prefBT;
            }
        } else {
            opCount++;
        }
    }

    /**
     * 重置体动计数相关的临时值
     */
    private void reductionValue() {
        // Sets the per-movement accumulators back to zero.
        actTempC = 0;
        actTemp = 0;
        actC = 0;
        firstActCount = 0;
        atempActTotal = 0;
    }

    /**
     * 按计数值区分翻身和体动，发送计数后重置
     */
    private void calcMoveSubsectionForHPM() {
        // Above 20000 counts as a turn, sent as code 16, and between 10000 and 20000 as a body
        // movement, sent as code 17; for example, 15000 counts as a movement. Exactly 20000, or
        // 10000 and below, counts as neither. Both accumulators are cleared in every case.
        if (turnCount > 20000) {
            turn++;
            sendMsg2(16, turn);
            Log.e("bf", "-----翻身1----       " + turn);
            Log.e("bf", "turnCount       " + turnCount);
            Log.e("xx", "1----------------------------------turnCount       "
                    + turnCount);
        } else if (turnCount > 10000 && turnCount < 20000) {
            act++;
            sendMsg2(17, act);
            Log.e("xx", "2---------------------------------turnCount       "
                    + turnCount);
        }
        turnCount = 0;
        firstTurnCount = 0;
    }


    /**
     * Codes sent by run: 0 breathing waveform, 1 and 11 heart and breathing rate history, 6 and 7
     * progress, 8 and 9 breathing and heart rate, 10 heart waveform, 13 and 14 elapsed time,
     * 15 total time, 19 bed status.
     */
    private void sendMsg(int msgID, Object object) {
        // A new Message is built for each call, and the object is passed as is, so lists sent here
        // are the same instances this thread keeps appending to.
        Message msgHeartRateMax = new Message();
        msgHeartRateMax.what = msgID;
        msgHeartRateMax.obj = object;
        handler.sendMessage(msgHeartRateMax);
    }

    /**
     * Builds and sends the message the same way as sendMsg.
     */
    private void sendMsg2(int msgID, Object object) {
        Message msgHeartRateMax = new Message();
        msgHeartRateMax.what = msgID;
        msgHeartRateMax.obj = object;
        handler.sendMessage(msgHeartRateMax);
    }

    /**
     * 读取下一页
     */
    public void nextPage() throws IOException {
        // Reading starts at m_mbBufEnd and advances it by the bytes consumed.
        m_lines.clear();
        m_lines = pageDown();
    }

    /**
     * 下翻页查看文本的内容，从 m_mbBufEnd的位置开始查找
     */
    public Vector<String> pageDown() {
        // Each line's byte length, including its line feed, is added to m_mbBufEnd, so the next
        // page starts right after the last line read. Once the page is full, lines of 22
        // characters or fewer are dropped, including the empty ones added below, so a page can
        // hold fewer than 10 lines.
        if (m_mbBufEnd < 0) {
            m_mbBufEnd = 0;
        }
        // 返回对象list
        Vector<String> lines = new Vector<String>();
        // At most 10 lines per page, which getDataList expands to up to 1500 samples.
        while (lines.size() < 10 && m_mbBufEnd < m_mbBufLen) {
            // 读取一行，并解码
            byte[] paraBuf = readDataForward();
            m_mbBufEnd += paraBuf.length;
            String lineNotTransform = null;
            try {
                // 转换成UTF-8文本显示，和FileOutPutStream中的写的编码一致，避免乱码
                lineNotTransform = new String(paraBuf, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // 判断是否存在换行符号
            // 如果为 /r/n 结束，则为Windows
            String strReturn = "";
            // A CRLF ending is checked before a bare LF, so Windows line endings are stripped
            // whole.
            if (lineNotTransform.indexOf("\r\n") != -1) {
                strReturn = "\r\n";
                lineNotTransform = lineNotTransform.replaceAll("\r\n", "");
            } else if (lineNotTransform.indexOf("\n") != -1) {
                strReturn = "\n";
                lineNotTransform = lineNotTransform.replaceAll("\n", "");
            }

            if (lineNotTransform.length() == 0) {
                lines.add(lineNotTransform);
            }
            while (lineNotTransform.length() > 0) {
                int paraSize = lineNotTransform.length();
                lines.add(lineNotTransform.substring(0, paraSize));
                lineNotTransform = lineNotTransform.substring(paraSize);
                if (lines.size() >= 10) {
                    break;
                }
            }

            if (lineNotTransform.length() != 0) {
                try {
                    m_mbBufEnd -= (lineNotTransform + strReturn).getBytes("UTF-8").length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        Vector<String> lines2 = new Vector<String>();
        for (String line : lines) {
            if (line.length() > 22) {// 去除长度不足、没有数据的行
                lines2.add(line);
            }
        }
        return lines2;
    }

    /**
     * 从 m_mbBufEnd 处向后读取一行（含换行符），不移动读取位置
     *
     * @return
     */
    protected byte[] readDataForward() {
        byte tmpData;
        // Copies the bytes from m_mbBufEnd up to and including the first line feed, or up to the
        // end of the file; for "ab\n" at position 0 it returns 3 bytes. At the end of the file it
        // returns an empty array, which pageDown's loop condition prevents.
        int begin = m_mbBufEnd;
        int i;
        for (i = m_mbBufEnd; i < m_mbBufLen; ) {
            tmpData = m_mbBuf.get(i++);
            if (tmpData == 10) {
                break;
            }
        }
        int bufLen = i - begin;
        byte[] buffer = new byte[bufLen];
        for (int j = 0; j < bufLen; j++) {
            buffer[j] = m_mbBuf.get(j + begin);
        }
        return buffer;
    }

    /**
     * 把从文件里面读取的文本行解析为数据点
     */
    protected List<HMInfo> getDataList(Vector<String> lines) {
        // Samples are added as the fields are parsed, so a line that fails partway still leaves
        // its earlier samples in the result; a line whose first field is not a timestamp adds
        // none.
        int len = lines.size();
        Log.d("lines", "lines" + lines.size() + "-" + lines.toString());
        List<HMInfo> datas = new ArrayList();
        SimpleDateFormat sd = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss:SSS");
        if (len > 0) {
            for (int i = 0; i < lines.size(); i++) {
                // Empty lines are skipped without a parse attempt.
                if (lines.get(i).length() > 0) {
                	Log.d("lines","line"+i+"-"+lines.get(i));
                    String[] values = lines.get(i).split(",");
                    long gdt = 0;
                    try {
                        gdt = sd.parse(values[0]).getTime();
                        String time = values[0];
                        // Each record line, as CreateFiles.print writes it, holds a timestamp in
                        // field 0, heartbeat samples in fields 2 to 151 and breathing samples in
                        // fields 152 to 301 (j + 150). A line therefore needs 302 fields.
                        for (int j = 2; j <= 151; j++) {
                            HMInfo bdi = new HMInfo();
                            // Samples are spaced 20 ms from the line's timestamp, so the 150
                            // points of one line cover 0 to 2980 ms after it.
                            bdi.settTime(gdt + 20 * (j - 2));
                            bdi.setHeartbeat(Float
                                    .parseFloat(values[j]));
                            bdi.setBreathing(Float.parseFloat(values[j + 150]));
                            datas.add(bdi);
                        }

                    } catch (ParseException | RuntimeException e) {
                        // A short or broken line, such as one still being written, is skipped.
                        e.printStackTrace();
                    }

                }
            }
        }
        return datas;

    }

    // 停止当前画线线程
    public void raDarStop() {
        // The inner loop checks isLoop on each sample, so replay stops after at most one more
        // sleep.
        if (isLoop) {
            isLoop = false;
        }
    }

    // 设置是否暂停
    public void raDarPuse(boolean isPuse) {
        // Read by run's inner loop on each sample.
        this.isPuse = isPuse;
    }

    public int getMaxNum() {
        return maxNum;
    }

    /**
     * Values of 500 or less leave the list cap at 500, and larger values raise the cap for all
     * four lists.
     */
    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public int getFastMultiple() {
        return fastMultiple;
    }

    /**
     * 快进倍数翻倍，超过8倍则重置为1倍
     */
    public int setFastMultiple() {
        // Cycles 1, 2, 4, 8 and back to 1; run divides sleepTime by this value unless quick mode
        // is on.
        fastMultiple *= 2;
        if (fastMultiple > 8) {
            fastMultiple = 1;
        }
        return fastMultiple;
    }

    public boolean getQuick() {
        return isQuick;
    }

    public void setQuick(boolean isQuick) {
        // When set, the per-sample wait is 2 ms whatever fastMultiple is.
        this.isQuick = isQuick;
    }

    /**
     * 转换到指定进度处理 并恢复到初始化操作，等待新的恢复
     */
    public void toDataPos(int currentProgress) {
        // Progress runs from 0 to 10, and each step is 10 percent of the file; for example, 3 on a
        // 1000-byte file moves the position to byte 300.
        double progressD = currentProgress / 10.0 * 100;
        Log.e("WT", "currentProgress:::" + currentProgress);
        Log.e("WT", "progressD:::" + progressD);
        Log.e("WT", "文件长度m_mbBufLen1:::" + m_mbBufLen);
        Log.e("WT", "当前文件进度:::" + (m_mbBufLen * progressD / 100));
        // 设置拖拽进来的呼吸，运动，及体动信号初始状态
        mAction = 0;
        mMove = 0;
        continueTime = 0;
        breathRate = 16f;
        hr = 60;
        tempStartMoveTime = "";
        startMoveTime = "";
        lastMoveValue = 0;
        currentMoveCount = 1;
        isLock = false;
        lastSaveTime = "";
        firstTurntime = 0;
        firstActTime = 0;
        tempActValue = 0f;
        totalAct = 0f;
        countAct2 = 0;
        firstMovetimeList.clear();
        countNotInBedTime = 0;
        lastNotInBedTime = 0;
        countNotInBed = 0;
        firstTime = "";
        endTime = "";
        startTime = "";
        newStartTime = "";
        isPuse = false;
        // 通过进度条算出进度
        m_mbBufEnd = (int) Math.round(m_mbBufLen * progressD / 100);
        Log.e("WT", "当前文件进度::m_mbBufEnd:" + m_mbBufEnd);
        // Clearing this, together with isPuse, lets run's outer loop read from the new position on
        // its next pass.
        SettingUtil.isFastForward = false;

    }

}
