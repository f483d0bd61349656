/*
 * Sends text to the Google Translate web service through Http and passes the translated string, or
 * an error signal, to an optional listener. translate() URL-encodes the text and issues a GET
 * request. The Http callback hands the response to parseTranslate, which rewrites the same
 * ResponseData's code and data in place before the listener call is chosen.
 */
package com.synezo.fooldreamlib;

import com.synezo.fooldreamlib.classdef.ResponseData;

import java.net.URLEncoder;

import org.json.JSONArray;

public class GoogleTranslate {

    /**
     * 翻譯成繁體中文，結果經由 OnTranslateCallBackListener 傳回
     *
     * @param text 欲翻譯的內容
     */
    public void translate(String text) {
        translate(text, "zh-TW");
    }

    private void translate(String text, String translateLanguage) {
        try {
            // If encoding throws, the text is sent unencoded.
            text = URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Http http = new Http();
        http.setOnHttpCallBackListener(new Http.OnHttpCallBackListener() {
            @Override
            public void onHttpCallBack(final ResponseData responseData) {
                // A code of 0 marks success both from Http and after parsing; any other code goes
                // to error(), which passes no message to the listener.
                if (responseData.code == 0) {
                    parseTranslate(responseData);
                    if (responseData.code == 0) {
                        if (onTranslateCallBackListener != null) {
                            onTranslateCallBackListener.onTranslateCallBack(responseData.data);
                        }
                    } else {
                        error();
                    }
                } else {
                    error();
                }
            }
        });
        http.get("http://translate.google.cn/translate_a/t?client=t&text="
                + text + "&tl=" + translateLanguage + "&ie=UTF-8&oe=UTF-8");
    }

    private void parseTranslate(ResponseData responseData) {
        String translate;
        // An empty body becomes a failure whose data is a no-data message.
        if (responseData.data.equals("")) {
            responseData.code = 1;
            responseData.data = GetResource.getString("synezo_no_data");
        } else {
            try {
                // Expects a JSON array whose first element lists segments, each an array starting
                // with the translated piece; [[["A","a"],["B","b"]]] yields "AB".
                JSONArray array = new JSONArray(responseData.data).getJSONArray(0);
                translate = "";
                for (int i = 0; i < array.length(); i++) {
                    translate += array.getJSONArray(i).getString(0);
                }
                responseData.code = 0;
                responseData.data = translate;
            } catch (Exception e) {
                // A body that does not fit this shape becomes a failure whose data is the
                // exception message.
                responseData.code = 1;
                responseData.data = e.getMessage();
                e.printStackTrace();
            }
        }
    }

    private void error() {
        if (onTranslateCallBackListener != null) {
            onTranslateCallBackListener.onTranslateErrorCallBack();
        }
    }

    /**
     * Translate結束事件
     */
    private OnTranslateCallBackListener onTranslateCallBackListener;

    public void setOnTranslateCallBackListener(OnTranslateCallBackListener onTranslateCallBackListener) {
        this.onTranslateCallBackListener = onTranslateCallBackListener;
    }

    public interface OnTranslateCallBackListener {
        void onTranslateCallBack(String text);

        void onTranslateErrorCallBack();
    }


}
