package com.nortetec.elist.callerid;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the phone's contacts provider (com.android.contacts), as far as the app uses it:
 * raw contacts (filtered by the account query parameters), their data rows with the contact id and
 * the contact's display name, phone lookup, groups, settings, and aggregation exceptions that join
 * two raw contacts into one contact.
 */
public class FakeContactsProvider extends ContentProvider {
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table raw_contacts(_id integer primary key, contact_id integer, account_name, account_type,"
                + " aggregation_mode, raw_contact_is_read_only, sync1 text, sync2 text, sync3 text, sync4 text)");
        db.execSQL("create table data(_id integer primary key, raw_contact_id integer, mimetype, data1, data2, data3, data4, data5,"
                + " data6, data7, data8, data9, data10, data11, data12, data13, data14, data15, is_primary, is_super_primary,"
                + " is_read_only, in_visible_group default 1)");
        db.execSQL("create table groups(_id integer primary key, title, group_visible, account_name, account_type)");
        db.execSQL("create table settings(account_name, account_type, ungrouped_visible)");
        db.execSQL("create view data_view as select d.*, r.contact_id, r.account_name, r.account_type, (select n.data1 from data n"
                + " join raw_contacts nr on nr._id = n.raw_contact_id where nr.contact_id = r.contact_id"
                + " and n.mimetype = 'vnd.android.cursor.item/name' order by n._id limit 1) display_name"
                + " from data d join raw_contacts r on r._id = d.raw_contact_id");
        return true;
    }

    private static String where(Uri uri, String selection, String[] given, List<String> args) {
        if (given != null) args.addAll(Arrays.asList(given));
        String where = selection == null ? "1" : "(" + selection + ")";
        if (uri.getQueryParameter("account_name") != null) {
            args.add(uri.getQueryParameter("account_name"));
            args.add(uri.getQueryParameter("account_type"));
            where += " and account_name = ? and account_type = ?";
        }
        return where;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = uri.getPathSegments().get(0);
        if (table.equals("phone_lookup")) {
            MatrixCursor found = new MatrixCursor(new String[]{"_id"});
            try (Cursor phones = db.rawQuery("select distinct contact_id, data1 from data_view where mimetype = ?",
                    new String[]{"vnd.android.cursor.item/phone_v2"})) {
                while (phones.moveToNext()) {
                    if (PhoneNumberUtils.compare(phones.getString(1), uri.getLastPathSegment())) found.addRow(new Object[]{phones.getLong(0)});
                }
            }
            return found;
        }
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return db.query(table.equals("data") ? "data_view" : table, projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        long id = db.insert(table, "_id", values);
        if (table.equals("raw_contacts")) db.execSQL("update raw_contacts set contact_id = _id where _id = ? and contact_id is null", new Object[]{id});
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = uri.getPathSegments().get(0);
        if (table.equals("aggregation_exceptions")) {
            db.execSQL("update raw_contacts set contact_id = (select contact_id from raw_contacts where _id = ?) where _id = ?",
                    new Object[]{values.getAsLong("raw_contact_id1"), values.getAsLong("raw_contact_id2")});
            return 1;
        }
        List<String> args = new ArrayList<>();
        return db.update(table, values, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = uri.getPathSegments().get(0);
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        if (table.equals("raw_contacts")) {
            db.execSQL("delete from data where raw_contact_id in (select _id from raw_contacts where " + where + ")", args.toArray());
        }
        return db.delete(table, where, args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Adds a phone contact on a Google account; returns its raw contact id. */
    long addPhoneContact(String name, String number) {
        ContentValues raw = new ContentValues();
        raw.put("account_name", "me@mail.example");
        raw.put("account_type", "com.google");
        long id = ContentUris.parseId(insert(Uri.parse("content://com.android.contacts/raw_contacts"), raw));
        db.execSQL("insert into data(raw_contact_id, mimetype, data1) values (?, 'vnd.android.cursor.item/name', ?)", new Object[]{id, name});
        db.execSQL("insert into data(raw_contact_id, mimetype, data1) values (?, 'vnd.android.cursor.item/phone_v2', ?)", new Object[]{id, number});
        return id;
    }

    /** One column of a single-row query, or null. */
    String value(String sql, Object... args) {
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) strings[i] = String.valueOf(args[i]);
        try (Cursor c = db.rawQuery(sql, strings)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
