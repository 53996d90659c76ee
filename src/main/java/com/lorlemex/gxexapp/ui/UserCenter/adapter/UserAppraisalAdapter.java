/*
 * Lists the user's evaluations, GetMyEvaluateEntity items, in item_user_appraisal rows, each with
 * the handler name, the business name, the comment text, the reply text and a row of five stars.
 * Rows are recycled through a ViewHole tag, so every bind first makes all five stars visible
 * again. The string evaluateStar is then parsed to an int, and stars are hidden from the right
 * until the visible count matches it.
 */
package com.lorlemex.gxexapp.ui.UserCenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.GetMyEvaluateEntity;

import java.util.List;

public class UserAppraisalAdapter extends BaseAdapter {

    private Context mContext;
    private List<GetMyEvaluateEntity> mList;
    private LayoutInflater Inflater;
    /**
     * Scratch slot for the entry being bound, overwritten on each getView call.
     */
    private GetMyEvaluateEntity mGetMyEvaluateEntity;

    public UserAppraisalAdapter(Context mContext, List<GetMyEvaluateEntity> mList) {
        this.mContext = mContext;
        this.mList = mList;
        Inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift when entries are inserted or removed.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHole viewHole = null;
        // Inflate only when no recycled row is given, caching the child views in a ViewHole tag so
        // later binds skip findViewById.
        if (view == null) {
            viewHole = new ViewHole();
            view = Inflater.inflate(R.layout.item_user_appraisal, null);
            //处理人
            viewHole.item_appraisal_handleName = (TextView) view.findViewById(R.id.item_appraisal_handleName);
            //评论内容
            viewHole.appraisalInfo = (TextView) view.findViewById(R.id.appraisalInfo);
            //评论的业务名称
            viewHole.item_handle = (TextView) view.findViewById(R.id.item_handle);
            //评论回复
            viewHole.reply_content=view.findViewById(R.id.reply_content);

            //星级
            viewHole.item_star1 = (ImageView) view.findViewById(R.id.item_star1);
            viewHole.item_star2 = (ImageView) view.findViewById(R.id.item_star2);
            viewHole.item_star3 = (ImageView) view.findViewById(R.id.item_star3);
            viewHole.item_star4 = (ImageView) view.findViewById(R.id.item_star4);
            viewHole.item_star5 = (ImageView) view.findViewById(R.id.item_star5);


            view.setTag(viewHole);
        } else {
            viewHole = (ViewHole) view.getTag();
        }

        // evaluateStar must parse as an int: a null or non-numeric value makes Integer.parseInt
        // throw NumberFormatException when the stars are drawn.
        mGetMyEvaluateEntity = mList.get(position);


        viewHole.item_appraisal_handleName.setText(mGetMyEvaluateEntity.lkup_handleUser);

        viewHole.item_handle.setText(mGetMyEvaluateEntity.bizName);

        viewHole.appraisalInfo.setText(mGetMyEvaluateEntity.content);

        viewHole.reply_content.setText(mGetMyEvaluateEntity.replyContent);

        //复用视图时先恢复全部星级
        viewHole.item_star1.setVisibility(View.VISIBLE);
        viewHole.item_star2.setVisibility(View.VISIBLE);
        viewHole.item_star3.setVisibility(View.VISIBLE);
        viewHole.item_star4.setVisibility(View.VISIBLE);
        viewHole.item_star5.setVisibility(View.VISIBLE);

        //星级: 隐藏多余的星
        if (Integer.parseInt(mGetMyEvaluateEntity.evaluateStar) == 4) {

            // Each test parses the string again; the tests are disjoint, so at most one branch
            // runs. For "4" only star5 is hidden; for "3" the third test hides star4 and star5,
            // leaving three stars.
            viewHole.item_star5.setVisibility(View.GONE);
        }

        if (Integer.parseInt(mGetMyEvaluateEntity.evaluateStar) == 3) {
            viewHole.item_star5.setVisibility(View.GONE);
            viewHole.item_star4.setVisibility(View.GONE);
        }

        if (Integer.parseInt(mGetMyEvaluateEntity.evaluateStar) == 2) {
            viewHole.item_star5.setVisibility(View.GONE);
            viewHole.item_star4.setVisibility(View.GONE);
            viewHole.item_star3.setVisibility(View.GONE);
        }

        if (Integer.parseInt(mGetMyEvaluateEntity.evaluateStar) == 1) {
            viewHole.item_star5.setVisibility(View.GONE);
            viewHole.item_star4.setVisibility(View.GONE);
            viewHole.item_star3.setVisibility(View.GONE);
            viewHole.item_star2.setVisibility(View.GONE);
        }

        // 0 hides all five stars, while any value outside 0 to 4, such as 5, 7 or -1, matches no
        // test and leaves all five stars from the reset visible.
        if (Integer.parseInt(mGetMyEvaluateEntity.evaluateStar) == 0) {
            viewHole.item_star5.setVisibility(View.GONE);
            viewHole.item_star4.setVisibility(View.GONE);
            viewHole.item_star3.setVisibility(View.GONE);
            viewHole.item_star2.setVisibility(View.GONE);
            viewHole.item_star1.setVisibility(View.GONE);
        }





        viewHole.reply_content.setText(mGetMyEvaluateEntity.replyContent);



        return view;
    }

    /**
     * Holds a row's child views and is stored as that row's tag; only the fields assigned in
     * getView are filled, and the rest stay null.
     */
    class ViewHole {
        private TextView item_handle;
        private TextView BusinessContent;
        private TextView businessPrice;
        private TextView appraisalInfo;

        private TextView item_appraisal_handleName;
        private TextView reply_content;

        private ImageView item_star1, item_star2, item_star3, item_star4, item_star5;

    }
}
