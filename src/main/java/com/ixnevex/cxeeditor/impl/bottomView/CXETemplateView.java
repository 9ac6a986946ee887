/*
 * Bottom panel for choosing a template, filter, matte, title or trailer: a horizontal row of five
 * categories sits above one shared grid, and the grid swaps its adapter to show whichever category
 * is picked. initView (or the first showFilter/showMatte call) builds every item list, and setList
 * starts a worker that loads titles and trailers and later swaps them in on the UI thread. The
 * shared field selectIndex decides which adapter the grid holds and which sizing method runs.
 * Per-category indexes track the checked item. Item clicks move the checked flag and forward the
 * new index to CXETemplateViewListener.
 */
package com.ixnevex.cxeeditor.impl.bottomView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.luoxudong.app.threadpool.ThreadPoolHelp;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.CXEAppConstants;
import com.ixnevex.cxeeditor.impl.CXECommonDefine;
import com.ixnevex.cxeeditor.impl.data.CXEEditFxPannelType;
import com.ixnevex.cxeeditor.impl.data.CXEEditGlobal;
import com.ixnevex.cxeeditor.impl.data.CXEFxCreatorImpl;
import com.ixnevex.cxeeditor.impl.data.CXEMatteDataManager;
import com.ixnevex.cxeeditor.impl.data.CXEMatteModel;
import com.ixnevex.cxeeditor.impl.data.CXESpacialTypeMode;
import com.ixnevex.cxeeditor.impl.data.CXETLTemplateData;
import com.ixnevex.cxeeditor.impl.data.CXETitlesAndTrailerModel;
import com.ixnevex.cxeeditor.impl.data.CXETitlesDataManager;
import com.ixnevex.cxeeditor.impl.data.CXETralierDataManager;
import com.ixnevex.cxeeditor.impl.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor only inflates and styles the layout; the item lists and adapters exist only
 * after initView runs, directly or through showFilter or showMatte.
 */
public class CXETemplateView extends RelativeLayout {

    /**
     * Five entries whose order, set in setList, matches the selectIndex values 0 to 4.
     */
    private List<CXESubFunctionItemModel> listType;//列表
    /**
     * Item lists, one per category; each entry's checked flag marks the current choice, which the
     * adapters render.
     */
    private List<CXESpacialTypeMode> listFilter;
    private List<CXESpacialTypeMode> listMatte;
    private List<CXESpacialTypeMode> listTemplate;
    private List<CXESpacialTypeMode> listTitles;
    private List<CXESpacialTypeMode> listTrailer;
    /**
     * Start at 0 so the first entry counts as chosen; the click callbacks uncheck the entry at
     * this index before storing the new one.
     */
    private int indexFilter = 0;
    private int indexTemplate = 0;
    private int indexMatte = 0;
    /**
     * Written by showFilter, showMatte and callbackType; read by the isShow methods,
     * currentFxPannelType and the title/trailer loader to pick the grid's content.
     */
    private int selectIndex = 0; // 0:template 1:filter 2:matte 3:titles 4:trailer
    /**
     * -1 means nothing chosen yet, so the title and trailer click callbacks skip unchecking an old
     * entry while it is negative.
     */
    private int indexTitles = -1;//片头
    private int indexTrailer = -1;//片尾
    /**
     * Columns per screen width: each column is screenWidth / NUM, e.g. 1080 / 5 = 216 pixels.
     */
    private int NUM = 5;//每一行显示个数
    private CXETemplateAdapter adapterFilter;
    private CXETemplateAdapter adapterMatte;
    private CXETemplateAdapter adapterTitles;
    private CXETemplateAdapter adapterTrailer;
    private CXETemplateAdapter adapterTemplate;
    private CXESubFunctionAdapter adapterType;
    /**
     * One grid shared by all five categories; only its adapter and size change.
     */
    private MyGridView gv;
    private LinearLayout re;
    private RecyclerView rcvType;//列表
    /**
     * May be null; every call through it is guarded.
     */
    private CXETemplateViewListener listener;
    private Context context;

    /**
     * setTitlesAndTralier reads this from its worker thread to decide whether to refresh the grid.
     */
    @Override
    public int getVisibility() {
        return super.getVisibility();
    }

    @Override
    public void setVisibility(int visibility) {
        // Only GONE notifies the listener; INVISIBLE hides the panel without calling hide.
        super.setVisibility(visibility);
        if (visibility == GONE) {
            if (listener != null) {
                listener.hide();
            }
        }
    }

    /**
     * True only while the grid is shown and the filter category (index 1) is selected.
     */
    public boolean isShowTemplateFilter() {
        if (gv.getVisibility() == VISIBLE && selectIndex == 1) {
            return true;
        }
        return false;
    }

    /**
     * True only while the grid is shown and the matte category (index 2) is selected.
     */
    public boolean isShowTemplateMatte() {
        if (gv.getVisibility() == VISIBLE && selectIndex == 2) {
            return true;
        }
        return false;
    }

    /**
     * Opens the filter category without animation and without calling selectedIsFilter. If
     * initView has not run, listType is null: the method builds everything and calls itself once,
     * and the second call takes the first branch because initView has set listType.
     */
    public void showFilter() {
        selectIndex = 1;
        if (listType != null) {
            changeListType(1);
            adapterType.notifyDataSetChanged();
            gv.setVisibility(VISIBLE);
            // A fresh adapter wraps the current listFilter, so checked flags set earlier by
            // setCurrentFilterIndex are shown.
            adapterFilter = new CXETemplateAdapter(context, listFilter, callbackFilter);
            gv.setAdapter(adapterFilter);
            adapterType.notifyDataSetChanged();
            // Must follow setAdapter, because the sizing reads adapterFilter's count.
            setFilterValue();
            // Scrolls so the currently chosen filter is in view.
            gv.smoothScrollToPosition(indexFilter);
        } else {
            initView();
            showFilter();
        }
    }

    /**
     * Matte counterpart of showFilter, with the same lazy initView-and-retry path when listType is
     * null.
     */
    public void showMatte() {
        selectIndex = 2;
        if (listType != null) {
            changeListType(2);
            adapterType.notifyDataSetChanged();
            gv.setVisibility(VISIBLE);
            adapterMatte = new CXETemplateAdapter(context, listMatte, callbackMatte);
            gv.setAdapter(adapterMatte);
            adapterType.notifyDataSetChanged();
            setMatteValue();
            // The second argument is the bound position, limiting the scroll so position 0 stays
            // as close as possible.
            gv.smoothScrollToPosition(indexMatte, 0);
        } else {
            initView();
            showMatte();
        }
    }

    /**
     * Sizes the grid as a two-row strip wider than the screen. Example: 13 mattes give lineNum 7,
     * width screenWidth * 7 / 5, and 7 columns, so 7 × 2 cells hold 13 items. With 4 mattes num
     * becomes 10, giving 5 columns exactly one screen wide.
     */
    private void setMatteValue() {
        int num = adapterMatte.getCount();
        // The floor of 10 keeps the strip at least one screen wide (10 / 2 = 5 columns of
        // screenWidth / 5).
        if (num < 10) {
            num = 10;
        }
        // Ceiling of num / 2: the columns needed when items fill two rows.
        int lineNum = num % 2 == 0 ? num / 2 : num / 2 + 1;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CXEAppConstants.screenWidth * lineNum / NUM, LayoutParams.WRAP_CONTENT);
        gv.setLayoutParams(params);
        gv.setColumnWidth(CXEAppConstants.screenWidth / NUM);
        // NO_STRETCH keeps every column at exactly screenWidth / NUM, so the total width set above
        // holds.
        gv.setStretchMode(GridView.NO_STRETCH);
        gv.setStretchMode(GridView.NO_STRETCH);
        if (num <= 3) {
            gv.setNumColumns(num);
        } else {
            gv.setNumColumns(lineNum);
        }
    }

    /**
     * Same two-row sizing as setMatteValue, taken from adapterFilter's count; adapterFilter must
     * already be on the grid.
     */
    private void setFilterValue() {
        int num = adapterFilter.getCount();
        if (num < 10) {
            num = 10;
        }
        int lineNum = num % 2 == 0 ? num / 2 : num / 2 + 1;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CXEAppConstants.screenWidth * lineNum / NUM, LayoutParams.WRAP_CONTENT);
        gv.setLayoutParams(params);
        gv.setColumnWidth(CXEAppConstants.screenWidth / NUM);
        gv.setStretchMode(GridView.NO_STRETCH);
        gv.setStretchMode(GridView.NO_STRETCH);
        if (num <= 3) {
            gv.setNumColumns(num);
        } else {
            gv.setNumColumns(lineNum);
        }
    }

    /**
     * Same two-row sizing as setMatteValue, taken from adapterTitles' count.
     */
    private void setTitlesValue() {
        int num = adapterTitles.getCount();
        if (num < 10) {
            num = 10;
        }
        int lineNum = num % 2 == 0 ? num / 2 : num / 2 + 1;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CXEAppConstants.screenWidth * lineNum / NUM, LayoutParams.WRAP_CONTENT);
        gv.setLayoutParams(params);
        gv.setColumnWidth(CXEAppConstants.screenWidth / NUM);
        gv.setStretchMode(GridView.NO_STRETCH);
        gv.setStretchMode(GridView.NO_STRETCH);
        if (num <= 3) {
            gv.setNumColumns(num);
        } else {
            gv.setNumColumns(lineNum);
        }
    }

    /**
     * Same two-row sizing as setMatteValue, taken from adapterTrailer's count.
     */
    private void setTrailerValue() {
        int num = adapterTrailer.getCount();
        if (num < 10) {
            num = 10;
        }
        int lineNum = num % 2 == 0 ? num / 2 : num / 2 + 1;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CXEAppConstants.screenWidth * lineNum / NUM, LayoutParams.WRAP_CONTENT);
        gv.setLayoutParams(params);
        gv.setColumnWidth(CXEAppConstants.screenWidth / NUM);
        gv.setStretchMode(GridView.NO_STRETCH);
        gv.setStretchMode(GridView.NO_STRETCH);
        if (num <= 3) {
            gv.setNumColumns(num);
        } else {
            gv.setNumColumns(lineNum);
        }
    }

    /**
     * Same two-row sizing as setMatteValue, taken from adapterTemplate's count; callbackType calls
     * it after installing adapterTemplate.
     */
    private void setTemplateValue() {
        int num = adapterTemplate.getCount();
        if (num < 10) {
            num = 10;
        }
        int lineNum = num % 2 == 0 ? num / 2 : num / 2 + 1;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CXEAppConstants.screenWidth * lineNum / NUM, LayoutParams.WRAP_CONTENT);
        gv.setLayoutParams(params);
        gv.setColumnWidth(CXEAppConstants.screenWidth / NUM);
        gv.setStretchMode(GridView.NO_STRETCH);
        gv.setStretchMode(GridView.NO_STRETCH);
        if (num <= 3) {
            gv.setNumColumns(num);
        } else {
            gv.setNumColumns(lineNum);
        }
    }


    /**
     * While the grid is hidden only the type row is showing, so this reports SelectClass. While it
     * is visible, index 1 reports ClipFilter and every other index reports ClipMask.
     */
    public CXEEditFxPannelType currentFxPannelType() {
        if (gv.getVisibility() == VISIBLE) {
            if (selectIndex == 1) {
                return CXEEditFxPannelType.ClipFilter;
            } else {
                return CXEEditFxPannelType.ClipMask;
            }
        } else {
            return CXEEditFxPannelType.SelectClass;
        }
    }

    /**
     * 初始化
     */
    public void initView() {
        // Must run first: every adapter below wraps a list it creates.
        setList();
        adapterType = new CXESubFunctionAdapter(context, listType, callbackType);
        rcvType.setAdapter(adapterType);
        adapterFilter = new CXETemplateAdapter(context, listFilter, callbackFilter);
        gv.setAdapter(adapterFilter);
        adapterTemplate = new CXETemplateAdapter(context, listTemplate, callbackTemplate);
        adapterMatte = new CXETemplateAdapter(context, listMatte, callbackMatte);
        adapterTitles = new CXETemplateAdapter(context, listTitles, callbackTitle);
        adapterTrailer = new CXETemplateAdapter(context, listTrailer, callbackTrailer);
    }

    /**
     * On a worker thread, turns the title and trailer models into item entries, then replaces
     * listTitles and listTrailer. If the panel is visible, it rebuilds both adapters through post,
     * which runs on the UI thread where grid and adapter changes must happen.
     */
    public void setTitlesAndTralier() {
        // Runs the load through ThreadPoolHelp so the calling (UI) thread is not blocked by
        // reading models and icons.
        ThreadPoolHelp.Builder.fixed(5).builder().execute(new Runnable() {
            @Override
            public void run() {
                List<CXETitlesAndTrailerModel> arrayList = CXETitlesDataManager.getInstance(context).getModelList();
                final List<CXESpacialTypeMode> titles = new ArrayList<>();
                // A null model list leaves an empty title list rather than null.
                if (arrayList != null) {
                    int num = arrayList.size();
                    for (int i = 0; i < num; i++) {
                        CXESpacialTypeMode mode = new CXESpacialTypeMode();
                        mode.setName(arrayList.get(i).getName());
                        mode.setLocal(arrayList.get(i).isLocal());
                        mode.setPath(arrayList.get(i).getImagePathName());
                        // The checked flag is restored from indexTitles, so a reload keeps the
                        // current highlight; with -1 no entry is checked.
                        mode.setChecked(indexTitles == i);
                        // Local entries get no bitmap. Others get the icon the manager loads from
                        // the image path, and every entry also gets the fxsample resource.
                        if (arrayList.get(i).isLocal()) {
                            mode.setBitmap(null);
                        } else {
                            mode.setBitmap(CXETitlesDataManager.getInstance(context).bitmapByIcon(arrayList.get(i).getImagePathName()));
                        }
                        mode.setRes(R.mipmap.fxsample);
                        titles.add(mode);
                    }
                }
                // The same conversion for trailers, with the checked flag taken from indexTrailer.
                arrayList = CXETralierDataManager.getInstance(context).getModelList();
                final List<CXESpacialTypeMode> trailers = new ArrayList<>();
                if (arrayList != null) {
                    int num = arrayList.size();
                    for (int i = 0; i < num; i++) {
                        CXESpacialTypeMode mode = new CXESpacialTypeMode();
                        mode.setName(arrayList.get(i).getName());
                        mode.setLocal(arrayList.get(i).isLocal());
                        mode.setPath(arrayList.get(i).getImagePathName());
                        mode.setChecked(indexTrailer == i);
                        if (arrayList.get(i).isLocal()) {
                            mode.setBitmap(null);
                        } else {
                            mode.setBitmap(CXETralierDataManager.getInstance(context).bitmapByIcon(arrayList.get(i).getImagePathName()));
                        }
                        mode.setRes(R.mipmap.fxsample);
                        trailers.add(mode);
                    }
                }
                // Both fields are replaced only after both lists are built. Adapters created
                // earlier still hold the old lists until they are rebuilt.
                listTitles = titles;
                listTrailer = trailers;
                // If the panel is not visible, nothing is rebuilt here. The new lists appear the
                // next time callbackType picks titles or trailers, because it builds a fresh
                // adapter from these fields.
                if (getVisibility() == VISIBLE) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Both adapters are rebuilt, but the grid switches only if the title
                            // (3) or trailer (4) category is the one showing.
                            adapterTitles = new CXETemplateAdapter(context, listTitles, callbackTitle);
                            adapterTrailer = new CXETemplateAdapter(context, listTrailer, callbackTrailer);
                            if (selectIndex == 3) {
                                gv.setAdapter(adapterTitles);
                                setTitlesValue();
                            } else if (selectIndex == 4) {
                                gv.setAdapter(adapterTrailer);
                                setTrailerValue();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置当前已选择的滤镜索引
     */
    public void setCurrentFilterIndex(int index) {
        indexFilter = index;
        if (listFilter != null) {
            int num = listFilter.size();
            for (int i = 0; i < num; i++) {
                if (i == index) {
                    listFilter.get(i).setChecked(true);
                } else {
                    listFilter.get(i).setChecked(false);
                }
            }
            adapterFilter.notifyDataSetChanged();
        }
    }

    /**
     * Besides updating the current list, the stored index decides the checked flag when the worker
     * next rebuilds the title list.
     */
    public void setCurrentTitlesIndex(int index) {
        indexTitles = index;
        if (listTitles != null) {
            int num = listTitles.size();
            for (int i = 0; i < num; i++) {
                if (i == index) {
                    listTitles.get(i).setChecked(true);
                } else {
                    listTitles.get(i).setChecked(false);
                }
            }
            adapterTitles.notifyDataSetChanged();
        }
    }

    /**
     * Besides updating the current list, the stored index decides the checked flag when the worker
     * next rebuilds the trailer list.
     */
    public void setCurrentTrailerIndex(int index) {
        indexTrailer = index;
        if (listTrailer != null) {
            int num = listTrailer.size();
            for (int i = 0; i < num; i++) {
                if (i == index) {
                    listTrailer.get(i).setChecked(true);
                } else {
                    listTrailer.get(i).setChecked(false);
                }
            }
            adapterTrailer.notifyDataSetChanged();
        }
    }

    /**
     * Matte counterpart; it also checks adapterMatte for null before refreshing.
     */
    public void setCurrentMatteIndex(int index) {
        indexMatte = index;
        if (listMatte != null) {
            int num = listMatte.size();
            for (int i = 0; i < num; i++) {
                if (i == index) {
                    listMatte.get(i).setChecked(true);
                } else {
                    listMatte.get(i).setChecked(false);
                }
            }
            if(adapterMatte!=null) {
                adapterMatte.notifyDataSetChanged();
            }
        }
    }
    //type列表点击回调
    CXESubFunctionSlectListener callbackType = new CXESubFunctionSlectListener() {

        @Override
        public void select(int index) {
            // Each branch highlights the category, rebuilds its adapter from the current list,
            // installs it on the grid, reports to the listener and sizes the grid. For example,
            // picking filter while indexFilter is 0 reports (true, false, true); template always
            // reports isFirst as false.
            selectIndex = index;
            if (index == 0) {//template
                changeListType(0);
                adapterType.notifyDataSetChanged();
                adapterTemplate = new CXETemplateAdapter(context, listTemplate, callbackTemplate);
                gv.setAdapter(adapterTemplate);
                if (listener != null) {
                    listener.selectedIsFilter(false, false, false);
                }
                setTemplateValue();
            } else if (index == 1) {//filter
                changeListType(1);
                adapterType.notifyDataSetChanged();
                adapterFilter = new CXETemplateAdapter(context, listFilter, callbackFilter);
                gv.setAdapter(adapterFilter);
                if (listener != null) {
                    listener.selectedIsFilter(true, false, indexFilter == 0);
                }
                setFilterValue();
            } else if (index == 2) {//Matte
                changeListType(2);
                adapterType.notifyDataSetChanged();
                adapterMatte = new CXETemplateAdapter(context, listMatte, callbackMatte);
                gv.setAdapter(adapterMatte);
                if (listener != null) {
                    listener.selectedIsFilter(false, true, indexMatte == 0);
                }
                setMatteValue();
            } else if (index == 3) {//Titles
                changeListType(3);
                adapterType.notifyDataSetChanged();
                adapterTitles = new CXETemplateAdapter(context, listTitles, callbackTitle);
                gv.setAdapter(adapterTitles);
                if (listener != null) {
                    listener.selectedIsFilter(false, false, indexTitles == 0);
                }
                setTitlesValue();
            } else if (index == 4) {//Trailer
                changeListType(4);
                adapterType.notifyDataSetChanged();
                adapterTrailer = new CXETemplateAdapter(context, listTrailer, callbackTrailer);
                gv.setAdapter(adapterTrailer);
                if (listener != null) {
                    listener.selectedIsFilter(false, false, indexTrailer == 0);
                }
                setTrailerValue();
            }
            // Slides the grid in and shows it. An index outside 0 to 4 skips every branch but
            // still reaches these lines.
            gv.setAnimation(AnimationUtils.makeInAnimation(context, false));
            gv.setVisibility(VISIBLE);
        }
    };
    //Filter 列表点击回调
    CXESpecialImageAdapterCallback callbackFilter = new CXESpecialImageAdapterCallback() {

        // Unchecks the old entry, checks the new one and refreshes, so exactly one filter stays
        // checked; indexFilter must be a valid position in listFilter.
        @Override
        public void click(int index) {
            listFilter.get(indexFilter).setChecked(false);
            indexFilter = index;
            listFilter.get(indexFilter).setChecked(true);
            adapterFilter.notifyDataSetChanged();
            if (listener != null) {
                listener.changeProjectFilter(indexFilter);
            }
        }
    };
    //matte 列表点击回调
    CXESpecialImageAdapterCallback callbackMatte = new CXESpecialImageAdapterCallback() {

        // Same single-check update for mattes, then reports the new matte index.
        @Override
        public void click(int index) {
            listMatte.get(indexMatte).setChecked(false);
            indexMatte = index;
            listMatte.get(indexMatte).setChecked(true);
            adapterMatte.notifyDataSetChanged();
            if (listener != null) {
                listener.changeMatte(indexMatte);
            }
        }
    };
    //Titles列表点击回调
    CXESpecialImageAdapterCallback callbackTitle = new CXESpecialImageAdapterCallback() {

        // On the first click indexTitles is -1, so the uncheck is skipped. Example: clicking 2
        // then checks entry 2 and stores 2.
        @Override
        public void click(int index) {
            if (indexTitles >= 0) {
                listTitles.get(indexTitles).setChecked(false);
            }
            indexTitles = index;
            listTitles.get(indexTitles).setChecked(true);
            adapterTitles.notifyDataSetChanged();
            if (listener != null) {
                listener.changeTitles(indexTitles);
            }
        }
    };
    //Trailer列表点击回调
    CXESpecialImageAdapterCallback callbackTrailer = new CXESpecialImageAdapterCallback() {

        // Same as the title callback, for trailers; the -1 guard covers the first choice.
        @Override
        public void click(int index) {
            if (indexTrailer >= 0) {
                listTrailer.get(indexTrailer).setChecked(false);
            }
            indexTrailer = index;
            listTrailer.get(indexTrailer).setChecked(true);
            adapterTrailer.notifyDataSetChanged();
            if (listener != null) {
                listener.changeTrailer(indexTrailer);
            }
        }
    };
    //template 列表点击回调
    CXESpecialImageAdapterCallback callbackTemplate = new CXESpecialImageAdapterCallback() {

        // Same single-check update for templates; indexTemplate starts at 0, so the first click
        // unchecks entry 0.
        @Override
        public void click(int index) {
            listTemplate.get(indexTemplate).setChecked(false);
            indexTemplate = index;
            listTemplate.get(indexTemplate).setChecked(true);
            adapterTemplate.notifyDataSetChanged();
            if (listener != null) {
                listener.changeTemplate(indexTemplate);
            }
        }
    };

    /**
     * Replaces any earlier listener; passing null is allowed because every call is guarded.
     */
    public void setListener(CXETemplateViewListener listener) {
        this.listener = listener;
    }

    public CXETemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with this as root attaches the layout's views directly under this
        // RelativeLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.mv_template,
                this);
        findView(view);
        setView();
        setListener();
    }

    private void findView(View view) {
        gv = (MyGridView) view.findViewById(R.id.mv_template_gv);
        rcvType = (RecyclerView) view.findViewById(R.id.mv_template_rcv_type);
        re = (LinearLayout) view.findViewById(R.id.re);
    }

    /**
     * The horizontal LinearLayoutManager lays the category row out sideways; both background
     * colours come from CXECommonDefine.
     */
    private void setView() {
        re.setBackgroundColor(CXECommonDefine.getInstance().getColor().CXEBottomBackground);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        rcvType.setLayoutManager(manager);
        gv.setBackgroundColor(CXECommonDefine.getInstance().getColor().CXEBottomItemBackground);
    }

    /**
     * Marks only the entry at index as selected; callers then call notifyDataSetChanged on
     * adapterType themselves.
     */
    private void changeListType(int index) {
        int num = listType.size();
        for (int i = 0; i < num; i++) {
            if (i == index) {
                listType.get(i).setSelected(true);
            } else {
                listType.get(i).setSelected(false);
            }
        }
    }

    /**
     * The order in which entries are added to listType fixes which selectIndex value each category
     * gets.
     */
    private void setList() {
        //初始化主要type
        listType = new ArrayList<CXESubFunctionItemModel>();
        CXESubFunctionItemModel item = new CXESubFunctionItemModel();
        item.setResId(R.mipmap.template);
        item.setName(context.getString(R.string.template));
        listType.add(item);
        item = new CXESubFunctionItemModel();
        item.setResId(R.mipmap.mask);
        item.setName(context.getString(R.string.filter));
        listType.add(item);
        item = new CXESubFunctionItemModel();
        item.setResId(R.mipmap.matta);
        item.setName(context.getString(R.string.mask_1));
        listType.add(item);
        item = new CXESubFunctionItemModel();
        item.setResId(R.mipmap.titles);
        item.setName(context.getString(R.string.titles));
        listType.add(item);
        item = new CXESubFunctionItemModel();
        item.setResId(R.mipmap.trailer);
        item.setName(context.getString(R.string.trailer));
        listType.add(item);
        // Filter list
        CXEFxCreatorImpl impl = CXEEditGlobal.getInstance().getFxCreator();
        listFilter = new ArrayList<CXESpacialTypeMode>();
        CXESpacialTypeMode mode;
        // One entry per filter the fx creator reports, with its name and image resource.
        for (int i = 0; i < impl.filterCount(); ++i) {
            mode = new CXESpacialTypeMode();
            mode.setName(impl.filterName(i));
            mode.setRes(impl.filterImage(i));
            listFilter.add(mode);
        }
        //templete list
        listTemplate = new ArrayList<CXESpacialTypeMode>();
        CXETLTemplateData templateData = CXETLTemplateData.getInstance();
        for (int i = 0; i < templateData.tempateCount(); i++) {
            mode = new CXESpacialTypeMode();
            // Uses the string resource looked up from the template's name when the id is nonzero,
            // and otherwise the raw name.
            int strid = CXETLTemplateData.getInstance().titleFromJsonText(templateData.templateName(i));
            if (strid != 0) {
                mode.setName(context.getString(strid));
            } else {
                mode.setName(templateData.templateName(i));
            }
            mode.setBitmap(templateData.templateIcon(context, i));
            mode.setRes(R.mipmap.fxsample);
            listTemplate.add(mode);
        }
        //matte list
        List<CXEMatteModel> arrayList = CXEMatteDataManager.getInstance(context).getMatteModelList();
        listMatte = new ArrayList<CXESpacialTypeMode>();
        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                mode = new CXESpacialTypeMode();
                int strid = arrayList.get(i).getNameResId();
                // A zero name resource id falls back to the matter_null string.
                if(strid!=0) {
                    mode.setName(context.getString(strid));
                } else {
                    mode.setName(context.getString(R.string.matter_null));
                }
                mode.setBitmap(CXEMatteDataManager.getInstance(context).bitmapByIcon(arrayList.get(i).sampleimagename));
                mode.setRes(R.mipmap.fxsample);
                listMatte.add(mode);
            }
            // Marks the entry at indexMatte as checked, so the current matte is highlighted on
            // first display.
            listMatte.get(indexMatte).setChecked(true);
        }
        // Starts the title and trailer load and returns at once, so listTitles and listTrailer are
        // assigned only when the worker finishes.
        setTitlesAndTralier();
    }

    private void setListener() {

    }

    /**
     * 对外抛出接口
     */
    interface CXETemplateViewListener {
        /**
         * Called by callbackFilter with the newly checked filter position.
         */
        public void changeProjectFilter(int index);

        /**
         * Called by callbackMatte with the newly checked matte position.
         */
        public void changeMatte(int index);

        /**
         * Called by callbackTitle with the newly checked title position.
         */
        public void changeTitles(int index);

        /**
         * Called by callbackTrailer with the newly checked trailer position.
         */
        public void changeTrailer(int index);

        /**
         * Called by callbackTemplate with the newly checked template position.
         */
        public void changeTemplate(int index);

        /**
         * Called when the panel is set to GONE.
         */
        public void hide();

        /**
         * Called when a category is picked. isFilter is true only for filters and isMatte only for
         * mattes. isFirst is true when that category's stored index is 0, and it is always false
         * for templates.
         */
        public void selectedIsFilter(boolean isFilter, boolean isMatte, boolean isFirst);
    }
}
