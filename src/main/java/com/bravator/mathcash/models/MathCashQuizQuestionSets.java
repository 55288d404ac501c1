/*
 * Plain holder for one multiple-choice question: the question text, the correct answer and four
 * option texts letterA to letterD. All are strings, with get/set pairs and no checks, so any field
 * may be null.
 */
package com.bravator.mathcash.models;

/**
 * One question of the Math Cash Quiz, read from mathCashQuizGame/questionSets/* (question, answer,
 * letterA..letterD).
 */
public class MathCashQuizQuestionSets {

    private String question;
    /**
     * The get/set pair gives this field the property name correctAnswer; nothing here ties its
     * value to one of the four letters.
     */
    private String correctAnswer;
    private String letterA;
    private String letterB;
    private String letterC;
    private String letterD;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public String getLetterA() {
        return letterA;
    }

    public void setLetterA(String letterA) {
        this.letterA = letterA;
    }

    public String getLetterB() {
        return letterB;
    }

    public void setLetterB(String letterB) {
        this.letterB = letterB;
    }

    public String getLetterC() {
        return letterC;
    }

    public void setLetterC(String letterC) {
        this.letterC = letterC;
    }

    public String getLetterD() {
        return letterD;
    }

    public void setLetterD(String letterD) {
        this.letterD = letterD;
    }
}
