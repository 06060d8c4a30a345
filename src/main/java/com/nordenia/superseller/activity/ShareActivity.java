/*
 * Shows a share preview from a ShareTO passed as a serializable extra: an optional image read from
 * the app's assets, the share text and a type label. The share button hands title, text and image
 * name to UIUtil.showShareDialog, and the cancel button just closes the screen.
 */
package com.nordenia.superseller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.to.ShareTO;
import com.nordenia.superseller.utils.UIUtil;

import java.io.IOException;
import java.io.InputStream;

public class ShareActivity extends BaseActivity {
	private static final String EXTRA_SHARE = "extra_share";

	private ImageView shareIv;
	private TextView shareTv;
	private View divideView;
	private TextView typeTv;
	private Button cancelBtn;
	private Button shareBtn;
	private ShareTO data = null;

	public static void startShareActivity(Context context, ShareTO shareTO) {
		Intent intent = new Intent(context, ShareActivity.class);
		intent.putExtra(EXTRA_SHARE, shareTO);
		context.startActivity(intent);
	}

	@Override
	protected void initViewAndData() {
		setContentView(R.layout.activity_share);
		// If the extra is missing, data stays null: the views keep their layout defaults and the
		// share button does nothing.
		data = (ShareTO) getIntent().getSerializableExtra(EXTRA_SHARE);
		shareIv = (ImageView) findViewById(R.id.share_iv);
		shareTv = (TextView) findViewById(R.id.share_tv);
		divideView = findViewById(R.id.divide_view);
		typeTv = (TextView) findViewById(R.id.type_tv);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		shareBtn = (Button) findViewById(R.id.share_btn);

		if (data != null) {
			if (!TextUtils.isEmpty(data.imageName)) {
				try {
					// share images are stored under assets/images/
					InputStream inputStream = getAssets().open(
							"images/"+data.imageName);
					// If reading the asset throws IOException, the trace is printed and the image
					// view stays empty.
					Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
					shareIv.setImageBitmap(bitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			shareTv.setText(data.shareText);
			typeTv.setText(data.type);
			// When the type equals the suggestion title string, the label and divider are hidden
			// and the text is centred.
			if (data.type.equals(getString(R.string.title_suggestion))) {
				typeTv.setVisibility(View.GONE);
				divideView.setVisibility(View.GONE);
				shareTv.setGravity(Gravity.CENTER);
			}
		}
	}

	@Override
	protected void initListener() {
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (data != null) {
					UIUtil.showShareDialog(ShareActivity.this, data.title,
							data.shareText, data.imageName);
				}

			}
		});
	}

	@Override
	protected void refreshData() {

	}

}
