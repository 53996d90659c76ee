/*
 * Lets the user create or edit one party and hands the result back to the caller through
 * setResult. onCreate keeps the launching intent and binds the views. backFill then chooses create
 * or edit mode by checking for the "litigantEntity" extra. The identity type is the only value
 * that is not typed in: tapping it opens NotaryUseActivity for a result, and onActivityResult
 * stores the chosen code and name. save validates the form, writes either loose extras or the
 * updated entity into the same launching intent, and returns it with result code 2.
 */
package com.lorlemex.gxexapp.ui.OnlineHandle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.entity.LitigantEntity;

/**
 * 新增或编辑当事人：姓名、电话、证件类型(经NotaryUseActivity选择)和证件号码。
 * 带extra "litigantEntity"打开时为编辑，先回填；保存时以结果码2返回，
 * 新增读bizName/phoneNumber/IdentificationNumber/identityTypeName/identityType，
 * 编辑读litigantEntity和原样带回的position。
 */
public class AddPartyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the identity-type picker, matched again in onActivityResult.
     */
    private static final int REQUESTCODE_IDENTITY_TYPE = 1;

    private ImageView addPartyBack;
    private TextView addPartyTitle;
    private EditText addPartyName;
    private EditText addPartyPhone;
    private TextView addPartyIdentityType;
    private EditText addPartyIdentityNumber;
    private Button BTaddParty;
    /**
     * Kept from onCreate because save reuses this same object as the result intent.
     */
    private Intent intent;
    /**
     * Null means create mode; non-null means the screen edits this object in place.
     */
    private LitigantEntity litigantEntity;
    /**
     * 新增时默认居民身份证，与当事人列表中默认的本人一致
     */
    private String identityType = "111";
    /**
     * Display name paired with identityType; backFill and the picker result always replace the two
     * together.
     */
    private String identityTypeName = "居民身份证";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_party);
        intent = getIntent();
        bindingViews();
        // backFill must run after bindingViews because it writes into the bound views.
        backFill();
    }

    private void bindingViews() {
        addPartyBack = findViewById(R.id.addPartyBack);
        addPartyBack.setOnClickListener(this);
        addPartyTitle = findViewById(R.id.addPartyTitle);
        addPartyName = findViewById(R.id.addPartyName);
        addPartyPhone = findViewById(R.id.addPartyPhone);
        addPartyIdentityType = findViewById(R.id.addPartyIdentityType);
        addPartyIdentityType.setOnClickListener(this);
        addPartyIdentityNumber = findViewById(R.id.addPartyIdentityNumber);
        BTaddParty = findViewById(R.id.BTaddParty);
        BTaddParty.setOnClickListener(this);
    }

    /**
     * 编辑时回填当事人信息
     */
    private void backFill() {
        litigantEntity = (LitigantEntity) intent.getSerializableExtra("litigantEntity");
        // The title is replaced only when the caller supplies one; otherwise the layout's own
        // title stays.
        if (intent.getStringExtra("title") != null) {
            addPartyTitle.setText(intent.getStringExtra("title"));
        }
        if (litigantEntity != null) {
            addPartyName.setText(litigantEntity.PartyName);
            addPartyPhone.setText(litigantEntity.PartyPhone);
            addPartyIdentityNumber.setText(litigantEntity.IdentificationNumber);
            // In edit mode the stored type replaces the default even when it is null; a null name
            // then shows as empty text, and save rejects the form until a type is picked.
            identityType = litigantEntity.identityType;
            identityTypeName = litigantEntity.identityTypeName;
        }
        addPartyIdentityType.setText(identityTypeName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addPartyBack:
                finish();
                break;
            case R.id.addPartyIdentityType:
                startActivityForResult(new Intent(this, NotaryUseActivity.class).putExtra("title", "证件类型"), REQUESTCODE_IDENTITY_TYPE);
                break;
            case R.id.BTaddParty:
                save();
                break;
        }
    }

    /**
     * 校验后把结果写回启动本页的intent，调用方自己的extra(如position)随之带回
     */
    private void save() {
        String name = addPartyName.getText().toString().trim();
        String phone = addPartyPhone.getText().toString().trim();
        String number = addPartyIdentityNumber.getText().toString().trim();
        // Inputs are trimmed first, so a field of only spaces counts as empty. The type name is
        // checked as well because it may have come from the entity rather than from the default.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(number) || TextUtils.isEmpty(identityTypeName)) {
            Toast.makeText(this, "请完整填写当事人信息", Toast.LENGTH_SHORT).show();
            return;
        }
        // Create mode returns separate extras. Edit mode returns the same entity with its fields
        // overwritten, under the key it arrived with.
        if (litigantEntity == null) {
            intent.putExtra("bizName", name);
            intent.putExtra("phoneNumber", phone);
            intent.putExtra("IdentificationNumber", number);
            intent.putExtra("identityTypeName", identityTypeName);
            intent.putExtra("identityType", identityType);
        } else {
            litigantEntity.PartyName = name;
            litigantEntity.PartyPhone = phone;
            litigantEntity.IdentificationNumber = number;
            litigantEntity.identityTypeName = identityTypeName;
            litigantEntity.identityType = identityType;
            intent.putExtra("litigantEntity", litigantEntity);
        }
        // Callers test for result code 2. The back arrow finishes without calling setResult, so
        // the caller then gets the default cancelled result with no data.
        setResult(2, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 证件类型以结果码3返回
        if (requestCode == REQUESTCODE_IDENTITY_TYPE && resultCode == 3) {
            // data is read only after both codes match, so closing the picker without a choice
            // leaves the current type unchanged.
            identityTypeName = data.getStringExtra("identityTypeName");
            identityType = data.getStringExtra("identityType");
            addPartyIdentityType.setText(identityTypeName);
        }
    }
}
