package com.ixnevex.cxeeditor.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import com.luoxudong.app.threadpool.ThreadPoolHelp;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxCircleMask;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxGaussianBlurDataInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxMosaicDataInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxRectangleMask;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxType;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.baseactivity.CXEAppSetTools;
import com.ixnevex.cxeeditor.baseactivity.CXEBaseActivity;
import com.ixnevex.cxeeditor.impl.bottomView.CXEBottomMenuView;
import com.ixnevex.cxeeditor.impl.cgView.CXECGContainerView;
import com.ixnevex.cxeeditor.impl.cgView.CXEMaskAdjustView;
import com.ixnevex.cxeeditor.impl.data.CXEEditFxPannelType;
import com.ixnevex.cxeeditor.impl.dialog.CXEDialogCommon;
import com.ixnevex.cxeeditor.impl.gif.CXEGifUtil;
import com.ixnevex.cxeeditor.impl.timeline.CXETimelineView;
import com.ixnevex.cxeeditor.impl.utils.CXEEngineOperate;
import com.ixnevex.cxeeditor.impl.utils.CXETimelineDataOperate;
import com.ixnevex.cxeeditor.impl.view.CXEActivityTitleView;
import com.ixnevex.cxeeditor.impl.view.CXEProgressView;
import com.ixnevex.cxeeditor.impl.view.CXEProgressViewListener;
import com.ixnevex.cxeeditor.impl.view.CXERecordAudioViewListener;
import com.ixnevex.cxengine.CXEngineInterface;
import com.ixnevex.cxeutility.source.CXEPath;

/**
 * @ClassName: CXEMainEdit
 */
public class CXEMainEdit extends CXEBaseActivity implements Application.ActivityLifecycleCallbacks,
        CXERecordAudioViewListener {
    private Handler handler;
    private Context context;

    private CXEEngineOperate engine = new CXEEngineOperate();// 引擎对象

    private CXETimelineView timeLineView; // 时间轴容器View
    private CXECGContainerView cgContainerView = null;// CG面板containerView
    private CXEMediaPlayView mediaPlayView; // 播放容器View
    private CXEMaskAdjustView maskAdjustView = null;

    private CXEActivityTitleView mvTitle; // 顶部tabBarView
    private CXEBottomMenuView mvMenuView; // 底部标题View
    private CXEProgressView progressView = null;
    private boolean isAdjustMask = false;
    private boolean isComposing = false;

    private CXETimelineDataOperate timelineDataOperate;// 时间轴数据源操作类
    private int projectId; // 工程id
    private boolean isCompilePrograming = false;
    private String compileProgramType;// 合成类型

    private CXEProgressViewListener progressViewListener = new CXEProgressViewListener() {
        public void clickCancel() {
            engine.stopCompile(CXEngineInterface.StopReason.cancel);
            // The compile type is cleared on cancel, so no compile type stays recorded after the
            // user stops.
            compileProgramType = null;
        }
    };

    private void enterFxAdjust(boolean showMaskAdjust) {
        // When called for the mask panel, any other panel type closes mask editing instead of
        // opening it.
        if (showMaskAdjust) {
            if (currentFxPannelType() != CXEEditFxPannelType.ClipMask) {
                hideFxAdjust();
                return;
            }
        }
        CXEFxObject obj = currentClipFx(CXEFxType.Mask);
        if (obj != null) {
            CXEFxCircleMask cfc = null;
            CXEFxRectangleMask cfr = null;
            if (obj instanceof CXEFxMosaicDataInterface) {
                cfc = ((CXEFxMosaicDataInterface) obj).getCircleMask();
                cfr = ((CXEFxMosaicDataInterface) obj).getRectangleMask();
            } else if (obj instanceof CXEFxGaussianBlurDataInterface) {
                cfc = ((CXEFxGaussianBlurDataInterface) obj).getCircleMask();
                cfr = ((CXEFxGaussianBlurDataInterface) obj).getRectangleMask();
            }
            initMaskAdjustView();
            // The mask view is added only when it has no parent, because Android refuses to add a
            // view that already has one. hideFxAdjust removes it, so the next entry adds it again.
            if (maskAdjustView.getParent() == null)
                mediaPlayView.addView(maskAdjustView);
            // A circle mask takes precedence over a rectangle mask. If the effect is neither
            // mosaic nor Gaussian blur, both stay null, and the view is shown without a new frame.
            if (cfc != null) {
                maskAdjustView.setCircle(true);
                maskAdjustView.calculateFrame(cfc.center.x, cfc.center.y, cfc.radius);
            } else if (cfr != null) {
                maskAdjustView.setCircle(false);
                maskAdjustView.calculateFrame(cfr.topLeft.x, cfr.topLeft.y, cfr.size.getWidth(), cfr.size.getHeight());
            }
            maskAdjustView.setFxObjec(obj);
            maskAdjustView.setVisibility(View.VISIBLE);
            isAdjustMask = true;
        } else {
            hideFxAdjust();
        }
    }

    /**
     * 退出蒙版编辑页面
     */
    private void hideFxAdjust() {
        // Nothing to hide until initMaskAdjustView has created the view.
        if (maskAdjustView == null)
            return;
        // The effect object is detached before hiding, so the view no longer refers to it after
        // leaving.
        maskAdjustView.setFxObjec(null);
        maskAdjustView.setVisibility(View.GONE);

        isAdjustMask = false;
        mediaPlayView.removeView(maskAdjustView);
    }

    /**
     * 获取当前特效编辑页面类型
     *
     * @return
     */
    private CXEEditFxPannelType currentFxPannelType() {
        return mvMenuView.currentFxPannelType();
    }

    /**
     * 合成储存
     */
    private void compileProgram(final String presetFileType, final int width, final int height) {
        isCompilePrograming = true;
        setComposing(true);
        progressView = new CXEProgressView();//进度框
        progressView.setListener(progressViewListener);//监听器
        progressView.show(getFragmentManager(), "ComplieProgressView");//放入上下文管理
        // The output name comes from the current date string; ".mp4" is appended under the media
        // save path.
        final String fileName = currentDateString();
        final CXEngineInterface.CompileParam compileParam = new CXEngineInterface.CompileParam();//开始合成过程、进度百分比都放在这个类
        compileParam.presetFileType = presetFileType;//预设类型
        compileParam.compileType = "";
        compileParam.inPoint = 0;
        compileParam.outPoint = 100000000;
        compileParam.filePath = CXEPath.saveMediaPath() + fileName + ".mp4";//储存路径
        //回调
        compileParam.notify = new CXEngineInterface.Notifiable() {
            @Override
            public int notify(CXEngineInterface.ActionStage actionStage, double waitTime, double totalTime, String message) {

                switch (actionStage) {
                    case finished:
                    case cancelled:
                        setComposing(false);
                        break;
                    case running_loopend:
                    // The UI work for the end of a compile is posted through handler instead of
                    // running in the thread that calls notify.
                    handler.post(new Runnable() {
                        public void run() {
                            setComposing(false);
                            engine.stopCompile(CXEngineInterface.StopReason.finish);
                            isCompilePrograming = false;
                            boolean isCancel = false;
                            try {
                                if (progressView != null) {
                                    // isCancel must be read before dismiss, because progressView
                                    // is cleared right after. A user cancel then skips the gallery
                                    // insert and the completion dialog.
                                    isCancel = progressView.isCancel();
                                    if (isCancel) {
                                        isCompilePrograming = false;
                                    }
                                    progressView.dismiss();
                                }
                            } catch (Exception e) {
                            }
                            progressView = null;
                            if (!isCancel && !isCompilePrograming) {
                                // The location is refreshed only when a map listener is set.
                                // Otherwise the last stored CXEAppConstants.location is written
                                // with the video.
                                if (CXEAppSetTools.getInstance().baiduMapListener != null)
                                    CXEAppConstants.location = CXEAppSetTools.getInstance().baiduMapListener.getLattitudeAndLongitude();
                                CXEAlbumNotifyHelper.insertVideoToMediaStore(context, compileParam.filePath,
                                        System.currentTimeMillis(), width, height, (long) (timelineDataOperate.data().getDuration() * 1000), CXEAppConstants.location);//添加到系统图库
                                showCompleteDialog(compileParam.filePath, fileName, compileParam.filePath, width, height);//合成储存提示框
                                compileProgramType = null;
                            }
                        }
                    });

                    break;

                    case running:
                        Log.i("complie progress", String.format("notify: %f, %f", totalTime, waitTime));
                        progressView.setProgress((float) waitTime);
                        break;


                    default:
                        break;
                }
                return 0;
            }
        };
        engine.prepareCompileEngine(compileParam);//消息回调
        engine.startCompile();//开始合成
    }

    private void mp4ToGif(final String fileName, final String videoPath, final int width, final int height) {
        showLoadingDialog(context.getString(R.string.create_gif_ing), false);
        // Each call builds a fixed pool of 5 threads, and the GIF conversion runs there, off the
        // caller's thread.
        ThreadPoolHelp.Builder.fixed(5).builder().execute(new Runnable() {
            @Override
            public void run() {
                String gifPath = CXEPath.getInstance().downloadMediaFile() + fileName + ".gif";
                CXEGifUtil.getInstance().createGifFile(videoPath, gifPath, width, height);
                // Results go back through mvTitle.post, because dialogs, toasts and the title
                // action are view work.
                mvTitle.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        Toast.makeText(context, context.getString(R.string.create_gif_ing), Toast.LENGTH_LONG).show();
                        Toast.makeText(context, context.getString(R.string.saved_in_local_album), Toast.LENGTH_LONG).show();
                        onActivityTitleListener.tvLeftClick();
                        CXEAlbumNotifyHelper.insertImageToMediaStore(context, videoPath, System.currentTimeMillis(), width, height);
                    }
                });
            }
        });
    }

    private void showGifDialog(final String fileName, final String videoPath, final int width, final int height) {
        CXEDialogCommon.Builder builder = new CXEDialogCommon.Builder(context);
        builder.setTitle(context.getString(R.string.create_gif));
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mp4ToGif(fileName, videoPath, width, height);
                dialog.dismiss();
            }
        });
        // Cancelling the GIF offer still runs the title's left action, just as finishing the GIF
        // does.
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onActivityTitleListener.tvLeftClick();
            }
        });
        builder.create(false).show();
    }

    /**
     * 合成储存提示框
     *
     * @param path
     */
    private void showCompleteDialog(final String path, final String fileName, final String videoPath, final int width, final int height) {
        // With no upload callback set, the user only gets the saved-to-album notice. Otherwise the
        // dialog offers the upload screen with the output path.
        if (CXEAppSetTools.getInstance().getUploadVideoCallBack() == null) {
            CXEDialogCommon.Builder builder = new CXEDialogCommon.Builder(context);
            builder.setTitle(context.getString(R.string.saved_in_local_album));
            builder.setPositiveButton(context.getString(R.string.check_out_my_project), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onActivityTitleListener.tvLeftClick();
                    dialog.dismiss();
                }
            });
            builder.create(true).show();
        } else {
            CXEDialogCommon.Builder builder = new CXEDialogCommon.Builder(context);
            builder.setTitle(context.getString(R.string.create_video_success));
            builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(context, CXEUploadActivity.class);
                    intent.putExtra("path", path);
                    CXEProjectModel model = CXEProjectManager.selectProject(context, projectId);
                    // The project name is added only when the project id still resolves to a
                    // stored project.
                    if (model != null) {
                        intent.putExtra("projectName", model.getName());
                    }
                    context.startActivity(intent);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create(false).show();
        }
    }

    // 是否正在编辑水印
    private boolean isEditingWatermark() {
        // Counts as watermark editing only when the CG panel exists, is visible and is flagged as
        // watermark.
        return (cgContainerView != null && cgContainerView.getVisibility() == View.VISIBLE && cgContainerView.isWatermark);
    }

    /**
     * 更新导出状态
     */
    private void updateSave() {
        // While a watermark is being edited, the left button stays disabled whatever else is
        // showing.
        if (isEditingWatermark()) {
            mvTitle.setTvLeftClickAble(false);
            return;
        }
        // The left button is enabled only when the CG track, matter menu and audio menu are all
        // hidden.
        if (timeLineView.getCGTrackIsShow()) {
            mvTitle.setTvLeftClickAble(false);
        } else if (mvMenuView.getMatterMenuIsShow()) {
            mvTitle.setTvLeftClickAble(false);
        } else if (mvMenuView.getAudioMenuIsShow()) {
            mvTitle.setTvLeftClickAble(false);
        } else {
            mvTitle.setTvLeftClickAble(true);
        }
    }

    /**
     * 更新合成状态
     */
    private void updateBuild() {
        if (isEditingWatermark()) {
            mvTitle.setTvRightClickAble(false);
            return;
        }
        if (timeLineView.getCGTrackIsShow()) {
            mvTitle.setTvRightClickAble(false);
        } else if (timelineDataOperate.data() == null || timelineDataOperate.data().getDuration() <= 0) {
            mvTitle.setTvRightClickAble(false);
        } else if (mvMenuView.getMatterMenuIsShow()) {
            mvTitle.setTvRightClickAble(false);
        } else if (mvMenuView.getAudioMenuIsShow()) {
            mvTitle.setTvRightClickAble(false);
        } else {
            mvTitle.setTvRightClickAble(true);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.i("========", "onActivityCreated");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.i("========", "onActivityStarted");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.i("========", "onActivityResumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A compile in progress is cancelled when the activity pauses, using the same cancel
        // reason as the progress dialog's cancel button.
        if (isComposing)
            engine.stopCompile(CXEngineInterface.StopReason.cancel);//停止合成
        Log.i("========", "onActivityPaused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.i("========", "onActivityStopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.i("========", "onActivitySaveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.i("========", "onActivityDestroyed");
    }

    /**
     * Only the first pass of the loop matters, since newSpeed never changes inside it. A value
     * above 1 gives a candidate of 0.25, otherwise value times 2. The candidate is returned when
     * (oldSpeed + oldFirstTime + oldDuration) divided by it exceeds 1, else value is returned. For
     * example, value 0.5 with a sum of 3 gives 3 / 1.0 = 3 and returns 1.0. Value 2 with a sum of
     * 0.2 gives 0.2 / 0.25 = 0.8 and returns 2. Value 0 divides by zero, giving Infinity for a
     * positive sum, so 0 is returned.
     */
    private double getNewSpeed(double value, double oldSpeed, double oldFirstTime, double oldDuration) {
        double newSpeed = value;
        for (int i = 0; i < 4; i++) {
            double compareSpeed = 0;
            if (newSpeed * 2 > 2) {
                compareSpeed = 0.25;
            } else {
                compareSpeed = newSpeed * 2;
            }
            double newDuration = (oldSpeed + oldFirstTime + oldDuration) / compareSpeed;
            if (newDuration > 1.0 * 1.0)
                return compareSpeed;
        }
        return value;
    }
}
