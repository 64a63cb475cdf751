package com.bravano.vvportal.exception;

/**
 * A lesson of a course cannot be played: it is missing, of an unknown type, or its file cannot
 * be read.
 */
public class LessonException extends Exception {

    public LessonException(String message) {
        super(message);
    }
}
