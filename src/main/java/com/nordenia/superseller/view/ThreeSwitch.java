/*
 * A three-position slider (left -1, middle 0, right 1) built from three images. reDraw picks each
 * image from resource ids read from XML attributes. A horizontal drag moves the status in steps of
 * 40 and 80 px, measured from where the last step happened. Pressing and releasing notify the
 * focus listener. Each move notifies the status listener. Release and setStatus notify the on/off
 * listener with "on" meaning any position other than middle.
 */
package com.nordenia.superseller.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordenia.superseller.R;

public class ThreeSwitch extends LinearLayout {

    private Context ctx;
    private View view;
    private AttributeSet attrs;
    private OnTurnOnOrOffListener onTurnOnOrOffListener;
    private OnStatusChangedListener onStatusChangedListener;
    private OnFocusListener onfocuslistener;
    private ImageView leftImg;
    private ImageView rightImg;
    private ImageView middleImg;
    /**
     * Starts at 0, i.e. the middle position.
     */
    private int status;

    public final static int STATUS_LEFT = -1;
    public final static int STATUS_MIDDLE = 0;
    public final static int STATUS_RIGHT = 1;
    // 左侧关闭
    private int leftOff;
    // 左侧开启
    private int leftOn;
    // 中间左
    private int middleLeft;
    // 中间右
    private int middleRight;
    // 中间选中
    private int middleMiddleFocused;
    // 中间未选
    private int middleMiddleUnFocus;
    //右边开启
    private int rightOn;
    //右边关闭
    private int rightOff;

    /**
     * Set while a finger is down; it only changes the middle image, and only while the status is
     * middle.
     */
    private boolean focused;

    public ThreeSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ctx = context;
        this.attrs = attrs;
        // The layout is attached to this view, so the findViewById calls in initView find its
        // three images.
        this.view = LayoutInflater.from(context).inflate(R.layout.three_switch, this, true);
        initView();
    }

    private void initView() {
        this.leftImg = (ImageView) findViewById(R.id.img_left);
        this.middleImg = (ImageView) findViewById(R.id.img_middle);
        this.rightImg = (ImageView) findViewById(R.id.img_right);
        // Any attribute left out of the XML yields resource id 0.
        TypedArray ta = this.ctx.obtainStyledAttributes(attrs, R.styleable.ThreeSwitch);
        this.leftOff = ta.getResourceId(R.styleable.ThreeSwitch_leftOff, 0);
        this.leftOn = ta.getResourceId(R.styleable.ThreeSwitch_leftOn, 0);
        this.middleLeft = ta.getResourceId(R.styleable.ThreeSwitch_middleLeft, 0);
        this.middleRight = ta.getResourceId(R.styleable.ThreeSwitch_middleRight, 0);
        this.middleMiddleFocused = ta.getResourceId(R.styleable.ThreeSwitch_middleFocus, 0);
        this.middleMiddleUnFocus = ta.getResourceId(R.styleable.ThreeSwitch_middleUnFocus, 0);
        this.rightOff = ta.getResourceId(R.styleable.ThreeSwitch_rightOff, 0);
        this.rightOn = ta.getResourceId(R.styleable.ThreeSwitch_rightOn, 0);
        ta.recycle();
        reDraw();
    }

    /**
     * X position where the current step of a drag is measured from; reset each time the status
     * moves.
     */
    private float beginX;

    /**
     * A status value other than the three constants leaves the images as they were.
     */
    public void reDraw() {
        switch (status) {
            case STATUS_LEFT: {
                leftImg.setImageResource(leftOn);
                middleImg.setImageResource(middleLeft);
                rightImg.setImageResource(rightOff);
                break;
            }
            case STATUS_MIDDLE: {
                leftImg.setImageResource(leftOff);
                if (focused)
                    this.middleImg.setImageResource(middleMiddleFocused);
                else
                    this.middleImg.setImageResource(middleMiddleUnFocus);
                rightImg.setImageResource(rightOff);
                break;
            }
            case STATUS_RIGHT: {
                leftImg.setImageResource(leftOff);
                middleImg.setImageResource(middleRight);
                rightImg.setImageResource(rightOn);
                break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // 按下
            case MotionEvent.ACTION_DOWN: {
                focused = true;
                if (onfocuslistener != null)
                    onfocuslistener.onfocus(true);
                beginX = event.getX();
                break;
            }
            //松开或取消
            case MotionEvent.ACTION_UP:
            // Release, cancel and outside touches are all handled as the end of the gesture.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (onfocuslistener != null)
                    onfocuslistener.onfocus(false);
                focused = false;
                // Passes the status the drag ended on; isOn is false only for the middle position.
                if (onTurnOnOrOffListener != null)
                    if (status == STATUS_MIDDLE)
                        onTurnOnOrOffListener.onTurnOnOrOff(false, status);
                    else
                        onTurnOnOrOffListener.onTurnOnOrOff(true, status);

                reDraw();
                break;
            //移动中
            case MotionEvent.ACTION_MOVE:
                float endX = event.getX();
                // Positive delta means the finger moved left, negative means right.
                float delta = beginX - endX;

                switch (status) {
                    case STATUS_LEFT:
                        // From the left, a rightward move of more than 40 and less than 80 px goes
                        // to the middle; more than 80 goes straight to the right. Starting at x
                        // 100 and reaching 150 gives delta -50, so the status becomes middle. A
                        // delta of exactly -40 or -80 keeps the left.
                        if (delta < -40 && delta > -80) {
                            status = STATUS_MIDDLE;
                            beginX = endX;
                        } else if (delta < -80) {
                            status = STATUS_RIGHT;
                            beginX = endX;
                        } else
                            status = STATUS_LEFT;
                        break;
                    case STATUS_MIDDLE:
                        status = STATUS_LEFT;
                        // From the middle, more than 40 px either way picks that side; otherwise
                        // the status stays middle.
                        if (delta > 40) {
                            status = STATUS_LEFT;
                            beginX = endX;
                        } else if (delta < -40) {
                            status = STATUS_RIGHT;
                            beginX = endX;
                        } else
                            status = STATUS_MIDDLE;
                        break;
                    case STATUS_RIGHT:
                        // Mirror of the left case: leftward moves of more than 40 and less than 80
                        // px go to the middle, more than 80 go to the left.
                        if (delta > 40 && delta < 80) {
                            status = STATUS_MIDDLE;
                            beginX = endX;
                        } else if (delta > 80) {
                            status = STATUS_LEFT;
                            beginX = endX;
                        } else
                            status = STATUS_RIGHT;
                        break;
                }

                // Fires on every move event, even when the status did not change.
                if (onStatusChangedListener != null)
                    onStatusChangedListener.onStatusChanged(status);

                reDraw();
                break;
        }

        return true;
    }

    /**
     * Does not check the value against the three constants, and notifies the on/off listener but
     * not the status listener.
     */
    public void setStatus(int status) {
        this.status = status;
        if (onTurnOnOrOffListener != null) {
            if (status == STATUS_MIDDLE) {
                onTurnOnOrOffListener.onTurnOnOrOff(false, status);
            } else {
                onTurnOnOrOffListener.onTurnOnOrOff(true, status);
            }
        }
        reDraw();
    }

    public int getStatus() {
        return status;
    }

    public interface OnFocusListener {
        void onfocus(boolean isFocused);
    }

    public void setOnFocuslistener(OnFocusListener l) {
        this.onfocuslistener = l;
    }

    public interface OnStatusChangedListener {
        void onStatusChanged(int status);
    }

    public void setOnStatusChangedListener(OnStatusChangedListener listener) {
        this.onStatusChangedListener = listener;
    }

    /**
     * isOn is false for the middle position and true for either side.
     */
    public interface OnTurnOnOrOffListener {
        void onTurnOnOrOff(boolean isOn, int postionBefore);
    }

    public void setOnTurnOnOrOffListener(OnTurnOnOrOffListener listener) {
        this.onTurnOnOrOffListener = listener;
    }
}
