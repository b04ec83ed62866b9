/*
 * Binds a list of GiftBean.Gift entries to rows of the xyyou_item_gift_tail layout, one row per
 * entry, and turns a tap on a row's button into a Message sent through MainHandler. Child views
 * are looked up by resource name through ResUtil, cached in a ViewHolder stored as the row's tag,
 * and restyled from XYTheme on every bind. The message's what is the type given to the
 * constructor, and its data carries the tapped gift under the key "gift". One adapter class can
 * therefore serve several lists that the handler tells apart by type.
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
import com.xy.common.xysdk.data.GiftBean;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.MainHandler;
import com.xy.common.xysdk.util.ResUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.TestView;
import com.xy.common.xysdk.util.ViewStyleUtils;

import java.util.List;

public class GiftBagAdapter extends BaseAdapter {
    private final List<GiftBean.Gift> mList;
    private final int mType;
    private Context mContext;
    /**
     * Shared across calls and overwritten by each getView, so it only refers to the row being
     * bound at that moment; the click listener below does not read it.
     */
    ViewHolder holder = null;

    public GiftBagAdapter(Context context, List<GiftBean.Gift> list, int type) {
        this.mContext = context;
        // The list is kept as given, not copied, so changes made to it show after the list view is
        // told to refresh.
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
        final GiftBean.Gift bean = mList.get(position);
        // A null convertView means there is no recycled row, so one is inflated and each child is
        // resolved once; otherwise the holder saved in the tag is reused and the lookups are
        // skipped.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(ResUtil.getIdentifier(mContext, "layout","xyyou_item_gift_tail"), null);
            holder.gameName = convertView.findViewById(ResUtil.getIdentifier(mContext, "id","xy_tv_game_name"));
            holder.giftName = convertView.findViewById(ResUtil.getIdentifier(mContext, "id","xy_tv_giftbag_name"));
            holder.giftCode = convertView.findViewById(ResUtil.getIdentifier(mContext, "id","tv_giftbag"));
            holder.icon = convertView.findViewById(ResUtil.getIdentifier(mContext, "id","xy_iv_goftbag_icon"));
            holder.xygame_float_codered = convertView.findViewById(ResUtil.getIdentifier(mContext, "id","xygame_float_codered"));
            holder.isRedemption = convertView.findViewById(ResUtil.getIdentifier(mContext, "id","xy_bt_giftbag_state"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The red marker shows only when the gift's isMobileCdk is 1 and the StringUtils.tips flag
        // is set. Every other case sets it INVISIBLE, which keeps its space in the layout and also
        // clears a marker left over on a recycled row.
        if(bean.isMobileCdk == 1){
            if(StringUtils.tips){
                holder.xygame_float_codered.setVisibility(View.VISIBLE);
            }else {
                holder.xygame_float_codered.setVisibility(View.INVISIBLE);
            }
        }else {
            holder.xygame_float_codered.setVisibility(View.INVISIBLE);
        }
        holder.gameName.setText(bean.gameName);
        holder.giftName.setText(bean.giftName);
        holder.giftCode.setText(bean.giftCode);
        holder.isRedemption.setText(bean.isRedemption);
        // Styles are reapplied on each bind, so the XYTheme values current at bind time apply;
        // only the button's text colour comes from the gift itself.
        ViewStyleUtils.setTextStyle(holder.gameName, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(holder.giftName, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(holder.giftCode, XYTheme.giftSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(holder.isRedemption, XYTheme.buttonSize, bean.btTextColor);
        holder.isRedemption.setBackground(ViewStyleUtils.createBackground(mContext, XYTheme.mainColor, XYTheme.inputRadius));
        // RoundedCorners(10) clips the loaded icon to a corner radius of 10 pixels before Glide
        // places it in the view.
        Glide.with(mContext)
                .load(bean.icon)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(10)))
                .into(holder.icon);

        // A new listener is set on each bind, so a recycled row's button always sends the gift it
        // now shows, captured through the final bean, and not the gift it showed before.
        holder.isRedemption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                message.what = mType;
                Bundle bundle = new Bundle();
                bundle.putSerializable("gift", bean);
                message.setData(bundle);
                MainHandler.getInstance().sendMessage(message);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView gameName;
        TextView giftName;
        TestView giftCode;
        ImageView icon;
        Button isRedemption;
        ImageView xygame_float_codered;

    }
}
