/*
 * Fills the agency part of a rental detail screen from a Rent: the real estate company's title,
 * name, address and license, the online-preview badge, the phone and contact buttons, the
 * management company row, a building status note and a list of owner comments. bind shows or hides
 * each part based on the data and routes clicks to the DetailListener. company_info, its nested
 * company objects and the comment list are dereferenced without null checks, so the Rent must
 * supply them.
 */
package jp.garlarel.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import jp.garlarel.api.AppUtils;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Rent;
import jp.garlarel.model.RentCompanyInfo;
import jp.garlarel.model.RentOwnerComment;

/**
 * 会社
 */
public class CompanySection {

    /**
     * Receives the clicks on the company view, the phone, contact and management rows.
     */
    private DetailListener listener;

    private TextView realTitle;
    private View realView;
    private TextView realName;
    private TextView realAddress;
    private TextView realLicense;
    private View onlinePreview;

    private View telButton;
    private View contactButton;
    private View buttonsView;
    private View manageView;
    private TextView manageName;

    // その他の状態
    private View statusView;
    private TextView statusDetail;

    // 大家さんコメント
    private View commentDivider;
    private RecyclerView commentList;

    /**
     * ownerId starts as this value, and the contact button passes ownerId to onContactClicked.
     */
    private String defaultOwnerId = "0";
    private String ownerId;

    /**
     * All lookups happen once, so the item layout must contain every id used here.
     */
    public CompanySection(DetailListener detailListener, View itemView) {
        this.listener = detailListener;
        this.realView = itemView.findViewById(R.id.realView);
        this.realTitle = itemView.findViewById(R.id.realTitle);
        this.onlinePreview = itemView.findViewById(R.id.onlinePreviewReal);
        this.realName = itemView.findViewById(R.id.realName);
        this.realAddress = itemView.findViewById(R.id.realAddress);
        this.realLicense = itemView.findViewById(R.id.realLicense);
        this.buttonsView = itemView.findViewById(R.id.cvButtons);
        this.telButton = itemView.findViewById(R.id.telBtn);
        this.contactButton = itemView.findViewById(R.id.contactBtn);
        this.manageView = itemView.findViewById(R.id.manageView);
        this.manageName = itemView.findViewById(R.id.manageName);

        // その他の状態
        this.statusView = itemView.findViewById(R.id.statusView);
        this.statusDetail = itemView.findViewById(R.id.statusDetail);

        // 大家さんコメント
        this.commentDivider = itemView.findViewById(R.id.commentTopDivider);
        this.commentList = itemView.findViewById(R.id.commentList);

        this.ownerId = defaultOwnerId;
    }

    public void bind(final Context context, Rent rent) {
        // A null rent leaves every view as it was.
        if (rent == null) {
            return;
        }

        final RentCompanyInfo company_info = rent.getCompany_info();
        this.realTitle.setText(company_info.getReal_estate_company().getTitle());
        // The online-preview badge follows isOnlinePreviewEnable on every bind.
        if (rent.isOnlinePreviewEnable()) {
            this.onlinePreview.setVisibility(View.VISIBLE);
        } else {
            this.onlinePreview.setVisibility(View.GONE);
        }
        this.realName.setText(company_info.getReal_estate_company().getName());
        // アクセス情報
        if (AppUtils.isNotEmpty(company_info.getAgency_branch_address())) {
            this.realAddress.setText(company_info.getAgency_branch_address());
            this.realAddress.setVisibility(View.VISIBLE);
        } else {
            this.realAddress.setVisibility(View.GONE);
        }
        // 免許
        this.realLicense.setText(company_info.getAgency_branch_license());

        this.realView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRealEstateClicked();
            }
        });

        // 満室ならボタンを隠す
        if (rent.getIs_full()) {
            // 全ボタンを隠す
            this.buttonsView.setVisibility(View.GONE);
        } else {
            // 全ボタンを表示
            this.buttonsView.setVisibility(View.VISIBLE);
        }
        // CTI番号が存在する場合のみ電話ボタンを表示
        if (!AppUtils.isEmpty(rent.getCti_tel_number())) {
            // 電話アイコン
            this.telButton.setVisibility(View.VISIBLE);
            // The click listener is attached only when a CTI number exists.
            this.telButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTelClicked();
                }
            });
        } else {
            this.telButton.setVisibility(View.GONE);
        }
        // 問い合わせボタン
        this.contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ownerId is read when the click happens, not when the listener is created.
                listener.onContactClicked(ownerId);
            }
        });

        // 管理会社
        if (AppUtils.isNotEmpty(company_info.getManagement_company().getName())) {
            this.manageName.setText(company_info.getManagement_company().getName());
            // The management row gets a click listener only when a name exists.
            this.manageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onManagementClicked();
                }
            });
            this.manageView.setVisibility(View.VISIBLE);
        } else {
            this.manageView.setVisibility(View.GONE);
        }

        // その他の状態
        if (AppUtils.isNotEmpty(company_info.getManagement_status_bldg().getDetail_text())) {
            // The status row is shown only when the building status has detail text.
            this.statusDetail.setText(company_info.getManagement_status_bldg().getDetail_text());
            this.statusView.setVisibility(View.VISIBLE);
        } else {
            this.statusView.setVisibility(View.GONE);
        }

        // 大家さんコメント
        final List<RentOwnerComment> comments = rent.getContact_owner_comment();
        // size() is called directly, so the comment list must not be null.
        if (comments.size() > 0) {
            this.commentDivider.setVisibility(View.VISIBLE);
            // コメントリスト
            this.commentList.setVisibility(View.VISIBLE);
            // This layout manager reports no scrolling in either direction, so the list does not
            // scroll on its own.
            this.commentList.setLayoutManager(new NonScrollLinearLayoutManager(context));
            this.commentList.setAdapter(new RecyclerView.Adapter<CommentViewHolder>() {
                @Override
                public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    LayoutInflater li = LayoutInflater.from(context);
                    View view = li.inflate(R.layout.detail_company_comment_item, parent, false);
                    return new CommentViewHolder(view);
                }

                @Override
                public void onBindViewHolder(CommentViewHolder holder, int position) {
                    RentOwnerComment item = comments.get(position);
                    // The writer name is followed by the fixed suffix "のコメント".
                    holder.writerName.setText(item.getWriter() + "のコメント");
                    holder.commentText.setText(item.getComment());
                    if (AppUtils.isNotEmpty(item.getImage_path())) {
                        // Picasso loads the image resized to 33×33 pixels and centre-cropped, and
                        // shows R.drawable.owner if loading fails.
                        RequestCreator creator = Picasso.get().load(item.getImage_path());
                        creator.resize(33, 33);
                        creator.centerCrop();
                        creator.error(R.drawable.owner);
                        creator.into(holder.avatar);
                    }
                }

                @Override
                public int getItemCount() {
                    return comments.size();
                }
            });
        } else {
            // With no comments, both the divider and the list are hidden.
            this.commentDivider.setVisibility(View.GONE);
            this.commentList.setVisibility(View.GONE);
        }

    }

    /**
     * 大家さんコメント
     */
    static class CommentViewHolder extends RecyclerView.ViewHolder {
        /**
         * These are set once per holder and reused when the holder is recycled.
         */
        ImageView avatar;
        TextView writerName;
        TextView commentText;

        CommentViewHolder(View itemView) {
            super(itemView);
            // The item layout must use these ids.
            avatar = itemView.findViewById(R.id.image);
            writerName = itemView.findViewById(R.id.title);
            commentText = itemView.findViewById(R.id.comment);
        }
    }
}
