/*
 * Base for the app's activities. It marks the application as started on creation, binds annotated
 * view fields once the layout is set, and offers toast and linear layout manager helpers.
 */
package com.brivetor.media.base;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.brivetor.media.application.TvApplication;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TvApplication.getInstance().setStart(true);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Binding must follow inflation; only this int overload binds, and the other
        // setContentView forms do not.
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void setRecyclerViewLinearManager(RecyclerView recyclerView, int orientation) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, orientation, false));
    }
}
