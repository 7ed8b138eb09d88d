/*
 * Reads one lesson's vocabulary rows for a section from the study table and turns each row into a
 * Study. loadListenStudies builds a query whose column names carry the section as two hex digits.
 * It passes each row to fromCursor, which maps the image, text and audio columns onto word,
 * translation and example. Parcelling adds no fields beyond those of Study.
 */
package com.ralvivex.beginner.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Listen extends Study {
    public Listen() {}

    public Listen(Parcel in) {
        super(in);
    }

    public static Listen fromCursor(Context context, int section, Cursor cursor) {
        // Section 17 gives the prefix "VocabListen11_" and 32 gives "VocabListen20_". The Audio
        // column lands in example, which is the value Lesson's filters compare.
        String sectionName = String.format("VocabListen%02x_", section);
        Listen study = new Listen();
        study.setIndex(cursor.getInt(cursor.getColumnIndex("Order")));
        study.setWord(cursor.getString(cursor.getColumnIndex(sectionName + "Image")));
        study.setTranslation(cursor.getString(cursor.getColumnIndex(sectionName + "Text")));
        study.setExample(cursor.getString(cursor.getColumnIndex(sectionName + "Audio")));
        return study;
    }

    public static ArrayList<Study> loadListenStudies(Context context, SQLiteDatabase db, int lessonNumber, int section) {
        // Returns only the given lesson's rows in which all three section columns are non-null.
        // Order is quoted with backticks because it is an SQL keyword. An empty result still
        // closes the cursor and yields an empty list.
        ArrayList<Study> studies = new ArrayList<>();
        StringBuilder query = new StringBuilder();
        String sectionName = String.format("VocabListen%02x_", section);
        query.append("SELECT");
        query.append(" `Order`, ");
        query.append(sectionName).append("Image, ");
        query.append(sectionName).append("Text, ");
        query.append(sectionName).append("Audio");
        query.append(" FROM study");
        query.append(" WHERE Number=").append(String.valueOf(lessonNumber));
        query.append(" AND ").append(sectionName).append("Image").append(" not null");
        query.append(" AND ").append(sectionName).append("Audio").append(" not null");
        query.append(" AND ").append(sectionName).append("Text").append(" not null;");

        Cursor cursor = db.rawQuery(query.toString(), null);
        if (cursor.moveToFirst()) {
            do {
                Listen study = Listen.fromCursor(context, section, cursor);
                studies.add(study);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return studies;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only what Study writes, so the Parcel constructor reads back through super alone.
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<Listen> CREATOR = new Parcelable.Creator<Listen>() {
        @Override
        public Listen createFromParcel(Parcel source) {
            return new Listen(source);
        }

        @Override
        public Listen[] newArray(int size) {
            return new Listen[size];
        }
    };
}
