/*
 * Fills each ListView row with one auction goods entry: name, view, booking, follow and check-in
 * counts, raw price, badges, deadline and cover image, and opens a detail web page on tap. getView
 * inflates item_auction only when no recycled view is supplied, and caches its child views in a
 * ViewHold stored as the view's tag, so later binds skip the lookups. Because rows are reused,
 * every badge and text is set on each bind in both branches. The optional type given at
 * construction decides whether the detail link carries goodsId or id.
 */
package com.lorlemex.gxexapp.ui.Auction.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.JusticeAuctionGoodsEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.ui.WebViewActivity.WebViewActivity;
import com.lorlemex.gxexapp.utils.LogCat;
import com.lorlemex.gxexapp.utils.Utils;

import java.util.List;

/**
 * Auction页面拍卖物品列表适配器
 */
public class AuctionListViewAdapter extends BaseAdapter {

    private LayoutInflater Inflater;//界面生成器
    private Context mContext;//上下文
    private List<JusticeAuctionGoodsEntity > mList ;//列表数据源
    /**
     * Only tested against null, so any non-null value, even an empty string, switches detail links
     * to goodsId.
     */
    private String type;//类型，非空时详情使用goodsId

    /**
     * Leaves type null, so taps open the detail page by the entry's id.
     */
    public AuctionListViewAdapter(Context mContext, List<JusticeAuctionGoodsEntity> mList) {
        this.mContext = mContext;
        // The list is stored by reference, not copied, so changes to it show after the adapter is
        // notified.
        this.mList = mList;
        // Fetched once here and reused for every inflated row.
        Inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public AuctionListViewAdapter(Context mContext, List<JusticeAuctionGoodsEntity> mList,String type) {
        this.mContext = mContext;
        this.mList = mList;
        this.type = type;
        Inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mList.size() ;
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across list changes.
        return i;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Either builds a fresh row and its holder or takes the holder from a recycled row's tag,
        // then overwrites every shown field for this position.
        ViewHold viewHold = null;
        View view = convertView;
        if (view == null) {
            viewHold = new ViewHold();
            // Inflated with a null parent, so the root's layout parameters from the XML are not
            // applied against the ListView.
            view = Inflater.inflate(R.layout.item_auction, null);
            viewHold.home_auction_IV = view.findViewById(R.id.home_auction_IV);
            viewHold.status = view.findViewById(R.id.status);
            viewHold.auctionItemTitleTV = view.findViewById(R.id.auctionItemTitleTV);
            viewHold.hits = view.findViewById(R.id.hits);
            viewHold.currentPrice = view.findViewById(R.id.currentPrice);
            viewHold.deadlineTime = view.findViewById(R.id.deadlineTime);
            viewHold.ItemAuction = view.findViewById(R.id.ItemAuctionLayout);
            viewHold.buyway = view.findViewById(R.id.buyway);
            viewHold.canBook = view.findViewById(R.id.canBook);
            viewHold.attentionQuantity = view.findViewById(R.id.attentionQuantity);
            viewHold.checkInQuantity = view.findViewById(R.id.checkInQuantity);
            viewHold.reserveQuantity = view.findViewById(R.id.reserveQuantity);
            viewHold.isEnd = view.findViewById(R.id.isEnd);
            // Stores the holder so the else branch can recover it from a recycled view.
            view.setTag(viewHold);
        } else
            viewHold = (ViewHold) view.getTag();
        viewHold.auctionItemTitleTV.setText(mList.get(position).name);
        viewHold.hits.setText("浏览数:"+mList.get(position).hits);
        viewHold.reserveQuantity.setText("预约数:"+mList.get(position).reserveQuantity);
        viewHold.attentionQuantity.setText("关注数:"+mList.get(position).attentionQuantity);
        viewHold.checkInQuantity.setText("签到数:"+mList.get(position).checkInQuantity);
        // Shown exactly as delivered, unlike the recycler adapter, which parses and formats the
        // price.
        viewHold.currentPrice.setText(mList.get(position).currentPrice);

        //判断可买时显示一口价图标
        if("1".equals(mList.get(position).buyWay)){
            viewHold.buyway.setVisibility(View.VISIBLE);
        }else{
            viewHold.buyway.setVisibility(View.GONE);
        }


        //这里进行两次判断，一次判断是否是可预约，二次判断可预约是否过期，来判断是否显示可预约卖点图片。
        //*******************************可预约卖点********************************//
        if("1".equals(mList.get(position).ifCouldBook)&&(Utils.Date2ms(mList.get(position).deadline)>Utils.getCurrentSystemMS())){
            viewHold.canBook.setVisibility(View.VISIBLE);
            viewHold.isEnd.setVisibility(View.GONE);
        }else{
            if(Utils.getCurrentSystemMS()>Utils.Date2ms(mList.get(position).deadline)){
                viewHold.isEnd.setVisibility(View.VISIBLE);
            }else{
                viewHold.isEnd.setVisibility(View.GONE);
            }
            // Hidden in every else case, whether or not the deadline has passed.
            viewHold.canBook.setVisibility(View.GONE);
        }
        // deadline must have at least 10 characters, because only its first 10 are shown,
        // followed by two spaces and deadlineTime, which must be non-empty. Otherwise the recycled
        // row is cleared.
        if(mList.get(position).deadline.length() >= 10&&!mList.get(position).deadlineTime.isEmpty()) {
            viewHold.deadlineTime.setText(mList.get(position).deadline.substring(0, 10)+ "  " + mList.get(position).deadlineTime);
        } else {
            viewHold.deadlineTime.setText("");
        }


        // A new listener is set on each bind, capturing this call's position, so a recycled row
        // never opens the entry it showed before.
        viewHold.ItemAuction.setOnClickListener(new View.OnClickListener() {//点击响应
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                // The two branches differ only in which identifier follows varId.
                if(type!=null){//有类型时使用goodsId
                    intent.putExtra("url", RequestCenter.replaceURLWithSession("${webroot}/GXEx.AppServer/service/DataView.action?objectCode=app_justice_auction_goods_view&varId=" +
                            mList.get(position).goodsId));//将拍品ID传递给详情
                }else{
                    intent.putExtra("url", RequestCenter.replaceURLWithSession("${webroot}/GXEx.AppServer/service/DataView.action?objectCode=app_justice_auction_goods_view&varId=" +
                            mList.get(position).id));//将拍品ID传递给详情
                }
                intent.putExtra("title", "拍品详情");
                intent.putExtra("text", "拍品详情");
                // Lets startActivity succeed when mContext is not an Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("button", false);
                // The whole entity travels as an extra beside the URL, so it must be Serializable
                // or Parcelable for this putExtra call.
                intent.putExtra("JusticeAuctionGoodsEntity", mList.get(position));
                mContext.startActivity(intent);

            }
        });
        try {
            // The cover path is appended to the same ${webroot} service prefix as the detail link
            // and passed through replaceURLWithSession; loading uses the application context, so
            // the request is not bound to the hosting screen.
            Glide.with(BaseApplication.getContext()).load(RequestCenter.replaceURLWithSession("${webroot}/GXEx.AppServer/service/" + mList.get(position).coverLocation)).into(viewHold.home_auction_IV);
        } catch (Exception e) {
            // A failure while starting the load is only logged, and the rest of the row stays
            // bound.
            LogCat.e(e.getMessage());
        }


        return view;
    }

    /**
     * Plain holder of the row's child views, filled once per inflated row.
     */
    class ViewHold {
        private ImageView home_auction_IV;//显示标的图片的图片框
        private TextView status;//拍卖状态
        private TextView  auctionItemTitleTV;//拍品名称
        private TextView hits;//浏览数
        private TextView currentPrice; //现价
        private TextView deadlineTime;//有效期
        private LinearLayout ItemAuction;//单个布局整体
        private ImageView buyway;//显示有无一口价标志
        private ImageView canBook;//显示有无可预约标志
        private TextView attentionQuantity;//关注数
        private TextView checkInQuantity;//签到数
        private TextView reserveQuantity;//预约数
        private TextView isEnd;//结束对象
    }


}
