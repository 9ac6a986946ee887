/*
 * RecyclerView adapter that shows each texture model as a CXECGTexture thumbnail with its label,
 * marking the checked model through the image view's selected state. Taps go to the
 * CXETextureListener as positions, and the owner updates the checked flags and notifies the rows.
 */
package com.ixnevex.cxeeditor.impl.cgView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.cxeditor.cxeditor.R;

import java.util.List;

class CXEClipTexturedapter extends RecyclerView.Adapter<CXEClipTexturedapter.Holder> {
    private Context context;
    private LayoutInflater inflater;
    private List<CXETextureModel> list;
    private CXETextureListener callback;

    public CXEClipTexturedapter(Context context, List<CXETextureModel> list, CXETextureListener callback){
        this.context=context;
        this.list=list;
        inflater=LayoutInflater.from(context);
        this.callback=callback;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.item_clip_texture,parent,false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {

        String bmName=list.get(position).getBmName();
        CXECGTexture.getInstance(context).index(bmName);
        // The thumbnail is fetched by list position, which matches the texture index because the
        // owner builds the list in CXECGTexture order.
        holder.iv.setImageBitmap(CXECGTexture.getInstance(context).image(position));

        holder.tv.setText(list.get(position).getTextName());

        // Selected is set both ways because recycled rows may still carry the previous row's
        // state.
        if(list.get(position).isChecked()){
            holder.iv.setSelected(true);
        }else {
            holder.iv.setSelected(false);
        }

        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bound position; the owner ignores taps on the texture that is already
                // checked.
                callback.choseTexture(position);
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

    class Holder extends RecyclerView.ViewHolder{
        private CXEImageView iv;
        private TextView tv;

        public Holder(View view){
            super(view);
            iv= (CXEImageView) view.findViewById(R.id.item_clip_texture_iv);
            tv= (TextView) view.findViewById(R.id.item_clip_texture_name);

        }

    }

}
