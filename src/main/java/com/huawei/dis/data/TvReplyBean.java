/*
 * Holds a reply's response text and integer error code, which read null and 0 until their setters
 * are called.
 */
package com.huawei.dis.data;

public class TvReplyBean
{
    private String responseText;
    private int errorCode;

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getResponseText()
    {
        return responseText;
    }

    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public void setResponseText(String responseText)
    {
        this.responseText = responseText;
    }
}
