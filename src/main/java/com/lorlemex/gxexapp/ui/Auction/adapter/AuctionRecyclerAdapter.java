/*
 * Binds the same auction goods rows as the ListView adapter, but for a RecyclerView.
 * onCreateViewHolder inflates item_auction, the ViewHodle constructor looks up the child views
 * once, and onBindViewHolder fills them for each position, setting every badge in both branches
 * because holders are reused. Unlike the ListView adapter, it parses and formats the price,
 * null-checks the deadline before cutting it, and captures the bound entity for the tap handler.
 * The optional type given at construction chooses goodsId or id for the detail link.
 */
package com.lorlemex.gxexapp.ui.Auction.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.JusticeAuctionGoodsEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.ui.WebViewActivity.WebViewActivity;
import com.lorlemex.gxexapp.utils.LogCat;
import com.lorlemex.gxexapp.utils.NumberFormatUtil;
import com.lorlemex.gxexapp.utils.Utils;

import java.util.List;

public class AuctionRecyclerAdapter extends RecyclerView.Adapter<AuctionRecyclerAdapter.ViewHodle> {



    private Context mContext;
    private List<JusticeAuctionGoodsEntity> mList;
    /**
     * Any non-null value makes detail links use goodsId instead of id.
     */
    private String type;

    public AuctionRecyclerAdapter(Context mContext, List<JusticeAuctionGoodsEntity> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }
    public AuctionRecyclerAdapter(Context mContext, List<JusticeAuctionGoodsEntity> mList,String type) {
        this.mContext = mContext;
        this.mList = mList;
        this.type =type;
    }



    @NonNull
    @Override
    public ViewHodle onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attach set to false applies the RecyclerView's layout parameters
        // without adding the view, which the RecyclerView does itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_auction, parent, false);
        return new ViewHodle(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHodle hodle, int position) {
        // Read once and declared final so the click listener below opens the entity that was bound
        // at this time.
        final JusticeAuctionGoodsEntity  justiceAuctionGoodsEntity=mList.get(position);

        hodle.auctionItemTitleTV.setText(justiceAuctionGoodsEntity.name);
        hodle.hits.setText("浏览数:" + justiceAuctionGoodsEntity.hits);
        hodle.reserveQuantity.setText("预约数:"+justiceAuctionGoodsEntity.reserveQuantity);
        hodle.attentionQuantity.setText("关注数:"+justiceAuctionGoodsEntity.attentionQuantity);
        hodle.checkInQuantity.setText("签到数:"+justiceAuctionGoodsEntity.checkInQuantity);

        // Logs the raw price string, only for items whose name ends with the given text.
        if (justiceAuctionGoodsEntity.name.endsWith("某某市示例路100号示例商铺")){
            LogCat.e(""+ justiceAuctionGoodsEntity.currentPrice);
        }

        // currentPrice must be a numeric string such as "12345.5", since Double.parseDouble
        // rejects anything else; the number then goes through NumberFormatUtil.formatAsCN for
        // display.
        double currentPrice = Double.parseDouble(justiceAuctionGoodsEntity.currentPrice);
        hodle.currentPrice.setText(NumberFormatUtil.formatAsCN(currentPrice));



        //判断可买时显示一口价图标
        if("1".equals(justiceAuctionGoodsEntity.buyWay)){
            hodle.buyway.setVisibility(View.VISIBLE);
        }else{
            hodle.buyway.setVisibility(View.GONE);
        }

        //这里进行两次判断，一次判断是否是可预约，二次判断可预约是否过期，来判断是否显示可预约卖点图片。
        //*******************************可预约卖点********************************//
        if("1".equals(justiceAuctionGoodsEntity.ifCouldBook)&&(Utils.Date2ms(justiceAuctionGoodsEntity.deadline)> Utils.getCurrentSystemMS())){
            hodle.canBooking.setVisibility(View.VISIBLE);
            hodle.isEnd.setVisibility(View.GONE);
        }else{
            hodle.canBooking.setVisibility(View.GONE);
            if(Utils.getCurrentSystemMS()>Utils.Date2ms(justiceAuctionGoodsEntity.deadline)){
                hodle.isEnd.setVisibility(View.VISIBLE);
            }else{
                hodle.isEnd.setVisibility(View.GONE);
            }
        }
        // Only a deadline of at least 10 characters is shown; otherwise the recycled row is cleared.
        if (justiceAuctionGoodsEntity.deadline != null && justiceAuctionGoodsEntity.deadline.length() >= 10) {
            // Keeps the first 10 characters of deadline, then two spaces and deadlineTime, which
            // is appended without a check.
            hodle.deadlineTime.setText(justiceAuctionGoodsEntity.deadline.substring(0,10)+ "  " + justiceAuctionGoodsEntity.deadlineTime);
        } else {
            hodle.deadlineTime.setText("");
        }


        // Re-registered on each bind, so a reused holder opens the entity it currently shows.
        hodle.ItemAuction.setOnClickListener(new View.OnClickListener() {//跳转到详情页面
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                if(type!=null){//有类型时使用goodsId
                    intent.putExtra("url", RequestCenter.replaceURLWithSession("${webroot}/GXEx.AppServer/service/DataView.action?objectCode=app_justice_auction_goods_view&varId=" +
                            justiceAuctionGoodsEntity.goodsId));
                }else{
                    intent.putExtra("url", RequestCenter.replaceURLWithSession("${webroot}/GXEx.AppServer/service/DataView.action?objectCode=app_justice_auction_goods_view&varId=" +
                            justiceAuctionGoodsEntity.id));//将拍品ID传递给详情
                }
                intent.putExtra("title", "拍品详情");
                intent.putExtra("text", "拍品详情");
                // Lets startActivity succeed when mContext is not an Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("button", false);
                // The whole entity travels as an extra beside the URL, so it must be Serializable
                // or Parcelable for this putExtra call.
                intent.putExtra("JusticeAuctionGoodsEntity", justiceAuctionGoodsEntity);
                mContext.startActivity(intent);

            }
        });
        try {

            // Reads the same list element as the captured entity; the cover path is appended to
            // the ${webroot} service prefix and loaded with the application context.
            Glide.with(BaseApplication.getContext()).load(RequestCenter.replaceURLWithSession("${webroot}/GXEx.AppServer/service/" + mList.get(position).coverLocation)).into(hodle.home_auction_IV);
        } catch (Exception e) {
            // A failure while starting the load is only logged, and the rest of the row stays
            // bound.
            LogCat.e(e.getMessage());
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }



    /**
     * Built once per inflated row; the constructor resolves each child view so binds only set
     * values.
     */
    public class ViewHodle extends RecyclerView.ViewHolder {


        private ImageView home_auction_IV;//显示标的图片的图片框
        private TextView status;//拍卖状态
        private TextView  auctionItemTitleTV;//拍品名称
        private TextView hits;//浏览数
        private TextView currentPrice; //现价
        private TextView deadlineTime;//有效期
        private LinearLayout ItemAuction;//单个布局整体
        private ImageView buyway;//显示有无一口价标志
        private ImageView canBooking;//显示有无可预约标志
        private TextView attentionQuantity;//关注数
        private TextView checkInQuantity;//签到数
        private TextView reserveQuantity;//预约数
        private TextView isEnd;//结束对象


        public ViewHodle(@NonNull View view) {
            super(view);
            home_auction_IV = view.findViewById(R.id.home_auction_IV);
            status = view.findViewById(R.id.status);
            auctionItemTitleTV = view.findViewById(R.id.auctionItemTitleTV);
            hits = view.findViewById(R.id.hits);
            currentPrice = view.findViewById(R.id.currentPrice);
            deadlineTime = view.findViewById(R.id.deadlineTime);
            ItemAuction = view.findViewById(R.id.ItemAuctionLayout);
            buyway = view.findViewById(R.id.buyway);
            // The field is canBooking, but the layout id it resolves is canBook.
            canBooking = view.findViewById(R.id.canBook);
            attentionQuantity = view.findViewById(R.id.attentionQuantity);
            checkInQuantity = view.findViewById(R.id.checkInQuantity);
            reserveQuantity = view.findViewById(R.id.reserveQuantity);
            isEnd = view.findViewById(R.id.isEnd);
        }
    }
}
