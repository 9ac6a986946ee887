/*
 * Writes timeline effects to JSON nodes and rebuilds them, choosing a branch by which effect
 * interface the object implements. serialization stores the key that
 * CXETimelineDataImpl.fxCreator_ gives for the effect under id, then writes the parameters of the
 * first matching kind. deserialization asks the same creator to build an effect from that id and
 * fills it from the node. Mosaic and Gaussian blur share the circle-mask and rectangle-mask
 * helpers, which write onto the effect's own node. Every parameter read supplies a default, so an
 * absent key gives a fixed starting value instead of a failure.
 */
package com.ixnevex.cxedata.source;

import android.graphics.PointF;
import android.util.SizeF;

import com.ixnevex.cxedata.interfaces.Fx.CXEFxCircleMask;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxGaussianBlurDataInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxMosaicDataInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxRectangleMask;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxRectangleMaskInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxSimpleParamCtrlInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxStencilData;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxWipeDataInterface;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;
import com.ixnevex.cxeutility.source.Json.CXEJsonNodeType;

//用于特效的序列化和反序列化
class CXEFxData {
    //私有成员
    private CXEFxObject fx;

    /**
     * @brief 序列化
     * @param fx
     * @return json节点
     */
    public CXEJsonNode serialization(CXEFxObject fx){
        CXEJsonNode json = new CXEJsonNode();
        // This key is what deserialization passes back to fxCreator_.create to get a new effect of
        // the same kind.
        json.append("id", CXETimelineDataImpl.fxCreator_.fxKey(fx));

        // Only the first matching branch runs, so an effect that implements several of these
        // interfaces is written as the earliest kind in the chain. An effect that matches none is
        // written with its id alone.
        if( fx instanceof CXEFxMosaicDataInterface){
            serializationMosaic((CXEFxMosaicDataInterface)fx, json);
        }
        else if( fx instanceof CXEFxGaussianBlurDataInterface){
            serializationBlur((CXEFxGaussianBlurDataInterface)fx, json);
        }
        else if( fx instanceof CXEFxSimpleParamCtrlInterface){
            serializationSimpleParam((CXEFxSimpleParamCtrlInterface)fx, json);
        }
        else if( fx instanceof CXEFxWipeDataInterface){
            serializationWipeParam((CXEFxWipeDataInterface)fx, json);
        }
        else if( fx instanceof CXEFxStencilData){
            serializationStencilParam((CXEFxStencilData)fx, json);
        }

        return json;
    }
    /**
     * @brief 反序列化
     * @param json
     * @return fx
     */
    public CXEFxObject deserialization(CXEJsonNode json){
        CXEFxObject fx = null;
        // Without an id, nothing is created and null is returned. The cast requires the stored id
        // to be a string.
        String id = (String)json.value("id");
        if( null != id ){
            fx = CXETimelineDataImpl.fxCreator_.create(id);

            if(fx instanceof CXEFxMosaicDataInterface){
                deserializationMosaic((CXEFxMosaicDataInterface) fx, json);
            }
            else if((fx instanceof CXEFxRectangleMaskInterface)){
                deserializationBlur((CXEFxGaussianBlurDataInterface) fx, json);
            }
            else if((fx instanceof CXEFxSimpleParamCtrlInterface)){
                deserializationSimpleParam((CXEFxSimpleParamCtrlInterface) fx, json);
            }
            else if(fx instanceof CXEFxWipeDataInterface){
                deserializationWipeParam((CXEFxWipeDataInterface) fx, json);
            }
            else if(fx instanceof CXEFxStencilData){
                deserializationStencilParam((CXEFxStencilData) fx, json);
            }
        }

        return fx;
    }
    /**
     * @brief 马赛克序列化
     * @param fx
     * @param json
     */
    public void serializationMosaic(CXEFxMosaicDataInterface fx, CXEJsonNode json){
        // Tile size is widened to double here; deserializationMosaic narrows it back and uses 0.1
        // when the key is absent.
        json.append("tile", (double) fx.getTileSize());

        CXEFxCircleMask cm = fx.getCircleMask();
        CXEFxRectangleMask cr = fx.getRectangleMask();
        // At most one mask is written. A circle mask takes priority, and the rectangle is written
        // only when no circle mask is set; with neither, no mask keys appear.
        if(null != cm){
            serializationCircleMask(cm, json);
        }
        else if(null != cr){
            serializationRectangMask(cr, json);
        }
    }
    /**
     * @brief 马赛克反序列化
     * @param fx
     * @param json
     */
    public void deserializationMosaic(CXEFxMosaicDataInterface fx, CXEJsonNode json){
        float tileSize = (float)json.value("tile", 0.1).doubleValue();
        fx.setTileSize(tileSize);

        // The mask kind is told by which key is present: center means a circle mask and topleft a
        // rectangle. With neither, no mask setter is called and the effect keeps its current mask.
        if( null != json.child("center") ){
            fx.setCircleMask(deserializationCircleMask(json));
        }
        else if(null != json.child("topleft")){
            fx.setRectangleMask(deserializationRectangMask(json));
        }
    }

    /**
     * @brief 高斯模糊序列化
     * @param fx
     * @param json
     */
    public void serializationBlur(CXEFxGaussianBlurDataInterface fx, CXEJsonNode json){
        // Uses the same layout as the mosaic, with blurradius in place of tile.
        json.append("blurradius", (double) fx.getBlurRadius());

        CXEFxCircleMask cm = fx.getCircleMask();
        CXEFxRectangleMask cr = fx.getRectangleMask();
        if(null != cm){
            serializationCircleMask(cm, json);
        }
        else if(null != cr){
            serializationRectangMask(cr, json);
        }
    }
    /**
     * @brief 高斯模糊反序列化
     * @param fx
     * @param json
     */
    public void deserializationBlur(CXEFxGaussianBlurDataInterface fx, CXEJsonNode json){
        float radius = (float)json.value("blurradius", 0.1).doubleValue();
        fx.setBlurRadius(radius);

        if(null != json.child("center")){
            fx.setCircleMask(deserializationCircleMask(json));
        }
        else if(null != json.child("topleft")){
            fx.setRectangleMask(deserializationRectangMask(json));
        }
    }
    //圆形遮罩
    public void serializationCircleMask(CXEFxCircleMask fx, CXEJsonNode json){
        CXEJsonNodeType node = new CXEJsonNodeType();
        node.put("x", (double) fx.center.x);
        node.put("y", (double) fx.center.y);

        // The center goes into a child node while radius sits beside it on the effect node, so the
        // reader looks for both on that node.
        json.append("center", node);
        json.append("radius", (double) fx.radius);
    }

    public CXEFxCircleMask deserializationCircleMask(CXEJsonNode json){
        CXEJsonNode child = null;

        // The defaults give a circle of radius 0.1 at (0.5, 0.5). Radius is read only when center
        // exists, so a node with radius but no center still gets 0.1.
        double x = 0.5, y = 0.5, radius = 0.1;
        child = json.child("center");
        if(null != child){
            x = child.value("x", 0.5);
            y = child.value("y", 0.5);
            radius = json.value("radius", 0.1);
        }

        return new CXEFxCircleMask(new PointF((float)x, (float)y), (float)radius);
    }

    //方形遮罩
    public void serializationRectangMask(CXEFxRectangleMask fx, CXEJsonNode json){
        CXEJsonNodeType node;

        node = new CXEJsonNodeType();
        node.put("x", (double) fx.topLeft.x);
        node.put("y", (double) fx.topLeft.y);
        json.append("topleft", node);

        node = new CXEJsonNodeType();
        node.put("width", (double) fx.size.getWidth());
        node.put("height", (double) fx.size.getHeight());
        json.append("size", node);
    }

    public CXEFxRectangleMask deserializationRectangMask(CXEJsonNode json){
        CXEJsonNode child = null;

        // Topleft and size are read separately, each with its own defaults. A node with only
        // topleft {0.1, 0.1} gives a 0.2 by 0.2 rectangle at (0.1, 0.1).
        double x = 0.3, y = 0.3;
        child = json.child("topleft");
        if(null != child){
            x = child.value("x", 0.3);
            y = child.value("y", 0.3);
        }

        double w = 0.2, h = 0.2;
        child = json.child("size");
        if(null != child){
            w = child.value("width", 0.2);
            h = child.value("height", 0.2);
        }

        return new CXEFxRectangleMask(new PointF((float)x, (float)y), new SizeF((float)w, (float)h));
    }

    /**
     * @brief 简单参数序列化
     * @param fx
     * @param json
     */
    public void serializationSimpleParam(CXEFxSimpleParamCtrlInterface fx, CXEJsonNode json){
        json.append("simpleparam", (double) fx.getSimpleParamCtrl());
    }
    /**
     * @brief 简单参数反序列化
     * @param fx
     * @param json
     */
    public void deserializationSimpleParam(CXEFxSimpleParamCtrlInterface fx, CXEJsonNode json){
        // A missing simpleparam key sets the parameter to 0.
        fx.setSimpleParamCtrl((float) json.value("simpleparam", 0.0).doubleValue());
    }

    public void serializationStencilParam(CXEFxStencilData fx, CXEJsonNode json){
        json.append("StencilImage", fx.getStencilImage());
        json.append("KeepAlpha", fx.getKeepAlpha()?fx.getKeepAlpha():false);
    }

    public void serializationWipeParam(CXEFxWipeDataInterface fx, CXEJsonNode json){
        // The wipe direction is stored under the key type, which deserializationWipeParam reads
        // back with default 1.
        json.append("type",fx.getDirection());

    }
    public void deserializationWipeParam(CXEFxWipeDataInterface fx, CXEJsonNode json){

        fx.setDirection(json.value("type", 1));
    }

    public void deserializationStencilParam(CXEFxStencilData fx, CXEJsonNode json){
        String imageName;
        imageName = json.value("StencilImage","");

        // If absent, KeepAlpha defaults to true and StencilImage to an empty name.
        Boolean bKeepAlpha = json.value("KeepAlpha", true);
        fx.setStencilImage(imageName);
        fx.setKeepAlpha(bKeepAlpha);
    }
}
