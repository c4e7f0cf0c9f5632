/*
 * Shows a grid of images passed in the "imagelist" extra and lets the user pick some through
 * ImageGridAdapter. The adapter reports the selection count, which becomes the confirm button's
 * label. The adapter is also given messageHandler, whose message 0 shows the three-image limit
 * toast. On confirm the chosen paths are appended to the shared ImageSelection.selectedPaths,
 * capped at three in total, and the activity closes.
 */
package com.bz.lingchu.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.bz.lingchu.R;
import com.bz.lingchu.adapter.ImageGridAdapter;
import com.bz.lingchu.base.ImageItem;
import com.bz.lingchu.base.ImageSelection;
import com.bz.lingchu.util.AlbumHelper;

import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity extends Activity {
    List<ImageItem> imageList;
    GridView gridView;
    ImageGridAdapter gridAdapter;
    AlbumHelper imageManager;
    Button confirmButton;
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(ImageGridActivity.this, "最多选择3张图片", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    private void initView() {
        gridView = (GridView) findViewById(R.id.gridview);
        // A transparent selector removes the grid's default pressed highlight.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridAdapter = new ImageGridAdapter(ImageGridActivity.this, imageList, messageHandler);
        gridView.setAdapter(gridAdapter);
        gridAdapter.setSelectionListener(new ImageGridAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(int selectionNum) {
                // For example, two selected images give the label "完成(2)".
                confirmButton.setText("完成(" + selectionNum + ")");
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                gridAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        imageManager = AlbumHelper.getInstance();
        imageManager.init(getApplicationContext());
        imageList = (List<ImageItem>) getIntent().getSerializableExtra("imagelist");
        initView();
        // Looked up after initView registers the selection listener that uses it; that listener
        // runs only on user interaction, after onCreate has finished.
        confirmButton = (Button) findViewById(R.id.bt);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<String> list = new ArrayList<>();
                for (String item : gridAdapter.selectedImages.values()) {
                    list.add(item);
                }
                for (int i = 0; i < list.size(); i++) {
                    // The cap counts paths already in selectedPaths: with 2 there and 2 newly
                    // chosen, only the first new one is added.
                    if (ImageSelection.selectedPaths.size() < 3) {
                        ImageSelection.selectedPaths.add(list.get(i));
                    }
                }
                ImageGridActivity.this.finish();
            }
        });
    }
}
