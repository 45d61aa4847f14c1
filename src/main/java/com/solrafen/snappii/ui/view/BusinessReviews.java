package com.solrafen.snappii.ui.view;

import com.solrafen.snappii.network.transferobjects.Review;

import java.util.ArrayList;
import java.util.List;

/**
 * The reviews of a business as the app's server lists them, with their count and average rating.
 */
public class BusinessReviews {
    private int total;
    private List<Review> reviews = new ArrayList<>();

    public int getTotalReviews() {
        return total;
    }

    public List<Review> getReviews() {
        return reviews != null ? reviews : new ArrayList<>();
    }

    public double getAverageRating() {
        double sum = 0;
        int count = 0;
        for (Review review : getReviews()) {
            try {
                sum += Double.parseDouble(review.getRating());
                count++;
            } catch (NumberFormatException ignored) {
            }
        }
        return count == 0 ? 0 : sum / count;
    }
}
