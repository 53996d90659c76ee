/*
 * Shows a list of MyChatMessageEntity rows in a RecyclerView, each drawn with one of six layouts
 * chosen from the entity's saidBy code. getItemViewType turns saidBy into a view type,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills the
 * holder according to its class and wires its clicks. Name taps and failure icons are passed to
 * the ItemViewClick callback, image taps open PhotoViewActivity, and menu buttons turn their
 * action string into a Uri for doAction. The entity list is held by reference, so getItemCount and
 * binding see whatever the caller has put in it.
 */
package com.lorlemex.gxexapp.ui.Xmpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.ui.ThirdParty.PhotoViewActivity;
import com.lorlemex.gxexapp.utils.LogCat;
import com.lorlemex.gxexapp.utils.SchemaActionManager;
import com.lorlemex.gxexapp.utils.StringUtils;

import java.util.ArrayList;

public class XmppChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<MyChatMessageEntity> mEntities;
    private int viewType = -1;
    private ItemViewClick mItemViewClick;
    /**
     * Each view-type number equals the saidBy code it comes from, so getItemViewType returns a
     * known saidBy value unchanged: 0 and 1 are text left and right, 7 and 8 are image left and
     * right, 9 is menu buttons and 10 is a status line.
     */
    private int text_left_item = 0;
    private int text_right_item = 1;
    private int image_left_item = 7;
    private int image_right_item = 8;
    private int talk_item = 9;
    private int message_status = 10;

    /**
     * mContext starts the dialer, photo and browser activities and is cast to Activity in
     * doAction, so supported schema actions need an Activity context. The list is not copied, so
     * the caller must notify the adapter after changing it.
     */
    public XmppChatAdapter(Context mContext, ArrayList<MyChatMessageEntity> mEntities, ItemViewClick mItemViewClick) {
        this.mContext = mContext;
        this.mEntities = mEntities;
        this.mItemViewClick = mItemViewClick;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup mViewGroup, int viewType) {
        if(viewType == text_left_item){
            View itemView = LayoutInflater.from(mViewGroup.getContext()).inflate(R.layout.xmpp_text_left_item, mViewGroup, false);
            return new LeftTextViewHolder(itemView);
        }else if(viewType == text_right_item){
            View itemView = LayoutInflater.from(mViewGroup.getContext()).inflate(R.layout.xmpp_text_right_item, mViewGroup, false);
            return new RightTextViewHolder(itemView);
        }else if(viewType == image_left_item){
            View itemView = LayoutInflater.from(mViewGroup.getContext()).inflate(R.layout.xmpp_image_left_item, mViewGroup, false);
            return new LeftImageViewHolder(itemView);
        }else if(viewType == image_right_item){
            View itemView = LayoutInflater.from(mViewGroup.getContext()).inflate(R.layout.xmpp_image_right_item, mViewGroup, false);
            return new RightImageViewHolder(itemView);
        }else if(viewType == talk_item){
            View itemView = LayoutInflater.from(mViewGroup.getContext()).inflate(R.layout.xmpp_menus_item, mViewGroup, false);
            return new MenusViewHolder(itemView);
        }else if(viewType == message_status){
            View itemView = LayoutInflater.from(mViewGroup.getContext()).inflate(R.layout.xmpp_message_status, mViewGroup, false);
            return new MessageStatus(itemView);
        }else {
            return null;
        }

    }

    /**
     * Visibility is set on both sides of each condition because a recycled holder keeps the state
     * of the row it last showed. Listeners capture the position and read the entity from the list
     * when clicked.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder mViewHolder, int position) {
        //根据position设置每个item的数据
        if (mViewHolder instanceof LeftTextViewHolder) {
            ((LeftTextViewHolder) mViewHolder).leftTextViewText.setText(mEntities.get(position).message);
            // The contact name is shown when it is non-empty; otherwise the sender's fromName is
            // shown.
            if(!StringUtils.isNullOrEmpty(mEntities.get(position).contactName)){
                ((LeftTextViewHolder) mViewHolder).leftTextViewName.setText(mEntities.get(position).contactName);
            }else{
                ((LeftTextViewHolder) mViewHolder).leftTextViewName.setText(mEntities.get(position).fromName);
            }
            ((LeftTextViewHolder) mViewHolder).leftTextViewName.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press on the name hands this row's entity to the callback and
                    // consumes the event.
                    mItemViewClick.onItemLongClick(mEntities.get(position));
                    return true;
                }
            });
            // The call icon shows only for rows that have a mobile number and is hidden otherwise,
            // so a recycled row never keeps another row's icon.
            if(!StringUtils.isNullOrEmpty(mEntities.get(position).mobile)){
                ((LeftTextViewHolder) mViewHolder).callMobile.setVisibility(View.VISIBLE);
                ((LeftTextViewHolder) mViewHolder).callMobile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            // ACTION_DIAL opens the dialer with the tel: number filled in but does
                            // not place the call. FLAG_ACTIVITY_NEW_TASK lets it start from a
                            // non-Activity context.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mEntities.get(position).mobile));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }catch (Exception ex){
                            // Any failure to start the dialer, such as no app handling the intent,
                            // ends in a long toast instead of a crash.
                            Toast.makeText(mContext, "启动拨号程序失败", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }else{
                ((LeftTextViewHolder) mViewHolder).callMobile.setVisibility(View.GONE);
            }
        }else if(mViewHolder instanceof RightTextViewHolder){
            ((RightTextViewHolder) mViewHolder).rightTextViewText.setText(mEntities.get(position).message);
            // The warning icon appears only for failed sends, and tapping it passes the entity to
            // clickWarning.
            if(mEntities.get(position).IsSendFailed == true){
                ((RightTextViewHolder) mViewHolder).rightWarning.setVisibility(View.VISIBLE);
                ((RightTextViewHolder) mViewHolder).rightWarning.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mItemViewClick.clickWarning(mEntities.get(position));
                    }
                });
            }else{
                ((RightTextViewHolder) mViewHolder).rightWarning.setVisibility(View.GONE);
            }
        }else if(mViewHolder instanceof LeftImageViewHolder){
            // Uses the same naming rule as left text rows: contactName first, then fromName.
            if(!StringUtils.isNullOrEmpty(mEntities.get(position).contactName)){
                ((LeftImageViewHolder) mViewHolder).leftImageViewName.setText(mEntities.get(position).contactName);
            }else{
                ((LeftImageViewHolder) mViewHolder).leftImageViewName.setText(mEntities.get(position).fromName);
            }
            ((LeftImageViewHolder) mViewHolder).leftImageViewName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Here a plain click, not a long press, calls onItemLongClick.
                    mItemViewClick.onItemLongClick(mEntities.get(position));
                }
            });
            // Received images load from their remote URL.
            Glide.with(mContext)
                    .load(mEntities.get(position).imageUrl)
                    .into(((LeftImageViewHolder) mViewHolder).leftImage);
            ((LeftImageViewHolder) mViewHolder).leftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The intent is built on the application context but started from mContext; it
                    // passes the remote URL with attachments set to true.
                    mContext.startActivity(new Intent(BaseApplication.getContext(), PhotoViewActivity.class)
                            .putExtra("downloadURL", mEntities.get(position).imageUrl)
                            .putExtra("attachments", true));
                }
            });
        }else if(mViewHolder instanceof RightImageViewHolder){
            // A failed upload or send and a success show the status label and hide the progress
            // text; otherwise the reverse.
            if(mEntities.get(position).IsSendFailed == true){
                ((RightImageViewHolder) mViewHolder).upLoadState.setVisibility(View.GONE);
                ((RightImageViewHolder) mViewHolder).rightImageSendStatus.setVisibility(View.VISIBLE);
                ((RightImageViewHolder) mViewHolder).rightImageSendStatus.setText("发送失败");
            }else if(mEntities.get(position).ImageUploadSuccess == true){
                ((RightImageViewHolder) mViewHolder).upLoadState.setVisibility(View.GONE);
                ((RightImageViewHolder) mViewHolder).rightImageSendStatus.setVisibility(View.VISIBLE);
                ((RightImageViewHolder) mViewHolder).rightImageSendStatus.setText("发送成功");
            }else{
                ((RightImageViewHolder) mViewHolder).upLoadState.setVisibility(View.VISIBLE);
                ((RightImageViewHolder) mViewHolder).rightImageSendStatus.setVisibility(View.GONE);
            }
            ((RightImageViewHolder) mViewHolder).upLoadState.setText(String.format("%.2f%%", mEntities.get(position).upLoadState * 100));
            // The progress text, set just above as upLoadState times 100 with two decimals (0.4567
            // shows as 45.67%), goes with the local image. A row with an mImageItem loads its
            // local path.
            if(mEntities.get(position).mImageItem != null){
                Glide.with(mContext)
                    .load(mEntities.get(position).mImageItem.path)
                    .into(((RightImageViewHolder) mViewHolder).rightImage);
            }else{
                ((RightImageViewHolder) mViewHolder).upLoadState.setVisibility(View.GONE);
                // With no local item there is no upload to track, so progress is hidden even if
                // the status branch showed it, and the remote URL is loaded instead.
                Glide.with(mContext)
                        .load(mEntities.get(position).imageUrl)
                        .into(((RightImageViewHolder) mViewHolder).rightImage);
            }
            ((RightImageViewHolder) mViewHolder).rightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The entity is read again at click time, so the path reflects its current
                    // state.
                    MyChatMessageEntity entity = mEntities.get(position);
                    // messages without a local image item only have the remote URL
                    String path = entity.mImageItem != null ? entity.mImageItem.path : entity.imageUrl;
                    // Sent images open with xmppRight set to true and attachments set to false,
                    // unlike received ones.
                    mContext.startActivity(new Intent(BaseApplication.getContext(), PhotoViewActivity.class)
                            .putExtra("downloadURL", path)
                            .putExtra("xmppRight",true)
                            .putExtra("attachments", false));
                }
            });
        }else if(mViewHolder instanceof MenusViewHolder){
            // Buttons from a previously bound row are removed, and the container stays hidden
            // unless this entity has at least one action.
            final MyChatMessageEntity entity = mEntities.get(position);
            ((MenusViewHolder) mViewHolder).llButtons.removeAllViews();
            ((MenusViewHolder) mViewHolder).llButtons.setVisibility(View.GONE);
            if(!entity.getActions().isEmpty()){

                // Creates one button per action. The action is stored as the view tag so that the
                // click listener can read it from the tapped view.
                for(MyChatMessageEntity.ChatMessageMenuAction action : entity.getActions()){
                    final Button button = new Button(mContext);
                    button.setText(action.getText());
                    button.setTag(action);
                    button.setPadding(15,0,15,0);
                    // Each button gets params of its own; the container keeps its layout.
                    ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The padding, the margins and the height of 100 are raw pixels, not
                    // density-scaled. The fixed height replaces the WRAP_CONTENT passed to the
                    // params.
                    layoutParams.setMargins(10,5,5,5);
                    layoutParams.height = 100;
                    button.setLayoutParams(layoutParams);

                    button.setTextColor(Color.WHITE);
                    // getDrawable with a null theme loads the xmpp_button drawable without
                    // applying a theme.
                    button.setBackground(mContext.getResources().getDrawable(R.drawable.xmpp_button,null));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MyChatMessageEntity.ChatMessageMenuAction action = (MyChatMessageEntity.ChatMessageMenuAction)v.getTag();
                            // The stored action string is parsed into a Uri, and its host and
                            // scheme pick the handler in doAction.
                            XMPPMenuAction menuAction = new XMPPMenuAction(action.getAction());

                            doAction(menuAction.getAction());


                        }
                    });
                    ((MenusViewHolder) mViewHolder).llButtons.addView(button);

                }
                ((MenusViewHolder) mViewHolder).llButtons.setVisibility(View.VISIBLE);
            }
        }else if(mViewHolder instanceof MessageStatus){
            ((MessageStatus) mViewHolder).messageStatus.setText(mEntities.get(position).name);
        }
    }

    /**
     * Also writes the matching layout id to the viewType field. For example, saidBy 8 returns 8,
     * which onCreateViewHolder turns into a RightImageViewHolder. Any code not listed returns 0
     * and is drawn as a left text row.
     */
    @Override
    public int getItemViewType(int position) {
        switch (mEntities.get(position).saidBy){
            case 1:
                this.viewType = R.layout.xmpp_text_right_item;
                return text_right_item;
            case 0:
                this.viewType = R.layout.xmpp_text_left_item;
                return text_left_item;
            case 7:
                this.viewType = R.layout.xmpp_image_left_item;
                return image_left_item;
            case 8:
                this.viewType = R.layout.xmpp_image_right_item;
                return image_right_item;
            case 9:
                this.viewType = R.layout.xmpp_menus_item;
                return talk_item;
            case 10:
                this.viewType = R.layout.xmpp_message_status;
                return message_status;
            default:
                return 0;
        }
    }

    /**
     * Dispatches on the Uri. A host that SchemaActionManager reports as supported goes to it, with
     * mContext as the Activity. Otherwise an http or https Uri opens through ACTION_VIEW, and
     * anything else shows a long toast and is logged. For example, an https Uri whose host is not
     * supported opens through ACTION_VIEW.
     */
    private void doAction(Uri action) {
        final String actionName = action.getHost();

        if (SchemaActionManager.getInstance().isSupport(actionName)) {
            // The cast throws ClassCastException if the adapter was given a context that is not an
            // Activity.
            SchemaActionManager.getInstance().doAction((Activity) mContext, actionName, action);
        } else if ("http".equals(action.getScheme()) || "https".equals(action.getScheme())) {
            final Intent intent = new Intent().setAction(Intent.ACTION_VIEW).setData(action);
            mContext.startActivity(intent);
        } else {
            Toast.makeText(mContext,
                    "暂不支持此功能,请升级APP后重试", Toast.LENGTH_LONG).show();
            LogCat.i("不支持的Action:" + action);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so it changes whenever the list does.
        return mEntities.size();
    }

    /**
     * Callbacks to the screen: onItemLongClick for taps on a received row's name, and clickWarning
     * for the warning icon of a sent text that failed.
     */
    public interface ItemViewClick{
        public void onItemLongClick(MyChatMessageEntity entity);
        public void clickWarning(MyChatMessageEntity entity);
    }

    /**
     * Each holder looks up its views once, when it is inflated, so binding can reuse them.
     */
    class LeftTextViewHolder extends RecyclerView.ViewHolder{
        TextView leftTextViewText;
        TextView leftTextViewName;
        ImageView callMobile;
        public LeftTextViewHolder(@NonNull View itemView) {
            super(itemView);
            callMobile = itemView.findViewById(R.id.callMobile);
            leftTextViewText = (TextView)itemView.findViewById(R.id.leftTextViewText);
            leftTextViewName = (TextView)itemView.findViewById(R.id.leftTextViewName);
        }
    }

    /**
     * Holds the text and the failure-warning icon of a sent text row.
     */
    class RightTextViewHolder extends RecyclerView.ViewHolder{
        ImageView rightTextViewImage;
        TextView rightTextViewText;
        ImageView rightWarning;
        public RightTextViewHolder(@NonNull View itemView) {
            super(itemView);
            rightTextViewText = (TextView)itemView.findViewById(R.id.rightTextViewText);
            rightTextViewImage = (ImageView)itemView.findViewById(R.id.rightTextViewImage);
            rightWarning = (ImageView)itemView.findViewById(R.id.rightWarning);
        }
    }

    /**
     * Holds the sender name and the image of a received image row.
     */
    class LeftImageViewHolder extends RecyclerView.ViewHolder{
        TextView leftImageViewName;
        ImageView leftImage;
        public LeftImageViewHolder(@NonNull View itemView) {
            super(itemView);
            leftImageViewName = (TextView)itemView.findViewById(R.id.leftImageViewName);
            leftImage = (ImageView)itemView.findViewById(R.id.leftImage);
        }
    }

    /**
     * Holds the image, the upload-progress text and the send-status label of a sent image row.
     */
    class RightImageViewHolder extends RecyclerView.ViewHolder{
        TextView upLoadState;
        ImageView rightImageViewImage;
        ImageView rightImage;
        TextView rightImageSendStatus;
        public RightImageViewHolder(@NonNull View itemView) {
            super(itemView);
            upLoadState = (TextView)itemView.findViewById(R.id.upLoadState);
            rightImageViewImage = (ImageView)itemView.findViewById(R.id.rightImageViewImage);
            rightImage = (ImageView)itemView.findViewById(R.id.rightImage);
            rightImageSendStatus = (TextView)itemView.findViewById(R.id.rightImageSendStatus);
        }
    }

    /**
     * llButtons is the container that onBindViewHolder fills with one button per menu action.
     */
    class MenusViewHolder extends RecyclerView.ViewHolder{
        LinearLayout talkLayout;
        LinearLayout llButtons;
        public MenusViewHolder(@NonNull View itemView) {
            super(itemView);
            talkLayout = (LinearLayout)itemView.findViewById(R.id.talkLayout);
            llButtons = (LinearLayout)itemView.findViewById(R.id.llButtons);
        }
    }

    /**
     * A single text line that shows the entity's name field.
     */
    class MessageStatus extends RecyclerView.ViewHolder{
        TextView messageStatus;
        public MessageStatus(@NonNull View itemView) {
            super(itemView);
            messageStatus = (TextView)itemView.findViewById(R.id.xmppMessageStatus);
        }
    }
}
