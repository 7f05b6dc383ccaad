/*
 * An abstract privacy dialog built on KGHintView, with every size given in 640x1136 or 1136x640
 * design units and scaled through realSize. initView builds a fixed stack: background image,
 * title, a ScrollView holding the message and a list of checkable items, a time-hint row, and a
 * button row. setPrivacyList turns a JSON array into list items whose check state is toggled by
 * clicks. checkFirstBtn greys out and disables the first button until every item is checked.
 * layoutViews places the one or two buttons and then runs that check. show(callback) lets a caller
 * adjust the dialog before it appears.
 */
package com.lorlabex.privacy.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.callback.ICallback;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public abstract class BasePrivacyPopView extends KGHintView {

    /**
     * Sits under the message inside the scroll view, so message and items scroll as one block.
     */
    protected RecyclerView privacyRv;
    /**
     * Kept so layoutViews can give the message the full scroll height when there are no items.
     */
    protected RelativeLayout.LayoutParams scrollLp;
    protected ScrollView scrollView;
    /**
     * Null until setPrivacyList runs. It is shared by the adapter, the click handler and
     * checkAllAgree, and its indices match adapter positions.
     */
    protected List<SelectPrivacyAdapter.SelectPrivacyData> selectPrivacyData;
    protected ICallback setViewAction;
    protected int windowType;
    /**
     * Set only by setFirstBtnBackground. checkFirstBtn puts the grey filter on it, so the first
     * button is never greyed or disabled until a background image has been loaded.
     */
    protected Drawable firstBtDrawable;

    public BasePrivacyPopView() {
        super(KGTools.getActivity());
        setCancelable(false);
    }

    @Override
    public float calculateScale() {
        // isLandscape comes from KGHintView; width is given first, as in the other scale code.
        return UIUtil.calculateScale(isLandscape ? new int[]{1136, 640} : new int[]{640, 1136});
    }

    /**
     * 检查是否全部勾选
     */
    public boolean checkAllAgree() {
        // A null or empty list counts as fully agreed, so a dialog without items keeps its first
        // button usable.
        if (selectPrivacyData != null) {
            for (int i = 0; i < selectPrivacyData.size(); i++) {
                if (!selectPrivacyData.get(i).getSelectStatus()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 检查一次同意按钮状态，根据勾选信息对第一个按钮进行控制
     */
    protected void checkFirstBtn() {
        if (tv_first != null && firstBtDrawable != null) {

            //如果勾选同意则正常点，反之置灰
            if (checkAllAgree()) {
                firstBtDrawable.clearColorFilter();
                tv_first.setClickable(true);
                tv_first.setEnabled(true);
            } else {
                // Saturation 0 makes the background grayscale. The button is also made unclickable
                // and disabled, so greying out does more than change how it looks.
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0);
                cm.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);

                firstBtDrawable.setColorFilter(filter);
                tv_first.setClickable(false);
                tv_first.setEnabled(false);
            }
        }
    }

    @Override
    protected TextView createBtnView() {
        TextView btnView = new TextView(getContext());
        btnView.setId(VTools.getId());
        btnView.setSingleLine();
        btnView.setTextColor(Color.rgb(235, 229, 217));
        btnView.setGravity(Gravity.CENTER);

        // 10 design units of side padding and 5 at the bottom, which lifts the label slightly
        // inside the background image.
        int btPadding = realSize(10);
        btnView.setPadding(btPadding, 0, btPadding, realSize(5));

        // Each button is 259x64 design units; layoutViews reads these widths to centre a pair.
        RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(realSize(259), realSize(64));
        btnView.setLayoutParams(btnLp);
        return btnView;
    }

    @Override
    protected void createCloseButton() {
        iv_close = new ImageView(getContext());
        iv_close.setScaleType(ImageView.ScaleType.FIT_XY);

        // Takes the title's height for a square close button. This needs tv_title and its layout
        // params, so it only works after initView has created them.
        ViewGroup.LayoutParams lp = tv_title.getLayoutParams();
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(lp.height, lp.height);
        rlp.addRule(RelativeLayout.ALIGN_TOP, tv_title.getId());
        rlp.addRule(RelativeLayout.ALIGN_RIGHT, tv_title.getId());
        rlp.rightMargin = realSize(2);
        addView(iv_close, rlp);

        // The image is decoded at the button's own pixel size.
        ImgLoader.load("android_asset://kg-common-view/sdk__pop_close.png")
            .skipMemoryCache()
            .size(rlp.width, rlp.height)
            .into(iv_close);
    }

    @SuppressWarnings("unused")
    protected SelectPrivacyAdapter.SelectPrivacyHolder getPrivacyHolder(final ViewGroup parent, final int viewType, SelectPrivacyAdapter adapter) {
        RelativeLayout item = new RelativeLayout(parent.getContext());
        item.setLayoutParams(new RelativeLayout.LayoutParams(realSize(486), realSize(60)));
        return new SelectPrivacyAdapter.SelectPrivacyHolder(item, adapter);
    }

    /**
     * initView also uses this value as the title's left and right padding, which keeps the text
     * clear of the square close button of the same size.
     */
    protected int getTitleHeight() {
        return realSize(58);
    }

    @Override
    protected void initView() {
        ImageView dialogBg = new ImageView(getContext());
        dialogBg.setId(VTools.getId());
        dialogBg.setScaleType(ImageView.ScaleType.FIT_XY);
        // 608x370 design units, centred. Every other view is placed relative to this background.
        RelativeLayout.LayoutParams dbLp = new RelativeLayout.LayoutParams(realSize(608), realSize(370));
        dbLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(dialogBg, dbLp);

        ImgLoader.load("android_asset://kg-common-view/sdk__pop_window_bg.png")
            .skipMemoryCache()
            .size(dbLp.width, dbLp.height)
            .into(dialogBg);

        int bgPadding = realSize(5);
        int contentPadding = realSize(10);
        int btmPadding = realSize(10);

        int tvTitleHeight = getTitleHeight();
        tv_title = new TextView(getContext());
        tv_title.setId(VTools.getId());
        tv_title.setSingleLine();
        tv_title.setTextColor(Color.rgb(230, 216, 188));
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setPadding(tvTitleHeight, 0, tvTitleHeight, 0);
        RelativeLayout.LayoutParams tvTitleLp = new RelativeLayout.LayoutParams(dbLp.width, tvTitleHeight);
        tvTitleLp.addRule(RelativeLayout.ALIGN_LEFT, dialogBg.getId());
        tvTitleLp.addRule(RelativeLayout.ALIGN_TOP, dialogBg.getId());
        addView(tv_title, tvTitleLp);

        rl_btns = new RelativeLayout(getContext());
        rl_btns.setId(VTools.getId());
        // The button row is 54 units tall and is raised 20 units above the bottom of the
        // background (btmPadding plus 10).
        RelativeLayout.LayoutParams rlBtnLp = new RelativeLayout.LayoutParams(dbLp.width, realSize(54));
        rlBtnLp.addRule(RelativeLayout.ALIGN_BOTTOM, dialogBg.getId());
        rlBtnLp.addRule(RelativeLayout.ALIGN_LEFT, dialogBg.getId());
        rlBtnLp.bottomMargin = btmPadding + realSize(10);
        addView(rl_btns, rlBtnLp);

        // 时间提示
        tv_time = new TextView(getContext());
        tv_time.setSingleLine();
        tv_time.setGravity(Gravity.CENTER);
        tv_time.setTextColor(Color.WHITE);
        // 40 units narrower than the background and 10 units above the button row.
        RelativeLayout.LayoutParams timeRlp = new RelativeLayout.LayoutParams(dbLp.width - contentPadding * 4, realSize(40));
        timeRlp.addRule(RelativeLayout.ABOVE, rl_btns.getId());
        timeRlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        timeRlp.bottomMargin = realSize(10);
        addView(tv_time, timeRlp);

        scrollView = new ScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setScrollBarFadeDuration(1000);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            scrollView.setVerticalScrollbarThumbDrawable(new ColorDrawable(Color.parseColor("#f0f0eb")));
        }

        // At scale 1 this is 370 - 5 - 10 - 58 - 0 - 0 - 54 - 0 - 20 = 223 design units. The title
        // margins are never set, so they add 0, and a subclass with a different getTitleHeight
        // changes the result.
        int scrollViewHeight = dbLp.height - bgPadding - btmPadding - tvTitleLp.height - tvTitleLp.topMargin - tvTitleLp.bottomMargin - rlBtnLp.height - rlBtnLp.topMargin
            - rlBtnLp.bottomMargin;
        // 608 - 20 = 588 design units wide, centred between the title and the time row.
        scrollLp = new RelativeLayout.LayoutParams(dbLp.width - contentPadding * 2, scrollViewHeight);
        scrollLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scrollLp.addRule(RelativeLayout.BELOW, tv_title.getId());
        scrollLp.addRule(RelativeLayout.ABOVE, tv_time.getId());
        addView(scrollView, scrollLp);

        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
        scrollView.addView(relativeLayout, relativeLayoutParams);

        tv_message = new TextView(getContext());
        tv_message.setId(VTools.getId());
        tv_message.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        tv_message.setMovementMethod(LinkMovementMethod.getInstance());
        tv_message.setTextColor(Color.rgb(173, 164, 147));
        int scrollViewPadding = realSize(20);
        // 608 - 20 - 40 = 548 design units; setMessage fits the text into this width.
        RelativeLayout.LayoutParams tvMessageLp = new RelativeLayout.LayoutParams(dbLp.width - contentPadding * 2 - scrollViewPadding * 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvMessageLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvMessageLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tvMessageLp.topMargin = scrollViewPadding;
        relativeLayout.addView(tv_message, tvMessageLp);

        privacyRv = new RecyclerView(getContext());
        privacyRv.setId(VTools.getId());
        // Turning off nested scrolling keeps the list from scrolling apart from the outer
        // ScrollView.
        privacyRv.setNestedScrollingEnabled(false);
        privacyRv.setPadding(scrollViewPadding, 0, scrollViewPadding, 0);
        // Without an item animator, toggling a check redraws the row at once instead of
        // cross-fading it.
        privacyRv.setItemAnimator(null);
        privacyRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        privacyRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        RelativeLayout.LayoutParams rvMessageLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rvMessageLp.addRule(RelativeLayout.BELOW, tv_message.getId());
        rvMessageLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rvMessageLp.topMargin = realSize(10);
        relativeLayout.addView(privacyRv, rvMessageLp);
    }

    @Override
    protected void layoutViews() {

        // With no items, the message gets the whole scroll height, so its vertical-centre gravity
        // places the text in the middle of the content area.
        if (selectPrivacyData == null || selectPrivacyData.isEmpty()) {
            ViewGroup.LayoutParams messageLp = tv_message.getLayoutParams();
            messageLp.height = scrollLp.height;
            tv_message.setLayoutParams(messageLp);
        }

        if (tv_first != null && tv_second != null) {
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) tv_second.getLayoutParams();
            int contentWidth = rl_btns.getLayoutParams().width;
            int totalMargin = realSize(20);
            // Both buttons at 259 in a 608 row: (608 - 20 - 259 - 259) / 2 = 35 on the outer
            // sides, and 10 + 10 = 20 between them. Each value goes through realSize separately,
            // so rounding can leave a pixel or so of difference.
            int startMargin = (contentWidth - totalMargin - lp1.width - lp2.width) / 2;
            int endMargin = totalMargin / 2;

            lp1.leftMargin = startMargin;
            lp1.rightMargin = endMargin;
            rl_btns.addView(tv_first, lp1);

            // The second button is pinned to the right edge with mirrored margins, so the two sit
            // symmetrically.
            lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp2.leftMargin = endMargin;
            lp2.rightMargin = startMargin;
            rl_btns.addView(tv_second, lp2);

        } else if (tv_first != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            rl_btns.addView(tv_first, lp);

        } else if (tv_second != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv_second.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            rl_btns.addView(tv_second, lp);
        }

        // Runs after the buttons are added, so the dialog first appears with the first button
        // greyed if any item is unchecked.
        checkFirstBtn();
    }

    @Override
    public KGHintView setFirstBtnBackground(String imgPath) {

        // Creates the button on demand so a background can be set before layoutViews. Its layout
        // params from createBtnView give the decode size.
        if (tv_first == null) {
            tv_first = createBtnView();
        }
        ViewGroup.LayoutParams lps = tv_first.getLayoutParams();

        if (imgPath != null && imgPath.length() > 16) {
            Bitmap btnBitmap = ImgLoader.getDecoder().decodeFromAssets(imgPath.substring(16), null, lps.width, lps.height);
            firstBtDrawable = new BitmapDrawable(getResources(), btnBitmap);
            tv_first.setBackground(firstBtDrawable);
        }
        return this;
    }

    @Override
    public KGHintView setMessage(CharSequence message) {
        // The text size is set to 22 design units before fitting. Spannable messages use the
        // HTML-aware fit, and anything else is fitted as a plain string, so a null message fails
        // at toString.
        tv_message.getPaint().setTextSize(realSizeF(22));
        ViewGroup.LayoutParams lps = tv_message.getLayoutParams();
        if (message instanceof Spannable) {
            TvUtil.autoFitMoreLineHtml(tv_message, (Spannable) message, lps.width, lps.height);
        } else {
            TvUtil.autoFitMoreLineWithNoPadding(tv_message, message.toString(), lps.width, lps.height);
        }
        return this;
    }

    /**
     * Each array entry, read as a string, becomes one item. If an entry can't be read, or the
     * array is null, the exception is logged and the items read so far are returned, which may be
     * none.
     */
    private List<SelectPrivacyAdapter.SelectPrivacyData> initSelectPrivacyData(JSONArray privacyList) {
        List<SelectPrivacyAdapter.SelectPrivacyData> privacyDataList = new ArrayList<>();
        try {
            for (int i = 0; i < privacyList.length(); i++) {
                String msg = privacyList.getString(i);
                SelectPrivacyAdapter.SelectPrivacyData privacyData = new SelectPrivacyAdapter.SelectPrivacyData();
                privacyData.setMessage(msg);
                privacyDataList.add(privacyData);
            }
        } catch (Exception e) {
            KGLog.e("[sdk-log-privacy]", "[getPrivacyList|Exception]==>", e);
        }
        return privacyDataList;
    }

    public KGHintView setPrivacyList(JSONArray privacyList) {
        selectPrivacyData = initSelectPrivacyData(privacyList);
        // An empty result sets no adapter, and layoutViews then treats the dialog as message-only.
        if (selectPrivacyData.isEmpty()) {
            return this;
        }
        // Sends holder creation to getPrivacyHolder, so subclasses decide how a row looks.
        SelectPrivacyAdapter selectPrivacyAdapter = new SelectPrivacyAdapter() {
            @NonNull
            @Override
            public SelectPrivacyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return getPrivacyHolder(parent, viewType, this);
            }
        };
        privacyRv.setAdapter(selectPrivacyAdapter);
        selectPrivacyAdapter.updateAllData(selectPrivacyData);
        selectPrivacyAdapter.notifyDataSetChanged();
        selectPrivacyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View view, int position) {
                // Only a click on the holder's selectIvBg flips that item. The row is then redrawn
                // and the first button is checked again.
                if (view == ((SelectPrivacyAdapter.SelectPrivacyHolder) holder).selectIvBg) {
                    SelectPrivacyAdapter.SelectPrivacyData privacyDatum = selectPrivacyData.get(position);
                    privacyDatum.setSelectStatus(!privacyDatum.getSelectStatus());
                    privacyRv.getAdapter().notifyItemChanged(position);
                    checkFirstBtn();
                }
            }
        });
        return this;
    }

    /**
     * Only stores the value in the protected field and returns this for chaining.
     */
    public BasePrivacyPopView setWindowType(int windowType) {
        this.windowType = windowType;
        return this;
    }

    /**
     * The callback runs before show(), so it can change views or data before display. A null
     * callback skips straight to show().
     */
    public <T extends BasePrivacyPopView> void show(ICallback<T> setViewAction) {
        if (setViewAction != null) {
            this.setViewAction = setViewAction;
            this.setViewAction.callback(this);
        }
        show();
    }
}
