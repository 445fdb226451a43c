package com.priratia.sdl.music.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.priratia.sdl.music.MyApplication;
import com.priratia.sdl.music.R;
import com.priratia.sdl.music.db.MusicItemInfo;
import com.priratia.sdl.music.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists tracks, highlights the one playing, and lets each row toggle its favorite.
 */
public class MusicListAdapter extends BaseAdapter {
    Context mContext;
    List<MusicItemInfo> mList;
    String mListType;
    ColorStateList csl;

    public MusicListAdapter(Context context, ArrayList<MusicItemInfo> musicItemList, String mListType) {
        mContext = context;
        mList = musicItemList;
        this.mListType = mListType;
        csl = context.getResources().getColorStateList(R.color.currentplay_color);

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // There is no re-used view, inflate a new one and setup ViewHolder
            view = LayoutInflater.from(mContext).inflate(R.layout.music_fragment_list_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            // The item view is re-used, no need to inflate, get ViewHolder cached in view item
            holder = (ViewHolder) view.getTag();
        }

        holder.tvMusicName.setText(mList.get(i).getTitle());
        // Highlight current playing music item in music list
        if (MyApplication.musicService.getCurMusicItemInfo() != null) {
            // Matching by database ID rather than equals() keeps rows with the same title, artist
            // and size apart.
            if (mList.get(i).getID()==MyApplication.musicService.getCurMusicItemInfo().getID()) {
                // Set icon to the flickering animation and set music name to the highlight color
                Utils.setFlickerAnimation(holder.ivIcon);
                holder.tvMusicName.setTextColor(csl);
            } else {
                Drawable drawable = holder.ivIcon.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                    animationDrawable.stop();
                    // Stop the animation and reset icon to default bg
                    holder.ivIcon.setImageResource(R.mipmap.icon_music);
                }
                holder.tvMusicName.setTextColor(Color.WHITE);
            }
        }
        // Set on every bind because a recycled row still shows the previous row's heart.
        if (mList.get(i).getFavorite()) {
            // It is a favorited music
            holder.btnHeart.setImageResource(R.mipmap.tool_favorite_n);
        } else {
            // It is an un-favorited music
            holder.btnHeart.setImageResource(R.mipmap.tool_unfavorite_n);
        }
        // The listener keeps the bound song: the toggle may reload mList at once.
        final MusicItemInfo item = mList.get(i);
        holder.btnHeart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the toggle, the icon is redrawn from the item's flag, so it shows whatever
                // state the call left on this object.
                MyApplication.musicService.toggleMusicFavorite(item);
                if (item.getFavorite()) {
                    // It is a favorited music
                    holder.btnHeart.setImageResource(R.mipmap.tool_favorite_n);
                } else {
                    // It is an un-favorited music
                    holder.btnHeart.setImageResource(R.mipmap.tool_unfavorite_n);
                }
            }
        });

        return view;
    }

    static class ViewHolder {
        @InjectView(R.id.textView_MusicName) TextView tvMusicName;
        @InjectView(R.id.imageButton_Heart) ImageButton btnHeart;
        @InjectView(R.id.ImageView_Icon) ImageView ivIcon;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
