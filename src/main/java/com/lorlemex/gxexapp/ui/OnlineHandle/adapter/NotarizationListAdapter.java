/*
 * Binds a list of NotarizationEntity rows into item_add_notarization views for a ListView. Each
 * row shows the entry's name, HTML description, price and copy count, all read from its rawData
 * map. Row widgets are cached in a ViewHold kept as the view's tag, and the same holder is tagged
 * onto the minus, plus and delete buttons. Clicks are not handled here: each one goes to the
 * callback with the holder, the row position and one of "less", "add" or "del", and the caller
 * changes the list and refreshes it.
 */
package com.lorlemex.gxexapp.ui.OnlineHandle.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.NotarizationEntity;

import java.util.List;

public class NotarizationListAdapter extends BaseAdapter {
    /**
     * The list is held by reference, so changes the caller makes to it show up on the next
     * refresh; getCount and getItem read it directly.
     */
    private List<NotarizationEntity> mList;
    private Context mContext;
    private LayoutInflater Inflater;
    private NotarizationEntity mNotarizationEntity;
    private NotarizationListAdapterCallback mNotarizationListAdapterCallback;

    public NotarizationListAdapter(Context mContext, List<NotarizationEntity> mList, NotarizationListAdapterCallback mAdapterCallback) {
        this.mContext = mContext;
        this.mList = mList;
        this.mNotarizationListAdapterCallback = mAdapterCallback;
        this.Inflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public interface NotarizationListAdapterCallback {
        /**
         * addOrless is "less", "add" or "del"; v is the holder of the clicked row, so the receiver
         * can update that row's copy count or price text in place.
         */
        void notarizationListAdapterClickCallBack(ViewHold v, int i, String addOrless);
    }

    @Override
    public int getCount() {
        return  mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id only matches its entry while the list order
        // stays the same.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHold Vh = null;

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder is built once; otherwise the holder is read back from the tag.
        if (convertView == null){
            Vh = new ViewHold();
            convertView = Inflater.inflate(R.layout.item_add_notarization, null);

            Vh.btn_less = (ImageView) convertView.findViewById(R.id.btn_less);
            Vh.btn_add = (ImageView) convertView.findViewById(R.id.btn_add);
            //份数
            Vh.spacer = (TextView) convertView.findViewById(R.id.spacers);
            //初始化条目价格控件
            Vh.item_much = (TextView) convertView.findViewById(R.id.item_much);
            //名字
            Vh.Item_add_notarizationName = (TextView) convertView.findViewById(R.id.Item_add_notarizationName);
            //说明
            Vh.Item_add_notarizationExplain = (TextView) convertView.findViewById(R.id.Item_add_notarizationExplain);
            //删除条目
            Vh.delItem = (ImageView) convertView.findViewById(R.id.delItem);

            //给"+/-/删除"按钮设置的tag;
            Vh.btn_add.setTag(Vh);
            // Tagging each button with the holder lets a click listener reach all of the row's
            // widgets from the clicked view alone.
            Vh.btn_less.setTag(Vh);
            Vh.delItem.setTag(Vh);
            Vh.item_much.setTag(Vh);

            convertView.setTag(Vh);
        }else {
            Vh =(ViewHold)convertView.getTag();
        }

        // mNotarizationEntity is a shared field that is overwritten on every bind, so it holds the
        // current row only while this call runs.
        mNotarizationEntity = mList.get(position);
        Vh.Item_add_notarizationName.setText(mNotarizationEntity.rawData.get("name"));
        Vh.Item_add_notarizationExplain.setText(Html.fromHtml(mNotarizationEntity.rawData.get("desc")));
        Vh.item_much.setText(mNotarizationEntity.rawData.get("price")+"元");
        // A missing "copys" key is shown as one copy, so a fresh entry displays "1" until the
        // caller stores a count.
        if (mNotarizationEntity.rawData.get("copys") == null){
            Vh.spacer.setText("1");
        }else {
            Vh.spacer.setText(mNotarizationEntity.rawData.get("copys"));
        }

        // Listeners are set again on every bind, because a recycled view would otherwise keep a
        // listener that captured the old row's position.
        Vh.btn_less.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHold vh = (ViewHold) v.getTag();
                mNotarizationListAdapterCallback.notarizationListAdapterClickCallBack(vh,position,"less");
            }
        });

        Vh.btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHold vh = (ViewHold) v.getTag();
                mNotarizationListAdapterCallback.notarizationListAdapterClickCallBack(vh,position,"add");
            }
        });

        Vh.delItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHold vh = (ViewHold) v.getTag();
                mNotarizationListAdapterCallback.notarizationListAdapterClickCallBack(vh,position,"del");
            }
        });

        return convertView;
    }

    /**
     * Holds one row's widgets; its fields are public because the callback receiver edits them.
     */
    public static class ViewHold {
        public TextView item_much,spacer,Item_add_notarizationName,Item_add_notarizationExplain;
        public ImageView btn_less, btn_add, delItem;
    }
}
