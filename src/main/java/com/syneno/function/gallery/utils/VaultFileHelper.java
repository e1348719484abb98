package com.syneno.function.gallery.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class VaultFileHelper {
    private static String TAG = VaultFileHelper.class.getSimpleName();
    private static SharedPreferences sPrefs;

    
    public static boolean putObject(Context context, String key, Object object) {
        if (sPrefs == null) {
            sPrefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        boolean result = false;
        if (object == null) {
            result = sPrefs.edit().remove(key).commit();
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(baos);
                oos.writeObject(object);
            } catch (IOException e) {
                e.printStackTrace();
                return result;
            }
            String objectVal = new String(Base64.encode(baos.toByteArray(), 0));
            try {
                baos.close();
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor editor = sPrefs.edit();
            editor.putString(key, objectVal);
            result = editor.commit();
        }
        return result;
    }

    
    public static Object getObject(Context context, String key) {
        if (sPrefs == null) {
            sPrefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        Object object = null;
        try {
            String productBase64 = sPrefs.getString(key, "");
            if (productBase64 == null || productBase64.equals("")) {
                return null;
            }
            byte[] base64Bytes = Base64.decode(productBase64.getBytes(), 0);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            object = ois.readObject();
            bais.close();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }
}
