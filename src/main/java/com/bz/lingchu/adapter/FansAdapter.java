/*
 * Lists TagItem fans, each row showing a portrait, the user name and the numeric id. getView
 * inflates a fresh row on every call and does not reuse convertView. The portrait goes to
 * ImageLoader as a fixed server prefix joined with the item's portrait path, with a placeholder
 * shown while loading and on failure, and memory and disk caching on. getItem and getItemId both
 * return the position.
 */
package com.bz.lingchu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bz.lingchu.R;
import com.bz.lingchu.bean.TagItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FansAdapter extends BaseAdapter {
    private List<TagItem> fans;
    private Context context;
    private LayoutInflater inflater;

    public FansAdapter(Context context, List<TagItem> fans) {
        // The caller's list is stored as passed; changes to it appear after notifyDataSetChanged.
        this.fans = fans;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return fans.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.fans_list_view_item, null);

        ImageView icon = (ImageView) convertView.findViewById(R.id.fans_item_iv_icon);
        TextView name = (TextView) convertView.findViewById(R.id.fans_item_tv_name);
        TextView id = (TextView) convertView.findViewById(R.id.fans_item_tv_id);

// 使用加载过程显示图片(ImageLoader)
        ImageLoader.getInstance().displayImage(
                "http://www.server.example:8080/app" + fans.get(position).getPortraitDir(), icon, new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.u15).showImageOnFail(R.drawable.u15).cacheInMemory(true)
                        .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build());

        // Appending "" turns the int id into text; setText with a bare int would be read as a
        // string resource id.
        id.setText(fans.get(position).getId() + "");
        name.setText(fans.get(position).getUserName());
        return convertView;
    }
}
