/*
 * Lets the bound user change their password. The stored Des-encoded password is decoded once at
 * setup, the three fields are checked against it and against each other, and a form POST goes out
 * through the shared Volley RequestQueue. On a JSON response with code 0 the new password is
 * re-encoded and written to SharedPreferences and Global before the screen closes; any other code,
 * a parse error or a network error shows a failure toast. user and truePswd are shared between
 * setup, validation and the request parameters.
 */
package com.nordenia.superseller.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;
import com.nordenia.superseller.to.UserTO;
import com.nordenia.superseller.utils.Des;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePswdActivity extends BaseActivity {
    private ImageButton backBtn;
    private EditText oldEt,newEt,againEt;
    private Button okBtn;

    /**
     * Stays empty if no user is bound or decoding fails; a validated old password has at least six
     * characters, so it then never matches and submission stops at the old-password check.
     */
    private String truePswd = "";
    private UserTO user;

    @Override
    protected void initViewAndData() {
        setContentView(R.layout.activity_change_pswd);
        backBtn = (ImageButton) findViewById(R.id.action_back);
        oldEt = (EditText) findViewById(R.id.edit_old_password);
        newEt = (EditText) findViewById(R.id.edit_new_password);
        againEt = (EditText) findViewById(R.id.edit_new_password_again);
        okBtn = (Button) findViewById(R.id.btn_ok);

        try{
            user = Global.getBindedUser();
            Des des = new Des();
            // With no bound user this throws, and the catch leaves user null and truePswd empty.
            truePswd = des.decode(user.darkPassword).trim().replace("\\s*", "");

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void initListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three inputs are trimmed first, so surrounding spaces neither count toward
                // length nor affect matching.
                final String oldPswd = oldEt.getText().toString().trim();
                final String newPswd = newEt.getText().toString().trim();
                String againPswd = againEt.getText().toString().trim();

                // Checks run in a fixed order and only the first failure sets an error: emptiness,
                // then length from 6 to 18 inclusive, then old against stored, then new against
                // repeat. For example, an old value of "abc" has length 3, which is below 6, so it
                // fails the length check before any comparison.
                if(TextUtils.isEmpty(oldPswd)){
                    oldEt.setError(getString(R.string.error_empty_password));
                }else if(TextUtils.isEmpty(newPswd)){
                    newEt.setError(getString(R.string.error_empty_password));
                }else if(TextUtils.isEmpty(againPswd)){
                    againEt.setError(getString(R.string.error_empty_password));
                }else if(oldPswd.length() < 6||oldPswd.length() > 18){
                    oldEt.setError(getString(R.string.error_pswd_short));
                }else if(newPswd.length() < 6||newPswd.length() > 18){
                    newEt.setError(getString(R.string.error_pswd_short));
                }else if(againPswd.length() < 6||againPswd.length() > 18){
                    againEt.setError(getString(R.string.error_pswd_short));
                }else if(!oldPswd.equals(truePswd)){
                    oldEt.setError(getString(R.string.message_update_password_error));
                }else if(!newPswd.equals(againPswd)){
                    againEt.setError(getString(R.string.error_pswd_new_difference));
                }else{
                    ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                    // A null active network means no connection, so no request is queued.
                    if (networkInfo == null) { // 无网络时，阻断流程
                        toastMessage(R.string.error_no_net);
                    } else { // 有网络时，执行修改密码
                        RequestQueue requestQueue = Global.getRequestQueue(ChangePswdActivity.this);
                        String url = "http://api.service.example/user.ashx?ac=resetpwd&cmprs=1";// 请求接口：响应压缩
                        // Volley delivers both listeners on the main thread, so they can toast and
                        // finish directly.
                        StringRequest request = new StringRequest(Request.Method.POST, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    try{
                                        JSONObject jsonObject = new JSONObject(s);
                                        // getInt throws if code is missing or not numeric, which
                                        // lands in the catch and shows the failure toast.
                                        int code = jsonObject.getInt("code");
                                        if(code == 0){ //修改成功
                                            toastMessage(R.string.change_pswd_success);

                                            //重置本地user密码
                                            Des des = new Des();
                                            // The encoded form is stored under the same key
                                            // BindActivity reads, so a later launch restores the
                                            // new password.
                                            user.darkPassword = des.encode(newPswd);
                                            SharedPreferences.Editor editor = Global.getPrefer(ctx).edit();
                                            editor.putString("bind_dark_password", user.darkPassword);
                                            editor.commit();
                                            Global.setUser(user);

                                            finish();
                                        }else{ //修改失败
                                            toastMessage(R.string.change_pswd_failed);
                                        }
                                    }catch (Exception e){
                                        toastMessage(R.string.change_pswd_failed);
                                    }
                                }
                            }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                toastMessage(R.string.change_pswd_failed);
                            }
                        }){
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String,String> params = new HashMap<String, String>();
                                params.put("ui", "" + user.remoteId);
                                params.put("oldpwd", truePswd);
                                params.put("newpwd", newPswd);
                                params.put("fmt", "json");
                                return params;
                            }
                        };
                        requestQueue.add(request);
                    }
                }
            }
        });
    }

    @Override
    protected void refreshData() {

    }


}
