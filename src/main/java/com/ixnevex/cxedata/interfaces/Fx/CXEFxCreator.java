/*
 * Maps effect objects to string keys and types, and builds effects from keys.
 */
package com.ixnevex.cxedata.interfaces.Fx;

public interface CXEFxCreator {

     String fxKey(CXEFxObject fx);

     CXEFxObject create(String errorKey);

     CXEFxType fxType(CXEFxObject fx);
}
