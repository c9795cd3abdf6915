/*
 * Two-column picker: channels from TvApplication on the left and the program guide of the selected
 * channel on the right. Selecting a channel stores it and asks PlayerPresenter for its guide. The
 * reply arrives through the PlayerView callbacks, which save the entries and the server's current
 * time and fill the guide column. Picking a guide entry stamps it with its play type and the
 * channel's number, name, URLs and guide key, returns it as the result and closes. The current
 * channel is loaded on open.
 */
package com.brivetor.media.mvp.view.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brivetor.media.R;
import com.brivetor.media.application.TvApplication;
import com.brivetor.media.base.BaseMvpActivity;
import com.brivetor.media.bean.EpgInfoBean;
import com.brivetor.media.bean.PlayBean;
import com.brivetor.media.mvp.precenter.PlayerPresenter;
import com.brivetor.media.mvp.view.play.PlayerView;
import com.brivetor.media.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道和所选频道的节目单；返回 "epginfo"：258 直播，257 回看，259 预约
 */
public class HistoryDialogActivity extends BaseMvpActivity<PlayerView, PlayerPresenter> implements PlayerView {

    private ListView lvChannel;
    private ListView lvEpg;
    private List<PlayBean> channels;
    private PlayBean channel;
    private List<EpgInfoBean> epgs = new ArrayList<>();
    /**
     * Server time of the last guide reply, used to classify entries; it is 0 until the first
     * reply.
     */
    private long now;

    @Override
    protected PlayerPresenter createPresenter() {
        return new PlayerPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        lvChannel = findViewById(R.id.lv_one);
        lvEpg = findViewById(R.id.lv_two);
        lvEpg.setVisibility(View.VISIBLE);
        channels = TvApplication.getInstance().getPlayBeans();
        List<String> names = new ArrayList<>();
        for (PlayBean playBean : channels) {
            names.add(playBean.getNum() + "  " + playBean.getName());
        }
        lvChannel.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        lvChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectChannel(channels.get(position));
            }
        });
        lvEpg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EpgInfoBean epgInfoBean = epgs.get(position);
                // The returned entry must carry everything the caller needs to play it, so the
                // channel details are copied onto it.
                epgInfoBean.setLiveType(getLiveType(epgInfoBean));
                epgInfoBean.setName(channel.getName());
                epgInfoBean.setLiveNum(channel.getNum());
                epgInfoBean.setLiveUrl(channel.getUrl());
                epgInfoBean.setLiveUrl_udp(channel.getUrl_udp());
                epgInfoBean.setEpg(channel.getEpg());
                setResult(RESULT_OK, new Intent().putExtra("epginfo", epgInfoBean));
                finish();
            }
        });
        selectChannel(TvApplication.getInstance().getNowPlayBean());
    }

    private void selectChannel(PlayBean playBean) {
        channel = playBean;
        mPresenter.getEpgInfo(playBean.getEpg());
    }

    /**
     * Classifies an entry against the server time. Example with now = 1000: an entry ending at
     * 1000 gives 257, because ending at now counts as past; one starting at 1500 gives 259; one
     * from 900 to 1200 gives 258.
     */
    private int getLiveType(EpgInfoBean epgInfoBean) {
        if (epgInfoBean.getEndtime() <= now) return 257;
        if (epgInfoBean.getStarttime() > now) return 259;
        return 258;
    }

    @Override
    public void getEpgInfoSuccess(List<EpgInfoBean> epgInfoBeans, long now) {
        this.now = now;
        epgs = epgInfoBeans;
        String[] states = {"回看", "直播", "预约"};
        List<String> items = new ArrayList<>();
        for (EpgInfoBean epgInfoBean : epgInfoBeans) {
            items.add(DateUtil.timestampToString(epgInfoBean.getStarttime(), "HH:mm") + "  " + epgInfoBean.getTitle()
                    + "  " + states[getLiveType(epgInfoBean) - 257]);
        }
        lvEpg.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }

    @Override
    public void getEpgInfoFail(String msg) {
        // The entries and the adapter are cleared together, so the column and the click indexes
        // stay empty together.
        epgs = new ArrayList<>();
        lvEpg.setAdapter(null);
        showToast(msg);
    }
}
