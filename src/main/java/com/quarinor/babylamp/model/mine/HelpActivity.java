/*
 * Shows the help screen as a vertical list of instruction images, one per row, using
 * HelpRecyclerAdapter over a list of drawable ids filled in onInitView.
 */
package com.quarinor.babylamp.model.mine;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助页面
 */

public class HelpActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private HelpRecyclerAdapter adapter;

    /**
     * Drawable resource ids for the rows; list order is display order.
     */
    private List<Integer> iconIds = new ArrayList<>();

    @Override
    protected int getLayoutViewId() {
        return R.layout.activity_help;
    }

    @Override
    protected void onInitView() {
        mTitleBar.setTitle(R.string.personal_center_help_center);
        mTitleBar.setLeftTextColor(getResources().getColor(R.color.titlebar_text_color));
        mTitleBar.setLeftImageResource(R.mipmap.title_back);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Twelve instruction images are added in sequence, so the first row shows image 1 and the
        // last shows image 12.
        iconIds.add(R.mipmap.ic_instruction_1);
        iconIds.add(R.mipmap.ic_instruction_2);
        iconIds.add(R.mipmap.ic_instruction_3);
        iconIds.add(R.mipmap.ic_instruction_4);
        iconIds.add(R.mipmap.ic_instruction_5);
        iconIds.add(R.mipmap.ic_instruction_6);
        iconIds.add(R.mipmap.ic_instruction_7);
        iconIds.add(R.mipmap.ic_instruction_8);
        iconIds.add(R.mipmap.ic_instruction_9);
        iconIds.add(R.mipmap.ic_instruction_10);
        iconIds.add(R.mipmap.ic_instruction_11);
        iconIds.add(R.mipmap.ic_instruction_12);
        // The adapter is created after the list is filled and reads it by position when binding
        // rows.
        adapter = new HelpRecyclerAdapter(HelpActivity.this, iconIds);
        recyclerView.setAdapter(adapter);
    }
}
