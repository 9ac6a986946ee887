/*
 * Builds the editor entry object by loading its implementation class by name through reflection,
 * so callers see it only as a CXEEdit. Any failure is printed and turned into a null result.
 */
package com.ixnevex.cxeeditor.iface;

import java.lang.reflect.Constructor;

public class CXEEditCreator {
    /**
     * 获取CXEEdit的实现类
     * @return 获得的CXEEdit实现类。为空表示没有获取到或者出错
     */
    public static CXEEdit createInstance() {
        try {
            Class implClass = Class.forName("com.ixnevex.cxeeditor.impl.CXEEditImpl");
            Constructor constructor = implClass.getDeclaredConstructor();
            if (constructor == null) {
                return null;
            }

            // The implementation class is package-private, so its constructor is opened for the
            // call and then given back its previous accessibility flag.
            boolean oldAccessible = constructor.isAccessible();
            constructor.setAccessible(true);
            Object impl = constructor.newInstance();
            constructor.setAccessible(oldAccessible);

            if (!(impl instanceof CXEEdit)) {
                return null;
            }

            return (CXEEdit)impl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
