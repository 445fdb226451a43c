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
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.priratia.sdl.music.MyApplication;
import com.priratia.sdl.music.R;
import com.priratia.sdl.music.db.ArtistItemInfo;
import com.priratia.sdl.music.service.MusicSharedPreferences;
import com.priratia.sdl.music.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists artists. When play mode is 1, the row whose name equals the playing track's artist
 * flickers and takes the highlight colour.
 */
public class ArtistListAdapter extends BaseAdapter {
    Context mContext;
    List<ArtistItemInfo> mList;
    ColorStateList csl;

    public ArtistListAdapter(Context context, ArrayList<ArtistItemInfo> list) {
        mContext = context;
        mList = list;
        // Loaded once here rather than on every row bind.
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
        // Position doubles as id, so ids do not survive reordering of the list.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Using the ViewHolder design pattern to gain efficiency in listing UI
        ViewHolder holder;
        if (view == null) {
            // There is no re-used view, inflate a new one and setup ViewHolder
            view = LayoutInflater.from(mContext).inflate(R.layout.artist_fragment_list_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            // The item view is re-used, no need to inflate, get ViewHolder cached in view item
            holder = (ViewHolder) view.getTag();
        }

        // Recycled rows may still carry another row's animation or colour. Every branch therefore
        // resets or sets both the icon and the text colour.
        if (MyApplication.musicService.getCurrentPlayMode() == MusicSharedPreferences.CURRENT_PLAY_MODE_ARTIST) {
            // Highlight current playing artist item in artist list
            if (MyApplication.musicService.getCurMusicItemInfo()!=null && mList.get(i).strGetName().equals(MyApplication.musicService.getCurMusicItemInfo().getArtist())) {
                // Set icon to the flickering animation and set artist name to the highlight color
                Utils.setFlickerAnimation(holder.ivIcon);
                holder.tvArtistName.setTextColor(csl);
            } else {
                Drawable drawable = holder.ivIcon.getDrawable();
                // Reset only when an animation is present, so a plain icon is not reloaded on each
                // bind.
                if (drawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                    animationDrawable.stop();

                    // Stop the animation and reset icon and artist name color to default color
                    holder.ivIcon.setImageResource(R.mipmap.icon_singer);
                }
                holder.tvArtistName.setTextColor(Color.WHITE);
            }
        } else {
            Drawable drawable = holder.ivIcon.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                animationDrawable.stop();

                // Stop the animation and reset icon and artist name color to default color
                holder.ivIcon.setImageResource(R.mipmap.icon_singer);
            }
            holder.tvArtistName.setTextColor(Color.WHITE);
        }

        holder.tvArtistName.setText(mList.get(i).strGetName());
        return view;
    }

    static class ViewHolder {
        @InjectView(R.id.textView_artistName) TextView tvArtistName;
        @InjectView(R.id.ImageView_Icon) ImageView ivIcon;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
