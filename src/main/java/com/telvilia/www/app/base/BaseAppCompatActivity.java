/*
 * Base activity that, on creation, injects annotated views, starts the push client and registers
 * itself with ExitApplication. By default it turns the back key into a double-press exit: the
 * first press shows a toast, and a second press within two seconds closes the whole app.
 */
package com.telvilia.www.app.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.igexin.sdk.PushManager;
import com.telvilia.www.app.utils.TstUtils;

import org.xutils.x;

/**
 * Fuction:让所有Activity完成推出程序
 */
public class BaseAppCompatActivity extends AppCompatActivity{
    /**
     * When true, dispatchKeyEvent hands every key straight to the default handling, so back
     * behaves as usual.
     */
    public boolean backIsFinish=false;
    public long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        PushManager.getInstance().initialize(this.getApplicationContext());

        ExitApplication.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(backIsFinish){
            return super.dispatchKeyEvent(event);
        }else {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    // exitTime starts at 0, so the first press always prompts. Example: a press at
                    // 10000 ms stores 10000, and a press at 11500 ms is only 1500 apart, so the
                    // app exits.
                    if ((System.currentTimeMillis() - exitTime) > 2000) {
                        TstUtils.showShort(this, "再按一次退出程序");
                        exitTime = System.currentTimeMillis();
                    } else {
                        finish();
                        ExitApplication.getInstance().exit();
                        System.exit(0);
                    }
                }

                // Every back event is consumed, including the up action and repeats, so default
                // back handling never runs in this mode.
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
    }
}
