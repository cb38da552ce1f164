/*
 * Adapter over a list of FacePlayStyle: only the count reflects the list, while getItem returns
 * null, getItemId returns 0 and getView hands back the recycled view as given.
 */
package com.dranotor.faceplay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dranotor.faceplay.style.FacePlayStyle;

import java.util.ArrayList;

public class BoardChooseAdapter extends BaseAdapter {

	
	private Context context;
	
	private ArrayList<FacePlayStyle> facestylelist = new ArrayList<FacePlayStyle>();

	//构造函数
	public BoardChooseAdapter (Context c, ArrayList<FacePlayStyle> list){
	
		context = c;
		// The caller's list replaces the empty initial one, so getCount follows that list's size.
		facestylelist = list;
	}
	
	@Override
	public int getCount() {
		return facestylelist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		return convertView;
	}

	
}
