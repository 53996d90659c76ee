/*
 * Lets the user choose between domestic and foreign-related notarization, then opens
 * OnlineBidActivity with that choice; the back image closes the screen.
 */
package com.lorlemex.gxexapp.ui.OnlineHandle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;

public class LocationSelectionActivity extends BaseActivity implements View.OnClickListener {

    private ImageView NotarizationActivityBack;
    private Button domestic;
    private Button foreignRelated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_selection);
        bindingViews();
    }

    /**
     * Registers this activity as the click listener for the back image and both buttons, so
     * onClick dispatches on the view id.
     */
    private void bindingViews() {
        NotarizationActivityBack=(ImageView)findViewById(R.id.NotarizationActivityBack);
        NotarizationActivityBack.setOnClickListener(this);
        domestic=(Button)findViewById(R.id.domestic);
        domestic.setOnClickListener(this);
        foreignRelated=(Button)findViewById(R.id.foreignRelated);
        foreignRelated.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.NotarizationActivityBack:
                finish();
                break;
            // Both buttons open OnlineBidActivity and differ only in the key extra. The
            // foreign-related value is the same text that CostActivity compares certType with to
            // choose the foreign-related office list.
            case R.id.domestic:
                Intent intent=new Intent(this,OnlineBidActivity.class);
                intent.putExtra("key","国内公证");
                startActivity(intent);
                break;
            case R.id.foreignRelated:
                Intent intent2=new Intent(this,OnlineBidActivity.class);
                intent2.putExtra("key","涉外公证");
                startActivity(intent2);
                break;
        }
    }
}
