/*
 * Shows an animated image from a local file by hosting a Fresco drawee view that fills this
 * layout. setImgPath reads the file once to parse a WebPImage, which is used only for duration,
 * and points the drawee at the same file with a listener that starts playback when the final image
 * arrives. setLayoutParams copies each new size onto the inner drawee view.
 */
package com.ixnevex.cxeeditor.impl.cgView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.webp.WebPImage;
import com.ixnevex.cxeditor.cxeditor.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CXECGGifView extends RelativeLayout {
    /**
     * Sized to match this view every time setLayoutParams is called.
     */
    private SimpleDraweeView mSimpleDraweeView = null; // 用于渲染的组件

    /**
     * Null until a non-empty file has been read, so duration() returns 0 before that.
     */
    private WebPImage webpImage = null;
    private String imgPath = "";

    public String getImgPath() {
        return imgPath;
    }

    private Context context = null;

    public CXECGGifView(Context context) {
        this(context, null);
    }

    public CXECGGifView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.gifViewStyle);
    }

    public CXECGGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        setViewAttributes(context, attrs, defStyleAttr);
        // Fresco is initialised before the drawee view is built, because a SimpleDraweeView needs
        // it at construction.
        Fresco.initialize(context);

        mSimpleDraweeView = new SimpleDraweeView(context);
        addView(mSimpleDraweeView);

    }

    //将文件转成byte数组
    public static byte[] bytesByFilePath(String picturePath) {
        File file = new File(picturePath);
        // The buffer size is the file length cast to int. A missing file has length 0 and gives an
        // empty array. Read errors are printed and null is returned.
        int i = (int) file.length();
        byte[] mybytearray = new byte[i];
        try {
            DataInputStream bis = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            bis.readFully(mybytearray, 0, mybytearray.length);
            bis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return mybytearray;
    }

    // 设置图片路径
    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
        byte[] bytes = bytesByFilePath(imgPath);
        // A missing, empty or unreadable file leaves webpImage null, but the drawee is still
        // pointed at the path below.
        webpImage = (bytes != null && bytes.length > 0) ? WebPImage.create(bytes) : null;

        // 图片加载完成后启动动画
        BaseControllerListener<ImageInfo> controllerListener =
                new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        if (anim != null) {
                            anim.start();
                        }
                    }
                };

        Uri uri = Uri.parse("file://" + new File(imgPath));
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setControllerListener(controllerListener)
                .build();
        mSimpleDraweeView.setController(controller);

    }


    /**
     * Total animation duration reported by the parsed WebP, or 0 when nothing has been parsed.
     */
    public int duration() {
        if (webpImage == null) {
            return 0;
        } else {
            return webpImage.getDuration();
        }
    }

    /**
     * Software layer rendering is turned on, and the imgpath attribute is only stored, not loaded;
     * it is null when the attribute is absent.
     */
    private void setViewAttributes(Context context, AttributeSet attrs, int defStyle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        TypedArray arr =
                context.obtainStyledAttributes(attrs, R.styleable.CXECGGifView,
                        defStyle, R.style.Widget_CXECGGifView);
        imgPath = arr.getString(R.styleable.CXECGGifView_imgpath);
        arr.recycle();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // Reads the params that super just stored and gives the child the same size with zero
        // margins, so it covers this view exactly.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getLayoutParams().width, getLayoutParams().height);
        lp.leftMargin = 0;
        lp.topMargin = 0;
        mSimpleDraweeView.setLayoutParams(lp);
    }
}
