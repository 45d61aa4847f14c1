package com.solrafen.snappii.utils;

public class DistanceUtils {
    private static final double KM_IN_MILE = 1.609344;

    public static double km2m(double km) {
        return km * 1000;
    }

    public static double km2mi(double km) {
        return km / KM_IN_MILE;
    }

    public static double mi2km(double miles) {
        return miles * KM_IN_MILE;
    }
}
