/*
 * Shows a mixed list of PaymentEntity bills, choosing for each item between a payment row and a
 * refund-progress row by isPayOrder. Payment rows show the business name, the first 16 characters
 * of the stamp, the amount and the order id. Refund rows draw a three-step progress strip whose
 * colours, icons, captions and visibility follow the entry's state code, and tapping one opens
 * WebViewActivity on a detail page built from the entry's bizId. appendMoreData adds entries to
 * the end of the same list and redraws.
 */
package com.lorlemex.gxexapp.ui.UserCenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.PaymentEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.ui.WebViewActivity.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class MyBillAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Holds the caller's list object, and appendMoreData grows this same object.
     */
    private final ArrayList<PaymentEntity> mList;
    private final LayoutInflater Inflater;

    public MyBillAdapter(Context mContext, ArrayList<PaymentEntity> data) {
        this.mContext = mContext;
        this.mList = data;
        Inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // convertView is ignored and a new row is inflated on every call, so a row never carries
        // widgets or listeners over from an entry of the other kind; the pay and refund layouts
        // differ.
        PaymentEntity billBean = mList.get(position);
        if (billBean.isPayOrder()) {
            return getPayBillView(billBean);
        } else {
            return getRefundBillView(billBean);
        }
    }

    private View getPayBillView(PaymentEntity billBean) {
        //实例化布局
        View view = Inflater.inflate(R.layout.item_my_bill, null);
        //得到所有控件的实例
        TextView tv_itemMyBill_billName = (TextView) view.findViewById(R.id.billName);
        TextView tv_itemMyBill_billTime = (TextView) view.findViewById(R.id.billTime);
        TextView tv_itemMyBill_billMoney = (TextView) view.findViewById(R.id.bill_money);
        TextView tv_itemMyBill_billorder = (TextView) view.findViewById(R.id.billOrderNumber);


        //赋值
        tv_itemMyBill_billName.setText(billBean.requestBiz);
        // Keeps the first 16 characters of stamp, which for a value laid out as year-month-day
        // hours:minutes:seconds drops the seconds; a shorter string makes substring throw.
        tv_itemMyBill_billTime.setText(billBean.stamp.substring(0, 16));
        tv_itemMyBill_billMoney.setText(billBean.amount);
        tv_itemMyBill_billorder.setText(billBean.orderId);

        return view;
    }

    private View getRefundBillView(PaymentEntity billBean) {
        //实例化布局
        View view = Inflater.inflate(R.layout.item_refund_bill, null);
        //得到所有控件的实例
        TextView tv_Title = view.findViewById(R.id.tv_title);
        TextView tv_Step1Title = view.findViewById(R.id.tv_step1_title);
        TextView tv_Step2Title = view.findViewById(R.id.tv_step2_title);
        TextView tv_Step3Title = view.findViewById(R.id.tv_step3_title);
        View path1 = view.findViewById(R.id.v_path1);
        View path2 = view.findViewById(R.id.v_path2);
        ImageView iv_step1 = view.findViewById(R.id.iv_step1);
        ImageView iv_step2 = view.findViewById(R.id.iv_step2);
        ImageView iv_step3 = view.findViewById(R.id.iv_step3);
        CardView cv_Setp1Bg = view.findViewById(R.id.cv_step1_bg);
        CardView cv_Setp2Bg = view.findViewById(R.id.cv_step2_bg);
        CardView cv_Setp3Bg = view.findViewById(R.id.cv_step3_bg);
        LinearLayout ll_step3 = view.findViewById(R.id.ll_step3);


        //赋值
        tv_Title.setText(billBean.requestBiz);

        // Switching on a String calls hashCode on it, so a null state throws here. Code "1" fills
        // all three steps in red with success icons; "9" marks step two as failed in grey and
        // hides step three and its connector; any other code shows step two as waiting, with step
        // three hidden in the same way.
        switch (billBean.state) {
            case "1":
                ll_step3.setVisibility(View.VISIBLE);
                path1.setVisibility(View.VISIBLE);
                path2.setVisibility(View.VISIBLE);
                cv_Setp1Bg.setCardBackgroundColor(getResources().getColor(R.color.liji_material_red_500));
                iv_step1.setImageDrawable(getResources().getDrawable(R.drawable.refund_succeed));
                tv_Step1Title.setText("已提交");
                cv_Setp2Bg.setCardBackgroundColor(getResources().getColor(R.color.liji_material_red_500));
                iv_step2.setImageDrawable(getResources().getDrawable(R.drawable.refund_succeed));
                tv_Step2Title.setText("已审核");
                cv_Setp3Bg.setCardBackgroundColor(getResources().getColor(R.color.liji_material_red_500));
                iv_step3.setImageDrawable(getResources().getDrawable(R.drawable.refund_succeed));
                tv_Step3Title.setText("已退费");
                break;
            case "9":
                // INVISIBLE rather than GONE keeps the space of step three and its path, so the
                // first two steps stay where they sit in the three-step layout.
                path2.setVisibility(View.INVISIBLE);
                ll_step3.setVisibility(View.INVISIBLE);
                path1.setVisibility(View.VISIBLE);
                cv_Setp1Bg.setCardBackgroundColor(getResources().getColor(R.color.liji_material_red_500));
                iv_step1.setImageDrawable(getResources().getDrawable(R.drawable.refund_succeed));
                tv_Step1Title.setText("已提交");
                cv_Setp2Bg.setCardBackgroundColor(getResources().getColor(R.color.gray_normal));
                iv_step2.setImageDrawable(getResources().getDrawable(R.drawable.refund_failed));
                tv_Step2Title.setText("审核未通过");
                break;
            default:
                // Differs from "9" only in the step-two icon and caption, so any new state code
                // falls through to the waiting display.
                path2.setVisibility(View.INVISIBLE);
                ll_step3.setVisibility(View.INVISIBLE);
                path1.setVisibility(View.VISIBLE);
                cv_Setp1Bg.setCardBackgroundColor(getResources().getColor(R.color.liji_material_red_500));
                iv_step1.setImageDrawable(getResources().getDrawable(R.drawable.refund_succeed));
                tv_Step1Title.setText("已提交");
                cv_Setp2Bg.setCardBackgroundColor(getResources().getColor(R.color.gray_normal));
                iv_step2.setImageDrawable(getResources().getDrawable(R.drawable.refund_waiting));
                tv_Step2Title.setText("等待审核");
                break;
        }

        // The entity is stored as the row's tag so the click handler reads it back from the
        // clicked view instead of capturing it.
        view.setTag(billBean);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentEntity entity = (PaymentEntity) v.getTag();
                if (entity != null) {
                    // bizId is appended as applyId to a URL template holding a ${webroot}
                    // placeholder, and the whole string passes through
                    // RequestCenter.replaceURLWithSession before it goes into the url extra,
                    // beside button set to false.
                    Intent intent = new Intent(BaseApplication.getContext(), WebViewActivity.class)
                            .putExtra("button", false)
                            .putExtra("url", RequestCenter.replaceURLWithSession("${webroot}/GXEx.AppServer/service/DataView.action?objectCode=online_refund_apply_view&isPostBack=false&applyId=" + entity.bizId));
                    // The intent is built on the application context but started through mContext,
                    // the context given to the adapter.
                    mContext.startActivity(intent);
                }
            }
        });

        return view;
    }

    /**
     * Shorthand used by the refund branches to load colours and drawables from the adapter's
     * context.
     */
    private Resources getResources() {
        return mContext.getResources();
    }

    public void appendMoreData(List<PaymentEntity> data) {
        // Does nothing if either list is null; otherwise it appends the entries in order, without
        // checking for duplicates, and calls notifyDataSetChanged so the list redraws with the new
        // count.
        if (mList != null && data != null) {
            mList.addAll(data);
            notifyDataSetChanged();
        }
    }
}
