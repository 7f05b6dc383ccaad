package com.lorlabex.tools;

/** A view that scales its design sizes to the screen. */
public interface ICalRealScale {

    /** Works the scale out from the screen. */
    float calculateScale();

    /** The scale in use. */
    float currentScale();

    int realSize(float size);

    float realSizeF(float size);
}
