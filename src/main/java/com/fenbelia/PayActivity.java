/*
 * Hosts fragments in R.id.content. It is opened through the static startActivity helpers with a
 * KEY_FRAGMENT flag, and it shows an OrderFragment when the flag is "KEY_ORDER_INFO".
 * createOrderInfo is the IOrderInfoListener callback: it stores the order in orderBundle and swaps
 * in a new OrderFragment. setFragmentSelection reads detailsFlag and orderBundle, so both must be
 * set before it is called.
 */
package com.fenbelia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.fenbelia.entity.OrderInfo;
import com.fenbelia.fragment.OrderFragment;
import com.fenbelia.intace.IOrderInfoListener;

public class PayActivity extends FragmentActivity implements IOrderInfoListener {

	private FragmentManager fragmentManager;
	private OrderFragment mOrderFragment;
	// 标识启动的Fragment对应的key
	private String detailsFlag;
	/**
	 * Null until createOrderInfo runs, so a fragment created from the intent flag alone gets no
	 * arguments.
	 */
	private Bundle orderBundle;
	private Bundle bundle;
	
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		fragmentManager = getSupportFragmentManager();
		bundle = getIntent().getExtras();
		// After recreation the FragmentManager restores the fragment itself, so only the reference
		// is looked up; adding it again would create a second copy.
		if (savedInstanceState == null) {
			initData();
		} else {
			mOrderFragment = (OrderFragment) fragmentManager.findFragmentById(R.id.content);
		}
	}
	
	public void initData(){
		// Without extras nothing is added and the content area stays empty.
		if (bundle != null){
			//接收传过来的key
			detailsFlag = bundle.getString("KEY_FRAGMENT");
			//根据key设置相应的Fragment
			setFragmentSelection();
		}
		
	}
	
	/**
	 * 创建指定的Fragment
	 */
	private void setFragmentSelection(){
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		// Only "KEY_ORDER_INFO" adds a fragment; any other flag commits a transaction that only
		// removes the previous fragment.
		if(detailsFlag.equals("KEY_ORDER_INFO")){
			// 订单信息
			mOrderFragment = new OrderFragment();
			mOrderFragment.setArguments(orderBundle);
			transaction.add(R.id.content, mOrderFragment);
			// Pressing back pops this transaction, which removes the new fragment and re-adds the
			// one it replaced.
			transaction.addToBackStack(null); // 加入回退栈
			transaction.show(mOrderFragment);
		}
		//提交
		transaction.commit();
		
	}
	
	/**
	 * 移除已添加的Fragment
	 * @param transaction 
	 * 
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Removing the earlier fragment keeps repeated createOrderInfo calls from stacking
		// fragments in the container.
		if (mOrderFragment != null) {
		    transaction.remove(mOrderFragment);
        }
	}
	
	/**
     * 跳转的方法
     * @param mContext
     * @param mFlag
     */
	public static void startActivity(Context mContext,String mFlag){
        // The flag travels as the "KEY_FRAGMENT" extra that initData reads.
        Bundle bundle = new Bundle();
        bundle.putString("KEY_FRAGMENT", mFlag);
        startActivity(mContext,bundle);
    }
    
    /**
     * 跳转的方法
     * @param mContext
     * @param bundle
     */
	public static void startActivity(Context mContext,Bundle bundle){
        Intent intent = new Intent(mContext,PayActivity.class);
        intent.putExtras(bundle);
        
        mContext.startActivity(intent);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button behaves like back; every item is reported as handled.
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	public void createOrderInfo(OrderInfo order) {
		// The flag is set before the bundle so setFragmentSelection picks the order branch and
		// passes this order as the fragment's arguments.
		detailsFlag = "KEY_ORDER_INFO";
		orderBundle = new Bundle();
		orderBundle.putSerializable("KEY_ORDER_INFO", order);
		setFragmentSelection();
	}

}
