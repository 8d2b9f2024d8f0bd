package com.iflytek.cloud;

/** Stand-in for the iFlytek speech SDK's error. */
public class SpeechError {
}
