package com.facebook;

/** Stand-in for the Facebook SDK 3.x Response (PLAN.md): the app reads nothing of it. */
public class Response {
}
