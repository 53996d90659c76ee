/*
 * Chat screen activity that, once created, inflates its chat layout; it also keeps fields for a
 * message list, an input box, a send button, a list view and its adapter, plus fixed user name and
 * password strings.
 */
package com.lorlemex.gxexapp.ui.Other;

import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.adapter.MsgAdapter;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.entity.DataMsg;

import java.util.ArrayList;
import java.util.List;

public class Easemob_Char_Activiry extends BaseActivity{

    final String username ="demo_user";//用户名
    final String password ="YOUR_PASSWORD";//密码

    /**
     * Message list that starts empty each time the activity is constructed.
     */
    private List<DataMsg> mDataMsgList = new ArrayList<>();//数据集合
    private EditText inputText;
    private Button send;
    private RecyclerView msgRecyclerView;
    private MsgAdapter adapter;
    private String putMsg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Superclass setup runs before the content view is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easemob_char_layout);

    }
}
