/*
 * Builds a selectable list panel for a filter tab. The constructor stores parallel arrays of
 * display texts and values, inflates the layout, picks one of four backgrounds by style index and
 * wires a ChooseItemAdapter. Each item click updates the shown text and reports the tapped row's
 * value and text to the registered OnAreaSelectListener. getShowText supplies a label a tab bar
 * can display, and the empty onShow and onHide satisfy TabContent.
 */
package com.bz.lingchu.filtrate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bz.lingchu.R;
import com.bz.lingchu.adapter.ChooseItemAdapter;

public class ChooseAreaView extends RelativeLayout implements TabContent {

    private Context context;

    /**
     * Display texts; values[i] is the value reported for items[i], so both arrays need the same
     * length.
     */
    private String[] items;

    private String[] values;

    private ChooseItemAdapter adapter;

    private ListView listView;

    private int styleIndex;

    private OnAreaSelectListener selectListener;

    /**
     * Returned by getShowText; it only changes when a row is tapped while a select listener is
     * set.
     */
    private String showText = "item1";

    private String selectedValue;

    public ChooseAreaView(Context context, String[] items, String[] values, int style) {
        super(context);
        this.items = items;
        this.values = values;
        styleIndex = style;
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_distance, this, true);
        // Style indices outside 0 to 3 leave the default background in place.
        switch (styleIndex) {
            case 0:
                this.setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_item0));
                break;
            case 1:
                this.setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_item1));
                break;
            case 2:
                this.setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_item2));
                break;
            case 3:
                this.setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_item3));
                break;
        }

        listView = (ListView) findViewById(R.id.listView);
        adapter = new ChooseItemAdapter(context, items, R.drawable.choose_item_right, R.drawable.choose_eara_item_selector);
        adapter.setTextSize(17.0F);

        // Marks the first row whose value equals selectedValue as selected and uses that row's
        // text as the shown label.
        if (selectedValue != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(selectedValue)) {
                    adapter.setSelectedPosition(i);
                    showText = items[i];
                    break;
                }
            }
        }

        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ChooseItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int location) {
                // Without a listener, taps do not update showText either, so setOnSelectListener
                // has to be called before the user can interact with the list.
                if (selectListener != null) {
                    showText = items[location];
                    selectListener.onSelect(values[location], items[location]);
                }
            }
        });
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    public String getShowText() {
        return showText;
    }

    public void setOnSelectListener(OnAreaSelectListener listener) {
        this.selectListener = listener;
    }

    public interface OnAreaSelectListener {
        void onSelect(String valueId, String valueString);
    }
}
