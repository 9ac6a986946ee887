/*
 * Plate categories; Unknown makes CXEBaseTemplate lookups span every plate.
 */
package com.ixnevex.cxeeditor.impl.cgView;

public enum CXEBaseTemplateItemType {
    Unknown,
    News,
    Educations,
    Joys,
    Watermark;

}
