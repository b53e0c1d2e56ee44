/*
 * Login screen that loads an image banner from the advert endpoint and then chooses a start path
 * from the launch intent. A "login" deep link fills the fields and presses Enter. An "open" link
 * opens a server page in WebActivity. A logout extra fills the fields from stored values and then
 * clears preferences. Otherwise, stored shid and user trigger a silent session check. Every path
 * that succeeds stores the credentials, opens the index page in WebActivity and finishes this
 * screen.
 */
package com.telvilia.www.app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.telvilia.www.app.R;
import com.telvilia.www.app.base.BaseAppCompatActivity;
import com.telvilia.www.app.bean.Advert;
import com.telvilia.www.app.http.Urls;
import com.telvilia.www.app.utils.PreferenceUtils;
import com.telvilia.www.app.utils.TstUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseAppCompatActivity implements OnItemClickListener {
    /**
     * These fields are filled by x.view().inject in the base onCreate, so they are usable right
     * after super.onCreate.
     */
    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.et_shid)
    private EditText etShid;
    @ViewInject(R.id.et_user)
    private EditText etUser;
    @ViewInject(R.id.convenientBanner)
    private ConvenientBanner convenientBanner;
    @ViewInject(R.id.btn_enter)
    private Button btnEnter;
    @ViewInject(R.id.load_progressBar)
    private ProgressBar progressBar;
    @ViewInject(R.id.avd_load_progressBar)
    private ProgressBar avdProgressBar;
    /**
     * Stays null until the advert request succeeds; onItemClick ignores clicks until then.
     */
    private Advert advert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The inflated layout replaces the hidden title as the action bar's custom view.
        View actionbarLayout=LayoutInflater.from(this).inflate(R.layout.actionbar_layout,null);
        getSupportActionBar().setCustomView(actionbarLayout);

        // The advert request starts before the intent is examined, so it is sent even on the
        // deep-link paths that return early.
        getAdvert();

        try{
            Uri uri=getIntent().getData();
            if(uri!=null){
                String host=uri.getHost();
                if("login".equals(host)){
                    //需要自动登录
                    String shid=uri.getQueryParameter("shid");
                    String user=uri.getQueryParameter("user");
                    etShid.setText(shid);
                    etUser.setText(user);
                    // Runs enterClick through the click listener that injection bound, so the
                    // auto-login uses the same empty check and request as a manual tap.
                    btnEnter.callOnClick();
                    return;
                }
                // The url parameter must start with the server root plus "/". A missing parameter
                // becomes the string "null" through String.valueOf, fails this test and falls
                // through to the stored-login logic.
                if("open".equals(host)&&String.valueOf(uri.getQueryParameter("url")).startsWith(Urls.URL_SERVER+"/")){
                    //打开页面
                    String url=uri.getQueryParameter("url");
                    Intent intent=new Intent(LoginActivity.this,WebActivity.class);
                    intent.putExtra("url",url);
                    startActivity(intent);
                    // This activity is finished before the fields are filled, so only the
                    // preference writes below have an effect beyond this screen.
                    finish();

                    String shid=uri.getQueryParameter("shid");
                    String user=uri.getQueryParameter("user");
                    // Credentials are stored only when both are non-null and non-empty, so a link
                    // with just a url leaves existing preferences unchanged.
                    if(shid!=null&&!shid.equals("")&&user!=null&&!user.equals("")){
                        etShid.setText(shid);
                        etUser.setText(user);
                        PreferenceUtils.setPrefString(x.app(),"shid",shid);
                        PreferenceUtils.setPrefString(x.app(), "user", user);
                    }
                    return;
                }
            }
        }catch (Exception e){
            // Any failure while reading the link is only logged, and control continues to the
            // logout or stored-login branch.
            Log.e("Exception", e.toString());
        }

        //获取SharedPreferences
        if(getIntent().getExtras()!=null&&getIntent().getExtras().getBoolean("LOGINOUT")){
            //退出登录
            etShid.setText(PreferenceUtils.getPrefString(x.app(), "shid", ""));
            // The stored values are read into the fields before the clear call, so the user still
            // sees the last credentials after logging out.
            etUser.setText(PreferenceUtils.getPrefString(x.app(), "user", ""));
            //清除所有保存
            PreferenceUtils.clearPreference(x.app(), PreferenceManager.getDefaultSharedPreferences(x.app()));
        }else {
            // Both stored values must be non-empty; otherwise the screen simply waits for manual
            // entry.
            if (!PreferenceUtils.getPrefString(x.app(), "shid", "").equals("") &&
                    !PreferenceUtils.getPrefString(x.app(), "user", "").equals("")) {
                etShid.setText(PreferenceUtils.getPrefString(x.app(), "shid", ""));
                etUser.setText(PreferenceUtils.getPrefString(x.app(), "user", ""));
                // This calls checkLogin directly instead of enterClick, so it hits the check
                // endpoint rather than the login endpoint.
                checkLogin(PreferenceUtils.getPrefString(x.app(),"shid",""),PreferenceUtils.getPrefString(x.app(),"user",""));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner advances every 5000 ms while the screen is visible and is stopped in onPause.
        convenientBanner.startTurning(5000);
    }

    // 停止自动翻页
    @Override
    protected void onPause() {
        super.onPause();
        convenientBanner.stopTurning();
    }

    @Event(value = R.id.btn_enter,type = View.OnClickListener.class)
    private void enterClick(View view){
        //判断
        final String shid=etShid.getText().toString();
        final String user=etUser.getText().toString();
        // Both fields must be non-empty. A blank field shows a toast and sends nothing.
        if(!TextUtils.isEmpty(shid)&&!TextUtils.isEmpty(user)){
            RequestParams params=new RequestParams(Urls.URL_LOGIN);
            params.addQueryStringParameter("shid",shid);
            params.addQueryStringParameter("user",user);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.d(result);

                    //解析result
                    try {
                        JSONObject json=new JSONObject(result);
                        // The server answers with an "ok" code. "1" stores the credentials and
                        // enters the app, "2" offers registration, and any other value shows the
                        // "err" text. A missing key throws JSONException, which is only printed.
                        String ok=json.getString("ok");
                        if(ok.equals("1")){
                            // Credentials are saved only after a successful login; this is what
                            // lets the next launch take the automatic checkLogin path.
                            PreferenceUtils.setPrefString(x.app(),"shid",shid);
                            PreferenceUtils.setPrefString(x.app(),"user",user);
                            Intent intent=new Intent(LoginActivity.this,WebActivity.class);
                            intent.putExtra("url"
                                    ,Urls.URL_SERVER+"/index.asp?shid="+shid+"&open_new=0");
                            startActivity(intent);
                            finish();
                        }else if(ok.equals("2")){
                            // The dialog shows the server's err text. Its positive button opens
                            // the register page with shid and the user value as mib, then finishes
                            // this screen.
                            new MaterialDialog.Builder(LoginActivity.this)
                                    .title("提示")
                                    .content(json.getString("err"))
                                    .positiveText("注册")
                                    .negativeText("取消")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            Intent intent=new Intent(LoginActivity.this,WebActivity.class);
                                            intent.putExtra("url",Urls.URL_SERVER+"/register.asp?shid="
                                                    +shid+"&mib="+user+"&open_new=0");
                                            startActivity(intent);
                                            finish();
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }else{
                            TstUtils.showShort(x.app(),json.getString("err"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The progress bar is hidden in every callback and again in onFinished, so it
                    // ends hidden whatever the outcome.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    TstUtils.showShort(x.app(), "网络不给力，请检查您的网络。");
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFinished() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }else{
            TstUtils.showShort(x.app(), "商家编号和手机号码不能为空");
        }
    }
    /**
     * Sends the stored shid and user to the check endpoint. On "ok" equal to "1" it opens the same
     * index page as a manual login; any other code only shows err. It stores nothing, since the
     * values it receives already came from preferences.
     */
    private void checkLogin(final String shid,final String user){
        RequestParams params=new RequestParams(Urls.URL_CHECK);
        params.addQueryStringParameter("shid",shid);
        params.addQueryStringParameter("user",user);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);

                //解析result
                try {
                    JSONObject json=new JSONObject(result);
                    String ok=json.getString("ok");
                    if(ok.equals("1")){
                        Intent intent=new Intent(LoginActivity.this,WebActivity.class);
                        intent.putExtra("url",Urls.URL_SERVER+"/index.asp?shid="+shid+"&open_new=0");
                        startActivity(intent);
                        finish();
                    }else{
                        TstUtils.showShort(x.app(),json.getString("err"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                TstUtils.showShort(x.app(), "网络不给力，请检查您的网络。");
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the advert JSON and lets Gson fill the url and img fields. The comma-split image
     * list then becomes the banner pages, and this activity is set as the click listener. A failed
     * request only shows a toast and hides the spinner, leaving advert null.
     */
    private void getAdvert(){
        RequestParams params = new RequestParams(Urls.URL_ADVERT);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                Gson gson=new Gson();
                advert=gson.fromJson(result,Advert.class);

                // Each page gets its own NetworkImageHolderView, which receives one image address
                // from getImgs.
                convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                    @Override
                    public NetworkImageHolderView createHolder() {
                        return new NetworkImageHolderView();
                    }
                },advert.getImgs())
                        .setPageIndicator(new int[]{R.mipmap.ic_page_indicator
                                , R.mipmap.ic_page_indicator_focused})
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                        .setOnItemClickListener(LoginActivity.this);
                avdProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                TstUtils.showShort(x.app(), "网络不给力，请检查您的网络。");
                avdProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                avdProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                avdProgressBar.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onItemClick(int position) {
        if(advert!=null){
            Intent intent=new Intent(LoginActivity.this,WebActivity.class);
            intent.putExtra("url",advert.getUrls().get(position));
            intent.putExtra("backIsFinish", true);
            startActivity(intent);
        }
    }

    /**
     *定義網絡加載圖片
     */
    class NetworkImageHolderView implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context,int position,String data) {
            // FIT_XY stretches the loaded image to fill the page, matching the scale type set on
            // the view itself.
            ImageOptions options=new ImageOptions.Builder()
                    .setImageScaleType(ImageView.ScaleType.FIT_XY).build();
            x.image().bind(imageView,data,options);
        }
    }

}
