/*
 * Holds the BLE identifiers the app works with and classifies advertised device names. The
 * identifiers are UUID strings: vendor 128-bit ones sharing one base, the standard notification
 * descriptor, the firmware revision characteristic and a separate Wi-Fi credential service.
 * isEqualName decides whether a scanned name is accepted and, for most matches, sets the shared
 * SettingUtil.bleName to "HPM". isEqual200hz and isDOU are side-effect-free tests on the same
 * name. Every member is static, so all callers share one copy.
 */
package com.garberia.radarbasic.ble;

import com.garberia.radarbasic.util.SettingUtil;

public class SampleGattAttributes {

    /**
     * Standard Client Characteristic Configuration descriptor (0x2902 on the Bluetooth SIG base
     * UUID); a client writes it to turn notifications on.
     */
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";//通知描述的uuid
    /**
     * Gatt80, SYN_DATA, SeviceIDfbb0 and WAVE_DATA are not final, so any code may replace them and
     * later readers see the new value.
     */
    public static String Gatt80 = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    /**
     * Same UUID string as GetCharacteristicIDfbb3, so either name refers to one characteristic.
     */
    public static final String GetCharacteristicIDfbb2 = "6e400080-b5a3-f393-e0a9-e50e24dcca9e";
    public static String SYN_DATA = "6e400005-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String GetCharacteristicIDfbb3 = "6e400080-b5a3-f393-e0a9-e50e24dcca9e";
    public static String SeviceIDfbb0 = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String GET_WIFI_MAC_ID = "6e400004-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String GET_FIRMWARE_REVISION_ID = "00002a26-0000-1000-8000-00805f9b34fb";

    public static boolean isOpenBle = false;
    public static String WAVE_DATA = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";


    //管理wifi的uuid
    public static final String BLE_WIFI_SERVICE_UUID = "91c59da2-fa4d-4cfa-9fd2-b174f76667a5";
    /**
     * The Wi-Fi service and its SSID, password and command characteristics use their own 128-bit
     * UUIDs, not the base shared by the service above.
     */
    public static final String BLE_WIFI_UUID_SSID = "669dc4dc-0434-433c-a7a3-fac7aa388703";
    public static final String BLE_WIFI_UUID_PW = "90e61c79-6e04-48e2-9790-acb6e657c68a";
    public static final String BLE_WIFI_UUID_CMD = "6c7bd268-00d1-443d-ab5a-84e6bd6650e6";


    /**
     * The first hit returns true, and a null name throws NullPointerException at the first equals.
     * Matching is case-sensitive and mixes exact equals with substring contains, so broad tests
     * such as "OME" or "HPM" accept many names. For example, "OME_BR03U2" passes through
     * contains("OME"). An exact "HPM_RADAR" returns true without touching SettingUtil.bleName, and
     * every other match sets it to "HPM". Unmatched names such as lower-case "smartbed" return
     * false and leave bleName unchanged.
     */
    public static boolean isEqualName(String name) {
        if (name.equals("HPM_RADAR")) {

            return true;
        }
        if (name.equals("HPM_RADAR_S")) {

            SettingUtil.bleName = "HPM";
            return true;
        }
        if (name.equals("HPM_RADAR")) {

            SettingUtil.bleName = "HPM";
            return true;
        }
        if (name.equals("OME_BR485")) {

            SettingUtil.bleName = "HPM";
            return true;
        }
        if (name.equals("DfuTarg")) {

            SettingUtil.bleName = "HPM";
            return true;
        }

        if (name.contains("SNORE")) {

            SettingUtil.bleName = "HPM";
            return true;
        }

        if (name.contains("SNORE_24")) {

            SettingUtil.bleName = "HPM";
            return true;
        }


        if (name.equals("HPM_SNORE")) {

            SettingUtil.bleName = "HPM";
            return true;
        }


        if (name.contains("OME")) {

            SettingUtil.bleName = "HPM";
            return true;
        }

        if (name.equals("BRCARE")) {

            SettingUtil.bleName = "HPM";
            return true;
        }

        if (name.contains("HPM")) {

            SettingUtil.bleName = "HPM";
            return true;
        }

        if (name.contains("SMART_BED")) {

            SettingUtil.bleName = "HPM";
            return true;
        }

        if (name.contains("SMARTBED")) {

            SettingUtil.bleName = "HPM";
            return true;
        }

        if (name.equals("SmartShoe")) {

            SettingUtil.bleName = "HPM";
            return true;
        }

        if (name.equals("SMARTBED_M3")) {

            SettingUtil.bleName = "HPM";
            return true;
        }
        if (name.equals("SmartRadar")) {

            SettingUtil.bleName = "HPM";
            return true;
        }

        if (name.equals("BR07")) {

            SettingUtil.bleName = "HPM";
            return true;
        }

        if (name.equals("BR10")) {

            SettingUtil.bleName = "HPM";
            return true;
        }

        if (name.equals("BR11")) {

            SettingUtil.bleName = "HPM";
            return true;
        }

        if (name.equals("BR12")) {

            SettingUtil.bleName = "HPM";
            return true;
        }

        if (name.equals("SMARTBED_M2")) {

            SettingUtil.bleName = "HPM";
            return true;
        }

        if (name.equals("SMARTBED_M4A")) {

            SettingUtil.bleName = "HPM";
            return true;
        }

        if (name.equals("IQ_SMART")) {

            SettingUtil.bleName = "HPM";
            return true;
        }

        if (name.equals("IQ_BR")) {

            SettingUtil.bleName = "HPM";
            return true;
        }
        if (name.contains("iRelaxs")) {

            SettingUtil.bleName = "HPM";
            return true;
        }
        if (name.contains("SMART_G")) {

            SettingUtil.bleName = "HPM";
            return true;
        }

        return false;
    }

    /**
     * Shared mutable arrays: a caller that writes into one changes it for every later user.
     */
    public static byte[] data = new byte[]{1};
    public static byte[] data2 = new byte[]{(byte) 0x55, (byte) 0xAA, 3, 5, 1, 13, 10};
    public static byte[] data3 = new byte[]{(byte) 0x55, (byte) 0xAA, 4, 5, 0, 13, 10};
    public static byte[] data4 = new byte[]{(byte) 0x55, (byte) 0xAA, 4, 5, 1, 13, 10};


    /**
     * Case-sensitive, and a null name throws. Traced examples: "OME_BR20X" is true via "OME" plus
     * "X", "SMARTBED_M4A" is true via contains "SMARTBED", and "HPM_RADAR" is false because no
     * clause matches.
     */
    public static boolean isEqual200hz(String name) {

        if (name.equals("IQ_BR") || name.contains("iRelaxs") || name.equals("OME_BR20") || name.equals("IQ_SMART")
                || name.equals("SmartRadar") || name.equals("iRelaxs Mattress Auto")
                || name.equals("iRelaxs Mattress Pro") || name.equals("iRelaxs Mattress Auto+")
                || (name.contains("OME") && name.contains("X")) || name.contains("SMARTBED_M3")
                || name.contains("SMARTBED") || (name.contains("OME") && name.contains("U2"))
                || (name.contains("OME") && name.contains("H"))) {/** 200hz 计算*/

            return true;

        } else {

            return false;
        }


    }

    /**
     * Uses a different list from isEqual200hz, so the two answers can differ for one name.
     * "SMARTBED_M4A" is false here because only the M2 and M3 forms appear, while any name
     * containing "BR03", "BR13" or "iRelaxs" is true.
     */
    public static boolean isDOU(String name) {
        if (name.equals("IQ_SMART") || name.contains("iRelaxs") || name.equals("SMARTBED_M3")
                || name.equals("SMARTBED_M2A") || name.equals("SMARTBED_M2B")
                || name.equals("iRelaxs Mattress Auto") || name.equals("iRelaxs Mattress Pro")
                || name.equals("iRelaxs Mattress Auto+") || name.equals("OME_BR03U2")
                || name.equals("OME_BR13U2") || name.contains("BR13") || name.equals("OME_BR12S")
                || name.equals("OME_BR12P2") || name.equals("OME_BR12SP") || name.contains("BR03")
                || name.contains("SMARTBED_M2") || name.equals("OME_BR03H") || name.equals ("IQ_BR")) {
            return true;
        } else {
            return false;
        }

    }

}
