/*
 * Callback through which the effect-type list reports the tapped row's adapter position.
 */
package com.ixnevex.cxeeditor.impl;

interface CXEFxTypeAdapterListener {
    void onclick(int pos);
}
