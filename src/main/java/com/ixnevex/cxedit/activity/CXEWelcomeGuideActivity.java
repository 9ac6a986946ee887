/*
 * Three-page introduction shown before the editor, with a sliding dot indicator, a depth-style
 * page animation and an optional authorization-code dialog. onCreate finds the views, inflates the
 * pages and reads the version name. It then builds the adapter, which records the last page index,
 * adds the dots before wiring their movement, and sets the transformer. When CXEAppSetTools
 * reports no valid authorization, a dialog asks for a code and stores it. The next button, visible
 * only on the last page, writes false to the "isFirst" flags that CXELoadingActivity checks and
 * opens the editor activity.
 */
package com.ixnevex.cxedit.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixnevex.cxedit.R;
import com.ixnevex.cxeeditor.baseactivity.CXEAppSetTools;
import com.ixnevex.cxeeditor.baseactivity.CXEBaseActivity;
import com.ixnevex.cxeeditor.iface.CXEEdit;
import com.ixnevex.cxeeditor.iface.CXEEditCreator;
import com.ixnevex.cxeeditor.impl.data.CXEWatermarkModel;
import com.ixnevex.cxeeditor.impl.utils.CXESharedPreferencesUtils;
import com.ixnevex.cxeeditor.impl.view.CXEDialogInput;

import java.util.ArrayList;
import java.util.List;

public class CXEWelcomeGuideActivity extends CXEBaseActivity  {

    private ViewPager mIn_vp;
    private LinearLayout mIn_ll;
    private ImageView mOne_dot;
    private ImageView mTwo_dot;
    private ImageView mThree_dot;
    private List<View> mViewList;
    /**
     * Pixel gap between two adjacent dots. It stays 0 until the first layout pass measures the
     * dots, so the highlight does not move before then.
     */
    private int mDistance;
    private ImageView mLight_dots;
    private Button mBtn_next;
    /**
     * Index of the last page, set by the adapter's constructor; decides when the next button is
     * visible.
     */
    private int lastPosition = 0;
    /**
     * Stays "" if the version lookup fails, in which case the per-version key written on exit is
     * just "isFirst".
     */
    private String version = "";

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome_guide);
        context = this;

        // initView must run first: addDots adds children to mIn_ll and setClickListener uses
        // mBtn_next, both of which it finds.
        initView();
        initData();

        // Building the adapter sets lastPosition to 2 for the three pages before any page callback
        // can read it.
        mIn_vp.setAdapter(new ViewPagerAdatper(mViewList));

        // The dots must exist before moveDots, whose layout listener reads children 0 and 1 of
        // mIn_ll.
        addDots();
        moveDots();

        // true asks ViewPager to draw pages in reverse order, so the page sliding in from the
        // right is drawn beneath the current page.
        mIn_vp.setPageTransformer(true, new DepthPageTransformer());

        // Reads the static flag; the dialog path below checks a typed code through the
        // authIsOk(String) method instead.
        boolean hasCode = CXEAppSetTools.authIsOk;
        if (!hasCode){
            showChangeProjectDialog();
        }

    }


    /**
     * Kept as a field so the positive-button handler can read the typed text from the same
     * builder.
     */
    CXEDialogInput.Builder builder ;

    /**
     * 弹出dialog
     */
    private void showChangeProjectDialog()
    {
        CXEAppSetTools.getInstance();
        // When no code is required, no dialog is shown even though authorization is not OK.
        if ( !CXEAppSetTools.isNeedCode)
            return;
        builder = new CXEDialogInput.Builder(this);

        builder.setTitle(getString(R.string.code));
        builder.setHint(getString(R.string.notice_code));

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String content = builder.getInputConten();
                // Empty or missing input shows a hint and returns before dismiss, so this handler
                // does not close the dialog.
                if (content == null || content.length() == 0 )//如果没有输入
                {
                    Toast.makeText(context,context.getString(R.string.notice_code), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Lowercasing before both storing and checking makes "ABC" and "abc" the same
                // code.
                content = content.toLowerCase();
                CXESharedPreferencesUtils.setParam(context,"authorizationCode",content);//不管对不对都保存

                if (CXEAppSetTools.getInstance().authIsOk(content)){

                    // A valid code switches the watermark to None; an invalid one only shows a
                    // message, and the lowercased text stays saved either way.
                    CXEAppSetTools.getInstance().setWaterMarkModel(CXEWatermarkModel.None);
                    Toast.makeText(context,getString(R.string.authorizationCodeValid), Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(context,getString(R.string.authorizationCodeInvalid), Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create(false).show();
    }

    /**
     * 黑色的圆点跟着灰色移动
     */
    private void moveDots() {
        // Dot positions are only known after layout, so the gap is measured in a global-layout
        // callback that removes itself after its first run.
        mLight_dots.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //两点的距离
                mDistance = mIn_ll.getChildAt(1).getLeft() - mIn_ll.getChildAt(0).getLeft();
                //移除观察者
                mLight_dots.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            }
        });


        //页面滚动状态监听
        mIn_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
                // Moves the highlight in step with the drag: position is the left page and v the
                // fraction scrolled. With a gap of 60 px, position 0 and v 0.5 give a 30 px
                // margin, midway between the first two dots; the int cast truncates.
                float leftMargin = mDistance * (position + v);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        mLight_dots.getLayoutParams();
                layoutParams.leftMargin = (int) (leftMargin);
                mLight_dots.setLayoutParams(layoutParams);

                //显示下一步的按钮
                if (position == lastPosition) {
                    mBtn_next.setVisibility(View.VISIBLE);
                }
                if (position != lastPosition && mBtn_next.getVisibility() == View.VISIBLE) {
                    //如果不再是最后一页
                    mBtn_next.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Snaps the highlight exactly onto the selected page's dot, with no fractional
                // offset.
                float leftMargin = mDistance * position;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        mLight_dots.getLayoutParams();
                layoutParams.leftMargin = (int) (leftMargin);
                mLight_dots.setLayoutParams(layoutParams);

                //显示下一步的按钮
                if (position == lastPosition) {
                    mBtn_next.setVisibility(View.VISIBLE);
                }
                if (position != lastPosition && mBtn_next.getVisibility() == View.VISIBLE) {
                    mBtn_next.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * 添加引导小圆点
     */
    private void addDots() {
        mOne_dot = new ImageView(CXEWelcomeGuideActivity.this);
        mOne_dot.setImageResource(R.drawable.gray_dot);

        // One params object is shared by all three dots, so each dot gets the same 40 px right
        // margin. The measured gap is therefore one dot's width plus 40.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(0,0, 40, 0);
        mIn_ll.addView(mOne_dot, layoutParams);

        mTwo_dot = new ImageView(CXEWelcomeGuideActivity.this);
        mTwo_dot.setImageResource(R.drawable.gray_dot);
        mIn_ll.addView(mTwo_dot, layoutParams);
        mThree_dot = new ImageView(CXEWelcomeGuideActivity.this);
        mThree_dot.setImageResource(R.drawable.gray_dot);
        mIn_ll.addView(mThree_dot, layoutParams);

        // Runs after all three dots are created, because the listeners are attached to them.
        setClickListener();
    }

    private void setClickListener() {
        //小圆点的点击监听
        mOne_dot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dot order matches page order, so dot n jumps to page n.
                mIn_vp.setCurrentItem(0);
            }
        });
        mTwo_dot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIn_vp.setCurrentItem(1);
            }
        });
        mThree_dot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIn_vp.setCurrentItem(2);
            }
        });
        //进入主页
        mBtn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //使得以后再也不进入引导页
                CXESharedPreferencesUtils.setParam(CXEWelcomeGuideActivity.this,"isFirst"+version,false);
                // These two keys must match those read in CXELoadingActivity; writing false for
                // both is what stops the guide from showing again for this version.
                CXESharedPreferencesUtils.setParam(CXEWelcomeGuideActivity.this,"isFirst",false);

                CXEEdit videoEdit = CXEEditCreator.createInstance();



                Intent intent=new Intent();

                Class c = videoEdit.activityClass();

                intent.setClass(CXEWelcomeGuideActivity.this,c);
                // true marks that the editor was opened from the guide; the splash passes false
                // when it skips the guide.
                intent.putExtra("isMyself",true);


                startActivity(intent);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mViewList = new ArrayList<>();
        getLayoutInflater();
        LayoutInflater from = LayoutInflater.from(this);
        // A null root means the XML root's layout attributes are not applied at inflation;
        // ViewPager gives each page its own parameters when the page is added.
        View inflate1 = from.inflate(R.layout.we_indicator1,null);
        View inflate2 = from.inflate(R.layout.we_indicator2,null);
        View inflate3 = from.inflate(R.layout.we_indicator3,null);

        mViewList.add(inflate1);
        mViewList.add(inflate2);
        mViewList.add(inflate3);

        try {
            // Read here so the next button can build the per-version key; the lookup depends only
            // on this app's package name.
            version = getVersionName();      //获取版本号
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mIn_vp = (ViewPager) findViewById(R.id.in_viewpager);
        mIn_ll = (LinearLayout) findViewById(R.id.in_ll);
        mLight_dots = (ImageView) findViewById(R.id.iv_light_dots);
        mBtn_next = (Button) findViewById(R.id.bt_next);

    }

    //ViewPager适配器
    class ViewPagerAdatper extends PagerAdapter {

        private List<View> mViewList;

        public ViewPagerAdatper(List<View> viewList) {
            mViewList = viewList;
            // With the three pages this is 2. An empty list would give -1, which no page position
            // equals, so the next button would never appear.
            lastPosition = mViewList.size() - 1;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Works because instantiateItem returns the page view itself as the key object.
            return view == o;
        }

        /**
         * 实例化界面
         * @param container
         * @param position
         * @return
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are created once in initData and reused, so this attaches the existing view
            // rather than inflating a new one.
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        /**
         * 销毁条目
         * @param container
         * @param position
         * @param object
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the page stays in the list and is added back by
            // instantiateItem when it returns.
            container.removeView(mViewList.get(position));
        }
    }

    private String getVersionName() throws Exception {
        // 获取packageManager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
                0);
        return packInfo.versionName;
    }

    class DepthPageTransformer implements ViewPager.PageTransformer {

        /**
         * Smallest scale an incoming page reaches, at the moment it is a full page width to the
         * right.
         */
        private static final float MIN_SCALE = 0.75f;

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            // position is the page's offset from the center in page widths: 0 is centered, -1 is
            // one page to the left and 1 is one page to the right.
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                //   Use the default slide transition when moving to the left page
                view.setAlpha(1);
                // Resets translation and scale because pages are reused and may still carry values
                // left from the (0,1] branch.
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                //    Fade the page out.
                view.setAlpha(1 - position);
                //  Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);
                //vScale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                  // For example, at position 0.5 the page has alpha 0.5, a shift of minus half its
                  // width that holds it in place, and scale 0.75 + 0.25 × 0.5 = 0.875.
                  view.setScaleX(scaleFactor);
                  view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    /**
     * Overrides without calling super, so the Back key does not leave the guide; leaving goes
     * through the next button.
     */
    @Override
    public void onBackPressed() {

    }

}
