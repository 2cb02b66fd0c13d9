package com.talmelin.core.apis.v2.corrections;

import com.talmelin.core.models.exercise.Answer;

/**
 * Response of sendAnswer, holding an Answer in data and a Long timestamp.
 */
public class APISendAnswerResponse {
    public Answer data;
    public Long timestamp;
}
