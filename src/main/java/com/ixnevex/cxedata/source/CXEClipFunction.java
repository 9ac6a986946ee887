/*
 * Contract for objects that write themselves into a JSON node and rebuild from one; rebuilding may
 * throw MalformedURLException.
 */
package com.ixnevex.cxedata.source;

import com.ixnevex.cxeutility.source.Json.CXEJsonNode;

import java.net.MalformedURLException;

interface CXEClipFunction {
    void serialization(CXEJsonNode node);
    void deserialization(CXEJsonNode node) throws MalformedURLException;
}
