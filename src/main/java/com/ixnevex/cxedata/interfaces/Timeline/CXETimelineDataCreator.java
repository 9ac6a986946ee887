/*
 * Creates a CXETimeline by loading a class by name through reflection and calling its no-argument
 * constructor. It returns null on any failure.
 */
package com.ixnevex.cxedata.interfaces.Timeline;

import java.lang.reflect.Constructor;

public class CXETimelineDataCreator {
    public static CXETimeline createInstance() {
        try {
            Class<?> cls = Class.forName("com.ixnevex.cxedata.source.CXETimelineDataImpl");
            Constructor<?> constructor = cls.getDeclaredConstructor();
            if (null == constructor) {
                return null;
            }
            // Accessibility is forced on so a non-public constructor can be called, and then it is
            // restored to its earlier state.
            boolean accessible = constructor.isAccessible();
            constructor.setAccessible(true);
            Object instance = constructor.newInstance();
            constructor.setAccessible(accessible);
            if (instance instanceof CXETimeline) {
                return (CXETimeline) instance;
            } else {
                // throw null raises a NullPointerException, which the catch below turns into a
                // printed stack trace and a null result.
                throw null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
