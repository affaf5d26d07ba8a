/*
 * Binds DevicesInfo records to rows of a RecyclerView and reports taps through DeviceItemListener
 * with the row's position and a mode flag. The position is stored as the tag of both the row
 * layout and the link button, and onClick reads it back. showLinkButton decides, for the whole
 * adapter, whether rows show a link button or a connected icon; it is read when a holder is built
 * and again on every bind.
 */
package com.quarinor.babylamp.model.device.devicemanager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.db.DevicesInfo;

import java.util.List;

public class DevicesListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    /**
     * Held by reference, not copied, so the owner can refill the list and call
     * notifyDataSetChanged.
     */
    private List<DevicesInfo> devices;
    private DeviceItemListener itemListener;

    /**
     * Must be set before rows are created, because the view holder constructor reads it once.
     */
    private boolean showLinkButton =  false;
    private boolean editMode = false;

    /**
     * position is the row index in devices; editMode tells the receiver which mode the tap came
     * from.
     */
    public interface DeviceItemListener {
        void onItemClick(int position, boolean editMode);

    }

    /**
     * An inner class rather than a static one, so its constructor can read the adapter's
     * showLinkButton.
     */
    public class DevicesViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView macText;
        Button linkButton;
        RelativeLayout itemLayout;
        ImageView connectedIcon;

        public DevicesViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.glass_name);
            macText = (TextView) itemView.findViewById(R.id.glass_mac);
            linkButton = (Button) itemView.findViewById(R.id.btn_link_glass);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_devices);
            connectedIcon = (ImageView) itemView.findViewById(R.id.iv_connected);
            // Without a link button the connected icon takes its place; bindDeviceViewHolder later
            // sets the icon per device.
            if (!showLinkButton) {
                linkButton.setVisibility(View.GONE);
                connectedIcon.setVisibility(View.VISIBLE);
            } else {
                connectedIcon.setVisibility(View.GONE);
            }
        }

    }

    public DevicesListAdapter(Context context, List<DevicesInfo> devices) {
        this.context = context;
        this.devices = devices;
    }

    public DevicesViewHolder createDeviceViewHolder(ViewGroup parent, int viewType) {
        return new DevicesViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_devices_list, parent, false));
    }

    public void bindDeviceViewHolder(DevicesViewHolder holder, final int position) {
        holder.nameText.setText(devices.get(position).getDeviceName());
        holder.macText.setText("设备号：" + devices.get(position).getDeviceMac());
        holder.itemLayout.setOnClickListener(this);
        holder.linkButton.setOnClickListener(this);
        // Both views share this adapter as click listener and carry the position in their tags.
        holder.linkButton.setTag(position);
        holder.itemLayout.setTag(position);
        // Rows with a link button keep connectedIcon gone, as the holder set it. Otherwise its
        // visibility follows each device's state; a row that is not connecting gets INVISIBLE,
        // which keeps its space in the layout.
        if (showLinkButton) {
            holder.connectedIcon.setVisibility(View.GONE);
        } else if (devices.get(position).isConnecting()) {
            holder.connectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.connectedIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void setItemListener(DeviceItemListener listener) {
        this.itemListener = listener;
    }

    public void setShowLinkButton(boolean showLinkButton) {
        this.showLinkButton = showLinkButton;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        this.notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createDeviceViewHolder, so the cast holds.
        bindDeviceViewHolder((DevicesListAdapter.DevicesViewHolder) holder, position);
    }

    /**
     * Link button taps always report editMode false; row taps report the current edit mode and are
     * dropped when no listener is set.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_link_glass) {
            itemListener.onItemClick((int) v.getTag(), false);
        } else if (v.getId() == R.id.item_devices) {
            if (itemListener != null) {
                if (editMode) {
                    itemListener.onItemClick((int) v.getTag(), true);
                } else {
                    itemListener.onItemClick((int) v.getTag(), false);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDeviceViewHolder(parent, viewType);
    }

}
