/*
 * Declares an empty public class with no fields or methods.
 */
package com.example.lbq.guard.adapter;

public class SuggetAdapter {
}
