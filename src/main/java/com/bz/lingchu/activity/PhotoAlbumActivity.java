/*
 * Lists the device's image buckets in a grid through AlbumHelper. Tapping a bucket opens
 * ImageGridActivity with that bucket's image list and closes this screen. AlbumHelper is
 * initialised with the application context before loadBuckets queries it.
 */
package com.bz.lingchu.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bz.lingchu.R;
import com.bz.lingchu.adapter.BucketAdapter;
import com.bz.lingchu.base.ImageBucket;
import com.bz.lingchu.util.AlbumHelper;

import java.io.Serializable;
import java.util.List;

public class PhotoAlbumActivity extends Activity{

	List<ImageBucket> buckets;
	GridView bucketGrid;
	BucketAdapter bucketAdapter;
	AlbumHelper albumHelper;
	
	/**
	 * A static bitmap, decoded again on each loadBuckets call and reachable from other classes
	 * without an instance.
	 */
	public static Bitmap placeholderBitmap;

	private void loadBuckets(){
		buckets = albumHelper.getImagesBucketList(false);
		placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
	}

	private void initGrid(){
		bucketGrid = (GridView) findViewById(R.id.gridview);
		bucketAdapter = new BucketAdapter(this, buckets);
		bucketGrid.setAdapter(bucketAdapter);
		bucketGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PhotoAlbumActivity.this,ImageGridActivity.class);
				// The bucket's image list is cast to Serializable so it can travel as an Intent
				// extra.
				intent.putExtra("imagelist", (Serializable) buckets.get(position).imageList);
				startActivity(intent);
				// finish() removes this screen, so pressing back in the image grid does not return
				// here.
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket);

		albumHelper = AlbumHelper.getInstance();
		albumHelper.init(getApplicationContext());

		loadBuckets();
		initGrid();
	}
}
