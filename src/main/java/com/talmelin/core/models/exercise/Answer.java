/*
 * Empty model class in the exercise package, with no fields or methods.
 */
package com.talmelin.core.models.exercise;

public class Answer {
}
