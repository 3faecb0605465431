/*
 * Holds one feed post, filled by a single constructor call. The picture lists are set afterwards
 * through the setters. All fields except images start unset until the constructor or a setter
 * runs.
 */
package com.belrarix.drivingroutefinder.feed.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One place shown in the snap feed. userType selects how FeedItemHolder finds the profile
 * picture; images holds the photo URLs (or, for type "-1", file paths), of which the first is
 * shown.
 */
public class FeedItem {
    private String id;
    private String userType;
    private String userId;
    private String userName;
    private String title;
    private String placeDetails;
    private String description;
    /**
     * Coordinates are doubles here, unlike the text coordinates of RouteSearchResult.
     */
    private double latitude;
    private double longitude;
    private long createdTime;
    private int likeCount;
    private boolean liked;
    private String postTime;
    private String profilePictureUrl;
    private String serverUrl;
    private String imageUrl;
    /**
     * Starts as an empty list, so getImages returns an empty list, not null, until setImageUrls
     * replaces it.
     */
    private List<String> images = new ArrayList<String>();

    /**
     * The arguments are assigned in the order given; images and imageUrl are not set here.
     */
    public FeedItem(String id, String userType, String userId, String userName, String title,
                    String placeDetails, String description, double latitude, double longitude,
                    long createdTime, int likeCount, boolean liked, String postTime,
                    String profilePictureUrl) {
        this.id = id;
        this.userType = userType;
        this.userId = userId;
        this.userName = userName;
        this.title = title;
        this.placeDetails = placeDetails;
        this.description = description;
        this.latitude = latitude;
        this.longitude = longitude;
        this.createdTime = createdTime;
        this.likeCount = likeCount;
        this.liked = liked;
        this.postTime = postTime;
        this.profilePictureUrl = profilePictureUrl;
    }

    public String getUserType() { return userType; }

    public String getUserId() { return userId; }

    public String getUserName() { return userName; }

    public String getTitle() { return title; }

    public String getPlaceDetails() { return placeDetails; }

    public String getDescription() { return description; }

    public int getLikeCount() { return likeCount; }

    public boolean isLiked() { return liked; }

    public String getProfilePictureUrl() { return profilePictureUrl; }

    /**
     * Base URL of the server holding the icons of type "2" users; no caller sets it.
     */
    public String getServerUrl() { return serverUrl; }

    /**
     * Returns the held list itself, so changes made through it are seen by every holder of this
     * item.
     */
    public List<String> getImages() { return images; }

    /**
     * Keeps the caller's list rather than a copy; passing null makes getImages return null.
     */
    public void setImageUrls(List<String> images) { this.images = images; }

    /**
     * Stored apart from images; it does not add to or change the images list.
     */
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
}
