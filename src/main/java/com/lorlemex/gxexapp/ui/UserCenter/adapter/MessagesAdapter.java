/*
 * Renders MessagesEntity items into item_messages rows showing the title, the content, the first
 * ten characters of the send time, an unread dot and one of two delete controls. Per-item flags
 * decide the drawing: state "0" shows the dot, isClick picks the checked or unchecked image, and
 * visible switches between the delete button and the selection image. Taps on either control are
 * passed to the clickListener with the row position; the adapter changes no flags itself, so a row
 * looks different only after its entry's flags change and the adapter is refreshed.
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
import com.lorlemex.gxexapp.entity.MessagesEntity;

import java.util.ArrayList;

public class MessagesAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The empty initial list is replaced in the constructor, so a null argument leaves mList null.
     */
    private ArrayList<MessagesEntity> mList = new ArrayList<>();
    private LayoutInflater Inflater;
    private clickListener mClickListener;
    /**
     * Scratch slot for the entry being bound, overwritten on each getView call.
     */
    private MessagesEntity mMessagesEntity;

    public MessagesAdapter(Context mContext, ArrayList<MessagesEntity> mList, clickListener mClickListener) {
        this.mContext = mContext;
        this.mList = mList;
        this.mClickListener = mClickListener;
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
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        ViewHole viewHole = null;
        // Inflate only when no recycled row is given, caching the child views in a ViewHole tag
        // for later binds.
        if (view == null) {
            viewHole = new ViewHole();
            view = Inflater.inflate(R.layout.item_messages, null);
            viewHole.messageDel = view.findViewById(R.id.messageDel);
            viewHole.messageTitle = view.findViewById(R.id.messageTitle);
            viewHole.messageTime = view.findViewById(R.id.messageTime);
            viewHole.ifNewMessages = view.findViewById(R.id.ifNewMessages);
            viewHole.messagesInfo = view.findViewById(R.id.messagesInfo);
            viewHole.messagesTop = view.findViewById(R.id.messagesTop);
            viewHole.messagesChilkDel = view.findViewById(R.id.messagesChilkDel);

            view.setTag(viewHole);
        } else {
            viewHole = (ViewHole) view.getTag();
        }

        // sendTime must hold at least ten characters, since only its first ten are shown; a
        // shorter string makes substring throw.
        mMessagesEntity = mList.get(position);

        //如果未读显示,红色原点
        /**
         * 0.未读
         */
        if ("0".equals(mMessagesEntity.state)) {
            // The constant-first equals means a null state hides the dot instead of throwing.
            viewHole.ifNewMessages.setVisibility(View.VISIBLE);
        } else {
            viewHole.ifNewMessages.setVisibility(View.GONE);
        }

        //删除选择状态
        if (mMessagesEntity.isClick) {
            // The image is set on every bind because a recycled row may still show another
            // message's choice.
            viewHole.messagesChilkDel.setImageDrawable(mContext.getResources().getDrawable(R.drawable.yes, null));
        } else {
            viewHole.messagesChilkDel.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no, null));
        }


        //消息标题
        viewHole.messageTitle.setText(mMessagesEntity.title);
        //消息内容
        viewHole.messagesInfo.setText(mMessagesEntity.content);
        //消息时间
        viewHole.messageTime.setText(mMessagesEntity.sendTime.substring(0, 10));

        //visible 为 true 时显示删除按钮
        if (mList.get(position).visible) {
            // Exactly one delete control is shown: the text button when visible is true, the
            // selection image otherwise.
            viewHole.messageDel.setVisibility(View.VISIBLE);
            viewHole.messagesChilkDel.setVisibility(View.GONE);
        } else {
            viewHole.messageDel.setVisibility(View.GONE);
            viewHole.messagesChilkDel.setVisibility(View.VISIBLE);
        }

        viewHole.messageDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position comes from this bind; the listener is replaced on each bind so a
                // recycled row reports its current index.
                mClickListener.click(view, position);
            }
        });


        viewHole.messagesChilkDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.ClickDelImage(view, position);
            }
        });


        return view;
    }

    /**
     * click fires from the delete button and ClickDelImage from the selection image; both pass the
     * row position, not the entity.
     */
    public interface clickListener {
        void click(View view, int posiation);

        void ClickDelImage(View view, int posiation);
    }

    class ViewHole {
        private ImageView messagesTop, messagesChilkDel;
        private TextView messagesInfo, ifNewMessages, messageTime, messageTitle, messageDel;
    }
}
