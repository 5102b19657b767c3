/*
 * A SQLite helper over sidra.db with one addresses table. AddAddress inserts a row, getAddresses
 * reads every row in id order into Address objects, and DeleteOneAddress removes one row by id.
 * The table is created on first open at schema version 1.
 */
package com.calmelin.sidra.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calmelin.sidra.models.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's saved addresses: a map point and a postal address each.
 */
public class SidraDB extends SQLiteOpenHelper {

    public SidraDB(Context context) {
        super(context, "sidra.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // getAddresses relies on this column order: with no projection, the cursor returns id,
        // lat, lng and post_address at indexes 0 to 3.
        db.execSQL("CREATE TABLE addresses (id INTEGER PRIMARY KEY AUTOINCREMENT, lat TEXT, lng TEXT, post_address TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long AddAddress(String lat, String lng, String postAddress) {
        ContentValues values = new ContentValues();
        values.put("lat", lat);
        values.put("lng", lng);
        values.put("post_address", postAddress);
        // Returns the new row id, or -1 if the insert fails; AddressDialog casts this to int and
        // hands it to its listener.
        return getWritableDatabase().insert("addresses", null, values);
    }

    public List<Address> getAddresses() {
        List<Address> addresses = new ArrayList<>();
        // A null column list selects all columns, and ordering by the autoincrement id puts the
        // oldest saved address first.
        Cursor cursor = getReadableDatabase().query("addresses", null, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            Address address = new Address();
            address.setId(cursor.getInt(0));
            address.setLat(cursor.getString(1));
            address.setLng(cursor.getString(2));
            address.setPostAddress(cursor.getString(3));
            addresses.add(address);
        }
        // On an empty table the loop never runs and an empty list is returned.
        cursor.close();
        return addresses;
    }

    public void DeleteOneAddress(int id) {
        // An id with no matching row deletes nothing.
        getWritableDatabase().delete("addresses", "id = ?", new String[]{String.valueOf(id)});
    }
}
