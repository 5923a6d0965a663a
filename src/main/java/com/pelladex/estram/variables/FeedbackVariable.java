/*
 * Carries one survey question row with every value held as a string, counts, sort order, flags and
 * score included, so any parsing is left to the reader. Getters exist only for the survey id, the
 * question id, the local string and the score; the other fields are written through setters only.
 */
package com.pelladex.estram.variables;

/**
 * One survey question with its survey's details and the score given to it.
 */
public class FeedbackVariable {

    private String surveyId;
    private String surveyName;
    /**
     * A flag kept as text; its accepted values are not checked here.
     */
    private String checkLocation;
    private String requireUserData;
    private String questionId;
    private String questionName;
    private String localString;
    private String imageSequenceName;
    /**
     * A count kept as text; nothing here checks that it is numeric.
     */
    private String imageCount;
    private String sortOrder;
    /**
     * Null until setScore is called; it is stored as text, like the other fields.
     */
    private String score;

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public void setSurveyName(String surveyName) {
        this.surveyName = surveyName;
    }

    public void setCheckLocation(String checkLocation) {
        this.checkLocation = checkLocation;
    }

    public void setRequireUserData(String requireUserData) {
        this.requireUserData = requireUserData;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setQuestionName(String questionName) {
        this.questionName = questionName;
    }

    public String getLocalString() {
        return localString;
    }

    public void setLocalString(String localString) {
        this.localString = localString;
    }

    public void setImageSequenceName(String imageSequenceName) {
        this.imageSequenceName = imageSequenceName;
    }

    public void setImageCount(String imageCount) {
        this.imageCount = imageCount;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
