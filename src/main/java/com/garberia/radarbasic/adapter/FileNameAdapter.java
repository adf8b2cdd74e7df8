/*
 * Shows firmware file names in a list, checking each name on disk through isDownloaded every time
 * getView builds a row. A missing file's row offers a button. Pressing it hides the button, shows
 * the progress bar and starts PostUtil.downloadFirm, passing this adapter's handler. When the
 * handler gets message 666 it calls notifyDataSetChanged, so every visible row is rebuilt and
 * checked on disk again. The constructor keeps the caller's list reference, so changes the caller
 * makes to it show on the next refresh.
 */
package com.garberia.radarbasic.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garberia.radarbasic.R;
import com.garberia.radarbasic.demo_activity.FirmWareUpdataActivity;
import com.garberia.radarbasic.webservice.PostUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists firmware file names. A row is enabled only when that file already exists under
 * FirmWareUpdataActivity.FIRMWARE_DIR; otherwise it is greyed out and shows a download button.
 */
public class FileNameAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<String> fileNames;

    public FileNameAdapter(Context context, ArrayList<String> fileNames) {
        inflater = LayoutInflater.from(context);
        this.fileNames = fileNames;
    }

    public int getCount() {
        return fileNames.size();
    }

    /**
     * Returns null from getItem and 0 from getItemId for every row, so callers must read the name
     * from their own list by position.
     */
    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * Reused rows keep their ViewHolder in the view tag, so each branch below sets visibility and
     * colour again. Without that, a recycled row could still show another file's spinner or
     * button.
     */
    public View getView(final int position, View convertView, ViewGroup root) {
        View view = convertView;
        ViewHolder holder;
        if (null == view) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.popup_text_item, root, false);
            holder.titile = (TextView) view.findViewById(R.id.file_title);
            holder.downBtn = (Button) view.findViewById(R.id.file_down_btn);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.file_down_pogress);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.titile.setText(fileNames.get(position));
        // The click listener captures this holder and so acts on the views of the row it was
        // created for.
        final ViewHolder holderTemp = holder;
        if (isDownloaded(fileNames.get(position))) {
            holderTemp.progressBar.setVisibility(View.GONE);
            holderTemp.downBtn.setVisibility(View.GONE);
            holderTemp.titile.setTextColor(view.getContext().getResources().getColor(R.color.text_color));
            view.setEnabled(true);
        } else {
            holderTemp.titile.setTextColor(view.getContext().getResources().getColor(R.color.line_color));
            view.setEnabled(false);
            // When the handler refreshes and the file is still absent, this branch hides the
            // spinner and shows the button again, so the user can press it once more.
            holderTemp.progressBar.setVisibility(View.GONE);
            holderTemp.downBtn.setVisibility(View.VISIBLE);
            holderTemp.downBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    holderTemp.progressBar.setVisibility(View.VISIBLE);
                    holderTemp.downBtn.setVisibility(View.GONE);
                    // The file name is read from the list by the captured position when the button
                    // is clicked, not when the row was built.
                    PostUtil.downloadFirm(FirmWareUpdataActivity.FIRMWARE_DIR, FirmWareUpdataActivity.DownLoadUrl, fileNames.get(position),
                            handler);
                }
            });
        }
        return view;
    }

    /**
     * Created with the adapter's thread looper; only what == 666, sent when a download ends or
     * fails, is acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 666:
                    // Rebuilds all rows; a row whose file now exists turns enabled, with no button
                    // and no spinner.
                    updataView();
                    break;
                default:
                    break;
            }

        }
    };

    public void updataView() {
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView titile;
        ProgressBar progressBar;
        Button downBtn;
    }

    /**
     * Also creates the FIRMWARE_DIR directory if it is missing, one level only (mkdir). The name is
     * appended directly, so FIRMWARE_DIR must end with a separator, e.g. "/dir/" + "a.bin".
     */
    public static boolean isDownloaded(String fileName) {
        File dir = new File(FirmWareUpdataActivity.FIRMWARE_DIR);
        Log.v("isDownloaded::", "dir.mkdir()" + dir + "    fileName   " + fileName);
        String filePath = FirmWareUpdataActivity.FIRMWARE_DIR + fileName;
        File f = new File(filePath);
        //判断文件夹是否存在,不存在则创建文件夹
        if (!dir.exists()) {
            dir.mkdir();
        }
        // Runs on every getView call, so scrolling the list touches the file system once per bound
        // row.
        return f.exists();
    }
}
