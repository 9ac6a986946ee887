/*
 * A custom navigation bar for the editor screens, built from the mv_title layout with left and
 * right images and texts, a center image and a title text. The two-argument constructor inflates
 * the layout, looks up the child views, colours them from the shared CXECommonDefine palette and
 * attaches one shared click listener. That listener turns each tap into a call on the registered
 * CXEActivityTitleListener. When the hidden-message mode is on, taps on the title text instead
 * feed a tap counter that shows the app version in a toast. Public setters change visibility,
 * images, texts, colours and clickability after construction.
 */
package com.ixnevex.cxeeditor.impl.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.CXECommonDefine;

/**
 * 项目标题栏
 */

public class CXEActivityTitleView extends RelativeLayout {
    /**
     * Inner container from the layout; only its background colour is set, using the navigation bar
     * background colour.
     */
    private RelativeLayout re;
    private ImageView ivLeft;
    private ImageView ivRight;
    private ImageView ivCenter;
    private TextView tvLeft;
    private TextView tvRight;
    private TextView tvTitle;

    // 连续点击标题显示版本号
    private int count = 0;
    /**
     * Time of the previous title tap in milliseconds. It starts at 0, so the first tap always
     * falls outside the 500 ms window and sets count to 1.
     */
    private long oldTimeTvtitle;
    /**
     * When true, taps on the title text go to the version-counter logic and are not reported
     * through tvTitleClick.
     */
    private boolean isShowHideMessage = false;

    /**
     * Receiver for all clicks handled by the click listener. While it is null, every tap is
     * ignored.
     */
    private CXEActivityTitleListener callback;

    /**
     * Callbacks for the title bar's tappable views. Taps on the center image are also reported
     * through tvTitleClick, so the listener cannot tell them apart from title text taps.
     */
    public interface CXEActivityTitleListener {
        void ivLeftClick();

        void ivRightClick();

        void tvRightClick();

        void tvLeftClick();

        void tvTitleClick();
    }

    public CXEActivityTitleView(Context context) {
        super(context);
    }

    /**
     * Inflating with this as the root attaches mv_title's views directly under this layout.
     * findView must run before setView and setListener, because both read the fields it fills.
     */
    public CXEActivityTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = inflate(context, R.layout.mv_title, this);
        findView(view);
        setView();
        setListener();
    }

    private void findView(View view) {
        ivLeft = (ImageView) view.findViewById(R.id.mv_titile_iv_left);
        ivRight = (ImageView) view.findViewById(R.id.mv_titile_iv_right);
        tvLeft = (TextView) view.findViewById(R.id.mv_titile_tv_left);
        tvRight = (TextView) view.findViewById(R.id.mv_titile_tv_right);
        tvTitle = (TextView) view.findViewById(R.id.mv_titile_tv_titile);
        ivCenter = (ImageView) view.findViewById(R.id.mv_titile_iv_center);
        re = (RelativeLayout) view.findViewById(R.id.re);
    }

    private void setView() {
        // Colours are read from the CXECommonDefine singleton once, at construction. A later
        // palette change does not reach an existing bar unless setTitleTextColor or the
        // clickability setters are called.
        re.setBackgroundColor(CXECommonDefine.getInstance().getColor().NavigationbarBackground);
        tvLeft.setTextColor(CXECommonDefine.getInstance().getColor().NavigationbarTextColor);
        tvRight.setTextColor(CXECommonDefine.getInstance().getColor().NavigationbarTextColor);
        tvTitle.setTextColor(CXECommonDefine.getInstance().getColor().NavigationbarTextColor);

    }

    private void setListener() {
        ivRight.setOnClickListener(click);
        ivLeft.setOnClickListener(click);
        tvLeft.setOnClickListener(click);
        tvRight.setOnClickListener(click);
        tvTitle.setOnClickListener(click);
        ivCenter.setOnClickListener(click);
    }

    /**
     * One listener serves all six child views and tells them apart by view id.
     */
    OnClickListener click = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // This check runs before the id dispatch, so with no callback set even the hidden
            // version counter does not run.
            if (callback == null) return;
            if (v.getId() == R.id.mv_titile_iv_left) {
                callback.ivLeftClick();
            } else if (v.getId() == R.id.mv_titile_iv_right) {
                callback.ivRightClick();
            } else if (v.getId() == R.id.mv_titile_tv_left) {
                callback.tvLeftClick();
            } else if (v.getId() == R.id.mv_titile_tv_right) {
                callback.tvRightClick();
            } else if (v.getId() == R.id.mv_titile_tv_titile) {
                if (isShowHideMessage) {
                    long time = System.currentTimeMillis();
                    Log.i("anying", "count-------------->" + count);
                    // A tap counts as consecutive only if it comes less than 500 ms after the
                    // previous one. Taps at 0, 300, 600 and 900 ms give counts 1, 2, 3 and 4. A
                    // pause of 500 ms or more restarts the count at 1.
                    if (time - oldTimeTvtitle < 500) {
                        count++;
                    } else {
                        count = 1;
                    }
                    oldTimeTvtitle = time;
                    // The fourth quick tap in a row pushes count above 3. That tap shows the
                    // version and resets count to 0, so four more quick taps are needed to show it
                    // again.
                    if (count > 3) {
                        count = 0;
                        Toast.makeText(getContext(), "版本号 " + getLocalVersionName(getContext()), Toast.LENGTH_LONG).show();
                    }
                    // Returning here means tvTitleClick is never called for the title text while
                    // hidden-message mode is on. The center image still reports it.
                    return;
                }
                callback.tvTitleClick();
            } else if (v.getId() == R.id.mv_titile_iv_center) {
                callback.tvTitleClick();
            }
        }
    };

    public void setIsShowHideMessage(boolean isShowHideMessage) {
        this.isShowHideMessage = isShowHideMessage;
    }

    /**
     * This only toggles clickability. setTvLeftClickAble also changes the text colour to show the
     * state.
     */
    public void setTvLeftEnable(boolean enable) {
        tvLeft.setClickable(enable);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden view takes no space in the layout. The same pattern
     * is used by the other show setters.
     */
    public void setIvLeftShow(boolean show) {
        if (show) ivLeft.setVisibility(VISIBLE);
        else ivLeft.setVisibility(GONE);

    }

    public void setIvCenterShow(boolean show) {
        if (show) ivCenter.setVisibility(VISIBLE);
        else ivCenter.setVisibility(GONE);

    }

    public void setIvRightShow(boolean show) {
        if (show) ivRight.setVisibility(VISIBLE);
        else ivRight.setVisibility(GONE);

    }

    public void setTvLeftShow(boolean show) {
        if (show) tvLeft.setVisibility(VISIBLE);
        else tvLeft.setVisibility(GONE);
    }

    public void setTvRightShow(boolean show) {
        if (show) tvRight.setVisibility(VISIBLE);
        else tvRight.setVisibility(GONE);
    }

    /**
     * 设置标题
     *
     * @param content 字符
     */
    public void setTitleContent(String content) {
        tvTitle.setText(content);
    }

    /**
     * 设置左边图片
     *
     * @param resId 图片id
     */
    public void setIvLeftImage(int resId) {
        ivLeft.setImageResource(resId);
    }

    /**
     * 设置右边图片
     *
     * @param resId 图片id
     */
    public void setIvRightImage(int resId) {
        ivRight.setImageResource(resId);
    }

    /**
     * 设置中间图片
     *
     * @param resId 图片id
     */
    public void setIvCenterImage(int resId) {
        ivCenter.setImageResource(resId);
    }

    /**
     * 设置标题颜色
     *
     * @param colorId 颜色值
     */
    public void setTitleTextColor(int colorId) {
        // Overrides the NavigationbarTextColor applied in setView for all three texts. The
        // argument is a colour value, not a resource id.
        tvTitle.setTextColor(colorId);
        tvLeft.setTextColor(colorId);
        tvRight.setTextColor(colorId);
    }

    /**
     * 设置左边控件标题字符串
     *
     * @param content 字符
     */
    public void setTvLeftText(String content) {
        tvLeft.setText(content);
    }

    /**
     * 设置tvLeft是否可以点击
     *
     * @param enable 是否可点击
     */
    public void setTvLeftClickAble(boolean enable) {
        // When enabled, the text takes the titile_textback resource colour. When disabled, it
        // takes the palette's TimelineCliptimeTextColor, which gives a visual cue for the
        // non-clickable state.
        tvLeft.setClickable(enable);
        if (enable)
            tvLeft.setTextColor(getResources().getColor(R.color.titile_textback));
        else
            tvLeft.setTextColor(CXECommonDefine.getInstance().getColor().TimelineCliptimeTextColor);

    }

    /**
     * 设置tvRight是否可以点击
     *
     * @param enable 是否可点击
     */
    public void setTvRightClickAble(boolean enable) {
        // Unlike the left text, the enabled colour here comes from the palette's TextColor and not
        // from a resource.
        tvRight.setClickable(enable);
        if (enable)
            tvRight.setTextColor(CXECommonDefine.getInstance().getColor().TextColor);
        else
            tvRight.setTextColor(CXECommonDefine.getInstance().getColor().TimelineCliptimeTextColor);
    }

    /**
     * 设置右边控件标题字符串
     *
     * @param content 字符
     */
    public void setTvRightText(String content) {
        tvRight.setText(content);
    }

    public void setCallback(CXEActivityTitleListener callback) {
        this.callback = callback;
    }

    /**
     * 获取版本名
     */
    private String getLocalVersionName(Context ctx) {
        // If the package lookup throws, the version stays this empty initial value and the toast
        // shows no number.
        String localVersion = "";
        try {
            // Flags 0 requests only the basic package info, which is enough to read versionName.
            PackageInfo packageInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }
}
