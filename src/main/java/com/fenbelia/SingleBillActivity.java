/*
 * Shows the tickets bought on one bus line for one day at a time, each as a card with a QR code,
 * and lets the user step between days. onCreate reads a BusTicket and an array of turn ids from
 * the launching Intent and starts a LoadBusTicketDetailTask for the first turn id. loadTicketInfo
 * fills the cards and the fixed line info from a ticket list, then hides the loading view and
 * shows the content. The day buttons move currentDateIndex, which indexes ticketDate and turnIDs
 * in step. Each move shows the loading view again and starts a new task for the turn id at that
 * index.
 */
package com.fenbelia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.fenbelia.entity.BusTicket;
import com.fenbelia.fresh.activity.ShowStartLocationActivity;
import com.fenbelia.utils.GenerateQrCode;
import com.fenbelia.utils.LoadBusTicketDetailTask;

import java.util.ArrayList;

public class SingleBillActivity extends Activity implements View.OnClickListener {

	public View loadingView;
	public ScrollView svContent;
	/**
	 * Dates for the day switcher, read at currentDateIndex; nothing in this class assigns it.
	 */
	public String[] ticketDate;

	private ImageView btnLeft;
	private TextView tvTitle;
	private RelativeLayout rlHeader, rlLineInfo;
	private TextView tvDayBefore, tvDayAfter, tvDateDisplay;
	private LinearLayout llTicketsContainer;
	private TextView tvCarNo;
	private TextView tvStartPosition;
	private TextView tvEndPosition;
	private TextView tvStartTime;
	private TextView tvTimeLong;
	private TextView tvPrice;
	private TextView tvLookAddress;
	private BusTicket busTicket;
	/**
	 * One turn id per day; the id at currentDateIndex is the one loaded and the one passed to the
	 * start location screen.
	 */
	public int[] turnIDs;
	/**
	 * Shared position into both ticketDate and turnIDs.
	 */
	private int currentDateIndex = 0;//默认显示第1天

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_bill);
		// The line id of this ticket is reused for every day's load, here and in onClick.
		busTicket = (BusTicket) getIntent().getSerializableExtra("BusTicket"); 
		turnIDs = getIntent().getIntArrayExtra("turnIds");
		if(turnIDs == null) {
			// Without the extra, a one-element array holding 0 keeps turnIDs[0] valid, so the
			// first load still runs with turn id 0.
			turnIDs = new int[1];
		}
		initView();
		//添加数据
		new LoadBusTicketDetailTask(this, turnIDs[0]).execute(busTicket.getLineId());
	}

	private void initView() {
		//加载提示
		loadingView = findViewById(R.id.single_ticket_loading_layout);
		svContent = (ScrollView) findViewById(R.id.sv_content);
		//返回键
		rlHeader = (RelativeLayout) findViewById(R.id.title_layout);
		btnLeft = (ImageView) rlHeader.findViewById(R.id.image_back);
		btnLeft.setOnClickListener(this);
		tvTitle = (TextView) rlHeader.findViewById(R.id.title_muddle_text);
		tvTitle.setText("票据");
		//查看前后日期的票据
		tvDayBefore = (TextView) findViewById(R.id.tv_before);
		tvDayBefore.setOnClickListener(this);
		// Starts disabled because the index starts at the first day.
		tvDayBefore.setEnabled(false);
		tvDayAfter = (TextView) findViewById(R.id.tv_after);
		tvDayAfter.setOnClickListener(this);
		tvDateDisplay = (TextView) findViewById(R.id.tv_date_show);
		//二维码的容器
		llTicketsContainer = (LinearLayout) findViewById(R.id.ll_container);
		//底部的固定的信息
		rlLineInfo = (RelativeLayout) findViewById(R.id.layout_line_info);
		tvCarNo = (TextView) rlLineInfo.findViewById(R.id.text_car_number);
		tvStartPosition = (TextView) rlLineInfo.findViewById(R.id.tv_start_location);
		tvEndPosition = (TextView) rlLineInfo.findViewById(R.id.tv_end_location);
		tvStartTime = (TextView) rlLineInfo.findViewById(R.id.tv_start_time);
		tvTimeLong = (TextView) rlLineInfo.findViewById(R.id.tv_arrive_time);
		tvPrice = (TextView) rlLineInfo.findViewById(R.id.tv_price);
		tvLookAddress = (TextView) findViewById(R.id.tv_look_address);
		tvLookAddress.setOnClickListener(this);
	}


	/**
	 * 加载固定内容
	 * @param busTicket
	 */
	public void loadContent(BusTicket busTicket) {
		//加载固定的
		if(busTicket != null) {
			tvCarNo.setText(busTicket.getCarNo() + "");
			tvStartPosition.setText(busTicket.getStartAddr() + "");
			tvEndPosition.setText(busTicket.getEndAddr() + "");	
			// Keeps the second space-separated part of the start time, the clock time after the
			// date, so the value must contain a space.
			String startTime = busTicket.getStartTime().split(" ")[1];
			tvStartTime.setText(startTime + " 发车");
			tvTimeLong.setText("约" + busTicket.getTimeLong() + "分钟到");
			tvPrice.setText(busTicket.getPrice() + "");
		}
	}

	/**
	 * 加载动态票据
	 * 
	 * @param tickets
	 */
	public void loadTicketInfo(ArrayList<BusTicket> tickets) {
		// Only while the label is still empty, on the first load, is the first date shown; with
		// exactly one date both day buttons are disabled.
		if(TextUtils.isEmpty(tvDateDisplay.getText().toString())) {
			if(ticketDate != null && ticketDate.length > 0) {
				tvDateDisplay.setText(ticketDate[0]);
			}
			if(ticketDate != null && ticketDate.length == 1){
				tvDayBefore.setEnabled(false);
				tvDayAfter.setEnabled(false);
			}
		}
		//隐藏加载中提示
		loadingView.setVisibility(View.GONE);
		svContent.setVisibility(View.VISIBLE);
		
		if (tickets != null && tickets.size() > 0) {
			try {
				//展示的日期
				tvDateDisplay.setText(tickets.get(0).getStartDate() + "");
				int i = 0;
				// Clears the previous day's cards so switching days does not stack them.
				llTicketsContainer.removeAllViews();
				for (BusTicket busTicket : tickets) {
					LinearLayout llTicket = (LinearLayout) View.inflate(getApplicationContext(), R.layout.qrcode_tickets_info, null);
					//订单号
					TextView tvOrderId = (TextView) llTicket.findViewById(R.id.tv_order_id);
					tvOrderId.setText("订单号: " + busTicket.getOrderId());
					//二维码
					ImageView ivQrcode = (ImageView) llTicket.findViewById(R.id.iv_qrcode);
					// The QR code encodes the ticket id; a WriterException stops the loop, keeps
					// the cards added so far and skips loadContent.
					ivQrcode.setImageBitmap(GenerateQrCode.Create2DCode(busTicket.getTicketId()));
					TextView tvUserName = (TextView) llTicket.findViewById(R.id.tv_username);
					tvUserName.setText(busTicket.getNickName());
					//发车时间
					TextView tvDate = (TextView) llTicket.findViewById(R.id.tv_date);
					tvDate.setText(busTicket.getStartTime() + "" );
					// i equals the number of cards already added, so each card goes at the end, in
					// list order.
					llTicketsContainer.addView(llTicket, i);
					i++;
				}
				//默认显示第一个的固定值
				BusTicket busTicket = tickets.get(0);
				if (busTicket != null) {
					loadContent(busTicket);
				}
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_before:
			try {
				//上一天的,-1
				if(ticketDate !=null && ticketDate.length != 0) {//保证长度不为0
					//提示加载中
					loadingView.setVisibility(View.VISIBLE);
					svContent.setVisibility(View.GONE);
					// This button is disabled once the index reaches 0, so a click normally starts
					// from index 1 or more.
					currentDateIndex --;
					tvDateDisplay.setText(ticketDate[currentDateIndex] + "");
					if(currentDateIndex <= 0) {
						tvDayBefore.setEnabled(false);//最开始那天时,禁用前一天按钮
					}
					// Always true once the outer check passes, so going back always re-enables the
					// after button.
					if(ticketDate.length > 0) {//后一天按钮恢复可点击
						tvDayAfter.setEnabled(true);
					}
					//查询当天的票据信息集合
					if(turnIDs != null && turnIDs.length > 0) {
						new LoadBusTicketDetailTask(this, turnIDs[currentDateIndex]).execute(busTicket.getLineId());
					}
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_after:
			try {
				// Moves forward only while a next turn id exists; the label then reads ticketDate
				// at the new index, so ticketDate needs at least as many entries as turnIDs.
				if(ticketDate !=null && ticketDate.length != 0 && currentDateIndex + 1 < turnIDs.length) {//保证长度不为0
					//提示加载中
					loadingView.setVisibility(View.VISIBLE);
					svContent.setVisibility(View.GONE);
					currentDateIndex ++;
					tvDateDisplay.setText(ticketDate[currentDateIndex] + "");
					// With 3 dates, reaching index 2 disables the after button.
					if(currentDateIndex >= ticketDate.length - 1) {//最后一天后面的按钮不可点击
						tvDayAfter.setEnabled(false);
					}
					if(currentDateIndex > 0) {
						tvDayBefore.setEnabled(true);//前面的按钮恢复可点击
					}
					// turnIDs is checked above before the index advances, so this index is
					// within its end.
					new LoadBusTicketDetailTask(this, turnIDs[currentDateIndex]).execute(busTicket.getLineId());
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_look_address://查看详细上车地址
			Intent intent = new Intent(getApplicationContext(), ShowStartLocationActivity.class);
			Bundle param = new Bundle();
			// Passes the turn id of the day currently shown.
			param.putSerializable("turnId", turnIDs[currentDateIndex]);
			intent.putExtras(param);
			startActivity(intent);
			break;
		case R.id.image_back:
			finish();
			break;
		default:
			break;
		}

	}

}
