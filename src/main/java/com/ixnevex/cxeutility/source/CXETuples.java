/*
 * Pairs and triples with final fields. The triple extends the pair, so it can be passed wherever a
 * pair of its first two types is expected.
 */
package com.ixnevex.cxeutility.source;

/**
 * 元组: 一次返回两个或三个值
 */
public class CXETuples {
    public static class CXETwoTuple<A, B> {
        public final A a;
        public final B b;

        public CXETwoTuple(A a, B b) {
            this.a = a;
            this.b = b;
        }
    }

    public static class CXEThreeTuple<A, B, C> extends CXETwoTuple<A, B> {
        public final C c;

        public CXEThreeTuple(A a, B b, C c) {
            super(a, b);
            this.c = c;
        }
    }
}
