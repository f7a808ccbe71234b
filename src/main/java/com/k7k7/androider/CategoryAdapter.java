/*
 * Lays out a list of NamedCounter categories two per row for a list view, with each slot showing a
 * name, a count in parentheses and an icon chosen from the label. setCategories replaces the
 * backing list, and getCount and getView both read it, pairing row p with list indexes 2p and
 * 2p+1. Taps on either half of a row go to the owning MainActivity as its click listener.
 */
package com.k7k7.androider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.k7k7.model.NamedCounter;

public class CategoryAdapter extends BaseAdapter {
	
	private static final String TAG = "SwfGameBox%" + CategoryAdapter.class.getSimpleName();
	private MainActivity activity = null;
	/**
	 * Holds raw NamedCounter elements; getView casts each one, so any other element type fails
	 * when the row is drawn.
	 */
	private List categories = null;
	
	public CategoryAdapter(MainActivity activity) {
		this.activity = activity;
		categories = new ArrayList();
	}
	
	/**
	 * Takes the caller's list as is and raises no change notice of its own, so the list view
	 * redraws only when told to.
	 */
	public final void setCategories(List categories) {
		this.categories = categories;
	}
	
	@Override
	public int getCount() {
		// Rounds up so an odd last category still gets a row: 5 categories give (5+1)/2 = 3 rows,
		// 4 give 2, and an empty list gives 0.
		return (categories.size() + 1) / 2;
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A fresh row is inflated on every call; convertView is not reused.
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.item_category, null);
		RelativeLayout leftCategory = (RelativeLayout) view.findViewById(R.id.categoryLeft);
		ImageView logo1 = (ImageView) view.findViewById(R.id.category_logo1);
		TextView name1 = (TextView) view.findViewById(R.id.category_name1);
		TextView num1 = (TextView) view.findViewById(R.id.category_num1);
		RelativeLayout rightCategory = (RelativeLayout) view.findViewById(R.id.categoryRight);
		ImageView logo2 = (ImageView) view.findViewById(R.id.category_logo2);
		TextView name2 = (TextView) view.findViewById(R.id.category_name2);
		TextView num2 = (TextView) view.findViewById(R.id.category_num2);
		leftCategory.setOnClickListener(activity);
		rightCategory.setOnClickListener(activity);
		
		// Backgrounds alternate by row parity, not by category index.
		if (position % 2 == 1) {
			view.setBackgroundResource(R.drawable.category_bg2);
		} else {
			view.setBackgroundResource(R.drawable.category_bg1);
		}
		// Row p shows index 2p on the left. With 5 categories, row 2 shows index 4 there and hides
		// the right half, since index 5 is past the end.
		if (position * 2 + 0 < categories.size()) {
			NamedCounter categoryTmp1 = (NamedCounter) categories.get(position * 2 + 0);
			name1.setText(categoryTmp1.getLabel());
			setCategoryLogo(categoryTmp1.getLabel(), logo1);
			num1.setText(" (" + categoryTmp1.getCount() + ") ");
		} else {
			// INVISIBLE keeps the empty slot's space in the layout.
			leftCategory.setVisibility(View.INVISIBLE);
		}
		if (position * 2 + 1 < categories.size()) {
			NamedCounter categoryTmp2 = (NamedCounter) categories.get(position * 2 + 1);
			name2.setText(categoryTmp2.getLabel());
			setCategoryLogo(categoryTmp2.getLabel(), logo2);
			num2.setText(" (" + categoryTmp2.getCount() + ") ");
		} else {
			rightCategory.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}
	
	/**
	 * Matches the exact label against a fixed set of category names, each with its own drawable;
	 * any other label falls back to game_logo.
	 */
	private static void setCategoryLogo(String category, ImageView logo) {
		if (category.equals("休闲"))
			logo.setImageResource(R.drawable.relax);
		else if (category.equals("体育"))
			logo.setImageResource(R.drawable.sport);
		else if (category.equals("儿童"))
			logo.setImageResource(R.drawable.child);
		else if (category.equals("冒险"))
			logo.setImageResource(R.drawable.risk);
		else if (category.equals("动作"))
			logo.setImageResource(R.drawable.action);
		else if (category.equals("射击"))
			logo.setImageResource(R.drawable.shoot);
		else if (category.equals("战争"))
			logo.setImageResource(R.drawable.war);
		else if (category.equals("换装"))
			logo.setImageResource(R.drawable.rehand);
		else if (category.equals("敏捷"))
			logo.setImageResource(R.drawable.agile);
		else if (category.equals("益智"))
			logo.setImageResource(R.drawable.yizhi);
		else if (category.equals("解谜"))
			logo.setImageResource(R.drawable.puzzles);
		else 
			logo.setImageResource(R.drawable.game_logo);
	}

}
