/*
 * Shows by name every app the ApkUtil query returns and launches the tapped one by its package
 * name. The names list is built in the same order as apps, so the click position indexes apps
 * directly.
 */
package com.brivetor.media.mvp.view.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brivetor.media.R;
import com.brivetor.media.base.BaseActivity;
import com.brivetor.media.bean.AppInfoBean;
import com.brivetor.media.util.ApkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部应用，点击打开
 */
public class MoreAppsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ListView lvApp = findViewById(R.id.lv_one);
        // Kept final so the click listener below can index into it.
        final List<AppInfoBean> apps = ApkUtil.getPackages(this, getPackageName());
        List<String> names = new ArrayList<>();
        for (AppInfoBean app : apps) {
            names.add(app.getName());
        }
        lvApp.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        lvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ApkUtil.startActivityByPackageName(MoreAppsActivity.this, apps.get(position).getPackageName());
            }
        });
    }
}
