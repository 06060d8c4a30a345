/*
 * Runs a six-digit numeric PIN screen that either checks the stored PIN or sets or changes it,
 * depending on the boolean "is_setting" intent extra. initViewAndData reads the stored PIN and the
 * security value from shared preferences and picks the starting prompt and stage. Each digit key
 * writes into the slot at secretIndex, advances the index and calls refreshData, which acts only
 * once the index reaches 6. In setting mode, inputTimes walks through stages: check the old PIN
 * (only when one exists), enter the new PIN, confirm it, then store it under "app_secret". clear
 * and thisFinish use Handler delays to reset the boxes and to close the screen.
 */
package com.nordenia.superseller.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;
import com.nordenia.superseller.utils.StringUtils;

/**
 * 六位数字密码的设置、修改与验证
 */
public class PasswordActivity extends BaseActivity {

    /**
     * Preference store from Global; read for "app_secret" and "app_secret_safe" during setup and
     * written by refreshData when a new PIN is confirmed.
     */
    private SharedPreferences prefer;

    /**
     * Display boxes for slots 0 to 5 in order; they only show digits, while the value that gets
     * checked is built from passArr.
     */
    private EditText secretEdit01;
    private EditText secretEdit02;
    private EditText secretEdit03;
    private EditText secretEdit04;
    private EditText secretEdit05;
    private EditText secretEdit06;
    /**
     * Digit keys 0 to 9; each listener differs only in the digit it writes.
     */
    private Button num00Btn;
    private Button num01Btn;
    private Button num02Btn;
    private Button num03Btn;
    private Button num04Btn;
    private Button num05Btn;
    private Button num06Btn;
    private Button num07Btn;
    private Button num08Btn;
    private Button num09Btn;
    /**
     * Move the entry position back or forward by one box; neither touches passArr or runs the
     * check.
     */
    private ImageButton prevBtn;
    private ImageButton nextBtn;
    /**
     * Opens the security-question screen; made visible only in verify mode when a security value
     * is stored.
     */
    private Button forgetBtn;
    private TextView titleText;

    /**
     * New PIN from the first setting entry, kept so the confirming entry can be compared with it;
     * starts as "" so equals never meets null.
     */
    private String firstSecret;
    /**
     * Stored PIN read once in initViewAndData; an empty string means no PIN has been set.
     */
    private String oldPassword;
    /**
     * Used only to decide whether forgetBtn is shown.
     */
    private String passwordSafe;

    // 定义输入索引
    private int secretIndex;
    // 定义密码数组，最大长度为6
    private String[] passArr = new String[6];

    // 是否为设置/修改密码，否则为验证密码
    private boolean isSetting;
    // 是否已经有密码了
    private boolean hasPassword;
    // 设置/修改密码时所处的输入阶段
    private int inputTimes;

    /**
     * Adds nothing to the base behaviour; the layout, state and listeners are set up in the
     * initViewAndData and initListener overrides.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Chooses the mode and the starting stage. For example, setting with no stored PIN starts at
     * inputTimes 1, which skips the old-PIN check, while a stored PIN starts at 0, so the old PIN
     * must be entered first.
     */
    @Override
    protected void initViewAndData() {
        setContentView(R.layout.password);
        prefer = Global.getPrefer(ctx);

        // Clears any new PIN left from an earlier entry so the confirm stage has nothing to match
        // against until stage 1 fills it.
        firstSecret = "";

        titleText = (TextView) findViewById(R.id.text_title);

        secretEdit01 = (EditText) findViewById(R.id.edit_secret_01);
        secretEdit02 = (EditText) findViewById(R.id.edit_secret_02);
        secretEdit03 = (EditText) findViewById(R.id.edit_secret_03);
        secretEdit04 = (EditText) findViewById(R.id.edit_secret_04);
        secretEdit05 = (EditText) findViewById(R.id.edit_secret_05);
        secretEdit06 = (EditText) findViewById(R.id.edit_secret_06);

        num00Btn = (Button) findViewById(R.id.btn_00);
        num01Btn = (Button) findViewById(R.id.btn_01);
        num02Btn = (Button) findViewById(R.id.btn_02);
        num03Btn = (Button) findViewById(R.id.btn_03);
        num04Btn = (Button) findViewById(R.id.btn_04);
        num05Btn = (Button) findViewById(R.id.btn_05);
        num06Btn = (Button) findViewById(R.id.btn_06);
        num07Btn = (Button) findViewById(R.id.btn_07);
        num08Btn = (Button) findViewById(R.id.btn_08);
        num09Btn = (Button) findViewById(R.id.btn_09);

        prevBtn = (ImageButton) findViewById(R.id.btn_prev);
        nextBtn = (ImageButton) findViewById(R.id.btn_next);
        forgetBtn = (Button) findViewById(R.id.btn_forget);

        // 获取旧密码
        oldPassword = prefer.getString("app_secret", "");
        // 获取密保信息
        passwordSafe = prefer.getString("app_secret_safe", "");
        // 判断是否有设置密码
        if ("".equals(oldPassword)) {
            hasPassword = false;
        } else {
            hasPassword = true;
        }
        // 获取是设置/修改密码还是验证密码的标识
        isSetting = getIntent().getBooleanExtra("is_setting", false);
        // 界面和数据相关操作，以及输入密码的次数
        if (isSetting) {
            // Entry starts at the first box; the forget link makes no sense while a PIN is being
            // set, so it is hidden.
            secretIndex = 0;
            forgetBtn.setVisibility(View.GONE);
            // 如果没有密码
            if (!hasPassword) {
                titleText.setText(R.string.message_set_password);
                // Stage 1 means the next full entry is taken as the new PIN.
                inputTimes = 1;
            } else {
                titleText.setText(R.string.message_update_password);
                // Stage 0 means the next full entry must match oldPassword before a new one is
                // accepted.
                inputTimes = 0;
            }
        } else {
            // With no security value the button keeps whatever visibility the layout gives it.
            if (!StringUtils.isEmpty(passwordSafe)) {
                forgetBtn.setVisibility(View.VISIBLE);
            }
            secretIndex = 0;

            titleText.setText(R.string.message_input_password);
        }
    }

    /**
     * Wires every key. Each digit listener writes its digit into the box and the passArr slot at
     * secretIndex, moves the index up with a cap at 6 and calls refreshData. For example, with
     * five digits entered (index 5), pressing 7 sets passArr[5] to "7", the index becomes 6 and
     * refreshData runs the check.
     */
    @Override
    protected void initListener() {
        num00Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no case 6, so a press while the index is already 6 writes nothing, and
                // refreshData runs the check again on the same passArr.
                switch (secretIndex) {
                case 0:
                    secretEdit01.setText(String.valueOf(0));
                    passArr[0] = String.valueOf(0);
                    break;
                case 1:
                    secretEdit02.setText(String.valueOf(0));
                    passArr[1] = String.valueOf(0);
                    break;
                case 2:
                    secretEdit03.setText(String.valueOf(0));
                    passArr[2] = String.valueOf(0);
                    break;
                case 3:
                    secretEdit04.setText(String.valueOf(0));
                    passArr[3] = String.valueOf(0);
                    break;
                case 4:
                    secretEdit05.setText(String.valueOf(0));
                    passArr[4] = String.valueOf(0);
                    break;
                case 5:
                    secretEdit06.setText(String.valueOf(0));
                    passArr[5] = String.valueOf(0);
                    break;
                }
                // The cap keeps the index at 6, the "all six filled" value that refreshData waits
                // for.
                secretIndex++;
                if (secretIndex > 6) {
                    secretIndex = 6;
                }
                refreshData();
            }
        });

        // Same steps as the 0 key, writing 1.
        num01Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (secretIndex) {
                case 0:
                    secretEdit01.setText(String.valueOf(1));
                    passArr[0] = String.valueOf(1);
                    break;
                case 1:
                    secretEdit02.setText(String.valueOf(1));
                    passArr[1] = String.valueOf(1);
                    break;
                case 2:
                    secretEdit03.setText(String.valueOf(1));
                    passArr[2] = String.valueOf(1);
                    break;
                case 3:
                    secretEdit04.setText(String.valueOf(1));
                    passArr[3] = String.valueOf(1);
                    break;
                case 4:
                    secretEdit05.setText(String.valueOf(1));
                    passArr[4] = String.valueOf(1);
                    break;
                case 5:
                    secretEdit06.setText(String.valueOf(1));
                    passArr[5] = String.valueOf(1);
                    break;
                }
                secretIndex++;
                if (secretIndex > 6) {
                    secretIndex = 6;
                }
                refreshData();
            }
        });

        // Same steps as the 0 key, writing 2.
        num02Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (secretIndex) {
                case 0:
                    secretEdit01.setText(String.valueOf(2));
                    passArr[0] = String.valueOf(2);
                    break;
                case 1:
                    secretEdit02.setText(String.valueOf(2));
                    passArr[1] = String.valueOf(2);
                    break;
                case 2:
                    secretEdit03.setText(String.valueOf(2));
                    passArr[2] = String.valueOf(2);
                    break;
                case 3:
                    secretEdit04.setText(String.valueOf(2));
                    passArr[3] = String.valueOf(2);
                    break;
                case 4:
                    secretEdit05.setText(String.valueOf(2));
                    passArr[4] = String.valueOf(2);
                    break;
                case 5:
                    secretEdit06.setText(String.valueOf(2));
                    passArr[5] = String.valueOf(2);
                    break;
                }
                secretIndex++;
                if (secretIndex > 6) {
                    secretIndex = 6;
                }
                refreshData();
            }
        });

        // Same steps as the 0 key, writing 3.
        num03Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (secretIndex) {
                case 0:
                    secretEdit01.setText(String.valueOf(3));
                    passArr[0] = String.valueOf(3);
                    break;
                case 1:
                    secretEdit02.setText(String.valueOf(3));
                    passArr[1] = String.valueOf(3);
                    break;
                case 2:
                    secretEdit03.setText(String.valueOf(3));
                    passArr[2] = String.valueOf(3);
                    break;
                case 3:
                    secretEdit04.setText(String.valueOf(3));
                    passArr[3] = String.valueOf(3);
                    break;
                case 4:
                    secretEdit05.setText(String.valueOf(3));
                    passArr[4] = String.valueOf(3);
                    break;
                case 5:
                    secretEdit06.setText(String.valueOf(3));
                    passArr[5] = String.valueOf(3);
                    break;
                }
                secretIndex++;
                if (secretIndex > 6) {
                    secretIndex = 6;
                }
                refreshData();
            }
        });

        // Same steps as the 0 key, writing 4.
        num04Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (secretIndex) {
                case 0:
                    secretEdit01.setText(String.valueOf(4));
                    passArr[0] = String.valueOf(4);
                    break;
                case 1:
                    secretEdit02.setText(String.valueOf(4));
                    passArr[1] = String.valueOf(4);
                    break;
                case 2:
                    secretEdit03.setText(String.valueOf(4));
                    passArr[2] = String.valueOf(4);
                    break;
                case 3:
                    secretEdit04.setText(String.valueOf(4));
                    passArr[3] = String.valueOf(4);
                    break;
                case 4:
                    secretEdit05.setText(String.valueOf(4));
                    passArr[4] = String.valueOf(4);
                    break;
                case 5:
                    secretEdit06.setText(String.valueOf(4));
                    passArr[5] = String.valueOf(4);
                    break;
                }
                secretIndex++;
                if (secretIndex > 6) {
                    secretIndex = 6;

                }
                refreshData();
            }
        });

        // Same steps as the 0 key, writing 5.
        num05Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (secretIndex) {
                case 0:
                    secretEdit01.setText(String.valueOf(5));
                    passArr[0] = String.valueOf(5);
                    break;
                case 1:
                    secretEdit02.setText(String.valueOf(5));
                    passArr[1] = String.valueOf(5);
                    break;
                case 2:
                    secretEdit03.setText(String.valueOf(5));
                    passArr[2] = String.valueOf(5);
                    break;
                case 3:
                    secretEdit04.setText(String.valueOf(5));
                    passArr[3] = String.valueOf(5);
                    break;
                case 4:
                    secretEdit05.setText(String.valueOf(5));
                    passArr[4] = String.valueOf(5);
                    break;
                case 5:
                    secretEdit06.setText(String.valueOf(5));
                    passArr[5] = String.valueOf(5);
                    break;
                }
                secretIndex++;
                if (secretIndex > 6) {
                    secretIndex = 6;
                }
                refreshData();
            }
        });

        // Same steps as the 0 key, writing 6.
        num06Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (secretIndex) {
                case 0:
                    secretEdit01.setText(String.valueOf(6));
                    passArr[0] = String.valueOf(6);
                    break;
                case 1:
                    secretEdit02.setText(String.valueOf(6));
                    passArr[1] = String.valueOf(6);
                    break;
                case 2:
                    secretEdit03.setText(String.valueOf(6));
                    passArr[2] = String.valueOf(6);
                    break;
                case 3:
                    secretEdit04.setText(String.valueOf(6));
                    passArr[3] = String.valueOf(6);
                    break;
                case 4:
                    secretEdit05.setText(String.valueOf(6));
                    passArr[4] = String.valueOf(6);
                    break;
                case 5:
                    secretEdit06.setText(String.valueOf(6));
                    passArr[5] = String.valueOf(6);
                    break;
                }
                secretIndex++;
                if (secretIndex > 6) {
                    secretIndex = 6;
                }
                refreshData();
            }
        });

        // Same steps as the 0 key, writing 7.
        num07Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (secretIndex) {
                case 0:
                    secretEdit01.setText(String.valueOf(7));
                    passArr[0] = String.valueOf(7);
                    break;
                case 1:
                    secretEdit02.setText(String.valueOf(7));
                    passArr[1] = String.valueOf(7);
                    break;
                case 2:
                    secretEdit03.setText(String.valueOf(7));
                    passArr[2] = String.valueOf(7);
                    break;
                case 3:
                    secretEdit04.setText(String.valueOf(7));
                    passArr[3] = String.valueOf(7);
                    break;
                case 4:
                    secretEdit05.setText(String.valueOf(7));
                    passArr[4] = String.valueOf(7);
                    break;
                case 5:
                    secretEdit06.setText(String.valueOf(7));
                    passArr[5] = String.valueOf(7);
                    break;
                }
                secretIndex++;
                if (secretIndex > 6) {
                    secretIndex = 6;
                }
                refreshData();
            }
        });

        // Same steps as the 0 key, writing 8.
        num08Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (secretIndex) {
                case 0:
                    secretEdit01.setText(String.valueOf(8));
                    passArr[0] = String.valueOf(8);
                    break;
                case 1:
                    secretEdit02.setText(String.valueOf(8));
                    passArr[1] = String.valueOf(8);
                    break;
                case 2:
                    secretEdit03.setText(String.valueOf(8));
                    passArr[2] = String.valueOf(8);
                    break;
                case 3:
                    secretEdit04.setText(String.valueOf(8));
                    passArr[3] = String.valueOf(8);
                    break;
                case 4:
                    secretEdit05.setText(String.valueOf(8));
                    passArr[4] = String.valueOf(8);
                    break;
                case 5:
                    secretEdit06.setText(String.valueOf(8));
                    passArr[5] = String.valueOf(8);
                    break;
                }
                secretIndex++;
                if (secretIndex > 6) {
                    secretIndex = 6;
                }
                refreshData();
            }
        });

        // Same steps as the 0 key, writing 9.
        num09Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (secretIndex) {
                case 0:
                    secretEdit01.setText(String.valueOf(9));
                    passArr[0] = String.valueOf(9);
                    break;
                case 1:
                    secretEdit02.setText(String.valueOf(9));
                    passArr[1] = String.valueOf(9);
                    break;
                case 2:
                    secretEdit03.setText(String.valueOf(9));
                    passArr[2] = String.valueOf(9);
                    break;
                case 3:
                    secretEdit04.setText(String.valueOf(9));
                    passArr[3] = String.valueOf(9);
                    break;
                case 4:
                    secretEdit05.setText(String.valueOf(9));
                    passArr[4] = String.valueOf(9);
                    break;
                case 5:
                    secretEdit06.setText(String.valueOf(9));
                    passArr[5] = String.valueOf(9);
                    break;
                }
                secretIndex++;
                if (secretIndex > 6) {
                    secretIndex = 6;
                }
                refreshData();
            }
        });

        // Backspace: clears the box holding the last entered digit and steps back. At index 3 it
        // clears secretEdit03 and the index becomes 2, so the next digit overwrites slot 2.
        // Indexes 0 and 1 both clear the first box. passArr keeps the old digit until a key
        // overwrites that slot.
        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (secretIndex) {
                case 0:
                    secretEdit01.setText("");
                    break;
                case 1:
                    secretEdit01.setText("");
                    break;
                case 2:
                    secretEdit02.setText("");
                    break;
                case 3:
                    secretEdit03.setText("");
                    break;
                case 4:
                    secretEdit04.setText("");
                    break;
                case 5:
                    secretEdit05.setText("");
                    break;
                case 6:
                    secretEdit06.setText("");
                    break;
                }
                // The floor at 0 keeps the index a valid slot for the digit switches.
                secretIndex--;
                if (secretIndex < 0) {
                    secretIndex = 0;
                }
            }
        });
        // Skips forward: clears the box after the current position and advances. At index 2 it
        // clears secretEdit04 and the index becomes 3.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (secretIndex) {
                case 0:
                    secretEdit02.setText("");
                    break;
                case 1:
                    secretEdit03.setText("");
                    break;
                case 2:
                    secretEdit04.setText("");
                    break;
                case 3:
                    secretEdit05.setText("");
                    break;
                case 4:
                    secretEdit06.setText("");
                    break;
                case 5:
                    secretEdit06.setText("");
                    break;
                }
                secretIndex++;
                // The cap is 5, not 6, so this key can never bring the index to the value that
                // triggers the check in refreshData.
                if (secretIndex > 5) {
                    secretIndex = 5;
                }
            }
        });
        forgetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started by an implicit action string, so the target is whichever activity
                // declares that action.
                Intent intent = new Intent("com.nordenia.superseller.PASSWORD.SAFE");
                startActivity(intent);
            }
        });
    }

    /**
     * Does nothing until all six slots are filled. Setting mode: stage 0 checks the old PIN and
     * moves to 1, or stays at 0 with an error; stage 1 stores the entry as firstSecret and moves
     * to 2; stage 2 saves the PIN if it matches, otherwise returns to 1 so both new entries are
     * redone. Verify mode opens the home screen on a match.
     */
    @Override
    protected void refreshData() {
        if (secretIndex == 6) {
            String secret = getSimpleSecret();
            if (isSetting) {
                switch (inputTimes) {
                case 0:
                    // secret is null when any slot is unset or not a digit, so a null result
                    // counts as a wrong old PIN.
                    if (secret != null && oldPassword.equals(secret)) {
                        inputTimes++;
                        clear();
                        titleText.setText(R.string.message_update_password_set);
                    } else {
                        clear();
                        titleText.setText(R.string.message_update_password_error);
                    }
                    break;
                case 1:
                    // With an invalid entry there is no clear, so the index stays at 6 and the
                    // next digit press runs this stage again.
                    if (secret != null) {
                        firstSecret = secret;
                        inputTimes++;
                        clear();
                        if (hasPassword) {
                            titleText.setText(R.string.message_update_password_again);
                        } else {
                            titleText.setText(R.string.message_set_password_again);
                        }
                    }
                    break;
                case 2:
                    // For example, 123456 first and 123465 second do not match, so inputTimes goes
                    // back to 1 and the next full entry replaces firstSecret.
                    if (secret != null && firstSecret.equals(secret)) {
                        SharedPreferences.Editor editor = prefer.edit();
                        editor.putString("app_secret", secret);
                        // commit writes synchronously, so the PIN is stored before the delayed
                        // finish.
                        editor.commit();
                        thisFinish();
                    } else {
                        clear();
                        titleText.setText(R.string.message_set_error_password_again);
                        // Back to the new-PIN stage instead of the confirm stage, so a typo in the
                        // first entry can be fixed.
                        inputTimes = 1;
                    }
                    break;
                case 3:
                    SharedPreferences.Editor editor = prefer.edit();
                    if (secret != null && oldPassword.equals(secret)) {
                        editor.commit();
                        thisFinish();
                    } else {
                        titleText.setText(R.string.message_set_error_password_again);
                    }
                    clear();
                    break;
                }
            }else{
                // A null secret never matches, so an incomplete or invalid entry counts as wrong.
                if (secret != null && oldPassword.equals(secret)) {
                    Intent intent = new Intent("com.nordenia.superseller.HOME");
                    // CLEAR_TOP brings an existing home screen forward and removes the activities
                    // above it instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Resetting here means further key presses during the 500 ms finish delay
                    // start a new entry instead of running the check again.
                    secretIndex = 0;
                    startActivity(intent);
                    thisFinish();
                } else {
                    clear();
                    titleText.setText(R.string.message_error_password_again);
                }
            }
        }
    }

    /**
     * Builds the entered PIN by joining passArr in slot order, returning null unless validate
     * passes. For example, {"1","2","3","4","5","6"} gives "123456"; a slot never written is
     * appended as "null", which fails validation, so null is returned.
     */
    public String getSimpleSecret() {
        String secret = null;
        if (validate()) {
            StringBuilder sb = new StringBuilder();
            for (String item : passArr) {
                sb.append(item);
            }
            // Trimming has no effect on a string made only of digits.
            String str = sb.toString().trim();
            secret = str;
        }
        return secret;
    }

    /**
     * Joins the six slots the same way getSimpleSecret does and requires exactly six digits. A
     * null slot becomes the text "null" and fails. The keys only ever write 0 to 9, so a full
     * entry passes.
     */
    private boolean validate() {
        StringBuilder sb = new StringBuilder();
        for (String item : passArr) {
            sb.append(item);
        }
        String str = sb.toString().trim();
        // matches tests the whole string, so seven or more characters also fail.
        return str.matches("\\d{6}");
    }

    /**
     * Closes the screen half a second later instead of at once, leaving the last prompt or entry
     * on screen briefly. The no-argument Handler posts to the looper of the calling thread, which
     * here is the click-handling UI thread.
     */
    public void thisFinish() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    /**
     * Resets entry for the next attempt. The index goes to 0 at once so the next digit lands in
     * slot 0, but the boxes are wiped only after 300 ms. passArr is not reset; a new entry
     * overwrites all six slots before the index reaches 6 again.
     */
    public void clear() {
        secretIndex = 0;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Set again when the delay ends, so a digit pressed during those 300 ms is dropped
                // from the count and its box is wiped along with the rest.
                secretIndex = 0;
                secretEdit01.setText("");
                secretEdit02.setText("");
                secretEdit03.setText("");
                secretEdit04.setText("");
                secretEdit05.setText("");
                secretEdit06.setText("");
            }
        }, 300);
    }
}
