/*
 * Keeps the app's SQLite store of recent searches, saved locations and saved routes with their
 * waypoints, and carries routes saved under schema version 2 into the current tables. Except for
 * the two methods that take a database argument, each public method opens the database through the
 * helper, runs its statements and closes it before returning. A route is stored in two tables
 * linked by route_id: one route row whose id comes from AUTOINCREMENT, and any number of waypoint
 * rows carrying that id. Inserts therefore write the route first, and deletes remove both. The
 * upgrade path runs migrateSavedRoutes, which reads the legacy rows and writes each one through
 * insertSavedRoute on the same open database.
 */
package com.belrarix.drivingroutefinder.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belrarix.drivingroutefinder.data.model.SavedLocation;
import com.belrarix.drivingroutefinder.data.model.SavedRoute;
import com.belrarix.drivingroutefinder.data.model.Waypoint;
import com.belrarix.drivingroutefinder.waypoints.LegacySavedRoute;
import com.belrarix.drivingroutefinder.waypoints.RecentPlace;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // Schema version 3 is current; opening a version-2 database calls onUpgrade with
        // oldVersion 2, which is the only case that migrates routes.
        super(context, "drivingRouteFinderDataBase", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The locale set here is the one SQLite uses for LOCALIZED collation on this database.
        db.setLocale(Locale.getDefault());
        db.setLockingEnabled(true);
        // Every CREATE uses IF NOT EXISTS, so onUpgrade can call onCreate on an existing database
        // and only the missing tables are added. The tab before RSP_locationName is whitespace to
        // SQLite, so the column is RSP_locationName; the recent-place methods pass the same
        // tab-prefixed name, and it resolves to this column in the SQL they generate.
        String recentSearchesTable = "CREATE TABLE IF NOT EXISTS Recent_searchPlaces("
                + "RSP_locationid INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL, " +
                "\tRSP_locationName VARCHAR, "
                + "RSP_LocationLatitude VARCHAR, "
                + "RSP_LocationLongitude VARCHAR, "
                + "RSP_LocationAdddress VARCHAR )";
        db.execSQL(recentSearchesTable);

        // Coordinates are stored as text, and statusid is 0 when an insert leaves it out.
        String locationsTable = "CREATE TABLE IF NOT EXISTS locations(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT,"
                + "lat TEXT," + "lon TEXT,statusid INTEGER DEFAULT 0 )";
        db.execSQL(locationsTable);

        // Coordinates, distance, duration and datetime are all kept as strings exactly as the
        // route model supplies them.
        String savedRoutesDetails = "CREATE TABLE IF NOT EXISTS saved_route_details("
                + "route_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL, "
                + "route_name VARCHAR, "
                + "route_source_name VARCHAR, "
                + "route_source_lat VARCHAR, "
                + "route_source_lng VARCHAR, "
                + "route_dest_name VARCHAR, "
                + "route_dest_lat VARCHAR, "
                + "route_dest_lng VARCHAR, "
                + "route_distance VARCHAR, "
                + "route_duration VARCHAR, "
                + "datetime VARCHAR )";
        db.execSQL(savedRoutesDetails);

        // This table has no key of its own. The column order (route_id, name, lat, lng) matters
        // because getSavedRoutes reads waypoints by positions 1 to 3.
        String savedRouteWaypointDetails = "CREATE TABLE IF NOT EXISTS saved_route_waypoint_details("
                + "route_id INTEGER, "
                + "route_waypoint_name VARCHAR, "
                + "route_waypoint_lat VARCHAR, "
                + "route_waypoint_lng VARCHAR )";
        db.execSQL(savedRouteWaypointDetails);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a version-2 database has the Saved_Routes table that gets migrated; from any other
        // old version, just onCreate runs below.
        if (oldVersion == 2) {
            String savedRoutesDetails = "CREATE TABLE IF NOT EXISTS saved_route_details("
                    + "route_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL, "
                    + "route_name VARCHAR, "
                    + "route_source_name VARCHAR, "
                    + "route_source_lat VARCHAR, "
                    + "route_source_lng VARCHAR, "
                    + "route_dest_name VARCHAR, "
                    + "route_dest_lat VARCHAR, "
                    + "route_dest_lng VARCHAR, "
                    + "route_distance VARCHAR, "
                    + "route_duration VARCHAR, "
                    + "datetime VARCHAR )";
            db.execSQL(savedRoutesDetails);

            String savedRouteWaypointDetails = "CREATE TABLE IF NOT EXISTS saved_route_waypoint_details("
                    + "route_id INTEGER, "
                    + "route_waypoint_name VARCHAR, "
                    + "route_waypoint_lat VARCHAR, "
                    + "route_waypoint_lng VARCHAR )";
            db.execSQL(savedRouteWaypointDetails);

            // The migration must run before the DROP, because it reads its rows from Saved_Routes.
            migrateSavedRoutes(db);
            db.execSQL("DROP TABLE IF EXISTS " + "Saved_Routes");
        }
        // This runs for every upgrade. Existing tables are kept with their data, and any table
        // still missing is created.
        onCreate(db);
    }

    // Copies the routes of the old Saved_Routes table into the current route tables.
    private void migrateSavedRoutes(SQLiteDatabase db) {
        // The legacy rows are read through the database passed in by onUpgrade, not through a
        // fresh getReadableDatabase call.
        ArrayList<LegacySavedRoute> legacyRoutes = getLegacySavedRoutes(db);
        SavedRoute savedRoute;
        String[] waypointNames = null, waypointLatLngs = null, sourcesplit, destsplit, waypointsplit;
        ArrayList<Waypoint> waypoints;
        for (LegacySavedRoute route : legacyRoutes) {
            // A legacy coordinate is one string holding latitude and longitude separated by a
            // space, so "12.97 77.59" gives lat "12.97" and lng "77.59". A value with no space
            // yields one element, and the index-1 read further down then throws.
            sourcesplit = route.getSourceLatLng().split(" ");
            destsplit = route.getDestLatLng().split(" ");

            if (route.getWaypointLatLngs() == null) {
                waypointLatLngs = null;
            } else {
                // Legacy waypoints are joined with "@@", so "12.9 77.5@@13.0 77.6" splits into two
                // coordinate entries; names are stored in the same way.
                waypointLatLngs = route.getWaypointLatLngs().split("@@");
            }

            if (route.getWaypointNames() == null) {
                waypointNames = null;
            } else {
                waypointNames = route.getWaypointNames().split("@@");
            }

            waypoints = new ArrayList<>();
            // Waypoints are built only when both lists exist, and names are paired with
            // coordinates by position up to the shorter list. For example, three coordinates and
            // two names keep only the first two waypoints.
            if (waypointLatLngs != null && waypointNames != null) {
                for (int k = 0; k < waypointLatLngs.length && k < waypointNames.length; k++) {
                    waypointsplit = waypointLatLngs[k].split(" ");
                    // An entry with no space splits into one part and is skipped, together with
                    // the name at that position. The empty entry between two adjacent "@@" is one
                    // such case.
                    if (waypointsplit.length < 2) {
                        continue;
                    }
                    waypoints.add(new Waypoint(waypointNames[k],
                            waypointsplit[0], waypointsplit[1]));
                }
            }
            //insert
            savedRoute = new SavedRoute(route.getRouteName(), route.getSourceName(), sourcesplit[0],
                    sourcesplit[1], route.getDestName(), destsplit[0],
                    destsplit[1], route.getDistance(), route.getDuration(),
                    route.getDateTime(), waypoints);
            // The overload that takes a database is used because the helper's own database is
            // still being upgraded here.
            insertSavedRoute(db, savedRoute);
        }
    }

    /**
     * Works on the caller's open database and never closes it, which lets migrateSavedRoutes use
     * it during onUpgrade. It returns the new route_id, or -1 when either the route row or any
     * waypoint row fails to insert.
     */
    public long insertSavedRoute(SQLiteDatabase db, SavedRoute route) {
        ContentValues values = new ContentValues();
        values.put("route_name", route.getRouteName());
        values.put("route_source_name", route.getSourceName());
        values.put("route_source_lat", route.getSourceLat());
        values.put("route_source_lng", route.getSourceLng());
        values.put("route_dest_name", route.getDestName());
        values.put("route_dest_lat", route.getDestLat());
        values.put("route_dest_lng", route.getDestLng());
        values.put("route_distance", route.getDistance());
        values.put("route_duration", route.getDuration());
        values.put("datetime", route.getDateTime());

        // insert returns -1 on failure. In that case no waypoint is written and -1 falls through
        // to the return.
        long routeId = db.insert("saved_route_details", null, values);
        if (routeId != -1) {
            // A null or empty waypoint list stores the route row alone.
            if (route.getWaypoints() != null && route.getWaypoints().size() > 0) {
                for (Waypoint waypoint : route.getWaypoints()) {
                    ContentValues waypointValues = new ContentValues();
                    waypointValues.put("route_id", routeId);
                    waypointValues.put("route_waypoint_name", waypoint.getName());
                    waypointValues.put("route_waypoint_lat", waypoint.getLat());
                    waypointValues.put("route_waypoint_lng", waypoint.getLng());
                    long waypointId = db.insert("saved_route_waypoint_details", null, waypointValues);
                    if (waypointId == -1) {
                        // On a waypoint failure, the route row and the waypoints already written
                        // for it are deleted, in this same open database, before -1 is returned.
                        db.delete("saved_route_details", "route_id = ?", new String[]{String.valueOf(routeId)});
                        db.delete("saved_route_waypoint_details", "route_id = ?", new String[]{String.valueOf(routeId)});
                        return waypointId;
                    }
                }

            }
        }
        return routeId;
    }

    /**
     * Does the same work as the overload above but opens and closes the helper's database itself.
     * It returns the new route_id, or -1 on any failed insert.
     */
    public long insertSavedRoute(SavedRoute route) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("route_name", route.getRouteName());
        values.put("route_source_name", route.getSourceName());
        values.put("route_source_lat", route.getSourceLat());
        values.put("route_source_lng", route.getSourceLng());
        values.put("route_dest_name", route.getDestName());
        values.put("route_dest_lat", route.getDestLat());
        values.put("route_dest_lng", route.getDestLng());
        values.put("route_distance", route.getDistance());
        values.put("route_duration", route.getDuration());
        values.put("datetime", route.getDateTime());

        long routeId = db.insert("saved_route_details", null, values);
        if (routeId != -1) {
            if (route.getWaypoints() != null && route.getWaypoints().size() > 0) {
                for (Waypoint waypoint : route.getWaypoints()) {
                    ContentValues waypointValues = new ContentValues();
                    waypointValues.put("route_id", routeId);
                    waypointValues.put("route_waypoint_name", waypoint.getName());
                    waypointValues.put("route_waypoint_lat", waypoint.getLat());
                    waypointValues.put("route_waypoint_lng", waypoint.getLng());
                    long waypointId = db.insert("saved_route_waypoint_details", null, waypointValues);
                    if (waypointId == -1) {
                        // deleteSavedRoute removes the route row and every waypoint row already
                        // written for this id before -1 is returned.
                        deleteSavedRoute((int) routeId);
                        db.close();
                        return waypointId;
                    }
                }

            }
            db.close();
        } else {
            db.close();
        }
        return routeId;
    }

    /**
     * The always-true clause "1" matches every row. The returned count covers route rows only, and
     * waypoint rows are removed without being counted.
     */
    public int deleteAllSavedRoutes() {
        SQLiteDatabase db = this.getReadableDatabase();
        int deletedRowCount = db.delete("saved_route_details", "1", null);
        db.delete("saved_route_waypoint_details", "1", null);
        db.close();
        return deletedRowCount;
    }

    /**
     * Adds a row without checking for an existing place of the same name; hasRecentPlace is the
     * lookup for that. The row id from insert, which is -1 on failure, is only logged.
     */
    public void insertRecentPlace(RecentPlace recentPlace) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("\tRSP_locationName", recentPlace.getName());
        values.put("RSP_LocationLatitude", recentPlace.getLatitude());
        values.put("RSP_LocationLongitude", recentPlace.getLongitude());
        values.put("RSP_LocationAdddress", recentPlace.getAddress());
        long rowId = db.insert("Recent_searchPlaces", null, values);
        Log.i("row inseting", "" + rowId);
        // Close database connection
        db.close();
    }

    public int getRecentPlaceCount() {
        int recentPlaceCount;
        // The count is taken by loading every row and reading the cursor's size.
        String countQuery = "SELECT  * FROM Recent_searchPlaces";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        recentPlaceCount = cursor.getCount();
        cursor.close();
        db.close();
        return recentPlaceCount;
    }

    /**
     * Returns true when at least one row's name equals locationName exactly, and false otherwise,
     * including when the query gives no cursor.
     */
    public Boolean hasRecentPlace(String locationName) {
        boolean hasRecent = true;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("Recent_searchPlaces", new String[]{"RSP_locationid",
                        "\tRSP_locationName", "RSP_LocationLatitude", "RSP_LocationLongitude",
                        "RSP_LocationAdddress"}, "\tRSP_locationName=?",
                new String[]{String.valueOf(locationName)}, null, null, null, null);
        boolean found = cursor != null && cursor.moveToFirst();
        if (cursor != null)
            cursor.close();
        db.close();
        if (found)
            return hasRecent;
        else {
            return !hasRecent;
        }
    }

    public ArrayList<RecentPlace> getRecentPlaces() {
        ArrayList<RecentPlace> recentPlacesList = new ArrayList<>();
        // Ordering by the AUTOINCREMENT id in descending order lists the most recently inserted
        // place first. The positions 0 to 4 read below follow the table's column order.
        String selectQuery = "SELECT  * FROM Recent_searchPlaces ORDER BY RSP_locationid DESC ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                RecentPlace recentPlace = new RecentPlace();
                recentPlace.setId(Integer.parseInt((cursor.getString(0))));
                recentPlace.setName(cursor.getString(1));
                recentPlace.setLatitude(cursor.getString(2));
                recentPlace.setLongitude(cursor.getString(3));
                recentPlace.setAddress(cursor.getString(4));
                recentPlacesList.add(recentPlace);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return recentPlacesList;
    }


    /**
     * Deletes one row: whichever row the unordered query returns first. An empty table leaves
     * nothing to delete.
     */
    public void deleteFirstRecentPlace() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("Recent_searchPlaces", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            int idColumnIndex = cursor.getColumnIndex("RSP_locationid");
            String locationId = cursor.getString(idColumnIndex);
            db.delete("Recent_searchPlaces", "RSP_locationid=?", new String[]{locationId});

        }
        cursor.close();
        db.close();
    }

    /**
     * Deletes every row whose name matches exactly and returns how many were removed. A null name
     * becomes the string "null" through String.valueOf.
     */
    public int deleteRecentPlace(String locationName) {
        SQLiteDatabase db = this.getWritableDatabase();
        int count = db.delete("Recent_searchPlaces", "\tRSP_locationName = ?",
                new String[]{String.valueOf(locationName)});
        db.close();
        return count;
    }

    /**
     * Delete all records in the recent search places table
     */
    public int deleteAllRecentPlaces() {
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        // The clause "1" matches all rows, so the returned value is the number of rows removed.
        count = db.delete("Recent_searchPlaces", "1", null);
        db.close();
        return count;
    }

    /**
     * Returns the new row id, or -1 if the insert fails.
     */
    public long insertLocation(SavedLocation location) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", location.getName());
        values.put("lat", location.getLat());
        values.put("lon", location.getLon());
        values.put("statusid", location.getStatusId());
        long id = db.insert("locations", null, values);
        db.close();
        return id;
    }

    /**
     * Rows come back in the order the unordered query gives them. statusid is read as text and
     * parsed into an int, with position 4 matching the table's fifth column.
     */
    public List<SavedLocation> getLocations() {

        List<SavedLocation> locationsList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM locations";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                SavedLocation location = new SavedLocation();
                location.setId(Integer.parseInt((cursor.getString(0))));
                location.setName(cursor.getString(1));
                location.setLat(cursor.getString(2));
                location.setLon(cursor.getString(3));
                location.setStatusId(Integer.parseInt((cursor.getString(4))));
                locationsList.add(location);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return locationsList;
    }

    /**
     * Renames the location whose id equals locationId and returns the number of rows changed,
     * which is 0 when no location has that id.
     */
    public int updateLocationName(String name, String locationId) {

        int count = 0;

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);

        count = db.update("locations", values, "id = ?", new String[]{locationId});
        db.close();
        return count;
    }

    /**
     * Returns the number of rows removed, which is 0 or 1 since id is the primary key.
     */
    public int deleteLocation(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        int count = db.delete("locations", "id = ?", new String[]{String.valueOf(id)});
        db.close();
        return count;

    }

    public int deleteAllLocations() {
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        // The clause "1" deletes every location, and the returned count is the number of rows
        // removed.
        count = db.delete("locations", "1", null);
        db.close();
        return count;
    }

    /**
     * For each route row, a second query loads its waypoints. A database with N routes therefore
     * runs N + 1 queries on the same open connection before it closes.
     */
    public ArrayList<SavedRoute> getSavedRoutes() {
        ArrayList<SavedRoute> savedRoutesList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + "saved_route_details";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        Cursor waypointCursor;
        if (cursor.moveToFirst()) {
            do {
                SavedRoute route = new SavedRoute();
                route.setRouteId(Integer.parseInt((cursor.getString(0))));
                route.setRouteName(cursor.getString(1));
                route.setSourceName(cursor.getString(2));
                route.setSourceLat(cursor.getString(3));
                route.setSourceLng(cursor.getString(4));
                route.setDestName(cursor.getString(5));
                route.setDestLat(cursor.getString(6));
                route.setDestLng(cursor.getString(7));
                route.setDistance(cursor.getString(8));
                route.setDuration(cursor.getString(9));
                route.setDateTime(cursor.getString(10));

                // The route id is an int parsed from the row, so it is written straight into the
                // WHERE clause.
                waypointCursor = db.rawQuery("SELECT  * FROM " + "saved_route_waypoint_details"
                        + " WHERE route_id=" + route.getRouteId(), null);
                ArrayList<Waypoint> waypointsList = new ArrayList<>();
                if (waypointCursor.moveToFirst()) {
                    do {
                        Waypoint waypoint = new Waypoint();
                        // Position 0 of a waypoint row is route_id, so the name, lat and lng are
                        // read from positions 1 to 3.
                        waypoint.setName(waypointCursor.getString(1));
                        waypoint.setLat(waypointCursor.getString(2));
                        waypoint.setLng(waypointCursor.getString(3));
                        waypointsList.add(waypoint);

                    } while (waypointCursor.moveToNext());
                }
                waypointCursor.close();
                route.setWaypoints(waypointsList);
                savedRoutesList.add(route);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return savedRoutesList;
    }

    /**
     * Deletes the route row and all its waypoint rows. It returns only the number of route rows
     * removed, and the waypoint count is just logged.
     */
    public int deleteSavedRoute(int routeId) {
        SQLiteDatabase db = this.getWritableDatabase();
        int count = db.delete("saved_route_details", "route_id = ?",
                new String[]{String.valueOf(routeId)});
        int waypointCount = db.delete("saved_route_waypoint_details", "route_id = ?", new String[]{String.valueOf(routeId)});
        Log.e("Count", count + " " + waypointCount);
        db.close();
        return count;
    }

    /**
     * Empties the locations table and every waypoint row, but leaves saved_route_details as it is,
     * so saved routes afterwards read back with empty waypoint lists. The returned count is for
     * locations only.
     */
    public int clearLocationsAndWaypoints() {
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        count = db.delete("locations", "1", null);
        db.delete("saved_route_waypoint_details", "1", null);
        db.close();
        return count;
    }


    /**
     * Reads from the caller's database and does not close it, because onUpgrade owns that
     * connection. It expects Saved_Routes to exist with at least twelve columns in this order. The
     * route options read at position 11 are not carried into the new tables by migrateSavedRoutes.
     */
    public ArrayList<LegacySavedRoute> getLegacySavedRoutes(SQLiteDatabase db) {
        ArrayList<LegacySavedRoute> legacyRoutesList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + "Saved_Routes";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                LegacySavedRoute route = new LegacySavedRoute();
                route.setId(Integer.parseInt((cursor.getString(0))));
                route.setSourceName(cursor.getString(1));
                route.setDestName(cursor.getString(2));
                route.setSourceLatLng(cursor.getString(3));
                route.setDestLatLng(cursor.getString(4));
                route.setWaypointLatLngs(cursor.getString(5));
                route.setDistance(cursor.getString(6));
                route.setDuration(cursor.getString(7));
                route.setRouteName(cursor.getString(8));
                route.setDateTime(cursor.getString(9));
                route.setWaypointNames(cursor.getString(10));
                route.setRouteOptions(cursor.getString(11));
                legacyRoutesList.add(route);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return legacyRoutesList;
    }

}
