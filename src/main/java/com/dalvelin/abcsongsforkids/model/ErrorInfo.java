package com.dalvelin.abcsongsforkids.model;

// Code and reason of a YouTube Data API error body.
public class ErrorInfo {
    private String code;
    private String reason;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getReason() { return reason; }
    public void setReason(String reason) { this.reason = reason; }
}
