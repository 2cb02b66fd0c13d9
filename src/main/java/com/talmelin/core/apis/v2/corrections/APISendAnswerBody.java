/*
 * Carries one answer submission for sendAnswer: an assignment id, a LO_id and the answers as one
 * string, all set by the constructor.
 */
package com.talmelin.core.apis.v2.corrections;

public class APISendAnswerBody {
    private String assignment_id;
    private String LO_id;
    private String answers;

    public APISendAnswerBody(String assignment_id, String LO_id, String answers) {
        this.assignment_id = assignment_id;
        this.LO_id = LO_id;
        this.answers = answers;
    }
}
