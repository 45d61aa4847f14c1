package com.solrafen.snappii.network.transferobjects;

public class CommunityQuestion {
    private int id;
    private String text = "";
    private String date = "";
    private int responseTotal;
    private User user;

    public String getDate() {
        return date;
    }

    public int getId() {
        return id;
    }

    public int getResponseTotal() {
        return responseTotal;
    }

    public String getText() {
        return text;
    }

    public User getUser() {
        return user;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setResponseTotal(int responseTotal) {
        this.responseTotal = responseTotal;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
