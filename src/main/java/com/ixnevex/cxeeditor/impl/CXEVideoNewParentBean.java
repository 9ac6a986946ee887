/*
 * Serializable holder for a list of CXEVideoNewBean. The fixed serialVersionUID keeps serialized
 * forms of this class readable across builds, and the list stays null until setList is called.
 */
package com.ixnevex.cxeeditor.impl;

import java.io.Serializable;
import java.util.ArrayList;

class CXEVideoNewParentBean implements Serializable {
    private static final long serialVersionUID = 1968920508245094987L;

    private ArrayList<CXEVideoNewBean> list;

    public ArrayList<CXEVideoNewBean> getList() {
        return list;
    }

    public void setList(ArrayList<CXEVideoNewBean> list) {
        this.list = list;
    }

}
