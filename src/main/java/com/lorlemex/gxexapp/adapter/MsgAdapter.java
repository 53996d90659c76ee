package com.lorlemex.gxexapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlemex.gxexapp.entity.DataMsg;

import java.util.List;

/**
 * 聊天消息列表的适配器，每条消息一行。DataMsg还没有字段，一行显示它的toString()。
 */
public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.ViewHolder> {

    private List<DataMsg> mMsgList;

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView msgText;

        ViewHolder(View view) {
            super(view);
            msgText = view.findViewById(android.R.id.text1);
        }
    }

    public MsgAdapter(List<DataMsg> msgList) {
        mMsgList = msgList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.msgText.setText(String.valueOf(mMsgList.get(position)));
    }

    @Override
    public int getItemCount() {
        return mMsgList.size();
    }
}
