/*
 * RecyclerView adapter that shows each CXEFontModel as its sample name drawn in its own typeface
 * and highlights the checked model. The adapter holds the list by reference, so checked flags
 * changed by the owner appear once the owner notifies those rows. Taps are passed to the
 * CXEClipFontListener as positions.
 */
package com.ixnevex.cxeeditor.impl.cgView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.CXECommonDefine;

import java.util.List;

class CXEClipFontAdapter extends RecyclerView.Adapter<CXEClipFontAdapter.Holder> {
    private Context context;
    private LayoutInflater inflater;
    private List<CXEFontModel> list;
    private CXEClipFontListener callback;

    public CXEClipFontAdapter(Context context, List<CXEFontModel> list, CXEClipFontListener callback){
        this.context=context;
        this.list=list;
        inflater=LayoutInflater.from(context);
        this.callback=callback;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.item_clip_font,parent,false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {

        // Every row gets the divider colour, and only the divider's visibility marks the checked
        // font; that row also gets white text, while the others get white80.
        holder.tvName.setText(list.get(position).getName());
        holder.tvName.setTypeface(list.get(position).getTypeface());
        holder.viewDivider.setBackgroundColor(CXECommonDefine.getInstance().getColor().TimelineViewCusor);

        if(list.get(position).isChecked()){
            holder.viewDivider.setVisibility(View.VISIBLE);
            holder.tvName.setTextColor(context.getResources().getColor(R.color.white));
        }else {
            holder.viewDivider.setVisibility(View.INVISIBLE);
            holder.tvName.setTextColor(context.getResources().getColor(R.color.white80));
        }

        // Reports the bound position, and the owner decides whether anything changes.
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.check(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        if(list!=null){
            return list.size();
        }
        return 0;
    }

    /**
     * Holds the name text and the divider that marks the checked row.
     */
    class Holder extends RecyclerView.ViewHolder{
        private TextView tvName;
        private View viewDivider;

        public Holder(View view){
            super(view);
            tvName= (TextView) view.findViewById(R.id.item_clip_font_tv_name);
            viewDivider=view.findViewById(R.id.item_clip_font_view);

        }

    }

}
