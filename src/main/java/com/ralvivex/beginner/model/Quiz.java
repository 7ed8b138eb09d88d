/*
 * Loads fill-in-the-blank quiz items for one lesson and one part from the SQLite table quiz,
 * breaks each sentence into tokens around a ten-underscore blank marker, and grades the user's
 * typed answer against the stored one. loadQuizzes reads the rows through fromCursor, and
 * setSentence builds a Sentence that tokenizes the text and records where the blank is.
 * checkAnswer and reset work on the shared userAnswer and result fields. Quiz, Sentence and
 * QuizToken are all Parcelable, and each writeToParcel must write its fields in the order its
 * Parcel constructor reads them.
 */
package com.ralvivex.beginner.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Quiz implements Parcelable {
    public int order;
    public Sentence sentence;
    public String correctAnswer;
    public String userAnswer = "";

    /**
     * Grading state: -1 means not graded or no answer given, 0 means a wrong answer and 1 means a
     * right one. The constructor, reset and checkAnswer are the only shown places that set it.
     */
    public int result;

    public Quiz() {
        userAnswer = "";
        result = -1;
    }

    public String toString() {
        return order + " - " + sentence + " - " + correctAnswer;
    }

    /**
     * One display piece of a sentence. beforeBlank and afterBlank start true, and tokenize clears
     * the flag on the side that was glued directly to the blank inside the same space-separated
     * word.
     */
    public static class QuizToken implements Parcelable {
        public String text;
        public boolean beforeBlank;
        public boolean afterBlank;

        public QuizToken(String text) {
            this.text = text;
            beforeBlank = true;
            afterBlank = true;
        }

        public String toString() {
            return text;
        }

        public QuizToken() {
            text = "";
            beforeBlank = true;
            afterBlank = true;
        }

        public void setBeforeBlank(boolean beforeBlank) {
            this.beforeBlank = beforeBlank;
        }

        public boolean isBeforeBlank() {
            return beforeBlank;
        }

        public void setAfterBlank(boolean afterBlank) {
            this.afterBlank = afterBlank;
        }

        public boolean isAfterBlank() {
            return afterBlank;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.text);
            dest.writeByte(this.beforeBlank ? (byte) 1 : (byte) 0);
            dest.writeByte(this.afterBlank ? (byte) 1 : (byte) 0);
        }

        public QuizToken(Parcel in) {
            this.text = in.readString();
            this.beforeBlank = in.readByte() != 0;
            this.afterBlank = in.readByte() != 0;
        }

        public static final Creator<QuizToken> CREATOR = new Creator<QuizToken>() {
            @Override
            public QuizToken createFromParcel(Parcel source) {
                return new QuizToken(source);
            }

            @Override
            public QuizToken[] newArray(int size) {
                return new QuizToken[size];
            }
        };
    }

    /**
     * Reads one row at the cursor's current position. The cursor must include the Order, Quiz<n>
     * and Quiz<n>_Answers columns for this part number, as the query in loadQuizzes selects them.
     */
    public static Quiz fromCursor(Context context, int partNumber, Cursor cur) {
        String tag = String.valueOf(partNumber);
        Quiz quiz = new Quiz();
        quiz.setOrder(cur.getInt(cur.getColumnIndex("Order")));
        quiz.setSentence(cur.getString(cur.getColumnIndex("Quiz" + tag)));
        quiz.setCorrectAnswer(cur.getString(cur.getColumnIndex("Quiz" + tag + "_Answers")));
        return quiz;
    }

    public static ArrayList<Quiz> loadQuizzes(Context context, SQLiteDatabase db, int lessonNumber, int partNumber) {
        String tag = String.valueOf(partNumber);
        ArrayList<Quiz> quizList = new ArrayList<Quiz>();

        // The part number picks the column pair: for example, part 2 selects Quiz2 and
        // Quiz2_Answers. Order is quoted with backticks because it is an SQL keyword. Rows whose
        // sentence column is null are filtered out, so setSentence never gets null through this
        // path.
        Cursor cur = db.rawQuery(
                "SELECT `Order`, Quiz" + tag + ", Quiz" + tag + "_Answers " + "FROM quiz WHERE Number="
                        + String.valueOf(lessonNumber) + " AND Quiz" + tag + " not null", null);
        // moveToFirst returns false on an empty result, which yields an empty list. The cursor is
        // closed in both cases.
        if (cur.moveToFirst()) {
            do {
                Quiz quiz = fromCursor(context, partNumber, cur);
                quizList.add(quiz);
            } while (cur.moveToNext());
        }
        cur.close();

        return quizList;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    /**
     * A null answer, or one made only of whitespace, counts as no answer.
     */
    public boolean hasUserAnswer() {
        if (userAnswer == null)
            return false;

        if (userAnswer.trim().equals("")) {
            return false;
        }
        return true;
    }

    public boolean isBlankAt(int index) {
        return sentence.getBlankIndex() == index;
    }

    public void setUserAnswer(String answer) {
        userAnswer = answer;
    }

    /**
     * The comparison ignores case and surrounding whitespace: for example, "  Apple " matches
     * "apple" and sets result to 1. With no answer it returns false but leaves result at -1 rather
     * than 0, so an unanswered item stays separate from a wrong one.
     */
    public boolean checkAnswer() {
        if (!hasUserAnswer()) {
            result = -1;
            return false;
        }

        // This local shadows the result field; the field is assigned through this.result.
        boolean result = false;
        if (userAnswer.toLowerCase().trim().equals(correctAnswer.toLowerCase().trim())) {
            this.result = 1;
            result = true;
        } else {
            this.result = 0;
        }
        return result;
    }

    /**
     * Any exception, such as an index out of range or a null sentence, yields null. getTokenCount
     * likewise falls back to 0.
     */
    public QuizToken getToken(int position) {
        try {
            return sentence.getTokens().get(position);
        } catch (Exception ex) {
            return null;
        }
    }

    public int getResult() {
        return result;
    }

    public int getTokenCount() {
        try {
            return sentence.getTokens().size();
        } catch (Exception ex) {
            return 0;
        }
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setSentence(String content) {
        this.sentence = new Sentence(content);
    }

    public String getDisplayAnswer() {
        // An empty answer is shown as ten spaces so the blank keeps its width. A whitespace-only
        // answer is returned as it is, even though hasUserAnswer treats it as no answer.
        if (userAnswer == null || userAnswer.equals("")) {
            return "          ";
        } else {
            return userAnswer;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.order);
        dest.writeParcelable(this.sentence, flags);
        dest.writeString(this.correctAnswer);
        dest.writeString(this.userAnswer);
        dest.writeInt(this.result);
    }

    public Quiz(Parcel in) {
        this.order = in.readInt();
        this.sentence = in.readParcelable(Sentence.class.getClassLoader());
        this.correctAnswer = in.readString();
        this.userAnswer = in.readString();
        this.result = in.readInt();
    }

    public static final Parcelable.Creator<Quiz> CREATOR = new Parcelable.Creator<Quiz>() {
        @Override
        public Quiz createFromParcel(Parcel source) {
            return new Quiz(source);
        }

        @Override
        public Quiz[] newArray(int size) {
            return new Quiz[size];
        }
    };


    /**
     * Clears only the user's attempt; the order, sentence and correct answer stay.
     */
    public void reset() {
        this.result = -1;
        this.userAnswer = "";
    }

    /**
     * Example: "I __________, too." splits on spaces into "I", "__________," and "too.". The
     * middle word becomes the blank plus "," with beforeBlank false, giving the tokens I,
     * __________, "," and too., and blankIndex is 1.
     */
    public static class Sentence implements Parcelable {
        public String text;
        public ArrayList<QuizToken> tokens;
        public int blankIndex;

        public Sentence(String text) {
            tokens = new ArrayList<QuizToken>();
            // This local array shadows the tokens field; the list is filled through this.tokens.
            String[] tokens = text.split(" ");
            for (int i = 0; i < tokens.length; i++) {
                ArrayList<QuizToken> token = tokenize(tokens[i]);
                this.tokens.addAll(token);
            }

            // Only the first exact blank token is recorded. If no token matches, blankIndex keeps
            // its default of 0.
            for (int i = 0; i < this.tokens.size(); i++) {
                if (this.tokens.get(i).toString().equals("__________")) {
                    blankIndex = i;
                    break;
                }
            }
            this.text = text;
        }

        /**
         * A word that is exactly the marker, or one with no marker, stays a single token.
         * Otherwise only the first marker is cut out, and any later marker remains inside the
         * after text. Example: "(__________)" gives "(" with afterBlank false, the blank, and ")"
         * with beforeBlank false.
         */
        public static ArrayList<QuizToken> tokenize(String token) {
            ArrayList<QuizToken> tokens = new ArrayList<QuizToken>();

            if (token.contains("__________") && token.length() == 10) {
                tokens.add(new QuizToken("__________"));
                return tokens;
            }

            if (!token.contains("__________")) {
                tokens.add(new QuizToken(token));
                return tokens;
            }

            QuizToken quizToken;
            int indexOf = token.indexOf("__________");
            String before = token.substring(0, indexOf);
            // The marker is 10 characters long, so blank is always "__________".
            String blank = token.substring(indexOf, indexOf + 10);
            String after = token.substring(indexOf + 10, token.length());

            // An empty prefix, as when the word starts with the marker, adds no token.
            if (!before.equals("")) {
                quizToken = new QuizToken(before);
                quizToken.setAfterBlank(false);
                tokens.add(quizToken);
            }

            quizToken = new QuizToken(blank);
            tokens.add(quizToken);

            if (!after.equals("")) {
                quizToken = new QuizToken(after);
                quizToken.setBeforeBlank(false);
                tokens.add(quizToken);
            }

            return tokens;
        }

        public String toString() {
            return text;
        }

        public ArrayList<QuizToken> getTokens() {
            return tokens;
        }

        public int getBlankIndex() {
            return blankIndex;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.text);
            dest.writeInt(this.blankIndex);
            dest.writeTypedList(this.tokens);
        }

        public Sentence(Parcel in) {
            this.text = in.readString();
            this.blankIndex = in.readInt();
            this.tokens = in.createTypedArrayList(QuizToken.CREATOR);
        }

        public static final Creator<Sentence> CREATOR = new Creator<Sentence>() {
            @Override
            public Sentence createFromParcel(Parcel source) {
                return new Sentence(source);
            }

            @Override
            public Sentence[] newArray(int size) {
                return new Sentence[size];
            }
        };
    }
}
