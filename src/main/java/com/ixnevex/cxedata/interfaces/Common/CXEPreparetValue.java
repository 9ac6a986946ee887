/*
 * Static duration constants for transitions, CG, images and the minimum clip length; callers read
 * them without creating an instance.
 */
package com.ixnevex.cxedata.interfaces.Common;

public class CXEPreparetValue
{
    public static final double transitionDuration = 0.5;
    public static final double transitionDurationNew = 1.0;
    /**
     * Computed at class initialisation as 0.5 / 2.0 = 0.25. It follows transitionDuration, not
     * transitionDurationNew.
     */
    public static final double halfTransitionDuration = transitionDuration / 2.0;
    public static final double cgDuration = 4.0;
    /** 默认image的长度 */
    public static final double imageDuration = 4.0;
    /** 最小的clip长度 */
    public static final double clipMinDuration = 1.0;
}
