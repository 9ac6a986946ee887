/*
 * Converts timeline graphics objects (titles and images) to and from JSON nodes with static
 * helpers. serializationBase and deserializationBase handle the fields that both kinds share:
 * type, id, size, position, timing, opacity, stroke, shadow and transform. The title and image
 * methods call the base helper first and then write or read their own keys on the same node. A key
 * written here must match the key read back, because each reader finds a value only by that
 * string. A reader keeps an object's existing size, position or shadow offset when that child node
 * is missing.
 */
package com.ixnevex.cxedata.source;

import android.graphics.PointF;
import android.util.SizeF;

import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGAlignment;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGImage;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGObject;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGTitle;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGType;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;
import com.ixnevex.cxeutility.source.Json.CXEJsonNodeType;

import java.util.UUID;

/**
 * Has no state; each method works only on the object and node it is given.
 */
class CXECGSerialization {
    /**
     * @brief 基类信息序列化
     * @param cg
     * @param json
     */
    public static void serializationBase(CXETimelineCGObject cg, CXEJsonNode json){
        // The type is stored as its integer value, so deserializationBase can map it back with
        // CXETimelineCGType.getEnum.
        json.append("type", cg.type.getValue());
        json.append("id", cg.identify.toString());

        // Each nested value gets a fresh CXEJsonNodeType, because the previous one has already
        // been appended under its own key.
        CXEJsonNodeType node = new CXEJsonNodeType();
        {
            // Float fields are widened to double here and narrowed back on read, so 1.5f is stored
            // as 1.5 and read back as 1.5f.
            node.put("width", (double) cg.size.getWidth());
            node.put("height", (double) cg.size.getHeight());
            json.append("size", node);

            node = new CXEJsonNodeType();
            node.put("x", (double) cg.position.x);
            node.put("y", (double) cg.position.y);
            json.append("position", node);

            json.append("begintime", cg.beginTime);
            json.append("duration", cg.duration);
            json.append("opacity", (double) cg.opacity);
            json.append("strokewidth", (double) cg.strokeWidth);
            json.append("strokecolor", cg.strokeColor);
            json.append("shadowcolor", cg.shadowColor);
            // The capital S in this key must stay the same as the key in deserializationBase, or
            // the shadow opacity is not found on read.
            json.append("Shadowopacity", (double) cg.shadowOpacity);

            node = new CXEJsonNodeType();
            {
                node.put("width", (double) cg.shadowOffset.getWidth());
                node.put("height", (double) cg.shadowOffset.getHeight());
            }
            json.append("shadowOffset", node);

            // The transform keys carry a cg prefix, and deserializationBase reads them with the
            // same prefix.
            json.append("cgrotation", (double) cg.rotation);
            json.append("cgscalex", (double) cg.scaleX);
            json.append("cgscaley", (double) cg.scaleY);
            json.append("cgtranslationx", (double) cg.translationX);
            json.append("cgtranslationy", (double) cg.translationY);
        }
    }
    /**
     * @brief 基类信息反序列化
     * @param cg
     * @param json
     */
    public static void deserializationBase(CXETimelineCGObject cg, CXEJsonNode json){
        CXEJsonNode childJson = null;

        // The stored type overwrites the type the caller's object already had; if the key is
        // absent, 0 is mapped through getEnum.
        cg.type = CXETimelineCGType.getEnum(json.value("type", 0));
        // An id that is not in standard UUID form makes UUID.fromString throw
        // IllegalArgumentException, and none of the later fields are read.
        cg.identify = UUID.fromString(json.value("id", ""));

        childJson = json.child("size");
        // If the size child is absent, the object keeps its current size instead of having it
        // reset.
        if(null != childJson){
            double width = childJson.value("width", 0.0);
            double height = childJson.value("height", 0.0);
            cg.size = new SizeF((float)width, (float)height);
        }

        childJson = json.child("position");
        if(null != childJson){
            double x = childJson.value("x", 0.0);
            double y = childJson.value("y", 0.0);
            cg.position = new PointF((float)x, (float)y);
        }

        // Timing and appearance values become zero when their keys are absent.
        cg.beginTime = json.value("begintime", 0.0);
        cg.duration = json.value("duration", 0.0);

        cg.opacity = (float)json.value("opacity", 0.0).doubleValue();
        cg.strokeWidth = (float)json.value("strokewidth", 0.0).doubleValue();
        cg.strokeColor = json.value("strokecolor", 0);

        cg.shadowColor = json.value("shadowcolor", 0);
        cg.shadowOpacity = (float)json.value("Shadowopacity", 0.0).doubleValue();

        childJson = json.child("shadowOffset");
        if(null != childJson){
            double width = childJson.value("width", 0.0);
            double height = childJson.value("height", 0.0);
            cg.shadowOffset = new SizeF((float)width, (float)height);
        }

        // The transform values also default to 0.0, so a node without cgscalex gives scaleX 0, not
        // 1.
        double rotation = json.value("cgrotation", 0.0);
        double scaleX = json.value("cgscalex", 0.0);
        double scaleY = json.value("cgscaley", 0.0);
        double translationX = json.value("cgtranslationx", 0.0);
        double translationY = json.value("cgtranslationy", 0.0);

        cg.rotation = (float)rotation;
        cg.scaleX = (float)scaleX;
        cg.scaleY = (float)scaleY;
        cg.translationX = (float)translationX;
        cg.translationY = (float)translationY;
    }
    /**
     * @brief 字幕序列化
     * @param cg
     * @return json节点
     */
    public static CXEJsonNode serializationTitle(CXETimelineCGTitle cg) {
        // Each call builds a new node: the base fields go in first, then the title fields are
        // appended to the same node.
        CXEJsonNode json = new CXEJsonNode();

        serializationBase(cg, json);

        json.append("fontname", cg.fontName);
        json.append("fontsize", (double) cg.fontSize);
        json.append("fontcolor", cg.fontColor);
        json.append("text", cg.text);
        json.append("textRoate", (double) cg.textRoate);
        json.append("background", cg.backgroundColor);
        json.append("texturename", cg.textureName);
        // Alignment is stored as its integer value and mapped back with
        // CXETimelineCGAlignment.getEnum on read.
        json.append("textAlign", cg.textAlign.getValue());
        json.append("textEditable", cg.editable);
        json.append("textNumberofLines", cg.lineNumbers);
        json.append("textSizeFit", cg.fontFitSize);

        return json;
    }
    /**
     * @brief 字幕反序列化
     * @param cg
     * @param json
     */
    public static void deserializationTitle(CXETimelineCGTitle cg, CXEJsonNode json) {
        // The base pass fills the shared fields first. The title keys then use their own defaults:
        // alignment value 1, editable true, one line, and size-fit off.
        deserializationBase(cg, json);

        cg.fontName = json.value("fontname", "");
        cg.fontSize = (float)json.value("fontsize", 0.0).doubleValue();
        cg.textRoate = (float)json.value("textRoate", 0.0).doubleValue();
        cg.fontColor = json.value("fontcolor", 0);
        cg.text = json.value("text", "");
        cg.backgroundColor = json.value("background", 0);
        cg.textureName = json.value("texturename", "");
        cg.textAlign = CXETimelineCGAlignment.getEnum(json.value("textAlign", 1));
        cg.editable = json.value("textEditable", true);
        cg.lineNumbers = json.value("textNumberofLines", 1);
        cg.fontFitSize = json.value("textSizeFit", false);
    }
    /**
     * @brief 图片序列化
     * @param cg
     * @return json节点
     */
    public static CXEJsonNode serializationImage(CXETimelineCGImage cg) {
        // An image node holds the base fields plus only the image path and the animation flag.
        CXEJsonNode json = new CXEJsonNode();

        serializationBase(cg, json);

        json.append("imageName", cg.imagePath);
        json.append("bAnimation", cg.isAnimation);

        return json;
    }
    /**
     * @brief 图片反序列化
     * @param cg
     * @param json
     */
    public static void deserializationImage(CXETimelineCGImage cg, CXEJsonNode json) {
        deserializationBase(cg, json);

        cg.imagePath = json.value("imageName", "");
        // If the bAnimation key is absent, the image is treated as animated.
        cg.isAnimation = json.value("bAnimation", true);
    }
}
