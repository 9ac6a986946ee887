/*
 * Shows CXESpacialTypeMode entries as rows with a name and an image, and forwards taps to a
 * CXESpecialImageAdapterCallback. Each bind picks the image source from the entry. A local entry
 * is loaded from a file path. A non-local entry uses its bitmap if present, else its resource id.
 * The first entry's isCanCheck flag acts as a switch for the whole list. It decides whether a
 * checked entry's indicator view is shown, which text color every name uses, and whether taps
 * reach the callback at all.
 */
package com.ixnevex.cxeeditor.impl.bottomView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.CXECommonDefine;
import com.ixnevex.cxeeditor.impl.data.CXESpacialTypeMode;
import com.ixnevex.cxeeditor.impl.utils.CXImageLoadUtils;

import java.util.List;

public class CXEClipSpecialImageAdapter extends RecyclerView.Adapter<CXEClipSpecialImageAdapter.Holder>{
    private Context context;
    private List<CXESpacialTypeMode> list;
    private LayoutInflater inflater;
    private CXESpecialImageAdapterCallback callback;

    public CXEClipSpecialImageAdapter(Context context, List<CXESpacialTypeMode> list, CXESpecialImageAdapterCallback callback){
        this.context=context;
        this.list=list;
        this.inflater=LayoutInflater.from(context);
        this.callback=callback;
    }
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new Holder(inflater.inflate(R.layout.item_special_image,parent,false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        holder.tvName.setText(list.get(position).getName());

        if (list.get(position).isLocal()){
            CXImageLoadUtils.loadImage(context,"file://"+list.get(position).getPath(),R.mipmap.fxsample,holder.ivIcn);
        }else {
            // For non-local entries a ready bitmap wins, and the resource id is the fallback.
            if (list.get(position).getBitmap()!=null){
                holder.ivIcn.setImageBitmap(list.get(position).getBitmap());
            }else {
                holder.ivIcn.setImageResource(list.get(position).getRes());
            }
        }
        // The indicator is visible only when this entry is checked and the first entry allows
        // checking. For example, a checked entry whose list starts with a non-checkable entry
        // still hides it. Each branch sets visibility explicitly, so a recycled holder never keeps
        // the previous row's state.
        if (list.get(position).isChecked()){
            if (list.get(0).isCanCheck()) {
                holder.view.setVisibility(View.VISIBLE);
            }else{
                holder.view.setVisibility(View.INVISIBLE);
            }
        }else{
            holder.view.setVisibility(View.INVISIBLE);
        }
        // Names are white while the list is enabled. Otherwise they use the shared timeline
        // clip-time color from CXECommonDefine.
        if (list.get(0).isCanCheck()){
            holder.tvName.setTextColor(context.getResources().getColor(R.color.white));
        }else {
            holder.tvName.setTextColor(CXECommonDefine.getInstance().getColor().TimelineCliptimeTextColor);
        }

        // A tap reaches the callback only when one is set and the first entry allows checking. It
        // passes the position captured at bind time.
        holder.re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (callback!=null){
                   if (list.get(0).isCanCheck()) {
                       callback.click(position);
                   }
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (list!=null){
            return list.size();
        }else {
            return 0;
        }
    }

    /**
     * Looks up the row's image, name, indicator and clickable container once per inflated view.
     */
    class Holder extends RecyclerView.ViewHolder{
        private ImageView ivIcn;
        private TextView tvName;
        private View view;
        private RelativeLayout re;

        public Holder(View itemView) {
            super(itemView);
            ivIcn=(ImageView)itemView.findViewById(R.id.item_special_image_iv_img);
            tvName=(TextView)itemView.findViewById(R.id.item_special_image_tv_name);
            view=itemView.findViewById(R.id.item_special_image_view);
            re=(RelativeLayout)itemView.findViewById(R.id.re);

        }
    }
}
