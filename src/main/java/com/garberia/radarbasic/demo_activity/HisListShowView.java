/*
 * Plays back a recorded radar file, shows heart-rate and breathing waveforms on two SurfaceViews,
 * and shows live readings in text views. onResume starts a CalRadarLisThread with the shared
 * handler and the file name, and the thread posts numbered messages back. initHandler routes each
 * message code to a text view, a seek-bar update or drawDataLine, and only while isFinish1 is set.
 * drawDataLine redraws one surface per call, using a pending list of new points and a second
 * overlay list. Dragging the seek bar raises SettingUtil flags, clears every list, blanks both
 * surfaces and asks the thread to jump to the chosen position.
 */
package com.garberia.radarbasic.demo_activity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.garberia.radarbasic.R;
import com.garberia.radarbasic.util.SettingUtil;
import com.garberia.radarbasic.util.calRadar.CalRadarLisThread;
import com.garberia.radarbasic.util.omeview.NumberSeekBar;
import com.garberia.radarbasic.webservice.MyActivity;

import java.util.ArrayList;

public class HisListShowView  extends MyActivity implements OnSeekBarChangeListener {
	private NumberSeekBar his_seekbar;//拖放进度条
	private TextView his_dynamic_breathing,his_tv_test_noinbed,his_start_time,his_end_time,//动态呼吸，体外状态
			    his_dynamic_body_wave,his_dynamic_hr,his_dynamic_body_move,his_tv_test_time,his_dynamic_value;//心率，体动，时长，，体动等级，体动比例
	private Button his_tv_puse,his_tv_fast,his_tv_calc;//暂停,快进,画图 计算 按钮
	private SurfaceView sv1,sv2;//用来显示心率与呼吸波数 SurfaceView
	private SurfaceHolder mHolder1,mHolder2;//和上面的 SurfaceView 配套
	/**
	 * isFirstDraw makes only the first successful draw measure the surface and set maxNum.
	 * isFinish1 is cleared when either surface is destroyed, which stops handler updates and
	 * drawing loops. onResume sets it again.
	 */
	private boolean isFirstDraw=true,isFinish1=true;//绘图配置
	/**
	 * Holds 0 until the first draw sets it from the surface width. It caps how many points each
	 * list keeps on screen and is also passed to the playback thread.
	 */
	private int maxNum=0;//每次绘制的个数
	private CalRadarLisThread calRadar;//处理数据==心率呼吸的
	/**
	 * Each pair is a list of waveform points plus an overlay list drawn on the same surface.
	 * Handler messages replace these references with lists sent from the playback thread.
	 */
	private ArrayList<Float> heartbeatList = new ArrayList<Float>();//待画点集合心率
	private ArrayList<Float> showedList01 = new ArrayList<Float>();//实际画点集合心率
	private ArrayList<Float> breathingList = new ArrayList<Float>();//待画点集合呼吸
	private ArrayList<Float> showedList11 = new ArrayList<Float>();//实际画点集合呼吸
	private Canvas canvas1 = null,canvas2=null,canvas3=null;//心率、呼吸、体动的 画布
	private float pointY1=0,pointY2=0;//画文字的高度
	private boolean isOver=false,isPuse=false;//是否结束，是否暂停
	private String fileName="";//视频名字
	boolean isMove=false;//视频进度条是否被拖动
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.garberia_activity_bologicalradar_view);
		initTitleBar();
		init();
		initView();
		loadView();
		
		initHandler();
		
	}
    /**
     * Stops the playback thread and drops it, so that the next onResume creates a fresh one
     * reading the same file.
     */
    @Override
    protected void onStop() {
    	super.onStop();
    	calRadar.raDarStop();
    	calRadar=null;
    }
	
    /**
     * handler and fileName are already set by onCreate, which runs first. The new thread gets the
     * current maxNum, which stays 0 until a first draw has measured a surface.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	isFinish1=true;
    	if(calRadar==null){
    		calRadar=new CalRadarLisThread(context,handler,fileName);
    		calRadar.setMaxNum(maxNum);
    		calRadar.start();
    	}
    }
    /**
     * 标题
     */
	@Override
	protected void initTitleBar() {
		TitleBarUtil.showTitleName(HisListShowView.this,R.string.bologicalradar_main_paly_back);
		TitleBarUtil.setLeftLayout(HisListShowView.this).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HisListShowView.this.finish();
				overridePendingTransition(R.anim.garberia_in_lefttoright, R.anim.garberia_out_lefttoright);
			}
		});
	}
	/**
	 * fileName must be read here, before initView, because the title is built from its text before
	 * the first dot (e.g. "rec01.dat" becomes "rec01").
	 */
	@Override
	protected void init() {
		super.init();
		SettingUtil.isMove = false;
		SettingUtil.isFastForward=false;
		fileName=getIntent().getStringExtra("fileName");
	}
	/**
	 * Clears the device name that drawDataLine checks against "HPM" to choose its vertical scale.
	 */
	@Override
	public void finish() {
		super.finish();
		SettingUtil.bleNameHis="";
	}
	@Override
	protected void initView() {
		super.initView();
		his_dynamic_breathing=(TextView) findViewById(R.id.his_dynamic_breathing);
		his_dynamic_hr=(TextView) findViewById(R.id.his_dynamic_hr);
		his_tv_test_time=(TextView) findViewById(R.id.his_tv_test_time);
		his_tv_puse=(Button)findViewById(R.id.his_tv_puse);
		his_tv_fast=(Button)findViewById(R.id.his_tv_fast);
		his_tv_calc=(Button)findViewById(R.id.his_tv_calc);
		his_tv_test_noinbed=(TextView)findViewById(R.id.his_tv_test_noinbed);
		his_start_time=(TextView)findViewById(R.id.his_start_time);
		his_end_time=(TextView)findViewById(R.id.his_end_time);
		his_dynamic_body_wave=(TextView) findViewById(R.id.his_dynamic_body_wave);//体动
		his_dynamic_body_move=(TextView) findViewById(R.id.his_dynamic_body_move);//体动等级
		his_dynamic_value=(TextView)findViewById(R.id.his_dynamic_value);//体动比例
		((TextView)findViewById(R.id.his_title_s)).setText(fileName.split("\\.")[0]);
		
		// Both surfaces sit on top of the window with translucent pixels, so a surface that was
		// cleared to transparent shows the layout underneath.
		sv1=(SurfaceView)findViewById(R.id.his_sv);
		mHolder1=sv1.getHolder();
		sv2=(SurfaceView)findViewById(R.id.his_sv_breathing);
		mHolder2=sv2.getHolder();
		sv1.setZOrderOnTop(true);  
		sv1.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		sv2.setZOrderOnTop(true);  
		sv2.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		his_seekbar = (NumberSeekBar)findViewById(R.id.his_seekbar);
		his_seekbar.setTextSize(20);
		his_seekbar.setTextColor(Color.WHITE);
		// Progress runs from 0 to 10, and onStopTrackingTouch passes this value to the thread's
		// toDataPos.
		his_seekbar.setMax(10);
		his_seekbar.setOnSeekBarChangeListener(this);
	}
	@Override
	protected void loadView() {
		super.loadView();
		// Destroying either surface clears isFinish1 for both waveforms, which halts all handler
		// updates until onResume.
		mHolder1.addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
				if(isOver){
					Log.e("mul", "loadView。。。。。isOver。。。。。。");
				}
			}
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}
			public void surfaceDestroyed(SurfaceHolder holder) {
				Log.e("mul", "销毁。。。。。。。。。。。");
				isFinish1=false;
			}
		});
		mHolder2.addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
				if(isOver){
				}
			}
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}
			public void surfaceDestroyed(SurfaceHolder holder) {
				Log.e("mul", "销毁。。。。。。。。。。。");
				isFinish1=false;
			}
		});
		
		
		//播放、暂停视频按钮
		his_tv_puse.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// The button text shows the action the next tap will perform, and the thread
				// receives the new paused state.
				if(!isPuse){
					his_tv_puse.setText(getResources().getString(R.string.bologicalradar_history_go_on));
					isPuse=true;
					calRadar.raDarPuse(isPuse);
				}else{
					his_tv_puse.setText(getResources().getString(R.string.bologicalradar_history_puse));
					isPuse=false;
					calRadar.raDarPuse(isPuse);
				}
			}
		});
		
		//快进按钮
		his_tv_fast.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The thread decides the new speed multiple, and the label just shows the value it
				// returns.
				int i=calRadar.setFastMultiple();
				his_tv_fast.setText("快进"+i);
			}
		});
		
		//速算按钮
		his_tv_calc.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Toggles the thread's quick mode. The label names the mode a tap will switch to:
				// "速算" while drawing, "画图" while in quick mode.
				if(calRadar.getQuick()){
					calRadar.setQuick(false);
					his_tv_calc.setText("速算");
				}else{
					calRadar.setQuick(true);
					his_tv_calc.setText("画图");
				}
			}
		});
	}
	@Override
	protected void initHandler() {
		super.initHandler();
		handler=new Handler(){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Codes 0 and 10 trigger a redraw, while codes 1 and 11 only store the overlay
				// list used by the next redraw of the matching surface. Codes not listed are
				// ignored.
				switch (msg.what) {
				case 0://呼吸点
					if(isFinish1){
						breathingList = (ArrayList<Float>) msg.obj;
						drawDataLine(canvas2,breathingList, showedList11, sv2,mHolder2, 1);
					}
					break;
				case 1://心率点
					if(isFinish1)showedList01 = (ArrayList<Float>) msg.obj;
					break;
				case 6://进度条
					if(isFinish1)
					{
						int position=(Integer) msg.obj;
						his_seekbar.setProgress(position);
					}
					break;
				// Same as code 6, but also disables the pause button. Only onStopTrackingTouch
				// enables it again.
				case 7:
					if(isFinish1)
					{
						int position=(Integer) msg.obj;
						his_seekbar.setProgress(position);
						his_tv_puse.setEnabled(false);
					}
					break;
				case 8://动态呼吸波数
					if(isFinish1) his_dynamic_breathing.setText(msg.obj.toString()+"  "+getResources().getString(R.string.bologicalradar_his_breathing_util1));
					break;	
				case 9://动态心率
					if(isFinish1) his_dynamic_hr.setText(msg.obj.toString()+"  "+getResources().getString(R.string.bologicalradar_his_breathing_util2));
					break;
				case 10://动态心率点
					if(isFinish1){
						heartbeatList= (ArrayList<Float>)msg.obj;
						drawDataLine(canvas1, heartbeatList, showedList01, sv1,mHolder1, 0);
					}
					break;
				case 11://实际画点集合呼吸
					if(isFinish1)
						showedList11 = (ArrayList<Float>) msg.obj;
					break;
				case 13://开始测量时间时长
					if(isFinish1) his_tv_test_time.setText(""+msg.obj.toString());
					break;
				case 14://开始时间
					if(isFinish1) his_start_time.setText(""+msg.obj.toString());
					break;
				case 15://结束时间
					if(isFinish1) his_end_time.setText(""+msg.obj.toString());
					break;	
				case 16://体动等级
					if(isFinish1)his_dynamic_body_move.setText(""+msg.obj.toString());
					break;	
				case 17://体动比例
					if(isFinish1)his_dynamic_body_wave.setText(""+msg.obj.toString());
					break;	
				case 19://状态
					if(isFinish1)his_tv_test_noinbed.setText("状态 : "+msg.obj.toString());
					break;
				default:
					break;
				}
			}
		};
	}
	
	
  private void drawDataLine(Canvas canvas, ArrayList<Float> list,ArrayList<Float> showedList,SurfaceView surfaceView,SurfaceHolder surfaceHolder, int flag) {
	  //绘图画笔 画图
	    try {
	    	// The canvas must be posted back with unlockCanvasAndPost before the surface can show
	    	// the new frame.
	    	canvas = surfaceHolder.lockCanvas();        
		} catch (Exception e) {
			surfaceHolder.unlockCanvasAndPost(canvas);
			return;
		}
	  try {
		if(canvas!=null){
			// CLEAR mode wipes every pixel to transparent whatever color is passed, so each call
			// redraws from an empty frame.
			canvas.drawColor(0x01000000, PorterDuff.Mode.CLEAR);
		}else{
			return;
		}
	    
	    int width = surfaceView.getWidth();
		int height = surfaceView.getHeight();
		// Each point takes 2 pixels. For example, a width of 1082 gives (1082-2)/2 = 540 points,
		// and this value is pushed to the playback thread.
		if(isFirstDraw){
	      maxNum = (width-2) /2 ;
	      calRadar.setMaxNum(maxNum);
	    }
		
	    Paint paint = new Paint();//画笔
	    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		float factor = (float) (height * 0.04);
		
		// With the flags 0 and 1 used by the callers this test is true, so factor is 15.
		if(flag!=-1 || flag==-2){
			  factor=15;
		}
		// The loop steps nextX by factor until it reaches or passes width, and x trails it by one
		// step. For example, with width 1000, factor 15 and enough height iterations, nextX stops
		// at 1005 and x ends at 1005. With width 1080, x ends at 1080.
		int x=0;
		int nextX=0;
//        x是每次画点的x轴坐标，取最后一步之前的位置
		int i=0;while (i < height) {
	    	i++;x = nextX;nextX = nextX < width ? (int) (nextX + factor) : nextX;
	    }
		
        // Sets the vertical scale. For example, height 600 gives factor2 = 40, and for a non-HPM
        // device with flag ≥ 0, y_limit = 2500/40 = 62. A value of 620 then maps to y = 600 -
        // 620/62*15 = 450.
        int factor2=(int) (height/factor);
        int y_limit = 4096/factor2;
        if(SettingUtil.bleNameHis.equals("HPM")){
        	y_limit = 2048/factor2;
		      if(flag>=0){
		    	  y_limit = 1024/factor2;
		      }else if(flag==-1){
		    	  y_limit =2048/factor2;
		      }
		      else if(flag==-2){
		    	  y_limit = 1024/factor2;
		      }
		}else{
			if(flag>=0){
				y_limit = 2500/factor2;
			}else if(flag==-1){
				y_limit =4096/factor2;
			}
			else if(flag==-2){
				y_limit = 2500/factor2;
			}
		}
		
		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(4);
		if (list != null && list.size() > 0) {
			paint.setColor(getResources().getColor(flag == 0 ? R.color.ble_monitor_line1 : R.color.ble_monitor_line2));
			paint.setStrokeWidth(4);
			// Each point adds 2 pixels to the left of x. For example, with 3 points and x = 1080,
			// drawing starts at 1072 and the last segment ends at 1078, so the newest point sits
			// nearest the right edge.
			float startX = x - (list.size() * 2 + 2);
			float startY = height - list.get(0) / y_limit * factor;
			float stopX = startX + 2;
			// Pending-list lines are shifted up by height/2. The overlay list below is drawn
			// without that shift.
			for (int j = 0; j < list.size(); j++) {
        	    float stopY = height- list.get(j) / y_limit * factor;
				if(flag == 0)
					canvas.drawLine(startX, startY-height/2, stopX, stopY-height/2, paint);
				else{
					canvas.drawLine(startX, startY-height/2, stopX, stopY-height/2, paint);
				}
				startX = stopX;
				startY = stopY; 
				stopX += 2;
				if (list.size() != 1 && list.size() != (j + 1)) {
					try {
					if (list.size() < (j + 1)) {
						list.get(j + 1);
					}} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
				
				if(isFinish1==false)return;
			}
			
			 // Removes one oldest point per draw once the list exceeds maxNum, so the trace
			 // scrolls left as the thread adds points.
			 if (list.size() > maxNum)  list.remove(0);
			 // The label goes at x/2 - x/16 and the value at x/2 + x/4 - 20. Their heights depend
			 // on the base class's isTable flag.
			 int height_one = height / 6;
		    paint.setTextSize(28);
			paint.setColor(getResources().getColor(R.color.text_color));
			if(isTable){
				pointY1=height_one;
		        pointY2=height_one*2;
		  	}else{
		  		pointY1=height_one/2;
	            pointY2=height_one-height_one/10;
		  	}
			if(flag == 0){
		        paint.setColor(getResources().getColor(R.color.text_color));
				canvas.drawText(getResources().getString(R.string.bologicalradar_his_temp_name), x/2-x/2/2/2/2, pointY1, paint);
				paint.setTextSize(30*2);
			    // Rounds to one decimal, e.g. 72.46 becomes 724.6, then 725, then 72.5.
			    canvas.drawText(String.valueOf(Math.round((list.get(list.size() - 1))*10)/10d), x/2+x/2/2-20, pointY2, paint);
			 
			}else{
				paint.setColor(getResources().getColor(R.color.text_color));
		    	canvas.drawText(getResources().getString(R.string.bologicalradar_his_breathing_name), x/2-x/2/2/2/2, pointY1, paint);
				paint.setTextSize(30 * 2);
		    	float temp;
		    	temp=list.get(list.size() - 1);
				
				canvas.drawText(String.valueOf(Math.round(temp*10)/10d), x/2+x/2/2-20, pointY2, paint);
			}
		}
		
		// The overlay is drawn in magenta with a thinner stroke at the same x spacing. Its value
		// text is placed lower than the pending list's, at 4/6 or 2/6 of the height.
		if (showedList != null && showedList.size() > 0) {
			paint.setColor(Color.MAGENTA);
			paint.setStrokeWidth(2);
			float startX = x - (showedList.size() * 2 + 2);
			float startY = height - showedList.get(0) / y_limit * factor;
			float stopX = startX + 2;
			for (int j = 0; j < showedList.size(); j++) {
        	    float stopY = height- showedList.get(j) / y_limit * factor;
				if(flag == 0)
					canvas.drawLine(startX, startY, stopX, stopY, paint);
				else 
					canvas.drawLine(startX, startY, stopX, stopY, paint);
				startX = stopX;
				startY = stopY; 
				stopX += 2;
				if (showedList.size() != 1 && showedList.size() != (j + 1)) {
					try {
						showedList.get(j + 1);
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}

				if(isFinish1==false)return;
			}
			// Trimmed in the same way as the pending list, so both traces keep at most about
			// maxNum points.
			if (showedList.size() > maxNum) showedList.remove(0);

			int height_one = height / 6;
		    paint.setTextSize(28);
			paint.setColor(getResources().getColor(R.color.text_color));
			if(isTable){
				pointY1=height_one;
		        pointY2=height_one*4;
		  	}else{
		  		pointY1=height_one/2;
	            pointY2=height_one*2;
		  	}
			if(flag == 0){
				canvas.drawText(getResources().getString(R.string.bologicalradar_his_temp_name), x/2-x/2/2/2/2, pointY1, paint);
				paint.setColor(Color.MAGENTA);
				paint.setTextSize(30*2);
				float Random=showedList.get(showedList.size() - 1);
				canvas.drawText(String.valueOf(Math.round(Random*10)/10d), x/2+x/2/2-20, pointY2, paint);
			}else{
		    	canvas.drawText(getResources().getString(R.string.bologicalradar_his_breathing_name), x/2-x/2/2/2/2, pointY1, paint);
				float temp = showedList.get(showedList.size() - 1);
				temp = showedList.get(showedList.size() - 1);
				paint.setColor(Color.MAGENTA);
				paint.setTextSize(30 * 2);
				canvas.drawText(String.valueOf(temp), x/2+x/2/2-20, pointY2, paint);
			}
		}
	    // Reached only after a full draw, so a frame that fails or is cut short leaves maxNum to
	    // be measured again next time.
	    isFirstDraw = false;
	    surfaceHolder.unlockCanvasAndPost(canvas);
	    return;
	  } catch (Exception e) {
		  // 绘图出错时忽略，画布在下面提交
	  }
	  surfaceHolder.unlockCanvasAndPost(canvas);
  }
  
  /**
   * 视频进度条拖放回调接口
   */
	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
	}
	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		// Both flags stay raised while the user drags. This handler does not reset isFastForward.
		SettingUtil.isMove = true;
		SettingUtil.isFastForward=true;
	}
	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		// Before seeking, the display is reset: readings go to 0, the pause button becomes enabled
		// and shows pause, and all four point lists are emptied.
		int position=bar.getProgress();
		his_tv_puse.setEnabled(true);
		his_dynamic_breathing.setText("0 "+getResources().getString(R.string.bologicalradar_his_breathing_util1));//动态呼吸
		his_dynamic_hr.setText("0 "+getResources().getString(R.string.bologicalradar_his_breathing_util2));
		heartbeatList.clear();
		showedList01.clear();
		breathingList.clear();
		showedList11.clear();
		his_tv_puse.setText(getResources().getString(R.string.bologicalradar_history_puse));
		// Drawing the emptied lists clears both surfaces to transparent.
		drawDataLine(canvas1, heartbeatList, showedList01, sv1,mHolder1, 0);
		drawDataLine(canvas2, breathingList, showedList11, sv2,mHolder2, 1);
		SettingUtil.isMove = false;
		// The thread resumes playback from the chosen seek-bar step, 0 to 10.
		calRadar.toDataPos(position);
	}
}
