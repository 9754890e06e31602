package model;

/**
 * Kinds of share text that ShareActivity builds.
 */
public enum FeedbackType {
    GENERAL
}
