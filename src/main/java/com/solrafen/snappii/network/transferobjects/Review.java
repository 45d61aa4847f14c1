package com.solrafen.snappii.network.transferobjects;

/**
 * One review of a business, as the server's getReviews answer lists it (read with Gson).
 */
public class Review {
    private User user;
    private String rating = "0";
    private String text = "";
    private String date = "";

    public String getDate() {
        return date;
    }

    public String getRating() {
        return rating;
    }

    public String getText() {
        return text;
    }

    public User getUser() {
        return user;
    }
}
