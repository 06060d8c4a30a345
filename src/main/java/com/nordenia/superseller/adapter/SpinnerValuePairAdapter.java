/*
 * Spinner adapter over value pairs that reports each pair's id as the row id. selection is a plain
 * int the caller stores and reads back.
 */
package com.nordenia.superseller.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.nordenia.superseller.to.SpinnerValuePairTO;

import java.util.ArrayList;

public class SpinnerValuePairAdapter<T> extends ArrayAdapter<SpinnerValuePairTO> {

	private int selection;

	public int getSelection() {
		return selection;
	}

	public void setSelection(int selection) {
		this.selection = selection;
	}

	public SpinnerValuePairAdapter(Context context, int textViewResourceId, ArrayList<SpinnerValuePairTO>objects) {
		super(context, textViewResourceId, objects);
	}
	
	public void setData(ArrayList<SpinnerValuePairTO> valuePairs) {
		// Clears, then adds one by one; ArrayAdapter notifies observers after each change by
		// default.
		clear();
		for(SpinnerValuePairTO to : valuePairs) {
			add(to);
		}
	}
	
    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

}
