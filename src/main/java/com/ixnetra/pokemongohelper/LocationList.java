package com.ixnetra.pokemongohelper;

public class LocationList {
    public static final EasyLocation TimesSquare = new EasyLocation(40.7580, -73.9855);
}
