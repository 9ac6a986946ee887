/*
 * String-keyed map used as each JSON object in the parsed tree.
 */
package com.ixnevex.cxeutility.source.Json;

import java.util.HashMap;

public class CXEJsonNodeType extends HashMap<String, Object> {
    public CXEJsonNodeType(){
    }
}
