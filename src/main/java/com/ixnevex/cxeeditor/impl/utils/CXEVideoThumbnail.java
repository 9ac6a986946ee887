/*
 * Produces video frame thumbnails through the engine's file interface. getThumbnail blocks its
 * caller until one frame arrives. getThumbnails runs on a shared two-thread pool and posts each
 * frame to a Handler as it is produced. Frames are rotated by the file's rotation degrees before
 * use. The inner parameter and result classes are non-static, so they are created through the
 * singleton instance.
 */
package com.ixnevex.cxeeditor.impl.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.SizeF;

import com.luoxudong.app.threadpool.ThreadPoolHelp;
import com.ixnevex.cxedata.interfaces.File.CXEFileInterface;
import com.ixnevex.cxengine.CXEngineFactory;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class CXEVideoThumbnail{
    private static CXEVideoThumbnail instance = null;
    /**
     * A two-thread pool used for every getThumbnails request; it is static but is assigned in the
     * private constructor, so it exists once getInstance has run.
     */
    private static ExecutorService executorService;
    private CXEVideoThumbnail(){
        executorService= ThreadPoolHelp.Builder.fixed(2).name("getclipthumbnail").builder();
    }
    public static CXEVideoThumbnail getInstance(){
        if(null == instance){
            instance = new CXEVideoThumbnail();
        }

        return instance;
    }


    /**
     * The target sizes are truncated to int, so 99.9 becomes 99.
     */
    Bitmap zoomImage(Bitmap source, double newWidth, double newHeight){
        return Bitmap.createScaledBitmap(source,(int)newWidth,(int)newHeight,true);
    }
    
    /**
     * A zero rotation returns the source itself. Otherwise the rotated bitmap is scaled back to
     * the source's width and height. For example, a 1920x1080 frame rotated by 90 becomes
     * 1080x1920, then is scaled to 1920x1080.
     */
    public static Bitmap convertImage(Bitmap source, int rotationDegrees){
        Matrix matrix = new Matrix();

        if (rotationDegrees == 0)
            return source;

        matrix.postRotate(rotationDegrees);
        Bitmap rotateBitmap = Bitmap.createBitmap(source,0,0,source.getWidth(),source.getHeight(),matrix,true);
        return Bitmap.createScaledBitmap(rotateBitmap,source.getWidth(),source.getHeight(),true);
    }

    /**
     * Returns a zero size whatever the url.
     */
    SizeF thumbnailSize(String url) {
        return new SizeF(0,0);
    }
    
    public ThumbnailParam createThumbnailParam(){
        return new ThumbnailParam();
    }
    /**
     * A negative request time is replaced by 0.03. The caller waits on a one-count latch until the
     * frame callback fires. If the wait is interrupted before a frame arrives, null is returned.
     */
    public Bitmap getThumbnail(String url, double requestTime, SizeF uiSize) {

        if (requestTime < 0)
            requestTime = 0.03;

        CountDownLatch countDownLatch = new CountDownLatch(1);

        final ArrayList<Bitmap> bitmaps = new ArrayList<>();
        final int width = (int) uiSize.getWidth();
        final int height = (int) uiSize.getHeight();

        CXEFileInterface file = CXEngineFactory.instance().createFile(url);
        file.getVideoSample(requestTime, 1, width, height, new CXEFileInterface.ImageOutput() {
            @Override
            public void handleImageOutput(double currentTime, double duration, Bitmap output) {
                bitmaps.add(convertImage(output,file.getRotationDegrees()));
                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await();
        }catch (Exception e){
            e.printStackTrace();
        }

        // The file is closed only after the wait, so it stays open while the callback uses it for
        // its rotation.
        file.close();
        return bitmaps.isEmpty() ? null : bitmaps.get(0);
    }

    /**
     * Submits a task that returns "true" and immediately cancels its future; the executor itself
     * keeps running.
     */
    public void showDown(){
        Callable callable=new Callable<String>() {
            @Override
            public String call() throws Exception {
                return "true";
            }
        };
        Future future=executorService.submit(callable);
        future.cancel(true);

    }

    /**
     * Each requested time produces one Handler message whose obj is a RequestThumbnailResult for
     * that single frame. The worker thread waits until every requested time has called back, then
     * closes the file. Nothing is posted when createFile returns null.
     */
    public void getThumbnails(final UUID clipIdentify , final ThumbnailParam param, final Handler domain){
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                final CountDownLatch countDownLatch = new CountDownLatch(param.requestTimes.size());
                final RequestThumbnailResult result = new RequestThumbnailResult();
                // The result carries a new UUID equal to clipIdentify, made by a string round
                // trip.
                result.identify = UUID.fromString(clipIdentify.toString());

                final int width = (int) param.uiSize.getWidth();
                final int height = (int) param.uiSize.getHeight();

                final CXEFileInterface file = CXEngineFactory.instance().createFile(param.url);
                if (file != null) {
                    for (int i=0;i < param.requestTimes.size(); i++){
                        final int index = i;

                        // The time is converted to long, so any fractional part is dropped before
                        // the sample request.
                        long pos = (long)((double)param.requestTimes.get(i) * 1.0);
                        file.getVideoSample(pos, 1, width, height, new CXEFileInterface.ImageOutput() {
                            @Override
                            public void handleImageOutput(double currentTime, double duration, Bitmap output) {
                                ThumbnailInfo info = new ThumbnailInfo();
                                info.requestTime = param.requestTimes.get(index);
                                info.bitmap = convertImage(output,file.getRotationDegrees());
                                info.loadtime = param.loadtime;

                                //--------------handle result--------------
                                RequestThumbnailResult sampleResult = new RequestThumbnailResult();
                                sampleResult.identify = result.identify;
                                sampleResult.info = info;
                                if (domain != null) {
                                    Message msg = new Message();
                                    msg.obj = sampleResult;
                                    domain.sendMessage(msg);
                                }

                                countDownLatch.countDown();
                            }
                        });
                    }

                    try {
                        countDownLatch.await();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    file.close();
                }

            }
        });
    }
    
    //--------------------Class ThumbnailParam-----------------------
    public class ThumbnailParam {
        /**
         * Non-static inner class, so outside code creates it through createThumbnailParam on the
         * instance.
         */
        public String url = "";
        public SizeF uiSize = null;
        public ArrayList<Double> requestTimes = new ArrayList<>();
        public long loadtime;
    }

    public class ThumbnailInfo{
        public Bitmap bitmap = null;
        public double requestTime = 0;
        public long loadtime;
    }

    public class RequestThumbnailResult{
        public ThumbnailInfo info;
        public UUID identify;
    }
}
