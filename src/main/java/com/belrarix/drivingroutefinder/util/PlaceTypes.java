/*
 * One static array of lower-case, underscore-joined type keys, read only by position; the class
 * holds no other state and has no methods.
 */
package com.belrarix.drivingroutefinder.util;

/**
 * Places API type names. The index of each entry matches R.array.Places_API_List, which holds
 * the display name of the same type.
 */
public class PlaceTypes {

    /**
     * 96 entries in alphabetical order, indexes 0 ("accounting") to 95 ("zoo"). Inserting or
     * removing a key shifts every later index, so the display-name array must change at the same
     * position, or a picked label sends a different type. An index of 96 or more, from a longer
     * name array, throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] TYPES = {
            "accounting", "airport", "amusement_park", "aquarium", "art_gallery", "atm", "bakery",
            "bank", "bar", "beauty_salon", "bicycle_store", "book_store", "bowling_alley",
            "bus_station", "cafe", "campground", "car_dealer", "car_rental", "car_repair",
            "car_wash", "casino", "cemetery", "church", "city_hall", "clothing_store",
            "convenience_store", "courthouse", "dentist", "department_store", "doctor",
            "drugstore", "electrician", "electronics_store", "embassy", "fire_station", "florist",
            "funeral_home", "furniture_store", "gas_station", "gym", "hair_care", "hardware_store",
            "hindu_temple", "home_goods_store", "hospital", "insurance_agency", "jewelry_store",
            "laundry", "lawyer", "library", "light_rail_station", "liquor_store",
            "local_government_office", "locksmith", "lodging", "meal_delivery", "meal_takeaway",
            "mosque", "movie_rental", "movie_theater", "moving_company", "museum", "night_club",
            "painter", "park", "parking", "pet_store", "pharmacy", "physiotherapist", "plumber",
            "police", "post_office", "primary_school", "real_estate_agency", "restaurant",
            "roofing_contractor", "rv_park", "school", "secondary_school", "shoe_store",
            "shopping_mall", "spa", "stadium", "storage", "store", "subway_station", "supermarket",
            "synagogue", "taxi_stand", "tourist_attraction", "train_station", "transit_station",
            "travel_agency", "university", "veterinary_care", "zoo"
    };
}
