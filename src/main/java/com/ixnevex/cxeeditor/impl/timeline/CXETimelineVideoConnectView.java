/*
 * Shows the joint for one clip on the timeline: an icon for the transition type the delegate
 * reports for the clip, the transition length, and two tap areas that report a change request or a
 * connect request. The clip handle and delegate passed to the constructor are used for every
 * lookup. updateaFxFlag refreshes the icon and the length from the delegate, while taps go to the
 * listener set by setListener(lis). Taps are dropped while the delegate reports CG editing or when
 * no listener is set.
 */
package com.ixnevex.cxeeditor.impl.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClipDataHandle;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.CXEAppConstants;
import com.ixnevex.cxeeditor.impl.CXECommonDefine;
import com.ixnevex.cxeeditor.impl.CXETimlineViewDelegate;
import com.ixnevex.cxeeditor.impl.utils.CXEDateUtils;

public class CXETimelineVideoConnectView extends LinearLayout {
    private ImageView ivChange, ivConnect;
    private TextView tvTime;

    private View viewFx;
    private RelativeLayout lin;

    private Context context;

    /**
     * LayoutParams of lin, kept from the last setConnectShow call.
     */
    private LinearLayout.LayoutParams param;
    private CXETimlineViewDelegate timlineViewDelegate;
    private CXETimelineClipDataHandle clipDataHandle;
    /**
     * Null until setListener(lis) is called, and clicks are ignored until then.
     */
    private OnTimelineVideoConnectViewListener listener;
    private View viewChange, viewConncet;

    /**
     * Inflates, binds the children, sizes the container, wires the clicks and shows the current
     * transition, in that order, because each step needs the views found before it.
     */
    public CXETimelineVideoConnectView(Context context, CXETimelineClipDataHandle clipDataHandle, CXETimlineViewDelegate timlineViewDelegate) {
        super(context);
        this.context = context;
        this.clipDataHandle = clipDataHandle;
        this.timlineViewDelegate = timlineViewDelegate;
        View view = LayoutInflater.from(context).inflate(R.layout.mv_frame_connext, this);
        findView(view);
        setConnectShow();
        setListener();
        updateaFxFlag();
    }

    /**
     * Public setter for the outside listener; the private setListener() only wires the two click
     * areas.
     */
    public void setListener(OnTimelineVideoConnectViewListener lis) {
        this.listener = lis;
    }

    private void findView(View view) {
        ivChange = (ImageView) view.findViewById(R.id.mv_frame_connect_iv_change);
        ivConnect = (ImageView) view.findViewById(R.id.mv_frame_connect_iv_connect);
        lin = (RelativeLayout) view.findViewById(R.id.mv_frame_connect_lin);
        viewFx = view.findViewById(R.id.mv_frame_connect_vv_connect);
        tvTime = (TextView) view.findViewById(R.id.mv_frame_connect_tv_time);
        // The time text color comes from the color set of CXECommonDefine's shared instance.
        tvTime.setTextColor(CXECommonDefine.getInstance().getColor().TimelineCliptimeTextColor);

        viewChange = view.findViewById(R.id.mv_frame_connect_view_change);
        viewConncet = view.findViewById(R.id.mv_frame_connect_view_connect);
    }

    /**
     * Hides the length when it is below 0.01, so a zero-length transition shows nothing. Otherwise
     * it shows the value formatted by CXEDateUtils.getKeepOneBits, and concatenating with an empty
     * string turns it into text.
     */
    public void updateTime() {
        double time = timlineViewDelegate.getTransitionOutDuration(clipDataHandle);
        if (time < 0.01) {
            tvTime.setVisibility(View.GONE);
        } else {
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(CXEDateUtils.getKeepOneBits(time) + "");
        }
    }

    /**
     * Shows or hides the viewFx marker; a connect tap turns it on.
     */
    public void setConnectFXShowEnable(boolean b) {
        if (b) {
            viewFx.setVisibility(View.VISIBLE);
        } else {
            viewFx.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        viewChange.setOnClickListener(click);
        viewConncet.setOnClickListener(click);
    }

    // 外部监听事件
    public interface OnTimelineVideoConnectViewListener {
        void onChangeClip(CXETimelineClipDataHandle clipDataHandle);

        void onConnectClick(CXETimelineClipDataHandle clipDataHandle);

    }

    // 监听事件
    OnClickListener click = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // CG editing blocks both taps and is checked first, before the listener and the tapped
            // view.
            if (timlineViewDelegate.isEditIngCG()) {
                return;
            }

            if (listener == null) {
                return;
            }

            if (v.getId() == R.id.mv_frame_connect_view_change) {
                // Clips that have titles or a trailer cannot be changed, so the tap is dropped.
                if (timlineViewDelegate.hasTitlesOrTrailer(clipDataHandle)) {
                    return;
                }
                listener.onChangeClip(clipDataHandle);
            } else if (v.getId() == R.id.mv_frame_connect_view_connect) {
                // The marker is shown after the listener returns, whatever the listener did.
                listener.onConnectClick(clipDataHandle);
                setConnectFXShowEnable(true);
            }
        }
    };

    /**
     * Sizes lin to a fixed 60 by 268 pixels and shows the change icon.
     */
    public void setConnectShow() {
        param = (LinearLayout.LayoutParams) lin.getLayoutParams();
        param.width = 60;
        param.height = 268;
        lin.setLayoutParams(param);
        ivChange.setVisibility(View.VISIBLE);
    }

    /**
     * Refreshes the length first, then maps the transition type to its icon. A type with no case
     * leaves the previous image in place.
     */
    public void updateaFxFlag() {
        updateTime();
        int Transitionflag = timlineViewDelegate.getTransitionFxType(clipDataHandle);
        switch (Transitionflag) {
            case CXEAppConstants.FXFLAGE_NULL:
                /** v转场----空，无转场 */
                ivConnect.setImageResource(R.mipmap.timeline_transition_null);
                break;
            case CXEAppConstants.FXFLAGE_BLEND:
                /** v转场----渐进 */
                ivConnect.setImageResource(R.mipmap.timeline_transition_blend);
                break;
            case CXEAppConstants.FXFLAGE_WIPE_DOWEN:
                /** v转场----下拉 */
                ivConnect.setImageResource(R.mipmap.timeline_transition_wipe_down);
                break;
            case CXEAppConstants.FXFLAGE_WIPE_LEFT:
                /** v转场----左拉 */
                ivConnect.setImageResource(R.mipmap.timeline_transition_wipe_left);
                break;
            case CXEAppConstants.FXFLAGE_WIPE_RIGHT:
                /** v转场----右拉 */
                ivConnect.setImageResource(R.mipmap.timeline_transition_wipe_right);
                break;
            case CXEAppConstants.FXFLAGE_WIPE_UP:
                /** v转场----上拉 */
                ivConnect.setImageResource(R.mipmap.timeline_transition_wipe_up);
                break;
            case CXEAppConstants.FXFLAGE_BLEND_OBSCURE:
                /** v转场----模糊渐变 */
                ivConnect.setImageResource(R.mipmap.fxsample_blurfadeout_gray);
                break;
            case CXEAppConstants.FXFLAGE_BLEND_RECTANGULAR_EXPANSION:
                /** v转场----矩形扩展 */
                ivConnect.setImageResource(R.mipmap.fxsample_rectangleexpand_gray);
                break;
            case CXEAppConstants.FXFLAGE_BLEND_SPIN_OUT:
                /** v转场----旋转 */
                ivConnect.setImageResource(R.mipmap.fxsample_rotateout_gray);
                break;
            case CXEAppConstants.FXFLAGE_SlashL:
                /** v转场----划像斜划划出 */
                ivConnect.setImageResource(R.mipmap.fxsample_slash_l_gray);
                break;
            case CXEAppConstants.FXFLAGE_WipeTriangleB:
                /** v转场----划像三角划 */
                ivConnect.setImageResource(R.mipmap.fxsamble_triangle_b_gray);
                break;
            case CXEAppConstants.FXFLAGE_BLEND_TRIANGLE_OUT:
                /** v转场----三角形收缩 */
                ivConnect.setImageResource(R.mipmap.fxsample_triangularout_gray);
                break;
            case CXEAppConstants.FXFLAGE_Transition_WipeB_left: /** v转场----划像左划出 */
                ivConnect.setImageResource(R.mipmap.fxsample_wipe_b_left_gray);
                break;
            case CXEAppConstants.FXFLAGE_Transition_WipeB_right: /** v转场----划像右划出 */
                ivConnect.setImageResource(R.mipmap.fxsample_wipe_b_right_gray);
                break;
            case CXEAppConstants.FXFLAGE_Transition_WipeB_up: /** v转场----划像上划出 */
                ivConnect.setImageResource(R.mipmap.fxsample_wipe_b_up_gray);
                break;
            case CXEAppConstants.FXFLAGE_Transition_WipeB_down: /** v转场----划像下划出 */
                ivConnect.setImageResource(R.mipmap.fxsample_wipe_b_down_gray);
                break;
            case CXEAppConstants.FXFLAGE_wipe_mo_hor: /** v转场模式----划像水平划出 */
                ivConnect.setImageResource(R.mipmap.fxsample_wipe_mo_hor_gray);
                break;
            case CXEAppConstants.FXFLAGE_wipe_mo_ver: /** v转场模式----划像垂直划出 */
                ivConnect.setImageResource(R.mipmap.fxsample_wipe_mo_ver_gray);
                break;
            default:
                break;
        }
    }
}
