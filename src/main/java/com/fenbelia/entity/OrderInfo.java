package com.fenbelia.entity;

import java.io.Serializable;

/**订单信息，PayActivity 作为参数传给订单页**/
public class OrderInfo implements Serializable {

}
