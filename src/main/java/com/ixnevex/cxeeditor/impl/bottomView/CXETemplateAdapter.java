/*
 * A list adapter for template thumbnails from CXESpacialTypeMode items. Each row takes its image
 * from a local file path with the name hidden, otherwise from a bitmap, otherwise from a resource.
 * A checked item shows a marker view. The first item's isCanCheck decides the text color and
 * whether taps reach the callback for every row, not only for the first.
 */
package com.ixnevex.cxeeditor.impl.bottomView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.CXECommonDefine;
import com.ixnevex.cxeeditor.impl.data.CXESpacialTypeMode;
import com.ixnevex.cxeeditor.impl.utils.CXImageLoadUtils;

import java.util.List;

public class CXETemplateAdapter extends BaseAdapter{

    private Context context;
    private List<CXESpacialTypeMode> list;
    private LayoutInflater inflater;
    private CXESpecialImageAdapterCallback callback;
    /**
     * A single holder field is shared across calls and reassigned on each getView, so it refers
     * only to the row being built.
     */
    private Holder holder;

    public CXETemplateAdapter(Context context, List<CXESpacialTypeMode> list, CXESpecialImageAdapterCallback callback) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return list != null ? list.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return list != null ? i : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuse needs both a recycled view and an earlier holder. On the first call holder is
        // still null, so a new row is always inflated.
        if(convertView != null && holder != null){
            holder = (Holder) convertView.getTag();
        }else{
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_special_image, parent,false);
            convertView.setTag(holder);
        }

        // The child views are looked up again on every call, even for a reused row, so a recycled
        // view's tag is refreshed either way.
        holder.ivIcn = convertView.findViewById(R.id.item_special_image_iv_img);
        holder.tvName = convertView.findViewById(R.id.item_special_image_tv_name);
        holder.view = convertView.findViewById(R.id.item_special_image_view);
        holder.re = convertView.findViewById(R.id.re);

        holder.tvName.setText(list.get(position).getName());

        if(list.get(position).isLocal()){
            holder.tvName.setVisibility(View.GONE);
            CXImageLoadUtils.loadImage(context,"file://" +list.get(position).getPath(),R.mipmap.fxsample,holder.ivIcn);
        } else if (list.get(position).getBitmap() != null) {
            holder.ivIcn.setImageBitmap(list.get(position).getBitmap());
            holder.tvName.setVisibility(View.VISIBLE);
        } else {
            holder.ivIcn.setImageResource(list.get(position).getRes());
            holder.tvName.setVisibility(View.VISIBLE);
        }

        if (list.get(position).isChecked()) {
            holder.view.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so checked and unchecked rows
            // lay out alike.
            holder.view.setVisibility(View.INVISIBLE);
        }

        // getView runs only when getCount is above 0, so index 0 exists here.
        if (list.get(0).isCanCheck()) {
            holder.tvName.setTextColor(context.getResources().getColor(R.color.white));
        }else{
            holder.tvName.setTextColor(CXECommonDefine.getInstance().getColor().TimelineCliptimeTextColor);
        }

        holder.re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The tap reports the position captured when this row was built; it is dropped
                    // when there is no callback or when the first item cannot be checked.
                    if (callback != null && list.get(0).isCanCheck()) {
                        callback.click(position);
                    }
            }
        });
        return convertView;
    }

    private class Holder{
        private ImageView ivIcn;
        private TextView tvName;
        private View view;
        private RelativeLayout re;
    }
}
