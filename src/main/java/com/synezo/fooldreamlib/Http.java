/*
 * Sends one GET or POST request on a background thread and hands the outcome, as a ResponseData,
 * to a listener on the thread that created the object. get(path) and post(path, map) store the
 * request type, URL and form values in fields. Then run() checks the network and starts a
 * LoadThread, which reads those fields, calls the private get() or post() and passes the result
 * through the handler to the listener. Code 0 carries the response body and code 1 carries an
 * error text. All setters must be called before run(), since the thread reads the fields only once
 * it starts.
 */
package com.synezo.fooldreamlib;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.synezo.fooldreamlib.classdef.ResponseData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class Http {

    private URL url;
    private TYPE type = TYPE.Get;
    private HashMap<String, String> postValues;

    private OnHttpCallBackListener onHttpCallBackListener;

    /**
     * Used only to URL-encode POST values; the response is decoded, and the POST body turned into
     * bytes, with the platform default charset.
     */
    private String defaultCharset = "UTF-8";

    public void setDefaultCharset(String aCharset) {
        defaultCharset = aCharset;
    }

    //取得資料
    public void get(String aPath) {
        setType(TYPE.Get);
        setPath(aPath);
        run();
    }


    //取得資料
    public void post(String aPath, HashMap<String, String> aHashMap) {
        setType(TYPE.Post);
        setPath(aPath);
        postValues = aHashMap;
        run();
    }

    public void setType(TYPE aType) {
        type = aType;
    }

    public void setPath(String aPath) {
        // A malformed path is only logged and the previous url stays in place; if none was ever
        // set, the later openConnection call throws inside the request's try and is reported as
        // code 1.
        try {
            url = new URL(aPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void run() {
        if (AlwaysUse.hasNetwork()) {
            new LoadThread().start();
        } else {
            // Without a network the listener is called at once on the caller's thread, not through
            // the handler, and with no listener the call does nothing.
            if (onHttpCallBackListener != null) {
                ResponseData tempResponse = new ResponseData();
                tempResponse.code = 1;
                tempResponse.data = GetResource.getString("synezo_no_network");
                onHttpCallBackListener.onHttpCallBack(tempResponse);
            }
        }
    }

    //使用Get
    private ResponseData get() {
        String tempResultString = null;
        ResponseData responseData = new ResponseData();
        try {
            // 使用openConnection方法獲得HttpURLConnection對象
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Read timeout is 5 s and connect timeout is 10 s; a timeout throws and ends up as
            // code 1 with the exception message.
            conn.setReadTimeout(5 * 1000);// 設置超時限制
            conn.setConnectTimeout(10 * 1000);
            conn.setRequestMethod("GET");// 設置請求方法為GET

            // 獲得結果碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                // 請求成功
                // 獲得輸入流
                InputStream is = conn.getInputStream();
                tempResultString = getStringFromInputStream(is);
                is.close();
                responseData.code = 0;
                responseData.data = tempResultString;

            } else {
                // Any status but 200, redirects included, is thrown so that it takes the same
                // catch path and reports code 1.
                throw new RuntimeException("請求url失敗");

            }
        } catch (Exception e) {
            e.printStackTrace();

            responseData.code = 1;
            responseData.data = e.getMessage();
        }

        return responseData;
    }

    //使用Post
    public ResponseData post() {
        String tempResultString = null;
        ResponseData responseData = new ResponseData();
        try {
            // 使用openConnection方法獲得HttpURLConnection對象
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5 * 1000);// 設置超時限制
            conn.setConnectTimeout(10 * 1000);
            conn.setDoOutput(true);// 支持輸出
            conn.setDoInput(true);//允許輸入流，即允許下載
            conn.setRequestMethod("POST");// 設置請求方法為POST
            conn.setUseCaches(false);//使用Post方式不能使用緩存

            OutputStream out = conn.getOutputStream();// 輸出流

            // Keys go in as given and only values are encoded, joined with &; for example {a: "x
            // y", b: "1"} becomes a=x+y&b=1 or b=1&a=x+y, since HashMap order is not fixed. With
            // null or empty values no body is written.
            if (postValues != null && !postValues.isEmpty()) {
                String s = "";
                for (Map.Entry<String, String> entry : postValues.entrySet()) {
                    if (s.equals("")) {
                        s += entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), defaultCharset);
                    } else {
                        s += "&" + entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), defaultCharset);
                    }
                }
                // 寫入參數
                out.write(s.getBytes());
                out.flush();
            }

            // 獲得結果碼
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                // 請求成功
                // 獲得輸入流
                InputStream is = conn.getInputStream();
                tempResultString = getStringFromInputStream(is);
                is.close();

                //回傳請求結果
                responseData.code = 0;
                responseData.data = tempResultString;
            } else {
                throw new RuntimeException("請求url失敗");

            }
        } catch (Exception e) {
            e.printStackTrace();
            responseData.code = 1;
            responseData.data = e.getMessage();
        }
        return responseData;
    }

    private class LoadThread extends Thread {

        @Override
        public void run() {
            ResponseData responseData = null;

            // If setType was given null, neither branch runs and the listener receives a null
            // ResponseData.
            if (type == TYPE.Get) {
                responseData = get();
            } else if (type == TYPE.Post) {
                responseData = post();
            }
            Message message = new Message();
            message.obj = responseData;
            handler.sendMessage(message);
        }

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this Http, so the
     * object must be created on a thread with a Looper, such as the main thread, and the listener
     * runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (onHttpCallBackListener != null)
                onHttpCallBackListener.onHttpCallBack((ResponseData) msg.obj);

            super.handleMessage(msg);
        }
    };

    public interface OnHttpCallBackListener {

        void onHttpCallBack(ResponseData aResponseData);

    }

    public enum TYPE {
        Get, Post,
    }

    /**
     * Lines are appended without separators, so newlines in the body are lost; a read error is
     * thrown to the caller, which reports code 1 rather than a cut body.
     */
    private String getStringFromInputStream(InputStream is) {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);

        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    public void setOnHttpCallBackListener(OnHttpCallBackListener aOnHttpCallBackListener) {
        onHttpCallBackListener = aOnHttpCallBackListener;
    }
}
