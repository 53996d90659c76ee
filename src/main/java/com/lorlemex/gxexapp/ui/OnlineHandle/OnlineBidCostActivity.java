/*
 * Shows a closing screen whose title and name come from intent extras; its only way out is the
 * button that opens MainActivity, because the back key is swallowed.
 */
package com.lorlemex.gxexapp.ui.OnlineHandle;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.home.MainActivity;

public class OnlineBidCostActivity extends BaseActivity {


    private TextView bid_cost_title;
    private TextView bid_cost_name;
    private Button BTsubCost;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_bid_cost);
        bindingViews();
    }

    private void bindingViews(){
        Intent intent = getIntent();
        bid_cost_title = (TextView) findViewById(R.id.bid_cost_title);
        bid_cost_name = (TextView) findViewById(R.id.bid_cost_name);
        BTsubCost = (Button) findViewById(R.id.BTsubCost);

        BTsubCost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts MainActivity without finishing this screen.
                Intent intent=new Intent(OnlineBidCostActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
        // Missing extras leave the layout's own text in place.
        if (intent.getStringExtra("title") != null) {
            bid_cost_title.setText(intent.getStringExtra("title"));
        }
        if (intent.getStringExtra("name") != null) {
            bid_cost_name.setText(intent.getStringExtra("name"));
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true consumes every back key event, both down and up, before the default
        // handling sees it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//屏蔽返回键
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
