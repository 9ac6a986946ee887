/*
 * Animation categories; Unknown makes CXEAnimation lookups span every category.
 */
package com.ixnevex.cxeeditor.impl.cgView;

public enum  CXEAnimationType {
    Unknown,
    Love,
    Blaze,
    Coldplay,
    Fireworks,
    Sticker,
}
