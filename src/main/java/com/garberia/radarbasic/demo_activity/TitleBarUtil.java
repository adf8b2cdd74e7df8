/*
 * Sets up a shared title bar inside an activity's layout: a title text, a back button area and a
 * left-hand text label. It looks these up by fixed view ids, so the activity's layout must contain
 * them. showTitleName and setLeftLayout also make the status bar translucent and size the
 * state_bar placeholder view to the status bar height. That height is cached in a static field.
 */
package com.garberia.radarbasic.demo_activity;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garberia.radarbasic.R;

import java.lang.reflect.Field;

public class TitleBarUtil {
    /**
     * Cached status bar height in pixels. It stays 0 until setStateHight measures it, and a
     * measurement of 0 is retried on the next call.
     */
    public static int STATE_BAR_HEIGHT = 0;

    /**
     * 纯文字标题
     *
     * @param resId    文字id
     */
    public static TextView showTitleName(Activity activity, int resId) {

        TextView textView = (TextView) activity
                .findViewById(R.id.his_title_s);
        textView.setText(resId);
        textView.setVisibility(View.VISIBLE);
        setStateHight(activity);
        return textView;
    }

    /**
     * 显示左边返回键，返回其所在布局
     */
    public static LinearLayout setLeftLayout(Activity activity) {
        LinearLayout lin_back = (LinearLayout) activity
                .findViewById(R.id.his_lin_back);
        ImageView imageView = (ImageView) activity
                .findViewById(R.id.his_btn_back);
        imageView.setVisibility(View.VISIBLE);
        lin_back.setVisibility(View.VISIBLE);
        setStateHight(activity);
        return lin_back;
    }


    /**
     * 设置左边显示文字
     */
    public static LinearLayout setLeftText(Activity activity, int resId) {
        // Unlike the other two setup methods, this one does not adjust the status bar placeholder.
        LinearLayout lin_text = (LinearLayout) activity
                .findViewById(R.id.his_lin_back);
        TextView tView = (TextView) activity
                .findViewById(R.id.main_btn_delete);
        lin_text.setVisibility(View.VISIBLE);
        tView.setVisibility(View.VISIBLE);
        tView.setText(resId);
        return lin_text;
    }

    /**
     * 设置透明状态栏并按状态栏高度调整占位控件
     */
    private static void setStateHight(Activity activity) {
        // Below KitKat nothing is changed and the placeholder keeps its layout state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (STATE_BAR_HEIGHT <= 0) {
                STATE_BAR_HEIGHT = getStatusHeight(activity);
            }
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View viewBar = activity.findViewById(R.id.state_bar);
            viewBar.setVisibility(View.VISIBLE);
            // The cast requires state_bar to sit inside a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewBar
                    .getLayoutParams();

            // Sizing the placeholder to the status bar height keeps the title content below the
            // translucent status bar.
            params.height = STATE_BAR_HEIGHT;

            viewBar.setLayoutParams(params);
        }
    }

    /**
     * 获取状态栏的高度
     */
    public static int getStatusHeight(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(rect);
        // The top of the visible window frame equals the status bar height once the window is laid
        // out; before that it can be 0.
        int statusBarHeight = rect.top;
        if (statusBarHeight == 0) {
            try {
                // Fallback: reads the resource id of the system status_bar_height dimension by
                // reflection, then converts it to pixels. If any step throws, the stack trace is
                // printed and 0 is returned.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(o).toString());
                statusBarHeight = activity.getResources()
                        .getDimensionPixelSize(x);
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
        return statusBarHeight;
    }


}
