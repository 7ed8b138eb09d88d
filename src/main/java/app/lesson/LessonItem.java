/*
 * Wraps an optional Lesson and an integer type code for display. It derives an image URL, a
 * subtitle and a label from them, and a null lesson yields empty strings instead of an exception.
 */
package app.lesson;

import android.content.Context;

import com.ralvivex.beginner.model.Lesson;

public class LessonItem {

    public Lesson lesson;
    public int type;

    public LessonItem(Lesson lesson, int type) {
        this.lesson = lesson;
        this.type = type;
    }

    public Lesson getLesson() {
        return this.lesson;
    }

    /**
     * Returns empty when there is no lesson.
     */
    public String getImageUrl(Context context) {
        if (this.lesson == null) {
            return "";
        }
        // Delegates to the lesson itself and passes it its own image name.
        return this.lesson.getImageUrl(context, this.lesson.getImageName());
    }

    /**
     * Known codes are the multiples of 16 from 16 to 80. Any other value, including 0, gets a
     * single space rather than an empty string.
     */
    public String getTypeLabel() {
        if (this.type == 16) {
            return "Study session 1/2";
        }
        if (this.type == 32) {
            return "Study session 2/2";
        }
        if (this.type == 48) {
            return "Quiz";
        }
        if (this.type == 64) {
            return "Final Check";
        }
        if (this.type == 80) {
            return "Start Lesson";
        }
        return " ";
    }

    public String getSubtitle() {
        if (this.lesson == null) {
            return "";
        }
        return this.lesson.getTitle();
    }

    public int getType() {
        return this.type;
    }
}
