/*
 * Browses on-demand video in three columns: the menus passed in the "menus" extra, the movies of a
 * chosen menu fetched through the TV model, and the episodes of a chosen movie. Picking a menu
 * hides the episode column and reloads movies. Picking a movie remembers it in movie and lists its
 * episodes. Picking an episode records playback state in TvApplication and opens PlayerActivity.
 * The first menu is loaded on open.
 */
package com.brivetor.media.mvp.view.movie;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brivetor.media.R;
import com.brivetor.media.application.TvApplication;
import com.brivetor.media.base.BaseActivity;
import com.brivetor.media.bean.HomeMenuBean;
import com.brivetor.media.bean.MovieDetailBean;
import com.brivetor.media.bean.VideoTvBean;
import com.brivetor.media.bean.WatchedTvBean;
import com.brivetor.media.enmus.PlayType;
import com.brivetor.media.mvp.model.ITvModel;
import com.brivetor.media.mvp.model.TvModelImpl;
import com.brivetor.media.mvp.view.play.PlayerActivity;
import com.brivetor.media.net.subscribers.SubscriberOnListener;
import com.brivetor.media.net.util.GsonFormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 点播：视频菜单、菜单下的影片、影片的剧集
 */
public class MovieActivity extends BaseActivity {

    private ListView lvMenu;
    private ListView lvMovie;
    private ListView lvEpisode;
    /**
     * Passed in as a serializable extra; it must hold at least one menu, since the first is loaded
     * on open.
     */
    private List<HomeMenuBean.Menu> menus;
    private List<MovieDetailBean> movies = new ArrayList<>();
    /**
     * The movie whose episodes are listed; episode clicks and play read it.
     */
    private MovieDetailBean movie;
    private ITvModel tvModel = new TvModelImpl();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        lvMenu = findViewById(R.id.lv_one);
        lvMovie = findViewById(R.id.lv_two);
        lvEpisode = findViewById(R.id.lv_three);
        menus = (List<HomeMenuBean.Menu>) getIntent().getSerializableExtra("menus");
        List<String> names = new ArrayList<>();
        for (HomeMenuBean.Menu menu : menus) {
            names.add(menu.getName());
        }
        setItems(lvMenu, names);
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loadMovies(menus.get(position));
            }
        });
        lvMovie.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                movie = movies.get(position);
                List<String> episodes = new ArrayList<>();
                for (MovieDetailBean.EpisodeBean episode : movie.getEpisodes()) {
                    episodes.add(episode.getName());
                }
                setItems(lvEpisode, episodes);
            }
        });
        lvEpisode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match because the episode column was built from this same movie's
                // episode list.
                play(movie.getEpisodes().get(position));
            }
        });
        loadMovies(menus.get(0));
    }

    /**
     * Replaces the column's rows and makes it visible, which undoes the hide that loadMovies
     * applies to the episode column.
     */
    private void setItems(ListView listView, List<String> items) {
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        listView.setVisibility(View.VISIBLE);
    }

    private void loadMovies(HomeMenuBean.Menu menu) {
        // Episodes of the previously picked movie no longer belong to the new menu, so their
        // column is hidden until a movie is picked.
        lvEpisode.setVisibility(View.GONE);
        tvModel.getMovies(menu.getId(), new SubscriberOnListener() {
            @Override
            public void onStart() {

            }

            @Override
            @SuppressWarnings("unchecked")
            public void onSucceed(Object object) {
                // The model hands back a movie list that is already parsed; the adapter is rebuilt
                // at once so click positions match movies.
                movies = (List<MovieDetailBean>) object;
                List<String> names = new ArrayList<>();
                for (MovieDetailBean movieDetailBean : movies) {
                    names.add(movieDetailBean.getName());
                }
                setItems(lvMovie, names);
            }

            @Override
            public void onError(int code, String message) {
                showToast(message);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void play(MovieDetailBean.EpisodeBean episode) {
        TvApplication app = TvApplication.getInstance();
        // Playback state goes on TvApplication rather than into the intent, which carries no
        // extras.
        app.setPlayType(PlayType.PLAY_TYPE_VIDEO.getValue());
        app.setLastPlayInfoJson(GsonFormatUtil.toJson(new VideoTvBean(movie, episode), VideoTvBean.class));
        app.setEpisodes(movie.getEpisodes());
        // Watched records are keyed by the movie id as a string. A new record is made on the first
        // play of a movie, and each play appends the episode name before saving.
        WatchedTvBean watchedTvBean = app.getWatchedTvs(movie.getId() + "");
        if (watchedTvBean == null) {
            watchedTvBean = new WatchedTvBean();
            watchedTvBean.setId(movie.getId() + "");
        }
        watchedTvBean.setName(movie.getName());
        watchedTvBean.getPlayedCount().add(episode.getName());
        app.setWatchedTvs(watchedTvBean);
        startActivity(new Intent(this, PlayerActivity.class));
    }
}
