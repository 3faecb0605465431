/*
 * Binds one feed entry to a RecyclerView row. The constructor looks up the child views once, and
 * bind copies the entry's title, details, like count, description and like state into them. bind
 * then loads the profile and place pictures with Picasso, choosing the profile source by user
 * type. User type "-1" marks an entry whose place image is a local file, and that type also hides
 * the middle HUD. Once the place image loads, a Palette colour taken from it tints the HUD bands.
 * A static timeAgo helper turns elapsed seconds into a short relative phrase or a calendar date.
 */
package com.belrarix.drivingroutefinder.feed.holders;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.belrarix.drivingroutefinder.feed.model.FeedItem;
import com.belrarix.gpsdrivingdirection.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FeedItemHolder extends RecyclerView.ViewHolder {
    /**
     * Used in bind for string and colour resources and as the Picasso context. It is held for as
     * long as the holder lives.
     */
    private Context context;

    public LinearLayout mainLayout;
    private ImageView profileImage;
    private TextView titleText;
    private TextView detailsText;
    private TextView descriptionText;
    private LinearLayout topHud;
    private LinearLayout middleHud;
    public RelativeLayout bottomHud;
    private ImageView placeImage;
    public ImageView reportIcon;
    public TextView likeLabel;
    public ImageView shareIcon;

    /**
     * Every view lookup happens here once, so bind can run many times as the row is recycled. A
     * missing id leaves that field null, and the failure then shows up in bind.
     */
    public FeedItemHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;

        mainLayout = (LinearLayout) itemView.findViewById(R.id.mainHolder);
        profileImage = (ImageView) itemView.findViewById(R.id.profilePicture_imageView);
        titleText = (TextView) itemView.findViewById(R.id.feedTitle_textView);
        descriptionText = (TextView) itemView.findViewById(R.id.feed_placeDescription_textView);
        detailsText = (TextView) itemView.findViewById(R.id.feedPlaceDetails_textView);

        topHud = (LinearLayout) itemView.findViewById(R.id.placeTopHudHolder);
        middleHud = (LinearLayout) itemView.findViewById(R.id.placeMiddleHudHolder);
        bottomHud = (RelativeLayout) itemView.findViewById(R.id.placeBottomHudHolder);

        placeImage = (ImageView) itemView.findViewById(R.id.placeImage);
        likeLabel = (TextView) itemView.findViewById(R.id.tv_feed_like_label);
        shareIcon = (ImageView) itemView.findViewById(R.id.iv_feed_share);
        reportIcon = (ImageView) itemView.findViewById(R.id.iv_feed_report_label);
    }

    public void bind(FeedItem feedItem) {
        // "Shared by" label with the user name
        String sharedByUsername = String.format(context.getResources().getString(R.string.text_shared_by), feedItem.getUserName());
        SpannableString titleSpannableString = new SpannableString(sharedByUsername);
        // The span covers only the text before the user name, at 70% size. For example, if the
        // formatted string is "Shared by Ann" (13 chars) and the name is "Ann" (3), the span
        // covers indices 0 to 10.
        titleSpannableString.setSpan(new RelativeSizeSpan(0.7f), 0, sharedByUsername.length() - feedItem.getUserName().length(), 0);

        titleText.setText(feedItem.getTitle());
        detailsText.setText(feedItem.getPlaceDetails());
        likeLabel.setText(String.valueOf(feedItem.getLikeCount()));
        // A description of only whitespace hides the view. The else branch must set VISIBLE again,
        // because a recycled row may still be hidden from an earlier item.
        if (feedItem.getDescription().trim().isEmpty()) {
            descriptionText.setVisibility(View.GONE);
        } else {
            descriptionText.setText(feedItem.getDescription());
            descriptionText.setVisibility(View.VISIBLE);
        }

        // Both branches set the selected state, so a recycled row never keeps the previous item's
        // like state.
        if (feedItem.isLiked()) {
            likeLabel.setSelected(true);
        } else {
            likeLabel.setSelected(false);
        }

        // Type "1" loads the stored profile URL, and type "2" builds serverUrl +
        // "icons/<id>/icon.png". Every other type, "-1" included, uses a 128x128 picture URL built
        // from the user id. All three use the empty-profile drawable while loading and on error.
        if (feedItem.getUserType().equals("1")) {
            Picasso.with(context)
                    .load(feedItem.getProfilePictureUrl())
                    .placeholder(R.drawable.ic_empty_profile)
                    .error(R.drawable.ic_empty_profile)
                    .into(profileImage);

        } else if (feedItem.getUserType().equals("2")) {
            Picasso.with(context)
                    .load(feedItem.getServerUrl() + "icons/" + feedItem.getUserId() + "/icon.png")
                    .placeholder(R.drawable.ic_empty_profile)
                    .error(R.drawable.ic_empty_profile)
                    .into(profileImage);
        } else {
            Picasso.with(context)
                    .load("https://graph.facebook.com/" + feedItem.getUserId() + "/picture?width=128&height=128")
                    .placeholder(R.drawable.ic_empty_profile)
                    .error(R.drawable.ic_empty_profile)
                    .into(profileImage);
        }
        // Only the first image is shown, and get(0) throws if the list is empty. For "-1" entries
        // that string is treated as a file path, not a URL.
        if (feedItem.getUserType().equals("-1")) {
            middleHud.setVisibility(View.GONE);
            // Local item: the image is a file on the device
            Picasso.with(context)
                    .load(new File(feedItem.getImages().get(0)))
                    .placeholder(R.drawable.feed_image)
                    .error(R.drawable.feed_image_error)
                    .into(placeImage, new Callback.EmptyCallback() {
                        @Override
                        public void onSuccess() {
                            // The cast expects Picasso to have set a BitmapDrawable. Palette works
                            // off the main thread and calls onGenerated when it is done.
                            Palette.generateAsync(((BitmapDrawable) placeImage.getDrawable()).getBitmap(), new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette palette) {
                                    // Tint the HUD with the image's muted colour
                                    int mutedColor = palette.getMutedColor(context.getResources().getColor(android.R.color.black));
                                    // When no muted swatch exists, black is the fallback. The top,
                                    // description and bottom areas get the full colour, and the
                                    // middle band gets the same colour at 80% of its alpha.
                                    topHud.setBackgroundColor(mutedColor);
                                    descriptionText.setBackgroundColor(mutedColor);
                                    middleHud.setBackgroundColor(withAlpha(mutedColor, 0.8f));
                                    bottomHud.setBackgroundColor(mutedColor);
                                }
                            });
                        }

                        @Override
                        public void onError() {

                        }
                    });


        } else {
            // Visibility is set again here because the row may have been hidden by an earlier "-1"
            // item.
            middleHud.setVisibility(View.VISIBLE);
            Picasso.with(context).load(feedItem.getImages().get(0))
                    .placeholder(R.drawable.feed_image)
                    .error(R.drawable.feed_image_error)
                    .into(placeImage, new Callback.EmptyCallback() {
                        @Override
                        public void onSuccess() {
                            Palette.generateAsync(((BitmapDrawable) placeImage.getDrawable()).getBitmap(), new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette palette) {
                                    // Tint the HUD with the image's muted colour
                                    int mutedColor = palette.getMutedColor(context.getResources().getColor(android.R.color.black));
                                    topHud.setBackgroundColor(mutedColor);
                                    descriptionText.setBackgroundColor(mutedColor);
                                    middleHud.setBackgroundColor(withAlpha(mutedColor, 0.8f));
                                    bottomHud.setBackgroundColor(mutedColor);
                                }
                            });
                        }

                        @Override
                        public void onError() {

                        }
                    });
        }
    }

    /**
     * Keeps the RGB channels and scales only the existing alpha. For an opaque colour, alpha 255 *
     * 0.8 rounds to 204.
     */
    private int withAlpha(int color, float alpha) {
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Method to convert an elapsed time to "time ago" format.
     *
     * @param time Elapsed time in seconds
     * @return Time as a string
     */
    public static String timeAgo(long time) {
        String convTime = "Just now"; // Returned when less than a minute has passed

        // Split the elapsed time into days, hours and minutes
        long diffMillis = DateUtils.SECOND_IN_MILLIS * time;
        // Example with time = 90061 s: diffMillis = 90,061,000, which gives 1 day. The remainder
        // of 3,661,000 ms gives 1 hour, and the remaining 61,000 ms gives 1 minute.
        long diffDays = diffMillis / DateUtils.DAY_IN_MILLIS;
        long diffHours = (diffMillis - DateUtils.DAY_IN_MILLIS * diffDays) / DateUtils.HOUR_IN_MILLIS;
        long diffMinutes = (diffMillis - DateUtils.DAY_IN_MILLIS * diffDays - DateUtils.HOUR_IN_MILLIS * diffHours) / DateUtils.MINUTE_IN_MILLIS;
        int days, hours, minutes;

        days = (int) diffDays;
        hours = (int) diffHours;
        minutes = (int) diffMinutes;

        // Only more than 7 days switches to a date, so exactly 7 days still produces a relative
        // phrase.
        if (days > 7) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
            Calendar calendar = Calendar.getInstance();
            // The date shown is the current time minus the elapsed time, formatted with the
            // device's default locale and time zone.
            calendar.setTimeInMillis(calendar.getTimeInMillis() - diffMillis);

            convTime = dateFormat.format(calendar.getTime());

        } else {

            if (days > 0) {
                if (hours > 0) {
                    // In the example above this gives "1 day 1 hour". The " ago" suffix is
                    // appended only when the last unit is plural.
                    convTime = days + " day " + ((hours == 1) ? hours + " hour" : hours + " hours ago");
                } else {
                    convTime = (days == 1) ? days + " day" : days + " days ago";
                }
            } else if (hours > 0) {
                // Hours and minutes are combined only when no whole day has passed. Any minutes
                // left over after days are dropped.
                if (minutes > 0) {
                    convTime = hours + " hour " + ((minutes == 1) ? minutes + " minute" : minutes + " minutes ago");
                } else {
                    convTime = (hours == 1) ? hours + " hour" : hours + " hours ago";
                }
            } else if (minutes > 0) {
                // Fewer than 60 seconds leave every unit at zero, so the "Just now" default is
                // returned.
                convTime = (minutes == 1) ? minutes + " minute" : minutes + " minutes ago";
            }
        }
        return convTime;
    }
}
