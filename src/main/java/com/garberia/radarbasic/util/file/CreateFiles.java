/*
 * Static helpers for the app's text files on external storage. Recordings start in
 * SettingUtil.TEMP_TEXT_DIR: createFileDirs makes both folders, CreateText makes an empty
 * timestamp-named file, and the two print overloads append rows to a temp file. copyFile then
 * moves a temp file into SettingUtil.TEXT_DIR under a bleName prefix. getAllFiles, updateFileName,
 * deleteAllFiles and readFileOnLine list, rename, remove and count lines of files there. The
 * static heartList and breathList carry samples from one call of the list-based print to the next.
 */
package com.garberia.radarbasic.util.file;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.garberia.radarbasic.util.MyThread;
import com.garberia.radarbasic.util.SettingUtil;
import com.garberia.radarbasic.util.entity.HM;
import com.garberia.radarbasic.util.entity.HMInfo;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class CreateFiles {

    /**
     * CreateText declares a local variable of the same name, which shadows this field, so
     * CreateText leaves the field unchanged.
     */
    public static String filenameTemp = "";
    /**
     * Shared by every call of print(ArrayList, ArrayList, String), whatever file name is passed,
     * and they keep their values between calls.
     */
    static ArrayList<Float> heartList = new ArrayList<Float>();
    static ArrayList<Float> breathList = new ArrayList<Float>();

    public static final String TEXT_DIR = Environment.getExternalStorageDirectory() + "/garberia/esptouch/";


    /**
     * 创建一个文件id
     */
    public static String getTimeNameSql(Date date) {
        // "#000" pads to at least three digits, so nextInt(999), which yields 0 to 998, becomes
        // "000" to "998"; for example 7 becomes "007". Added to the ten-digit MMddHHmmss stamp,
        // the result is always 13 digits. Names made within the same second differ only by this
        // random part.
        DecimalFormat df = new DecimalFormat("#" + "000");
        SimpleDateFormat formatter = new SimpleDateFormat("MMddHHmmss");
        String result = "";
        String dateNow = formatter.format(date);
        Random random = new Random();
        int ran = random.nextInt(999);
        result = dateNow + df.format(ran);
        return result;
    }

    /**
     * 时间格式化
     */
    public static String getNowTime(Date date) {
        DecimalFormat df = new DecimalFormat("#" + "000");
        // The three random digits go straight after the millisecond field, so "…:09:123" plus
        // "042" gives "…:09:123042". getAllFiles stores this text as an entry's update time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        String result = "";
        String dateNow = formatter.format(date);
        Random random = new Random();
        int ran = random.nextInt(999);
        result = dateNow + df.format(ran);
        return result;
    }

    public static String getDateFormatToString() {
        Date date = new Date();// 获取当前时间
        // Same pattern as getNowTime, but with no random digits added.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");// 设置要获取到什么样的时间
        String string = dateFormat.format(date);// 获取String类型的时间
        return string;
    }


    /**
     * 文件大小格式化
     */
    public static String FormetFileSize(long size) {
        // The thresholds are 1024, 1024² and 1024³, so 1536 bytes gives 1536 / 1024 = 1.5, printed
        // "1.50K". With "#.00" a value below 1 prints without a leading zero, and in this method
        // that happens only for size 0, which gives ".00B".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * 获取文件夹下得所有文件名
     */
    public static List<HM> getAllFiles(File dir) {
        List<HM> fname = new ArrayList<HM>();
        // listFiles returns null when dir is not a directory or cannot be read, and then the
        // result is an empty list.
        File[] filelist = dir.listFiles();

        if (filelist != null) {
            for (File file : filelist) {
                // 对目录进行递归
                if (file.isDirectory()) {
                    // Files in subfolders are merged into this one flat list, and the folders
                    // themselves are not added. The nested call's own sort is redone by the sort
                    // at the end.
                    fname.addAll(getAllFiles(file));
                } else {
                    try {
                        // For a freshly opened FileInputStream, available() gives the bytes left
                        // in the file, which is its size here. A file that cannot be opened is
                        // skipped after its stack trace is printed.
                        FileInputStream fis = new FileInputStream(file);
                        String fileSize = FormetFileSize(fis.available());
                        fis.close();
                        HM hm = new HM();
                        hm.settFileName(file.getName());
                        hm.settFileSize(fileSize);
                        hm.settUpdateTime(getNowTime(new Date(file.lastModified())));
                        hm.setLastModified(file.lastModified());
                        fname.add(hm);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // FileComparator compares lastModified in reverse, so the newest file comes first across
        // all folders.
        Collections.sort(fname, new FileComparator());
        return fname;
    }

    /**
     * 重命名文件名
     *
     * @param oldFileName 原文件名
     * @param newFileName 新文件名
     */
    public static void updateFileName(String oldFileName, String newFileName) {
        try {
            // Example: "ab_x.txt" splits into "ab" and "x.txt", and because "ab" has two
            // characters the file becomes "HM_" + newFileName + ".txt". A first part such as "abc"
            // gives "HPM_" instead. The old name is used as given, extension included, while
            // ".txt" is added to the new one.
            if (SettingUtil.containsString(oldFileName, "_")) {
                String[] str = oldFileName.split("_");

                String temp = "";
                if (str[0].length() == 2) {
                    temp = "HM_";
                } else {
                    temp = "HPM_";
                }
                Log.e("xiugai", "str[0]::" + str[0]);
                // A name with nothing after its only "_", such as "abc_", splits into one piece,
                // so str[1] throws here. The catch below takes the exception and no rename
                // happens.
                Log.e("xiugai", "str[1]::" + str[1]);
                String file = temp + newFileName;
                Log.e("xiugai", "file::" + file);
                File dir = new File(SettingUtil.TEXT_DIR + "/" + oldFileName);
                // renameTo's boolean result is not checked, so the method returns normally whether
                // or not the file moved.
                dir.renameTo(new File(SettingUtil.TEXT_DIR + "/" + file + ".txt"));
            } else {
                File dir = new File(SettingUtil.TEXT_DIR + "/" + oldFileName);
                dir.renameTo(new File(SettingUtil.TEXT_DIR + "/" + newFileName + ".txt"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除文件
     */
    public static void deleteFile(File file) {
        if (file.exists()) {
            file.delete();
            Log.e("muk", "文件已删除1。。。。。");
        } else {
            Log.e("muk", "文件不存在。。。。。");
        }
    }

    /**
     * 删除文件夹下面的所有文件
     */
    public static void deleteAllFiles(File dir) {
        File[] filelist = dir.listFiles();
        if (filelist != null) {
            for (File file : filelist) {
                if (file.isDirectory()) {
                    // Contents are deleted before their folder because File.delete removes only
                    // empty directories. dir itself is kept, and only what is inside it is
                    // removed.
                    deleteAllFiles(file);
                    try {
                        file.delete();
                    } catch (Exception e) {

                    }
                } else if (file.exists()) {
                    // On a plain file listFiles returns null, so this call does nothing and only
                    // the delete below acts.
                    deleteAllFiles(file);
                    try {
                        file.delete();
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    /**
     * 拼接文件名的日期
     */
    public static String getUpDateTime() {
        Date date = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // An underscore followed by eight digits: the four-digit year, two-digit month and
        // two-digit day.
        String nowtime = "_" + sdf.format(date);
        return nowtime;
    }


    /**
     * 写txt的方法
     *
     * @param data:写入的数据
     * @param fileName:文件名
     */

    public static void print2(String data, String fileName) {
        BufferedWriter bw = null;
        FileWriter fw = null;
        try {
            // Opens in append mode (true). FileWriter creates a missing file but not missing
            // folders, so createFileDirs must run first or the write fails and the catch handles
            // it. Each call adds data and one line break.
            fw = new FileWriter(SettingUtil.TEXT_DIR + "/" + fileName + ".txt", true);
            bw = new BufferedWriter(fw);
            Log.e("myreadline", data);
            bw.write(data);

            bw.newLine();
            bw.flush();
            bw.close();
            fw.close();
        } catch (IOException e) {

            e.printStackTrace();
            try {
                if (bw != null) {
                    bw.close();
                }
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException i) {

            }
        }
    }

    /**
     * 创建文件到文件夹
     */
    public static void createFileDirs() {
        // mkdirs also creates missing parent folders. Every writer in this class, including
        // CreateText, needs its folder to exist before it runs.
        File tempDir = new File(SettingUtil.TEMP_TEXT_DIR);
        if (!tempDir.exists()) {
            try {
                tempDir.mkdirs();
                Log.e("lgc", "创建临时文件夹。。。。。");
            } catch (Exception e) {

            }
        }
        File dir = new File(SettingUtil.TEXT_DIR);
        if (!dir.exists()) {
            try {
                dir.mkdirs();
                Log.e("lgc", "创建存储文件夹。。。。。。");
            } catch (Exception e) {

            }
        }
    }

    /*
     * 创建文件
     * @return 创建的文件名（不含后缀）
     */
    public static String CreateText() {

        // The file on disk gets ".txt" added, but the returned name does not. The print overloads
        // and copyFile use a file name exactly as passed, so they reach this file only when ".txt"
        // is added to the name.
        String filenameTemp = getTimeNameSql(new Date());
        String filenameTempL = filenameTemp + ".txt";
        final String filePath = SettingUtil.TEMP_TEXT_DIR + "/" + filenameTempL;
        Log.e("lgc", "filenameTemp：：：" + filenameTempL);

        File file = new File(filePath);
        // An existing file with this name is kept as it is. If createNewFile fails, for example
        // because the temp folder is missing, the error is ignored and the name is still returned.
        if (!file.exists()) {
            try {
                Log.e("lgc", "在指定的文件夹中创建文件。。。。。");
                //按照指定的路径创建文件
                file.createNewFile();
            } catch (Exception e) {

            }
        }
        return filenameTemp;
    }

    /**
     * 秒数输出
     *
     * @param reData  呼吸率
     * @param ecgData 心率
     * @param fileName
     */
    public static void print(ArrayList<Float> reData, ArrayList<Float> ecgData, String fileName) {
        // Both lists are static. After a row only the 150 samples it wrote stay, so the lists stay
        // small, and with 150 samples per call every call after the first writes a row.
        heartList.addAll(ecgData);
        breathList.addAll(reData);

        ArrayList<Float> heartChild = new ArrayList<Float>();
        ArrayList<Float> breathChild = new ArrayList<Float>();
        BufferedWriter bw = null;
        FileWriter fw = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            // The temp file is opened for appending on every call, even when no row follows, so it
            // gets created if it is missing. fileName is used with no ".txt" added.
            fw = new FileWriter(SettingUtil.TEMP_TEXT_DIR + "/" + fileName, true);
            // A row is written only when both lists hold at least 200 samples and both sizes are
            // multiples of 150. The first row is therefore at 300, and each later one at 300 again.
            if (heartList.size() >= 200 && breathList.size() >= 200) {

                String data = sdf.format(new Date()).toString();
                // With 100 samples per call, the sizes go 100, 200 (not a multiple of 150, so no
                // row), 300 (a row, then trimmed to 150), 250, 350, 450 (a row), and so on.
                if (heartList.size() % 150 == 0 && breathList.size() % 150 == 0) {
                    // Both loops copy the newest 150 samples, indexes size−150 to size−1, for
                    // example 150 to 299 when a list holds 300.
                    for (int i = heartList.size() - 150; i < heartList.size(); i++) {
                        heartChild.add(heartList.get(i));
                    }
                    for (int i = breathList.size() - 150; i < breathList.size(); i++) {
                        breathChild.add(breathList.get(i));
                    }
                    // ArrayList.toString gives "[1.0, 2.5]", and removing the brackets and spaces
                    // leaves "1.0,2.5", so the row stays one flat comma-separated list.
                    String heartData = heartChild.toString().replace("[", "").replace("]", "").replace(" ", "");
                    String breathData = breathChild.toString().replace("[", "").replace("]", "").replace(" ", "");
                    bw = new BufferedWriter(fw);
                    // The row holds the time stamp, a constant 0, the 150 heart values and then
                    // the 150 breath values: 302 comma-separated fields, since the time pattern
                    // itself contains no commas.
                    String dataall = data + "," + "0" + "," + heartData + "," + breathData;
                    bw.write(dataall + "\n");

                    Log.i("myreadline", dataall);

                    // Together with the "\n" written above, this adds a second line break, so an
                    // empty line follows each row.
                    bw.newLine();
                    bw.flush();
                    bw.close();
                    // Clearing the subList view removes the front of each static list in place.
                    heartList.subList(0, heartList.size() - 150).clear();
                    breathList.subList(0, breathList.size() - 150).clear();
                }
            }
            // On the row path bw.close() has already closed fw, so this adds nothing there. When
            // no row is written, this is the only close.
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (bw != null) {
                    bw.close();
                }
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException i) {

            }
        }
    }

    /*
     * 写txt的方法
     * @param fileName 写入的文件名
     */
    public static void print(List<HMInfo> hMInfoList, String fileName) {

        BufferedWriter bw = null;
        FileWriter fw = null;
        try {
            // The name is used exactly as passed. An empty list still opens the file, and so
            // creates it, but writes nothing.
            fw = new FileWriter(SettingUtil.TEMP_TEXT_DIR + "/" + fileName, true);
            bw = new BufferedWriter(fw);
            Log.e("lgc", "hMInfoList.size()....." + hMInfoList.size());

            for (int i = 0; i < hMInfoList.size(); i++) {
                // Each entry becomes "tTime,heartbeat,breathing", followed by "\n" and a newLine,
                // so entries are separated by empty lines. The entry's heartbeat and breathing
                // lists are not written.
                String data = hMInfoList.get(i).gettTime() + "," + hMInfoList.get(i).getHeartbeat() + "," + hMInfoList.get(i).getBreathing();
                bw.write(data + "\n");
                bw.newLine();
                // Flushing after each entry sends every line to the file as it is written, not
                // only at close.
                bw.flush();
            }
            Log.e("lgc", "完成.....");
            bw.close();
            fw.close();

        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (bw != null) {
                    bw.close();
                }
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException i) {

            }
        }
    }


    /**
     * 复制单个文件
     *
     * @param oldFileName 临时文件夹中的原文件名
     * @param newFileName 复制后文件名
     */
    public static void copyFile(String oldFileName, String newFileName) {
        try {
            File oldFile = new File(SettingUtil.TEMP_TEXT_DIR + "/" + oldFileName);
            if (oldFile.exists()) { //文件存在时
                Log.e("bleName", "SettingUtil.bleName:::" + SettingUtil.bleName);
                // The copy goes to SettingUtil.TEXT_DIR as bleName + "_" + newFileName + ".txt".
                // FileOutputStream is opened without append, so an existing file of that name is
                // overwritten.
                String fileName = SettingUtil.bleName + "_" + newFileName;
                InputStream inStream = new FileInputStream(SettingUtil.TEMP_TEXT_DIR + "/" + oldFileName);
                FileOutputStream fs = new FileOutputStream(SettingUtil.TEXT_DIR + "/" + fileName + ".txt");
                // Each pass writes only the number of bytes read returned, so the last, shorter
                // chunk is written without padding.
                byte[] buffer = new byte[1444];
                int length;
                Long startTime = new Date().getTime();
                Log.e("lgc", "正在复制文件..1...");
                while ((length = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, length);
                }
                inStream.close();
                fs.close();
                // The elapsed milliseconds are divided by 1000 as longs, so a copy that takes less
                // than a second logs 0.
                Log.e("lgc", "复制文件   完成.2...." + (new Date().getTime() - startTime) / 1000);
            }
            // This runs after a successful copy and also when the temp file never existed. An
            // exception during the copy skips it, so the temp file stays in place.
            oldFile.delete();
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    public static void readFileOnLine(Context context, final String fileName, final int line) {
        // The reading runs inside a Runnable handed to MyThread.startNewThread. The method returns
        // nothing, and only the line count is logged.
        MyThread.startNewThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The path is SettingUtil.TEXT_DIR plus fileName as given, so the name has to
                    // include its extension.
                    FileInputStream fis = new FileInputStream(SettingUtil.TEXT_DIR + "/" + fileName);
                    StringBuffer sb = new StringBuffer();
                    DataInputStream dis = new DataInputStream(fis);
                    String temp = null;
                    int total = 0;
                    // readLine runs before the total < line test, so when the limit is reached one
                    // more line is read and dropped. A line value of 0 or less leaves the total at
                    // 0.
                    while ((temp = dis.readLine()) != null && total < line) {
                        total++;
                        sb.append(temp + "\n");
                    }
                    Log.e("mul", "总行数:::" + total);
                    dis.close();
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }
}
