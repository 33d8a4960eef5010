/*
 * Service error for a failed signature check, with its error code and the extra-attribute key
 * under which the string to sign is read. Constructors forward everything to ServiceException;
 * getStringToSign then looks that key up in the inherited attributes.
 */
package com.norriro.smart.sdk.android.exception;

import com.norriro.smart.sdk.android.ServiceException;

import java.util.Map;

/**
 * 签名验证错误
 */
public class SignatureDoesNotMatchException extends ServiceException {
    /**
     * 签名验证错误码
     */
    public static final String SIGNATURE_DOES_NOT_MATCH = "SignatureDoesNotMatch";
    /**
     * 错误信息中待签名字符串(stringToSign)
     */
    public static final String STRING_TO_SIGN = "stringToSign";

    /**
     * Kept fixed so serialized instances stay readable; changing it breaks deserialization of
     * older forms.
     */
    private static final long serialVersionUID = -6496488719606771255L;

    public SignatureDoesNotMatchException(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage);
    }

    public SignatureDoesNotMatchException(int statusCode, String errorCode,
                                          String errorMessage, Map<String, Object> extAttributes) {
        super(statusCode, errorCode, errorMessage, extAttributes);
    }

    /**
     * 获取待签名字符串(stringToSign)
     *
     * @return
     *    待签名字符串
     */
    public String getStringToSign() {
        // Returns null when the key is absent, and throws ClassCastException if the stored value
        // is not a String.
        return (String) getExtAttributes().get(STRING_TO_SIGN);
    }
}
