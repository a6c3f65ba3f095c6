/*
 * Groups seven section objects (app ads, apps, games, header, lock, themes and wallpapers), each
 * exposed through its own getter and setter pair. No field is initialised, so every getter returns
 * null until its matching setter has run.
 */
package com.calroro.w10launcher.model.firebase;

public class MarketObj {

    private AppAds appAds;
    private Apps apps;
    private Games games;
    private HeaderObj headerObj;
    private LockObj lockObj;
    private ThemesObj themesObj;
    private Wallpapers wallpapers;

    public AppAds getAppAds() {
        return appAds;
    }

    public Apps getApps() {
        return apps;
    }

    public Games getGames() {
        return games;
    }

    public HeaderObj getHeaderObj() {
        return headerObj;
    }

    public LockObj getLockObj() {
        return lockObj;
    }

    public ThemesObj getThemesObj() {
        return themesObj;
    }

    public Wallpapers getWallpapers() {
        return wallpapers;
    }

    /**
     * Each setter stores the passed reference as is, so later changes to that object show through
     * the getter, and passing null clears the section.
     */
    public void setAppAds(AppAds appAds) {
        this.appAds = appAds;
    }

    public void setApps(Apps apps) {
        this.apps = apps;
    }

    public void setGames(Games games) {
        this.games = games;
    }

    public void setHeaderObj(HeaderObj headerObj) {
        this.headerObj = headerObj;
    }

    public void setLockObj(LockObj lockObj) {
        this.lockObj = lockObj;
    }

    public void setThemesObj(ThemesObj themesObj) {
        this.themesObj = themesObj;
    }

    public void setWallpapers(Wallpapers wallpapers) {
        this.wallpapers = wallpapers;
    }
}
