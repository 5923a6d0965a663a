/*
 * Defines the two permission names as string constants, each prefixed with the app package, inside
 * a nested class.
 */
package com.pelladex.estram;

/** 
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest { 
    public static final class permission {
        public static final String C2D_MESSAGE="com.pelladex.estram.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.pelladex.estram.permission.MAPS_RECEIVE";
    }
}
