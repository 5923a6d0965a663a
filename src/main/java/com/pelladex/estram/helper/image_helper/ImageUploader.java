/*
 * Writes a multipart/form-data body by hand: three text parts, then the photo's bytes as a JPEG
 * part, then the closing delimiter. Each part opens with two dashes plus BOUNDARY and a CRLF, and
 * the headers end with a blank line; the closing delimiter adds two trailing dashes. The fields
 * are fixed at construction, so one instance sends one notice.
 */
package com.pelladex.estram.helper.image_helper;

import com.pelladex.estram.sections.info.PhotoNoticeFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the photo notice: the photo and the three fields as one multipart POST to
 * PhotoNoticeFragment.URL.
 */
public class ImageUploader {

    /**
     * Must not occur in any field value or in the photo's bytes, or the server would split the
     * body there.
     */
    private static final String BOUNDARY = "----EstramPhotoNotice";

    private final String email;
    private final String nameSurname;
    private final String message;
    private final String photoPath;

    public ImageUploader(String email, String nameSurname, String message, String photoPath) {
        this.email = email;
        this.nameSurname = nameSurname;
        this.message = message;
        this.photoPath = photoPath;
    }

    /**
     * Returns the HTTP status, or -1 when the photo could not be read or sent.
     */
    public int upload() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(PhotoNoticeFragment.URL).openConnection();
            connection.setConnectTimeout(5000);
            // Waits up to 30 seconds for the response, against the 10 seconds of the JSON and form
            // calls.
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            // The boundary named here must match the delimiters written into the body below.
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = connection.getOutputStream();
            writeField(out, "email", email);
            writeField(out, "nameSurname", nameSurname);
            writeField(out, "message", message);
            File photo = new File(photoPath);
            // The filename comes from the photo file's own name, and the part type is always
            // image/jpeg, whatever the file holds.
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\""
                    + photo.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(photo);
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            in.close();
            // The CRLF ends the photo data before the closing delimiter.
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.close();
            // Reading the status finishes the request and waits for the server's reply.
            int status = connection.getResponseCode();
            connection.disconnect();
            return status;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * The value is written as it is, not encoded; a null value is sent as the text null.
     */
    private static void writeField(OutputStream out, String name, String value) throws IOException {
        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                + value + "\r\n").getBytes("UTF-8"));
    }
}
