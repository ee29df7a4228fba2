package com.bridania.master.filefetcher;

/**
 * Names one JSON file of an app in one language: where it is bundled (assets folder), where the
 * file host keeps it (S3 folder), and the app and language it belongs to.
 */
public class AssetFile {

    private String fileName;
    private String languageCode;
    private String assetsFolder;
    private String s3FolderName;
    private long appId;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getAssetsFolder() {
        return assetsFolder;
    }

    public void setAssetsFolder(String assetsFolder) {
        this.assetsFolder = assetsFolder;
    }

    public String getS3FolderName() {
        return s3FolderName;
    }

    public void setS3FolderName(String s3FolderName) {
        this.s3FolderName = s3FolderName;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    /**
     * The folder the file is kept under: the host's folder name, else the assets folder.
     */
    public String getFolder() {
        return s3FolderName != null ? s3FolderName : assetsFolder;
    }

    /**
     * {folder}/{appId}/{language}/{fileName}, the layout of the bundled assets and the local copy
     * (as with pkgs/{appId}/{language}/package.json); the file host keeps each app's files under
     * its app id first (see FileFetcher).
     */
    public String getRelativePath(String folder) {
        return folder + "/" + appId + "/" + languageCode + "/" + fileName;
    }
}
