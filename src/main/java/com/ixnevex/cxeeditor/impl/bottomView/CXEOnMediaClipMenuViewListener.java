/*
 * Declares the callbacks and queries that a bottom menu host implements for clip, transition,
 * title, project, watermark and audio editing. Void methods report user actions, mostly with a
 * list position or a value. Methods that return values let menus ask for state such as isImage,
 * isPlaying, title names, project effects or transition times. Six signatures here match
 * OnMedioClipMatterMenuClick exactly, so under Java rules one class implementing both interfaces
 * satisfies those six with a single method each.
 */
package com.ixnevex.cxeeditor.impl.bottomView;

import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClip;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClipDataHandle;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineGeoinformationDescription;

public interface CXEOnMediaClipMenuViewListener {
    void onClickDelete(); //删除

    void onClickCut();  //切割

    void onChangeVoice(double percentage);  //改变声音

    void onClickVoice(); //声音

    void onClickCopy(); //复制

    /**
     * The int pos parameters in these callbacks carry the index of the item tapped in a menu list.
     */
    void onChangeMatterFilterFx(int pos);  //滤镜

    void onChangeMatterMattaFx(int pos);  // 蒙板

    void onChangeMatterMaskFx(int pos);  // 遮罩

    void showTimelineFXOut(boolean isShow);

    void showTimelineMatteOut(boolean isShow);

    void onClickTittleFlower(int position);

    boolean isImage();  //是否是图片

    void updateButtonViewState(); //更新按钮状态

    void onClickSpeed();  //变速

    void onChangeTranslateFx(int pos, double value); //过渡转场

    void onChangeTranslateMatte(int pos);  //过渡蒙板

    void onChangeTranslateDuration(double time); //转场过渡时间

    void onClickShowMask(); //显示遮罩时间

    void onClickHideMask();  //隐藏遮罩时间

    void onChangeProjectTemplate(int pos); //项目模板

    void onChangeProjectFx(int pos); //工程FX

    /**
     * Transition time queries take the timeline clip the transition belongs to, and return doubles
     * in the same unit that onChangeTranslateDuration receives.
     */
    double getTranslationCurrentTime(CXETimelineClip mEditableDataReferenceClip);//获取转场当前时间

    double getTranslationMaxTime(CXETimelineClip mEditableDataReferenceClip); //获取转场最长时间

    String getTitlesName();//获取片尾名字

    String getTraileName(); //获取片头名字

    void textureChanged(String path);

    void fontChanged(int index); //字体

    void colorChange(int color);

    void tittleFinished();

    boolean isTrailerOrTitles(); //是否是片头片尾

    CXETimelineGeoinformationDescription getGeoinformation(); //地址

    CXEFxObject getProjectFx(); //工程FX

    CXEFxObject getProjectMatte();

    void onChangeTitles(int pos); // 片尾切换

    void onChangeTrailer(int pos); //片头切换

    void onClickWatermarkTemplate(int pos); // 水印模板

    void onClickTittleword(); //字幕

    void onClickAudioCut(); //音频切割

    void onClickAudioDelete();  //音乐删除

    void onClickAudioChangeVoice(double volume); //音乐音量

    void onClickAudioEffort(); //音乐特效

    void BackGroudMusicChangeVolume(double percentage); // 背景音量变化

    void hideBackGroudMusicSeekBar(); //隐藏背景seekbar

    void onClickAddress(boolean isShow); //地址按钮

    void onClickChooseAudio();  //选择音乐

    boolean isPlaying(); //是否正在播放

    void onClickAudioSubject();  //音乐主题

    void onClickAudioTheme(); //音频风格

    void onChangeMVTimeVisible(boolean isVisible); //改变时间轴时间可视

    /**
     * Takes a data handle rather than a clip, unlike the transition time queries above.
     */
    boolean existTransitionFx(CXETimelineClipDataHandle mEditableDataReferenceClipRight); //是否有过渡fx

    void onClickEducationsTemplate(int i);

    void onClickNewsTemplate(int i);

    void onClickAudioLocal();

    void onClickAnimationFinish();
    void onClickAnimationSecond(int intValue);

    void hideProjectTemplateView();

}
