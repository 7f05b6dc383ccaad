/*
 * Lists privacy items as rows built entirely in code. Each row is a scaled 486x60 RelativeLayout
 * holding a square background box, a green tick over it and up to two lines of text to its right.
 * Callers fill the list returned by getData with SelectPrivacyData. onBindViewHolder reads the
 * item at each position, and the holder shows the tick only when that item's select status is
 * true. All sizes go through the shared ScaleUtil instance.
 */
package com.lorlabex.privacy.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.privacy.util.ScaleUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectPrivacyAdapter extends KGAdapter<SelectPrivacyAdapter.SelectPrivacyHolder> {

    /**
     * Backs both getData and binding, so whatever is put in through getData is what the rows show.
     */
    private final List<SelectPrivacyData> mData = new ArrayList<>();

    /**
     * The holder scales through its adapter reference, so rows and adapter use the same ScaleUtil
     * factor.
     */
    private int realSize(float size) {
        return ScaleUtil.INSTANCE().realSize(size);
    }

    private float realSizeF(float size) {
        return ScaleUtil.INSTANCE().realSizeF(size);
    }

    @Override
    public List<SelectPrivacyData> getData() {
        return mData;
    }


    @Override
    public void onBindViewHolder(SelectPrivacyHolder holder, int position) {
        holder.bindHolder(mData.get(position), position);
    }

    @Override
    public SelectPrivacyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        RelativeLayout root = new RelativeLayout(context);
        // Fixed row size: with scale 1.5 the root is 729x90 px.
        root.setLayoutParams(new RelativeLayout.LayoutParams(realSize(486), realSize(60)));

        return (SelectPrivacyHolder) new SelectPrivacyHolder(root, this).setAdapter(this);
    }


    public static class SelectPrivacyHolder
            extends KGHolder<SelectPrivacyHolder> implements View.OnClickListener {

        public final ImageView selectIvBg;
        protected final ImageView checkIv;
        protected final TextView messageTv;

        /**
         * The fields are final, so the three child views are created here; initView then positions
         * them inside the root.
         */
        public SelectPrivacyHolder(View rootView, SelectPrivacyAdapter uadapter) {
            super(rootView);

            Context context = rootView.getContext();
            selectIvBg = new ImageView(context);
            checkIv = new ImageView(context);
            messageTv = new TextView(context);

            setAdapter(uadapter);
            initView(rootView, uadapter);
        }

        public void bindHolder(SelectPrivacyData data, int position) {
            // INVISIBLE rather than GONE keeps the tick's space, so the row's layout is the same
            // whether or not the item is selected.
            checkIv.setVisibility(data.getSelectStatus() ? View.VISIBLE : View.INVISIBLE);
            messageTv.setText(data.getMessage());
        }

        protected void initView(View rootView, SelectPrivacyAdapter uadapter) {

            RelativeLayout root = (RelativeLayout) rootView;
            //init selectIv bg
            {
                selectIvBg.setScaleType(ImageView.ScaleType.FIT_XY);
                // The generated id lets the message text be placed RIGHT_OF this box.
                selectIvBg.setId(VTools.getId());

                RelativeLayout.LayoutParams selectParams =
                        new RelativeLayout.LayoutParams(
                                uadapter.realSize(35),
                                uadapter.realSize(35)
                        );

                selectParams.addRule(RelativeLayout.CENTER_VERTICAL);

                root.addView(selectIvBg, selectParams);

                // The image is sized to the box and turned into a nine-patch whose divs are the
                // middle pixel pair. For a 35 px box getDivX gives {16, 17}, so only that strip
                // stretches and the edges keep their shape.
                ImgLoader.load("android_asset://sdk-privacy-policy/sdk__select_privacy_bg.png")
                        .asDrawable()
                        .size(selectParams.width, selectParams.height)
                        .transformDrawable(new TransformTo9Patch(ScaleUtil.INSTANCE().currentScale()) {
                            @Override
                            public int[] getDivX(int width) {
                                return new int[]{(width / 2) - 1, (width / 2)};
                            }

                            @Override
                            public int[] getDivY(int height) {
                                return new int[]{(height / 2) - 1, (height / 2)};
                            }
                        }).into(selectIvBg);

                // Only the box, not the row or the text, is registered for clicks, with the holder
                // as the listener.
                selectIvBg.setOnClickListener(this);
            }
            //init check Iv
            {
                // With no horizontal rule the tick sits at the left edge like the box; at 40 wide
                // over a 35-wide box, it reaches 5 scaled units past the box toward the text.
                RelativeLayout.LayoutParams checkParams =
                        new RelativeLayout.LayoutParams(uadapter.realSize(40), uadapter.realSize(35));

                checkParams.addRule(RelativeLayout.CENTER_VERTICAL);
                root.addView(checkIv, checkParams);

                ImgLoader.load("android_asset://sdk-privacy-policy/sdk__green_tick.png")
                        .into(checkIv);
            }
            //init message text
            {
                messageTv.setId(VTools.getId());
                // At most two lines of 22-unit text fit in the 60-unit row height; longer messages
                // are cut after two lines.
                messageTv.setMaxLines(2);
                messageTv.setGravity(Gravity.CENTER_VERTICAL);
                // The 10-unit left padding separates the text from the box, which the tick
                // overlaps by 5 units.
                messageTv.setPadding(uadapter.realSize(10), 0, uadapter.realSize(30), 0);
                // Set in raw pixels because realSizeF has already applied the scale; an sp unit
                // would also apply the user's font scaling.
                messageTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, uadapter.realSizeF(22));
                messageTv.setTextColor(Color.rgb(0xAD, 0xA4, 0x93));

                RelativeLayout.LayoutParams textParams =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, uadapter.realSize(60));

                textParams.addRule(RelativeLayout.RIGHT_OF, selectIvBg.getId());
                textParams.addRule(RelativeLayout.CENTER_VERTICAL);

                root.addView(messageTv, textParams);
            }
        }
    }


    /**
     * Mutable item: message is the row text and selectStatus controls the tick; link is kept with
     * the item for callers.
     */
    public static class SelectPrivacyData {
        private String link;
        private String message;
        private boolean selectStatus;

        public String getLink() {
            return link;
        }

        public String getMessage() {
            return message;
        }

        public boolean getSelectStatus() {
            return selectStatus;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setSelectStatus(boolean selectStatus) {
            this.selectStatus = selectStatus;
        }
    }
}
