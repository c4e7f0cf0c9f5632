/*
 * Shows the images of one post as grid cells, one per entry in imageDirs, each forced to 300 by
 * 300 pixels and loaded from the server by its relative path. Tapping a cell opens the photo
 * detail screen with the whole path array and the tapped index.
 */
package com.bz.lingchu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.activity.PostDetailPhotoActivity;
import com.bz.lingchu.util.UiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

//帖子列表页中用来显示图片的适配器
public class PostPhotoGridAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private Context context;
    private String[] imageDirs;
    private String[] thumbnails;
    public PostPhotoGridAdapter(Context context, String[] imageDirs, String[] thumbnails){
        this.imageDirs = imageDirs;
        this.thumbnails = thumbnails;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        // One cell per image path; thumbnails does not change the count.
        return imageDirs.length;
    }

    @Override
    public Object getItem(int i) {
        // getItem and getItemId carry no data; cells are addressed only by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.news_item_grid, null);
        ImageView gridIcon = (ImageView) view.findViewById(R.id.news_list_grid_icon);
        ViewGroup.LayoutParams params = gridIcon.getLayoutParams();
        // Layout params are in raw pixels, so the cell's physical size varies with screen density.
        params.height = 300;
        params.width = 300;
        gridIcon.setLayoutParams(params);
        String url = "http://www.recipes.example:8080/server";
        // If the path lookup throws, a toast is shown and url stays the bare base address, which
        // is still passed to the loader.
        try{
            url+=imageDirs[position];}
        catch (Exception e)
        {
            UiUtil.showToast(context,"图片路径出错");
        }
        ImageLoader loader = ImageLoader.getInstance();
        loader.displayImage(url,gridIcon,AppContext.imageOptions);
        gridIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(context, PostDetailPhotoActivity.class);
                // The full array goes with the index so the detail screen can show the tapped
                // image among the others.
                intent.putExtra("imageDirs", imageDirs);
                intent.putExtra("position",position );
                context.startActivity(intent);
            }
        });
        return view;
    }
}
