/*
 * Supplies a list or grid with one 150 by 50 image per entry of a JSON array, taking each image's
 * resource id from a map keyed by bank code. getView reuses a recycled ImageView when one is
 * passed in, and otherwise builds and sizes a new one. getCount follows the array length, while
 * getItem and getItemId return the position itself.
 */
package com.torsazo.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torsazo.android.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private JSONArray arr;
	private HashMap<String, Integer> bankcard_logo_map;

	public ImageAdapter(Context c, HashMap<String, Integer> bankcard_logo_map,
			JSONArray ja) {
		mContext = c;
		this.bankcard_logo_map = bankcard_logo_map;
		this.arr = ja;
	}

	public int getCount() {
		return arr.length();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			// 设置ImageView对象布局
			imageView.setLayoutParams(new AbsListView.LayoutParams(150, 50));

			// 设置边界对齐
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView = (ImageView) convertView;
		}
		try {
			JSONObject object = (JSONObject) arr.get(position);

			String strBuffer = object.getString("BANK_CODE");
			String strBufferLast;
			// A code such as "X_ABC" splits into ["X", "ABC"] and "ABC" becomes the key, and
			// "A_B_C" gives "B". A code without "_" is used whole.
			if (strBuffer.contains("_")) {
				String[] itemStrs = strBuffer.split("_");
				strBufferLast = itemStrs[1];
			} else {
				strBufferLast = strBuffer;
			}
			// The map needs an entry for every key that reaches this line, because its Integer
			// result is unboxed to the int resource id.
			imageView.setImageResource(bankcard_logo_map.get(strBufferLast));
			
			
			System.out.println("this is position--->"+position);
			
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("此时的ddds111---》"+Utils.bankcode);
		return imageView;

	}
}
