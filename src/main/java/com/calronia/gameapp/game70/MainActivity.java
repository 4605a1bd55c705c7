package com.calronia.gameapp.game70;

import android.app.Activity;
import android.os.Bundle;

import cn.norrovia.base.NorroViaManager;

/** The launcher activity: the game runs in it, and it starts and stops the framework. */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NorroViaManager.init(this);
    }

    @Override
    protected void onDestroy() {
        NorroViaManager.dispose();
        super.onDestroy();
    }
}
