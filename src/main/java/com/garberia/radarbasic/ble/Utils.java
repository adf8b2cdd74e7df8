/*
 * Static helpers shared across the app: current-date strings, day and time comparisons on
 * formatted text, a list of scanned BLE devices kept unique by address, the status bar height, and
 * saving a bitmap as a JPEG under DCIM. Methods that parse dates build a new SimpleDateFormat per
 * call and return 0 when parsing fails. The device list is one static ArrayList that addBleList
 * fills and getBleList returns directly, so every caller works on the same list. saveBitmap
 * reports its outcome asynchronously by sending one Message to the caller's Handler.
 */
package com.garberia.radarbasic.ble;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Utils {
    /**
     * The patterns are read at call time: format by getDateFormatToString2, format2 by
     * getDistanceTimeMain and format3 by getDistanceDays. Because they are not final, reassigning
     * one changes how those methods parse or print.
     */
    public static String format="yyyy-MM-dd HH:mm";
    public static String format2="yyyy-MM-dd HH:mm:ss";
    public static String format3="yyyy-MM-dd";
    public static boolean isFirstTipNoNet=true;
    /**
     * A plain ArrayList with no locking, so adds and reads from different threads are not
     * coordinated here.
     */
    public static List<BleInfo> lisBles=new ArrayList<BleInfo>();
    public static String bra_connectAddress="";

    public static String getNowDate(){
        Calendar calendar=Calendar.getInstance();
        int year=calendar.get(Calendar.YEAR);
        int month=calendar.get(Calendar.MONTH)+1;
        int date=calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar months are zero-based, hence the +1. Month and day are zero-padded to two
        // digits (month 3, day 5 give "-03-05"), while the year is printed as is.
        String sendStr=year+"-"+((month<10)?"0"+month+"":""+month)+"-"+((date<10)?"0"+date:date+"");
        return sendStr;
    }
    public static String getDateFormatToString(){

        Date date=new Date();
        // Same pattern as the format2 field but written out, so reassigning format2 does not
        // affect this method.
        SimpleDateFormat formatDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatDate.format(date);

    }

    public static String getDateFormatToString2(){

        Date date=new Date();
        SimpleDateFormat formatDate=new SimpleDateFormat(format);
        return formatDate.format(date);

    }

    /**
     * Calendar days from smdate to bdate, rounded so that a daylight-saving change between them
     * neither adds nor drops a day. The result is negative when bdate is earlier. If smdate fails
     * to parse, the result is 0.
     */
    public static int daysBetween(String smdate,String bdate){
        long  between_days = 0;
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        Calendar  cal = Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(smdate));
            long time1 = cal.getTimeInMillis();
            cal.setTime(sdf.parse(bdate));
            long  time2 = cal.getTimeInMillis();
            // Rounding the double quotient absorbs an hour lost or gained: a 23-hour span gives
            // 0.958 and becomes 1. If bdate fails to parse, between_days is still 0, so that case
            // also returns 0.
            between_days=Math.round((time2-time1)/(1000d*3600*24));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return Integer.parseInt(String.valueOf(between_days));
    }

    /** 得到时间差：str2 晚于 str1 时返回 1，否则返回 0 */
    public static int getDistanceTimeMain(String str1, String str2) {

        SimpleDateFormat format2 = new SimpleDateFormat(Utils.format2);
        Log.e("xx", "str1 " + str1);
        Log.e("xx", "str2 " + str2);
        // Stays 0 for equal times, for str2 earlier than str1, and when either string fails to
        // parse.
        int record=0;
        try {
            Date one = format2.parse(str1);
            Date two = format2.parse(str2);
            long time1 = one.getTime();
            long time2 = two.getTime();
            if (time1 >= time2) {
                return record;
            }
            record=1;
            long diff = time2 - time1;
            // The day, hour, minute and second split only feeds the log and never changes the
            // result; for example, a diff of 90061000 ms logs day 1, hour 1, min 1, sec 1.
            long day = diff / (24 * 60 * 60 * 1000);
            long hour = (diff / (60 * 60 * 1000) - day * 24);
            long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
            long sec = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
            Log.e("xx", "day " + day + "  hour " + hour + "  min " + min
                    + "  sec " + sec);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return record;
    }
    public static long getDistanceDays(String str1, String str2)  {
        SimpleDateFormat format2 = new SimpleDateFormat(format3);
        Log.e("xx", "str1 " + str1);
        Log.e("xx", "str2 " + str2);
        long day=0;
        try {
            Date one = format2.parse(str1);
            Date two = format2.parse(str2);
            long time1 = one.getTime();
            long time2 = two.getTime();
            if (time1 < time2) {
                // Only a later str2 gives a count, and rounding keeps spans across a clock change
                // whole: 2 days minus an hour is 1.958 and becomes 2. Earlier, equal or unparsable
                // input returns 0.
                day = Math.round((time2 - time1) / (24d * 60 * 60 * 1000));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return day;

    }

    public static List<BleInfo> getBleList() {
        // Logs each entry's signal and address, then returns the live list itself, so a caller's
        // changes are seen by later calls and by addBleList.
        for(int i=0;i<lisBles.size();i++){
            Log.e("xx","信号  "+lisBles.get(i).get_rssi()+"  地址  "+lisBles.get(i).get_device().getAddress());
        }
        return lisBles;

    }

    /**
     * Deduplicates by device address and keeps the first entry stored for an address. A later scan
     * of the same device with a different rssi is dropped rather than updating the stored value.
     * The empty-list branch gives the same outcome as a loop with no match.
     */
    public static void addBleList(BluetoothDevice device, int rssi){
        BleInfo bleInfo=new BleInfo();
        bleInfo.set_rssi(rssi);
        bleInfo.set_device(device);
        Log.e("xx","添加1..."+lisBles.size());
        if(lisBles.size()==0){
            lisBles.add(bleInfo);
        }else {
            boolean isHas=false;
            for(int i=0;i<lisBles.size();i++){
                if(device.getAddress().equals(lisBles.get(i).get_device().getAddress())){
                    isHas=true;
                    break;
                }
            }
            Log.e("xx","添加isHas..."+isHas);
            if(!isHas){
                lisBles.add(bleInfo);
            }

        }
        Log.e("xx","添加2..."+lisBles.size());
    }
    public static int STATE_BAR_HEIGHT = 0;
    /** 获得状态栏的高度  */
    public static int getStatusHeight(Activity activity) {
        int statusHeight = 0;
        Rect rect = new Rect();
        // Uses the top of the window's visible display frame; if that is 0, the height is read
        // through reflection instead.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        statusHeight = rect.top;

        if (0 == statusHeight) {/** 通过反射读取系统资源中的状态栏高度*/
            Class<?> dimenClass;
            try {
                dimenClass = Class.forName("com.android.internal.R$dimen");
                Object dimen = dimenClass.newInstance();
                // The internal field holds a resource id, converted to int through toString and
                // parseInt. Any caught exception leaves the height at 0, while unlisted unchecked
                // failures, such as a missing resource, propagate.
                int resId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimen).toString());
                statusHeight = activity.getResources().getDimensionPixelSize(resId);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

        }
        return statusHeight;
    }
    /**
     * 文件保存
     * @param context
     * @param mBitmap
     * @param fileName
     * @param handler
     */

    public static final String AlbumPath = "/Infanette/";
    /**
     * The handler receives one Message with what 997. arg1 is 0 when external storage is not
     * mounted and 2 when any step throws. It is 1, with obj set to the saved file name, once the
     * media scan completes.
     */
    public static void saveBitmap(final Context context, Bitmap mBitmap, String fileName, Handler handler) {
        // 进行保存
        final Message msg=Message.obtain();
        msg.what=997;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                String DirPath = Environment
                        .getExternalStorageDirectory()
                        + "/"
                        + Environment.DIRECTORY_DCIM
                        + AlbumPath;
                File Dirfile = new File(DirPath);
                // Dirfile and file name the same path, so the second exists check normally passes.
                // mkdir creates only the last folder and its failures are ignored; a missing
                // folder then surfaces as an exception from FileOutputStream, which becomes arg1
                // 2.
                File file = new File(Dirfile.getAbsolutePath());
                // 判断文件夹是否存在
                if (!Dirfile.exists()) {
                    try {
                        Dirfile.mkdir();
                    } catch (SecurityException e) {
                    }

                }
                if (!file.exists()) {
                    try {
                        file.mkdir();
                    } catch (SecurityException e) {
                    }

                }
                String saveName= getFileNameWithTime();
                String fileDir = file.getAbsoluteFile() + "/" + saveName;
                String fileDir0 = fileDir + ".jpg";

                // Set to 1 before writing; if the write or the gallery insert throws, the catch
                // overwrites it with 2 before sending.
                msg.arg1=1;
                msg.obj=saveName+".jpg";
                Log.e("save","保存名称....."+msg.obj.toString());

                // 保存位图到指定目录
                try (FileOutputStream fos = new FileOutputStream(fileDir0)) {
                    // JPEG at quality 90; try-with-resources closes the stream even if compress or
                    // flush throws.
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                }

                // 通知系统图库刷新文件
                File destFile0 = new File(fileDir0);
                // The file is both inserted into MediaStore and handed to the media scanner. The
                // success message goes out only from the scan-complete callback, not when the
                // write finishes.
                addImageGallery(destFile0, context);
                MediaScannerConnection.scanFile(context, new String[]{
                        fileDir0
                }, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String s, Uri uri) {
                                handler.sendMessage(msg);

                            }
                        });

            } catch (Exception e) {
                msg.arg1=2;
                handler.sendMessage(msg);
            }
        } else {
            msg.arg1=0;
            handler.sendMessage(msg);
        }
    }

    public static String getFileNameWithTime() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        int millisecond = cal.get(Calendar.MILLISECOND);
        // Every part except the year is zero-padded; %4d pads the year with spaces. For example,
        // 09:05:07 and 42 ms end the name in "_090507_042", so names sort by time.
        return String.format("%4d%02d%02d_%02d%02d%02d_%03d", year, month,
                day, hour, minute, second, millisecond);
    }


    /**
     * Registers the path with MIME type image/jpeg in the external images table; the Uri returned
     * by insert is discarded.
     */
    public static void addImageGallery(File file, Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values);
    }
}
