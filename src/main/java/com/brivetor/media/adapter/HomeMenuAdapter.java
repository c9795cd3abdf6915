/*
 * Shows a list of HomeMenuBean.Menu entries in a RecyclerView, each row with an icon, a name and a
 * progress bar, and reports clicks through the listener inherited from BaseRecyclerAdapter. The
 * list is held by reference, so changes to it appear only after the caller notifies the adapter.
 */
package com.brivetor.media.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivetor.media.R;
import com.brivetor.media.base.BaseRecyclerAdapter;
import com.brivetor.media.bean.HomeMenuBean;
import com.brivetor.media.util.ImageLoader;

import java.util.List;

/**
 * 首页菜单：图标、名称和下载进度，获得焦点的一项用配置的 checked 颜色标出
 */
public class HomeMenuAdapter extends BaseRecyclerAdapter<HomeMenuAdapter.MenuHolder> {

    private Context context;
    private List<HomeMenuBean.Menu> menus;
    /**
     * Background for the focused row, resolved once in the constructor.
     */
    private int checkedColor;

    public HomeMenuAdapter(Context context, List<HomeMenuBean.Menu> menus, String checked) {
        this.context = context;
        this.menus = menus;
        // If the color string cannot be parsed, for example a malformed value such as "orange1",
        // Color.parseColor throws and the focus color resource is used instead; "#FF8800" would
        // parse directly.
        try {
            checkedColor = Color.parseColor(checked);
        } catch (Exception e) {
            checkedColor = context.getResources().getColor(R.color.focus);
        }
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuHolder(LayoutInflater.from(context).inflate(R.layout.item_home_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(final MenuHolder holder, int position) {
        final HomeMenuBean.Menu menu = menus.get(position);
        // A locally set drawable wins over the image URL; the image is loaded by ImageLoader only
        // when the drawable is null.
        if (menu.getDrawable() != null) {
            holder.ivIcon.setImageDrawable(menu.getDrawable());
        } else {
            ImageLoader.getInstance().loadNormalImg(context, menu.getImage(), holder.ivIcon);
        }
        holder.tvName.setText(menu.getName());
        holder.pbProgress.setProgress(menu.getProgress());
        // Shown only strictly between 0 and 100: 0 and 100 both hide the bar, 45 shows it.
        holder.pbProgress.setVisibility(menu.getProgress() > 0 && menu.getProgress() < 100 ? View.VISIBLE : View.GONE);
        // Listeners are set on every bind because recycled holders still carry those of their
        // previous item; the focus listener paints the row with checkedColor while focused and
        // clears it otherwise.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                v.setBackgroundColor(hasFocus ? checkedColor : Color.TRANSPARENT);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // getAdapterPosition is read at click time, so it reflects moves since binding
                    // and can be RecyclerView.NO_POSITION if the item was removed.
                    onItemClickListener.onItemClickListener(menu, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Ids equal positions, so an item keeps its id only while the list order does not change.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }

    /**
     * Caches the three child views of item_home_menu so binding does not look them up again.
     */
    static class MenuHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        ProgressBar pbProgress;

        MenuHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvName = itemView.findViewById(R.id.tv_name);
            pbProgress = itemView.findViewById(R.id.pb_progress);
        }
    }
}
