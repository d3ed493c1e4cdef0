package com.fenbelia.fragment;

import android.support.v4.app.Fragment;

/**
 * 订单页：PayActivity 以 KEY_ORDER_INFO 参数（OrderInfo）添加它
 */
public class OrderFragment extends Fragment {

}
