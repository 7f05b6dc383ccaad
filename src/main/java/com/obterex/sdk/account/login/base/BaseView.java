/*
 * Base for login views that lay out against a 1332 by 750 design size and scale design units to
 * pixels through one size adapter, with helpers to build styled text inputs and to hide the soft
 * keyboard.
 */
package com.obterex.sdk.account.login.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;

public abstract class BaseView<T extends FunViewGroup<T>> extends FunViewGroup<T> {

    /**
     * Static, so every BaseView shares it, and the latest setAxureSize call sets the scale that
     * realSize, realSizeF and getSizeAdapter use for all instances.
     */
    private static FunSizeAdapter mSizeAdapter;

    public BaseView(Context context) {
        super(context);
        setAxureSize(Constant.pageSize.LANDSCAPE_WIDTH, Constant.pageSize.LANDSCAPE_HEIGH);
    }

    /**
     * Builds a single-line input on a white rectangle with the given input type and hint; the Done
     * action with the no-fullscreen flag keeps the keyboard from switching to a full-screen
     * editor.
     */
    public EditText createInput(Context context, int type, String hint) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(Color.parseColor(Constant.color.COLOR_WHITE));

        EditText editText = new EditText(context);
        editText.setId(FunResUtil.generateViewId());
        editText.setSingleLine();
        editText.setBackground(background);
        editText.setHintTextColor(Color.parseColor(Constant.color.COLOR_HINT));
        // Padding is 30 design units at the start and 80 at the end, measured on a fixed 1332 by
        // 750 adapter rather than on mSizeAdapter.
        editText.setPaddingRelative(FunSizeAdapter.obtain(1332, 750).realSize(30), 0,
                FunSizeAdapter.obtain(1332, 750).realSize(80), 0);
        editText.setTextColor(Color.parseColor(Constant.color.COLOR_TITLE));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        editText.setHint(hint);
        editText.setInputType(type);
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        editText.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        return editText;
    }

    @Override
    public FunSizeAdapter getSizeAdapter() {
        return mSizeAdapter;
    }

    public void hideKeyBoard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Skipped when the input method service is unavailable.
        if(inputMethodManager != null){
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public int realSize(float size) {
        return mSizeAdapter.realSize(size);
    }

    @Override
    public float realSizeF(float size) {
        return mSizeAdapter.realSizeF(size);
    }

    @Override
    public void setAxureSize(int width, int height) {
        mSizeAdapter = FunSizeAdapter.obtain(width, height);
    }
}
