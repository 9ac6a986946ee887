/*
 * Plain data holder for one matte entry, filled field by field by CXEMatteDataManager.
 * getNameResId maps the bare imageKey to a localized string resource id.
 */
package com.ixnevex.cxeeditor.impl.data;

import com.ixnevex.cxeditor.cxeditor.R;

public class CXEMatteModel {

    public String identifier;
    public String name;
    public String imagename;
    /**
     * Bare image name from the JSON; unlike imagename, it is not replaced by a file path.
     */
    public String imageKey;
    public String sampleimagename;

    /**
     * The match is exact and case-sensitive. For example, "heart" returns R.string.matter_heart. A
     * null or unlisted key returns 0, so callers must treat 0 as "no name".
     */
    public int getNameResId() {
        if (this.imageKey == null) {
            return 0;
        }

        if (this.imageKey.equals("null")) {
            return R.string.matter_null;
        } else if (this.imageKey.equals("heart")) {
            return R.string.matter_heart;
        } else if (this.imageKey.equals("snail")) {
            return R.string.matter_snail;
        } else if (this.imageKey.equals("blast")) {
            return R.string.matter_blast;
        } else if (this.imageKey.equals("shark")) {
            return R.string.matter_shark;
        } else if (this.imageKey.equals("banner")) {
            return R.string.matter_banner;
        } else if (this.imageKey.equals("badge")) {
            return R.string.matter_badge;
        } else if (this.imageKey.equals("water")) {
            return R.string.matter_water;
        } else if (this.imageKey.equals("leaf1")) {
            return R.string.matter_leaf1;
        } else if (this.imageKey.equals("leaf2")) {
            return R.string.matter_leaf2;
        } else if (this.imageKey.equals("star")) {
            return R.string.matter_star;
        } else if (this.imageKey.equals("shield")) {
            return R.string.matter_shield;
        } else if (this.imageKey.equals("light")) {
            return R.string.matter_light;
        } else if (this.imageKey.equals("flower")) {
            return R.string.matter_flower;
        }

        return 0;
    }

}
