/*
 * Shows the About screen: onCreate sets the layout and title, then reads the app's own package
 * record from PackageManager and writes its versionName into the version TextView after a version
 * label.
 */
package com.bz.lingchu.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.bz.lingchu.R;
import com.bz.lingchu.base.BaseActivity;

/**
 * 说明:关于
 * （关于零厨）
 */
public class AboutActivity extends BaseActivity {
    private TextView versionNameView;
    private void showVersionName(){
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            // Flags 0 asks only for the basic package record, which already holds versionName.
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionNameView = (TextView)findViewById(R.id.about_tv_version_name);
        versionNameView.setText("版本号v"+info.versionName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_about);
        setTitleText("关于零厨");
        showVersionName();
    }
}
