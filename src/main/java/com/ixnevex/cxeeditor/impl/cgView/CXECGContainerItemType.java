/*
 * Kinds of element a CXECGContainerItem can hold.
 */
package com.ixnevex.cxeeditor.impl.cgView;

public enum  CXECGContainerItemType {
    Unknown,
    Button,
    Text,
    Edit,
    Image,
    Gif,
}
