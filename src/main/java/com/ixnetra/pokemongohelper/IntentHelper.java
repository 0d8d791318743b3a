package com.ixnetra.pokemongohelper;

public class IntentHelper {
    public static final String
            ACTION_ACTOR_MOVE = "com.ixnetra.pokemongohelper.receiver_manager.actor_move",
            ACTION_STOP_MOVE = "com.ixnetra.pokemongohelper.receiver_manager.stop_move",
            ACTION_NEW_LOCATION = "com.ixnetra.pokemongohelper.receiver_manager.new_location",
            KEY_DIRECTION = "com.ixnetra.pokemongohelper.receiver_manager.key_direction",
            KEY_LATITUDE = "com.ixnetra.pokemongohelper.receiver_manager.key_latitude",
            KEY_LONGITUDE = "com.ixnetra.pokemongohelper.receiver_manager.key_longitude";
}
