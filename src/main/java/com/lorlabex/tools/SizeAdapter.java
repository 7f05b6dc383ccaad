/*
 * Scales a design coordinate by the ratio of device size to design size.
 */
package com.lorlabex.tools;

@Deprecated
public class SizeAdapter {

    private final int mAxureWidth;
    private final int mAxureHeight;
    private final int mDeviceWidth;
    private final int mDeviceHeight;

    public SizeAdapter(int deviceWidth, int deviceHeight, int axureWidth, int axureHeight) {
        mDeviceWidth = deviceWidth;
        mDeviceHeight = deviceHeight;
        mAxureWidth = axureWidth;
        mAxureHeight = axureHeight;
    }

    public int heightMatch(int axureY) {
        // Multiplying before dividing keeps precision. For example, 1080 * 100 / 720 gives 150,
        // and integer division truncates any remainder.
        return mDeviceHeight * axureY / mAxureHeight;
    }

    public int widthMatch(int axureX) {
        return mDeviceWidth * axureX / mAxureWidth;
    }
}
