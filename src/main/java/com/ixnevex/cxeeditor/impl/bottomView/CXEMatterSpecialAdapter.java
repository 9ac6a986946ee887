/*
 * Binds a list of CXESpacialTypeMode items to row views, showing each item's name, its bitmap or
 * resource image, and a marker view for checked items. The first item's isCanCheck flag controls
 * every row: it gates the marker, picks the text colour and decides whether row clicks reach the
 * callback. A click is passed to the callback as the row's position.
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

import java.util.List;

public class CXEMatterSpecialAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<CXESpacialTypeMode> list;
    /**
     * Shared by every getView call and overwritten each time, so it holds only the views of the
     * row bound most recently.
     */
    private Holder holder;
    private CXESpecialImageAdapterCallback callback;

    public CXEMatterSpecialAdapter(Context context, List<CXESpacialTypeMode> list, CXESpecialImageAdapterCallback callback) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.callback = callback;
    }

    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        if (list != null) {
            return list.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        if (list != null) {
            return i;
        }
        return 0;
    }


    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // The tag is reused only when a recycled view arrives and a holder already exists from an
        // earlier call; the very first bind always inflates a new row.
        if (view != null && holder != null) {
            holder = (Holder) view.getTag();
        } else {
            holder = new Holder();
            view = inflater.inflate(R.layout.item_special_image, viewGroup, false);
            view.setTag(holder);
        }

        // The child views are looked up again on every bind, so the holder always points at the
        // current row's views even when its tag was reused.
        holder.ivIcn = (ImageView) view.findViewById(R.id.item_special_image_iv_img);
        holder.tvName = (TextView) view.findViewById(R.id.item_special_image_tv_name);
        holder.view = view.findViewById(R.id.item_special_image_view);
        holder.re = (RelativeLayout) view.findViewById(R.id.re);

        holder.tvName.setText(list.get(i).getName());
        // A bitmap wins over the resource id; an item with both set shows the bitmap.
        if (list.get(i).getBitmap() != null) {
            holder.ivIcn.setImageBitmap(list.get(i).getBitmap());
        } else {
            holder.ivIcn.setImageResource(list.get(i).getRes());
        }
        // The marker shows only if this item is checked and the first item allows checking; a
        // checked item stays unmarked when that flag is false.
        if (list.get(i).isChecked()) {
            if (list.get(0).isCanCheck()) {
                holder.view.setVisibility(View.VISIBLE);
            } else {
                holder.view.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.view.setVisibility(View.INVISIBLE);
        }
        if (list.get(0).isCanCheck()) {
            holder.tvName.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.tvName.setTextColor(CXECommonDefine.getInstance().getColor().TimelineCliptimeTextColor);
        }

        // A fresh listener is attached on each bind and captures the final position, so a recycled
        // row reports the position it is showing now.
        holder.re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    // The click is dropped when no callback is set or the first item disallows
                    // checking.
                    if (list.get(0).isCanCheck()) {
                        callback.click(i);
                    }

                }
            }
        });

        return view;
    }

    private class Holder {
        private ImageView ivIcn;
        private TextView tvName;
        private View view;
        private RelativeLayout re;
    }
}
