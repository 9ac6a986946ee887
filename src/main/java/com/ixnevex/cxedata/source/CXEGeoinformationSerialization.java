/*
 * Converts a location description to a flat JSON node and back. The description covers place type,
 * display status, address, date, on-screen position and size, opacity and coordinates.
 */
package com.ixnevex.cxedata.source;

import android.graphics.PointF;
import android.util.SizeF;

import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineGeoinformationDescription;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineGeoinformationDisplayStatusType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineGeoinformationType;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;
import com.ixnevex.cxeutility.source.Json.CXEJsonNodeType;

class CXEGeoinformationSerialization {
    /**
     * @brief 地理位置序列化
     * @param description
     * @return json节点
     */
    public static CXEJsonNodeType serialization(CXETimelineGeoinformationDescription description){
        // A null description gives null instead of a node, so callers must handle a missing
        // result.
        if(null == description){
            return null;
        }
        CXEJsonNodeType node = new CXEJsonNodeType();

        // Both enums are stored as integer values and mapped back with their getEnum methods on
        // read.
        node.put("type", description.type.getValue());
        node.put("displaytype", description.displayStatusType.getValue());
        node.put("address", description.address);
        node.put("date", description.date);
        // Position and size are flattened into x, y, width and height at the top level instead of
        // child nodes.
        node.put("x", (double) description.position.x);
        node.put("y", (double) description.position.y);
        node.put("width", (double) description.size.getWidth());
        node.put("height", (double) description.size.getHeight());
        node.put("opacity", (double) description.opacity);
        node.put("longitude", description.longitude);
        node.put("latitude", description.latitude);

        return node;
    }
    /**
     * @brief 地理位置反序列化
     * @param json
     * @return 地理位置类
     */
    public static CXETimelineGeoinformationDescription deserialization(CXEJsonNode json){
        // Always returns a new description. Absent keys give enum value 0, an empty address and
        // date, and zero position, size and coordinates.
        CXETimelineGeoinformationDescription node = new CXETimelineGeoinformationDescription();

        node.type = CXETimelineGeoinformationType.getEnum(json.value("type", 0));
        node.displayStatusType = CXETimelineGeoinformationDisplayStatusType.getEnum(json.value("displaytype", 0));
        node.address = json.value("address","");
        node.date = json.value("date","");

        double x = json.value("x",0.0);
        double y = json.value("y",0.0);
        node.position = new PointF((float)x,(float)y);

        double width = json.value("width", 0.0);
        double height = json.value("height", 0.0);
        node.size = new SizeF((float)width, (float)height);

        // Unlike the other numbers, opacity defaults to 1.0 when the key is absent.
        node.opacity = (float) json.value("opacity", 1.0).doubleValue();
        node.latitude = json.value("latitude", 0.0);
        node.longitude = json.value("longitude",  0.0);

        return node;

    }
}
