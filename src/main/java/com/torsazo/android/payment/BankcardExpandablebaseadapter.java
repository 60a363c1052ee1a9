package com.torsazo.android.payment;

import android.widget.BaseExpandableListAdapter;

/**
 * 银行卡分组列表的适配器
 */
public abstract class BankcardExpandablebaseadapter extends BaseExpandableListAdapter {
}
