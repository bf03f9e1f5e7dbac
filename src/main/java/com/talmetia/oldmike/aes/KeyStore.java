/*
 * Keeps one username and password pair in the app's files directory as a serialized Credentials
 * object whose two fields are AES-CBC ciphertexts with IV and MAC. saveCredentials encrypts both
 * strings, writes the file and caches the object. getCredentials returns the cached object only
 * while its decrypted username and password are both non-empty; otherwise it reads the file and
 * decrypts it. Failures are swallowed, printed only in debug builds, so callers get null or the
 * last cached value. A freshly saved object has no plaintext set, so the next getCredentials call
 * still reads the file.
 */
package com.talmetia.oldmike.aes;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talmetia.oldmike.App;
import com.talmetia.oldmike.utils.SettingsManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

public class KeyStore {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static KeyStore  instance = new KeyStore();
    private static final String PASSWORD_FILE_NAME = "cache.dat";
    private Credentials credentials;

    public static KeyStore getInstance(){
        return instance;
    }

    private KeyStore() {
    }

    public @Nullable Credentials getCredentials(){
        return getCredentials(false);
    }

    public @Nullable Credentials getCredentials(boolean forceReload){
        // A cached object that was saved but never decrypted fails this check, which forces a read
        // from the file.
        if (!forceReload && areCredentialsValid(credentials))
            return credentials;

        ObjectInputStream input = null;
        try {
             // A missing file raises FileNotFoundException, which the IOException branch catches,
             // so the method returns the previous cached value, which may be null.
             FileInputStream fileInputStream = new FileInputStream(new File(App.get().getFilesDir(), PASSWORD_FILE_NAME));
                 BufferedInputStream fin = new BufferedInputStream(
                    fileInputStream);

             input = new ObjectInputStream(fin);
             Credentials loaded = (Credentials) input.readObject();
             // Decrypting before assigning means a failed MAC check or decryption leaves the
             // previous cached credentials in place.
             loaded.decrypt();
             credentials = loaded;
        } catch (IOException | ClassNotFoundException | GeneralSecurityException e) {
            if (SettingsManager.DEBUG())
                e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ex) {
            }
        }
        return credentials;
    }

    public boolean clearCredentials(){
        // Removes only the file. The cached field keeps its value, so getCredentials can still
        // return it afterwards, even with forceReload. Returns false if the file did not exist.
        return new File(App.get().getFilesDir(), PASSWORD_FILE_NAME).delete();
    }

    public boolean areCredentialsValid(final @Nullable Credentials credentials){
        // Works on plaintext getters, so it is true only for an object that went through
        // decrypt().
        if ((credentials != null) && !TextUtils.isEmpty(credentials.getUsername()) && !TextUtils.isEmpty(credentials.getPassword())){
            return true;
        }

        return false;
    }

    public void saveCredentials(@NonNull String username, @NonNull String password){
        ObjectOutput output = null;
        try {

            // Opening the stream truncates any existing file, so each save replaces the stored
            // pair.
            FileOutputStream fileOutputStream = new FileOutputStream(new File(App.get().getFilesDir(), PASSWORD_FILE_NAME));
            BufferedOutputStream fout = new BufferedOutputStream(
            fileOutputStream);
            output = new ObjectOutputStream(fout);
            // The password and username are encrypted separately, with keys built from the same
            // key string that decrypt() uses.
            AesCbcWithIntegrity.CipherTextIvMac pswd = AesCbcWithIntegrity.encrypt(password,
                                AesCbcWithIntegrity.keys("<AES_KEYS_PLACEHOLDER>"));

            AesCbcWithIntegrity.CipherTextIvMac user = AesCbcWithIntegrity.encrypt(username,
                                AesCbcWithIntegrity.keys("<AES_KEYS_PLACEHOLDER>"));

            Credentials credentials = new Credentials();
            credentials.username = user;
            credentials.password = pswd;
            output.writeObject(credentials);
            // Cached only after writeObject succeeds; on failure the previous cache stays.
            this.credentials = credentials;
        } catch (IOException | GeneralSecurityException e) {
            if (SettingsManager.DEBUG())
                e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    // Closing flushes the buffered stream to the file, so skipping it can leave a
                    // partial file.
                    output.close();
                }
            } catch (IOException ex) {
            }
        }
    }


    /**
     * Only the encrypted fields are serialized. The transient plaintext fields are rebuilt by
     * decrypt() after reading.
     */
    public static class Credentials implements Serializable {
        private AesCbcWithIntegrity.CipherTextIvMac username;
        private transient String plainUsername;
        private AesCbcWithIntegrity.CipherTextIvMac password;
        private transient String plainPassword;

        /**
         * Private, so only KeyStore can create instances.
         */
        private Credentials(){}

        private void decrypt() throws GeneralSecurityException, UnsupportedEncodingException{
            plainPassword = AesCbcWithIntegrity.decryptString(password,
                    AesCbcWithIntegrity.keys("<AES_KEYS_PLACEHOLDER>"));

            plainUsername = AesCbcWithIntegrity.decryptString(username,
                    AesCbcWithIntegrity.keys("<AES_KEYS_PLACEHOLDER>"));
        }

        /**
         * Returns null until decrypt() has run on this object.
         */
        public String getUsername() {
            return plainUsername;
        }

        public String getPassword() {
            return plainPassword;
        }
    }
}
