/*
 * Multipart upload of a photo with a "name" text part. Passing a CountingTypedFile as the file
 * part posts progress events while the body is written.
 */
package com.renvavio.schoolapp.Rda;

import retrofit.Callback;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public interface UploadService {
    @Multipart
    @POST("/api/upload/photo")
    void upload(@Part("file") TypedFile file,
                                    @Part("name") TypedString description,
                                    Callback<String> callback);
}
