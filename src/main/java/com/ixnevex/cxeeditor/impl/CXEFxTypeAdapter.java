/*
 * Shows effect-type names in a RecyclerView, one TextView row per CXECameraFxTypeModel, and colors
 * checked entries differently from unchecked ones. Row taps are reported by index through
 * CXEFxTypeAdapterListener. The list is held by reference, so the caller changes checked state in
 * the models and rebinds to update the colors.
 */
package com.ixnevex.cxeeditor.impl;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.cxeditor.cxeditor.R;

import java.util.List;

class CXEFxTypeAdapter extends RecyclerView.Adapter<CXEFxTypeAdapter.Holder> {
    private Context context;
    private List<CXECameraFxTypeModel> list;
    private LayoutInflater inflater;
    private CXEFxTypeAdapterListener listener;

    public CXEFxTypeAdapter(Context context, List<CXECameraFxTypeModel> list, CXEFxTypeAdapterListener listener) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_camera_fx_type, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        holder.tvName.setText(list.get(position).getName());
        // A checked item gets an opaque accent color and every other item plain white. Both
        // branches set a color because a recycled holder keeps the previous row's color.
        if (list.get(position).isChecked()) {
            holder.tvName.setTextColor(0xFFea9215);
        } else {
            holder.tvName.setTextColor(0xFFffffff);
        }
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, in which case taps are ignored.
                if (listener != null) {
                    listener.onclick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        return list != null ?  list.size() : 0;
    }


    class Holder extends RecyclerView.ViewHolder {
        private TextView tvName;

        public Holder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.item_camera_fx_type_tv);
        }
    }
}
