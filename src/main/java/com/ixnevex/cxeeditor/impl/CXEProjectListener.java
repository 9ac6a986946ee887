/*
 * Callbacks a project row raises, each given the row's adapter position.
 */
package com.ixnevex.cxeeditor.impl;

 interface CXEProjectListener {
    void changeProject(int position);
    void deleteProject(int position);
    void toMainEditActivity(int position);
}
