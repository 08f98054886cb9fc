package com.normezo.passport;

import com.normezo.passport.entity.NextActions;

import java.util.List;

/**
 * An error answer of the account SDK. The server sends it as JSON with the same field names.
 */
public class ErrorCode {
    private String errorCode;
    private String userId;
    private List<NextActions> nextActions;

    /**
     * Builds a local error with only its code; userId and nextActions stay null.
     */
    public static ErrorCode builder(String code) {
        ErrorCode errorCode = new ErrorCode();
        errorCode.errorCode = code;
        return errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public List<NextActions> getNextActions() {
        return nextActions;
    }

    public String getUserId() {
        return userId;
    }
}
