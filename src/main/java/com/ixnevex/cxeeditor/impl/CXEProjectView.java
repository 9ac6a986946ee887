/*
 * Callbacks the presenter uses to deliver the project list and each change's result.
 */
package com.ixnevex.cxeeditor.impl;

import java.util.List;

 interface CXEProjectView {

    void addSuccess(CXEProjectModel model);

    void deleteSuccess(int position);

    void changeSuccess(int position, CXEProjectModel model);

    void replaceList(List<CXEProjectModel> list);


}
