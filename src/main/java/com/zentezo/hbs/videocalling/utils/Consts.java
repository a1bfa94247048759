/*
 * Shared constants: the camera and microphone permissions for calls, and the result code and extra
 * keys CallService uses to report login results.
 */
package com.zentezo.hbs.videocalling.utils;

import android.Manifest;

public class Consts {
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    public static final int EXTRA_LOGIN_RESULT_CODE = 1002;
    public static final String EXTRA_LOGIN_RESULT = "login_result";
    public static final String EXTRA_LOGIN_ERROR_MESSAGE = "login_error_message";
}
