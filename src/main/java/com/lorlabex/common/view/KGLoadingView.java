/*
 * Abstract loading window built on KGViewGroup for the activity returned by KGTools.getActivity;
 * create returns a KGLoadingViewImpl for the given scale.
 */
package com.lorlabex.common.view;

import com.lorlabex.common.view.impl.KGLoadingViewImpl;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGViewGroup;

import kg.sdk.common.view.Version;

public abstract class KGLoadingView extends KGViewGroup {

    static {
        Version.print();
    }

    public static KGLoadingView create(float scale) {
        return new KGLoadingViewImpl(scale);
    }


    protected abstract void initView(float f);

    protected KGLoadingView(float scale) {
        super(KGTools.getActivity());

        // Every instance uses the class name as its window identifier.
        this.setWindowIdentifier(KGLoadingView.class.getName());

        this.initView(scale);
    }
}
