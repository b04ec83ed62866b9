/*
 * Shows GiftReceiveListBean.Gift entries in the same xyyou_item_gift_tail row layout as the gift
 * bag list, without the red marker, and reports button taps to MainHandler. getView reuses
 * recycled rows through a ViewHolder kept in the view's tag, fills in the texts, applies XYTheme
 * styles and loads the rounded icon with Glide. Each tap sends a Message whose what is the
 * constructor's type and whose data holds the gift under the key "bundle". That key differs from
 * the "gift" key of the gift bag list, so a handler must read the key that matches the type.
 */
package com.xy.common.xysdk.data.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.xy.common.xysdk.data.GiftReceiveListBean;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.MainHandler;
import com.xy.common.xysdk.util.ResUtil;
import com.xy.common.xysdk.util.TestView;
import com.xy.common.xysdk.util.ViewStyleUtils;

import java.util.List;

public class GiftReceiveAdapter extends BaseAdapter {
    private final List<GiftReceiveListBean.Gift> mList;
    private final int mType;
    private Context mContext;
    /**
     * Reassigned on each getView call, so it holds whichever row was bound last; nothing uses it
     * after getView returns.
     */
    ViewHolder holder = null;

    public GiftReceiveAdapter(Context context, List<GiftReceiveListBean.Gift> list, int type) {
        this.mContext = context;
        this.mList = list;
        this.mType = type;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GiftReceiveListBean.Gift bean = mList.get(position);
        // Child views are found once per inflated row and cached. Recycled rows skip these lookups
        // by reading the holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(ResUtil.getIdentifier(mContext, "layout","xyyou_item_gift_tail"), null);
            holder.gameName = convertView.findViewById(ResUtil.getIdentifier(mContext, "id","xy_tv_game_name"));
            holder.giftName = convertView.findViewById(ResUtil.getIdentifier(mContext, "id","xy_tv_giftbag_name"));
            holder.giftCode = convertView.findViewById(ResUtil.getIdentifier(mContext, "id","tv_giftbag"));
            holder.icon = convertView.findViewById(ResUtil.getIdentifier(mContext, "id","xy_iv_goftbag_icon"));
            holder.isRedemption = convertView.findViewById(ResUtil.getIdentifier(mContext, "id","xy_bt_giftbag_state"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.gameName.setText(bean.gameName);
        holder.giftName.setText(bean.giftName);
        holder.giftCode.setText(bean.giftCode);
        holder.isRedemption.setText(bean.isRedemption);
        ViewStyleUtils.setTextStyle(holder.gameName, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(holder.giftName, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(holder.giftCode, XYTheme.giftSize, XYTheme.secondaryColor);
        // The button's text colour is taken from each gift, while the other texts use the shared
        // theme sizes and colours.
        ViewStyleUtils.setTextStyle(holder.isRedemption, XYTheme.buttonSize, bean.btTextColor);
        holder.isRedemption.setBackground(ViewStyleUtils.createBackground(mContext, XYTheme.mainColor, XYTheme.inputRadius));
        // RoundedCorners(10) clips the loaded image to a corner radius of 10 pixels before it is
        // placed in the icon view.
        Glide.with(mContext)
                .load(bean.icon)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(10)))
                .into(holder.icon);

        // Replacing the listener on every bind ties a reused row's button to the gift that row now
        // displays.
        holder.isRedemption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putSerializable("bundle",bean);
                message.what = mType;
                message.setData(bundle);
                MainHandler.getInstance().sendMessage(message);
            }
        });
        return convertView;
    }

    /**
     * Holds references to one row's child views, with the same field names as the gift bag
     * adapter's holder but without the marker.
     */
    static class ViewHolder {
        TextView gameName;
        TextView giftName;
        TestView giftCode;
        ImageView icon;
        Button isRedemption;
    }
}
