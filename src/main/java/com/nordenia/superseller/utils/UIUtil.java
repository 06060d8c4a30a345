/*
 * Assorted UI helpers: dp-to-pixel conversion, hiding and toggling the soft keyboard, short
 * toasts, turning on the message red dot in the drawer menu, and opening a one-key share dialog.
 * The share flow copies an optional asset image into app storage. It then fills an OnekeyShare
 * with the title, the text, the app download link, a comment and the site before showing it as a
 * dialog.
 */
package com.nordenia.superseller.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nordenia.superseller.R;
import com.nordenia.superseller.adapter.DrawerMenuListAdapter;

/**
 * UI操作的辅助类
 */
public class UIUtil {

    /**
     * 程序的下载地址
     */
    private static final String APP_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.nordenia.superseller";

    /**
     * 把DPI转化为PX
     */
    public static float parseDp2px(Context ctx, int dropPixies) {
        Resources resources = ctx.getResources();
        DisplayMetrics d = resources.getDisplayMetrics();
        // On a screen with density 2.0, 16 dp returns 32.0 px; the float is not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dropPixies, d);
    }

    /**
     * 关闭软键盘
     *
     * @param activity
     */
    public static void closeKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && activity != null) {
            // The decor view's window token closes the keyboard whichever view has focus;
            // HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示键盘
     */
    public static void showKeyboard(Context ctx, View view) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && ctx != null) {
            // toggleSoftInput flips the current state, so calling this while the keyboard is
            // already open hides it.
            if (imm.isActive()) {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public static void toast(Context context, int contentRes) {
        Toast.makeText(context, contentRes, Toast.LENGTH_SHORT).show();
    }

    /** 显示消息中心的红点 */
    public static void showMsgRedPoint(DrawerMenuListAdapter adapter) {
        // notifyDataSetChanged makes the list redraw so the new flag shows.
        adapter.setShowMsgRedPoint(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * 点击分享
     */
    public static void showShareDialog(Context ctx, String title,
                                       String shareText, String image) {
        ShareSDK.initSDK(ctx);

        OnekeyShare oks = new OnekeyShare();
        // 关闭SSO授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(title);
        // titleUrl标题的超链接
        oks.setTitleUrl(APP_URL);
        // text是分享文本
        oks.setText(shareText + " " + APP_URL);
        // imagePath是本地的图片路径，位于应用files目录的images下
        if (!TextUtils.isEmpty(image)) {
            // image is a file name under assets/images/ (what ShareActivity previews), copied to
            // the app's files/images directory first. Null or empty shares without an image.
            File imageFile = new File(ctx.getFilesDir(), "images/" + image);
            try {
                // mkdirs creates files/images on first use; the asset is copied on every call and
                // overwrites any earlier copy.
                imageFile.getParentFile().mkdirs();
                InputStream in = ctx.getAssets().open("images/" + image);
                OutputStream out = new FileOutputStream(imageFile);
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop; each pass writes
                // only the n bytes just read.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
            } catch (IOException e) {
                // A failed copy is only logged, and the share still goes ahead with the image path
                // set below.
                NLog.e(e);
            }
            // This path is the same file as imageFile, that is, <files dir>/images/<image>.
            oks.setImagePath(ctx.getFilesDir().getAbsolutePath() + "/images/" + image);
        }
        oks.setUrl(APP_URL);
        // comment是对这条分享的评论
        oks.setComment(ctx.getString(R.string.suggestion_share));
        // site是分享此内容的网站名称
        oks.setSite(ctx.getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(APP_URL);

        oks.setDialogMode();

        // 启动分享GUI
        oks.show(ctx);
    }

}
