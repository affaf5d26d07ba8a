/*
 * Backs a RecyclerView of full images: each row inflates item_help_list and shows the drawable id
 * found at its position in the given list.
 */
package com.quarinor.babylamp.model.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quarinor.babylamp.R;

import java.util.List;

public class HelpRecyclerAdapter extends RecyclerView.Adapter {
    private List<Integer> icons;
    public Context context;

    public HelpRecyclerAdapter(Context context, List<Integer> icons) {
        this.context = context;
        // The list is kept by reference, so the item count and bound images follow the list the
        // caller passed in.
        this.icons = icons;
    }

    public HelpViewHolder createHelpViewHolder(ViewGroup parent, int viewType) {
        return new HelpViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help_list, parent, false));
    }

    public void bindHelpViewHolder(HelpViewHolder viewHolder, int position) {
        viewHolder.imageView.setImageResource(icons.get(position));
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    public class HelpViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public HelpViewHolder(View itemView) {
            super(itemView);
            // The image view is looked up once per holder, so binding only sets the drawable.
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only HelpViewHolder instances.
        bindHelpViewHolder((HelpViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHelpViewHolder(parent, viewType);
    }
}
