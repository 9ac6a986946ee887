/*
 * Backs an AdapterView of media folders, where each row shows a folder title, its count and a
 * preview image. Rows are recycled through a Holder stored as the row's tag. Row 1 is handled
 * differently from the rest: it may show a preset bitmap, the folder's first image or a fixed
 * placeholder. Every other row always loads its first image path.
 */
package com.ixnevex.cxeeditor.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.utils.CXImageLoadUtils;

import java.util.List;

class CXEMediaFileAdapter extends BaseAdapter {
    private Context context;
    private List<CXEMatterFloder> list;
    private LayoutInflater infalter;
    /**
     * Only used inside getView, which resets it at the start of each call.
     */
    private Holder holder;

    public CXEMediaFileAdapter(Context context, List<CXEMatterFloder> list) {
        this.context = context;
        this.list = list;
        infalter = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply the position.
        return list != null ? position : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;
        // A recycled view without a Holder tag is inflated again instead of being cast.
        if (convertView == null || convertView.getTag() == null) {
            holder = new Holder();
            // Inflated with no parent, so the row's root takes no layout params from the list at
            // inflation time.
            convertView = infalter.inflate(R.layout.item_check_file, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.item_check_file_tv_name);
            holder.tvCount = (TextView) convertView.findViewById(R.id.item_check_file_tv_count);
            holder.ivImage = (ImageView) convertView.findViewById(R.id.item_check_file_iv_img);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.tvCount.setTextColor(CXECommonDefine.getInstance().getColor().White);
        holder.tvName.setTextColor(CXECommonDefine.getInstance().getColor().White);

        holder.tvName.setText(list.get(position).title);

        // In lists built by CXEMatterUtils.getImage, index 1 is the second placeholder entry,
        // whose first-image path may be unset.
        if (position == 1) {
            if (list.get(1).getBitmap() != null) {
                holder.ivImage.setImageBitmap(list.get(1).getBitmap());
            } else {
                if (list.get(1).getFirstImagePath() != null && list.get(1).getFirstImagePath().length() > 0) {
                    CXImageLoadUtils.loadImage(context, "file://" + list.get(position).getFirstImagePath(), R.mipmap.ic_load_fail, holder.ivImage);
                } else {
                    holder.ivImage.setImageResource(R.mipmap.noclip);
                }
            }
        } else {
            CXImageLoadUtils.loadImage(context, "file://" + list.get(position).getFirstImagePath(), R.mipmap.ic_load_fail, holder.ivImage);
        }


        // Appending an empty string turns the int count into text; passing the int alone would be
        // read by setText as a string resource id.
        holder.tvCount.setText(list.get(position).getCount() + "");
        return convertView;
    }

    class Holder {
        private ImageView ivImage;
        private TextView tvName;
        private TextView tvCount;
    }
}
