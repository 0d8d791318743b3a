package com.ixnetra.pokemongohelper;

public class EasyLocation {
    public double latitude, longitude;

    public EasyLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
