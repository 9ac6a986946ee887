/*
 * Adds JSON support to Color. A colour is written as an eight-digit "#AARRGGBB" hex string and
 * read back as an ARGB int.
 */
package com.ixnevex.cxedata.source;

import android.graphics.Color;

import com.ixnevex.cxeutility.source.Json.CXEJsonNode;
import com.ixnevex.cxeutility.source.Json.CXEJsonNodeType;

class CXEColor extends Color {

    CXEJsonNodeType serialization(){
        CXEJsonNodeType node = new CXEJsonNodeType();
        // For example, opaque red has toArgb 0xFFFF0000 and is written as "#FFFF0000".
        node.put("color", String.format("#%08X", this.toArgb()));
        return node;
    }

    static int initWidthJson(CXEJsonNode json){
        String stringColor = json.value("color", "");
        // Color.parseColor throws IllegalArgumentException for a string it cannot read.
        return CXEColor.parseColor(stringColor);
    }
}
