/*
 * Shows scanned devices as RecyclerView rows, one per ScannedDevice in the caller's list, and
 * draws the selected row in a highlight color. The list is held by reference, so callers change it
 * and then notify the adapter. Taps are forwarded as row positions to an OnItemClickListener, and
 * the owner moves or removes the highlight through setSelectedPosition and clearSelection, each of
 * which rebinds every row.
 */
package com.quarinor.babylamp.model.device.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.model.device.bean.ScannedDevice;

import java.util.List;

public class AvaliableDevicesAdapter extends RecyclerView.Adapter {

    private final List<ScannedDevice> devices;
    private final LayoutInflater inflater;
    private OnItemClickListener itemClickListener;
    /**
     * -1 means no row is selected, since real positions start at 0.
     */
    private int selectedPosition = -1;

    public AvaliableDevicesAdapter(Context context,
            List<ScannedDevice> devices) {
        inflater = LayoutInflater.from(context);
        this.devices = devices;
    }

    public void clearSelection() {
        this.selectedPosition = -1;
        // A full refresh rebinds both the previously highlighted row and the newly highlighted
        // one.
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;

    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDeviceViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((DeviceViewHolder) holder, position);
    }

    public DeviceViewHolder createDeviceViewHolder(ViewGroup parent, int viewType) {

        View itemView = inflater.inflate(R.layout.item_scan_devices_result, parent, false);
        return new DeviceViewHolder(itemView);

    }

    public void bindViewHolder(DeviceViewHolder holder, final int position) {
        ScannedDevice scannedDevice = devices.get(position);
        // The divider is hidden only under the last row, e.g. on position 2 when there are 3
        // devices.
        holder.dividerView.setVisibility(position == this.getItemCount() - 1 ? View.GONE : View
                .VISIBLE);
        String name = scannedDevice.getName();
        String mac = scannedDevice.getMac();

        // A named device shows its name followed by its address with the colons removed, e.g.
        // "Lamp" and "AA:BB:CC:DD:EE:FF" give "LampAABBCCDDEEFF"; an unnamed device shows the bare
        // address.
        if (!TextUtils.isEmpty(name)) {
            holder.nameView.setText(name.concat(mac.replace(":", "")));
        } else {
            holder.nameView.setText(mac);
        }

        holder.itemView.setBackgroundResource(
                selectedPosition == position ? R.color.add_device_bg : R.color.white);
        // The position captured at bind time is reported as is, and taps are ignored while no
        // listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView macView;
        View dividerView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_device_name);
            macView = (TextView) itemView.findViewById(R.id.tv_device_mac);
            dividerView = itemView.findViewById(R.id.view_divider);
        }
    }

    public interface OnItemClickListener {

        /**
         * 点击回调
         *
         * @param position 点击位置
         */
        void onItemClick(int position);
    }
}
