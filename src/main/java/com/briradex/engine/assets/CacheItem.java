/*
 * Holds the per-file state for one asset being considered for caching: the file name, a local name
 * and save path with rewritten extensions, a priority, a load state, download flags and a retry
 * counter. Fields are package-private, so code in the same package reads and writes most of them
 * directly. Setters and getters cover only a few.
 */
package com.briradex.engine.assets;

import com.badlogic.gdx.Gdx;

/**
 * This class contains the data for an item being considered for caching.
 */
public class CacheItem {

    String fileName;
    String fileNameLocal;  // the name with the .nq file extensions for local storage
    String savePath;
    String directory;
    Cacheable cacheable;
    int priority;
    AssetCacher.LoadState state;
    float progress;
    boolean startedLoading, startedDownLoading, finishedDownLoading;
    boolean existsOnWeb;
    boolean isOnFacebook;
    int whichList;
    float loadedTime;

    public int getWhichList() {
        return whichList;
    }

    public void setWhichList(int whichList) {
        this.whichList = whichList;
    }

    int downloadAttemptCount;

    /**
     * Allows five attempts. The count starts at 0, and calls one to five return false while
     * raising it to 5. The sixth call sees 5 > 4, marks the item as absent from the web, and
     * returns true without incrementing.
     */
    public boolean checkDownloadAttemptCount() {
        boolean exceededAttempts = false;
        if (downloadAttemptCount > 4) {
            Gdx.app.log("GUM", "Download item attempts >4, prematurely finishing item: " + this.fileName);
            setExistsOnWeb(false);
            exceededAttempts = true;
        } else {
            downloadAttemptCount++;
        }

        return exceededAttempts;
    }


    public boolean errorLoading;

    private boolean usesObjectStorage;  // tells if cachable should be pulled from NQP file

    /**
     * In the local name and save path, every ".png" becomes ".nqpng" and every ".jpg" becomes
     * ".nqjpg", so "hat.png" turns into "hat.nqpng". fileName keeps the original. New items start
     * at priority 5 and are treated as present on the web until the retry limit clears that.
     */
    public CacheItem(String fileName, String savePath, String directory, Cacheable cacheable, boolean isOnFacebook) {
        this.fileName = fileName;

        this.fileNameLocal = this.fileName;
        this.fileNameLocal = this.fileNameLocal.replace(".png", ".nqpng");
        this.fileNameLocal = this.fileNameLocal.replace(".jpg", ".nqjpg");

        this.savePath = savePath;

        this.savePath = this.savePath.replace(".png", ".nqpng");
        this.savePath = this.savePath.replace(".jpg", ".nqjpg");

        this.directory = directory;
        this.cacheable = cacheable;
        this.priority = 5;
        this.startedLoading = false;
        this.startedDownLoading = false;
        this.finishedDownLoading = false;
        this.isOnFacebook = isOnFacebook;
        this.existsOnWeb = true;
        this.loadedTime = 0;
    }

    //sets item priority
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setState(AssetCacher.LoadState state) {
        this.state = state;
    }


    public void setExistsOnWeb(boolean input) {
        this.existsOnWeb = input;
    }

    /**
     * Sets boolean for using object storage (nqp file)
     */
    public void setUsesObjectStorage(boolean val) {
        this.usesObjectStorage = val;
    }

    public boolean getUsesObjectStorage() {
        return this.usesObjectStorage;
    }
}
