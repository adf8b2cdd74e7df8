/*
 * Runs the device-registration, device-update, firmware-list and firmware-download requests, each
 * on its own thread started through MyThread, so every method returns at once. The request methods
 * put their fields in a map and turn it into a JSON string. They send that string both in the
 * query string and as the form parameter dataJson through HttpUtils.submitPostData. They then read
 * err_code and msg from the reply and send a Message to the caller's Handler. GetFirmWareList has
 * no Handler; it writes its result into static fields of FirmWareUpdataActivity. downloadFirm
 * reports by sending an empty message.
 */
package com.garberia.radarbasic.webservice;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garberia.radarbasic.demo_activity.FirmWareUpdataActivity;
import com.garberia.radarbasic.util.MyThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostUtil {
    private static String TAG = "HypnotistWSUtil";

    /**
     * Registers a device. The result arrives on handler: on success, what is ERRCODE_SUCEED (0)
     * and obj is the server's msg. On a server error, what is the returned err_code and obj is
     * msg. When there is no reply or it can't be parsed, what is ERRCODE_UNKNOWN_EXCEPTION (1)
     * with no obj.
     */
    public static void toPostAddDeviceInfo1(final Handler handler, final String device_code, final String bluetooth_mac) {
        try {
            MyThread.startNewThread(new Runnable() {
                @Override
                public void run() {
                    String mac = bluetooth_mac;
                    // Colons are removed, so "AA:BB:CC:DD:EE:FF" is sent as "AABBCCDDEEFF". A null
                    // bluetooth_mac throws on the worker thread, not in the caller, and no message
                    // is sent.
                    mac = mac.replace(":", "");
                    Log.d(TAG, "mac = " + mac);
                    Map<String, Object> map = new HashMap<>();
                    map.put("device_code", device_code);
                    map.put("bluetooth_mac", mac);
                    // APPID is an int, so app_id goes into the JSON as a number here.
                    // toPostAddDeviceInfo2 sends it as a string.
                    map.put("app_id", AppConstant.APPID);
                    map.put("language", "cn");
                    // The JSON comes from a HashMap, so the order of its keys is not fixed.
                    JSONObject jsonObject = new JSONObject(map);
                    String dataJson = jsonObject.toString();
                    Map<String, String> params = new HashMap<>();
                    params.put("dataJson", dataJson);
                    // The JSON is added to the URL as it is and is also sent again as the dataJson
                    // form parameter.
                    String strUrlPath = "http://api.radar.vendor.example/DeviceData/SetDeviceInfo" + "?dataJson=" + dataJson;
                    Log.d(TAG, "strUrlPath = " + strUrlPath);
                    String strResult = HttpUtils.submitPostData(strUrlPath, params, "utf-8");
                    // A null result from submitPostData is treated the same as a failed request.
                    if (strResult != null) {
                        try {
                            Log.d(TAG, "strResult = " + strResult);
                            JSONObject obj = new JSONObject(strResult);
                            // getInt and getString throw when err_code or msg is missing. The
                            // catch below then reports ERRCODE_UNKNOWN_EXCEPTION.
                            int err_code = obj.getInt("err_code");
                            String msg = obj.getString("msg");
                            // The Message is taken from the pool even when handler is null, but it
                            // is sent only when handler is non-null.
                            Message message = Message.obtain();
                            if (handler != null) {
                                if (err_code == AppConstant.ERRCODE_SUCEED) {// 添加设备信息成功
                                    message.what = AppConstant.ERRCODE_SUCEED;
                                    message.obj = msg;
                                    handler.sendMessage(message);
                                } else {// 设备信息添加失败
                                    message.what = err_code;
                                    message.obj = msg;
                                    handler.sendMessage(message);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (handler != null) {
                                handler.sendEmptyMessage(AppConstant.ERRCODE_UNKNOWN_EXCEPTION);
                            }
                        }
                    } else if (handler != null) {
                        handler.sendEmptyMessage(AppConstant.ERRCODE_UNKNOWN_EXCEPTION);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Registers a device together with its scene, radar type and limit. All the arguments are
     * posted as strings, app_id included.
     */
    public static void toPostAddDeviceInfo2(final Handler handler, final String device_code, final String bluetooth_mac, final String app_id, final String SceneType, final String RadarType, final String Limit) {
        try {
            MyThread.startNewThread(new Runnable() {
                @Override
                public void run() {
                    String mac = bluetooth_mac;
                    mac = mac.replace(":", "");
                    Log.d(TAG, "mac = " + mac);
                    Map<String, Object> map = new HashMap<>();
                    map.put("device_code", device_code);
                    map.put("bluetooth_mac", mac);
                    map.put("app_id", app_id);
                    map.put("language", "cn");
                    map.put("scene_type", SceneType);
                    map.put("radar_type", RadarType);
                    map.put("limit", Limit);
                    JSONObject jsonObject = new JSONObject(map);
                    String dataJson = jsonObject.toString();
                    Map<String, String> params = new HashMap<>();
                    params.put("dataJson", dataJson);
                    String strUrlPath = "http://api.radar.vendor.example/DeviceData/SetDeviceInfo" + "?dataJson=" + dataJson;
                    Log.d(TAG, "strUrlPath = " + strUrlPath);
                    String strResult = HttpUtils.submitPostData(strUrlPath, params, "utf-8");
                    if (strResult != null) {
                        try {
                            Log.d(TAG, "strResult = " + strResult);
                            JSONObject obj = new JSONObject(strResult);
                            int err_code = obj.getInt("err_code");
                            String msg = obj.getString("msg");
                            Message message = Message.obtain();
                            if (handler != null) {
                                // Success and failure both send HANDLER_BUNDLD_STATUS (1005) with
                                // the server's msg, so a receiver can tell them apart only by the
                                // msg text. Missing or unparsable replies still send 1.
                                if (err_code == AppConstant.ERRCODE_SUCEED) {// 添加设备信息成功
                                    message.what = AppConstant.HANDLER_BUNDLD_STATUS;
                                    message.obj = msg;
                                    handler.sendMessage(message);
                                } else {// 设备信息添加失败
                                    message.what = AppConstant.HANDLER_BUNDLD_STATUS;
                                    message.obj = msg;
                                    handler.sendMessage(message);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (handler != null) {
                                handler.sendEmptyMessage(AppConstant.ERRCODE_UNKNOWN_EXCEPTION);
                            }
                        }
                    } else if (handler != null) {
                        handler.sendEmptyMessage(AppConstant.ERRCODE_UNKNOWN_EXCEPTION);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Posts machine_id together with device_code and the MAC to the hotel update endpoint. Results
     * are reported as in toPostAddDeviceInfo1: 0 on success, err_code on failure, 1 when there is
     * no usable reply.
     */
    public static void UpdateDeviceInfoForHotel(final Handler handler, final String device_code, final String bluetooth_mac, final String machine_id) {
        try {
            MyThread.startNewThread(new Runnable() {
                @Override
                public void run() {
                    String mac = bluetooth_mac;
                    mac = mac.replace(":", "");
                    Log.d(TAG, "mac = " + mac);
                    Map<String, Object> map = new HashMap<>();
                    map.put("device_code", device_code);
                    map.put("bluetooth_mac", mac);
                    map.put("machine_id", machine_id);
                    map.put("app_id", AppConstant.APPID);
                    map.put("language", "cn");
                    JSONObject jsonObject = new JSONObject(map);
                    String dataJson = jsonObject.toString();
                    Map<String, String> params = new HashMap<>();
                    params.put("dataJson", dataJson);
                    String strUrlPath = "http://api.radar.vendor.example/DeviceData/UpdateDeviceInfoForHotel" + "?dataJson=" + dataJson;
                    Log.d(TAG, "UpdateDeviceInfoForHotel strUrlPath = " + strUrlPath);
                    String strResult = HttpUtils.submitPostData(strUrlPath, params, "utf-8");
                    if (strResult != null) {
                        try {
                            Log.d(TAG, "UpdateDeviceInfoForHotel strResult = " + strResult);
                            JSONObject obj = new JSONObject(strResult);
                            int err_code = obj.getInt("err_code");
                            String msg = obj.getString("msg");
                            Message message = Message.obtain();
                            if (handler != null) {
                                if (err_code == AppConstant.ERRCODE_SUCEED) {// 更新设备信息成功
                                    message.what = AppConstant.ERRCODE_SUCEED;
                                    message.obj = msg;
                                    handler.sendMessage(message);
                                } else {// 设备信息更新失败
                                    message.what = err_code;
                                    message.obj = msg;
                                    handler.sendMessage(message);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (handler != null) {
                                handler.sendEmptyMessage(AppConstant.ERRCODE_UNKNOWN_EXCEPTION);
                            }
                        }
                    } else if (handler != null) {
                        handler.sendEmptyMessage(AppConstant.ERRCODE_UNKNOWN_EXCEPTION);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Sends auth_code in place of device_code. Failure and no-reply cases are reported as in the
     * other update methods.
     */
    public static void UpdateDeviceInfoForce(final Handler handler, final String auth_code, final String bluetooth_mac, final String machine_id) {
        try {
            MyThread.startNewThread(new Runnable() {
                @Override
                public void run() {
                    String mac = bluetooth_mac;
                    mac = mac.replace(":", "");
                    Log.d(TAG, "mac = " + mac);
                    Map<String, Object> map = new HashMap<>();
                    map.put("bluetooth_mac", mac);
                    map.put("machine_id", machine_id);
                    map.put("auth_code", auth_code);
                    map.put("app_id", AppConstant.APPID);
                    map.put("language", "cn");
                    JSONObject jsonObject = new JSONObject(map);
                    String dataJson = jsonObject.toString();
                    Map<String, String> params = new HashMap<>();
                    params.put("dataJson", dataJson);
                    String strUrlPath = "http://api.radar.vendor.example/DeviceData/UpdateDeviceInfoForce" + "?dataJson=" + dataJson;
                    Log.d(TAG, "UpdateDeviceInfoForce strUrlPath = " + strUrlPath);
                    String strResult = HttpUtils.submitPostData(strUrlPath, params, "utf-8");
                    if (strResult != null) {
                        try {
                            Log.d(TAG, "UpdateDeviceInfoForce strResult = " + strResult);
                            JSONObject obj = new JSONObject(strResult);
                            int err_code = obj.getInt("err_code");
                            String msg = obj.getString("msg");
                            Message message = Message.obtain();
                            if (handler != null) {
                                if (err_code == AppConstant.ERRCODE_SUCEED) {// 更新设备信息成功
                                    // Success is reported with what 666 rather than
                                    // ERRCODE_SUCEED. downloadFirm sends the same value.
                                    message.what = 666;
                                    message.obj = msg;
                                    handler.sendMessage(message);
                                    Log.e("666666", "run: " + message.what);
                                } else {// 设备信息更新失败
                                    message.what = err_code;
                                    message.obj = msg;
                                    handler.sendMessage(message);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (handler != null) {
                                handler.sendEmptyMessage(AppConstant.ERRCODE_UNKNOWN_EXCEPTION);
                            }
                        }
                    } else if (handler != null) {
                        handler.sendEmptyMessage(AppConstant.ERRCODE_UNKNOWN_EXCEPTION);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Loads the firmware list with no parameters and no Handler. Its only output is
     * FirmWareUpdataActivity.DownLoadUrl, FirmList and FirmRemarks, filled on the worker thread,
     * and nothing signals when that is done. If the request fails or err_code is not 0, those
     * fields keep their previous contents.
     */
    public static void GetFirmWareList() {
        try {
            MyThread.startNewThread(new Runnable() {
                @Override
                public void run() {
                    String strUrlPath = "http://api.radar.vendor.example/DeviceData/GetFirmWareList";
                    Log.d(TAG, "UpdateDeviceInfoForce strUrlPath = " + strUrlPath);

                    String strResult = HttpUtils.submitPostData2(strUrlPath, "utf-8");
                    Log.e(TAG, "run: " + strResult);
                    if (strResult != null) {
                        try {
                            Log.d(TAG, "UpdateDeviceInfoForce strResult = " + strResult);
                            JSONObject obj = new JSONObject(strResult);
                            int err_code = obj.getInt("err_code");
                            String msg = obj.getString("msg");
                            Message message = Message.obtain();


                            // The list is read before err_code is checked. A reply without "list"
                            // goes straight to the catch, and the static fields are left
                            // untouched.
                            JSONArray list = obj.getJSONArray("list");
                            if (err_code == AppConstant.ERRCODE_SUCEED) {// 获取固件列表成功
                                FirmWareUpdataActivity.DownLoadUrl = obj.getString("url");
                                // Both lists are cleared together and filled in the same loop, so
                                // entry i of each comes from the same item. For example, items
                                // {filename a, filedesc x} and {filename b, filedesc y} give
                                // FirmList [a, b] and FirmRemarks [x, y].
                                if (FirmWareUpdataActivity.FirmList.size() > 0) {
                                    FirmWareUpdataActivity.FirmList.clear();
                                    FirmWareUpdataActivity.FirmRemarks.clear();
                                }
                                for (int i = 0; i < list.length(); i++) {
                                    // Each item needs both filename and filedesc. If item k lacks
                                    // one, the loop stops part-way: items before k are kept, and
                                    // when only filedesc is missing FirmList ends up one longer
                                    // than FirmRemarks.
                                    JSONObject onItem = (JSONObject) list.get(i);
                                    FirmWareUpdataActivity.FirmList.add(onItem.getString("filename"));
                                    FirmWareUpdataActivity.FirmRemarks.add(onItem.getString("filedesc"));
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Downloads urlPath + name with a GET and stores it in the filePath directory. handler gets an
     * empty message 666 after success and after an I/O failure. A malformed URL is only logged,
     * and handler must not be null.
     */
    public static void downloadFirm(final String filePath, final String urlPath, final String name, final Handler handler) {
        MyThread.startNewThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // The URL is plain concatenation, so urlPath must end with its separator:
                    // "base/" with "fw.bin" gives "base/fw.bin".
                    URL url = new URL(urlPath + name);
                    try {
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("GET");
                        // Only the connect step has a 5-second limit; reads wait as long as the
                        // connection allows.
                        conn.setConnectTimeout(5 * 1000);
                        conn.connect();
                        // The file is kept in filePath whatever folders the name holds.
                        File file = new File(filePath, new File(name).getName());
                        // For the name "dir/fw.bin" the file is filePath/fw.bin, and an existing
                        // file with that name is overwritten. Both streams are closed before the
                        // catch and finally below run.
                        try (InputStream inputStream = conn.getInputStream();
                             FileOutputStream outputStream = new FileOutputStream(file)) {
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            // Copies in 1024-byte chunks until read returns -1 at end of stream.
                            while ((len = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, len);
                            }
                        } catch (IOException e) {
                            // A partial file would pass for a downloaded one.
                            file.delete();
                            // Rethrowing after the delete lets the outer catch log the error and
                            // still send 666.
                            throw e;
                        } finally {
                            // Runs after the streams are closed, whether the copy succeeded or
                            // not.
                            conn.disconnect();
                        }
                        Log.e("InputStream", "下载成功！" + filePath + name);
                        handler.sendEmptyMessage(666);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed download also redraws the rows, which offer it again.
                        handler.sendEmptyMessage(666);
                    }
                } catch (MalformedURLException e) {
                    // No message is sent for a bad URL, so the handler hears nothing from this
                    // call.
                    e.printStackTrace();
                }
            }
        });

    }
}
