/*
 * Shows one applicant's profile inside a frame and lets the user accept the applicant into a
 * forum. createView binds the widgets once, and showApplicant then stores the forum and user and
 * fills those widgets, so showApplicant must run after createView. Pressing the left button sends
 * an accept request. Its ApplyRequestListener reads this page's user, forum and handler fields,
 * updates the forum, and closes the page through ApplicantPageHandler.
 */
package com.dalvinix.groupchat.window;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvinix.core.model.common.Forum;
import com.dalvinix.core.model.common.User;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.api.ForumApi;
import com.dalvinix.groupchat.db.ContactDBOperator;
import com.dalvinix.groupchat.model.StringPair;
import com.dalvinix.groupchat.util.DateUtils;
import com.dalvinix.groupchat.view.avatar.UserHeadView;

import java.util.List;

public final class ApplicantPage extends BaseFrame {

    /**
     * Package-visible so ApplyRequestListener can post the delayed message 0 that makes
     * ApplicantPageHandler dismiss this page.
     */
    Handler handler = new ApplicantPageHandler(this);

    /**
     * user and forum are set by showApplicant and read again by ApplyRequestListener when the
     * accept reply arrives.
     */
    User user;
    Forum forum;
    private TextView ageView;
    private ImageView genderView;
    private UserHeadView headView;
    private TextView locationView;
    private LinearLayout ageGenderLayout;
    private TextView nameView;
    private TextView relationView;

    public ApplicantPage(Context context) {
        super(context, 0, "加Ta进来", null);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.applicant_page_layout, null);

        this.ageView = (TextView) v.findViewById(R.id.userAge);
        this.genderView = (ImageView) v.findViewById(R.id.userGender);
        this.ageGenderLayout = (LinearLayout) v.findViewById(R.id.ageGenderLayout);
        this.headView = (UserHeadView) v.findViewById(R.id.headView);
        this.locationView = (TextView) v.findViewById(R.id.loactionView);
        this.nameView = (TextView) v.findViewById(R.id.userName);
        this.relationView = (TextView) v.findViewById(R.id.relationView);

        headView.setCorner(Float.MAX_VALUE, 0, false);

        return v;
    }

    @Override
    public void onButtonClick(int button) {
        switch (button) {
            case ICON_BACK:
                this.dismiss();
                break;
            case BUTTON_LEFT:
                // Takes the forum and user ids stored by showApplicant, so this button only works
                // after showApplicant has run.
                ForumApi.acceptJoin(forum.getId(), user.getUid(), new ApplyRequestListener(this));
                break;
        }
    }

    public void showApplicant(Forum forum, User user) {
        this.user = user;
        this.forum = forum;

        // Gender "0" marks the layout selected and picks img_female_icon. Any other value gets
        // img_male_icon and an unselected layout.
        ageGenderLayout.setSelected(user.getGender().equals("0"));
        this.genderView.setBackgroundResource(user.getGender().equals("0") ? R.drawable.img_female_icon : R.drawable.img_male_icon);
        this.ageView.setText(DateUtils.ageFromBirthday(user.getBirthday()));
        this.nameView.setText(user.getName());

        SpannableString spannable = null;
        String name = "";
        // Relation type 0 sets plain text and leaves spannable null, so no span is applied. Any type other
        // than 0, 1 or 2 leaves the previous relation text in place.
        switch (user.getRelationType()) {
            case 0:
                this.relationView.setText("(Ta还不在你的朋友圈中…)");
                break;
            case 1:
                // Only the first relation entry is used, and only if splitting it on commas gives
                // exactly two parts. For an entry "a,b", b is looked up as a contact number. If
                // the entry has another shape, name stays empty.
                String[] parts = user.getRelationUser().get(0).split(",");
                if (parts.length == 2) {
                    List<StringPair> dataSource = ContactDBOperator.getInstance().getContactByNumber(parts[1]);
                    if (dataSource != null && dataSource.size() > 0) {
                        // The first matching contact wins, and its second string becomes the
                        // highlighted name. With no match the name is empty but the relation text
                        // is still shown.
                        name = dataSource.get(0).getSecond();
                    } else {
                        name = "";
                    }
                }
                spannable = new SpannableString("(通讯录好友" + name + ")");
                break;
            case 2:
                parts = user.getRelationUser().get(0).split(",");
                if (parts.length == 2) {
                    List<StringPair> dataSource = ContactDBOperator.getInstance().getContactByNumber(parts[1]);
                    if (dataSource != null && dataSource.size() > 0) {
                        name = dataSource.get(0).getSecond();
                    } else {
                        name = "";
                    }
                }
                spannable = new SpannableString("(通讯录好友" + name + "的好友)");
                break;
        }
        if (spannable != null) {
            // highlight the contact name that follows the 6-character prefix
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getContext()
                    .getResources().getColor(R.color.default_color));
            // For a three-character name the span runs from index 6 up to 9, so it covers the name
            // but not the closing parenthesis. With an empty name, start and end are both 6.
            spannable.setSpan(colorSpan, 6, 6 + name.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.relationView.setText(spannable);
        }
        // Location and distance are joined by string concatenation, so a null value shows as the
        // text "null".
        this.locationView.setText(user.getLocation() + "  距离：" + user.getDistance());

        // The avatar is loaded last, from the uid and avatar time.
        this.headView.displayForumImage(user.getUid(), user.getAvatartime());
    }
}
