/*
 * Routes a message from a page script to a registered Java method. register scans a class once per
 * name for methods that are exactly public static with parameters (WebView, JSONObject, int,
 * Callback), and stores them by method name. callJava parses the message, looks up the class name
 * and then the method name, and invokes the match statically with a new Callback bound to the same
 * port. Replies go back asynchronously through Callback, not through callJava's return value.
 */
package com.quarinor.babylamp.common.webview;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FXJSBridge{

    private static Map<String, HashMap<String,Method>> exposedMethods = new HashMap<>();

    /*
    args 形如 FXJSBridge://类名/方法名?{"data":{...},"port":n}
     */
    public static String callJava(WebView webView, String args){
        int port = 0;
        String cName = "";
        String mName = "";
        JSONObject data = new JSONObject();
        if (!TextUtils.isEmpty(args)&&args.startsWith("FXJSBridge")) {
            Uri uri = Uri.parse(args);
            cName =uri.getHost();
            String query = uri.getQuery();
            try {
                JSONObject object = new JSONObject(query);
                data = object.getJSONObject("data");
                port =object.getInt("port");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String path = uri.getPath();
            if(!TextUtils.isEmpty(path)) {
                // Removes every slash, so a path of /a/b becomes ab.
                mName = path.replace("/","");
            }
        }
        if(exposedMethods.containsKey(cName)){
            HashMap<String, Method> exposeMethod = exposedMethods.get(cName);
            if(exposeMethod != null && exposeMethod.size() != 0){
                if(exposeMethod.containsKey(mName)){
                    Method method = exposeMethod.get(mName);
                    if(mName != null){
                        try{
                            // Exceptions from the handler, including its own JSONException, are
                            // caught and printed here, so the page gets no reply.
                            method.invoke(null,webView,data,port,new Callback(webView,port));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // The return value is always null and goes to the prompt result in WebViewActivity.
        return null;
    }

    private static HashMap<String, Method> getAllMethod(Class clazz) throws Exception {
        HashMap<String, Method> methodHashMap = new HashMap<>();
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
            if (method.getModifiers() == (Modifier.PUBLIC|Modifier.STATIC)) {
                String name = method.getName();
                if (name != null) {
                    Class<?>[] argTypes = method.getParameterTypes();
                    if (argTypes != null && (argTypes.length == 4)&&(argTypes[0] == WebView.class) && (argTypes[1]== JSONObject.class) && (argTypes[2] == int.class) && (argTypes[3] == Callback.class)) {
                        methodHashMap.put(name, method);
                    }
                }
            }
        }
        return methodHashMap;
    }

    public static Map<String, HashMap<String, Method>> getExposedMethods() {
        return exposedMethods;
    }

    public static  void register(String cName,Class clazz){
        //获取所有注册的方法名
        if(!exposedMethods.containsKey(cName)){
            try {
                exposedMethods.put(cName,getAllMethod(clazz));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
