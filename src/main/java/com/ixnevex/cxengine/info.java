/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixnevex.cxengine;

public class info {
}
