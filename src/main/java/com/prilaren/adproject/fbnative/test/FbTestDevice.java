/*
 * Holds a public, mutable array with a single test device ID string.
 */
package com.prilaren.adproject.fbnative.test;

/**
 * fb广告测试设备
 */
public class FbTestDevice {

    public static String[] list = {"d6702f94dccc6c1251dd9c13112c49a7"};
}
