/*
 * Holds one lesson's four part scores, turns their sum into a star rating of 0 to 3, and keeps the
 * lesson's best total in Prefs under "point_" plus the lesson id. load must run first: it reads
 * the stored best and sets the baseline parts (50, 50, 0, 0). Parts three and four then come from
 * their setters, and saveBest stores a new best. getSavedStars rates the stored best, but only
 * when the lesson's COMPLETED_ flag is set, while getStars rates the current total.
 */
package com.ralvivex.beginner.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.Prefs;

public class Score implements Parcelable {
    public int bestScore;
    public int partOneScore;
    public int partTwoScore;
    public int partThreeScore;
    public int partFourScore;

    public String lessonId;

    public Score() {

    }

    public Score(String lessonId) {
        this.lessonId = lessonId;
    }

    public int getTotal() {
        return partOneScore + partTwoScore + partThreeScore + partFourScore;
    }

    /**
     * Parts one and two start at 50 each, so a fresh total is 100. This gives 0 stars until parts
     * three and four add at least 180.
     */
    public void load(Context context) {
        this.bestScore = Prefs.getInt(context, "point_" + lessonId, 0);
        partOneScore = 50;
        partTwoScore = 50;
        partThreeScore = 0;
        partFourScore = 0;
    }

    public void resetPartOne() {
        partOneScore = 50;
    }

    public void resetPartTwo() {
        partTwoScore = 50;
    }

    public int getSavedStars(Context context) {
        boolean completed = Prefs.getBoolean(context, String.format("COMPLETED_%s", lessonId), false);
        if (!completed) {
            return 0;
        }

        int result = 0;
        // Bands: 440 to 500 gives 3 stars, 360 to 439 gives 2, 280 to 359 gives 1, and anything
        // else gives 0. Example: a stored best of 300 gives 1 star.
        if (bestScore >= 440 && bestScore <= 500) {
            result = 3;
        } else if (bestScore >= 360 && bestScore <= 439) {
            result = 2;
        } else if (bestScore >= 280 && bestScore <= 359) {
            result = 1;
        }
        return result;
    }

    public int getBestScore() {
        return bestScore;
    }

    /**
     * Same bands as getSavedStars, applied to the current total: for example, 50+50+180+160 = 440
     * gives 3 stars.
     */
    public int getStars() {
        int result = 0;
        int total = getTotal();
        if (total >= 440 && total <= 500) {
            result = 3;
        } else if (total >= 360 && total <= 439) {
            result = 2;
        } else if (total >= 280 && total <= 359) {
            result = 1;
        }
        return result;
    }

    public void saveBest(Context context) {
        int total = getTotal();
        // A total is stored only when it beats the best and earns at least one star. For example,
        // a total of 250 is never saved, even when the best is 0.
        if (total > bestScore && getStars() > 0) {
            bestScore = total;
            Prefs.putInt(context, "point_" + lessonId, bestScore);
        }
    }

    public void setPartThreeScore(int partThreeScore) {
        this.partThreeScore = partThreeScore;
    }

    public void setPartFourScore(int partFourScore) {
        this.partFourScore = partFourScore;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.partOneScore);
        dest.writeInt(this.partTwoScore);
        dest.writeInt(this.partThreeScore);
        dest.writeInt(this.partFourScore);
        dest.writeInt(this.bestScore);
        dest.writeString(this.lessonId);
    }

    public Score(Parcel in) {
        this.partOneScore = in.readInt();
        this.partTwoScore = in.readInt();
        this.partThreeScore = in.readInt();
        this.partFourScore = in.readInt();
        this.bestScore = in.readInt();
        this.lessonId = in.readString();
    }

    public static final Parcelable.Creator<Score> CREATOR = new Parcelable.Creator<Score>() {
        @Override
        public Score createFromParcel(Parcel source) {
            return new Score(source);
        }

        @Override
        public Score[] newArray(int size) {
            return new Score[size];
        }
    };
}
