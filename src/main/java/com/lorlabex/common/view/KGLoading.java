/*
 * Abstract RelativeLayout base for a loading indicator that keeps a scale factor and converts
 * design sizes to pixels with it. Both constructors fix SCALE before calling initView, so
 * subclasses can size their views there.
 */
package com.lorlabex.common.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.lorlabex.common.view.impl.KGLoadingImpl;
import com.lorlabex.tools.ICalRealScale;

import kg.sdk.common.view.Version;

public abstract class KGLoading extends RelativeLayout implements ICalRealScale {


    private float SCALE;

    static  {
        Version.print();
    }

    protected abstract void initView();
    public static KGLoading create(float scale) { return new KGLoadingImpl(scale); }

    public KGLoading(Context context) {
        super(context);
        SCALE = calculateScale();;
        initView();
    }

    public KGLoading(Context context, float scale) {
        super(context);

        // A scale of 0 means none was supplied, so the view computes its own.
        if (scale == 0) {
            SCALE = calculateScale();
        } else {
            SCALE = scale;
        }

        initView();;
    }

    @Override
    public float currentScale() {
        return SCALE;
    }

    public int realSize(float f) {
        return (int) (f * SCALE);
    }

    public float realSizeF(float f) {
        return f * SCALE;
    }
}
