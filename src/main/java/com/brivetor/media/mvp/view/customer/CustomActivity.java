/*
 * Lets the user tick installed apps for the home screen. It starts from the package names passed
 * in "customjson" and caps the number of ticks at "customCount". The list rows, the apps list and
 * the checked positions share one index order, so a position maps straight to its AppInfoBean.
 * Done posts the ticked package names on the default EventBus and closes.
 */
package com.brivetor.media.mvp.view.customer;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.brivetor.media.R;
import com.brivetor.media.base.BaseActivity;
import com.brivetor.media.bean.AppInfoBean;
import com.brivetor.media.bean.EventBusBean;
import com.brivetor.media.net.util.GsonFormatUtil;
import com.brivetor.media.util.ApkUtil;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择放到首页的应用（最多 customCount 个），完成后发出 EventBusBean(200, 包名列表)
 */
public class CustomActivity extends BaseActivity {

    private ListView lvApp;
    private List<AppInfoBean> apps;
    /**
     * Maximum number of ticks; it is 0 when the extra is missing, and then every new tick is
     * undone.
     */
    private int customCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        lvApp = findViewById(R.id.lv_one);
        Button btnDone = findViewById(R.id.btn_done);
        customCount = getIntent().getIntExtra("customCount", 0);
        List<String> chosen = GsonFormatUtil.formatJson(getIntent().getStringExtra("customjson"), new TypeToken<List<String>>(){}.getType());
        apps = ApkUtil.getPackages(this, getPackageName());
        List<String> names = new ArrayList<>();
        for (AppInfoBean app : apps) {
            names.add(app.getName());
        }
        lvApp.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lvApp.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < apps.size(); i++) {
            // Preselects rows whose package is in the passed list; a null list leaves all rows
            // unticked.
            lvApp.setItemChecked(i, chosen != null && chosen.contains(apps.get(i).getPackageName()));
        }
        lvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView has already toggled the row before this callback, so the count
                // includes it. Example: with customCount 3 and three rows ticked, ticking a fourth
                // gives 4 > 3, and the row is unticked again with a toast.
                if (lvApp.getCheckedItemCount() > customCount) {
                    lvApp.setItemChecked(position, false);
                    showToast("最多选择" + customCount + "个应用");
                }
            }
        });
        btnDone.setVisibility(View.VISIBLE);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> packages = new ArrayList<>();
                SparseBooleanArray checked = lvApp.getCheckedItemPositions();
                // Walks the apps in list order rather than the sparse array, so packages come out
                // in display order; positions absent from the array read as false.
                for (int i = 0; i < apps.size(); i++) {
                    if (checked.get(i)) packages.add(apps.get(i).getPackageName());
                }
                EventBus.getDefault().post(new EventBusBean(200, packages));
                finish();
            }
        });
    }
}
