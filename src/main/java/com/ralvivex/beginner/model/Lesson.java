/*
 * Models one lesson of a level: its text, image and audio, its study, exercise and quiz lists
 * loaded on demand from the SQLite database, and its progress, which is kept in Prefs under keys
 * built from the lesson number. loadLessons builds one level's lessons through fromCursor and
 * links each to the next through nextLesson. The load methods fill the lists for a numeric
 * section, and the getters read them afterwards. Exercises and quizzes are reached through
 * shuffled index arrays that are static, so all lessons share them. The study setters also keep
 * de-duplicated copies, and getStudies serves those copies. Instance fields travel through
 * Parcelable, with the write order and the read order matched field by field.
 */
package com.ralvivex.beginner.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import app.audio.lesson.DatabaseHelper;
import app.audio.lesson.CacheUtils;
import app.util.Prefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

public class Lesson implements Parcelable {
    /**
     * The order arrays are static, so every Lesson shares them. Each is built while null or sized
     * for another list, sized by the list loaded at that moment, and later loads reshuffle it.
     */
    public static int[] defaultExerciseOrder;
    public static int[] listenExerciseOrder;
    public static int[] speakExerciseOrder;
    /**
     * quizShuffleOrder feeds getShuffledQuizzes and quizPlayOrder feeds getQuiz. secondQuizOrder
     * feeds only getShuffledSecondQuizzes; getSecondQuiz does not use it.
     */
    public static int[] quizShuffleOrder;
    public static int[] quizPlayOrder;
    public static int[] secondQuizOrder;

    public int level;
    public int lessonNumber;
    public String title;
    public String mainImage;
    public String mainText;
    public String mainAudio;
    /**
     * Set by loadLessons to the lesson built from the next cursor row, so the last lesson of a
     * level keeps null.
     */
    public Lesson nextLesson;
    /**
     * Mirrors the Prefs key written by setSection and read by loadSection, which defaults to 0.
     */
    public int section;
    /**
     * Counted only in memory by incrementVisits; it is parcelled but never written to Prefs.
     */
    public int visits = 0;
    public boolean expanded = false;
    public boolean completed = false;

    public ArrayList<Study> speakStudies = null;
    public ArrayList<Study> listenStudies = null;
    public ArrayList<Study> readStudies = null;
    public ArrayList<Study> secondaryStudies = null;
    /**
     * Built by the matching setters with one entry per distinct example. getStudies and getStudy
     * read these lists, while getStudyList and getStudyAt read the raw lists above.
     */
    public ArrayList<Study> filteredSpeakStudies = null;
    public ArrayList<Study> filteredListenStudies = null;
    public ArrayList<Study> filteredReadStudies = null;
    public ArrayList<Study> filteredSecondaryStudies = null;

    public ArrayList<Exercise> defaultExercises = null;
    public ArrayList<Exercise> listenExercises = null;
    public ArrayList<Exercise> speakExercises = null;

    public ArrayList<Quiz> quizzes = null;
    public ArrayList<Quiz> secondQuizzes = null;

    /**
     * Created by initScore and null until then; every score method dereferences it without a
     * check.
     */
    public Score score;

    public Lesson() {
    }

    public static Lesson fromCursor(Context context, int level, Cursor cursor) {
        // Number must be set before loadSection, initScore and loadCompleted, because each of them
        // builds its Prefs key from lessonNumber. Columns are looked up by name, so the cursor
        // must carry the columns that loadLessons selects.
        Lesson lesson = new Lesson();
        lesson.setLevel(level);
        lesson.setNumber(cursor.getInt(cursor.getColumnIndex("Number")));
        lesson.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
        lesson.setMainImage(cursor.getString(cursor.getColumnIndex("Main_Image")));
        lesson.setMainText(cursor.getString(cursor.getColumnIndex("Main_Text")));
        lesson.setMainAudio(cursor.getString(cursor.getColumnIndex("Main_Audio")));
        lesson.loadSection(context);
        lesson.initScore(context);
        lesson.loadCompleted(context);
        return lesson;
    }

    public static ArrayList<Lesson> loadLessons(Context context, SQLiteDatabase db, int level) {
        ArrayList<Lesson> lessons = new ArrayList<>();
        Lesson previousLesson = null;
        StringBuilder query = new StringBuilder();
        query.append("SELECT");
        query.append(" Number, Title, Main_Image, Main_Text, Main_Audio");
        query.append(" FROM lesson");
        // Selects a band of ten numbers per level: level 2 gives Number>10 AND Number<=20, which
        // is lessons 11 to 20.
        query.append(" WHERE Number>").append(String.valueOf((level - 1) * 10));
        query.append(" AND Number<=").append(String.valueOf((level * 10)));

        Cursor cursor = db.rawQuery(query.toString(), null);
        if (cursor.moveToFirst()) {
            do {
                Lesson lesson = Lesson.fromCursor(context, level, cursor);
                lessons.add(lesson);
                // Lessons are linked in the order the cursor returns them. An empty result skips
                // the loop and yields an empty list after the cursor is closed.
                if (previousLesson != null) {
                    previousLesson.nextLesson = lesson;
                }
                previousLesson = lesson;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lessons;
    }

    public int getScoreValue() {
        // Reads the stars held in memory; initScore must have run.
        return score.getStars();
    }

    public Study getStudy(int section, int number) {
        // number is a position in the de-duplicated list, so the same number can name a different
        // study here than in getStudyAt.
        final ArrayList<Study> studies = getStudies(section);
        int lastIndex = getStudyCount(section) - 1;
        // An unloaded section or an out-of-range number yields null.
        if (studies == null || number > lastIndex || number < 0) {
            return null;
        }
        return studies.get(number);
    }

    public String getImageUrl(Context context, String imageName) {
        // A bare name uses this lesson's prefix, and a name with a slash brings its own prefix
        // before the slash. Example: lesson 5 and "a.jpg" give "l05" and the cache path of
        // "l05_a.jpg"; "l01/b.jpg" resolves to the bundled asset "b.jpg". Anything after a second
        // slash is dropped.
        String prefix;
        String[] imageNames = imageName.split("/");
        if (imageNames.length == 1) {
            prefix = String.format(Locale.US, "l%02d", lessonNumber);
        } else {
            prefix = imageNames[0];
            imageName = imageNames[1];
        }
        if (prefix.equals("l01") || prefix.equals("l02")) {
            return "file:///android_asset/lessonimages/" + imageName;
        } else {
            String cachePath = CacheUtils.getCachePath(context, prefix + "_" + imageName);
            return "file:///" + cachePath;
        }
    }

    public ArrayList<Study> getStudies(int section) {
        // Sections 32, 16, 33 and 17 pick a filtered list, and any other value falls back to
        // filteredSpeakStudies. The result is null until the matching loadListenStudies call.
        if (section == 32) {
            return this.filteredReadStudies;
        } else if (section == 16) {
            return this.filteredSpeakStudies;
        } else if (section == 33) {
            return this.filteredSecondaryStudies;
        } else if (section == 17) {
            return this.filteredListenStudies;
        }
        return this.filteredSpeakStudies;
    }

    public void markCompleted(Context context) {
        // Lesson 7 writes "COMPLETED_07", the same key that loadCompleted and refreshCompleted
        // read.
        completed = true;
        String key = String.format(Locale.US, "COMPLETED_%02d", lessonNumber);
        Prefs.putBoolean(context, key, true);
    }

    public void setBookmark(Context context, int section, boolean isBookmarked) {
        // The section goes in as two hex digits: lesson 3 with section 17 gives "bookmark_03_11".
        // isBookmarked builds the same key and defaults to false.
        String key = String.format(Locale.US, "bookmark_%02d_%02x", lessonNumber, section);
        Prefs.putBoolean(context, key, isBookmarked);
    }

    public void setMainAudio(String mainAudio) {
        this.mainAudio = mainAudio;
    }

    public void setExercises(ArrayList<Exercise> exercises) {
        defaultExercises = exercises;
    }

    // Fisher-Yates shuffle in place
    public final void shuffle(int[] ints) {
        // Seeded from the current time in milliseconds. Arrays of length 0 or 1 stay unchanged
        // because the loop needs i > 0.
        Random random = new Random(System.currentTimeMillis());
        for (int i = ints.length - 1; i > 0; i--) {
            // nextInt(i + 1) draws from 0..i inclusive, so an element may stay in place. For
            // length 3, i=2 draws from {0,1,2} and then i=1 draws from {0,1}.
            int index = random.nextInt(i + 1);
            int a = ints[index];
            ints[index] = ints[i];
            ints[i] = a;
        }
    }

    public boolean isBookmarked(Context context, int section) {
        String key = String.format(Locale.US, "bookmark_%02d_%02x", lessonNumber, section);
        return Prefs.getBoolean(context, key, false);
    }

    public Exercise getExercise(int section, int number) {
        // Maps a play position to a list index through the section's order array. Section 32 uses
        // speakExercises, 17 uses listenExercises and any other value uses defaultExercises; the
        // chosen list must already be loaded. A number past the last index yields null. A missing
        // or wrongly sized order array is rebuilt as 0..n-1 and shuffled here: with 3 exercises it
        // may become [2,0,1], so number 0 returns exercise 2.
        ArrayList<Exercise> exercises;
        int order;
        if (section == 32) {
            if (number > speakExercises.size() - 1) return null;
            if (speakExerciseOrder == null || speakExerciseOrder.length != speakExercises.size()) {
                speakExerciseOrder = new int[speakExercises.size()];
                for (int i = 0; i < speakExercises.size(); i++) {
                    speakExerciseOrder[i] = i;
                }
                shuffle(speakExerciseOrder);
            }
            exercises = speakExercises;
            order = speakExerciseOrder[number];
        } else if (section == 17) {
            if (number > listenExercises.size() - 1) return null;
            if (listenExerciseOrder == null || listenExerciseOrder.length != listenExercises.size()) {
                listenExerciseOrder = new int[listenExercises.size()];
                for (int i = 0; i < listenExercises.size(); i++) {
                    listenExerciseOrder[i] = i;
                }
                shuffle(listenExerciseOrder);
            }
            exercises = listenExercises;
            order = listenExerciseOrder[number];
        } else {
            if (number > defaultExercises.size() - 1) return null;
            if (defaultExerciseOrder == null || defaultExerciseOrder.length != defaultExercises.size()) {
                defaultExerciseOrder = new int[defaultExercises.size()];
                for (int i = 0; i < defaultExercises.size(); i++) {
                    defaultExerciseOrder[i] = i;
                }
                shuffle(defaultExerciseOrder);
            }
            exercises = defaultExercises;
            order = defaultExerciseOrder[number];
        }
        return exercises.get(order);
    }

    public ArrayList<Exercise> getExercises(int section) {
        // Uses the same section mapping as getExercise but applies no reordering. It returns null
        // when that list was never loaded.
        ArrayList<Exercise> exercises;
        if (section == 32) {
            exercises = speakExercises;
        } else if (section == 17) {
            exercises = listenExercises;
        } else {
            exercises = defaultExercises;
        }
        return exercises;
    }

    public void collapse(Context context) {
        // Shares the "EXPANDED_07"-style key with expand and loadExpanded, so the Prefs value and
        // the field stay in step.
        String key = String.format(Locale.US, "EXPANDED_%02d", lessonNumber);
        Prefs.putBoolean(context, key, false);
        expanded = false;
    }

    public void loadExercises(Context context, int section) {
        // Section 16 fills defaultExercises, 17 fills listenExercises and 32 fills speakExercises;
        // any other section does nothing. An order array is reset to 0..n-1 only when its length
        // differs, yet it is shuffled on every call, so a permutation of the right size is
        // reshuffled rather than rebuilt. The arrays are static, so loading a lesson with a
        // different count replaces them for every lesson.
        if (section == 16) {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            setExercises(Exercise.queryExercises(context, db, getNumber(), section));
            if (defaultExerciseOrder == null || defaultExerciseOrder.length != defaultExercises.size()) {
                defaultExerciseOrder = new int[defaultExercises.size()];
                for (int i = 0; i < defaultExercises.size(); i++) {
                    defaultExerciseOrder[i] = i;
                }
            }
            shuffle(defaultExerciseOrder);
        } else if (section == 17) {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            setListenExercises(Exercise.queryExercises(context, db, getNumber(), section));
            if (listenExerciseOrder == null || listenExerciseOrder.length != listenExercises.size()) {
                listenExerciseOrder = new int[listenExercises.size()];
                for (int i = 0; i < listenExercises.size(); i++) {
                    listenExerciseOrder[i] = i;
                }
            }
            shuffle(listenExerciseOrder);
        } else if (section == 32) {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            setSpeakExercises(Exercise.queryExercises(context, db, getNumber(), section));
            if (speakExerciseOrder == null || speakExerciseOrder.length != speakExercises.size()) {
                speakExerciseOrder = new int[speakExercises.size()];
                for (int i = 0; i < speakExercises.size(); i++) {
                    speakExerciseOrder[i] = i;
                }
            }
            shuffle(speakExerciseOrder);
        }
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public void setListenExercises(ArrayList<Exercise> exercises) {
        listenExercises = exercises;
    }

    public boolean areQuizzesAnswered() {
        boolean answered = true;
        // Checks only the first getQuizCount() play positions, which needs at least that many
        // loaded quizzes. Every getQuiz call still runs after answered turns false.
        for (int i = 0; i < this.getQuizCount(); i++) {
            Quiz quiz = this.getQuiz(i);
            answered = answered && quiz.hasUserAnswer();
        }
        return answered;
    }

    public int getLevel() {
        return level;
    }

    public Study getStudyAt(int section, int number) {
        // Raw counterpart of getStudy: positions here count duplicate examples as well.
        final ArrayList<Study> studies = getStudyList(section);
        int lastIndex = getStudyListSize(section) - 1;
        if (studies == null || number > lastIndex || number < 0) {
            return null;
        }
        return studies.get(number);
    }

    public ArrayList<Study> getStudyList(int section) {
        // Uses the same section mapping as getStudies but over the unfiltered lists, with
        // speakStudies for any other section.
        if (section == 32) {
            return this.readStudies;
        } else if (section == 16) {
            return this.speakStudies;
        } else if (section == 33) {
            return this.secondaryStudies;
        } else if (section == 17) {
            return this.listenStudies;
        }
        return this.speakStudies;
    }

    public void expand(Context context) {
        // saveLevel also calls this, so choosing a lesson as current persists it as expanded.
        String key = String.format(Locale.US, "EXPANDED_%02d", lessonNumber);
        Prefs.putBoolean(context, key, true);
        expanded = true;
    }

    public void loadListenStudies(Context context, int section) {
        // Each of the four sections loads its rows through Listen and passes them to the setter
        // that also builds the filtered copy. Section 16 fills the speak lists and 32 fills the
        // read lists. Any other section opens the database and changes nothing.
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        if (section == 16) {
            setSpeakStudies(Listen.loadListenStudies(context, db, getNumber(), section));
        }
        if (section == 17) {
            setListenStudies(Listen.loadListenStudies(context, db, getNumber(), section));
        }
        if (section == 32) {
            setReadStudies(Listen.loadListenStudies(context, db, getNumber(), section));
        }
        if (section == 33) {
            setSecondaryStudies(Listen.loadListenStudies(context, db, getNumber(), section));
        }
    }

    public void setMainText(String mainText) {
        this.mainText = mainText;
    }

    public void setSpeakExercises(ArrayList<Exercise> exercises) {
        speakExercises = exercises;
    }

    public int getVisits() {
        return visits;
    }

    public int getScoreFor(Context context) {
        // Reads the stars saved in Prefs through Score, rather than the value held in memory that
        // getScoreValue returns.
        return score.getSavedStars(context);
    }

    public Quiz getQuiz(int position) {
        // position is a play position mapped through quizPlayOrder. loadQuizzes must have run, and
        // position must stay below the number of loaded quizzes.
        return quizzes.get(quizPlayOrder[position]);
    }

    public void saveQuizScore(Context context, int points) {
        // Records the points as part three, and saveBest then persists the result.
        score.setPartThreeScore(points);
        score.saveBest(context);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSpeakStudies(ArrayList<Study> studies) {
        // Keeps the first study for each distinct example and drops later studies whose example is
        // equal, preserving order: examples [a, b, a, c] give [a, b, c]. Each study is compared
        // with every earlier one, so the work grows quadratically. studies and each example must
        // be non-null.
        speakStudies = studies;
        filteredSpeakStudies = new ArrayList<>();
        for (int i = 0; i < studies.size(); i++) {
            boolean hasDuplicate = false;
            Study currStudy = studies.get(i);
            for (int j = 0; j < i; j++) {
                Study study = studies.get(j);
                if (currStudy.getExample().equals(study.getExample())) {
                    hasDuplicate = true;
                    break;
                }
            }
            if (!hasDuplicate) {
                filteredSpeakStudies.add(currStudy);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Quiz getSecondQuiz(int position) {
        // Indexes secondQuizzes directly; unlike getQuiz, it applies no order array.
        return secondQuizzes.get(position);
    }

    public String getMainAudio() {
        return this.mainAudio;
    }

    public void saveSecondQuizScore(Context context, int points) {
        // Records the points as part four, and saveBest persists them.
        score.setPartFourScore(points);
        score.saveBest(context);
    }

    public void setListenStudies(ArrayList<Study> studies) {
        // Applies the same first-occurrence filter as setSpeakStudies, feeding
        // filteredListenStudies.
        listenStudies = studies;
        filteredListenStudies = new ArrayList<>();
        for (int i = 0; i < studies.size(); i++) {
            boolean hasDuplicate = false;
            Study currStudy = studies.get(i);
            for (int j = 0; j < i; j++) {
                Study study = studies.get(j);
                if (currStudy.getExample().equals(study.getExample())) {
                    hasDuplicate = true;
                    break;
                }
            }
            if (!hasDuplicate) {
                filteredListenStudies.add(currStudy);
            }
        }
    }

    public boolean loadExpanded(Context context) {
        String key = String.format(Locale.US, "EXPANDED_%02d", lessonNumber);
        // Defaults to false when nothing was saved, and also refreshes the field.
        expanded = Prefs.getBoolean(context, key, false);
        return expanded;
    }

    public int getStudyCount(int section) {
        // Counts the filtered list, or 0 when it is not loaded. A count of 0 makes getStudy's
        // lastIndex -1, which rejects every number.
        final ArrayList<Study> studies = getStudies(section);
        if (studies != null) {
            return studies.size();
        }
        return 0;
    }

    public String getImageName() {
        // Lessons 1 to 9 use "<n>.jpg", so lesson 4 gives "4.jpg". 0, negative numbers and 10 or
        // more fall back to mainImage.
        if (0 < lessonNumber && lessonNumber < 10) {
            return String.valueOf(lessonNumber) + ".jpg";
        }
        return mainImage;
    }

    public void setSection(Context context, int section) {
        this.section = section;
        // Lesson 7 writes "SECTION_L07", which loadSection reads back.
        String key = String.format(Locale.US, "SECTION_L%02d", lessonNumber);
        Prefs.putInt(context, key, section);
    }

    public void setReadStudies(ArrayList<Study> studies) {
        // Applies the same first-occurrence filter as setSpeakStudies, feeding
        // filteredReadStudies.
        readStudies = studies;
        filteredReadStudies = new ArrayList<>();
        for (int i = 0; i < studies.size(); i++) {
            boolean hasDuplicate = false;
            Study currStudy = studies.get(i);
            for (int j = 0; j < i; j++) {
                Study study = studies.get(j);
                if (currStudy.getExample().equals(study.getExample())) {
                    hasDuplicate = true;
                    break;
                }
            }
            if (!hasDuplicate) {
                filteredReadStudies.add(currStudy);
            }
        }
    }

    public boolean isCurrentLesson(Context context) {
        String key = String.format(Locale.US, "CURRENT_STUDYING_LV%02d", level);
        // When nothing is saved for the level, the default is the first number of its band,
        // matching loadLessons: level 2 gives 11. saveLevel writes this same key.
        int currentLesson = Prefs.getInt(context, key, (level - 1) * 10 + 1);
        return lessonNumber == currentLesson;
    }

    public int getStudyListSize(int section) {
        // Raw counterpart of getStudyCount, and 0 when the list is not loaded.
        final ArrayList<Study> studies = getStudyList(section);
        if (studies != null) {
            return studies.size();
        }
        return 0;
    }

    public String formatMainText() {
        // Turns pipe separators into line breaks: "A|B|C" becomes "A\nB\nC". The last piece gets
        // no newline. split drops trailing empty pieces, so "A|" gives "A", and an empty text
        // returns "". mainText must be non-null.
        String[] sentences = mainText.split("\\|");
        String text = "";
        for (int i = 0; i < sentences.length - 1; i++) {
            text += sentences[i] + "\n";
        }
        text += sentences[sentences.length - 1];
        return text;
    }

    public void loadCompleted(Context context) {
        String key = String.format(Locale.US, "COMPLETED_%02d", lessonNumber);
        completed = Prefs.getBoolean(context, key, false);
    }

    public void setSecondaryStudies(ArrayList<Study> studies) {
        // Applies the same first-occurrence filter as setSpeakStudies, feeding
        // filteredSecondaryStudies.
        secondaryStudies = studies;
        filteredSecondaryStudies = new ArrayList<>();
        for (int i = 0; i < studies.size(); i++) {
            boolean hasDuplicate = false;
            Study currStudy = studies.get(i);
            for (int j = 0; j < i; j++) {
                Study study = studies.get(j);
                if (currStudy.getExample().equals(study.getExample())) {
                    hasDuplicate = true;
                    break;
                }
            }
            if (!hasDuplicate) {
                filteredSecondaryStudies.add(currStudy);
            }
        }
    }

    public Lesson getNextLesson() {
        return nextLesson;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void loadQuizzes(Context context) {
        // Loads the quiz set requested with 1 and reshuffles both quiz order arrays; getQuiz and
        // the quiz checks need this to have run. As with the exercise arrays, quizShuffleOrder is
        // reset to 0..n-1 only when the size changes, and it is shuffled on every call.
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        setQuizzes(Quiz.loadQuizzes(context, db, getNumber(), 1));
        if (quizShuffleOrder == null || quizShuffleOrder.length != quizzes.size()) {
            quizShuffleOrder = new int[quizzes.size()];
            for (int i = 0; i < quizzes.size(); i++) {
                quizShuffleOrder[i] = i;
            }
        }
        shuffle(quizShuffleOrder);

        // quizPlayOrder starts as a copy of quizShuffleOrder and is then shuffled again, so the
        // play order differs from the order getShuffledQuizzes returns. Both arrays are rebuilt
        // only when the number of quizzes changes.
        if (quizPlayOrder == null || quizPlayOrder.length != quizzes.size()) {
            quizPlayOrder = new int[quizzes.size()];
            for (int i = 0; i < quizzes.size(); i++) {
                quizPlayOrder[i] = quizShuffleOrder[i];
            }
        }
        shuffle(quizPlayOrder);
    }

    public void setQuizzes(ArrayList<Quiz> quizzes) {
        this.quizzes = quizzes;
    }

    public int getNumber() {
        return lessonNumber;
    }

    public void loadSecondQuizzes(Context context) {
        // Loads the quiz set requested with 2. secondQuizOrder is rebuilt only when the size
        // changes and is shuffled on every call; only getShuffledSecondQuizzes reads it.
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        setSecondQuizzes(Quiz.loadQuizzes(context, db, getNumber(), 2));

        if (secondQuizOrder == null || secondQuizOrder.length != secondQuizzes.size()) {
            secondQuizOrder = new int[secondQuizzes.size()];
            for (int i = 0; i < secondQuizzes.size(); i++) {
                secondQuizOrder[i] = i;
            }
        }
        shuffle(secondQuizOrder);
    }

    public void setSecondQuizzes(ArrayList<Quiz> quizzes) {
        secondQuizzes = quizzes;
    }

    public void setNumber(int number) {
        this.lessonNumber = number;
    }

    public int getScoreMax() {
        return score.getBestScore();
    }

    public void initScore(Context context) {
        // The score identifier is the lesson number in two digits, such as "07", and load restores
        // the saved state. This must run before any score method; fromCursor calls it.
        score = new Score(String.format(Locale.US, "%02d", lessonNumber));
        score.load(context);
    }

    public ArrayList<Quiz> getShuffledQuizzes() {
        // Returns a new list in quizShuffleOrder order: the order [2,0,1] yields quizzes 2, 0 and
        // 1. The list is empty when the quizzes or the order array are null.
        ArrayList<Quiz> shuffledQuizzes = new ArrayList<>();
        if (this.quizzes != null) {
            for (int i = 0; i < this.quizzes.size(); i++) {
                if (quizShuffleOrder != null) {
                    shuffledQuizzes.add(this.quizzes.get(quizShuffleOrder[i]));
                }
            }
        }
        return shuffledQuizzes;
    }

    public void loadSection(Context context) {
        // A lesson with no saved section starts at 0.
        String key = String.format(Locale.US, "SECTION_L%02d", lessonNumber);
        section = Prefs.getInt(context, key, 0);
    }

    public ArrayList<Quiz> getShuffledSecondQuizzes() {
        // Returns a new list in secondQuizOrder order, and an empty list when either of them is
        // null.
        ArrayList<Quiz> shuffledQuizzes = new ArrayList<>();
        if (this.secondQuizzes != null) {
            for (int i = 0; i < this.secondQuizzes.size(); i++) {
                if (secondQuizOrder != null) {
                    shuffledQuizzes.add(this.secondQuizzes.get(secondQuizOrder[i]));
                }
            }
        }
        return shuffledQuizzes;
    }

    public void resetScore(Context context) {
        // Resets part one of the score and persists it at once.
        score.resetPartOne();
        score.saveBest(context);
    }

    public int getSection() {
        return section;
    }

    public void clearScore(Context context) {
        // Resets part two of the score and persists it at once.
        score.resetPartTwo();
        score.saveBest(context);
    }

    public String getTitle() {
        return title;
    }

    public void saveLevel(Context context) {
        // Stores this lesson as current for its level, which isCurrentLesson reads, then persists
        // it as expanded.
        String key = String.format(Locale.US, "CURRENT_STUDYING_LV%02d", level);
        Prefs.putInt(context, key, lessonNumber);
        expand(context);
    }

    public void incrementVisits() {
        visits++;
    }

    public boolean refreshCompleted(Context context) {
        String key = String.format(Locale.US, "COMPLETED_%02d", lessonNumber);
        // Reads the same key as loadCompleted but also returns the value, so callers can refresh
        // and test in one step.
        completed = Prefs.getBoolean(context, key, false);
        return completed;
    }

    public boolean isSpecialLesson() {
        // Lessons 1 and 2 match the l01 and l02 prefixes that getImageUrl serves from bundled
        // assets when image names are bare.
        return getNumber() == 1 || getNumber() == 2;
    }

    // Fixed number of quizzes asked per lesson
    public int getQuizCount() {
        return 5;
    }

    public int getSecondQuizCount() {
        // Counts the loaded second quizzes, unlike the fixed getQuizCount; loadSecondQuizzes must
        // have run.
        return secondQuizzes.size();
    }

    public boolean areAllQuizzesScored() {
        boolean scored = true;
        // A result of -1 counts as unscored. This checks the same play positions as
        // areQuizzesAnswered.
        for (int i = 0; i < this.getQuizCount(); i++) {
            Quiz quiz = this.getQuiz(i);
            scored = scored && quiz.getResult() != -1;
        }
        return scored;
    }

    public boolean areAllSecondQuizzesScored() {
        // Walks every loaded second quiz and treats a result of -1 as unscored. An empty list
        // yields true.
        boolean scored = true;
        Iterator<Quiz> iterator = secondQuizzes.iterator();
        while (iterator.hasNext()) {
            Quiz quiz = iterator.next();
            scored = scored && quiz.getResult() != -1;
        }
        return scored;
    }

    @Override
    public String toString() {
        return String.valueOf(lessonNumber) + " - " + title + " - " + mainImage + " - " + mainAudio;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly, because values are read
        // back by position. nextLesson is written as a nested parcelable, so parcelling one lesson
        // also writes every lesson after it in the chain. The static order arrays are not written.
        dest.writeInt(this.level);
        dest.writeInt(this.lessonNumber);
        dest.writeString(this.title);
        dest.writeString(this.mainImage);
        dest.writeString(this.mainText);
        dest.writeString(this.mainAudio);
        dest.writeParcelable(this.nextLesson, flags);
        dest.writeInt(this.section);
        dest.writeInt(this.visits);
        // Each boolean becomes one byte, which the constructor turns back with != 0.
        dest.writeByte(this.expanded ? (byte) 1 : (byte) 0);
        dest.writeByte(this.completed ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.speakStudies);
        dest.writeTypedList(this.listenStudies);
        dest.writeTypedList(this.readStudies);
        dest.writeTypedList(this.secondaryStudies);
        dest.writeTypedList(this.filteredSpeakStudies);
        dest.writeTypedList(this.filteredListenStudies);
        dest.writeTypedList(this.filteredReadStudies);
        dest.writeTypedList(this.filteredSecondaryStudies);
        dest.writeTypedList(this.defaultExercises);
        dest.writeTypedList(this.listenExercises);
        dest.writeTypedList(this.speakExercises);
        dest.writeTypedList(this.quizzes);
        dest.writeTypedList(this.secondQuizzes);
        dest.writeParcelable(this.score, flags);
    }

    public Lesson(Parcel in) {
        // Reads fields in exactly the order writeToParcel wrote them.
        this.level = in.readInt();
        this.lessonNumber = in.readInt();
        this.title = in.readString();
        this.mainImage = in.readString();
        this.mainText = in.readString();
        this.mainAudio = in.readString();
        this.nextLesson = in.readParcelable(Lesson.class.getClassLoader());
        this.section = in.readInt();
        this.visits = in.readInt();
        this.expanded = in.readByte() != 0;
        this.completed = in.readByte() != 0;
        this.speakStudies = in.createTypedArrayList(Study.CREATOR);
        this.listenStudies = in.createTypedArrayList(Study.CREATOR);
        this.readStudies = in.createTypedArrayList(Study.CREATOR);
        this.secondaryStudies = in.createTypedArrayList(Study.CREATOR);
        this.filteredSpeakStudies = in.createTypedArrayList(Study.CREATOR);
        this.filteredListenStudies = in.createTypedArrayList(Study.CREATOR);
        this.filteredReadStudies = in.createTypedArrayList(Study.CREATOR);
        this.filteredSecondaryStudies = in.createTypedArrayList(Study.CREATOR);
        this.defaultExercises = in.createTypedArrayList(Exercise.CREATOR);
        this.listenExercises = in.createTypedArrayList(Exercise.CREATOR);
        this.speakExercises = in.createTypedArrayList(Exercise.CREATOR);
        this.quizzes = in.createTypedArrayList(Quiz.CREATOR);
        this.secondQuizzes = in.createTypedArrayList(Quiz.CREATOR);
        this.score = in.readParcelable(Score.class.getClassLoader());
    }

    /**
     * Used by Android to rebuild lessons from a Parcel, including nested nextLesson values.
     */
    public static final Parcelable.Creator<Lesson> CREATOR = new Parcelable.Creator<Lesson>() {
        @Override
        public Lesson createFromParcel(Parcel source) {
            return new Lesson(source);
        }

        @Override
        public Lesson[] newArray(int size) {
            return new Lesson[size];
        }
    };
}
