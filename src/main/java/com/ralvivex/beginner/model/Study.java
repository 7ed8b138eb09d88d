/*
 * A vocabulary entry with an index, a word, its translation and an example sentence, passed
 * between components as a Parcelable. The word and example setters normalize their input by
 * trimming it and lowercasing it, while the translation is stored as given. The Parcel constructor
 * assigns the fields directly, so parceled values skip that normalization. writeToParcel and the
 * Parcel constructor use the same field order.
 */
package com.ralvivex.beginner.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Study implements Parcelable {
    public int index;
    public String word;
    public String translation;
    public String example;

    public Study() {

    }

    public String getExample() {
        return example;
    }

    /**
     * " Hello World " is stored as "hello world". A null argument throws NullPointerException from
     * trim.
     */
    public void setExample(String example) {
        this.example = example.trim().toLowerCase();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word.trim().toLowerCase();
    }

    public int getIndex() {
        return index;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public String getTranslation() {
        return translation;
    }

    public Study(Parcel in) {
        index = in.readInt();
        word = in.readString();
        translation = in.readString();
        example = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeString(this.word);
        dest.writeString(this.translation);
        dest.writeString(this.example);
    }

    public static final Creator<Study> CREATOR = new Creator<Study>() {
        @Override
        public Study createFromParcel(Parcel in) {
            return new Study(in);
        }

        @Override
        public Study[] newArray(int size) {
            return new Study[size];
        }
    };

    @Override
    public String toString() {
        return index + " - " + translation + " - " + word + " - " + example;
    }
}
