/*
 * Holds one images_item row view and finds its image and progress bar views lazily. Each view is
 * cached after the first lookup, so findViewById runs once per row view.
 */
package com.solsalio;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nordenia.superseller.R;

public class GalleryCache {

	private View baseView;
	private ImageView img_detail;
	private ProgressBar bar_detail;
	
	public GalleryCache(View baseView) {
		this.baseView = baseView;
	}
	
	public ImageView getImg_detail() {
		if(img_detail == null) {
			img_detail = (ImageView) baseView.findViewById(R.id.img_detail);
		}
		return img_detail;
	}
	public ProgressBar getBar_detail() {
		if(bar_detail == null) {
			bar_detail = (ProgressBar) baseView.findViewById(R.id.bar_detail);
		}
		return bar_detail;
	}

}
