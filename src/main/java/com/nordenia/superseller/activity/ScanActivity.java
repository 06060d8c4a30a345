/*
 * Turns camera preview frames into customer imports. surfaceCreated opens the camera and registers
 * this activity for frames, and onPreviewFrame runs ZXing on each frame. Decoded text that parses
 * as a JSON array is saved through CaptureBiz, the home screen is flagged for refresh, and the
 * screen closes. The camera field is only valid between surfaceCreated and surfaceDestroyed, and
 * lastText stops the same code from being handled again on every frame.
 */
package com.nordenia.superseller.activity;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;
import com.nordenia.superseller.biz.CaptureBiz;

import java.sql.SQLException;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 扫一扫 (action SCAN): reads a QR code from the camera's preview frames; a JSON array of
 * customers ({name, company, family, habit, remark, email, phone}) goes to CaptureBiz and the
 * screen returns home. Any other code is reported and scanning goes on.
 */
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private Camera camera;
	private CaptureBiz captureBiz;
	/** 上次报告过的二维码内容, 同一个码不重复提示 */
	private String lastText;

	@Override
	protected void initViewAndData() {
		setContentView(R.layout.scan);
		captureBiz = new CaptureBiz(this);
		((SurfaceView) findViewById(R.id.viewfinder_view)).getHolder().addCallback(this);
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void refreshData() {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Any failure while opening or starting the camera ends the screen after a toast, because
		// there is nothing to scan without a preview.
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			reportException(e);
			toastMessage(R.string.message_camera_error);
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The callback is cleared before release so no frame is delivered for a released
			// camera; nulling the field makes a second destroy skip this block.
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text;
		try {
			// The whole frame is scanned with no crop and no mirroring, and its first width×height
			// bytes are read as luminance.
			text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
							size.width, size.height, false))),
					Collections.singletonMap(DecodeHintType.CHARACTER_SET, "UTF-8")).getText();
		} catch (ReaderException e) {
			// 这一帧里没有二维码, 等下一帧
			return;
		}
		if (text.equals(lastText)) {
			return;
		}
		// The text is recorded before parsing, so a code that was saved, rejected or failed is
		// handled once until a different code is read.
		lastText = text;
		try {
			captureBiz.saveToCustomer(new JSONArray(text));
			Global.setRefreshHomeActivity(true);
			finish();
		} catch (JSONException e) {
			toastMessage(R.string.message_scan_not_customer);
		} catch (SQLException e) {
			// A database failure is reported but the screen stays open and scanning continues.
			reportException(e);
		}
	}
}
