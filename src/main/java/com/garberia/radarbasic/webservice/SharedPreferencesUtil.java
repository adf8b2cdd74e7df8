/*
 * Keeps one SharedPreferences file, named "setting" and opened in private mode, and reads and
 * writes the app's settings through it with static getters and setters. Every call goes through
 * getProjectSP, which creates the single instance on first use. The simple setters use commit,
 * which writes synchronously and returns whether the write succeeded. setMac and getMac store any
 * Serializable object as a Base64 string of its Java serialization under a key the caller chooses.
 */
package com.garberia.radarbasic.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class SharedPreferencesUtil {
    /**
     * Created lazily on the first getProjectSP call with no locking. Later calls ignore their
     * context argument.
     */
    private static SharedPreferencesUtil instance;
    private SharedPreferences preferences;
    public static final String PROJECTNAME = "setting";
    private Context context;

    private SharedPreferencesUtil(Context context) {
        if (preferences == null) {
            // The application context is kept so the singleton does not hold on to whichever
            // Activity first called it.
            this.context = context.getApplicationContext();
            preferences = context.getSharedPreferences(PROJECTNAME,
                    Context.MODE_PRIVATE);
        }
    }

    public static boolean setType(Context context, int type) {
        return getProjectSP(context).edit()
                .putInt("Type", type)
                .commit();
    }

    public static int getType(Context context) {
        // Returns 1 when no type has been saved.
        return getProjectSP(context).getInt("Type", 1);
    }

    private SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * @param context
     * @return Preference instance
     */
    public static SharedPreferences getProjectSP(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesUtil(context);
        }
        return instance.getPreferences();
    }

    public static boolean cleanSP(Context context) {
        // Putting a null string removes the key, so getWifiSSID and getWifiPassWord return their
        // null defaults afterwards. true is returned whatever the two commits report.
        setWifiSSID(context, null);
        setWifiPassWord(context, null);
        return true;
    }

    public static String getWifiSSID(Context context) {
        return getProjectSP(context).getString("ssid", null);
    }

    public static boolean setWifiSSID(Context context, String string) {
        return getProjectSP(context).edit()
                .putString("ssid", string)
                .commit();
    }

    public static String getWifiPassWord(Context context) {
        return getProjectSP(context).getString("passWord", null);
    }

    public static boolean setWifiPassWord(Context context, String string) {
        return getProjectSP(context).edit()
                .putString("passWord", string)
                .commit();
    }

    public static String getAppid(Context context) {
        // Defaults when a key is unset: appid "1000", SenceType, RadarType and Limit "0", AuthCode
        // null.
        return getProjectSP(context).getString("appid", "1000");
    }

    public static boolean setAppid(Context context, String string) {
        return getProjectSP(context).edit()
                .putString("appid", string)
                .commit();
    }

    public static String getAuthCode(Context context) {
        return getProjectSP(context).getString("AuthCode", null);
    }

    public static boolean setAuthCode(Context context, String string) {
        return getProjectSP(context).edit()
                .putString("AuthCode", string)
                .commit();
    }

    public static String getSenceType(Context context) {
        return getProjectSP(context).getString("SenceType", "0");
    }

    public static boolean setSenceType(Context context, String string) {
        return getProjectSP(context).edit()
                .putString("SenceType", string)
                .commit();
    }

    public static String getRadarType(Context context) {
        return getProjectSP(context).getString("RadarType", "0");
    }

    public static boolean setRadarType(Context context, String string) {
        return getProjectSP(context).edit()
                .putString("RadarType", string)
                .commit();
    }

    public static String getLimit(Context context) {
        return getProjectSP(context).getString("Limit", "0");
    }

    public static boolean setLimit(Context context, String string) {
        return getProjectSP(context).edit()
                .putString("Limit", string)
                .commit();
    }

    /**
     * object must be Serializable. Otherwise writeObject throws an IOException, which is logged,
     * and nothing is stored. Base64.DEFAULT may add line breaks, which Base64.DEFAULT decoding in
     * getMac accepts.
     */
    public static void setMac(Context context, String key, Object object) {

        SharedPreferences sp = getProjectSP(context);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            String value = new String(Base64.encode(baos.toByteArray(),
                    Base64.DEFAULT));
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                baos.close();
                if (oos != null)
                    oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads only values written by setMac under the same key. It returns null when the key is
     * absent or the object can't be read back. The cast to T is unchecked, so asking for the wrong
     * type fails at the caller's assignment, not here.
     */
    public static <T> T getMac(Context context, String key) {

        SharedPreferences sp = getProjectSP(context);
        if (sp.contains(key)) {
            byte[] base64 = Base64.decode(sp.getString(key, null),
                    Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64);
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(bais);
                return (T) ois.readObject();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    bais.close();
                    if (ois != null)
                        ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Ignores the commit result. getAuto returns false until this has been called.
     */
    public static void setAuto(Context context, boolean isAuto) {
        getProjectSP(context).edit()
                .putBoolean("Auto", isAuto)
                .commit();
    }

    public static boolean getAuto(Context context) {
        return getProjectSP(context).getBoolean("Auto", false);
    }

}
