/*
 * Shows CXECGItemModel entries as a list of image tiles and reports which one was tapped.
 * onCreateViewHolder inflates each row and Holder looks up its image and container views once.
 * onBindViewHolder then fills the image, either from the model's in-memory bitmap or by loading
 * its path from the app's assets folder. Taps go to the CXESubFunctionSlectListener as the adapter
 * position.
 */
package com.ixnevex.cxeeditor.impl.bottomView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.utils.CXImageLoadUtils;

import java.util.List;

public class CXECGModelAdapter extends RecyclerView.Adapter<CXECGModelAdapter.Holder>{

    private Context context;
    private List<CXECGItemModel> list;
    private LayoutInflater inflater;
    private CXESubFunctionSlectListener listener;

    public CXECGModelAdapter(Context context, List<CXECGItemModel> list, CXESubFunctionSlectListener listener) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself; attaching it
        // here would add the view twice.
        return new Holder(inflater.inflate(R.layout.item_cg_model,parent,false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        if (list.get(position).getBm()!=null) {
            holder.ivIcon.setImageBitmap(list.get(position).getBm());
        } else{
            CXImageLoadUtils.loadImage(context, "file:///android_asset/" + list.get(position).getPath(), R.mipmap.noclip, holder.ivIcon);
        }

        // The click reports the position captured when this row was bound. A null listener makes
        // the tap do nothing.
        holder.lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null){
                    listener.select(position);
                }
            }
        });


    }



    @Override
    public int getItemCount() {
        // A null list reports zero items, so no rows are bound.
        if (list!=null){
            return list.size();
        }else {
            return 0;
        }
    }


    class Holder extends RecyclerView.ViewHolder{

        private ImageView ivIcon;
        private LinearLayout lin;
        public Holder(View itemView) {
            super(itemView);
            ivIcon = (ImageView)itemView.findViewById(R.id.item_cg_model_image);
            lin = (LinearLayout)itemView.findViewById(R.id.item_cg_model);
        }
    }
}
