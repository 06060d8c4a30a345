/*
 * Supplies one images_item view per ImageViewEntity and reuses recycled views through their
 * GalleryCache tag. Each image view is tagged with its URL and cleared before AsyncImageLoader is
 * asked for the bitmap. A bitmap returned at once is shown directly. A later one arrives through
 * the callback, which finds the view again in the Gallery by URL tag. Either way the progress bar
 * is hidden and the image is sized 260 dp high.
 */
package com.solsalio;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.solsalio.gallery.Gallery;
import com.nordenia.superseller.R;

import java.util.List;

public class ImageViewGridAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private Context context;
	private AsyncImageLoader asyncImageLoader;
	List<ImageViewEntity> imageViewList;
	private Gallery images;

	public ImageViewGridAdapter(Context context, List<ImageViewEntity> imageViewList, Gallery images)
	{
		this.images = images;
		this.context = context;
		this.imageViewList = imageViewList;
		asyncImageLoader = new AsyncImageLoader(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		try {
			View view = convertView;
			GalleryCache cache;
			ImageViewEntity imageViewEntity = (ImageViewEntity) getItem(position);
			if (convertView == null)
			{
				view = mInflater.inflate(R.layout.images_item, null);
				cache = new GalleryCache(view);
				view.setTag(cache);
			} else
			{
				cache = (GalleryCache) view.getTag();
			}
			final ImageView img_detail = cache.getImg_detail();
			final String imageUrl = imageViewEntity.getImageView();
			// The tag must be set before loading, because the callback finds the target view by
			// this exact URL tag.
			img_detail.setTag(imageUrl);
			// A recycled view would otherwise briefly show the previous row's image.
			img_detail.setImageBitmap(null);
			final ProgressBar bar = cache.getBar_detail();
			final Bitmap bitmap = asyncImageLoader.loadBitmap(img_detail, imageUrl, new AsyncImageLoader.ImageCallback()
			{
				@Override
				public void imageLoad(ImageView imgeView, Bitmap bitmap)
				{
					try {
						// A recycled view now tagged with another URL no longer matches, so a late
						// bitmap cannot land in the wrong row.
						ImageView imgView = (ImageView) images.findViewWithTag(imageUrl);
						if (imgView != null)
						{
							imgView.setImageBitmap(bitmap);
							bar.setVisibility(View.GONE);
							// Width keeps the aspect ratio through integer math: a 400x200 bitmap
							// gives 400*260/200 = 520 dp by 260 dp, which is 1040x520 px at
							// density 2.
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dip2px(context, bitmap.getWidth() * 260 / bitmap.getHeight()), dip2px(context, 260));
							imgeView.setLayoutParams(params);
						}
					} catch (Exception e) {
					}
					
				}
			});
			// A bitmap returned directly is applied here without waiting for the callback.
			if (bitmap != null)
			{
				bar.setVisibility(View.GONE);
				img_detail.setImageBitmap(bitmap);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dip2px(context, bitmap.getWidth() * 260 / bitmap.getHeight()), dip2px(context, 260));
				img_detail.setLayoutParams(params);
			}
			return view;
		} catch (Exception e) {
		}
		// Reached only when something above threw; the recycled view, possibly null, is handed
		// back.
		return convertView;
	}

	@Override
	public int getCount()
	{
		return imageViewList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return imageViewList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/** 
	   * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	   */  
	  public int dip2px(Context context, float dpValue) {  
		  // Stays 1 if the density lookup fails, so dp are then taken as pixels.
		  float scale = 1;
		  try {

			  scale = context.getResources().getDisplayMetrics().density;
		} catch (Exception e) {
		}
	    // Adding 0.5 rounds positive values to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
	    // 0.5 = 5 px.
	    return (int) (dpValue * scale + 0.5f);  
	  }  
	  


	
}
