package com.torvero.jialebangyuangong.utils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Builds multipart upload parts.
 */
public class HttpUtil {

    /**
     * @return a form-data part named name that carries the file under its own file name
     */
    public static MultipartBody.Part parsePart(String name, File file) {
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
        return MultipartBody.Part.createFormData(name, file.getName(), body);
    }
}
