/*
 * Lets the user pick a service day among seven consecutive days and an hourly slot, then passes
 * the choice back through static fields of ConfirmServiceOrder. onCreate starts a background
 * thread that reads the current time from a web server's Date header, or falls back to the device
 * clock, and posts to the main-thread handler. That handler relabels the day buttons and tags each
 * one with its date plus a weekday number from 1 to 7. Choosing a day parses that tag, resets the
 * slot buttons and disables the slot ranges that the timeList entries for that weekday mark with
 * 0. Clicking a slot clears the other three slot groups and records the slot's text; submit needs
 * both a day and a slot.
 */
package com.pelvenor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.entity.ServiceTimeEntity;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 	选择时间对话框
 * */
public class TimeTableActivity extends PPBaseActivity {
	// 日期和标题
	TextView tv_time;
	// 执行确认请求
	TextView time_submit;
	// 日期选择单选按钮
	RadioButton date1, date2, date3, date4, date5, date6, date7;
	// 时间选择单选按钮
	RadioButton btn09, btn10, btn11, btn12, btn13, btn14, btn15, btn16,
			btn17, btn18, btn19, btn20, btn21, btn22, btn23, btn24;
	RadioGroup dateRadioGroup;
	// 每天的时间段单选按钮
	public RadioGroup rgp1, rgp2, rgp3, rgp4;
	
	/**
	 * Server time (the device's when that request fails), null until the background request ends.
	 */
	Calendar calendar;
	
	// 用于接收待服务时间列表
	ArrayList<ServiceTimeEntity> timeList;
	
	Long timeStamp;

	/**
	 * Weekday number written by getWeek as a side effect, using Calendar.DAY_OF_WEEK numbering
	 * where 1 is Sunday and 7 is Saturday.
	 */
	int mydate = 0;
	/**
	 * Set from the last character of the chosen day's tag, so 1 means Monday and 7 means Sunday;
	 * it is compared with ServiceTimeEntity.getWeek when disabling slots.
	 */
	int serverWeek = 1;	// 当前选择星期
	/**
	 * View id of the last clicked time button, looked up again to read its label.
	 */
	int btnSelected = 0;// 当前选择的时间按钮
	/**
	 * Both sDate and sTime must be non-empty before submit accepts; every day change resets sTime
	 * to empty.
	 */
	String sDate = "";	// 当前选中日期
	String sTime = "";	// 当前时间
	
	/*
	 *  用于获取服务器时间
	 */
	 public long getTimeStamp() {
	        // Returns the Date header of a server response in epoch milliseconds;
	        // URLConnection.getDate yields 0 when the header is absent, and any exception is
	        // printed and also leaves 0.
	        URL url = null;
			long ld = 0;
			try {
				url = new URL("http://www.bjtime.cn");
				URLConnection uc = url.openConnection();
		        uc.connect();
		        ld = uc.getDate();  
			} catch (Exception e) {
				e.printStackTrace();
			}
	        return ld;
	    }  
    
    /**
     * Created during field initialization on the main thread, so it is bound to the main looper
     * and handleMessage runs on the UI thread, where the day buttons may be touched.
     */
    private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 填写日期时间
			if (msg.what == 0) {
				// Message 0 is posted by the onCreate thread only after calendar has been
				// assigned, so calendar is non-null here.
				dissmissProgressDialog();
				// Day offsets are whole multiples of 86,400,000 ms; the largest, 6 × 86,400,000 =
				// 518,400,000, still fits in int before being added to the long timestamp.
				date1.setText(getTimes(calendar.getTimeInMillis()));
				date2.setText(getTimes(calendar.getTimeInMillis() + 24 * 60 * 60 * 1000));
				date3.setText(getTimes(calendar.getTimeInMillis() + 2 * 24 * 60 * 60 * 1000));
				date4.setText(getTimes(calendar.getTimeInMillis() + 3 * 24 * 60 * 60 * 1000));
				date5.setText(getTimes(calendar.getTimeInMillis() + 4 * 24 * 60 * 60 * 1000));
				date6.setText(getTimes(calendar.getTimeInMillis() + 5 * 24 * 60 * 60 * 1000));
				date7.setText(getTimes(calendar.getTimeInMillis() + 6 * 24 * 60 * 60 * 1000));
				// setWeekTag reads the weekday from the label set just above, so labels must be
				// written before tags; a Wednesday button, for example, gets its yyyy/MM/dd day
				// followed by 3.
				setWeekTag(date1,getFullTimes(calendar.getTimeInMillis()));
				setWeekTag(date2,getFullTimes(calendar.getTimeInMillis() + 24 * 60 * 60 * 1000));
				setWeekTag(date3,getFullTimes(calendar.getTimeInMillis() + 2 * 24 * 60 * 60 * 1000));
				setWeekTag(date4,getFullTimes(calendar.getTimeInMillis() + 3 * 24 * 60 * 60 * 1000));
				setWeekTag(date5,getFullTimes(calendar.getTimeInMillis() + 4 * 24 * 60 * 60 * 1000));
				setWeekTag(date6,getFullTimes(calendar.getTimeInMillis() + 5 * 24 * 60 * 60 * 1000));
				setWeekTag(date7,getFullTimes(calendar.getTimeInMillis() + 6 * 24 * 60 * 60 * 1000));
			}
		}
	};

	// 将时间戳转换成时间
	public String getTimes(long timeStamp) {
		// Two-line label: month-day, a newline, then the short weekday name in Chinese; setWeekTag
		// relies on that name being the last two characters.
		SimpleDateFormat sdr = new SimpleDateFormat("MM-dd\nEEE", Locale.CHINA);
		String times = sdr.format(new Date(timeStamp));
		return times;
	}
	
	public String getFullTimes(long timeStamp) {
		// Uses the default locale; this string becomes sDate once the weekday digit is stripped
		// from the tag.
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy/MM/dd");
		String times = sdr.format(new Date(timeStamp));
		return times;
	}
	
	// 格式化星期
	private String getWeek(long timeStamp) {

		// Maps Calendar.DAY_OF_WEEK (1 Sunday through 7 Saturday) to a Chinese weekday name and
		// stores the number in mydate; any other value leaves week null.
		mydate = 0;
		String week = null;
		Calendar cd = Calendar.getInstance();
		cd.setTime(new Date(timeStamp));
		mydate = cd.get(Calendar.DAY_OF_WEEK);
		if (mydate == 1) {
			week = "周日";
		} else if (mydate == 2) {
			week = "周一";
		} else if (mydate == 3) {
			week = "周二";
		} else if (mydate == 4) {
			week = "周三";
		} else if (mydate == 5) {
			week = "周四";
		} else if (mydate == 6) {
			week = "周五";
		} else if (mydate == 7) {
			week = "周六";
		}
		return week;
	}
	
	// 时间按钮点击：清除其他时间段的选中并记录所选时间
	public class BtnSelected implements View.OnClickListener {
		/**
		 * View id of the slot button this listener serves; the id also decides which group keeps
		 * its check.
		 */
		public final int bntID;

		public BtnSelected(int id) {
			this.bntID = id;
		}

		@Override
		public void onClick(View view) {
			// The sixteen slot buttons sit in four RadioGroups, and each group only keeps one
			// choice among its own buttons, so a click clears the other three groups to leave a
			// single slot checked overall; an id outside the four sets clears nothing.
			btnSelected = bntID;
			// 上午
			if (bntID == R.id.time09 || bntID == R.id.time10 || bntID == R.id.time11 || bntID == R.id.time12) {
				rgp2.clearCheck();
				rgp3.clearCheck();
				rgp4.clearCheck();
			}// 下午
			else if (bntID == R.id.time13 || bntID == R.id.time14 || bntID == R.id.time15 || bntID == R.id.time16) {
				rgp1.clearCheck();
				rgp3.clearCheck();
				rgp4.clearCheck();
			}// 晚上
			else if (bntID == R.id.time17 || bntID == R.id.time18 || bntID == R.id.time19 || bntID == R.id.time20) {
				rgp1.clearCheck();
				rgp2.clearCheck();
				rgp4.clearCheck();
			}// 深夜
			else if (bntID == R.id.time21 || bntID == R.id.time22 || bntID == R.id.time23 || bntID == R.id.time24) {
				rgp1.clearCheck();
				rgp2.clearCheck();
				rgp3.clearCheck();
			}
			// With no day chosen yet, sDate is empty and the title shows a leading space before
			// the slot.
			sTime = ((RadioButton) findViewById(btnSelected)).getText() + "";
			tv_time.setText(sDate + " " + sTime);
		}

	}

	/**
	 * One listener per slot button, created at field initialization; each captures only an id, so
	 * the views need not exist yet.
	 */
	BtnSelected btnListener09 = new BtnSelected(R.id.time09);
	BtnSelected btnListener10 = new BtnSelected(R.id.time10);
	BtnSelected btnListener11 = new BtnSelected(R.id.time11);
	BtnSelected btnListener12 = new BtnSelected(R.id.time12);
	BtnSelected btnListener13 = new BtnSelected(R.id.time13);
	BtnSelected btnListener14 = new BtnSelected(R.id.time14);
	BtnSelected btnListener15 = new BtnSelected(R.id.time15);
	BtnSelected btnListener16 = new BtnSelected(R.id.time16);
	BtnSelected btnListener17 = new BtnSelected(R.id.time17);
	BtnSelected btnListener18 = new BtnSelected(R.id.time18);
	BtnSelected btnListener19 = new BtnSelected(R.id.time19);
	BtnSelected btnListener20 = new BtnSelected(R.id.time20);
	BtnSelected btnListener21 = new BtnSelected(R.id.time21);
	BtnSelected btnListener22 = new BtnSelected(R.id.time22);
	BtnSelected btnListener23 = new BtnSelected(R.id.time23);
	BtnSelected btnListener24 = new BtnSelected(R.id.time24);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_table);
		// 获取服务器时间
		showProgressDialog();
		// Android forbids network access on the main thread, so the time is fetched here, and
		// results reach the UI only through handler.
		new Thread(){
			@Override
			public void run() {
				URL url = null;
				try {
					url = new URL("http://www.baidu.com/");
					URLConnection uc = url.openConnection();
					uc.connect();
					long ld = uc.getDate();  
					Date date=new Date(ld);
					// calendar is assigned before the message is sent, so the handler always sees
					// it set.
					calendar=Calendar.getInstance();
					calendar.setTime(date);
					handler.sendEmptyMessage(0);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// calendar is still null only after a caught exception; on success the message was
				// already sent and this block is skipped, so one message 0 follows either path.
				if (calendar == null) {
					// Without the server's time the days start from the device clock, so one can
					// still be chosen.
					calendar = Calendar.getInstance();
					handler.sendEmptyMessage(0);
				}
				super.run();
			}
		}.start();

		// The list arrives as the Serializable extra written by getIntent2Me, and the day listener
		// later calls size() on it, so each launch must supply it.
		timeList = (ArrayList<ServiceTimeEntity>) getIntent().getExtras().get("timeList");		
		
		time_submit = (TextView) findViewById(R.id.time_submit);
		// 时间选择按钮
		btn09 = (RadioButton) findViewById(R.id.time09);
		btn10 = (RadioButton) findViewById(R.id.time10);
		btn11 = (RadioButton) findViewById(R.id.time11);
		btn12 = (RadioButton) findViewById(R.id.time12);

		btn13 = (RadioButton) findViewById(R.id.time13);
		btn14 = (RadioButton) findViewById(R.id.time14);
		btn15 = (RadioButton) findViewById(R.id.time15);
		btn16 = (RadioButton) findViewById(R.id.time16);

		btn17 = (RadioButton) findViewById(R.id.time17);
		btn18 = (RadioButton) findViewById(R.id.time18);
		btn19 = (RadioButton) findViewById(R.id.time19);
		btn20 = (RadioButton) findViewById(R.id.time20);

		btn21 = (RadioButton) findViewById(R.id.time21);
		btn22 = (RadioButton) findViewById(R.id.time22);
		btn23 = (RadioButton) findViewById(R.id.time23);
		btn24 = (RadioButton) findViewById(R.id.time24);
		// The last slot stays disabled for every day, because neither clearDisabledCheck nor the
		// three range methods touch btn24.
		btn24.setEnabled(false);
		setDisabledStyle(btn24);
		//  时间按钮分组
		rgp1 = (RadioGroup) findViewById(R.id.time_morning);
		rgp2 = (RadioGroup) findViewById(R.id.time_afternoon);
		rgp3 = (RadioGroup) findViewById(R.id.time_evening);
		rgp4 = (RadioGroup) findViewById(R.id.time_night);

		/**执行请求*/
		time_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 日期和时间为空，先选择服务日期，或者时间
				if(sDate.equals("")) {
					Toast.makeText(getApplicationContext(), "请选择日期", Toast.LENGTH_SHORT).show();
				}
				else if(sTime.equals("")) {
					Toast.makeText(getApplicationContext(), "请选择时间", Toast.LENGTH_SHORT).show();
				}
				//返回确认订单页面
				else {
					// Hands the choice back through static fields of ConfirmServiceOrder before
					// finishing, so those fields hold exactly the sDate and sTime shown in the
					// title.
					ConfirmServiceOrder.pDate = sDate;
					ConfirmServiceOrder.pTime = sTime;
					finish();
				}
			}
		});		
		/**时间选择按钮监听*/
		btn09.setOnClickListener(btnListener09);
		btn10.setOnClickListener(btnListener10);
		btn11.setOnClickListener(btnListener11);
		btn12.setOnClickListener(btnListener12);
		btn13.setOnClickListener(btnListener13);
		btn14.setOnClickListener(btnListener14);
		btn15.setOnClickListener(btnListener15);
		btn16.setOnClickListener(btnListener16);
		btn17.setOnClickListener(btnListener17);
		btn18.setOnClickListener(btnListener18);
		btn19.setOnClickListener(btnListener19);
		btn20.setOnClickListener(btnListener20);
		btn21.setOnClickListener(btnListener21);
		btn22.setOnClickListener(btnListener22);
		btn23.setOnClickListener(btnListener23);
		btn24.setOnClickListener(btnListener24);
		// 日期Title
		tv_time = (TextView) findViewById(R.id.date);
		// 日期选择按钮
		date1 = (RadioButton) findViewById(R.id.day1);
		date2 = (RadioButton) findViewById(R.id.day2);
		date3 = (RadioButton) findViewById(R.id.day3);
		date4 = (RadioButton) findViewById(R.id.day4);
		date5 = (RadioButton) findViewById(R.id.day5);
		date6 = (RadioButton) findViewById(R.id.day6);
		date7 = (RadioButton) findViewById(R.id.day7);
		
		RadioGroup dateRgp = (RadioGroup) findViewById(R.id.date_rgp);
		dateRgp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each day change starts over: slot selection and sTime are dropped, and
				// btn09–btn23 are re-enabled before the chosen weekday's blocked ranges are
				// applied, so the previous day's restrictions do not linger.
				sTime = "";	
				rgp1.clearCheck();
				rgp2.clearCheck();
				rgp3.clearCheck();
				rgp4.clearCheck();
				clearDisabledCheck();		
				try {
					// 标签为日期加星期序号（1-7）
					String tag=((RadioButton)findViewById(checkedId)).getTag().toString();
					// The tag is yyyy/MM/dd followed by one digit; the last character becomes
					// serverWeek and the rest becomes sDate. Until the handler has tagged the
					// buttons, getTag returns null, and the exception caught below leaves sDate
					// and serverWeek unchanged.
					serverWeek=Integer.parseInt(tag.substring(tag.length()-1, tag.length()));
					sDate=tag.substring(0,tag.length()-1);
					System.out.println("serverWeek---"+serverWeek);
				} catch (Exception e) {
					e.printStackTrace();
				}			
				tv_time.setText(sDate + " " + sTime);	
				// Each entry whose getWeek equals serverWeek disables every range whose flag is 0:
				// getTime1 covers btn09–btn11, getTime2 covers btn12–btn16 and getTime3 covers
				// btn17–btn23. Several matching entries can only add disabled ranges.
				if(timeList.size() > 0){
					System.out.println("scan disabled");
					for (ServiceTimeEntity te : timeList) {// 不可选
						if(serverWeek==te.getWeek()){
							if(te.getTime1()==0) setMorningDisabled();// 上午			
							if(te.getTime2()==0) setAfternoonDisabled();// 下午
							if(te.getTime3()==0) setEveningDisabled();// 晚上
						}						
					}
				}				
			}
		});
		
		// Provisional labels from the device clock, shown until the handler relabels them; no tags
		// are set here, so days cannot be parsed yet.
		date1.setText(getTimes(System.currentTimeMillis()));
		date2.setText(getTimes(System.currentTimeMillis() + 24 * 60 * 60 * 1000));
		date3.setText(getTimes(System.currentTimeMillis() + 2 * 24 * 60 * 60 * 1000));
		date4.setText(getTimes(System.currentTimeMillis() + 3 * 24 * 60 * 60 * 1000));
		date5.setText(getTimes(System.currentTimeMillis() + 4 * 24 * 60 * 60 * 1000));
		date6.setText(getTimes(System.currentTimeMillis() + 5 * 24 * 60 * 60 * 1000));
		date7.setText(getTimes(System.currentTimeMillis() + 6 * 24 * 60 * 60 * 1000));

	}

	/**
	 * Each range method pairs setEnabled(false) with the disabled background, and
	 * clearDisabledCheck undoes both for the same buttons.
	 */
	private void setMorningDisabled() {// 上午
		btn09.setEnabled(false);
		btn10.setEnabled(false);
		btn11.setEnabled(false);
		setDisabledStyle(btn09);
		setDisabledStyle(btn10);
		setDisabledStyle(btn11);
	}

	private void setAfternoonDisabled() {// 下午
		btn12.setEnabled(false);
		btn13.setEnabled(false);
		btn14.setEnabled(false);
		btn15.setEnabled(false);
		btn16.setEnabled(false);
		setDisabledStyle(btn12);
		setDisabledStyle(btn13);
		setDisabledStyle(btn14);
		setDisabledStyle(btn15);
		setDisabledStyle(btn16);
	}

	private void setEveningDisabled() {// 晚上
		btn17.setEnabled(false);
		btn18.setEnabled(false);
		btn19.setEnabled(false);
		btn20.setEnabled(false);
		btn21.setEnabled(false);
		btn22.setEnabled(false);
		btn23.setEnabled(false);
		setDisabledStyle(btn17);
		setDisabledStyle(btn18);
		setDisabledStyle(btn19);
		setDisabledStyle(btn20);
		setDisabledStyle(btn21);
		setDisabledStyle(btn22);
		setDisabledStyle(btn23);
	}

	private void setDisabledStyle(RadioButton rb) {
		rb.setBackgroundResource(R.drawable.time_disabled);		
	}
	
	private void setEnabledStyle(RadioButton rb) {
		rb.setBackgroundResource(R.drawable.timetable_bg);	
	}
	
	/**
	 * Takes the last two characters of the label as the weekday name and appends its number,
	 * Monday 1 through Sunday 7, to the date string; a label ending in anything else leaves the
	 * tag unchanged.
	 */
	private void setWeekTag(RadioButton rb, String time) {
		String dayText = rb.getText().toString();
		dayText = dayText.substring(dayText.length() - 2,dayText.length());
		System.out.println(dayText);
		if(dayText.equals("周一")) {
			rb.setTag(time+1);
		}
		else if (dayText.equals("周二")) {
			rb.setTag(time+2);		
		}
		else if (dayText.equals("周三")) {
			rb.setTag(time+3);		
		}
		else if (dayText.equals("周四")) {
			rb.setTag(time+4);		
		}
		else if (dayText.equals("周五")) {
			rb.setTag(time+5);		
		}
		else if (dayText.equals("周六")) {
			rb.setTag(time+6);		
		}
		else if (dayText.equals("周日")) {
			rb.setTag(time+7);		
		}
	}

	/**
	 * Restores btn09 through btn23 to enabled with the normal background, leaving btn24 disabled.
	 */
	private void clearDisabledCheck() {
		btn09.setEnabled(true);
		btn10.setEnabled(true);
		btn11.setEnabled(true);
		btn12.setEnabled(true);
		btn13.setEnabled(true);
		btn14.setEnabled(true);
		btn15.setEnabled(true);
		btn16.setEnabled(true);
		btn17.setEnabled(true);
		btn18.setEnabled(true);
		btn19.setEnabled(true);
		btn20.setEnabled(true);
		btn21.setEnabled(true);
		btn22.setEnabled(true);
		btn23.setEnabled(true);
		setEnabledStyle(btn09);
		setEnabledStyle(btn10);
		setEnabledStyle(btn11);
		setEnabledStyle(btn12);
		setEnabledStyle(btn13);
		setEnabledStyle(btn14);
		setEnabledStyle(btn15);
		setEnabledStyle(btn16);
		setEnabledStyle(btn17);
		setEnabledStyle(btn18);
		setEnabledStyle(btn19);
		setEnabledStyle(btn20);
		setEnabledStyle(btn21);
		setEnabledStyle(btn22);
		setEnabledStyle(btn23);
	}

	/**
	 *  启动时间选择对话框
	 * @param context
	 * 上下文
	 * @param timeList
	 * 待服务日期时间列表
	 * @return
	 */
	public static Intent getIntent2Me(Context context, ArrayList<ServiceTimeEntity> timeList) {
		// ArrayList is Serializable, so putExtra stores the list under the timeList key, which
		// onCreate reads back.
		Intent intent = new Intent(context, TimeTableActivity.class);
		intent.putExtra("timeList", timeList);		
		return intent;
	}
}
