/*
 * Exercises DatabaseHelper against a Robolectric SQLite database. It covers recent places with
 * their order and trimming, saved locations renamed and deleted by id, saved routes whose
 * waypoints live in a separate table, and the upgrade of a version-2 file. Each test opens its own
 * helper on the application context. The migration test writes the old file at the helper's
 * database path first, so the helper's first open runs the upgrade to version 3. The count helper
 * reads raw tables to check rows that the helper's getters cannot show.
 */
package com.belrarix.drivingroutefinder.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrarix.drivingroutefinder.data.model.SavedLocation;
import com.belrarix.drivingroutefinder.data.model.SavedRoute;
import com.belrarix.drivingroutefinder.data.model.Waypoint;
import com.belrarix.drivingroutefinder.waypoints.RecentPlace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Recent places, saved locations, saved routes with waypoints and the version-2 migration. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void recentPlacesNewestFirstAndOldestDeletedFirst() {
        DatabaseHelper db = new DatabaseHelper(context);
        // The places are inserted in this order, so Kingsport is the newest and Meadow Park the
        // oldest.
        for (String name : new String[]{"Meadow Park", "Riverside Bistro", "Kingsport"}) {
            RecentPlace place = new RecentPlace();
            place.setName(name);
            place.setLatitude("52.2");
            place.setLongitude("0.12");
            place.setAddress(name + " address");
            db.insertRecentPlace(place);
        }
        assertEquals(3, db.getRecentPlaceCount());
        assertTrue(db.hasRecentPlace("Riverside Bistro"));
        assertFalse(db.hasRecentPlace("Ashford Green"));
        // getRecentPlaces lists newest first: index 0 is Kingsport, the last inserted, and index 2
        // is Meadow Park.
        ArrayList<RecentPlace> places = db.getRecentPlaces();
        assertEquals("Kingsport", places.get(0).getName());
        assertEquals("52.2", places.get(0).getLatitude());
        assertEquals("0.12", places.get(0).getLongitude());
        assertEquals("Kingsport address", places.get(0).getAddress());
        assertEquals("Meadow Park", places.get(2).getName());

        // Removes the oldest entry, Meadow Park, leaving Kingsport and Riverside Bistro, still
        // newest first.
        db.deleteFirstRecentPlace();
        places = db.getRecentPlaces();
        assertEquals(2, places.size());
        assertEquals("Riverside Bistro", places.get(1).getName());
    }

    @Test
    public void locationsRenamedAndDeletedById() {
        DatabaseHelper db = new DatabaseHelper(context);
        // insertLocation returns the new row id, which getLocations reports back as the entry's
        // id; locations come back in insertion order.
        long id = db.insertLocation(new SavedLocation("Meadow Park", "52.2105", "0.123", 1));
        db.insertLocation(new SavedLocation("Kingsport", "52.63", "1.29", 0));
        List<SavedLocation> locations = db.getLocations();
        assertEquals(2, locations.size());
        SavedLocation first = locations.get(0);
        assertEquals((int) id, first.getId());
        assertEquals("52.2105", first.getLat());
        assertEquals("0.123", first.getLon());
        assertEquals(1, first.getStatusId());

        // The id goes in as text, and the result is the number of rows renamed: 1 for the stored
        // id and 0, with no error, for an id no row has.
        assertEquals(1, db.updateLocationName("Park", String.valueOf(id)));
        assertEquals(0, db.updateLocationName("Park", "999"));
        assertEquals("Park", db.getLocations().get(0).getName());
        // deleteLocation also returns the number of rows removed; Kingsport then moves to index 0.
        assertEquals(1, db.deleteLocation((int) id));
        assertEquals("Kingsport", db.getLocations().get(0).getName());
        assertEquals(1, db.getLocations().size());
    }

    @Test
    public void routesKeepTheirOwnWaypointsAndLoseThemOnDelete() {
        DatabaseHelper db = new DatabaseHelper(context);
        // One route with two waypoints and one with none, to check that each route reads back only
        // its own waypoints.
        long withStops = db.insertSavedRoute(route("Tour", new ArrayList<>(Arrays.asList(
                new Waypoint("Meadow Park", "52.2105", "0.123"), new Waypoint("Riverside Bistro", "52.2031", "0.1185")))));
        db.insertSavedRoute(route("Plain", new ArrayList<Waypoint>()));
        ArrayList<SavedRoute> routes = db.getSavedRoutes();
        assertEquals(2, routes.size());
        SavedRoute tour = routes.get(0);
        assertEquals((int) withStops, tour.getRouteId());
        assertEquals("Tour", tour.getRouteName());
        assertEquals("Millbrook Central Station", tour.getSourceName());
        // Coordinates come back as the same strings, trailing zeros included, so they are kept as
        // text rather than as numbers.
        assertEquals("52.6300", tour.getDestLat());
        assertEquals("1.2900", tour.getDestLng());
        assertEquals("12.3 km", tour.getDistance());
        assertEquals(2, tour.getWaypoints().size());
        assertEquals("Riverside Bistro", tour.getWaypoints().get(1).getName());
        assertEquals("0.1185", tour.getWaypoints().get(1).getLng());
        // A route with no waypoints gets an empty list, not null.
        assertTrue(routes.get(1).getWaypoints().isEmpty());

        assertEquals(1, db.deleteSavedRoute((int) withStops));
        assertEquals(1, db.getSavedRoutes().size());
        // Deleting the route also removes its waypoint rows; the raw count is 0 because the other
        // route never had any.
        assertEquals(0, count(db, "saved_route_waypoint_details"));
    }

    @Test
    public void versionTwoSavedRoutesAreMigrated() {
        // This is the database name the helper opens. The directory may not exist before the first
        // open, hence mkdirs.
        File file = context.getDatabasePath("drivingRouteFinderDataBase");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // In the version-2 layout, coordinates are one "lat lng" text, and waypoints and their
        // names are texts joined by @@.
        old.execSQL("CREATE TABLE Saved_Routes(id INTEGER PRIMARY KEY AUTOINCREMENT, source_name VARCHAR,"
                + " dest_name VARCHAR, source_latlng VARCHAR, dest_latlng VARCHAR, waypoints VARCHAR,"
                + " distance VARCHAR, duration VARCHAR, route_name VARCHAR, datetime VARCHAR,"
                + " waypoint_names VARCHAR, route_options VARCHAR)");
        old.execSQL("CREATE TABLE locations(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, lat TEXT, lon TEXT, statusid INTEGER DEFAULT 0)");
        old.execSQL("INSERT INTO locations(name, lat, lon) VALUES (?, ?, ?)", new Object[]{"Meadow Park", "52.2105", "0.123"});
        String insert = "INSERT INTO Saved_Routes(source_name, dest_name, source_latlng, dest_latlng, waypoints,"
                + " distance, duration, route_name, datetime, waypoint_names, route_options) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
        // the second waypoint has no longitude and the third has no name: both are left out
        old.execSQL(insert, new Object[]{"Millbrook Central Station", "Kingsport", "52.1945 0.137", "52.63 1.29",
                "52.2105 0.123@@52.2031@@52.2 0.1", "60.2 km", "1 hour 12 mins", "Coast run", "2016-05-01 10:00",
                "Meadow Park@@Riverside Bistro", "avoid=tolls"});
        // Null waypoints and names must migrate to a route with an empty waypoint list.
        old.execSQL(insert, new Object[]{"Millbrook", "Ashford Green", "52.2 0.12", "52.33 0.01",
                null, "17.0 km", "20 mins", "To Ashford", "2016-05-02 09:30", null, null});
        // Marking the file as version 2 makes the helper's first open upgrade it; the later check
        // expects version 3.
        old.setVersion(2);
        old.close();

        DatabaseHelper db = new DatabaseHelper(context);
        ArrayList<SavedRoute> routes = db.getSavedRoutes();
        assertEquals(2, routes.size());
        SavedRoute coast = routes.get(0);
        assertEquals("Coast run", coast.getRouteName());
        assertEquals("Millbrook Central Station", coast.getSourceName());
        // The old source_latlng "52.1945 0.137" is split at the space into latitude and longitude.
        assertEquals("52.1945", coast.getSourceLat());
        assertEquals("0.137", coast.getSourceLng());
        assertEquals("Kingsport", coast.getDestName());
        assertEquals("52.63", coast.getDestLat());
        assertEquals("1.29", coast.getDestLng());
        assertEquals("60.2 km", coast.getDistance());
        assertEquals("1 hour 12 mins", coast.getDuration());
        assertEquals("2016-05-01 10:00", coast.getDateTime());
        // Of "52.2105 0.123@@52.2031@@52.2 0.1", named "Meadow Park@@Riverside Bistro", only the
        // first entry has both coordinates and a name, so one waypoint survives.
        assertEquals(1, coast.getWaypoints().size());
        assertEquals("Meadow Park", coast.getWaypoints().get(0).getName());
        assertEquals("52.2105", coast.getWaypoints().get(0).getLat());
        assertEquals("0.123", coast.getWaypoints().get(0).getLng());
        assertEquals("To Ashford", routes.get(1).getRouteName());
        assertTrue(routes.get(1).getWaypoints().isEmpty());
        // The version-2 locations table is kept with its rows.
        assertEquals("Meadow Park", db.getLocations().get(0).getName());
        SQLiteDatabase upgraded = db.getReadableDatabase();
        assertEquals(3, upgraded.getVersion());
        // After the upgrade, the old Saved_Routes table no longer exists.
        Cursor legacy = upgraded.rawQuery("SELECT name FROM sqlite_master WHERE name = 'Saved_Routes'", null);
        assertEquals(0, legacy.getCount());
        legacy.close();
        // The query succeeds only if the upgrade created Recent_searchPlaces, and that table
        // starts empty.
        assertEquals(0, count(db, "Recent_searchPlaces"));
    }

    private static SavedRoute route(String name, ArrayList<Waypoint> waypoints) {
        return new SavedRoute(name, "Millbrook Central Station", "52.1945", "0.1370", "Kingsport",
                "52.6300", "1.2900", "12.3 km", "15 mins", "2024-01-01 10:00", waypoints);
    }

    /**
     * Counts every row of the table. The name is joined into the SQL, so callers pass only fixed
     * table names.
     */
    private static int count(DatabaseHelper db, String table) {
        Cursor cursor = db.getReadableDatabase().rawQuery("SELECT * FROM " + table, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
