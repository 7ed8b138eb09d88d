package com.ralvivex.beginner.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One picture choice of an exercise section. The id is the study row's Order, so it equals the
 * index of the Study it shows.
 */
public class Exercise implements Parcelable {
    public int id;
    public String imageName;

    public Exercise() {
    }

    public int getId() {
        return id;
    }

    public String getImageName() {
        return imageName;
    }

    /**
     * Reads the Exercise<hh>_ columns, hh being the section in two hex digits as in Listen (16
     * gives "Exercise10_"). Only rows with both an image and an audio file are returned, in query
     * order. The image name is stored trimmed and lowercased, like Study's word.
     */
    public static ArrayList<Exercise> queryExercises(Context context, SQLiteDatabase db, int lessonNumber, int section) {
        ArrayList<Exercise> exercises = new ArrayList<>();
        String sectionName = String.format("Exercise%02x_", section);
        Cursor cursor = db.rawQuery("SELECT `Order`, " + sectionName + "Image FROM study WHERE Number=?"
                + " AND " + sectionName + "Image not null AND " + sectionName + "Audio not null;",
                new String[]{String.valueOf(lessonNumber)});
        if (cursor.moveToFirst()) {
            do {
                Exercise exercise = new Exercise();
                exercise.id = cursor.getInt(cursor.getColumnIndex("Order"));
                exercise.imageName = cursor.getString(cursor.getColumnIndex(sectionName + "Image")).trim().toLowerCase();
                exercises.add(exercise);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return exercises;
    }

    public Exercise(Parcel in) {
        id = in.readInt();
        imageName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.imageName);
    }

    public static final Creator<Exercise> CREATOR = new Creator<Exercise>() {
        @Override
        public Exercise createFromParcel(Parcel in) {
            return new Exercise(in);
        }

        @Override
        public Exercise[] newArray(int size) {
            return new Exercise[size];
        }
    };
}
